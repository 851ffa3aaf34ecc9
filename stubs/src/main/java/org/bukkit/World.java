// Stand-in for Paper's org.bukkit.World (not the real API): a named world with no blocks.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public class World {

    private final String name;
    private final Server server;

    public World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() { return name; }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }
}
