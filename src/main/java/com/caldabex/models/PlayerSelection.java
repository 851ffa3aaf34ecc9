package com.caldabex.models;

import org.bukkit.Location;

/**
 * Os dois cantos que um admin marca com a ferramenta de seleção
 */
public class PlayerSelection {

    private Location pos1;
    private Location pos2;

    public Location getPos1() { return pos1; }
    public void setPos1(Location pos1) { this.pos1 = pos1; }
    public Location getPos2() { return pos2; }
    public void setPos2(Location pos2) { this.pos2 = pos2; }

    public boolean isSameWorld() {
        return pos1 != null && pos2 != null && pos1.getWorld().equals(pos2.getWorld());
    }
}
