// Stand-in for Mojang's InputConstants: the kinds of input a key mapping can be bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
