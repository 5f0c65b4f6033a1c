// Stand-in for the Bukkit API (stubs/): a player who joined the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The UUID is derived from the name alone, and teleport always moves the player and returns true,
 * whereas Bukkit's teleport can return false when the move is cancelled.
 */
public class Player extends CommandSender implements OfflinePlayer {
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private Location location;

    public Player(Server server, String name, boolean op, Location location) {
        super(server, name, op);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    /** Only one plug-in is loaded at a time here, so the key alone is removed. */
    public void removeMetadata(String key, JavaPlugin plugin) {
        metadata.remove(key);
    }
}
