// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.List;

/** The initializers of one module instance and which of them is selected. */
public class DefaultModuleModel implements ModuleConfigurationModel {
    private final String moduleName;
    private final String instanceNumber;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selected;

    public DefaultModuleModel(String prefix, String instanceNumber) {
        this.moduleName = prefix + instanceNumber;
        this.instanceNumber = instanceNumber;
    }

    public DefaultModuleModel(String instanceNumber) {
        this("", instanceNumber);
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    @Override
    public List<Initializer> getInitializers() {
        return initializers;
    }

    /** True exactly while this module's interrupt source is in the host's interrupt list. */
    @Override
    public boolean getUseInterrupt() {
        return PCGManager.getManager().hasInterrupt(moduleName);
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public void setSelectedInitializer(int index) {
        selected = index;
    }

    public int getSelectedInitializerIndex() {
        return selected;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selected);
    }

    /** Removes the selected initializer; the one after it, or else the last, becomes selected. */
    public void removeSelectedInitializer() {
        initializers.remove(selected);
        selected = Math.min(selected, initializers.size() - 1);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option) {
        return uses(alias, option, -1);
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        return uses(alias, option, selected);
    }

    private boolean uses(String alias, String option, int skip) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != skip && option.equals(initializers.get(i).getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public void cleanUp() {
        initializers.clear();
        selected = 0;
    }
}
