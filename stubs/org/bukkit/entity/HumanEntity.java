// Stand-in for the Paper API's HumanEntity: keeps the inventory and the open inventory view.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView view;

    public HumanEntity(EntityType type, Location location) {
        super(type, location);
    }

    public PlayerInventory getInventory() { return inventory; }

    /** The open chest's view, or null when none is open. */
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(this, inventory);
        return view;
    }

    /** Fires InventoryCloseEvent, as a server does. */
    public void closeInventory() {
        if (view == null) return;
        InventoryView closed = view;
        view = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }
}
