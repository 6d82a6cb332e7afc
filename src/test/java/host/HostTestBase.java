/*
 * Gives the tests a base that opens a device description and module through ExampleHost, keeps
 * that host in a field, and reaches into the mode's viewer by reflection to press, tick, read and
 * select its private Swing widgets. Every helper reads the host field at call time, so after a
 * second open call each helper acts on the new host only. The query helpers read back held pins,
 * requested modules, alerts, the generate list and initializer options from the host's manager,
 * module and data model.
 */
package host;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import dalvalio.Comparatorv4defaultModeViewer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/** Opens a comparator through the example host and drives its panel's own widgets. */
abstract class HostTestBase {
    /**
     * Replaced by each open call or by a test that builds its own ExampleHost with a saved file as
     * the third argument, which the reload tests do instead of passing null.
     */
    ExampleHost host;

    ExampleHost open(String device, String module) throws Exception {
        return host = new ExampleHost("stubs/devices/" + device + ".xml", module, null);
    }

    /** A comparator of test data whose inputs share the CVREF source, DAC, FVR and SCOMP modules. */
    ExampleHost openTestDevice() throws Exception {
        return host = new ExampleHost("src/test/resources/TESTCMP.xml", "CMP1", null);
    }

    Comparatorv4defaultModeViewer viewer() {
        return (Comparatorv4defaultModeViewer) host.mode.getViewer();
    }

    @SuppressWarnings("unchecked")
    <T> T widget(String name) throws Exception {
        // getDeclaredField only sees fields declared in that exact class, so the loop climbs the
        // hierarchy; initializerBox, addButton and nameField are private fields of ModeContainer,
        // the viewer's superclass, and are found on the second pass.
        for (Class<?> type = viewer().getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // setAccessible is needed because the fields are private; the unchecked cast means
                // a wrong widget type surfaces as a ClassCastException where the caller uses the
                // result.
                return (T) field.get(viewer());
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only after Object has been searched, so a misspelled widget name fails the test
        // here.
        throw new NoSuchFieldException(name);
    }

    void click(String name) throws Exception {
        // doClick runs the button's action listeners as a user press would, so the mode's handlers
        // update the data model before this returns.
        this.<AbstractButton>widget(name).doClick();
    }

    boolean ticked(String name) throws Exception {
        return this.<AbstractButton>widget(name).isSelected();
    }

    boolean visible(String name) throws Exception {
        return this.<JComponent>widget(name).isVisible();
    }

    void choose(String box, String item) throws Exception {
        this.<JComboBox<?>>widget(box).setSelectedItem(item);
    }

    void selectInitializer(int index) throws Exception {
        // ModeContainer turns this selection into an initializerChanged event with the index,
        // unless it is rebuilding the box itself.
        this.<JComboBox<?>>widget("initializerBox").setSelectedIndex(index);
    }

    Set<String> held() {
        // A sorted set of function names, so comparison with Set.of ignores the order the manager
        // returns pins in.
        Set<String> functions = new TreeSet<>();
        for (Pin pin : host.manager.getHeldPins().values()) {
            functions.add(pin.getFunctionName());
        }
        return functions;
    }

    /**
     * Returns the first held pin with that function, or null when none is held, in which case a
     * following call on it throws instead of failing an assertion.
     */
    Pin heldPin(String function) {
        for (Pin pin : host.manager.getHeldPins().values()) {
            if (pin.getFunctionName().equals(function)) {
                return pin;
            }
        }
        return null;
    }

    Set<String> used() {
        Set<String> names = new TreeSet<>();
        // The names of the modules requestModule has added to this module and releaseModule has
        // not yet removed.
        host.module.getUsedModules().forEach(module -> names.add(module.getModuleName()));
        return names;
    }

    Map<Integer, String> alerts() {
        return host.manager.getAlerts(host.module.getModuleName());
    }

    boolean onGenerateList() {
        return host.manager.getGenerateList().contains(host.module.getModuleName());
    }

    Initializer init(int index) {
        // Indexes the data model's list directly, so an index past the last initializer throws.
        return host.mode.getDataModel().getInitializers().get(index);
    }

    String option(int index, String alias) {
        return init(index).getOptionByAlias(alias);
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        host.mode.getDataModel().getInitializers().forEach(init -> names.add(init.getName()));
        return names;
    }
}
