/*
 * Holds one in-memory PlayerSelection per player UUID. The setters go through getSelection, which
 * creates the entry on first use, while hasCompleteSelection only reads and needs both corners.
 */
package com.caldabex.managers;

import com.caldabex.CaldabexPlugin;
import com.caldabex.models.PlayerSelection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public class SelectionManager {

    private final CaldabexPlugin plugin;
    // Uma seleção por jogador
    private final Map<UUID, PlayerSelection> selections = new HashMap<>();

    public SelectionManager(CaldabexPlugin plugin) {
        this.plugin = plugin;
    }

    public PlayerSelection getSelection(UUID uuid) {
        // Even a plain read for an unknown UUID creates and stores an empty selection.
        return selections.computeIfAbsent(uuid, k -> new PlayerSelection());
    }

    public void setPos1(UUID uuid, Location loc) {
        getSelection(uuid).setPos1(loc);
    }

    public void setPos2(UUID uuid, Location loc) {
        getSelection(uuid).setPos2(loc);
    }

    public boolean hasCompleteSelection(UUID uuid) {
        PlayerSelection sel = selections.get(uuid);
        return sel != null && sel.getPos1() != null && sel.getPos2() != null;
    }

    public void clearSelection(UUID uuid) {
        // Removing the entry means the next getSelection starts from two null corners.
        selections.remove(uuid);
    }
}
