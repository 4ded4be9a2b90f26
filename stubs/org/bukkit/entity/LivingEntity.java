// Stand-in for the Paper API's LivingEntity: keeps health, attributes and the player who killed it.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {

    protected final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health = 20;
    public Player killer;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }
    /**
     * Stores any value, where Bukkit throws IllegalArgumentException for health below zero or
     * above the maximum.
     */
    public void setHealth(double health) { this.health = health; }
    public Player getKiller() { return killer; }
}
