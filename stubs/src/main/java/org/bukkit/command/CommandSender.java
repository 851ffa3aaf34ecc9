// Stand-in for Paper's org.bukkit.command.CommandSender (not the real API).
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
