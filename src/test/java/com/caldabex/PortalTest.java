/*
 * Walks players into portals on the stub server and checks the teleport flow. Entry plays a sound
 * and starts a countdown in the action bar, the destination then runs as a command, and a cooldown
 * blocks the next use. Other tests cover MVTP, COMANDO, VIP and random destinations, messages and
 * refusals. They also cover cancellation by quitting, teleporting or moving, and instantTeleport.
 */
package com.caldabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PortalTest extends ServidorTeste {

    // O jogador chega ao lado do portal p (x de 10 a 13) e entra com um passo curto
    void entrar(String jogador) {
        console("move " + jogador + " 9.6 64 11", "move " + jogador + " 10.1 64 11");
    }

    @Test
    void entrarContaEEnviaPeloWarp() throws Exception {
        iniciarCom(portal("p", 10, 10, "cooldown: 30"));
        console("join Steve");
        entrar("Steve");
        // The entry sound comes at once, before any tick runs.
        assertTrue(saiu("[Steve] [sound] ENTITY_ENDERMAN_TELEPORT"));
        // Three seconds of ticks: the countdown lines appear, but the command is not sent yet.
        server.tick(60);
        assertEquals(List.of("Teleportando em 3s...", "Teleportando em 2s...", "Teleportando em 1s..."),
            server.output().stream().filter(l -> l.startsWith("[Steve] [actionbar] ⏱")).map(l -> l.substring(22)).toList());
        assertFalse(saiu("/warp"));
        // Two more ticks send it: the player issues /warp spawn and the console issues /warp Steve
        // spawn.
        server.tick(2);
        assertTrue(saiu("Steve issued server command: /warp spawn") && saiu("CONSOLE issued server command: /warp Steve spawn"));
        assertTrue(saiu("[Steve] [sound] ENTITY_PLAYER_TELEPORT") && saiu("[Steve] [title] Portal | Indo para spawn"));
        assertTrue(saiu("[Steve] [actionbar] Teleportado para spawn!"));

        entrar("Steve");
        // Stepping about inside p while on cooldown gives the wait message just once; the pattern
        // accepts 29 or 30 seconds.
        server.console("move Steve 10.5 64 11");
        assertEquals(1, server.output().stream().filter(l -> l.matches("\\[Steve] \\[Caldabex] Aguarde (29|30)s para usar este portal de novo.")).count());
        server.tick(100);
        assertFalse(saiu("/warp"));
    }

    @Test
    void acoesDestinosEMensagens() throws Exception {
        // With delay 0 each entry fires on the next tick. m dispatches /mvtp from the console, and
        // c runs its command with {player} filled in and titles a message whose {destino} is the
        // raw command. v sends the VIP Caio to destino-vip and Duda to the only random
        // destination.
        iniciarCom(portal("m", 10, 10, "delay: 0", "tipo: MVTP", "destino: nether", "tipo-mensagem: CHAT"),
            portal("c", 20, 10, "delay: 0", "tipo: COMANDO", "destino: /give {player} diamante", "tipo-mensagem: TITLE",
                "mensagem: '&aBem-vindo, {destino}!'"),
            portal("v", 30, 10, "delay: 0", "destino-vip: vip", "permissao-vip: caldabex.vip", "destino-aleatorio: true",
                "destinos-aleatorios: [norte]"));
        console("join Ana", "join Bia", "join Caio", "perm Caio caldabex.vip", "join Duda",
            "move Ana 11 64 11", "move Bia 21 64 11", "move Caio 31 64 11", "move Duda 31 64 11");
        server.tick(1);
        // No mvtp command is registered here, so the failure line is expected.
        assertTrue(saiu("CONSOLE issued server command: /mvtp Ana nether") && saiu("[Ana] Falha ao teleportar para: nether"));
        assertTrue(saiu("[Ana] [Caldabex] Teleportado para nether!"));
        assertTrue(saiu("CONSOLE issued server command: /give Bia diamante"));
        assertTrue(saiu("[Bia] [title] Bem-vindo, /give {player} diamante! | "));
        assertTrue(saiu("Caio issued server command: /warp vip") && saiu("Duda issued server command: /warp norte"));
    }

    @Test
    void entradasRecusadas() throws Exception {
        iniciarCom(portal("p", 10, 10, "delay: 0"), portal("inativo", 20, 10, "ativo: false"),
            portal("fechado", 30, 10, "permissao: portal.fechado"), portal("nether", 40, 10, "mundo-permitido: world_nether"));
        // Ana gets nothing at the inactive portal, one refusal at fechado though she steps in
        // twice, and a world refusal at nether. Bia, with caldabex.use false, is refused at p.
        // Caio enters p twice yet is sent once.
        console("join Ana", "join Bia", "perm Bia caldabex.use false", "join Caio",
            "move Ana 21 64 11", "move Ana 31 64 11", "move Ana 31.5 64 11", "move Ana 41 64 11", "move Bia 11 64 11",
            "move Caio 11 64 11", "move Caio 0 64 0", "move Caio 11 64 11");
        server.tick(100);
        assertEquals(List.of("[Ana] [Caldabex] Você não tem permissão para isso.",
                "[Ana] [Caldabex] Este portal não pode ser usado neste mundo.",
                "[Bia] [Caldabex] Você não tem permissão para isso.",
                "Caio issued server command: /warp spawn"),
            server.output().stream().filter(l -> l.startsWith("[Ana] [Caldabex]") || l.startsWith("[Bia] [Caldabex]")
                || l.contains("issued server command: /warp spawn")).toList());
    }

    @Test
    void sairOuTeleporteCancelaEOCooldownFica() throws Exception {
        iniciarCom(portal("p", 10, 10), portal("q", 20, 10, "delay: 0", "cooldown: 30"));
        console("join Steve", "join Alex", "join Bia", "move Bia 21 64 11");
        server.tick(1);
        entrar("Steve");
        entrar("Alex");
        // Steve quits and Alex is teleported away mid-countdown, so neither is sent; Bia's
        // 30-second cooldown from q survives her quit and rejoin.
        console("quit Steve", "tp Alex 100 64 100", "quit Bia", "join Bia", "move Bia 21 64 11");
        server.tick(100);
        assertFalse(saiu("/warp"));
        assertTrue(saiu("[Bia] [Caldabex] Aguarde"));
    }

    @Test
    void cancelarSeMover() throws Exception {
        iniciarCom(portal("p", 10, 10), portal("q", 20, 10, "cancelar-se-mover: false"));
        console("join Steve", "join Alex", "move Alex 19.6 64 11", "move Alex 20.1 64 11");
        entrar("Steve");
        server.tick(21);
        // 21 ticks in, both step back out: Steve's countdown is cancelled, while Alex's portal q
        // has cancelar-se-mover false and still sends him.
        console("move Steve 7.5 64 11", "move Alex 17.5 64 11");
        server.tick(60);
        assertTrue(saiu("[Steve] [Caldabex] Teleporte cancelado: você se moveu."));
        assertFalse(saiu("Steve issued server command: /warp"));
        assertTrue(saiu("Alex issued server command: /warp spawn"));
    }

    @Test
    void instantTeleportEnviaSemContagem() throws Exception {
        iniciarCom(portal("p", 10, 10));
        console("join Steve");
        // Called on the manager directly, without entering the region.
        CaldabexPlugin.getInstance().getTeleportManager().instantTeleport(server.getPlayer("Steve"),
            CaldabexPlugin.getInstance().getPortalManager().getPortal("p"));
        server.tick(1);
        assertTrue(saiu("Steve issued server command: /warp spawn") && saiu("[Steve] [sound] ENTITY_PLAYER_TELEPORT"));
        assertFalse(saiu("ENTITY_ENDERMAN_TELEPORT") || saiu("Teleportando em"));
    }
}
