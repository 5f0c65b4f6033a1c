package com.yourname.ultimatewall;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in, loaded from target/classes, through the stand-in server's console lines.
 * Players join at 0.5, 64, 0.5; the default wall spans x and z -2..2 and y 64..67 around them.
 */
class UltimateWallPluginTest {
    /**
     * JUnit creates this folder for each test and removes it afterwards; the server uses it as its
     * root, so the plug-in's data folder plugins/UltimateWall sits under it.
     */
    @TempDir
    File folder;
    /**
     * One buffer serves every server a test starts; run resets it, so each call returns only what
     * its own lines printed.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    /**
     * The server gives each plug-in the folder plugins/ plus the name from plugin.yml, so this
     * path only works while that name is UltimateWall.
     */
    private File configFile() {
        return new File(folder, "plugins/UltimateWall/config.yml");
    }

    /** Sets paths in config.yml, starting from the jar's copy when the file is missing. */
    private void configure(Object... pathsAndValues) {
        // When the file already exists it is read back, so successive calls add up. Otherwise the
        // built config.yml in target/classes is the base, so the file ends up holding every
        // default plus the given paths; this needs the project to be compiled before the tests
        // run.
        FileConfiguration config = FileConfiguration.load(configFile().exists() ? configFile() : new File("target/classes/config.yml"));
        // Arguments come in path and value pairs; an odd count makes pathsAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(configFile());
    }

    private void ownedWall(String key, String owner, double x, double z) {
        String path = "ownedWalls." + key + ".";
        // The owner UUID is nameUUIDFromBytes of OfflinePlayer: plus the name, and the list and
        // info assertions expect it to resolve to the joined player of that name. As the
        // assertions read the corner fields, they are offsets from the wall's block: at 20.5, 64,
        // 20.5 the wall covers 19..21, 64..65 and 19..21, which is why 21, 65, 19 reads GLASS.
        configure(path + "ownerUUID", UUID.nameUUIDFromBytes(("OfflinePlayer:" + owner).getBytes(UTF_8)).toString(),
                path + "world", "world", path + "x", x, path + "y", 64.0, path + "z", z, path + "material", "GLASS",
                path + "corner1X", -1, path + "corner1Y", 0, path + "corner1Z", -1,
                path + "corner2X", 1, path + "corner2Y", 1, path + "corner2Z", 1);
    }

    private void start() throws Exception {
        // Every call builds a new server with a fresh world and no players, so only files in the
        // folder carry over from an earlier start; the constructor also makes Bukkit point at this
        // newest server.
        server = new Server(folder, new PrintStream(output, true, UTF_8));
        // Loads the plug-in from the compiled classes folder, which must contain plugin.yml, and
        // enables it.
        server.load(new File("target/classes"));
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            // run returns false only for stop, and the plug-ins are then disabled at once. Later
            // lines still reach the same server, as the wall-removal test does when it reads a
            // block after stop.
            if (!server.run(line)) {
                server.stop();
            }
        }
        return output.toString(UTF_8);
    }

    private String block(int x, int y, int z) {
        // A block line without a material prints the type name, so this gives a value such as
        // STONE; trim drops the line break.
        return run("block " + x + " " + y + " " + z).trim();
    }

    private static void assertContains(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), "missing '" + text + "' in:\n" + output);
        }
    }

    private static void assertLacks(String output, String... unexpected) {
        for (String text : unexpected) {
            assertFalse(output.contains(text), "unexpected '" + text + "' in:\n" + output);
        }
    }

    @Test
    void enablingWritesTheDefaultConfigAndLoadsRegionsAndOwnedWalls() throws Exception {
        // No config.yml exists yet, so this start shows that the plug-in writes one; the second
        // start must then read the region and the wall added to it.
        start();
        assertTrue(configFile().exists());
        configure("regions.spawn.world", "world", "regions.spawn.minX", -1.5, "regions.spawn.minY", 64.0, "regions.spawn.minZ", -1.5,
                "regions.spawn.maxX", 2.5, "regions.spawn.maxY", 67.0, "regions.spawn.maxZ", 2.5,
                "regions.spawn.flags.allowBlockPlace", false);
        ownedWall("0", "alice", 20.5, 20.5);
        start();
        assertEquals("GLASS", block(21, 65, 19));
        // The joined player stands at 0.5, 64, 0.5, inside spawn's -1.5..2.5 box, so wallinfo
        // names that region. allowBlockBreak was never set and reports its default, true.
        assertContains(run("join alice", "alice /wallinfo"), "Name: spawn", "Allow Block Break: true", "Allow Block Place: false");
        assertContains(run("/walllist"), "Owned Walls (1):", "Regions (1):");
    }

    @Test
    void stopWritesRegionsAndOwnedWallsBackAndTheyLoadTheSame() throws Exception {
        ownedWall("home", "bob", 20.5, 20.5);
        start();
        run("join alice op", "join bob", "alice /wallregion define spawn", "alice /wallflags spawn allowplayerpass false");
        // The listing taken before stop must match the one after the restart, so walls and regions
        // come back unchanged after a save and a load.
        String listed = run("/walllist");
        run("stop");
        FileConfiguration saved = FileConfiguration.load(configFile());
        assertFalse(saved.getBoolean("regions.spawn.flags.allowPlayerPass", true));
        // The wall loaded under the key home is written back under the key 0, so saving numbers
        // the walls from 0 instead of keeping their keys.
        assertEquals("GLASS", saved.getString("ownedWalls.0.material"));
        start();
        // A new join puts bob at 0.5, 64, 0.5, already inside spawn, and a player already inside
        // is not stopped, as the moving-in test shows. He therefore steps out to 10.5 first, so
        // the next move is a real entry.
        run("join bob", "bob move 10.5 64 10.5");
        assertEquals(listed, run("/walllist"));
        assertContains(run("bob move 1.5 64 1.5"), "You cannot enter this protected region.");
    }

    @Test
    void wallStandsAroundThePlayerAndLeavesLiquidsAlone() throws Exception {
        start();
        // The water at 1, 65, 1 lies inside the wall's box and must still be water once the wall
        // stands.
        run("join alice", "block 1 65 1 WATER");
        assertContains(run("alice /wall"), "Temporary wall created!", "particle CLOUD");
        assertEquals("STONE", block(-2, 64, -2));
        assertEquals("STONE", block(2, 67, 2));
        // The centre block at the player's feet turns to stone as well, so the whole box is filled
        // and not only its outer shell.
        assertEquals("STONE", block(0, 64, 0));
        // 3, 64, 0 and 0, 68, 0 lie one block past the edges, where x stops at 2 and y stops at
        // 67.
        assertEquals("AIR", block(3, 64, 0));
        assertEquals("AIR", block(0, 68, 0));
        assertEquals("WATER", block(1, 65, 1));
    }

    @Test
    void aSecondWallAndOneOverTheLimitAreRefused() throws Exception {
        configure("max-walls-per-player", 2);
        ownedWall("0", "bob", 20.5, 20.5);
        start();
        run("join alice", "join bob", "alice /wall");
        assertContains(run("alice /wall"), "You already have an active temporary wall.");
        assertContains(run("bob /wall"), "Temporary wall created!");
        // A second owned wall, written to the file and read in by /wallreload, brings bob to the
        // limit of 2. He removes his temporary wall first, so the refusal that follows can only
        // come from the limit.
        ownedWall("1", "bob", 40.5, 40.5);
        run("/wallreload", "bob /wallremove");
        assertContains(run("bob /wall"), "You have reached the maximum number of walls you can own.");
    }

    @Test
    void theTimerTakesTheWallDownAndPutsEveryBlockBack() throws Exception {
        configure("wall-duration", 2);
        start();
        // DIRT and GLASS are set inside the box before the wall goes up, and 0, 64, 0 starts as
        // air; all three must come back as they were.
        run("join alice", "block 0 65 0 DIRT", "block 1 64 1 GLASS", "alice /wall");
        // A wall-duration of 2 is read as 40 ticks, 20 to a second. After 39 ticks the wall still
        // stands, and the 40th tick runs the removal.
        run("tick 39");
        assertEquals("STONE", block(0, 65, 0));
        assertContains(run("tick 1"), "Your temporary wall has been removed.", "particle SMOKE_LARGE");
        assertEquals("DIRT", block(0, 65, 0));
        assertEquals("GLASS", block(1, 64, 1));
        assertEquals("AIR", block(0, 64, 0));
    }

    @Test
    void theGivenItemBuildsAWallIsUsedUpAndIsNotPlaced() throws Exception {
        start();
        run("join alice op", "alice /wallgive", "alice /wall");
        // place without a material uses the first held item, which here is the one /wallgive
        // handed out.
        assertContains(run("alice place 5 64 5"), "You already have an active temporary wall.");
        run("alice /wallremove");
        assertContains(run("alice place 5 64 5"), "Temporary wall created by placing item!");
        assertEquals("AIR", block(5, 64, 5));
        // The wall rises around alice at 0.5, 64, 0.5 and not around the clicked block, which
        // stays air.
        assertEquals("STONE", block(0, 64, 0));
        run("alice /wallremove");
        // The single item was spent by the previous place, so nothing builds a wall now.
        assertLacks(run("alice place 5 64 5"), "Temporary wall created");
        assertContains(run("join bob", "bob /wallgive"), "You don’t have permission to use this command.");
    }

    @Test
    void wallRemoveTakesTheWallDownAndCancelsItsTimer() throws Exception {
        configure("wall-duration", 2);
        start();
        run("join alice");
        assertContains(run("alice /wallremove"), "You don’t have an active temporary wall to remove.");
        // The wall is built at clock 0 with its removal due at 40; 20 ticks pass before
        // /wallremove.
        run("alice /wall", "tick 20");
        assertContains(run("alice /wallremove"), "Your active temporary wall has been removed.", "sound BLOCK_GLASS_BREAK");
        assertEquals("AIR", block(0, 64, 0));
        // The new wall is built at clock 20, so its removal is due at 60. After 30 more ticks the
        // clock reads 50, past the cancelled first timer's 40, and the wall still stands; 10 more
        // ticks reach 60 and take it down.
        run("alice /wall", "tick 30");
        assertEquals("STONE", block(0, 64, 0));
        run("tick 10");
        assertEquals("AIR", block(0, 64, 0));
        // stop disables the plug-in, which takes the active wall down with no ticks passing.
        run("alice /wall", "stop");
        assertEquals("AIR", block(0, 64, 0));
    }

    @Test
    void wallRegionDefinesASavedRegionAroundThePlayer() throws Exception {
        // A region in another world is written beforehand and must survive the save that define
        // triggers.
        configure("regions.deep.world", "world_nether");
        start();
        run("join alice op");
        assertContains(run("alice /wallregion define spawn"), "Region 'spawn' defined around your location.");
        FileConfiguration saved = FileConfiguration.load(configFile());
        // Around 0.5, 64, 0.5 the box reaches 2 either way on x and z, from -1.5 to 2.5, and from
        // 64 up to 67 on y.
        assertEquals(-1.5, saved.getDouble("regions.spawn.minX"));
        assertEquals(67.0, saved.getDouble("regions.spawn.maxY"));
        assertEquals(2.5, saved.getDouble("regions.spawn.maxZ"));
        assertEquals("world_nether", saved.getString("regions.deep.world"));
        assertContains(run("alice /wallregion define spawn"), "Region 'spawn' already exists.");
        assertContains(run("alice /wallregion spawn"), "Usage: /wallregion define <name>");
        // The config uses dots as path separators, so such names are refused and no regions.a
        // section appears.
        assertContains(run("alice /wallregion define a.b"), "Region names cannot contain dots.");
        assertFalse(FileConfiguration.load(configFile()).isConfigurationSection("regions.a"));
    }

    @Test
    void wallFlagsChangesAndSavesAFlag() throws Exception {
        start();
        run("join alice op", "alice /wallregion define spawn");
        // The flag name is matched ignoring case and echoed in lower case, yet saved under its
        // camel-case key. Region names, by contrast, must match exactly, as the Spawn lookup
        // shows.
        assertContains(run("alice /wallflags spawn allowBlockBreak false"), "Flag 'allowblockbreak' for region 'spawn' set to false.");
        assertFalse(FileConfiguration.load(configFile()).getBoolean("regions.spawn.flags.allowBlockBreak", true));
        assertContains(run("alice /wallflags Spawn allowblockbreak true"), "Region 'Spawn' not found.");
        assertContains(run("alice /wallflags spawn fly true"), "Invalid flag name.");
        assertContains(run("alice /wallflags spawn"), "Usage: /wallflags");
    }

    @Test
    void wallReloadReadsTheEditedConfigForTheConsoleAndAdminsOnly() throws Exception {
        start();
        run("join alice op", "join bob");
        assertContains(run("/wall"), "Only players can use most of these commands.");
        configure("wall-material", "GLASS");
        // The console reloads with no permission check; the new material shows in the next wall.
        assertContains(run("/wallreload"), "UltimateWall config, owned walls, and regions reloaded.");
        run("bob /wall");
        assertEquals("GLASS", block(0, 64, 0));
        configure("wall-material", "DIRT");
        assertContains(run("bob /wallreload"), "You don’t have permission to reload the config.");
        assertContains(run("alice /wallreload"), "reloaded.");
        // The DIRT set after bob's refused reload must come from alice's reload; she walls at
        // 10.5, away from bob's stone wall at the origin.
        run("alice move 10.5 64 10.5", "alice /wall");
        assertEquals("DIRT", block(10, 64, 10));
    }

    @Test
    void wallListShowsTheConsoleEveryWallAndRegion() throws Exception {
        ownedWall("0", "bob", 20.5, 20.5);
        start();
        String listed = run("join alice op", "join bob", "alice /wall", "alice /wallregion define spawn", "/walllist");
        // Listed positions are block coordinates: the temporary wall shows as 0, 64, 0, the owned
        // wall at 20.5 as 20, and the region's -1.5 and 2.5 corners as -2 and 2.
        assertContains(listed, "Temporary Walls (1):", "- Owner: alice, Loc: world, 0, 64, 0",
                "Owned Walls (1):", "- Owner: bob, Loc: world, 20, 64, 20",
                "Regions (1):", "- Name: spawn, From: world, -2, 64, -2, To: world, 2, 67, 2");
        assertContains(run("bob /walllist"), "You don’t have permission to use this command.");
    }

    @Test
    void wallInfoTellsTheNearestWallOrRegion() throws Exception {
        ownedWall("0", "bob", 30.5, 30.5);
        start();
        run("join alice op", "join bob", "join carol");
        // No wall or region exists yet, so even an op gets the nothing-nearby message.
        assertContains(run("alice /wallinfo"), "You are not inside or near any protected wall or region.");
        // carol stands at the same spot as alice, inside her wall; Blocks: 100 is its 5 by 5 by 4
        // box.
        assertContains(run("alice /wall", "carol /wallinfo"), "Type: Temporary Wall", "Owner: alice", "Blocks: 100");
        // z 25.5 lies outside bob's wall, which covers 29..31 on z, yet it is reported, so
        // wallinfo also names a wall that is only near the player.
        assertContains(run("carol move 30.5 64 25.5", "carol /wallinfo"), "Type: Owned Wall", "Owner: bob");
        run("alice move 60.5 64 60.5", "alice /wallregion define far", "alice /wallflags far allowentitypass false");
        assertContains(run("alice /wallinfo"), "Name: far", "Allow Entity Pass: false");
    }

    @Test
    void wallBlocksBreakOnlyForTheirOwnerOrABypassHolder() throws Exception {
        ownedWall("0", "bob", 20.5, 20.5);
        start();
        run("join alice op", "join bob", "join carol", "carol /wall");
        // bob owns only an owned wall elsewhere, so carol's temporary wall refuses him, showing
        // both a particle and a sound.
        assertContains(run("bob break 2 64 2"), "You cannot break this temporary wall.", "particle BARRIER", "sound ENTITY_VEX_HURT");
        assertEquals("STONE", block(2, 64, 2));
        assertContains(run("carol break 21 64 21"), "You cannot break this owned wall.");
        assertEquals("GLASS", block(21, 64, 21));
        // carol breaks her own block, alice, an op, breaks carol's, and bob breaks his owned wall;
        // all three turn to air.
        run("carol break 2 64 2", "alice break -2 64 -2", "bob break 21 64 21");
        assertEquals("AIR", block(2, 64, 2));
        assertEquals("AIR", block(-2, 64, -2));
        assertEquals("AIR", block(21, 64, 21));
    }

    @Test
    void regionFlagsRefuseBreakingAndPlacingButNotElsewhere() throws Exception {
        start();
        // r is defined around 50.5, 64, 50.5, so it spans 48.5..52.5 on x and z and 64..67 on y.
        run("join alice op", "join bob", "alice move 50.5 64 50.5", "alice /wallregion define r",
                "alice /wallflags r allowblockbreak false", "alice /wallflags r allowblockplace false", "block 51 64 51 DIRT");
        assertContains(run("bob break 51 64 51"), "You cannot break blocks in this protected region.");
        assertEquals("DIRT", block(51, 64, 51));
        assertContains(run("bob place 52 65 52 DIRT"), "You cannot place blocks in this protected region.");
        assertEquals("AIR", block(52, 65, 52));
        // 60, 64, 60 lies outside r, so bob may place there, and alice may place inside r despite
        // the flag.
        run("bob place 60 64 60 DIRT", "alice place 52 65 52 GLASS");
        assertEquals("DIRT", block(60, 64, 60));
        assertEquals("GLASS", block(52, 65, 52));
    }

    @Test
    void movingInIsRefusedAndWarnedOnceUntilThePlayerLeaves() throws Exception {
        ownedWall("0", "carol", 20.5, 20.5);
        start();
        run("join alice op", "join bob", "join carol", "alice move 50.5 64 50.5", "alice /wallregion define r",
                "alice /wallflags r allowplayerpass false");
        // 52.5, 64, 48.5 sits on r's edge and counts as inside. The refused move leaves bob at his
        // join spot, which wallinfo confirms.
        assertContains(run("bob move 52.5 64 48.5"), "You cannot enter this protected region.");
        assertContains(run("bob /wallinfo"), "You are not inside or near");
        // A second try from outside brings no new warning.
        assertLacks(run("bob move 50.5 64 49.5"), "You cannot enter");
        // bob walks in while the flag is true; once he is inside, turning it off again does not
        // stop him moving within r.
        run("bob move 10.5 64 10.5", "alice /wallflags r allowplayerpass true", "bob move 50.5 64 50.5", "alice /wallflags r allowplayerpass false");
        assertLacks(run("bob move 51.5 64 50.5"), "You cannot enter");
        run("bob move 10.5 64 10.5");
        // carol's owned wall at 20.5 covers 19..21, so 20.5, 64, 19.5 is inside it.
        assertContains(run("bob move 20.5 64 19.5"), "You cannot enter this owned wall.");
        run("bob move 11.5 64 11.5", "carol /wall");
        assertContains(run("bob move 2.5 64 2.5"), "You cannot enter this temporary wall.");
        // The owner walks into her own owned wall unhindered.
        assertLacks(run("carol move 20.5 64 20.5"), "You cannot enter");
    }

    @Test
    void tabCompletionOffersWhatMatchesTheLastArgument() throws Exception {
        start();
        run("join alice op", "alice /wallregion define Spawn", "alice /wallregion define arena");
        // The last argument is matched against define ignoring case, so D offers it and x offers
        // nothing.
        assertEquals("[define]", run("alice tab /wallregion D").trim());
        assertEquals("[]", run("alice tab /wallregion x").trim());
        // Region names are offered with their case kept: s finds Spawn.
        assertEquals("[Spawn]", run("alice tab /wallflags s").trim());
        assertEquals("[allowblockbreak, allowblockplace]", run("alice tab /wallflags arena allowb").trim());
        // The trailing space leaves an empty last argument, so both boolean values are offered.
        assertEquals("[true, false]", run("alice tab /wallflags arena allowblockbreak ").trim());
    }

    @Test
    void effectsFollowTheirSwitches() throws Exception {
        // Each effect has separate particle and sound switches, and turning one off leaves the
        // other working.
        configure("visual-effects.create.particles", false, "visual-effects.destroy.sound", false, "visual-effects.block.particles", false);
        start();
        String created = run("join alice", "join bob", "alice /wall");
        assertContains(created, "sound BLOCK_END_PORTAL_FRAME_FILL");
        assertLacks(created, "particle CLOUD");
        String blocked = run("bob break 2 64 2");
        assertContains(blocked, "sound ENTITY_VEX_HURT");
        assertLacks(blocked, "particle BARRIER");
        String destroyed = run("alice /wallremove");
        assertContains(destroyed, "particle SMOKE_LARGE");
        assertLacks(destroyed, "sound BLOCK_GLASS_BREAK");
    }
}
