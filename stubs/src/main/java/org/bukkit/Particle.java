// Stand-in for the Bukkit API (stubs/): the particles that the plug-in names.
package org.bukkit;

public enum Particle {
    CLOUD, SMOKE_LARGE, BARRIER
}
