// Stand-in for the Bukkit API (stubs/): a few materials, and which are solid and which is air.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), DIRT(true), GLASS(true), BARRIER(true), WATER(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
