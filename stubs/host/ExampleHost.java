// Example host: a plain stand-in for the code-configurator program that loads the comparator mode.
// It loads a device file, creates the mode, shows its panel and takes typed pin-manager, save and
// generate commands, printing the host's state after each.
package host;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import dalvalio.Comparatorv4defaultMode;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Runs the comparator mode the way a host would, driven by typed commands. The constructor loads
 * the device file, rejects a missing module or one whose name does not start with CMP, builds the
 * mode, and calls additionalActions, then reloadConfiguration when a saved file is given, then
 * enableMode. main shows the mode's viewer in a frame and reads stdin until quit or end of input;
 * each command runs on the Swing event thread through invokeAndWait. A pin command first frees the
 * named pin and any pin this module holds for the same function, and tells the mode only about
 * pins this module owns. generate renders the C and header templates with FreeMarker, then reports
 * success or failure to the mode.
 */
public class ExampleHost {
    final PCGManager manager = PCGManager.getManager();
    final Module module;
    final Comparatorv4defaultMode mode;

    /** Opens the module's mode as a host does: additional actions, the saved configuration if any, then enable. */
    public ExampleHost(String deviceFile, String moduleName, String savedFile) throws Exception {
        manager.load(new File(deviceFile));
        module = manager.getModule(moduleName);
        if (module == null || !moduleName.startsWith("CMP")) {
            throw new IllegalArgumentException("No comparator " + moduleName + " on " + manager.getDeviceName());
        }
        mode = new Comparatorv4defaultMode(module);
        mode.additionalActions();
        if (savedFile != null) {
            mode.reloadConfiguration(new ReloadModuleData(new File(savedFile)));
        }
        mode.enableMode();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: DEVICE_FILE MODULE [SAVED_FILE]");
            System.exit(2);
        }
        ExampleHost host = new ExampleHost(args[0], args[1], args.length > 2 ? args[2] : null);
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(host.manager.getDeviceName() + " " + host.module.getModuleName());
            frame.add(host.mode.getViewer());
            frame.pack();
            frame.setVisible(true);
        });
        System.out.println("commands: pin FUNCTION PIN | unpin PIN | status | save FILE | generate DIR | quit");
        host.printStatus();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        boolean[] going = {true};
        for (String line = in.readLine(); line != null; line = going[0] ? in.readLine() : null) {
            String command = line.trim();
            SwingUtilities.invokeAndWait(() -> going[0] = host.command(command));
        }
        System.exit(0);
    }

    /** Runs one typed command and prints the state after it; false after quit. */
    public boolean command(String line) {
        String[] words = line.split("\\s+");
        String moduleName = module.getModuleName();
        try {
            if (words[0].equals("pin") && words.length == 3) {
                if (!manager.offersFunction(words[2], words[1])) {
                    System.out.println("unknown pin or function: " + words[2] + " " + words[1]);
                    return true;
                }
                takeOff(manager.getHeldPins().get(words[2]));
                for (Pin held : manager.getHeldPins().values().toArray(new Pin[0])) {
                    if (held.getFunctionName().equals(words[1]) && moduleName.equals(manager.getPinOwner(held.getPinName()))) {
                        takeOff(held);
                    }
                }
                String owner = manager.isModuleFunction(moduleName, words[1]) ? moduleName : null;
                Pin pin = manager.holdPin(words[2], words[1], owner);
                if (owner != null) {
                    mode.pinAllocated(pin);
                }
            } else if (words[0].equals("unpin") && words.length == 2) {
                if (manager.getHeldPins().get(words[1]) == null) {
                    System.out.println("pin not held: " + words[1]);
                    return true;
                }
                takeOff(manager.getHeldPins().get(words[1]));
            } else if (words[0].equals("save") && words.length == 2) {
                mode.getSaveConfiguration().write(new File(words[1]));
            } else if (words[0].equals("generate") && words.length == 2) {
                generate(new File(words[1]));
            } else if (words[0].equals("quit")) {
                mode.cleanUp();
                printStatus();
                return false;
            } else if (!words[0].equals("status")) {
                System.out.println("unknown command: " + line);
                return true;
            }
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
        printStatus();
        return true;
    }

    /** The pin manager takes a function off its pin: the owner's mode is told, and the pin is free. */
    private void takeOff(Pin held) {
        if (held != null) {
            if (module.getModuleName().equals(manager.getPinOwner(held.getPinName()))) {
                mode.pinDeallocated(held);
            }
            manager.releasePin(held);
        }
    }

    /** Renders the mode's templates into DIR/module.c and .h, then tells the mode how it went. */
    void generate(File dir) throws Exception {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(mode.getClass(), "/");
        Map<String, Object> data = Map.of("moduleName", module.getModuleName(), "model", mode.getDataModel(),
                "useInterrupt", mode.getDataModel().getUseInterrupt());
        dir.mkdirs();
        String[][] outputs = {{mode.getCTemplate(), ".c"}, {mode.getHTemplate(), ".h"}};
        try {
            for (String[] output : outputs) {
                try (Writer writer = new FileWriter(new File(dir, module.getModuleName().toLowerCase() + output[1]))) {
                    configuration.getTemplate(output[0].substring(1)).process(data, writer);
                }
            }
            mode.codeGenerationSuccessful();
        } catch (TemplateException e) {
            System.out.println("template error: " + e.getMessage());
            mode.codeGenerationFailed();
        }
    }

    void printStatus() {
        String moduleName = module.getModuleName();
        System.out.println("== " + manager.getDeviceName() + " " + moduleName);
        for (Pin pin : manager.getHeldPins().values()) {
            String owner = manager.getPinOwner(pin.getPinName());
            System.out.println("pin " + pin + " for " + (owner == null ? "another function" : owner));
        }
        StringBuilder used = new StringBuilder();
        for (Module usedModule : module.getUsedModules()) {
            used.append(' ').append(usedModule.getModuleName());
        }
        System.out.println("modules in use:" + used);
        manager.getAlerts(moduleName).forEach((id, text) -> System.out.println("alert " + id + ": " + text));
        manager.getInterrupts(moduleName).forEach((key, text) -> System.out.println("interrupt " + key + ": " + text));
        System.out.println("generate list: " + (manager.getGenerateList().contains(moduleName) ? "on" : "off"));
    }
}
