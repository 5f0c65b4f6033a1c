// Stand-in for the Minecraft server (stubs/): one world, players acted from a console, plug-ins
// loaded from their jars, events, commands and a scheduler driven by a tick clock. It is also its
// own plugin manager and scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final String REMINDER = "Lines: join <player> [op] | [<player>] /<command> [args] | <player> tab /<command> [args]"
            + " | <player> move|break|place <x> <y> <z> [MATERIAL] | block <x> <y> <z> [MATERIAL] | tick <n> | stop";

    private interface Action {
        void run() throws Exception;
    }

    private record Task(long due, Runnable task) {
    }

    private final File folder;
    private final PrintStream out;
    private final World world = new World(this, "world");
    private final CommandSender console = new CommandSender(this, "CONSOLE", true);
    private final Map<String, Player> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastTaskId;
    private long clock;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** java -jar stand-in-server.jar plugin.jar...: loads the plug-ins, then reads console lines. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (String path : args) {
            server.load(new File(path));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
            // each line is carried out by run
        }
        server.stop();
    }

    /** Loads a plug-in from its jar or classes folder, as a server does, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Command> commands = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((command, entry) -> commands.put(command, new Command(command, String.valueOf(entry.get("usage")))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, entry) -> permissionDefaults.put(node, String.valueOf(entry.get("default"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.setUp(this, name, loader, commands, new File(folder, "plugins/" + name));
        plugins.add(plugin);
        guard(plugin::onEnable);
    }

    /** Carries out one console line; false once the line is stop. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (words[0].equals("stop")) {
                return false;
            } else if (words[0].equals("join")) {
                players.put(words[1], new Player(this, words[1], words.length > 2 && words[2].equals("op"), new Location(world, 0.5, 64, 0.5)));
                print(words[1] + " joined the game");
            } else if (words[0].equals("tick")) {
                tick(Long.parseLong(words[1]));
            } else if (words[0].equals("block")) {
                Block block = blockAt(words, 1);
                if (words.length > 4) {
                    block.setType(Material.valueOf(words[4]));
                } else {
                    print(block.getType().name());
                }
            } else if (words[0].startsWith("/")) {
                command(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length), false);
            } else if (players.containsKey(words[0]) && words.length > 1) {
                act(players.get(words[0]), words, line);
            } else {
                print(REMINDER);
            }
        } catch (RuntimeException e) {
            print(REMINDER);
        }
        return true;
    }

    private void act(Player player, String[] words, String line) {
        if (words[1].startsWith("/")) {
            command(player, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length), false);
        } else if (words[1].equals("tab")) {
            // split with -1 keeps a trailing empty argument
            String[] typed = line.substring(line.indexOf('/') + 1).split(" ", -1);
            command(player, typed[0], Arrays.copyOfRange(typed, 1, typed.length), true);
        } else if (words[1].equals("move")) {
            Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            if (call(new PlayerMoveEvent(player, player.getLocation(), to))) {
                player.teleport(to);
            }
        } else if (words[1].equals("break")) {
            Block block = blockAt(words, 2);
            if (call(new BlockBreakEvent(block, player))) {
                block.setType(Material.AIR);
            }
        } else if (words[1].equals("place")) {
            Block block = blockAt(words, 2);
            ItemStack item = words.length > 5 ? new ItemStack(Material.valueOf(words[5])) : player.getInventory().getItems().get(0);
            if (call(new BlockPlaceEvent(block, item, player))) {
                block.setType(item.getType());
                item.setAmount(item.getAmount() - 1);
            }
            player.getInventory().getItems().removeIf(held -> held.getAmount() <= 0);
        } else {
            throw new IllegalArgumentException(words[1]);
        }
    }

    private Block blockAt(String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    /**
     * Only the lowercased command name is matched, with no aliases. The usage text is sent
     * unchanged when onCommand returns false, whereas Bukkit replaces <command> in it with the
     * label. A null tab-completion list is printed as null here, where Bukkit falls back to online
     * player names.
     */
    private void command(CommandSender sender, String label, String[] args, boolean tab) {
        for (JavaPlugin plugin : plugins) {
            Command found = plugin.getCommand(label.toLowerCase());
            if (found != null) {
                guard(() -> {
                    if (tab) {
                        print(String.valueOf(found.getExecutor().onTabComplete(sender, found, label, args)));
                    } else if (!found.getExecutor().onCommand(sender, found, label, args)) {
                        sender.sendMessage(found.getUsage());
                    }
                });
                return;
            }
        }
        sender.sendMessage("Unknown command: /" + label);
    }

    /** Calls every handler of the event; true when none cancelled it. */
    private boolean call(Event event) {
        // Priority and ignoreCancelled are not read: each matching handler runs in the order it
        // was registered, even on an event already cancelled. Bukkit orders handlers by priority
        // and skips those marked ignoreCancelled once the event is cancelled.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                guard(() -> handler.getValue().invoke(handler.getKey(), event));
            }
        }
        return !event.isCancelled();
    }

    /** Runs the tasks that fall due while the clock goes on by the given ticks. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            clock++;
            for (Integer id : new ArrayList<>(tasks.keySet())) {
                Task task = tasks.get(id);
                if (task != null && task.due() <= clock) {
                    tasks.remove(id);
                    guard(task.task()::run);
                }
            }
        }
    }

    /** Disables the plug-ins. */
    public void stop() {
        plugins.forEach(plugin -> guard(plugin::onDisable));
    }

    /** What a plug-in, a command or a task throws is printed, and the server goes on. */
    private void guard(Action action) {
        try {
            action.run();
        } catch (Exception e) {
            (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(out);
        }
    }

    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    public boolean grantsByDefault(String node) {
        String value = permissionDefaults.get(node);
        return "true".equals(value) || "not-op".equals(value);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return () -> null;
    }

    public Server getPluginManager() {
        return this;
    }

    /**
     * Only public methods from getMethods are taken, and the one parameter is not checked to be an
     * Event; Bukkit also reads declared methods and rejects a handler that does not take exactly
     * one Event.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit rejects a null or disabled plug-in.
     */
    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(++lastTaskId, new Task(clock + delay, task));
        return lastTaskId;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }
}
