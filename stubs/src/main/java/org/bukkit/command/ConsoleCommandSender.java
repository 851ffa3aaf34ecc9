// Stand-in for Paper's console sender (not the real API): has every permission and prints what it is sent.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public void sendMessage(String message) { server.print("[CONSOLE] " + message); }

    @Override
    public boolean hasPermission(String permission) { return true; }
}
