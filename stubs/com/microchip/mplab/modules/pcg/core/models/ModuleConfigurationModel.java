// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.List;

/** What the host reads of a mode's configuration, for saving and for the code templates. */
public interface ModuleConfigurationModel {
    List<Initializer> getInitializers();

    boolean getUseInterrupt();
}
