// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

/** A change of the host's project-wide settings. */
public class PCGEvent extends EventObject {
    public PCGEvent(Object source) {
        super(source);
    }
}
