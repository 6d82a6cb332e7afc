// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

import java.util.ArrayList;
import java.util.List;

/** A peripheral module of the loaded device, and the modules its mode requested. */
public class Module {
    private final String moduleName;
    private final ModuleData moduleData;
    private final List<Module> usedModules = new ArrayList<>();

    public Module(String moduleName, ModuleData moduleData) {
        this.moduleName = moduleName;
        this.moduleData = moduleData;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    public List<Module> getUsedModules() {
        return usedModules;
    }
}
