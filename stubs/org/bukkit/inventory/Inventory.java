// Stand-in for the Paper API's Inventory: keeps its title and the item in each slot.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {

    protected final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Component title() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
