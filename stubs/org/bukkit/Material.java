// Stand-in for the Paper API's Material: the blocks and items that the plug-in and its config.yml name.
package org.bukkit;

public enum Material {
    AIR, BLACKSTONE, DEEPSLATE, DARK_OAK_LOG, CRYING_OBSIDIAN, OBSIDIAN, END_GATEWAY,
    GRAY_STAINED_GLASS_PANE, ARROW, PAPER, STONE_SWORD, BREAD,
    ENCHANTED_GOLDEN_APPLE, GOLDEN_APPLE, APPLE, COAL, REDSTONE, ROTTEN_FLESH, BONE
}
