// Stand-in for the Paper API's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {

    private final InventoryView view;

    /**
     * Carries only the view, unlike Bukkit's.
     */
    public InventoryClickEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() { return view; }
}
