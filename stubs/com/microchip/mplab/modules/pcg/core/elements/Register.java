// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

/** A register of a module's data. */
public class Register {
    private final RegisterInterface registerInterface;

    public Register(RegisterInterface registerInterface) {
        this.registerInterface = registerInterface;
    }

    public RegisterInterface getRegisterInterface() {
        return registerInterface;
    }
}
