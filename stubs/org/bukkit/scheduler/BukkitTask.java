// Stand-in for the Paper API's BukkitTask: a task of the stand-in scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {

    final JavaPlugin plugin;
    final Runnable runnable;
    long nextRun;
    final long period;
    private boolean cancelled;

    BukkitTask(JavaPlugin plugin, Runnable runnable, long nextRun, long period) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
