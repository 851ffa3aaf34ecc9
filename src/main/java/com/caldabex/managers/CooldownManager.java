/*
 * Tracks per-player, per-portal cooldowns as absolute expiry times in milliseconds, in memory
 * only, keyed by UUID and portal name joined with a colon. setCooldown adds entries; isOnCooldown,
 * clearPlayer and clearAll remove them, the first two only once expired.
 */
package com.caldabex.managers;

import com.caldabex.CaldabexPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    private final CaldabexPlugin plugin;
    // chave: "uuid:portalNome" -> timestamp final em ms
    private final Map<String, Long> cooldowns = new HashMap<>();

    public CooldownManager(CaldabexPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isOnCooldown(UUID uuid, String portalNome) {
        String key = uuid + ":" + portalNome;
        Long expire = cooldowns.get(key);

        if (expire == null) return false;

        // Expired entries are dropped on read, so a check after expiry also frees the map slot.
        if (System.currentTimeMillis() >= expire) {
            cooldowns.remove(key);
            return false;
        }

        return true;
    }

    public long getRemainingSeconds(UUID uuid, String portalNome) {
        String key = uuid + ":" + portalNome;
        Long expire = cooldowns.get(key);

        if (expire == null) return 0;

        // Integer division truncates: 2,500 ms left gives 2, 800 ms gives 0.
        long remaining = (expire - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    public void setCooldown(UUID uuid, String portalNome, int seconds) {
        // Zero or negative seconds store nothing; seconds * 1000L widens to long so large values
        // cannot overflow int.
        if (seconds <= 0) return;
        String key = uuid + ":" + portalNome;
        cooldowns.put(key, System.currentTimeMillis() + (seconds * 1000L));
    }

    public void clearAll() {
        cooldowns.clear();
    }

    public void clearPlayer(UUID uuid) {
        // Prefix match on the UUID string, removing only expired entries; portal names are matched
        // case-sensitively elsewhere since they enter the key as passed.
        cooldowns.entrySet().removeIf(e -> e.getKey().startsWith(uuid.toString())
            && System.currentTimeMillis() >= e.getValue());
    }
}
