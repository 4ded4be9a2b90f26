// Stand-in for the Paper API's CreatureSpawnEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {

    /**
     * Takes no spawn reason, unlike Bukkit's.
     */
    public CreatureSpawnEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
}
