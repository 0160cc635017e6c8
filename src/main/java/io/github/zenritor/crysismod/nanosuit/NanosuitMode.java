/*
 * Lists the three modes a player's suit data can hold.
 */
package io.github.zenritor.crysismod.nanosuit;

public enum NanosuitMode {
    NONE,
    ARMOR,
    CLOAK
}
