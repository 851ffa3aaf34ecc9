// Stand-in for Paper's org.bukkit.event.Listener (not the real API): marks a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
