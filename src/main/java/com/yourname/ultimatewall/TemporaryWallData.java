/*
 * Builds and removes the same kind of corner-box wall as the owned wall, but is tied to a Player
 * object and kept only in memory, with no configuration load or save. createWall records each
 * replaced block with its old material in two parallel lists, which removeWall replays and then
 * empties. shouldProtect checks a center-relative position against the corner box.
 */
package com.yourname.ultimatewall;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class TemporaryWallData {
    private Player owner;
    private Location center;
    private Material wallMaterial;

    // Coins de la zone protégée
    private int corner1X, corner1Y, corner1Z;
    private int corner2X, corner2Y, corner2Z;

    /**
     * Parallel with originalMaterials by index; createWall appends to both together.
     */
    private List<Block> wallBlocks = new ArrayList<>();
    private List<Material> originalMaterials = new ArrayList<>();

    public TemporaryWallData(Player owner, Location center, Material wallMaterial,
                             int corner1X, int corner1Y, int corner1Z,
                             int corner2X, int corner2Y, int corner2Z) {
        this.owner = owner;
        this.center = center;
        this.wallMaterial = wallMaterial;
        this.corner1X = corner1X;
        this.corner1Y = corner1Y;
        this.corner1Z = corner1Z;
        this.corner2X = corner2X;
        this.corner2Y = corner2Y;
        this.corner2Z = corner2Z;
    }

    public Player getOwner() {
        return owner;
    }

    public Location getCenter() {
        return center;
    }

    // Création du mur sur la zone définie par les coins
    public void createWall() {
        // Bounds are the center's block coordinates plus each corner offset, sorted and inclusive:
        // a center block y of 64 with corner offsets 0 and 4 spans y 64 to 68, five layers.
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
                    // Blocks that are neither solid nor air are skipped and not recorded, so
                    // removeWall leaves them alone.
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
            // Restores each block to the material recorded at the same index.
            wallBlocks.get(i).setType(originalMaterials.get(i));
        }
        wallBlocks.clear();
        originalMaterials.clear();
    }

    public List<Block> getWallBlocks() {
        return wallBlocks;
    }

    // Vérifie si un bloc est dans la zone protégée
    public boolean shouldProtect(int dx, int dy, int dz) {
        // Corners are compared unshifted, so the arguments must be offsets from the center block
        // rather than world coordinates.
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
