// Stand-in for the Paper API's ItemMeta: keeps the display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta {

    private Component displayName;
    private List<Component> lore;

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lore) { this.lore = lore; }
}
