// Stand-in for the Paper API's PlayerInventory: 36 slots, filled from the first empty one.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, Component.text("Inventory"));
    }

    public void addItem(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            int slot = Arrays.asList(items).indexOf(null);
            if (slot >= 0) items[slot] = stack;
        }
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
