/*
 * Runs the stub server through console lines to check the admin commands: marking corners with the
 * tool and creating a portal, deleting, listing, info, editing every property, reload, help,
 * refusals and tab completion. Each test starts a server over a temporary folder and runs a batch
 * of lines. It then matches the captured output or reads caldabex.yml back to see what was saved.
 */
package com.caldabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AdminTest extends ServidorTeste {

    /**
     * Read from disk on each call, so a check sees what the plugin has written so far.
     */
    YamlConfiguration salvo() {
        return YamlConfiguration.loadConfiguration(arquivo("caldabex.yml").toFile());
    }

    @Test
    void ferramentaMarcaOsCantosECriarFazOPortal() throws Exception {
        iniciar();
        // Alex holds the tool but is not op, and Steve is op but holds a stick, so no corner is
        // stored and creating fails for want of a selection.
        console("join Steve", "op Steve", "join Alex", "hold Alex GOLDEN_AXE", "click Alex left 1 64 1",
                "hold Steve STICK", "click Steve left 1 64 1", "as Steve caldabex criar p warp spawn");
        // console clears the output first, so saiu only sees this batch.
        assertFalse(saiu("definida"));
        assertTrue(saiu("[Steve] [Caldabex] Você precisa selecionar a área do portal primeiro!"));

        // Clicks without a world use the player's, so moving to world_nether first makes the
        // portal's mundo world_nether.
        console("hold Steve GOLDEN_AXE", "move Steve 0 64 0 world_nether", "click Steve left 10 64 10", "click Steve right 12 66 12");
        assertTrue(saiu("[Steve] [Caldabex] Pos1 definida em (10, 64, 10)") && saiu("Pos2 definida em (12, 66, 12)"));
        // Everything after the type becomes the destination, spaces included.
        console("as Steve caldabex criar p warp spawn da cidade");
        assertTrue(saiu("[Steve] [Caldabex] Portal p criado com sucesso!"));
        YamlConfiguration yml = salvo();
        assertEquals("spawn da cidade", yml.getString("caldabex.p.destino"));
        assertEquals("world_nether", yml.getString("caldabex.p.mundo"));
        assertEquals(12.0, yml.getDouble("caldabex.p.x2", 0));
        assertEquals("PORTAL", yml.getString("caldabex.p.particulas.tipo"));
        assertEquals("ENTITY_PLAYER_TELEPORT", yml.getString("caldabex.p.som.teleporte"));

        // One refusal per line: console sender, no permission, a missing destination, P clashing
        // with p by case alone, an unknown type, and no selection, which shows that creating p
        // cleared Steve's corners.
        console("caldabex criar q warp spawn", "as Alex caldabex criar q warp spawn", "as Steve caldabex criar q warp",
                "as Steve caldabex criar P warp spawn", "as Steve caldabex criar q voar spawn", "as Steve caldabex criar q warp spawn");
        assertTrue(saiu("[CONSOLE] Este comando só pode ser usado por jogadores."));
        assertTrue(saiu("[Alex] [Caldabex] Você não tem permissão para isso."));
        assertTrue(saiu("Uso: /caldabex criar <nome> <tipo: warp|mvtp|comando> <destino>"));
        assertTrue(saiu("Já existe um portal com este nome!"));
        assertTrue(saiu("Tipo inválido! Use: warp, mvtp ou comando"));
        assertTrue(saiu("Você precisa selecionar a área do portal primeiro!"));
    }

    @Test
    void deletar() throws Exception {
        iniciarCom(portal("p", 10, 10));
        console("caldabex deletar p");
        assertTrue(saiu("[CONSOLE] [Caldabex] Portal p deletado."));
        assertNull(salvo().getConfigurationSection("caldabex.p"));
        console("caldabex deletar p");
        assertTrue(saiu("O portal p não existe."));
    }

    @Test
    void listar() throws Exception {
        iniciar();
        console("caldabex listar");
        assertTrue(saiu("[CONSOLE] [Caldabex] Nenhum portal cadastrado."));
        // Stopped before iniciarCom builds a new server over the same folder with a fresh
        // caldabex.yml.
        console("stop");
        iniciarCom(portal("p", 10, 10), portal("q", 20, 20, "ativo: false", "tipo: COMANDO", "destino: /spawn {player}"));
        console("caldabex listar");
        assertTrue(saiu("● p [WARP] → spawn | Mundo: world") && saiu("● q [COMANDO] → /spawn {player} | Mundo: world"));
        assertTrue(saiu("Total: 2 portal(is)."));
    }

    @Test
    void info() throws Exception {
        iniciarCom(portal("p", 10, 10, "delay: 7", "permissao-vip: caldabex.vip", "destino-vip: vip"));
        console("caldabex info p", "caldabex info nada");
        // Index 0 is the issued-server-command line the stub logs for the dispatch, so indexes 1
        // to 13 hold the thirteen info lines, each stripped of its "[CONSOLE] " prefix.
        assertEquals(List.of("--- Portal: p ---", "Status: Ativo", "Tipo: WARP", "Destino: spawn", "Mundo: world",
                "Pos1: (10, 64, 10)", "Pos2: (12, 65, 12)", "Delay: 7s | Cooldown: 0s", "Permissão: Nenhuma",
                "Mundo permitido: Todos", "Cancelar se mover: Sim", "Destino aleatório: Não",
                "Destino VIP: vip (perm: caldabex.vip)"),
            server.output().subList(1, 14).stream().map(l -> l.substring("[CONSOLE] ".length())).toList());
        assertTrue(saiu("O portal nada não existe."));
    }

    @Test
    void editarCadaPropriedadeESalva() throws Exception {
        iniciarCom(portal("p", 10, 10));
        // Each row is property, typed value, key under caldabex.p and expected saved text. The
        // rows run in order, so the random list grows to [norte, sul] and then loses norte, and
        // permissao none removes the key, which reads back as null.
        String[][] casos = {
            {"destino", "casa nova", "destino", "casa nova"}, {"delay", "5", "delay", "5"},
            {"cooldown", "10", "cooldown", "10"}, {"permissao", "portal.p", "permissao", "portal.p"},
            {"ativo", "false", "ativo", "false"}, {"mensagem", "&aOlá", "mensagem", "&aOlá"},
            {"tipo-mensagem", "chat", "tipo-mensagem", "CHAT"}, {"cancelar-se-mover", "false", "cancelar-se-mover", "false"},
            {"particulas", "false", "particulas.ativas", "false"}, {"tipo-particula", "flame", "particulas.tipo", "FLAME"},
            {"som", "sim", "som.ativo", "true"}, {"som-entrada", "block_portal_travel", "som.entrada", "BLOCK_PORTAL_TRAVEL"},
            {"som-teleporte", "block_portal_travel", "som.teleporte", "BLOCK_PORTAL_TRAVEL"},
            {"destino-vip", "vip", "destino-vip", "vip"}, {"permissao-vip", "caldabex.vip", "permissao-vip", "caldabex.vip"},
            {"mundo-permitido", "world", "mundo-permitido", "world"}, {"destino-aleatorio", "true", "destino-aleatorio", "true"},
            {"adicionar-destino", "norte", "destinos-aleatorios", "[norte]"}, {"adicionar-destino", "sul", "destinos-aleatorios", "[norte, sul]"},
            {"remover-destino", "norte", "destinos-aleatorios", "[sul]"}, {"permissao", "none", "permissao", null},
        };
        for (String[] c : casos) {
            console("caldabex editar p " + c[0] + " " + c[1]);
            assertTrue(saiu("Portal p atualizado! (" + c[0] + " = " + c[1] + ")"), c[0]);
            // The file is read again for every row, so each single edit must already be saved.
            assertEquals(c[3], salvo().getString("caldabex.p." + c[2]), c[0]);
        }

        // Kept to show that none of the six bad edits below writes the file.
        String antes = Files.readString(arquivo("caldabex.yml"));
        console("caldabex editar p delay x", "caldabex editar p cooldown x", "caldabex editar p tipo-mensagem grito",
                "caldabex editar p cor azul", "caldabex editar nada delay 1", "caldabex editar p delay");
        assertTrue(saiu("Valor inválido para delay.") && saiu("Valor inválido para cooldown."));
        assertTrue(saiu("Tipo inválido! Use: CHAT, ACTIONBAR ou TITLE") && saiu("Propriedade desconhecida: cor"));
        assertTrue(saiu("O portal nada não existe.") && saiu("Uso: /caldabex editar <nome> <propriedade> <valor>"));
        assertEquals(antes, Files.readString(arquivo("caldabex.yml")));
    }

    @Test
    void reloadLeDeNovoOsArquivosELimpaPendencias() throws Exception {
        iniciarCom(portal("p", 10, 10));
        // The second step crosses into p, starting a countdown that reload must drop.
        console("join Steve", "move Steve 9.5 64 11", "move Steve 10.2 64 11");
        // Rewritten while running, so the new prefix and q can only come from reload reading both
        // files again.
        escrever("config.yml", "mensagens:\n  prefixo: '&a[Novo] '\n  reload-sucesso: Recarregado\n");
        escrever("caldabex.yml", "caldabex:\n" + portal("p", 10, 10) + portal("q", 20, 20));
        console("caldabex reload", "caldabex listar");
        assertTrue(saiu("[CONSOLE] [Novo] Recarregado") && saiu("● q [WARP]"));
        // 100 ticks, five seconds, outlast the countdown; no /warp means reload dropped it.
        server.tick(100);
        assertFalse(saiu("/warp"));
    }

    @Test
    void ajudaEComandosRecusados() throws Exception {
        iniciarCom(portal("p", 10, 10));
        console("caldabex", "caldabex ajuda", "caldabex voar");
        // The bare command and ajuda both print the banner, so it appears twice; voar is rejected
        // as wrong usage.
        assertEquals(2, server.output().stream().filter(l -> l.contains("========= Caldabex v1.0 =========")).count());
        assertTrue(saiu("Botão esquerdo = Pos1, Botão direito = Pos2"));
        assertTrue(saiu("[CONSOLE] [Caldabex] Uso incorreto! Use /caldabex ajuda."));

        console("join Alex", "as Alex caldabex deletar p", "as Alex caldabex editar p ativo false", "as Alex caldabex reload",
                "as Alex caldabex listar");
        // Delete, edit and reload refuse Alex, who has neither op nor any permission set; listar
        // still answers him.
        assertEquals(3, server.output().stream().filter(l -> l.equals("[Alex] [Caldabex] Você não tem permissão para isso.")).count());
        assertTrue(saiu("[Alex] ● p [WARP]") && CaldabexPlugin.getInstance().getPortalManager().getPortal("p").isAtivo());
    }

    @Test
    void completaComTab() throws Exception {
        iniciarCom(portal("p", 10, 10));
        // A trailing space asks for the next argument's options, while a partial word filters them
        // by prefix, as d, som and t show.
        console("join Steve", "tab Steve caldabex ", "tab Steve caldabex d", "tab Steve caldabex info ",
                "tab Steve caldabex criar x ", "tab Steve caldabex editar p som", "tab Steve caldabex editar p ativo ",
                "tab Steve caldabex editar p tipo-mensagem t");
        // substring(14) drops the "[Steve] [tab] " prefix before the joined suggestions.
        assertEquals(List.of("criar, deletar, editar, listar, info, reload, ajuda", "deletar", "p", "warp, mvtp, comando",
                "som, som-entrada, som-teleporte", "true, false", "TITLE"),
            server.output().stream().filter(l -> l.startsWith("[Steve] [tab] ")).map(l -> l.substring(14)).toList());
    }
}
