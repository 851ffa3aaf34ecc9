/*
 * Holds all portals in memory keyed by lower-cased name, backed by caldabex.yml in the plugin's
 * data folder. loadPortals rebuilds the map from the file, filling missing keys with defaults and
 * falling back on enum defaults for bad strings; savePortals rewrites the whole caldabex section
 * from the map. addPortal and removePortal change the map and save at once, getPortalAtLocation
 * serves the move listener, and displayParticles is driven by the plugin's particle timer.
 */
package com.caldabex.managers;

import com.caldabex.CaldabexPlugin;
import com.caldabex.models.Portal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PortalManager {

    private final CaldabexPlugin plugin;
    /**
     * Keys are lower-cased names so lookups ignore case; each Portal keeps its original name,
     * which savePortals uses as the YAML key.
     */
    private final Map<String, Portal> caldabex = new HashMap<>();
    private File caldabexFile;
    private FileConfiguration caldabexConfig;

    public PortalManager(CaldabexPlugin plugin) {
        this.plugin = plugin;
        this.caldabexFile = new File(plugin.getDataFolder(), "caldabex.yml");
        // saveResource with false copies the bundled caldabex.yml only when none exists, never
        // overwriting an edited file.
        if (!caldabexFile.exists()) {
            plugin.saveResource("caldabex.yml", false);
        }
        // The constructor only reads the file; the map stays empty until loadPortals runs.
        this.caldabexConfig = YamlConfiguration.loadConfiguration(caldabexFile);
    }

    public void loadPortals() {
        // Clearing and rereading means anything changed in memory but not yet saved is replaced by
        // what is on disk.
        caldabex.clear();
        caldabexConfig = YamlConfiguration.loadConfiguration(caldabexFile);

        ConfigurationSection section = caldabexConfig.getConfigurationSection("caldabex");
        if (section == null) return;

        for (String nome : section.getKeys(false)) {
            // Each portal has its own try, so one malformed entry logs a warning and the rest
            // still load.
            try {
                ConfigurationSection ps = section.getConfigurationSection(nome);
                if (ps == null) continue;

                String tipoStr = ps.getString("tipo", "COMANDO");
                Portal.TipoAcao tipo;
                // Matching is case-insensitive through toUpperCase, and an unknown type falls back
                // to COMANDO instead of dropping the portal.
                try {
                    tipo = Portal.TipoAcao.valueOf(tipoStr.toUpperCase());
                } catch (Exception e) {
                    tipo = Portal.TipoAcao.COMANDO;
                }

                String destino = ps.getString("destino", "");
                Portal portal = new Portal(nome, tipo, destino);

                portal.setMundoPortal(ps.getString("mundo", "world"));
                // Missing corners default to 0; the two corners need not be ordered, since
                // displayParticles takes min and max per axis.
                portal.setX1(ps.getDouble("x1", 0));
                portal.setY1(ps.getDouble("y1", 0));
                portal.setZ1(ps.getDouble("z1", 0));
                portal.setX2(ps.getDouble("x2", 0));
                portal.setY2(ps.getDouble("y2", 0));
                portal.setZ2(ps.getDouble("z2", 0));
                portal.setDelay(ps.getInt("delay", -1));
                portal.setCooldown(ps.getInt("cooldown", -1));
                portal.setAtivo(ps.getBoolean("ativo", true));
                portal.setPermissao(ps.getString("permissao", null));
                portal.setMundoPermitido(ps.getString("mundo-permitido", null));
                portal.setGrupoPermitido(ps.getString("grupo-permitido", null));
                // Particle and sound settings fall back to the global values from ConfigManager,
                // which must already be loaded when this runs.
                portal.setParticulasAtivas(ps.getBoolean("particulas.ativas",
                    plugin.getConfigManager().isParticlesEnabled()));
                portal.setTipoParticula(ps.getString("particulas.tipo",
                    plugin.getConfigManager().getParticleType()));
                portal.setQuantidadeParticulas(ps.getInt("particulas.quantidade",
                    plugin.getConfigManager().getParticleAmount()));
                portal.setVelocidadeParticulas(ps.getDouble("particulas.velocidade",
                    plugin.getConfigManager().getParticleSpeed()));
                portal.setSomAtivo(ps.getBoolean("som.ativo",
                    plugin.getConfigManager().isSoundEnabled()));
                portal.setSomEntrada(ps.getString("som.entrada",
                    plugin.getConfigManager().getSoundEntrance()));
                portal.setSomTeleporte(ps.getString("som.teleporte",
                    plugin.getConfigManager().getSoundTeleport()));
                portal.setMensagem(ps.getString("mensagem", null));

                String tipoMsgStr = ps.getString("tipo-mensagem", "ACTIONBAR");
                try {
                    portal.setTipoMensagem(Portal.TipoMensagem.valueOf(tipoMsgStr.toUpperCase()));
                } catch (Exception e) {
                    portal.setTipoMensagem(Portal.TipoMensagem.ACTIONBAR);
                }

                portal.setDestinoVIP(ps.getString("destino-vip", null));
                portal.setPermissaoVIP(ps.getString("permissao-vip", null));
                portal.setMensagemVIP(ps.getString("mensagem-vip", null));
                portal.setCancelarSeMover(ps.getBoolean("cancelar-se-mover", true));
                portal.setConfirmacao(ps.getBoolean("confirmacao", false));
                portal.setDestinoAleatorio(ps.getBoolean("destino-aleatorio", false));

                // getStringList yields an empty list when the key is absent, so this field is
                // never set to null here.
                portal.setDestinosAleatorios(ps.getStringList("destinos-aleatorios"));

                // Two YAML keys differing only by case map to one entry, and the one iterated last
                // wins.
                caldabex.put(nome.toLowerCase(), portal);
            } catch (Exception e) {
                plugin.getLogger().warning("Erro ao carregar portal '" + nome + "': " + e.getMessage());
            }
        }

        plugin.getLogger().info("Carregados " + caldabex.size() + " caldabex.");
    }

    public synchronized void savePortals() {
        // Clearing the section first makes the file mirror the map exactly, so removed portals
        // vanish from disk.
        caldabexConfig.set("caldabex", null);

        for (Portal portal : caldabex.values()) {
            String path = "caldabex." + portal.getNome();
            caldabexConfig.set(path + ".tipo", portal.getTipoAcao().name());
            caldabexConfig.set(path + ".destino", portal.getDestino());
            caldabexConfig.set(path + ".mundo", portal.getMundoPortal());
            caldabexConfig.set(path + ".x1", portal.getX1());
            caldabexConfig.set(path + ".y1", portal.getY1());
            caldabexConfig.set(path + ".z1", portal.getZ1());
            caldabexConfig.set(path + ".x2", portal.getX2());
            caldabexConfig.set(path + ".y2", portal.getY2());
            caldabexConfig.set(path + ".z2", portal.getZ2());
            caldabexConfig.set(path + ".delay", portal.getDelay());
            caldabexConfig.set(path + ".cooldown", portal.getCooldown());
            caldabexConfig.set(path + ".ativo", portal.isAtivo());
            // Setting a null value removes the key, so unset optional fields are left out and load
            // back as null through their null defaults.
            caldabexConfig.set(path + ".permissao", portal.getPermissao());
            caldabexConfig.set(path + ".mundo-permitido", portal.getMundoPermitido());
            caldabexConfig.set(path + ".grupo-permitido", portal.getGrupoPermitido());
            caldabexConfig.set(path + ".particulas.ativas", portal.isParticulasAtivas());
            caldabexConfig.set(path + ".particulas.tipo", portal.getTipoParticula());
            caldabexConfig.set(path + ".particulas.quantidade", portal.getQuantidadeParticulas());
            caldabexConfig.set(path + ".particulas.velocidade", portal.getVelocidadeParticulas());
            caldabexConfig.set(path + ".som.ativo", portal.isSomAtivo());
            caldabexConfig.set(path + ".som.entrada", portal.getSomEntrada());
            caldabexConfig.set(path + ".som.teleporte", portal.getSomTeleporte());
            caldabexConfig.set(path + ".mensagem", portal.getMensagem());
            caldabexConfig.set(path + ".tipo-mensagem", portal.getTipoMensagem().name());
            caldabexConfig.set(path + ".destino-vip", portal.getDestinoVIP());
            caldabexConfig.set(path + ".permissao-vip", portal.getPermissaoVIP());
            caldabexConfig.set(path + ".mensagem-vip", portal.getMensagemVIP());
            caldabexConfig.set(path + ".cancelar-se-mover", portal.isCancelarSeMover());
            caldabexConfig.set(path + ".confirmacao", portal.isConfirmacao());
            caldabexConfig.set(path + ".destino-aleatorio", portal.isDestinoAleatorio());
            caldabexConfig.set(path + ".destinos-aleatorios", portal.getDestinosAleatorios());
        }

        try {
            // A failed write is only logged; the in-memory map is unaffected and the next save
            // tries again.
            caldabexConfig.save(caldabexFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Erro ao salvar caldabex: " + e.getMessage());
        }
    }

    /**
     * A name already present in any case replaces that portal; every add and remove rewrites the
     * whole file.
     */
    public void addPortal(Portal portal) {
        caldabex.put(portal.getNome().toLowerCase(), portal);
        savePortals();
    }

    public void removePortal(String nome) {
        caldabex.remove(nome.toLowerCase());
        savePortals();
    }

    public Portal getPortal(String nome) {
        return caldabex.get(nome.toLowerCase());
    }

    public boolean portalExists(String nome) {
        return caldabex.containsKey(nome.toLowerCase());
    }

    /**
     * Returns the live values view rather than a copy, so it reflects later adds and removals.
     */
    public Collection<Portal> getAllCaldabex() {
        return caldabex.values();
    }

    public int getPortalCount() {
        return caldabex.size();
    }

    /**
     * A copy of the lower-cased keys, not of the portals' display names.
     */
    public List<String> getPortalNames() {
        return new ArrayList<>(caldabex.keySet());
    }

    /**
     * Returns the first active portal containing loc in HashMap iteration order, so with
     * overlapping portals which one wins is not defined; null when none match.
     */
    public Portal getPortalAtLocation(Location loc) {
        for (Portal portal : caldabex.values()) {
            if (portal.isAtivo() && portal.contemPonto(loc)) {
                return portal;
            }
        }
        return null;
    }

    // Exibir partículas nos caldabex que têm jogadores próximos (até 15 blocos)
    public void displayParticles() {
        for (Portal portal : caldabex.values()) {
            if (!portal.isAtivo() || !portal.isParticulasAtivas()) continue;

            Location center = portal.getCenter();
            World world = center == null ? null : center.getWorld();
            // A null center, a center without a world, or a world with no players skips the
            // portal.
            if (world == null || world.getPlayers().isEmpty()) continue;

            Particle particle;
            try {
                // An unknown name falls back to PORTAL, and so does a null one, through the
                // exception toUpperCase throws.
                particle = Particle.valueOf(portal.getTipoParticula().toUpperCase());
            } catch (Exception e) {
                particle = Particle.PORTAL;
            }

            double minX = Math.min(portal.getX1(), portal.getX2());
            double maxX = Math.max(portal.getX1(), portal.getX2());
            double minY = Math.min(portal.getY1(), portal.getY2());
            double maxY = Math.max(portal.getY1(), portal.getY2());
            double minZ = Math.min(portal.getZ1(), portal.getZ2());
            double maxZ = Math.max(portal.getZ1(), portal.getZ2());

            for (Player player : world.getPlayers()) {
                // 225 is 15 squared, so this keeps players within 15 blocks without a square root;
                // players come from the center's own world, so the distance never spans worlds.
                if (player.getLocation().distanceSquared(center) > 225) continue;

                // Exibir 8 partículas em pontos aleatórios da área do portal, só para este jogador
                for (int i = 0; i < 8; i++) {
                    // Uniform point in the box: with x1 = 10 and x2 = 4, minX is 4 and x falls in
                    // [4, 10); an axis whose corners are equal always yields that coordinate.
                    double x = minX + Math.random() * (maxX - minX);
                    double y = minY + Math.random() * (maxY - minY);
                    double z = minZ + Math.random() * (maxZ - minZ);

                    // Count 1 with zero offsets places each particle at the chosen point; spawning
                    // through the player shows it to that player only, with the portal's speed as
                    // the extra value.
                    player.spawnParticle(particle, x, y, z, 1, 0, 0, 0,
                        portal.getVelocidadeParticulas());
                }
            }
        }
    }
}
