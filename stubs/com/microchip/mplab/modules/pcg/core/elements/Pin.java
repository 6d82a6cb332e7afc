// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Objects;

/** A device pin held for one function, with the settings a mode gives it. */
public class Pin {
    public static final int INPUT = 1;
    public static final int OUTPUT = 0;

    private final String pinName;
    private final String functionName;
    private String customName;
    private int direction = INPUT;
    private boolean digital = true;
    private boolean startingValue;
    private boolean wpu;

    public Pin(String pinName, String functionName) {
        this.pinName = pinName;
        this.functionName = functionName;
        this.customName = functionName;
    }

    public String getPinName() {
        return pinName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public void enableWpu(boolean wpu) {
        this.wpu = wpu;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pin && ((Pin) o).pinName.equals(pinName) && ((Pin) o).functionName.equals(functionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pinName, functionName);
    }

    @Override
    public String toString() {
        return pinName + " " + functionName + " (" + customName + ", " + (direction == INPUT ? "input" : "output") + ", "
                + (digital ? "digital" : "analog") + ", start " + (startingValue ? "high" : "low") + ", wpu " + (wpu ? "on" : "off") + ")";
    }
}
