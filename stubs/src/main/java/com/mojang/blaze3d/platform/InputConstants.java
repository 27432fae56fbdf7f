// Stand-in for Blaze3D's InputConstants (GLFW key codes).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_COMMA = 44;
    public static final int KEY_ESCAPE = 256;

    /**
     * Only KEYSYM here; Blaze3D's Type also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
