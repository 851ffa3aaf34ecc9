// Stand-in for Paper's org.bukkit.Particle (not the real API): a few particle kinds.
package org.bukkit;

public enum Particle {
    PORTAL, REVERSE_PORTAL, FLAME, END_ROD, HEART, CLOUD
}
