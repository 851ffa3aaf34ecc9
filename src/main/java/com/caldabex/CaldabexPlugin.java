/*
 * Bootstraps the portal plugin: on enable it writes the default config, builds the five managers,
 * loads portals from disk, registers the move and interact listeners and the caldabex command, and
 * starts the repeating tasks. The order matters because PortalManager.loadPortals reads particle
 * and sound defaults from ConfigManager, and startTasks reads intervals from it, so ConfigManager
 * must be built first. reload repeats the config-then-portals sequence, clears cooldowns and
 * pending teleports, and restarts both timers. onDisable stops the timers, cancels pending
 * teleports and writes the portals back.
 */
package com.caldabex;

import com.caldabex.commands.CaldabexCommand;
import com.caldabex.config.ConfigManager;
import com.caldabex.listeners.PlayerInteractListener;
import com.caldabex.listeners.PlayerMoveListener;
import com.caldabex.managers.CooldownManager;
import com.caldabex.managers.PortalManager;
import com.caldabex.managers.SelectionManager;
import com.caldabex.managers.TeleportManager;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class CaldabexPlugin extends JavaPlugin {

    /**
     * Set at the very start of onEnable, so getInstance already returns this plugin while the
     * managers are being constructed; it is not cleared on disable.
     */
    private static CaldabexPlugin instance;

    private ConfigManager configManager;
    private PortalManager portalManager;
    private SelectionManager selectionManager;
    private CooldownManager cooldownManager;
    private TeleportManager teleportManager;

    /**
     * Handles kept so reload and onDisable can cancel the timers; each stays null when its feature
     * is turned off in the config.
     */
    private BukkitTask autoSaveTask;
    private BukkitTask particleTask;

    @Override
    public void onEnable() {
        instance = this;

        // Config
        saveDefaultConfig();

        // Managers
        configManager = new ConfigManager(this);
        portalManager = new PortalManager(this);
        selectionManager = new SelectionManager(this);
        cooldownManager = new CooldownManager(this);
        teleportManager = new TeleportManager(this);

        // Carregar caldabex
        portalManager.loadPortals();

        // Listeners
        registerListeners();

        // Comandos
        registerCommands();

        // Tasks
        startTasks();

        // Integrações
        boolean placeholderAPI = getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        boolean essentials = getServer().getPluginManager().getPlugin("EssentialsX") != null;
        boolean multiverse = getServer().getPluginManager().getPlugin("Multiverse-Core") != null;

        // The three integration flags only feed this startup banner; nothing in this class changes
        // behavior on them.
        getLogger().info("=================================");
        getLogger().info("  Caldabex v" + getDescription().getVersion() + " ativado!");
        getLogger().info("  PlaceholderAPI: " + (placeholderAPI ? "✓" : "✗"));
        getLogger().info("  EssentialsX: " + (essentials ? "✓" : "✗"));
        getLogger().info("  Multiverse-Core: " + (multiverse ? "✓" : "✗"));
        getLogger().info("  Caldabex carregados: " + portalManager.getPortalCount());
        getLogger().info("=================================");
    }

    /**
     * Timers are cancelled before the final save so no new auto-save starts during it; savePortals
     * is synchronized, so an async save already running finishes before this one writes.
     */
    @Override
    public void onDisable() {
        // Cancelar tasks
        if (autoSaveTask != null) autoSaveTask.cancel();
        if (particleTask != null) particleTask.cancel();

        // Cancelar teleportes pendentes
        teleportManager.cancelAll();

        // Salvar caldabex
        portalManager.savePortals();

        getLogger().info("Caldabex desativado. Dados salvos.");
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerMoveListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerInteractListener(this), this);
    }

    private void registerCommands() {
        CaldabexCommand cmd = new CaldabexCommand(this);
        // getCommand returns null unless caldabex is declared in plugin.yml, so that declaration
        // is required here.
        getCommand("caldabex").setExecutor(cmd);
        getCommand("caldabex").setTabCompleter(cmd);
    }

    private void startTasks() {
        // Auto-save
        int autoSaveInterval = configManager.getAutoSave();
        if (autoSaveInterval > 0) {
            // Minutes become ticks at 20 per second: an interval of 5 gives 5*60*20 = 6000 ticks,
            // used as both first delay and period; the long literals keep the product in long
            // arithmetic.
            long ticks = autoSaveInterval * 60L * 20L; // minutos para ticks
            autoSaveTask = getServer().getScheduler().runTaskTimerAsynchronously(this,
                () -> portalManager.savePortals(),
                ticks, ticks);
        }

        // Partículas
        if (configManager.isParticlesEnabled()) {
            int interval = configManager.getParticleInterval();
            // Synchronous because it spawns particles for players; it first runs after 20 ticks
            // (one second), then every interval ticks.
            particleTask = getServer().getScheduler().runTaskTimer(this,
                () -> portalManager.displayParticles(),
                20L, interval);
        }
    }

    /**
     * Bukkit's config is reread before ConfigManager refreshes from it, and portals load after
     * that so their particle and sound defaults take the new values; unsaved in-memory portal
     * state is replaced by the file.
     */
    public void reload() {
        reloadConfig();
        configManager.reload();
        portalManager.loadPortals();
        cooldownManager.clearAll();
        teleportManager.cancelAll();

        // Reiniciar tasks
        if (autoSaveTask != null) autoSaveTask.cancel();
        if (particleTask != null) particleTask.cancel();
        // startTasks schedules new timers unconditionally, so without the cancels above each
        // reload would leave the old auto-save and particle timers running too.
        startTasks();
    }

    // Getters
    public static CaldabexPlugin getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public PortalManager getPortalManager() { return portalManager; }
    public SelectionManager getSelectionManager() { return selectionManager; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public TeleportManager getTeleportManager() { return teleportManager; }
}
