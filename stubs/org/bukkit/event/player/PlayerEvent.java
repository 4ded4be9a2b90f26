// Stand-in for the Paper API's PlayerEvent: an event about one player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerEvent extends Event {

    protected final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
