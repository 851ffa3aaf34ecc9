/*
 * Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler (not the real API): tasks run on the
 * server's ticks, 20 a second; asynchronous ones too, on their tick.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }

    /** First runs after the delay (0 is the next tick), then every period. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1, delay), Math.max(1, period));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One tick: every task due runs; one that throws is logged and the tick goes on. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.nextTick > currentTick) continue;
            try {
                t.task.run();
            } catch (RuntimeException e) {
                server.print("[Server] WARNING: a task failed: " + e);
            }
            if (t.period > 0) t.nextTick += t.period;
            else t.cancel();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
