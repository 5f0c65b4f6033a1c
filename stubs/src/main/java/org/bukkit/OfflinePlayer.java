// Stand-in for the Bukkit API (stubs/): a player known by UUID, whose name is null until joined.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
