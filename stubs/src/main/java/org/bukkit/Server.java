/*
 * Stand-in for the Paper server (org.bukkit.Server), not the real one: the worlds world,
 * world_nether and world_the_end with no blocks, physics or network; plug-ins loaded from a jar or
 * a classes folder; commands, permissions, events and a tick scheduler. The console takes one line
 * at a time (see console). Every command, what players receive and the log are printed, with the
 * colour codes taken out, and kept in output() for the tests.
 */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File root;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private boolean running = true;

    /** A server whose plugins/ folder lies under root. */
    public Server(File root) {
        this.root = root;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(name, this));
        Bukkit.setServer(this);
    }

    /** Loads a plug-in from its jar or classes folder as a server does, and enables it. */
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + file);
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
        description.getCommands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name.toLowerCase(), command);
            if (settings != null && settings.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(String.valueOf(alias).toLowerCase(), command));
            }
        });
        description.getPermissions().forEach((node, settings) ->
            permissionDefaults.put(node, settings == null ? null : settings.get("default")));
        pluginManager.addPlugin(plugin);
        // onLoad is never called here; Bukkit calls it before enabling.
        plugin.onEnable();
    }

    /** The plug-ins are disabled and the server stops. */
    public void stop() {
        if (!running) return;
        running = false;
        pluginManager.getPlugins().forEach(Plugin::onDisable);
        print("Server stopped");
    }

    public boolean isRunning() { return running; }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /**
     * One console line: join, op, perm (true unless false is given), hold, click, move, tp, quit,
     * as, tab, particles and stop are the server's own; any other line is a command of the console.
     */
    public void console(String line) {
        String[] a = line.split(" ");
        try {
            switch (a[0]) {
                case "join" -> {
                    players.put(a[1], new Player(this, a[1], new Location(worlds.get("world"), 0, 64, 0)));
                    print(a[1] + " joined the game");
                }
                case "op" -> getPlayer(a[1]).setOp(true);
                case "perm" -> getPlayer(a[1]).setPermission(a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
                case "hold" -> getPlayer(a[1]).setItemInHand(new ItemStack(Material.valueOf(a[2].toUpperCase())));
                case "click" -> {
                    Player p = getPlayer(a[1]);
                    Action action = a[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                    callEvent(new PlayerInteractEvent(p, action, p.getItemInHand(), new Block(location(p, a, 3))));
                }
                case "move", "tp" -> {
                    Player p = getPlayer(a[1]);
                    PlayerMoveEvent event = a[0].equals("move")
                        ? new PlayerMoveEvent(p, p.getLocation(), location(p, a, 2))
                        : new PlayerTeleportEvent(p, p.getLocation(), location(p, a, 2), PlayerTeleportEvent.TeleportCause.PLUGIN);
                    callEvent(event);
                    if (!event.isCancelled()) p.setLocation(event.getTo());
                }
                case "quit" -> {
                    Player p = getPlayer(a[1]);
                    callEvent(new PlayerQuitEvent(p));
                    p.setOnline(false);
                    players.remove(a[1]);
                    print(a[1] + " left the game");
                }
                case "as" -> getPlayer(a[1]).performCommand(line.split(" ", 3)[2]);
                case "tab" -> print("[" + a[1] + "] [tab] " + String.join(", ", tabComplete(getPlayer(a[1]), line.split(" ", 3)[2])));
                case "particles" -> {
                    particles.forEach((kind, count) -> print("particles " + kind + ": " + count));
                    particles.clear();
                }
                case "stop" -> stop();
                default -> dispatchCommand(console, line);
            }
        } catch (RuntimeException e) {
            print("Error in '" + line + "': " + e);
        }
    }

    private Location location(Player player, String[] a, int i) {
        World world = a.length > i + 3 ? worlds.get(a[i + 3]) : player.getWorld();
        if (world == null) throw new IllegalArgumentException("Unknown world " + a[i + 3]);
        return new Location(world, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    /**
     * Bukkit returns null when no online player matches, and also tries name prefixes; this stub
     * throws instead.
     */
    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    /**
     * A new copy each call; Bukkit returns an unmodifiable view.
     */
    public List<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    /**
     * Exact-case lookup here; Bukkit lowercases the name first.
     */
    public World getWorld(String name) { return worlds.get(name); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /**
     * Bukkit's Server has no such method; an unknown node, or one with no default, gives the
     * string "null".
     */
    public String getPermissionDefault(String node) { return String.valueOf(permissionDefaults.get(node)); }

    public void callEvent(Event event) { pluginManager.callEvent(event); }

    /** Runs a command line by name or alias; an unknown one tells the sender and gives false. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        // Every dispatch is logged here, from the console and plugins too; in Bukkit,
        // dispatchCommand logs nothing and this line appears only for commands players type.
        print(sender.getName() + " issued server command: /" + line);
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void countParticles(String kind, int count) { particles.merge(kind, count, Integer::sum); }

    /** Prints a line without its colour codes and keeps it. */
    public void print(String line) {
        line = line.replaceAll("§.", "");
        System.out.println(line);
        output.add(line);
    }

    public List<String> output() { return output; }
}
