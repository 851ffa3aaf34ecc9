/*
 * Checks the plugin's life cycle on the stub server. Enabling writes config.yml and caldabex.yml,
 * and stopping saves the portals even after the file was deleted. A hand-written caldabex.yml is
 * loaded at start, and auto-save writes it again on schedule.
 */
package com.caldabex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class InicioTest extends ServidorTeste {

    @Test
    void ativaEGuardaOsPortaisAoParar() throws Exception {
        iniciar();
        assertTrue(Files.exists(arquivo("config.yml")) && Files.exists(arquivo("caldabex.yml")));
        assertTrue(saiu("Caldabex v1.0 ativado!"));

        console("join Steve", "op Steve", "hold Steve GOLDEN_AXE", "click Steve left 10 64 10",
                "click Steve right 12 66 12", "as Steve caldabex criar novo warp spawn");
        // Deleted first, so the file found afterwards can only come from the save on stop.
        Files.delete(arquivo("caldabex.yml"));
        console("stop");
        assertTrue(saiu("Caldabex desativado. Dados salvos."));
        assertTrue(Files.readString(arquivo("caldabex.yml")).contains("novo:"));

        iniciar();
        console("caldabex listar");
        assertTrue(saiu("novo [WARP] → spawn | Mundo: world"));
    }

    @Test
    void carregaPortalDoArquivoESalvaSozinho() throws Exception {
        // auto-save 1 gives a period of 1200 ticks, as the checks below pin: no file after 1199
        // ticks, the file back at 1200.
        escrever("config.yml", "configuracoes:\n  auto-save: 1\n");
        escrever("caldabex.yml", "caldabex:\n  manual:\n    tipo: MVTP\n    destino: nether\n");
        iniciar();
        console("caldabex listar");
        assertTrue(saiu("manual [MVTP] → nether | Mundo: world"));

        Files.delete(arquivo("caldabex.yml"));
        server.tick(60 * 20 - 1);
        assertFalse(Files.exists(arquivo("caldabex.yml")));
        server.tick(1);
        assertTrue(Files.readString(arquivo("caldabex.yml")).contains("manual:"));
    }
}
