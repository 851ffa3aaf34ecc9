// Stand-in for Paper's org.bukkit.Sound (not the real API): a few sounds.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_TELEPORT, BLOCK_PORTAL_TRAVEL, ENTITY_EXPERIENCE_ORB_PICKUP
}
