/*
 * Handles the caldabex command and its tab completion for managing teleport portals. onCommand
 * lowercases the first argument and hands off to one handler per subcommand. Each handler checks a
 * specific permission or caldabex.admin, validates its arguments, then reads or changes portals
 * through the plugin's portal manager. The config manager supplies the chat prefix, messages and
 * default values. Creating a portal reads the player's two stored positions from the selection
 * manager and then clears them, while editing changes a portal in place and then saves every
 * portal.
 */
package com.caldabex.commands;

import com.caldabex.CaldabexPlugin;
import com.caldabex.models.PlayerSelection;
import com.caldabex.models.Portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both executor and tab completer, and reaches all shared state through the single plugin
 * reference.
 */
public class CaldabexCommand implements CommandExecutor, TabCompleter {

    /**
     * Gives access to the portal, selection and config managers. Nothing else is cached here, so
     * every call sees the managers' current state.
     */
    private final CaldabexPlugin plugin;

    public CaldabexCommand(CaldabexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes aliases case-insensitive, so "CRIAR" and "create" both reach cmdCriar.
        // Any other word gets the "uso-incorreto" message.
        switch (args[0].toLowerCase()) {
            case "criar", "create" -> cmdCriar(sender, args);
            case "deletar", "delete", "remover" -> cmdDeletar(sender, args);
            case "listar", "list" -> cmdListar(sender);
            case "info" -> cmdInfo(sender, args);
            case "reload" -> cmdReload(sender);
            case "ajuda", "help" -> sendHelp(sender);
            case "editar", "edit" -> cmdEditar(sender, args);
            default -> sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("uso-incorreto"));
        }

        // Always returns true, even on errors, so Bukkit never adds its own usage line on top of
        // the messages already sent.
        return true;
    }

    private void cmdCriar(CommandSender sender, String[] args) {
        // Only players can run this, because the area comes from a selection stored under the
        // player's UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cEste comando só pode ser usado por jogadores.");
            return;
        }

        if (!player.hasPermission("caldabex.create") && !player.hasPermission("caldabex.admin")) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }

        // Needs at least the subcommand, name, type and destination, so four arguments.
        if (args.length < 4) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + 
                    "§cUso: /caldabex criar <nome> <tipo: warp|mvtp|comando> <destino>");
            return;
        }

        String nome = args[1];
        String tipoStr = args[2].toUpperCase();
        // Every word after the type forms the destination. For example, "criar loja comando say
        // oi" gives the name "loja", the type "COMANDO" and the destination "say oi".
        String destino = String.join(" ", Arrays.copyOfRange(args, 3, args.length));

        // Verifica se já existe
        if (plugin.getPortalManager().portalExists(nome)) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§cJá existe um portal com este nome!");
            return;
        }

        // Valida tipo
        Portal.TipoAcao tipo;
        try {
            // valueOf is case-sensitive, which is why tipoStr was uppercased. An unknown name
            // throws IllegalArgumentException and is caught here.
            tipo = Portal.TipoAcao.valueOf(tipoStr);
        } catch (Exception e) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§cTipo inválido! Use: warp, mvtp ou comando");
            return;
        }

        // Verifica se tem seleção completa
        if (!plugin.getSelectionManager().hasCompleteSelection(player.getUniqueId())) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§cVocê precisa selecionar a área do portal primeiro!");
            player.sendMessage("§7Use a §e" + plugin.getConfigManager().getSelectionTool() + " §7para selecionar: §aBotão esquerdo §7= Pos1, §aBotão direito §7= Pos2");
            return;
        }

        PlayerSelection sel = plugin.getSelectionManager().getSelection(player.getUniqueId());
        // Only pos1's world name is stored on the portal, so both corners must share a world for
        // the area to make sense.
        if (!sel.isSameWorld()) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§cAs duas posições devem estar no mesmo mundo!");
            return;
        }

        // Cria o portal
        Portal portal = new Portal(nome, tipo, destino);
        // Corner coordinates are copied exactly as selected, with no sorting into minimum and
        // maximum.
        portal.setMundoPortal(sel.getPos1().getWorld().getName());
        portal.setX1(sel.getPos1().getX());
        portal.setY1(sel.getPos1().getY());
        portal.setZ1(sel.getPos1().getZ());
        portal.setX2(sel.getPos2().getX());
        portal.setY2(sel.getPos2().getY());
        portal.setZ2(sel.getPos2().getZ());
        // Particle and sound settings are copied from the config into the portal here. After that
        // the portal holds its own values, which editar can change one at a time.
        portal.setTipoParticula(plugin.getConfigManager().getParticleType());
        portal.setQuantidadeParticulas(plugin.getConfigManager().getParticleAmount());
        portal.setVelocidadeParticulas(plugin.getConfigManager().getParticleSpeed());
        portal.setSomEntrada(plugin.getConfigManager().getSoundEntrance());
        portal.setSomTeleporte(plugin.getConfigManager().getSoundTeleport());

        // The selection is cleared only after the portal is added, so the next creation needs a
        // fresh pair of positions.
        plugin.getPortalManager().addPortal(portal);
        plugin.getSelectionManager().clearSelection(player.getUniqueId());

        player.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("portal-criado", "{nome}", nome));
        player.sendMessage("§7Tipo: §e" + tipo.name() + " §7| Destino: §e" + destino);
        player.sendMessage("§7Mundo: §e" + portal.getMundoPortal());
    }

    private void cmdDeletar(CommandSender sender, String[] args) {
        // Unlike creation, deletion has no Player check and can run from the console.
        if (!sender.hasPermission("caldabex.delete") && !sender.hasPermission("caldabex.admin")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cUso: /caldabex deletar <nome>");
            return;
        }

        String nome = args[1];
        // Checking existence first lets an unknown name get the "portal-nao-existe" message
        // instead of a silent removal.
        if (!plugin.getPortalManager().portalExists(nome)) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("portal-nao-existe", "{nome}", nome));
            return;
        }

        plugin.getPortalManager().removePortal(nome);
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("portal-deletado", "{nome}", nome));
    }

    private void cmdListar(CommandSender sender) {
        if (!sender.hasPermission("caldabex.admin") && !sender.hasPermission("caldabex.use")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }

        // The manager's collection is copied into a new list, and that copy is both iterated and
        // counted.
        List<Portal> caldabex = new ArrayList<>(plugin.getPortalManager().getAllCaldabex());
        if (caldabex.isEmpty()) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + "§7Nenhum portal cadastrado.");
            return;
        }

        sender.sendMessage("§b§l--- Caldabex Cadastrados ---");
        for (Portal p : caldabex) {
            // A green dot marks an active portal and a red dot an inactive one.
            String status = p.isAtivo() ? "§a●" : "§c●";
            sender.sendMessage(status + " §e" + p.getNome() + " §7[" + p.getTipoAcao().name() + "] §f→ §a" + p.getDestino() + " §7| Mundo: §f" + p.getMundoPortal());
        }
        sender.sendMessage("§7Total: §e" + caldabex.size() + " §7portal(is).");
    }

    private void cmdInfo(CommandSender sender, String[] args) {
        if (!sender.hasPermission("caldabex.admin") && !sender.hasPermission("caldabex.use")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cUso: /caldabex info <nome>");
            return;
        }

        // A null result means no portal has that name.
        Portal portal = plugin.getPortalManager().getPortal(args[1]);
        if (portal == null) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("portal-nao-existe", "{nome}", args[1]));
            return;
        }

        sender.sendMessage("§b§l--- Portal: §e" + portal.getNome() + " §b§l---");
        sender.sendMessage("§7Status: " + (portal.isAtivo() ? "§aAtivo" : "§cDesativado"));
        sender.sendMessage("§7Tipo: §e" + portal.getTipoAcao().name());
        sender.sendMessage("§7Destino: §e" + portal.getDestino());
        sender.sendMessage("§7Mundo: §e" + portal.getMundoPortal());
        // The int cast truncates toward zero, so a stored x of -3.7 shows as -3.
        sender.sendMessage("§7Pos1: §f(" + (int)portal.getX1() + ", " + (int)portal.getY1() + ", " + (int)portal.getZ1() + ")");
        sender.sendMessage("§7Pos2: §f(" + (int)portal.getX2() + ", " + (int)portal.getY2() + ", " + (int)portal.getZ2() + ")");
        
        // A negative stored value means the config default applies. For example, a delay of -1
        // with a default of 3 shows as "3s".
        int delay = portal.getDelay() >= 0 ? portal.getDelay() : plugin.getConfigManager().getDefaultDelay();
        int cooldown = portal.getCooldown() >= 0 ? portal.getCooldown() : plugin.getConfigManager().getDefaultCooldown();
        sender.sendMessage("§7Delay: §e" + delay + "s §7| Cooldown: §e" + cooldown + "s");
        sender.sendMessage("§7Permissão: §e" + (portal.getPermissao() != null ? portal.getPermissao() : "Nenhuma"));
        sender.sendMessage("§7Mundo permitido: §e" + (portal.getMundoPermitido() != null ? portal.getMundoPermitido() : "Todos"));
        sender.sendMessage("§7Cancelar se mover: §e" + (portal.isCancelarSeMover() ? "Sim" : "Não"));
        // The destination count comes from the same collection that adicionar-destino and
        // remover-destino change.
        sender.sendMessage("§7Destino aleatório: §e" + (portal.isDestinoAleatorio() ? "Sim (" + portal.getDestinosAleatorios().size() + " destinos)" : "Não"));
        // The VIP line appears only when a VIP permission is set, whatever the VIP destination
        // holds.
        if (portal.getPermissaoVIP() != null) {
            sender.sendMessage("§7Destino VIP: §e" + portal.getDestinoVIP() + " §7(perm: §e" + portal.getPermissaoVIP() + "§7)");
        }
    }

    private void cmdReload(CommandSender sender) {
        if (!sender.hasPermission("caldabex.reload") && !sender.hasPermission("caldabex.admin")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }
        // The success message is looked up after the reload, so it comes from the freshly loaded
        // config.
        plugin.reload();
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                plugin.getConfigManager().getMessage("reload-sucesso"));
    }

    private void cmdEditar(CommandSender sender, String[] args) {
        if (!sender.hasPermission("caldabex.edit") && !sender.hasPermission("caldabex.admin")) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("sem-permissao"));
            return;
        }

        // Needs the subcommand, name, property and at least one word of value.
        if (args.length < 4) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cUso: /caldabex editar <nome> <propriedade> <valor>");
            sender.sendMessage("§7Propriedades: §edestino, delay, cooldown, permissao, ativo, mensagem, tipo-mensagem,");
            sender.sendMessage("§7              §ecancelar-se-mover, particulas, som, destino-vip, permissao-vip,");
            sender.sendMessage("§7              §emundo-permitido, destino-aleatorio");
            return;
        }

        String nome = args[1];
        String propriedade = args[2].toLowerCase();
        // The value is joined from every remaining word, as in cmdCriar, so messages and
        // destinations can contain spaces.
        String valor = String.join(" ", Arrays.copyOfRange(args, 3, args.length));

        Portal portal = plugin.getPortalManager().getPortal(nome);
        if (portal == null) {
            sender.sendMessage(plugin.getConfigManager().getPrefix() + 
                    plugin.getConfigManager().getMessage("portal-nao-existe", "{nome}", nome));
            return;
        }

        // Each case changes the portal object in place. Cases that fail to parse return early,
        // which skips the save and the success message.
        switch (propriedade) {
            case "destino" -> portal.setDestino(valor);
            case "delay" -> {
                // Negative numbers are accepted. cmdInfo then treats them as "use the config
                // default", so "delay -1" restores the default.
                try { portal.setDelay(Integer.parseInt(valor)); }
                catch (NumberFormatException e) { sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cValor inválido para delay."); return; }
            }
            case "cooldown" -> {
                try { portal.setCooldown(Integer.parseInt(valor)); }
                catch (NumberFormatException e) { sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cValor inválido para cooldown."); return; }
            }
            // The literal "none" (any case) clears the field to null, which cmdInfo then shows as
            // "Nenhuma".
            case "permissao" -> portal.setPermissao(valor.equalsIgnoreCase("none") ? null : valor);
            // Only "true" or "sim" (any case) give true, and any other word gives false. For
            // example, "yes" turns the portal off.
            case "ativo" -> portal.setAtivo(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("sim"));
            case "mensagem" -> portal.setMensagem(valor.equalsIgnoreCase("none") ? null : valor);
            case "tipo-mensagem" -> {
                // TipoMensagem.valueOf throws for unknown names such as "BOSSBAR". The catch stops
                // the edit before saving.
                try { portal.setTipoMensagem(Portal.TipoMensagem.valueOf(valor.toUpperCase())); }
                catch (Exception e) { sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cTipo inválido! Use: CHAT, ACTIONBAR ou TITLE"); return; }
            }
            case "cancelar-se-mover" -> portal.setCancelarSeMover(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("sim"));
            case "particulas" -> portal.setParticulasAtivas(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("sim"));
            // The particle and sound names are only uppercased here and are not checked against
            // any list of valid names.
            case "tipo-particula" -> portal.setTipoParticula(valor.toUpperCase());
            case "som" -> portal.setSomAtivo(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("sim"));
            case "som-entrada" -> portal.setSomEntrada(valor.toUpperCase());
            case "som-teleporte" -> portal.setSomTeleporte(valor.toUpperCase());
            case "destino-vip" -> portal.setDestinoVIP(valor.equalsIgnoreCase("none") ? null : valor);
            case "permissao-vip" -> portal.setPermissaoVIP(valor.equalsIgnoreCase("none") ? null : valor);
            case "mundo-permitido" -> portal.setMundoPermitido(valor.equalsIgnoreCase("none") ? null : valor);
            case "destino-aleatorio" -> portal.setDestinoAleatorio(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("sim"));
            // These two cases change the collection returned by the portal directly. Removing a
            // value that is absent leaves it unchanged, but the portal is still saved and success
            // is still reported.
            case "adicionar-destino" -> portal.getDestinosAleatorios().add(valor);
            case "remover-destino" -> portal.getDestinosAleatorios().remove(valor);
            // An unknown property returns here, so nothing is saved.
            default -> {
                sender.sendMessage(plugin.getConfigManager().getPrefix() + "§cPropriedade desconhecida: §e" + propriedade);
                return;
            }
        }

        // Saving goes through the manager for every portal, not just the edited one.
        plugin.getPortalManager().savePortals();
        sender.sendMessage(plugin.getConfigManager().getPrefix() + "§aPortal §e" + nome + " §aatualizado! §7(" + propriedade + " = " + valor + ")");
    }

    /**
     * The help text has no permission check, and neither does the no-argument path that reaches
     * it.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§b§l========= Caldabex v1.0 =========");
        sender.sendMessage("§e/caldabex criar §f<nome> <tipo> <destino>");
        sender.sendMessage("§7  §fTipos: §ewarp§f, §emvtp§f, §ecomando");
        sender.sendMessage("§e/caldabex deletar §f<nome>");
        sender.sendMessage("§e/caldabex editar §f<nome> <propriedade> <valor>");
        sender.sendMessage("§e/caldabex listar");
        sender.sendMessage("§e/caldabex info §f<nome>");
        sender.sendMessage("§e/caldabex reload");
        sender.sendMessage("§7Ferramenta de seleção: §e" + plugin.getConfigManager().getSelectionTool());
        sender.sendMessage("§7  §fBotão esquerdo = Pos1, Botão direito = Pos2");
        sender.sendMessage("§b§l=================================");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // This list holds only the fixed value suggestions, which are filtered by the last typed
        // word at the end. Branches that build their own list return early instead.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Only the Portuguese subcommand names are suggested, although onCommand also accepts
            // the English aliases.
            List<String> subCmds = Arrays.asList("criar", "deletar", "editar", "listar", "info", "reload", "ajuda");
            return subCmds.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }

        if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "deletar", "info", "editar" -> {
                    // Portal names are matched against the typed prefix after lowercasing it.
                    return plugin.getPortalManager().getPortalNames().stream()
                            .filter(n -> n.startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());
                }
                // "<nome>" is a placeholder hint. The final filter keeps it only while the typed
                // name is empty or starts with "<".
                case "criar" -> completions.add("<nome>");
            }
        }

        // The three action types are returned without filtering by what has been typed.
        if (args.length == 3 && args[0].equalsIgnoreCase("criar")) {
            return Arrays.asList("warp", "mvtp", "comando");
        }

        // The typed property is lowercased before the prefix match, so "TIPO" still suggests
        // "tipo-mensagem" and "tipo-particula".
        if (args.length == 3 && args[0].equalsIgnoreCase("editar")) {
            return Arrays.asList("destino", "delay", "cooldown", "permissao", "ativo", "mensagem", 
                    "tipo-mensagem", "cancelar-se-mover", "particulas", "tipo-particula", "som",
                    "som-entrada", "som-teleporte", "destino-vip", "permissao-vip", 
                    "mundo-permitido", "destino-aleatorio", "adicionar-destino", "remover-destino")
                    .stream().filter(s -> s.startsWith(args[2].toLowerCase())).collect(Collectors.toList());
        }

        // On the fourth argument, only boolean properties and the message type get value
        // suggestions. Other properties get an empty list.
        if (args.length == 4 && args[0].equalsIgnoreCase("editar")) {
            switch (args[2].toLowerCase()) {
                case "ativo", "cancelar-se-mover", "particulas", "som", "destino-aleatorio" -> completions.addAll(Arrays.asList("true", "false"));
                case "tipo-mensagem" -> completions.addAll(Arrays.asList("CHAT", "ACTIONBAR", "TITLE"));
            }
        }

        // Both sides are lowercased, so "ac" matches "ACTIONBAR" and "t" matches "true", "TITLE"
        // and "true" alike.
        return completions.stream().filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).collect(Collectors.toList());
    }
}
