/*
 * Runs a portal's action for a player and then gives the player feedback. initiateTeleport picks a
 * destination and plays the entrance sound. It then either calls executeTeleport at once or starts
 * a countdown that repeats every 20 ticks, tracked in pendingTeleports and startLocations, until
 * it hands off. instantTeleport skips the sound and goes straight to executeTeleport.
 * executeTeleport schedules main-thread work that resolves the destination again, issues a warp,
 * mvtp or custom command, plays a sound, shows a title and message, and sets the per-portal
 * cooldown. canTeleport is a separate 1.5-second throttle per player, and cancelTeleport and
 * cancelAll stop countdowns and clear their state.
 */
package com.caldabex.managers;

import com.caldabex.CaldabexPlugin;
import com.caldabex.models.Portal;
import com.caldabex.utils.MessageUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gerenciador de teleportes
 */
public class TeleportManager {
    
    private final CaldabexPlugin plugin;
    
    // Teleportes pendentes (countdown ativo)
    private final Map<UUID, BukkitTask> pendingTeleports;
    
    // Posição inicial do jogador (para verificar movimento)
    private final Map<UUID, Location> startLocations;
    
    // Momento do último teleporte de cada jogador (intervalo mínimo entre teleportes)
    private final Map<UUID, Long> teleportCooldown;
    
    /**
     * All three maps start empty, are keyed by player UUID and are plain HashMaps, so they should
     * only be touched from the main server thread, where the countdown task also runs.
     */
    public TeleportManager(CaldabexPlugin plugin) {
        this.plugin = plugin;
        this.pendingTeleports = new HashMap<>();
        this.startLocations = new HashMap<>();
        this.teleportCooldown = new HashMap<>();
    }
    
    /**
     * Verifica se um jogador tem teleporte pendente
     */
    public boolean hasPendingTeleport(UUID uuid) {
        // True only while a countdown task is registered; the entry goes away when the countdown
        // ends, when the player goes offline, or through cancelTeleport or cancelAll.
        return pendingTeleports.containsKey(uuid);
    }
    
    /**
     * Inicia um teleporte com delay
     */
    public void initiateTeleport(Player player, Portal portal) {
        // A second call while a countdown is running returns here, before any sound plays or
        // another task starts.
        UUID uuid = player.getUniqueId();
        
        // Verificar se já tem teleporte pendente
        if (hasPendingTeleport(uuid)) {
            return;
        }
        
        // Determinar destino (VIP, Aleatório ou Normal)
        boolean isVIP = portal.getPermissaoVIP() != null && player.hasPermission(portal.getPermissaoVIP());
        String destino = portal.getDestinoEfetivo(isVIP);
        
        // Delay do portal, ou o padrão da config quando o portal não tem um
        int delay = portal.getDelay() >= 0 ? portal.getDelay() : plugin.getConfigManager().getDefaultDelay();
        
        // Tocar som de entrada
        if (portal.isSomAtivo() && plugin.getConfigManager().isSoundEnabled()) {
            // The portal's own entrance sound name wins; when it is null, the global sound name
            // from config is used instead.
            String somStr = portal.getSomEntrada() != null ? portal.getSomEntrada() : plugin.getConfigManager().getSoundEntrance();
            try {
                // valueOf throws for a null or unknown name, and the catch below swallows it, so a
                // misconfigured sound only skips the sound and the teleport still goes ahead.
                Sound som = Sound.valueOf(somStr);
                // Usar configuração global de volume/pitch
                player.playSound(
                    player.getLocation(), 
                    som, 
                    plugin.getConfigManager().getSoundEntranceVolume(), 
                    plugin.getConfigManager().getSoundEntrancePitch()
                );
            } catch (Exception e) {
                // Som inválido
            }
        }
        
        // Se delay for 0, executar teleporte agora
        if (delay <= 0) {
            // The destination chosen above is passed on, but executeTeleport resolves it again on
            // the main thread, so VIP status and any random draw are settled at that moment.
            executeTeleport(player, portal, destino);
            return;
        }
        
        // Guardar posição inicial
        startLocations.put(uuid, player.getLocation().clone());
        
        // Iniciar countdown
        BukkitTask task = new BukkitRunnable() {
            // The remaining time is shown first and then decremented, and the teleport fires once
            // it drops below zero: with a delay of 3, runs at ticks 0, 20, 40 and 60 show 3, 2, 1,
            // 0 and the fourth run teleports.
            int remaining = delay;
            
            @Override
            public void run() {
                // Verificar se jogador ainda está online
                if (!player.isOnline()) {
                    // If the player logs out mid-countdown, the task stops itself and clears both
                    // maps, so no stale entry blocks a later teleport.
                    cancel();
                    pendingTeleports.remove(uuid);
                    startLocations.remove(uuid);
                    return;
                }
                
                // Cancelar se o jogador se afastou mais de um bloco da posição inicial
                Location start = startLocations.get(uuid);
                if (portal.isCancelarSeMover() && (!player.getWorld().equals(start.getWorld())
                        || player.getLocation().distanceSquared(start) > 1)) {
                    cancelTeleport(uuid);
                    player.sendMessage(plugin.getConfigManager().getPrefix() +
                        plugin.getConfigManager().getMessage("teleporte-cancelado"));
                    return;
                }
                
                // Mostrar ActionBar com tempo
                String actionBar = plugin.getConfigManager().getActionBarContagem().replace("{tempo}", String.valueOf(remaining));
                player.sendActionBar(Component.text(MessageUtil.colorize(actionBar)));
                
                remaining--;
                
                if (remaining < 0) {
                    // Pending state is cleared before the action runs, so hasPendingTeleport is
                    // already false when executeTeleport is called.
                    cancel();
                    pendingTeleports.remove(uuid);
                    startLocations.remove(uuid);
                    
                    // Executar teleporte
                    executeTeleport(player, portal, destino);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
        
        // The first run of a timer with a 0-tick start delay comes on a later tick, so the task is
        // stored here before run() can try to remove it.
        pendingTeleports.put(uuid, task);
    }
    
    /**
     * Cancela um teleporte pendente
     */
    public void cancelTeleport(UUID uuid) {
        // remove returns null when nothing is pending, so for an unknown or finished player this
        // only clears startLocations.
        BukkitTask task = pendingTeleports.remove(uuid);
        if (task != null) {
            task.cancel();
        }
        startLocations.remove(uuid);
    }
    
    /**
     * Cancela todos os teleportes pendentes
     */
    public void cancelAll() {
        // Every running countdown is cancelled before both maps are cleared; the teleportCooldown
        // timestamps are kept.
        pendingTeleports.values().forEach(BukkitTask::cancel);
        pendingTeleports.clear();
        startLocations.clear();
    }
    
    /**
     * Executa o teleporte
     */
    private void executeTeleport(Player player, Portal portal, String destino) {
        // Executar na thread principal
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Determinar destino novamente dentro da task
            boolean isVIP = portal.getPermissaoVIP() != null && player.hasPermission(portal.getPermissaoVIP());
            // With a random destination list this is a fresh draw, and this value is the one every
            // command, title and message below uses.
            String finalDestino = portal.getDestinoEfetivo(isVIP);
            
            // Executar ação
            switch (portal.getTipoAcao()) {
                case WARP:
                    // performCommand returns false when the command is not found or reports
                    // failure; only then is the warp retried from the console, with the player's
                    // name as the first argument.
                    boolean success = player.performCommand("warp " + finalDestino);
                    if (!success) {
                        // Fallback via console se o comando do jogador falhar
                        plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "warp " + player.getName() + " " + finalDestino);
                    }
                    break;
                case MVTP:
                    // Dispatch MVTP via console
                    // Formato esperado: /mvtp <j> <d>
                    boolean mvtpSuccess = plugin.getServer().dispatchCommand(
                        plugin.getServer().getConsoleSender(), 
                        "mvtp " + player.getName() + " " + finalDestino
                    );
                    
                    // A failed console dispatch only sends this chat line; the sound, title,
                    // message and cooldown below still run.
                    if (!mvtpSuccess) {
                        player.sendMessage("§cFalha ao teleportar para: §f" + finalDestino);
                    }
                    break;
                case COMANDO:
                    // Custom commands may contain {player} and may start with a slash, which is
                    // stripped: "/spawn {player}" for a player named abc becomes "spawn abc".
                    String cmd = finalDestino.replace("{player}", player.getName());
                    if (cmd.startsWith("/")) cmd = cmd.substring(1);
                    
                    // A command starting with "warp " (in any case) runs as the player, with that
                    // player's own permissions; every other command runs from the console.
                    if (cmd.toLowerCase().startsWith("warp ")) {
                        plugin.getServer().dispatchCommand(player, cmd);
                    } else {
                        plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd);
                    }
                    break;
                default:
                    break;
            }
            
            // Tocar som de teleporte
            if (portal.isSomAtivo() && plugin.getConfigManager().isSoundEnabled()) {
                // This uses the same fallback as the entrance sound: the portal's teleport sound
                // name first, then the name from config when it is null.
                String somStr = portal.getSomTeleporte() != null ? portal.getSomTeleporte() : plugin.getConfigManager().getSoundTeleport();
                try {
                    Sound som = Sound.valueOf(somStr);
                    // Usar configuração global de volume/pitch
                    player.playSound(
                        player.getLocation(), 
                        som, 
                        plugin.getConfigManager().getSoundTeleportVolume(), 
                        plugin.getConfigManager().getSoundTeleportPitch()
                    );
                } catch (Exception e) {
                    // Som inválido
                }
            }
            
            // Mostrar Title de teleporte
            String titulo = plugin.getConfigManager().getTituloTeleporte();
            // The subtitle has {destino} filled in, but the title is shown only when the
            // configured title text is non-empty.
            String subtitulo = plugin.getConfigManager().getSubtituloTeleporte().replace("{destino}", finalDestino);
            if (!titulo.isEmpty()) {
                // The title fades in over 500 ms, stays for 2 s and fades out over 500 ms.
                Title title = Title.title(
                    Component.text(MessageUtil.colorize(titulo)),
                    Component.text(MessageUtil.colorize(subtitulo)),
                    Title.Times.times(
                        Duration.ofMillis(500),
                        Duration.ofSeconds(2),
                        Duration.ofMillis(500)
                    )
                );
                player.showTitle(title);
            }
            
            // Enviar mensagem de destino
            String msg = portal.getMensagem();
            // A null or empty portal message falls back to the configured "teleportado" message
            // with {destino} filled in; a custom message is colorized first and then has {destino}
            // replaced.
            if (msg == null || msg.isEmpty()) {
                // Usar a mensagem padrão se a mensagem do portal estiver vazia
                msg = plugin.getConfigManager().getMessage("teleportado", "{destino}", finalDestino);
            } else {
                msg = MessageUtil.colorize(msg).replace("{destino}", finalDestino);
            }
            
            // An empty result, such as an empty configured default, sends nothing through any
            // channel.
            if (!msg.isEmpty()) {
                switch (portal.getTipoMensagem()) {
                    case CHAT:
                        // Only chat messages get the configured prefix in front.
                        player.sendMessage(plugin.getConfigManager().getPrefix() + msg);
                        break;
                    case ACTIONBAR:
                        player.sendActionBar(Component.text(MessageUtil.colorize(msg)));
                        break;
                    case TITLE:
                        Title title = Title.title(
                            Component.text(MessageUtil.colorize(msg)),
                            Component.empty(),
                            Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(2), Duration.ofMillis(500))
                        );
                        player.showTitle(title);
                        break;
                    default:
                        break;
                }
            }
            
            // Definir cooldown
            int cooldown = portal.getCooldown() >= 0 ? portal.getCooldown() : plugin.getConfigManager().getDefaultCooldown();
            if (cooldown > 0) {
                plugin.getCooldownManager().setCooldown(player.getUniqueId(), portal.getNome(), cooldown);
            }
        });
    }
    
    /**
     * Teleporta diretamente, sem delay
     */
    public void instantTeleport(Player player, Portal portal) {
        // Determinar destino (VIP ou Normal)
        boolean isVIP = portal.getPermissaoVIP() != null && player.hasPermission(portal.getPermissaoVIP());
        // Unlike initiateTeleport, this plays no entrance sound and does not check for or register
        // a pending countdown.
        String destino = portal.getDestinoEfetivo(isVIP);
        
        executeTeleport(player, portal, destino);
    }
    
    /**
     * Verifica se o jogador pode teleportar (prevenir abuso)
     */
    public boolean canTeleport(Player player) {
        UUID uuid = player.getUniqueId();
        // Wall-clock milliseconds are used. A call is refused when the last accepted call was
        // under 1500 ms ago, and refused calls leave the timestamp alone: accepted at 1000,
        // refused at 2200, accepted again at 2500.
        long now = System.currentTimeMillis();
        
        // Prevenir teleporte muito rápido
        if (teleportCooldown.containsKey(uuid)) {
            long last = teleportCooldown.get(uuid);
            if (now - last < 1500) {
                return false;
            }
        }
        
        // Because the time is recorded on success, calling this both checks and claims the
        // player's slot, so a caller should only call it when it means to teleport.
        teleportCooldown.put(uuid, now);
        return true;
    }
}
