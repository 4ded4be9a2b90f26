// Stand-in for the Paper API's Location: a point in a world, with the head's yaw and pitch.
package org.bukkit;

/**
 * Object's equals and hashCode are kept, so equal coordinates in one world still compare unequal,
 * unlike Bukkit's Location.
 */
public class Location {

    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /** Throws between two worlds, as on a server. */
    public double distance(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
        }
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }
}
