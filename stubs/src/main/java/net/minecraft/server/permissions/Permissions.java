// Stand-in for Minecraft's Permissions: the levels a command asks for.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final int COMMANDS_GAMEMASTER = 2;
}
