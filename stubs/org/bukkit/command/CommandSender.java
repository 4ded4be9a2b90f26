// Stand-in for the Paper API's CommandSender: who runs a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
