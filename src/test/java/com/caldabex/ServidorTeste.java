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
