// Stand-in for the Paper API's WorldCreator: names the world that the stand-in Server creates.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() { return name; }
    public WorldCreator type(WorldType type) { return this; }
    public WorldCreator generator(ChunkGenerator generator) { return this; }
    public WorldCreator generateStructures(boolean generate) { return this; }

    public World createWorld() {
        return Bukkit.getServer().createWorld(this);
    }
}
