// Stand-in for Paper's org.bukkit.Material (not the real API): a few materials.
package org.bukkit;

public enum Material {
    AIR, GOLDEN_AXE, WOODEN_AXE, DIAMOND_AXE, STICK, STONE
}
