// Stand-in for the Paper API's EntityEvent: an event about one entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityEvent extends Event {

    protected final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
