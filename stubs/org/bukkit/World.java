// Stand-in for the Paper API's World: keeps the blocks set in it, its spawn and its settings; it generates no terrain.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * A class with public fields in this stub, whereas the Paper API's World is an interface that the
 * server implements.
 */
public class World {

    private final String name;
    private Location spawn;
    public final Map<String, Material> blocks = new HashMap<>();
    public final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    public Difficulty difficulty = Difficulty.NORMAL;
    public long time;
    public boolean storm, thundering;
    public int weatherDuration;

    public World(String name) {
        this.name = name;
        this.spawn = new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public void setTime(long time) { this.time = time; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public void setWeatherDuration(int duration) { this.weatherDuration = duration; }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }
}
