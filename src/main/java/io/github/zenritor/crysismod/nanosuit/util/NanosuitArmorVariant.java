/*
 * The only armor variant, reported for NanoGeo pieces and full sets.
 */
package io.github.zenritor.crysismod.nanosuit.util;

public enum NanosuitArmorVariant {
    NANOGEO
}
