// Stand-in for the Paper API's Monster: a hostile mob with 20 health and 3 attack damage.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class Monster extends LivingEntity {

    public Monster(EntityType type, Location location) {
        super(type, location);
        attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeInstance(3));
    }
}
