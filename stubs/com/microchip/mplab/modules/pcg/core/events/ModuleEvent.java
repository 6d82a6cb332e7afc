// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

/** A change of a module that another mode requested. */
public class ModuleEvent extends EventObject {
    public ModuleEvent(Object source) {
        super(source);
    }
}
