// Stand-in for the Paper API's Attribute: the attributes that the plug-in reads and sets.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE
}
