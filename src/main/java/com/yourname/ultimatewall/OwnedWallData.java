/*
 * Describes a player-owned wall as a box given by two corner offsets around a center location, and
 * saves itself to, and rebuilds itself from, a Bukkit configuration section. createWall turns the
 * box into world blocks, recording each replaced block and its prior material in two parallel
 * lists. removeWall replays those lists to restore the old materials, then empties them.
 * shouldProtect tests a center-relative position against the same box without touching the world.
 */
package com.yourname.ultimatewall;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;

public class OwnedWallData {
    private UUID ownerUUID;
    private Location center;
    private Material wallMaterial;

    // Coins de la zone protégée
    private int corner1X, corner1Y, corner1Z;
    private int corner2X, corner2Y, corner2Z;

    /**
     * Parallel with originalMaterials: entry i of each refers to the same block, since createWall
     * appends to both together.
     */
    private List<Block> wallBlocks = new ArrayList<>();
    private List<Material> originalMaterials = new ArrayList<>();

    public OwnedWallData(UUID ownerUUID, Location center, Material wallMaterial,
                         int corner1X, int corner1Y, int corner1Z,
                         int corner2X, int corner2Y, int corner2Z) {
        this.ownerUUID = ownerUUID;
        this.center = center;
        this.wallMaterial = wallMaterial;
        this.corner1X = corner1X;
        this.corner1Y = corner1Y;
        this.corner1Z = corner1Z;
        this.corner2X = corner2X;
        this.corner2Y = corner2Y;
        this.corner2Z = corner2Z;
    }

    /**
     * Block lists are not stored: a wall loaded here records its blocks when createWall builds it
     * again. A malformed UUID or an unknown material name throws.
     */
    public OwnedWallData(ConfigurationSection section) {
        this.ownerUUID = UUID.fromString(section.getString("ownerUUID"));
        String worldName = section.getString("world");
        double x = section.getDouble("x");
        double y = section.getDouble("y");
        double z = section.getDouble("z");
        // Bukkit.getWorld returns null when no loaded world has the stored name, so that world
        // must be loaded before this section is read.
        this.center = new Location(Bukkit.getWorld(worldName), x, y, z);
        this.wallMaterial = Material.valueOf(section.getString("material"));
        this.corner1X = section.getInt("corner1X");
        this.corner1Y = section.getInt("corner1Y");
        this.corner1Z = section.getInt("corner1Z");
        this.corner2X = section.getInt("corner2X");
        this.corner2Y = section.getInt("corner2Y");
        this.corner2Z = section.getInt("corner2Z");
    }

    /**
     * Writes the same keys the section constructor reads, so the filled section can be passed back
     * to rebuild this wall.
     */
    public void saveToConfig(ConfigurationSection section) {
        section.set("ownerUUID", ownerUUID.toString());
        section.set("world", center.getWorld().getName());
        section.set("x", center.getX());
        section.set("y", center.getY());
        section.set("z", center.getZ());
        section.set("material", wallMaterial.toString());
        section.set("corner1X", corner1X);
        section.set("corner1Y", corner1Y);
        section.set("corner1Z", corner1Z);
        section.set("corner2X", corner2X);
        section.set("corner2Y", corner2Y);
        section.set("corner2Z", corner2Z);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public Location getCenter() {
        return center;
    }

    public List<Block> getWallBlocks() {
        return wallBlocks;
    }

    // Création du mur sur la zone définie par les coins
    public void createWall() {
        // Corner offsets are shifted by the center's block coordinates and sorted, so corner order
        // does not matter: a center block x of 10 with corner1X 3 and corner2X -2 gives minX 8 and
        // maxX 13, six columns inclusive.
        int minX = Math.min(center.getBlockX() + corner1X, center.getBlockX() + corner2X);
        int maxX = Math.max(center.getBlockX() + corner1X, center.getBlockX() + corner2X);
        int minY = Math.min(center.getBlockY() + corner1Y, center.getBlockY() + corner2Y);
        int maxY = Math.max(center.getBlockY() + corner1Y, center.getBlockY() + corner2Y);
        int minZ = Math.min(center.getBlockZ() + corner1Z, center.getBlockZ() + corner2Z);
        int maxZ = Math.max(center.getBlockZ() + corner1Z, center.getBlockZ() + corner2Z);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Block block = center.getWorld().getBlockAt(x, y, z);
                    // Positions that are neither solid nor air are left as they are and not
                    // recorded, so removeWall will not touch them.
                    if (block.getType().isSolid() || block.getType().isAir()) {
                        originalMaterials.add(block.getType());
                        wallBlocks.add(block);
                        block.setType(wallMaterial);
                    }
                }
            }
        }
    }

    // Suppression du mur
    public void removeWall() {
        for (int i = 0; i < wallBlocks.size(); i++) {
            wallBlocks.get(i).setType(originalMaterials.get(i));
        }
        wallBlocks.clear();
        originalMaterials.clear();
    }

    // Vérifie si un bloc est dans la zone protégée
    public boolean shouldProtect(int dx, int dy, int dz) {
        // Unlike createWall, the corners are not shifted by the center, so dx, dy and dz must be
        // offsets from the center block; with corners (-2,0,-2) and (2,3,2), (1,3,-2) is inside
        // but (3,0,0) is not.
        int minX = Math.min(corner1X, corner2X);
        int maxX = Math.max(corner1X, corner2X);
        int minY = Math.min(corner1Y, corner2Y);
        int maxY = Math.max(corner1Y, corner2Y);
        int minZ = Math.min(corner1Z, corner2Z);
        int maxZ = Math.max(corner1Z, corner2Z);

        return dx >= minX && dx <= maxX &&
               dy >= minY && dy <= maxY &&
               dz >= minZ && dz <= maxZ;
    }
}
