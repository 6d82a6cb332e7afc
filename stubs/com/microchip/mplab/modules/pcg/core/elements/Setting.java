// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A bit field of a register: its name, the alias the modes use, its mask, options and default. */
public class Setting {
    private final String name;
    private final String alias;
    private final int mask;
    private final String defaultOption;
    private final Map<String, Option> options = new LinkedHashMap<>();

    public Setting(String name, String alias, int mask, String defaultOption) {
        this.name = name;
        this.alias = alias;
        this.mask = mask;
        this.defaultOption = defaultOption;
    }

    public void addOption(Option option) {
        options.put(option.getName(), option);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public int getMask() {
        return mask;
    }

    public String getDefaultOption() {
        return defaultOption;
    }

    /** The option of that name, or null when the setting has none. */
    public Option getOption(String name) {
        return options.get(name);
    }

    public List<String> getOptionNames() {
        return new ArrayList<>(options.keySet());
    }
}
