// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One named set of register values: the option chosen for each setting of the registers it holds,
 * a comment, and additional settings for the code templates. Each initializer keeps its own options.
 */
public class Initializer {
    private String name;
    private String comment = "";
    private final List<RegisterInterface> registers = new ArrayList<>();
    private final Map<Setting, String> options = new LinkedHashMap<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Takes in the register's settings at their default options. */
    public void add(RegisterInterface rif) {
        registers.add(rif);
        for (Setting setting : rif.getSettings()) {
            options.put(setting, setting.getDefaultOption());
        }
    }

    public List<RegisterInterface> getRegisters() {
        return registers;
    }

    private Setting find(String key, boolean byAlias) {
        for (Setting setting : options.keySet()) {
            if ((byAlias ? setting.getAlias() : setting.getName()).equals(key)) {
                return setting;
            }
        }
        return null;
    }

    private void set(Setting setting, String key, String option) {
        if (setting == null || setting.getOption(option) == null) {
            throw new IllegalArgumentException("No option " + option + " for setting " + key);
        }
        options.put(setting, option);
    }

    /** The option of the setting with that alias, or null when this initializer has no such setting. */
    public String getOptionByAlias(String alias) {
        Setting setting = find(alias, true);
        return setting == null ? null : options.get(setting);
    }

    public void setOptionByAlias(String alias, String option) {
        set(find(alias, true), alias, option);
    }

    public boolean containsSetting(String name) {
        return find(name, false) != null;
    }

    public String getOption(String name) {
        Setting setting = find(name, false);
        return setting == null ? null : options.get(setting);
    }

    public void setOption(String name, String option) {
        set(find(name, false), name, option);
    }

    /** The names of every setting this initializer holds. */
    public List<String> getSettings() {
        List<String> names = new ArrayList<>();
        for (Setting setting : options.keySet()) {
            names.add(setting.getName());
        }
        return names;
    }

    public void setAdditionalSetting(String name, String value) {
        additionalSettings.put(name, value);
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }

    /** The register's value from this initializer's options, each option's value in its setting's mask, as "0x" hex. */
    public String getRegisterValue(RegisterInterface rif) {
        int value = 0;
        for (Setting setting : rif.getSettings()) {
            int mask = setting.getMask();
            value |= (setting.getOption(options.get(setting)).getValue() << Integer.numberOfTrailingZeros(mask)) & mask;
        }
        return String.format("0x%02X", value);
    }

    /** The base name, or the base name followed by the smallest number no initializer has yet. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int i = 1; nameTaken(candidate, initializers); i++) {
            candidate = base + i;
        }
        return candidate;
    }

    private static boolean nameTaken(String name, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
