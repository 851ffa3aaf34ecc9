/*
 * Decides on each player move whether to start a portal teleport, and drops pending teleports and
 * spent cooldowns on quit or on a plugin-caused teleport. onPlayerMove runs a fixed chain of
 * checks (pending teleport, portal lookup, active flag, portal permission, allowed world, global
 * use permission, cooldown, TeleportManager.canTeleport) and only when all pass hands player and
 * portal to initiateTeleport. Denial messages are sent only on the move that crosses into the
 * portal, found by comparing the portal at the from location with the one at to.
 */
package com.caldabex.listeners;

import com.caldabex.CaldabexPlugin;
import com.caldabex.models.Portal;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerMoveListener implements Listener {

    private final CaldabexPlugin plugin;

    public PlayerMoveListener(CaldabexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled makes this run after other plugins' handlers and skip moves
     * they cancelled, so a teleport never starts from a move that was undone.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();

        if (to == null) return;

        // Verificar se já tem teleporte pendente
        if (plugin.getTeleportManager().hasPendingTeleport(player.getUniqueId())) {
            // Repeated move events while a teleport is already queued do not queue another one.
            return;
        }

        // Verificar se está entrando em algum portal
        Portal portal = plugin.getPortalManager().getPortalAtLocation(to);
        // Null covers both empty space and inactive portals, since getPortalAtLocation skips
        // those; the entrando test below compares by reference, so it is true when from lies in no
        // portal or in a different one, and false for a step inside the same portal.
        if (portal == null) return;

        // Verificar se portal está ativo
        if (!portal.isAtivo()) return;

        // Avisos só ao entrar no portal, não a cada movimento dentro dele
        boolean entrando = plugin.getPortalManager().getPortalAtLocation(event.getFrom()) != portal;

        // Verificar permissão do portal
        if (portal.getPermissao() != null && !portal.getPermissao().isEmpty()) {
            if (!player.hasPermission(portal.getPermissao())) {
                if (entrando) player.sendMessage(plugin.getConfigManager().getPrefix() +
                    plugin.getConfigManager().getMessage("sem-permissao"));
                return;
            }
        }

        // Verificar mundo permitido
        if (portal.getMundoPermitido() != null && !portal.getMundoPermitido().isEmpty()) {
            // The player's current world name must equal the configured name exactly, case
            // included.
            if (!player.getWorld().getName().equals(portal.getMundoPermitido())) {
                if (entrando) player.sendMessage(plugin.getConfigManager().getPrefix() +
                    plugin.getConfigManager().getMessage("mundo-bloqueado"));
                return;
            }
        }

        // Verificar permissão global de uso
        if (!player.hasPermission("caldabex.use") && !player.hasPermission("caldabex.admin")) {
            // This global node (caldabex.use, or caldabex.admin) is checked after the portal's own
            // node, so a portal with its own permission needs both.
            if (entrando) player.sendMessage(plugin.getConfigManager().getPrefix() +
                plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }

        // Verificar cooldown
        if (plugin.getCooldownManager().isOnCooldown(player.getUniqueId(), portal.getNome())) {
            // CooldownManager truncates to whole seconds, so the message can show 0 while under a
            // second remains.
            long remaining = plugin.getCooldownManager().getRemainingSeconds(
                player.getUniqueId(), portal.getNome());
            if (entrando) player.sendMessage(plugin.getConfigManager().getPrefix() +
                plugin.getConfigManager().getMessage("cooldown", "{tempo}", String.valueOf(remaining)));
            return;
        }

        // Verificar se pode teleportar
        if (!plugin.getTeleportManager().canTeleport(player)) {
            return;
        }

        // Iniciar teleporte
        plugin.getTeleportManager().initiateTeleport(player, portal);
    }

    /**
     * Both calls are keyed by UUID, so a player who rejoins still meets any cooldown that has not
     * run out.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Cancelar teleporte ao sair
        plugin.getTeleportManager().cancelTeleport(event.getPlayer().getUniqueId());
        // Limpar cooldowns já vencidos; os que ainda correm valem ao voltar
        plugin.getCooldownManager().clearPlayer(event.getPlayer().getUniqueId());
    }

    /**
     * Only the PLUGIN cause cancels the pending portal teleport; commands, ender pearls and other
     * causes leave it in place.
     */
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Cancelar pendências se teleportado por um plugin
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            plugin.getTeleportManager().cancelTeleport(event.getPlayer().getUniqueId());
        }
    }
}
