// Stand-in for Paper's org.bukkit.event.player.PlayerTeleportEvent (not the real API).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {

    /**
     * Only three of Bukkit's teleport causes.
     */
    public enum TeleportCause { PLUGIN, COMMAND, UNKNOWN }

    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }

    public TeleportCause getCause() { return cause; }
}
