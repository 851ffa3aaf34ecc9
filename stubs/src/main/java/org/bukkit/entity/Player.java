/*
 * Stand-in for Paper's org.bukkit.entity.Player (not the real API): an online player that the
 * console moves around; what it receives is printed as a line with its name.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private ItemStack itemInHand;
    private boolean online = true;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public boolean isOnline() { return online; }

    /** Set to true or false by the console; otherwise an op has all, and plugin.yml's default "true" is for everyone. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        // Unlike Bukkit, an op also gets permissions whose default is false or not op, and any
        // default other than true denies a non-op.
        return set != null ? set : op || "true".equals(server.getPermissionDefault(permission));
    }

    @Override
    public void sendMessage(String message) { receive(message); }

    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    /**
     * Location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { receive("[sound] " + sound); }

    public void sendActionBar(Component message) { receive("[actionbar] " + text(message)); }

    // Particles that only this player sees are counted per player, not drawn
    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        server.countParticles(name + " " + particle, count);
    }

    public void showTitle(Title title) { receive("[title] " + text(title.title()) + " | " + text(title.subtitle())); }

    /**
     * Only a plain text component works; any other kind fails the cast, while Paper renders every
     * component.
     */
    private static String text(Component component) { return ((TextComponent) component).content(); }

    private void receive(String line) { server.print("[" + name + "] " + line); }

    public void setLocation(Location location) { this.location = location; }

    public ItemStack getItemInHand() { return itemInHand; }

    public void setItemInHand(ItemStack itemInHand) { this.itemInHand = itemInHand; }

    public void setOnline(boolean online) { this.online = online; }

    public void setOp(boolean op) { this.op = op; }

    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }
}
