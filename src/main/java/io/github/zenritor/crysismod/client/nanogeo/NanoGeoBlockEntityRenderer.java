/*
 * Empty final class with no fields, methods or behavior.
 */
package io.github.zenritor.crysismod.client.nanogeo;

public final class NanoGeoBlockEntityRenderer {}
