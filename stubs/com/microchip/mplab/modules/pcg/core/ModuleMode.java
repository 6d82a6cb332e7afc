// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

/** The base of a plug-in mode: what the host offers a mode, and what it calls on one. */
public abstract class ModuleMode {
    protected Module moduleBase;
    private final String modeName;

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return modeName;
    }

    /** False when the device has no module of that name; else the module is in use by this one. */
    public boolean requestModule(String name, String configuration, ModuleEventListener listener) {
        Module module = PCGManager.getManager().getModule(name);
        if (module == null) {
            return false;
        }
        if (!usesModule(name)) {
            moduleBase.getUsedModules().add(module);
        }
        return true;
    }

    public boolean usesModule(String name) {
        for (Module module : moduleBase.getUsedModules()) {
            if (module.getModuleName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isUsingModule(String name) {
        return usesModule(name);
    }

    /** Whether the module was in use. */
    public boolean releaseModule(String name, ModuleEventListener listener) {
        return moduleBase.getUsedModules().removeIf(module -> module.getModuleName().equals(name));
    }

    public void reportAlert(int id, String text) {
        PCGManager.getManager().reportAlert(getModuleName(), id, text);
    }

    public void removeAlert(int id) {
        PCGManager.getManager().removeAlert(getModuleName(), id);
    }

    public void addToIntSrcList(String key, String displayName, String functionName) {
        PCGManager.getManager().addInterrupt(getModuleName(), key, displayName + " -> " + getModuleName() + "_" + functionName);
    }

    public void removeFromIntSrcList(String key) {
        PCGManager.getManager().removeInterrupt(getModuleName(), key);
    }

    public void removeAllInterrupts() {
        PCGManager.getManager().removeInterrupt(getModuleName(), null);
    }

    public void addToGenerateList() {
        PCGManager.getManager().getGenerateList().add(getModuleName());
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().getGenerateList().remove(getModuleName());
    }

    /** The host would bring this mode's panel to the front; the example host shows only one. */
    public void needsFocus() {
    }

    public abstract void enableMode();

    public abstract void cleanUp();

    public abstract ModeContainer getViewer();

    public abstract void additionalActions();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract void pcgSettingChanged(PCGEvent evt);

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract String getCTemplate();

    public abstract String getHTemplate();
}
