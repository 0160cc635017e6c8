/*
 * Empty final class with no fields or methods, so it has no behavior.
 */
package io.github.zenritor.crysismod.client.nanogeo;

public final class NanoGeoItemRenderer {
}
