// Stand-in for the Paper API's BukkitScheduler: runs tasks as the host advances the server tick by tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A delay below one tick runs on the next tick, as on a server. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(BukkitTask::cancel);
    }

    /** Host side: advances the server by the given number of ticks, running the tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (task.isCancelled() || task.nextRun > currentTick) continue;
                task.runnable.run();
                if (task.period > 0) task.nextRun += task.period;
                else task.cancel();
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
