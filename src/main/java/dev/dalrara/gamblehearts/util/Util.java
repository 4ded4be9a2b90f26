package dev.dalrara.gamblehearts.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Colour helpers. Both take '&' codes, and the '§' ones as well.
 */
public class Util {

    public static Component color(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text.replace('§', '&'));
    }

    // for the places that still take plain strings (boss bars, titles, kick messages)
    public static String colorLegacy(String text) {
        return LegacyComponentSerializer.legacySection().serialize(color(text));
    }
}
