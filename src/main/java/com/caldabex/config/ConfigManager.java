/*
 * Reads plugin settings from the Bukkit configuration under the mensagens, configuracoes,
 * partículas and sons sections, and falls back to built-in defaults when a key is absent. The
 * constructor calls reload to capture the plugin's current FileConfiguration. Every getter reads
 * that cached reference, so reload must run again after the plugin reloads its config file.
 * Message getters convert & into the section sign that Minecraft uses for color codes.
 */
package com.caldabex.config;

import com.caldabex.CaldabexPlugin;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final CaldabexPlugin plugin;
    /**
     * Replaced on each reload; getters always read whichever instance was captured last.
     */
    private FileConfiguration config;

    public ConfigManager(CaldabexPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.config = plugin.getConfig();
    }

    public String getPrefix() {
        return colorize(config.getString("mensagens.prefixo", "&8[&b&lCaldabex&8]&r "));
    }

    /**
     * A missing key yields an empty string rather than null, so callers can append the result
     * without a null check.
     */
    public String getMessage(String key) {
        return colorize(config.getString("mensagens." + key, ""));
    }

    /**
     * Replacements come in pairs: for example ("{tempo}", "3") turns "{tempo}s" into "3s". An odd
     * trailing element is ignored because the loop stops before length - 1. Colorizing happens
     * first, so any & inside a replacement value stays literal.
     */
    public String getMessage(String key, String... replacements) {
        String msg = getMessage(key);
        for (int i = 0; i < replacements.length - 1; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return msg;
    }

    public int getDefaultDelay() { return config.getInt("configuracoes.delay-padrao", 3); }
    public int getDefaultCooldown() { return config.getInt("configuracoes.cooldown-padrao", 0); }
    public int getAutoSave() { return config.getInt("configuracoes.auto-save", 5); }

    public boolean isParticlesEnabled() { return config.getBoolean("partículas.ativadas", true); }
    public String getParticleType() { return config.getString("partículas.tipo", "PORTAL"); }
    public int getParticleAmount() { return config.getInt("partículas.quantidade", 10); }
    public double getParticleSpeed() { return config.getDouble("partículas.velocidade", 0.1); }
    public int getParticleInterval() { return config.getInt("partículas.intervalo", 5); }

    public boolean isSoundEnabled() { return config.getBoolean("sons.ativados", true); }
    public String getSoundEntrance() { return config.getString("sons.som-entrada", "ENTITY_ENDERMAN_TELEPORT"); }
    public float getSoundEntranceVolume() { return (float) config.getDouble("sons.volume-entrada", 1.0); }
    public float getSoundEntrancePitch() { return (float) config.getDouble("sons.pitch-entrada", 1.0); }
    public String getSoundTeleport() { return config.getString("sons.som-teleporte", "ENTITY_PLAYER_TELEPORT"); }
    public float getSoundTeleportVolume() { return (float) config.getDouble("sons.volume-teleporte", 1.0); }
    public float getSoundTeleportPitch() { return (float) config.getDouble("sons.pitch-teleporte", 1.0); }

    public String getSelectionTool() { return config.getString("configuracoes.ferramenta-selecao", "GOLDEN_AXE"); }
    public int getDetectionRadius() { return config.getInt("configuracoes.raio-deteccao", 1); }
    public int getTickVerification() { return config.getInt("configuracoes.tick-verificacao", 5); }
    public boolean isDebug() { return config.getBoolean("configuracoes.debug", false); }

    public String getTituloTeleporte() { return colorize(config.getString("mensagens.titulo-teleporte", "&b&lPortal")); }
    public String getSubtituloTeleporte() { return colorize(config.getString("mensagens.subtitulo-teleporte", "&7Teleportando...")); }
    public String getActionBarContagem() { return colorize(config.getString("mensagens.actionbar-contagem", "&e⏱ &aTeleportando em &e{tempo}s...")); }

    /**
     * Every & is replaced, even one not followed by a color code character; null becomes an empty
     * string.
     */
    private String colorize(String text) {
        if (text == null) return "";
        return text.replace("&", "§");
    }
}
