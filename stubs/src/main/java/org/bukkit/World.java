// Stand-in for the Bukkit API (stubs/): a world that keeps its blocks per coordinate and prints
// its particles and sounds.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Particle offsets and extra, and sound volume and pitch, are ignored here, whereas Bukkit uses
 * them to spread the particles and to shape the sound.
 */
public class World {
    private final Server server;
    private final String name;
    private final Map<Location, Block> blocks = new HashMap<>();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Location(this, x, y, z), Block::new);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        server.print("particle " + particle + " x" + count + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("sound " + sound + " at " + location);
    }
}
