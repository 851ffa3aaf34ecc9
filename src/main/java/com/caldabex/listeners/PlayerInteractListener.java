/*
 * Turns clicks on blocks made with the configured selection tool into selection corners. A left
 * click stores the block's location as Pos1 and a right click as Pos2 in the SelectionManager,
 * under the player's UUID. The event is then cancelled and the corner's integer coordinates are
 * sent back.
 */
package com.caldabex.listeners;

import com.caldabex.CaldabexPlugin;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteractListener implements Listener {

    private final CaldabexPlugin plugin;

    public PlayerInteractListener(CaldabexPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Action action = event.getAction();
        // Only block clicks pass, so getClickedBlock further down has a block to read.
        if (action != Action.LEFT_CLICK_BLOCK && action != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getItem() == null) return;

        // Só a ferramenta de seleção, nas mãos de quem pode criar caldabex
        if (!event.getItem().getType().name().equalsIgnoreCase(plugin.getConfigManager().getSelectionTool())) return;
        // Either node is enough; with neither, the click is left uncancelled and acts as usual.
        if (!player.hasPermission("caldabex.create") && !player.hasPermission("caldabex.admin")) return;

        // Botão esquerdo = Pos1, Botão direito = Pos2
        Location loc = event.getClickedBlock().getLocation();
        boolean pos1 = action == Action.LEFT_CLICK_BLOCK;
        if (pos1) {
            plugin.getSelectionManager().setPos1(player.getUniqueId(), loc);
        } else {
            plugin.getSelectionManager().setPos2(player.getUniqueId(), loc);
        }
        // Cancelled only once a corner is stored, so clicks with other items are never touched.
        event.setCancelled(true);

        player.sendMessage(plugin.getConfigManager().getPrefix() + "§aPos" + (pos1 ? 1 : 2) + " definida em §e("
                + (int) loc.getX() + ", " + (int) loc.getY() + ", " + (int) loc.getZ() + ")");
    }
}
