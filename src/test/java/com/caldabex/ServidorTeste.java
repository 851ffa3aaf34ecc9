package com.caldabex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base dos testes: o servidor substituto de stubs/ com o plugin carregado de target/classes.
 */
abstract class ServidorTeste {

    @TempDir
    Path pasta;
    Server server;

    Path arquivo(String nome) {
        return pasta.resolve("plugins/Caldabex/" + nome);
    }

    // Escreve um arquivo na pasta do plugin, antes do início
    void escrever(String nome, String conteudo) throws IOException {
        Files.createDirectories(arquivo(nome).getParent());
        Files.writeString(arquivo(nome), conteudo);
    }

    // Um portal WARP para spawn em world, de (x, 64, z) a (x + 2, 65, z + 2); as linhas extras substituem ou somam
    static String portal(String nome, int x, int z, String... extras) {
        StringBuilder yml = new StringBuilder("  " + nome + ":\n    tipo: WARP\n    destino: spawn\n    mundo: world\n"
                + "    x1: " + x + "\n    y1: 64\n    z1: " + z + "\n    x2: " + (x + 2) + "\n    y2: 65\n    z2: " + (z + 2) + "\n");
        for (String extra : extras) yml.append("    ").append(extra).append('\n');
        return yml.toString();
    }

    void iniciarCom(String... portais) throws Exception {
        escrever("caldabex.yml", "caldabex:\n" + String.join("", portais));
        iniciar();
    }

    void iniciar() throws Exception {
        server = new Server(pasta.toFile());
        server.load(new File("target/classes"));
    }

    // Limpa a saída e executa as linhas no console
    void console(String... linhas) {
        server.output().clear();
        for (String linha : linhas) server.console(linha);
    }

    boolean saiu(String trecho) {
        return server.output().stream().anyMatch(l -> l.contains(trecho));
    }

    @AfterEach
    void parar() {
        if (server != null) server.stop();
    }
}
