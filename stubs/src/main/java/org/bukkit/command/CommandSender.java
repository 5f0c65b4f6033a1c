// Stand-in for the Bukkit API (stubs/): who types a command, a player or the console. Messages
// are printed as "[name] message"; an op holds every permission, others what plugin.yml grants.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
    protected final Server server;
    private final String name;
    private final boolean op;

    public CommandSender(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public boolean hasPermission(String node) {
        return op || server.grantsByDefault(node);
    }
}
