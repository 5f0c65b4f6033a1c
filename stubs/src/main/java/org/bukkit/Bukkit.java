// Stand-in for the Bukkit API (stubs/): the static entry point to the running stand-in server.
package org.bukkit;

import java.util.UUID;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server running) {
        server = running;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }

    /** The stand-in server is its own scheduler. */
    public static Server getScheduler() {
        return server;
    }
}
