/*
 * Adds walls and protected box-shaped regions to a Bukkit server, guards their blocks against
 * breaking, placing and walking in, and keeps regions and owned walls in config.yml across
 * restarts. Four in-memory maps hold the state that the commands, the three event handlers and the
 * save and load methods all share: temporary walls and their removal tasks by player UUID, owned
 * walls by center location, and regions by name. Each protection check goes through temporary
 * walls first, then owned walls, then regions, and the first denial ends it. The player metadata
 * key "wall_warned" makes a player see the block message and effect only once while they keep
 * pushing against a protected area.
 */
package com.yourname.ultimatewall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance is the plugin, the listener for all three handlers and the executor for all eight
 * commands, so every handler and command works on the same maps and option fields.
 */
public class UltimateWallPlugin extends JavaPlugin implements Listener, TabExecutor {

    /**
     * Keyed by the owner's UUID, so a player can hold only one temporary wall; both creation paths
     * refuse when the key is already present.
     */
    private final Map<UUID, TemporaryWallData> temporaryWalls = new HashMap<>();
    /**
     * Scheduler task ids for timed removal, under the same UUID as the wall. An entry exists only
     * while a timer is pending: the task removes its own entry when it runs, and /wallremove
     * cancels the task and removes the entry.
     */
    private final Map<UUID, Integer> temporaryWallRemovalTasks = new HashMap<>();
    /**
     * Keyed by each wall's center Location, so two walls loaded with an equal center (same world
     * and coordinates) keep only the later one.
     */
    private final Map<Location, OwnedWallData> ownedWalls = new HashMap<>();
    /**
     * Keyed by the region name exactly as typed, so lookups in /wallflags are case-sensitive.
     */
    private final Map<String, RegionData> regions = new HashMap<>();

    /**
     * A value of -1 turns the limit off. Otherwise owned walls plus temporary walls of one player
     * are counted against it.
     */
    private int maxWallsPerPlayer;
    /**
     * These six switches are set by loadConfigOptions, and each one gates the particles or the
     * sound in one branch of playEffect.
     */
    private boolean particlesOnCreate;
    private boolean soundOnCreate;
    private boolean particlesOnDestroy;
    private boolean soundOnDestroy;
    private boolean particlesOnBlock;
    private boolean soundOnBlock;

    @Override
    public void onEnable() {
        saveDefaultConfig(); // Ensure config.yml exists in the plugin's folder
        loadConfigOptions();
        loadRegionsFromConfig();
        // Owned walls are loaded after regions and each one has createWall called on it, so their
        // walls are rebuilt at every enable.
        loadOwnedWallsFromConfig();

        getServer().getPluginManager().registerEvents(this, this);

        // Each of these command names must be declared in plugin.yml, because getCommand returns
        // null for an undeclared one. Tab completion also reaches onTabComplete, since the
        // executor implements TabExecutor and Bukkit uses it as the completer when none is set.
        getCommand("wall").setExecutor(this);
        getCommand("wallgive").setExecutor(this);
        getCommand("wallremove").setExecutor(this);
        getCommand("wallregion").setExecutor(this);
        getCommand("wallflags").setExecutor(this);
        getCommand("wallreload").setExecutor(this);
        getCommand("walllist").setExecutor(this);
        getCommand("wallinfo").setExecutor(this);

        getLogger().info("UltimateWall enabled.");
    }

    @Override
    public void onDisable() {
        // Both save methods call saveConfig, so the file is written once for regions and once
        // again for owned walls.
        saveRegionsToConfig();
        saveOwnedWallsToConfig();
        // Temporary walls live only in memory, so their blocks are put back before they are lost.
        temporaryWalls.values().forEach(TemporaryWallData::removeWall);
        getLogger().info("UltimateWall disabled.");
    }

    /**
     * Reads the options from the loaded config. A key that is missing takes the default given
     * here: a limit of 5 and every effect switched on.
     */
    private void loadConfigOptions() {
        FileConfiguration config = getConfig();
        maxWallsPerPlayer = config.getInt("max-walls-per-player", 5);
        particlesOnCreate = config.getBoolean("visual-effects.create.particles", true);
        soundOnCreate = config.getBoolean("visual-effects.create.sound", true);
        particlesOnDestroy = config.getBoolean("visual-effects.destroy.particles", true);
        soundOnDestroy = config.getBoolean("visual-effects.destroy.sound", true);
        particlesOnBlock = config.getBoolean("visual-effects.block.particles", true);
        soundOnBlock = config.getBoolean("visual-effects.block.sound", true);
    }

    /**
     * The effect type is matched ignoring case, and any type other than create, destroy or block
     * does nothing. Particles are looked up by name through Particle.valueOf when the effect
     * plays. A name the running server does not know throws IllegalArgumentException, which is
     * caught and logged each time, so the sound in the same branch still plays.
     */
    private void playEffect(Location location, String effectType) {
        switch (effectType.toLowerCase()) {
            case "create":
                if (particlesOnCreate) {
                    try {
                        // The call spawns 50 particles spread up to one block on each axis, with
                        // an extra (speed) value of 0.1.
                        location.getWorld().spawnParticle(Particle.valueOf("CLOUD"), location, 50, 1, 1, 1, 0.1);
                    } catch (IllegalArgumentException e) {
                        getLogger().warning("Failed to spawn 'CLOUD' particle. It might not be supported in this server version.");
                    }
                }
                if (soundOnCreate) {
                    location.getWorld().playSound(location, Sound.BLOCK_END_PORTAL_FRAME_FILL, 1.0f, 1.0f);
                }
                break;
            case "destroy":
                if (particlesOnDestroy) {
                    try {
                        location.getWorld().spawnParticle(Particle.valueOf("SMOKE_LARGE"), location, 50, 1, 1, 1, 0.1);
                    } catch (IllegalArgumentException e) {
                        getLogger().warning("Failed to spawn 'SMOKE_LARGE' particle. It might not be supported in this server version.");
                    }
                }
                if (soundOnDestroy) {
                    location.getWorld().playSound(location, Sound.BLOCK_GLASS_BREAK, 1.0f, 1.0f);
                }
                break;
            case "block":
                if (particlesOnBlock) {
                    try {
                        // For a blocked action the call shows one particle at the spot, with no
                        // spread.
                        location.getWorld().spawnParticle(Particle.valueOf("BARRIER"), location, 1);
                    } catch (IllegalArgumentException e) {
                        getLogger().warning("Failed to spawn 'BARRIER' particle. It might not be supported in this server version.");
                    }
                }
                if (soundOnBlock) {
                    // The sound plays at half volume with a raised pitch (1.5), so it is quieter
                    // than the create and destroy sounds.
                    location.getWorld().playSound(location, Sound.ENTITY_VEX_HURT, 0.5f, 1.5f);
                }
                break;
        }
    }

    /**
     * Scans every owned wall and counts those whose owner UUID matches. Temporary walls are not
     * counted here, and callers add them separately.
     */
    private long getOwnedWallCount(UUID playerUUID) {
        return ownedWalls.values().stream().filter(wall -> wall.getOwnerUUID().equals(playerUUID)).count();
    }

    private void loadRegionsFromConfig() {
        // Clearing first means a reload replaces the set of regions rather than adding to it.
        regions.clear();
        FileConfiguration config = getConfig();
        if (config.isConfigurationSection("regions")) {
            // Each child key under "regions" is taken as the region name. A coordinate that is
            // missing is read as 0.0.
            for (String regionName : config.getConfigurationSection("regions").getKeys(false)) {
                String path = "regions." + regionName;
                String worldName = config.getString(path + ".world");
                double minX = config.getDouble(path + ".minX");
                double minY = config.getDouble(path + ".minY");
                double minZ = config.getDouble(path + ".minZ");
                double maxX = config.getDouble(path + ".maxX");
                double maxY = config.getDouble(path + ".maxY");
                double maxZ = config.getDouble(path + ".maxZ");

                // A region is put in the map only when its world is loaded at that moment.
                World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    Location min = new Location(world, minX, minY, minZ);
                    Location max = new Location(world, maxX, maxY, maxZ);
                    RegionData region = new RegionData(regionName, min, max);
                    // Load flags from config
                    region.setAllowBlockBreak(config.getBoolean(path + ".flags.allowBlockBreak", true));
                    region.setAllowBlockPlace(config.getBoolean(path + ".flags.allowBlockPlace", true));
                    region.setAllowPlayerPass(config.getBoolean(path + ".flags.allowPlayerPass", true));
                    region.setAllowEntityPass(config.getBoolean(path + ".flags.allowEntityPass", true));
                    regions.put(regionName, region);
                }
            }
        }
    }

    private void saveRegionsToConfig() {
        // Each region is written back under its own name with both corners and all four flags, and
        // then the file is saved once.
        FileConfiguration config = getConfig();
        // Only the regions in the map are cleared and written again, so a region skipped on load
        // because its world was not loaded keeps its entry in the file.
        for (Map.Entry<String, RegionData> entry : regions.entrySet()) {
            String regionName = entry.getKey();
            RegionData region = entry.getValue();
            String path = "regions." + regionName;
            config.set(path, null); // Clear the existing region
            // Only the min corner's world is stored, and on load both corners are built in that
            // world.
            config.set(path + ".world", region.getMin().getWorld().getName());
            config.set(path + ".minX", region.getMin().getX());
            config.set(path + ".minY", region.getMin().getY());
            config.set(path + ".minZ", region.getMin().getZ());
            config.set(path + ".maxX", region.getMax().getX());
            config.set(path + ".maxY", region.getMax().getY());
            config.set(path + ".maxZ", region.getMax().getZ());
            // Save flags to config
            config.set(path + ".flags.allowBlockBreak", region.isAllowBlockBreak());
            config.set(path + ".flags.allowBlockPlace", region.isAllowBlockPlace());
            config.set(path + ".flags.allowPlayerPass", region.isAllowPlayerPass());
            config.set(path + ".flags.allowEntityPass", region.isAllowEntityPass());
        }
        saveConfig();
    }

    /**
     * Section keys are used only to walk the entries. Each wall is built in its world and stored
     * again under its center.
     */
    private void loadOwnedWallsFromConfig() {
        // Clearing first stops a /wallreload from holding both the old and the new copy of a wall.
        ownedWalls.clear();
        FileConfiguration config = getConfig();
        if (config.isConfigurationSection("ownedWalls")) {
            for (String key : config.getConfigurationSection("ownedWalls").getKeys(false)) {
                ConfigurationSection section = config.getConfigurationSection("ownedWalls." + key);
                // The section layout read by this constructor is the one its saveToConfig writes.
                OwnedWallData ownedWall = new OwnedWallData(section);
                // createWall is called on every load, including each /wallreload.
                ownedWall.createWall();
                ownedWalls.put(ownedWall.getCenter(), ownedWall);
            }
        }
    }

    /**
     * Drops the whole "ownedWalls" section and writes one numbered child per wall in map order.
     * For example, three walls become ownedWalls.0, ownedWalls.1 and ownedWalls.2. The numbers are
     * only unique keys and need not match between saves.
     */
    private void saveOwnedWallsToConfig() {
        FileConfiguration config = getConfig();
        config.set("ownedWalls", null); // Clear existing owned walls
        int index = 0;
        for (OwnedWallData ownedWall : ownedWalls.values()) {
            ownedWall.saveToConfig(config.createSection("ownedWalls." + index));
            index++;
        }
        saveConfig();
    }

    /**
     * The wall item is recognised by its material and exact display name. Placing it builds a
     * temporary wall around the player and places no block. Any other placement is only checked
     * against region flags.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Location blockLoc = block.getLocation();
        ItemStack itemInHand = event.getItemInHand();

        // Check if it's the custom wall item: a Barrier with the specific display name
        if (itemInHand != null && itemInHand.getType() == Material.BARRIER && itemInHand.hasItemMeta() && itemInHand.getItemMeta().hasDisplayName() && itemInHand.getItemMeta().getDisplayName().equals("§rWall Placement Item")) {
            // The event is cancelled before the checks below, so the barrier block is never placed
            // even when wall creation is refused. The item is taken away only on success.
            event.setCancelled(true); // Cancel the block place event

            // One temporary wall per player. The player must remove it before making another.
            if (temporaryWalls.containsKey(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You already have an active temporary wall. Use /wallremove to remove it first.");
                return;
            }

            // The limit counts owned walls plus temporary walls whose owner has this UUID. For
            // example, with a limit of 5 a player who already owns 5 walls is refused, because 5
            // >= 5.
            if (maxWallsPerPlayer != -1 && (getOwnedWallCount(player.getUniqueId()) + temporaryWalls.values().stream().filter(w -> w.getOwner().getUniqueId().equals(player.getUniqueId())).count()) >= maxWallsPerPlayer) {
                player.sendMessage(ChatColor.RED + "You have reached the maximum number of walls you can own.");
                return;
            }

            FileConfiguration config = getConfig();
            // valueOf needs the exact enum constant name, such as an upper-case material name, and
            // throws on any other string. The corner offsets read as 0 when their keys are
            // missing.
            Material wallMaterial = Material.valueOf(config.getString("wall-material"));
            int corner1X = config.getInt("shape-walls.corner1-x");
            int corner1Y = config.getInt("shape-walls.corner1-y");
            int corner1Z = config.getInt("shape-walls.corner1-z");
            int corner2X = config.getInt("shape-walls.corner2-x");
            int corner2Y = config.getInt("shape-walls.corner2-y");
            int corner2Z = config.getInt("shape-walls.corner2-z");

            // The wall is built around the player's own location, not around the block they
            // clicked.
            TemporaryWallData temporaryWall = new TemporaryWallData(player, player.getLocation(), wallMaterial, corner1X, corner1Y, corner1Z, corner2X, corner2Y, corner2Z);
            temporaryWall.createWall();
            temporaryWalls.put(player.getUniqueId(), temporaryWall);
            playEffect(player.getLocation(), "create");
            player.sendMessage(ChatColor.GREEN + "Temporary wall created by placing item!");

            // wall-duration is in seconds and becomes ticks at 20 per second. For example, 30
            // gives a delay of 600 ticks. A missing wall-timer-enabled key reads as false, so no
            // timer is set.
            if (config.getBoolean("wall-timer-enabled")) {
                int wallDuration = config.getInt("wall-duration");
                int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
                    // The task checks the map again, because the wall may already be gone when the
                    // task runs. It uses the Player object captured at creation time to send the
                    // message.
                    if (temporaryWalls.containsKey(player.getUniqueId())) {
                        playEffect(temporaryWalls.get(player.getUniqueId()).getCenter(), "destroy");
                        temporaryWalls.get(player.getUniqueId()).removeWall();
                        temporaryWalls.remove(player.getUniqueId());
                        temporaryWallRemovalTasks.remove(player.getUniqueId());
                        player.sendMessage(ChatColor.YELLOW + "Your temporary wall has been removed.");
                    }
                }, wallDuration * 20L);
                // Storing the id lets /wallremove cancel this task.
                temporaryWallRemovalTasks.put(player.getUniqueId(), taskId);
            }
            // Remove one of the custom wall items
            itemInHand.setAmount(itemInHand.getAmount() - 1);
            return;
        }

        // If not custom item, check for region flags
        for (RegionData region : regions.values()) {
            if (region.contains(blockLoc)) {
                if (!region.isAllowBlockPlace() && !player.hasPermission("ultimatewall.bypass")) {
                    player.sendMessage(ChatColor.RED + "You cannot place blocks in this protected region.");
                    playEffect(blockLoc, "block");
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * A wall's owner and players with ultimatewall.bypass may break its blocks. Anyone else is
     * stopped by the first temporary wall, then owned wall, then region that protects the block.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Location blockLoc = block.getLocation();

        // Check temporary walls
        for (TemporaryWallData wall : temporaryWalls.values()) {
            // The broken block is matched by getWallBlocks().contains(block).
            if (wall.getWallBlocks().contains(block) && !player.getUniqueId().equals(wall.getOwner().getUniqueId()) && !player.hasPermission("ultimatewall.bypass")) {
                player.sendMessage(ChatColor.RED + "You cannot break this temporary wall.");
                playEffect(blockLoc, "block");
                event.setCancelled(true);
                return;
            }
        }

        // Check owned walls
        for (OwnedWallData ownedWall : ownedWalls.values()) {
            if (ownedWall.getWallBlocks().contains(block) && !player.getUniqueId().equals(ownedWall.getOwnerUUID()) && !player.hasPermission("ultimatewall.bypass")) {
                player.sendMessage(ChatColor.RED + "You cannot break this owned wall.");
                playEffect(blockLoc, "block");
                event.setCancelled(true);
                return;
            }
        }

        // Check regions
        for (RegionData region : regions.values()) {
            // Unlike the wall checks, a region only matters here when its allowBlockBreak flag is
            // off.
            if (region.contains(blockLoc)) {
                if (!region.isAllowBlockBreak() && !player.hasPermission("ultimatewall.bypass")) {
                    player.sendMessage(ChatColor.RED + "You cannot break blocks in this protected region.");
                    playEffect(blockLoc, "block");
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Turning the head or moving inside the same block returns at once. This keeps the checks
        // below off most move events.
        if (event.getFrom().getBlock().equals(event.getTo().getBlock())) {
            return; // Only check if player moved to a new block
        }

        Player player = event.getPlayer();
        Location to = event.getTo();

        // Check temporary walls
        for (TemporaryWallData wall : temporaryWalls.values()) {
            // Only the block at the player's feet at the destination is compared with the wall's
            // block positions.
            if (wall.getWallBlocks().stream().anyMatch(block -> block.getLocation().equals(to.getBlock().getLocation())) &&
                    !player.getUniqueId().equals(wall.getOwner().getUniqueId()) &&
                    !player.hasPermission("ultimatewall.bypass")) {
                event.setCancelled(true);
                // Cancelling and also teleporting back to the from location puts the player at
                // their last allowed spot.
                player.teleport(event.getFrom()); // Teleport back to prevent movement
                // The flag limits the message and effect to one per approach. It is cleared only
                // once the player reaches a spot outside every wall and region.
                if (!player.hasMetadata("wall_warned")) {
                    player.sendMessage(ChatColor.RED + "You cannot enter this temporary wall.");
                    playEffect(to, "block");
                    player.setMetadata("wall_warned", new FixedMetadataValue(this, true));
                }
                return;
            }
        }

        // Check owned walls
        for (OwnedWallData ownedWall : ownedWalls.values()) {
            if (ownedWall.getWallBlocks().stream().anyMatch(block -> block.getLocation().equals(to.getBlock().getLocation())) &&
                    !player.getUniqueId().equals(ownedWall.getOwnerUUID()) &&
                    !player.hasPermission("ultimatewall.bypass")) {
                event.setCancelled(true);
                player.teleport(event.getFrom());
                if (!player.hasMetadata("wall_warned")) {
                    player.sendMessage(ChatColor.RED + "You cannot enter this owned wall.");
                    playEffect(to, "block");
                    player.setMetadata("wall_warned", new FixedMetadataValue(this, true));
                }
                return;
            }
        }

        // Check regions
        for (RegionData region : regions.values()) {
            // Only crossing into a region is blocked. Moving from outside to inside is stopped,
            // but a player already inside, for example one who defined the region around
            // themselves, moves freely within it.
            if (region.contains(to) && !region.contains(event.getFrom())) {
                if (!region.isAllowPlayerPass() && !player.hasPermission("ultimatewall.bypass")) {
                    event.setCancelled(true);
                    player.teleport(event.getFrom());
                    if (!player.hasMetadata("wall_warned")) {
                        player.sendMessage(ChatColor.RED + "You cannot enter this protected region.");
                        playEffect(to, "block");
                        player.setMetadata("wall_warned", new FixedMetadataValue(this, true));
                    }
                    return;
                }
            }
        }
        // If player moved out of any protected area, remove metadata
        if (player.hasMetadata("wall_warned")) {
            boolean inProtectedArea = false;
            if (temporaryWalls.values().stream().anyMatch(w -> w.getWallBlocks().stream().anyMatch(b -> b.getLocation().equals(to.getBlock().getLocation())))) inProtectedArea = true;
            if (!inProtectedArea && ownedWalls.values().stream().anyMatch(w -> w.getWallBlocks().stream().anyMatch(b -> b.getLocation().equals(to.getBlock().getLocation())))) inProtectedArea = true;
            if (!inProtectedArea && regions.values().stream().anyMatch(r -> r.contains(to))) inProtectedArea = true;

            if (!inProtectedArea) {
                player.removeMetadata("wall_warned", this);
            }
        }
    }


    /**
     * Apart from walllist and wallreload, console senders are turned away here, so player is null
     * only in those two branches.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Allow console to execute some commands that don't require a player context
        if (!(sender instanceof Player) && !command.getName().equalsIgnoreCase("walllist") && !command.getName().equalsIgnoreCase("wallreload")) {
            sender.sendMessage("Only players can use most of these commands.");
            return true;
        }

        // Because of the check above, player and playerUUID are null only when the console or
        // another non-player runs walllist or wallreload.
        Player player = (sender instanceof Player) ? (Player) sender : null;
        UUID playerUUID = (player != null) ? player.getUniqueId() : null;

        switch (command.getName().toLowerCase()) {
            case "wall":
                if (player == null) return true; // Command is player-only
                if (!player.hasPermission("ultimatewall.wall")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to use this command.");
                    return true;
                }

                // Same one-wall-per-player rule as the item path in onBlockPlace.
                if (temporaryWalls.containsKey(playerUUID)) {
                    player.sendMessage(ChatColor.RED + "You already have an active temporary wall. Use /wallremove to remove it first.");
                    return true;
                }

                // Same limit check as the item path: owned plus temporary walls against
                // maxWallsPerPlayer, skipped when it is -1.
                if (maxWallsPerPlayer != -1 && (getOwnedWallCount(playerUUID) + temporaryWalls.values().stream().filter(w -> w.getOwner().getUniqueId().equals(playerUUID)).count()) >= maxWallsPerPlayer) {
                    player.sendMessage(ChatColor.RED + "You have reached the maximum number of walls you can own.");
                    return true;
                }

                FileConfiguration config = getConfig();
                // Builds the wall from the same config keys as the placement item, centered on the
                // player's location. No item is used up.
                TemporaryWallData temporaryWall = new TemporaryWallData(player, player.getLocation(),
                        Material.valueOf(config.getString("wall-material")),
                        config.getInt("shape-walls.corner1-x"), config.getInt("shape-walls.corner1-y"), config.getInt("shape-walls.corner1-z"),
                        config.getInt("shape-walls.corner2-x"), config.getInt("shape-walls.corner2-y"), config.getInt("shape-walls.corner2-z"));
                temporaryWall.createWall();
                temporaryWalls.put(playerUUID, temporaryWall);
                playEffect(player.getLocation(), "create");
                player.sendMessage(ChatColor.GREEN + "Temporary wall created!");

                // Same timed removal as the item path, with the UUID and Player captured for the
                // scheduled task.
                if (config.getBoolean("wall-timer-enabled")) {
                    int wallDuration = config.getInt("wall-duration");
                    int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
                        if (temporaryWalls.containsKey(playerUUID)) {
                            playEffect(temporaryWalls.get(playerUUID).getCenter(), "destroy");
                            temporaryWalls.get(playerUUID).removeWall();
                            temporaryWalls.remove(playerUUID);
                            temporaryWallRemovalTasks.remove(playerUUID);
                            player.sendMessage(ChatColor.YELLOW + "Your temporary wall has been removed.");
                        }
                    }, wallDuration * 20L);
                    temporaryWallRemovalTasks.put(playerUUID, taskId);
                }
                return true;

            case "wallgive":
                if (player == null) return true; // Command is player-only
                if (!player.hasPermission("ultimatewall.give")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to use this command.");
                    return true;
                }
                // onBlockPlace recognises this item only by the BARRIER type together with this
                // exact display name, so changing either in one place means changing it in both.
                ItemStack wallItem = new ItemStack(Material.BARRIER);
                ItemMeta meta = wallItem.getItemMeta();
                meta.setDisplayName("§rWall Placement Item"); // Ensure the display name matches for detection
                wallItem.setItemMeta(meta);
                player.getInventory().addItem(wallItem);
                player.sendMessage(ChatColor.GREEN + "You have received a wall placement item.");
                return true;

            case "wallremove":
                if (player == null) return true; // Command is player-only
                if (!player.hasPermission("ultimatewall.remove")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to use this command.");
                    return true;
                }
                // The destroy effect plays at the wall's center before the wall is removed.
                if (temporaryWalls.containsKey(playerUUID)) {
                    playEffect(temporaryWalls.get(playerUUID).getCenter(), "destroy");
                    temporaryWalls.get(playerUUID).removeWall();
                    temporaryWalls.remove(playerUUID);
                    // Cancelling the pending timer matters here. Otherwise it would still fire
                    // later and remove the player's next temporary wall before that wall's own
                    // time ran out.
                    if (temporaryWallRemovalTasks.containsKey(playerUUID)) {
                        Bukkit.getScheduler().cancelTask(temporaryWallRemovalTasks.get(playerUUID));
                        temporaryWallRemovalTasks.remove(playerUUID);
                    }
                    player.sendMessage(ChatColor.GREEN + "Your active temporary wall has been removed.");
                } else {
                    player.sendMessage(ChatColor.RED + "You don’t have an active temporary wall to remove.");
                }
                return true;

            case "wallregion":
                if (player == null) return true; // Command is player-only
                if (!player.hasPermission("ultimatewall.region.define")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to define regions.");
                    return true;
                }
                // Expects "define" (in any case) followed by a name. Any arguments after the name
                // are ignored.
                if (args.length < 2 || !args[0].equalsIgnoreCase("define")) {
                    player.sendMessage(ChatColor.RED + "Usage: /wallregion define <name>");
                    return true;
                }
                String regionName = args[1];
                // A dot would split the name into nested config sections.
                if (regionName.contains(".")) {
                    player.sendMessage(ChatColor.RED + "Region names cannot contain dots.");
                    return true;
                }
                // Region names are compared case-sensitively, so "Spawn" and "spawn" can both
                // exist.
                if (regions.containsKey(regionName)) {
                    player.sendMessage(ChatColor.RED + "Region '" + regionName + "' already exists.");
                    return true;
                }
                FileConfiguration regionConfig = getConfig();
                // The box uses the same shape offsets as walls, added to the player's exact (not
                // block-aligned) position. Taking min and max on each axis lets the corners be
                // given in either order. For example, x=100.5 with corner offsets -3 and 3 gives
                // minX 97.5 and maxX 103.5.
                Location min = new Location(player.getWorld(),
                        player.getLocation().getX() + Math.min(regionConfig.getInt("shape-walls.corner1-x"), regionConfig.getInt("shape-walls.corner2-x")),
                        player.getLocation().getY() + Math.min(regionConfig.getInt("shape-walls.corner1-y"), regionConfig.getInt("shape-walls.corner2-y")),
                        player.getLocation().getZ() + Math.min(regionConfig.getInt("shape-walls.corner1-z"), regionConfig.getInt("shape-walls.corner2-z")));
                Location max = new Location(player.getWorld(),
                        player.getLocation().getX() + Math.max(regionConfig.getInt("shape-walls.corner1-x"), regionConfig.getInt("shape-walls.corner2-x")),
                        player.getLocation().getY() + Math.max(regionConfig.getInt("shape-walls.corner1-y"), regionConfig.getInt("shape-walls.corner2-y")),
                        player.getLocation().getZ() + Math.max(regionConfig.getInt("shape-walls.corner1-z"), regionConfig.getInt("shape-walls.corner2-z")));
                regions.put(regionName, new RegionData(regionName, min, max));
                // Saved right away, so the new region survives a restart without waiting for
                // onDisable.
                saveRegionsToConfig();
                player.sendMessage(ChatColor.GREEN + "Region '" + regionName + "' defined around your location.");
                return true;

            case "wallflags":
                if (player == null) return true; // Command is player-only
                if (!player.hasPermission("ultimatewall.region.flags")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to set region flags.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage(ChatColor.RED + "Usage: /wallflags <regionname> <flagname> <true|false>");
                    return true;
                }
                String flagRegionName = args[0];
                String flagName = args[1].toLowerCase();
                // parseBoolean gives true only for "true" in any case. Every other value, such as
                // "yes" or "1", sets the flag to false.
                boolean value = Boolean.parseBoolean(args[2]);

                if (!regions.containsKey(flagRegionName)) {
                    player.sendMessage(ChatColor.RED + "Region '" + flagRegionName + "' not found.");
                    return true;
                }

                RegionData region = regions.get(flagRegionName);
                // The flag name was lower-cased above, so it matches in any case. The region name
                // must match exactly.
                switch (flagName) {
                    case "allowblockbreak":
                        region.setAllowBlockBreak(value);
                        break;
                    case "allowblockplace":
                        region.setAllowBlockPlace(value);
                        break;
                    case "allowplayerpass":
                        region.setAllowPlayerPass(value);
                        break;
                    case "allowentitypass":
                        region.setAllowEntityPass(value);
                        break;
                    default:
                        player.sendMessage(ChatColor.RED + "Invalid flag name. Available: allowblockbreak, allowblockplace, allowplayerpass, allowentitypass.");
                        return true;
                }
                // Saved right away, and reached only after a valid flag name.
                saveRegionsToConfig();
                player.sendMessage(ChatColor.GREEN + "Flag '" + flagName + "' for region '" + flagRegionName + "' set to " + value + ".");
                return true;

            case "wallreload":
                // Allow console or player with permission to reload
                if (player != null && !player.hasPermission("ultimatewall.admin")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to reload the config.");
                    return true;
                }
                // reloadConfig reads config.yml from disk again, and the options, owned walls and
                // regions are then rebuilt from it. Temporary walls and their pending timers stay
                // as they are.
                reloadConfig();
                loadConfigOptions();
                loadOwnedWallsFromConfig();
                loadRegionsFromConfig();
                sender.sendMessage(ChatColor.GREEN + "UltimateWall config, owned walls, and regions reloaded.");
                return true;

            case "walllist":
                // Checked on the sender, so the console can use this command too.
                if (!sender.hasPermission("ultimatewall.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don’t have permission to use this command.");
                    return true;
                }
                sender.sendMessage(ChatColor.GOLD + "--- UltimateWall List ---");
                sender.sendMessage(ChatColor.YELLOW + "Temporary Walls (" + temporaryWalls.size() + "):");
                temporaryWalls.forEach((uuid, wall) -> sender.sendMessage("  " + ChatColor.GRAY + "- Owner: " + Bukkit.getOfflinePlayer(uuid).getName() + ", Loc: " + formatLocation(wall.getCenter())));
                sender.sendMessage(ChatColor.YELLOW + "Owned Walls (" + ownedWalls.size() + "):");
                // Each owned wall is listed at its map key, which is its center.
                ownedWalls.forEach((loc, wall) -> sender.sendMessage("  " + ChatColor.GRAY + "- Owner: " + Bukkit.getOfflinePlayer(wall.getOwnerUUID()).getName() + ", Loc: " + formatLocation(loc)));
                sender.sendMessage(ChatColor.YELLOW + "Regions (" + regions.size() + "):");
                regions.forEach((name, reg) -> sender.sendMessage("  " + ChatColor.GRAY + "- Name: " + name + ", From: " + formatLocation(reg.getMin()) + ", To: " + formatLocation(reg.getMax())));
                return true;

            case "wallinfo":
                if (player == null) return true; // Command is player-only
                if (!player.hasPermission("ultimatewall.info")) {
                    player.sendMessage(ChatColor.RED + "You don’t have permission to use this command.");
                    return true;
                }
                Location playerLoc = player.getLocation();
                boolean foundInfo = false;

                // Check temporary walls
                for (TemporaryWallData wall : temporaryWalls.values()) {
                    // Check if any part of the wall is within 5 blocks, in the player's world
                    if (wall.getCenter().getWorld().equals(playerLoc.getWorld()) && wall.getWallBlocks().stream().anyMatch(b -> b.getLocation().distanceSquared(playerLoc) < 25)) {
                        player.sendMessage(ChatColor.GOLD + "--- Wall Info ---");
                        player.sendMessage(ChatColor.YELLOW + "Type: " + ChatColor.WHITE + "Temporary Wall");
                        player.sendMessage(ChatColor.YELLOW + "Owner: " + ChatColor.WHITE + wall.getOwner().getName());
                        player.sendMessage(ChatColor.YELLOW + "Blocks: " + ChatColor.WHITE + wall.getWallBlocks().size());
                        foundInfo = true;
                        break;
                    }
                }

                // Check owned walls
                if (!foundInfo) {
                    for (OwnedWallData ownedWall : ownedWalls.values()) {
                        // Check if the wall's center is within 10 blocks, in the player's world
                        if (ownedWall.getCenter().getWorld().equals(playerLoc.getWorld()) && ownedWall.getCenter().distanceSquared(playerLoc) < 100) {
                            player.sendMessage(ChatColor.GOLD + "--- Wall Info ---");
                            player.sendMessage(ChatColor.YELLOW + "Type: " + ChatColor.WHITE + "Owned Wall");
                            player.sendMessage(ChatColor.YELLOW + "Owner: " + ChatColor.WHITE + Bukkit.getOfflinePlayer(ownedWall.getOwnerUUID()).getName());
                            foundInfo = true;
                            break;
                        }
                    }
                }

                // Check regions
                if (!foundInfo) {
                    // Only the first region containing the player is shown when regions overlap.
                    for (RegionData reg : regions.values()) {
                        if (reg.contains(playerLoc)) {
                            player.sendMessage(ChatColor.GOLD + "--- Region Info ---");
                            player.sendMessage(ChatColor.YELLOW + "Name: " + ChatColor.WHITE + reg.getName());
                            player.sendMessage(ChatColor.YELLOW + "Allow Block Break: " + ChatColor.WHITE + reg.isAllowBlockBreak());
                            player.sendMessage(ChatColor.YELLOW + "Allow Block Place: " + ChatColor.WHITE + reg.isAllowBlockPlace());
                            player.sendMessage(ChatColor.YELLOW + "Allow Player Pass: " + ChatColor.WHITE + reg.isAllowPlayerPass());
                            player.sendMessage(ChatColor.YELLOW + "Allow Entity Pass: " + ChatColor.WHITE + reg.isAllowEntityPass());
                            foundInfo = true;
                            break;
                        }
                    }
                }

                if (!foundInfo) {
                    player.sendMessage(ChatColor.RED + "You are not inside or near any protected wall or region.");
                }
                return true;
        }
        // Reached only for a command name not handled above. Returning false makes Bukkit show the
        // usage text from plugin.yml.
        return false;
    }

    /**
     * Prints block coordinates, which are floored. For example, x -3.2 prints as -4, and a null
     * location prints as "N/A".
     */
    private String formatLocation(Location loc) {
        if (loc == null) return "N/A";
        return String.format("%s, %d, %d, %d", loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are given only for wallregion and wallflags. The other commands get an empty
        // list.
        List<String> completions = new ArrayList<>();
        if (command.getName().equalsIgnoreCase("wallregion")) {
            if (args.length == 1) {
                completions.add("define");
            }
        } else if (command.getName().equalsIgnoreCase("wallflags")) {
            if (args.length == 1) {
                // Region names are offered exactly as stored, matching the case-sensitive lookup
                // in /wallflags.
                completions.addAll(regions.keySet());
            } else if (args.length == 2) {
                completions.add("allowblockbreak");
                completions.add("allowblockplace");
                completions.add("allowplayerpass");
                completions.add("allowentitypass");
            } else if (args.length == 3) {
                completions.add("true");
                completions.add("false");
            }
        }
        // Keeps the suggestions that start with the word being typed, ignoring case. For example,
        // "allowb" keeps allowblockbreak and allowblockplace, and an empty last word keeps them
        // all.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
