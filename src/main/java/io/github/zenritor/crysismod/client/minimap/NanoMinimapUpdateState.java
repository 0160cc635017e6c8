/*
 * Lists three update states, with no data or behaviour of their own.
 */
package io.github.zenritor.crysismod.client.minimap;

public enum NanoMinimapUpdateState {
    IDLE,
    REBUILDING,
    UPLOAD_READY
}
