// Stand-in for the Paper API's EntityDeathEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityDeathEvent extends EntityEvent {

    /**
     * Unlike Bukkit's, keeps no drops.
     */
    public EntityDeathEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
}
