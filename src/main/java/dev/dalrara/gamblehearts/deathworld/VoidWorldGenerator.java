package dev.dalrara.gamblehearts.deathworld;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generator of the death world. It overrides no generation step, so the server generates no
 * noise, surface, caves, decorations or structures: every chunk is empty void. The platform and
 * the islands are placed by DeathWorldManager.
 */
public class VoidWorldGenerator extends ChunkGenerator {
}
