// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The registers of one peripheral module of the loaded device. */
public class ModuleData {
    private final List<Register> registers = new ArrayList<>();

    public void addRegister(Register register) {
        registers.add(register);
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }

    /** The setting with that alias in any register, or null. */
    public Setting getSettingByAlias(String alias) {
        for (Register register : registers) {
            for (Setting setting : register.getRegisterInterface().getSettings()) {
                if (setting.getAlias().equals(alias)) {
                    return setting;
                }
            }
        }
        return null;
    }
}
