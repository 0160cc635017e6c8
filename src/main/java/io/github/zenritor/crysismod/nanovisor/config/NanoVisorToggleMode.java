/*
 * Lists the visor toggle modes, TOGGLE and HOLD, each carrying a fixed label from getDisplayName.
 */
package io.github.zenritor.crysismod.nanovisor.config;

public enum NanoVisorToggleMode {
    TOGGLE("Toggle"),
    HOLD("Hold");

    private final String displayName;

    NanoVisorToggleMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
