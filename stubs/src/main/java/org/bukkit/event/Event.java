// Stand-in for Paper's org.bukkit.event.Event (not the real API).
package org.bukkit.event;

public abstract class Event {
}
