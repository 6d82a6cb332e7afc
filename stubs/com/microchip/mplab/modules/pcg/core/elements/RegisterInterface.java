// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

/** The description of a register: its name, alias and settings. */
public class RegisterInterface {
    private final String name;
    private final String alias;
    private final List<Setting> settings = new ArrayList<>();

    public RegisterInterface(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Setting> getSettings() {
        return settings;
    }
}
