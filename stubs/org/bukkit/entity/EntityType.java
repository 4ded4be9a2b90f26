// Stand-in for the Paper API's EntityType: the players and mobs that the plug-in tells apart.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, ZOMBIE_VILLAGER, HUSK, DROWNED, CREEPER, SKELETON, STRAY, WITHER_SKELETON, SPIDER
}
