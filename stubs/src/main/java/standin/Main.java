/*
 * Starts the stand-in Paper server (not the real one) with the plug-ins given as jars or classes
 * folders, under the working folder. It ticks in real time, 20 ticks a second, and runs each line
 * of standard input as a console line between ticks; the end of the input stops it as "stop" does.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String plugin : args) server.load(new File(plugin));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (server.isRunning()) {
            long next = System.currentTimeMillis() + 50;
            for (String line; server.isRunning() && (line = lines.poll()) != null; ) {
                if (!line.isBlank()) server.console(line);
            }
            if (server.isRunning()) server.tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
