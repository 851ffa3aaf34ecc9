/*
 * Checks when portal particles are drawn: four portals at x 10 differ in world, particle type,
 * ativo and ativas, and the stub's counter records what is drawn near Steve.
 */
package com.caldabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParticulasTest extends ServidorTeste {

    @Test
    void particulasNosPortaisAtivosPertoDeJogadores() throws Exception {
        iniciarCom(portal("a", 10, 10, "mundo: mundo_removido"), portal("b", 10, 10, "particulas: {tipo: nenhuma}"),
            portal("c", 10, 10, "ativo: false"), portal("d", 10, 10, "particulas: {ativas: false, tipo: FLAME}"));
        console("join Steve");
        server.tick(20);
        // Nothing is counted while Steve waits at the origin; drawing starts once he moves close.
        console("particles", "move Steve 5 64 5");
        assertFalse(saiu("particles"));
        server.tick(5);
        console("particles", "move Steve 100 64 100");
        assertEquals(List.of("particles Steve PORTAL: 8"), server.output().subList(0, 1));
        server.tick(5);
        console("particles");
        // Five ticks after he moves to (100, 64, 100), nothing more is counted.
        assertEquals(List.of(), server.output());
    }
}
