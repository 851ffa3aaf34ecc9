// Stand-in for Paper's org.bukkit.event.Cancellable (not the real API).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
