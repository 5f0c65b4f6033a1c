// Stand-in for the Bukkit API (stubs/): the sounds that the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_END_PORTAL_FRAME_FILL, BLOCK_GLASS_BREAK, ENTITY_VEX_HURT
}
