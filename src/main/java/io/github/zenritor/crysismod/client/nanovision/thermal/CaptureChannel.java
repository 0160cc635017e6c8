/*
 * Names the two capture modes; only DEFAULT makes a capturing buffer source add a halo outline
 * consumer.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

enum CaptureChannel {
    NONE,
    DEFAULT
}
