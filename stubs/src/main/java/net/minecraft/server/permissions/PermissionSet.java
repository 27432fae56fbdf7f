// Stand-in for Minecraft's PermissionSet: an operator level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(int permission) {
        return level >= permission;
    }
}
