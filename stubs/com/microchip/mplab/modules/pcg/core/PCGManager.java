// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host's state for the loaded device: its pins and the functions each offers, its modules,
 * the pins held, the alerts, the interrupt sources and the modules waiting for code generation.
 */
public class PCGManager {
    private static final PCGManager MANAGER = new PCGManager();

    private String deviceName = "";
    private final Map<String, List<String>> pinFunctions = new LinkedHashMap<>();
    private final Set<String> remappable = new LinkedHashSet<>();
    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final Map<String, List<String>> moduleFunctions = new LinkedHashMap<>();
    private final Map<String, Pin> heldPins = new LinkedHashMap<>();
    private final Map<String, String> pinOwners = new LinkedHashMap<>();
    private final Map<String, Map<Integer, String>> alerts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> interrupts = new LinkedHashMap<>();
    private final Set<String> generateList = new LinkedHashSet<>();
    private final List<ModuleMode> listeners = new ArrayList<>();

    public static PCGManager getManager() {
        return MANAGER;
    }

    /** Loads a device file (stubs/devices) and forgets everything of the device before. */
    public void load(File deviceFile) throws Exception {
        for (Map<?, ?> map : List.of(pinFunctions, modules, moduleFunctions, heldPins, pinOwners, alerts, interrupts)) {
            map.clear();
        }
        remappable.clear();
        generateList.clear();
        listeners.clear();
        Element device = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(deviceFile).getDocumentElement();
        deviceName = device.getAttribute("name");
        remappable.addAll(list(device.getAttribute("remappable")));
        for (Element pin : children(device, "pin")) {
            pinFunctions.put(pin.getAttribute("name"), list(pin.getAttribute("functions")));
        }
        for (Element module : children(device, "module")) {
            ModuleData data = new ModuleData();
            for (Element register : children(module, "register")) {
                RegisterInterface rif = new RegisterInterface(register.getAttribute("name"), register.getAttribute("alias"));
                for (Element s : children(register, "setting")) {
                    Setting setting = new Setting(s.getAttribute("name"), s.getAttribute("alias"), Integer.decode(s.getAttribute("mask")), s.getAttribute("default"));
                    for (String option : s.getAttribute("options").split(";")) {
                        String[] nameValue = option.split("=");
                        setting.addOption(new Option(nameValue[0], Integer.decode(nameValue[1])));
                    }
                    rif.getSettings().add(setting);
                }
                data.addRegister(new Register(rif));
            }
            modules.put(module.getAttribute("name"), new Module(module.getAttribute("name"), data));
            moduleFunctions.put(module.getAttribute("name"), list(module.getAttribute("functions")));
        }
    }

    private static List<String> list(String text) {
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(","));
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Module getModule(String name) {
        return modules.get(name);
    }

    public boolean isModuleFunction(String moduleName, String function) {
        return moduleFunctions.getOrDefault(moduleName, List.of()).contains(function);
    }

    public boolean offersFunction(String pinName, String function) {
        return pinFunctions.getOrDefault(pinName, List.of()).contains(function);
    }

    /** Whether a pin offering that function is free. */
    public boolean isPinAvailable(String function, Module module) {
        return freePin(function) != null;
    }

    private String freePin(String function) {
        for (Map.Entry<String, List<String>> pin : pinFunctions.entrySet()) {
            if (pin.getValue().contains(function) && !heldPins.containsKey(pin.getKey())) {
                return pin.getKey();
            }
        }
        return null;
    }

    /** Holds the first free pin offering that function for the module; null when none is free. */
    public Pin requestPin(String function, Module module) {
        String pinName = freePin(function);
        return pinName == null ? null : holdPin(pinName, function, module == null ? null : module.getModuleName());
    }

    /** Holds the pin for the function, for the owner module or, with null, for a function of no loaded mode. */
    public Pin holdPin(String pinName, String function, String owner) {
        Pin pin = new Pin(pinName, function);
        heldPins.put(pinName, pin);
        pinOwners.put(pinName, owner);
        return pin;
    }

    public void releasePin(Pin pin) {
        if (pin != null && pin.equals(heldPins.get(pin.getPinName()))) {
            heldPins.remove(pin.getPinName());
            pinOwners.remove(pin.getPinName());
        }
    }

    public Map<String, Pin> getHeldPins() {
        return heldPins;
    }

    public String getPinOwner(String pinName) {
        return pinOwners.get(pinName);
    }

    /** Whether the function is remappable, so that the user assigns it a pin. */
    public boolean isPPSFunction(String function, Module module) {
        return remappable.contains(function);
    }

    public void addPCGListener(ModuleMode mode) {
        listeners.add(mode);
    }

    public void removePCGListener(ModuleMode mode) {
        listeners.remove(mode);
    }

    public List<ModuleMode> getPCGListeners() {
        return listeners;
    }

    void reportAlert(String module, int id, String text) {
        alerts.computeIfAbsent(module, m -> new TreeMap<>()).put(id, text);
    }

    void removeAlert(String module, int id) {
        alerts.getOrDefault(module, new TreeMap<>()).remove(id);
    }

    public Map<Integer, String> getAlerts(String module) {
        return alerts.getOrDefault(module, new TreeMap<>());
    }

    void addInterrupt(String module, String key, String text) {
        interrupts.computeIfAbsent(module, m -> new LinkedHashMap<>()).put(key, text);
    }

    /** Removes the module's interrupt source of that key, or all of them for a null key. */
    void removeInterrupt(String module, String key) {
        Map<String, String> sources = interrupts.getOrDefault(module, new LinkedHashMap<>());
        if (key == null) {
            sources.clear();
        } else {
            sources.remove(key);
        }
    }

    public Map<String, String> getInterrupts(String module) {
        return interrupts.getOrDefault(module, new LinkedHashMap<>());
    }

    public boolean hasInterrupt(String module) {
        return !getInterrupts(module).isEmpty();
    }

    public Set<String> getGenerateList() {
        return generateList;
    }
}
