// Stand-in for the Paper API's Entity: something with a type and a place in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private Location location;
    private boolean glowing;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }

    /**
     * Always succeeds and fires no event in this stub; on a server, a cancelled teleport event
     * makes this return false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }
}
