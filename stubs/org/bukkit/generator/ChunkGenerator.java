// Stand-in for the Paper API's ChunkGenerator: the stand-in worlds generate no terrain of their own.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
