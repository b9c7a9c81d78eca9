/*
 * Plays outposts on the test server, mostly with the camp outpost from the test resource and the
 * setup below. Each test feeds moves, kills, ticks, deaths and quits, then checks what players and
 * the console were told, both in order and by count. An outpost starts either by the admin start
 * command or by a player walking into its region. Every test runs once in Paper mode and once in
 * Spigot mode.
 */
package quanelin.quanelin;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static quanelin.quanelin.StandinRun.assertInOrder;
import static quanelin.quanelin.StandinRun.count;

/** Outposts in play: starting, walking in and out, kills and rewards, death and quit, the join requirement. */
class OutpostTest {
    /**
     * Registers boss1 and grunt with the mob command, defines the cuboid campregion from 5,60,5 to
     * 20,70,20, marks it with quanelin-system, and joins an operator Steve and a plain Alex. A
     * point such as 10,64,10 is inside the region and 0,64,0 is outside it.
     */
    private static final String[] SETUP = {"mob boss1", "mob grunt", "rg define campregion 5 60 5 20 70 20",
            "rg flag campregion quanelin-system true", "join Steve op", "join Alex"};
    /**
     * Five kills, one boss1 and four grunts, to match the five mobs camp spawns; the last kill
     * conquers it.
     */
    private static final String[] KILL_ALL = {"kill grunt", "kill boss1", "kill grunt", "kill grunt", "kill grunt"};

    @TempDir
    Path dir;

    /**
     * Puts SETUP ahead of the test's own lines so the mobs, region and players exist first, and
     * writes camp into this test's folder.
     */
    private String play(boolean spigot, String... lines) throws Exception {
        String[] all = new String[SETUP.length + lines.length];
        System.arraycopy(SETUP, 0, all, 0, SETUP.length);
        System.arraycopy(lines, 0, all, SETUP.length, lines.length);
        return new StandinRun(dir).withCamp().run(spigot, all);
    }

    private static String[] concat(String[]... parts) {
        // Flattens the arrays in the order given; for example {a}, {b, c} gives a, b, c.
        return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void startByCommandThenFiveKillsRewardEveryParticipantAndStartTheCooldown(boolean spigot) throws Exception {
        // The second start meets the running outpost. After the five kills camp is in cooldown, so
        // the third start is refused. The cooldown command then clears it, and the fourth start
        // spawns again.
        String output = play(spigot, concat(new String[]{"as Steve quanelin admin start camp", "as Steve quanelin admin start camp",
                "move Steve 10 64 10", "move Alex 11 64 11"}, KILL_ALL, new String[]{"as Steve quanelin admin start camp",
                "as Steve quanelin admin cooldown camp", "as Steve quanelin admin start camp"}));
        // Rewards run as console commands with the player's name filled in. The test server knows
        // neither give nor say, so each reward appears as an unknown-command line. The 3599
        // seconds is what is left of the cooldown right after the conquest.
        assertInOrder(output, "spawned at world 10.0 64.0 10.0 level 5.0", "spawned at world 11.0 64.0 10.0 level 1.0",
                "spawned at world 12.0 64.0 10.0 level 2.0", "spawned at world 13.0 64.0 10.0 level 3.0",
                "spawned at world 14.0 64.0 10.0 level 4.0", "[to Steve] That outpost has already started.",
                "[to Alex] You joined the outpost Camp!",
                "[title to Steve] Outpost conquered! / Your rewards are on the way", "Unknown command: give Steve diamond 1",
                "Unknown command: say done", "[title to Alex] Outpost conquered!", "Unknown command: give Alex diamond 1",
                "[to Steve] That outpost is in cooldown for another 3599 seconds.", "[to Steve] The cooldown of camp was removed.",
                "spawned at world 10.0 64.0 10.0 level 5.0");
        // One level 5.0 spawn comes from the first start and one from the start after the cooldown
        // was removed; the refused starts spawn nothing.
        assertEquals(2, count(output, "level 5.0"));
        // Steve both started camp and walked in, yet he is rewarded only once.
        assertEquals(1, count(output, "give Steve diamond 1"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void anUndefinedMobSpawnsNothingAndTheFreeEditionRefusesWithTwoOutposts(boolean spigot) throws Exception {
        StandinRun server = new StandinRun(dir).withCamp();
        // Only boss1 is registered here, so the start reports a missing mob and no mob at all is
        // spawned.
        String output = server.run(spigot, "mob boss1", "join Steve op", "as Steve quanelin admin start camp");
        assertInOrder(output, "One of this mobs doesn't exist check it: MythicMob{boss1} mob: null");
        assertFalse(output.contains("spawned"));
        // Adds a second outpost, other, ahead of camp. With two outposts the free edition refuses
        // the start, and the refusal is printed to Steve and to the console.
        server.write("quanelin.yml", server.read("quanelin.yml").replace("avamposts:\n", "avamposts:\n  other:\n    region: elsewhere\n"));
        output = server.run(spigot, "mob boss1", "mob grunt", "join Steve op", "as Steve quanelin admin start camp");
        assertInOrder(output, "Done", "[to Steve] This needs the premium version of Quanelin.", "This needs the premium version of Quanelin.");
        assertFalse(output.contains("spawned"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void walkingInStartsAndJoinsAndStayingOutLeavesUntilTheLastOneOutEndsIt(boolean spigot) throws Exception {
        // Steve walks in and starts camp, and Alex joins. Alex steps out and comes back after 5
        // ticks, so he stays in. Steve then steps out, and the 199 ticks plus 1 let his absence
        // run long enough to remove him. Alex stepping out with 200 more ticks empties the
        // outpost, which removes its mobs and blocks the region.
        String output = play(spigot, "move Steve 10 64 10", "move Alex 11 64 11", "move Alex 0 64 0", "tick 5",
                "move Alex 11 64 11", "move Steve 0 64 0", "tick 199", "tick 1", "move Alex 0 64 0", "tick 200");
        assertInOrder(output, "[to Steve] You joined the outpost Camp!", "spawned at world 14.0 64.0 10.0 level 4.0",
                "[to Alex] You joined the outpost Camp!",
                "[to Alex] You left the outpost's area: come back soon or you leave the outpost.",
                "[to Alex] You are back in the outpost's area.",
                "[to Steve] You left the outpost's area", "[to Steve] You left the outpost Camp.",
                "[to Alex] You left the outpost's area", "[to Alex] You left the outpost Camp.",
                "removed at world 10.0 64.0 10.0", "Quanelin region: campregion has been blocked & finished.");
        // Once Alex leaves, nothing more goes to Steve, since he was already out of the outpost.
        assertFalse(output.contains("[to Alex] You left the outpost Camp.\n[to Steve]"));
        // Each player is told of leaving exactly once, not again on later ticks.
        assertEquals(1, count(output, "[to Steve] You left the outpost Camp."));
        assertEquals(1, count(output, "[to Alex] You left the outpost Camp."));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void aPlayerWhoLeftLoggedOffAndCameBackInStaysInTheOutpost(boolean spigot) throws Exception {
        // Steve steps out, quits and rejoins before his absence removes him. Walking back in keeps
        // him in the outpost through the 200 ticks.
        String output = play(spigot, "move Steve 10 64 10", "move Alex 11 64 11", "move Steve 0 64 0", "quit Steve",
                "join Steve op", "move Steve 10 64 10", "tick 200");
        assertInOrder(output, "Steve left the game", "Steve joined the game", "[to Steve] You joined the outpost Camp!");
        assertFalse(output.contains("[to Steve] You left the outpost Camp."));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void deathAndQuitLeaveTheOutpostAndTheLastOneOutRemovesItsMobs(boolean spigot) throws Exception {
        // Started by command, then both walk in. Alex dies, and Steve's quit makes him the last
        // one out, so the mobs are removed and the region is finished before the quit line is
        // printed.
        String output = play(spigot, "as Steve quanelin admin start camp", "move Steve 10 64 10", "move Alex 11 64 11",
                "die Alex", "quit Steve", "as Alex quanelin admin start camp");
        assertInOrder(output, "Alex died", "[to Alex] You died and left the outpost.", "Steve left the game");
        assertInOrder(output, "[to Alex] You died and left the outpost.", "Mob boss1", "removed at world 10.0 64.0 10.0",
                "removed at world 14.0 64.0 10.0", "Quanelin region: campregion has been blocked & finished.", "Steve left the game");
        // Five removals, one for each spawned mob.
        assertEquals(5, count(output, "removed at"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void theJoinRequirementRefusesOrLetsInOrSendsToTheSpawnPoint(boolean spigot) throws Exception {
        StandinRun server = new StandinRun(dir).withCamp();
        // Appends an enabled join requirement, with permission camp.join, to camp's requirements
        // section.
        server.write("quanelin.yml", server.read("quanelin.yml") + "    requirements:\n      requirements-to-join:\n"
                + "        enabled: true\n        permission: camp.join\n");
        // At the gate region Alex is refused until he is given a permission, and Bob gets in with
        // WorldGuard's bypass permission. Then campregion allows only its members, and yard
        // denies. Alex walks through yard but is refused at camp and teleported to 0,64,0. Carl,
        // holding camp.join, is let in and joins.
        String output = server.run(spigot, "mob boss1", "mob grunt", "join Alex", "join Bob",
                "rg define gate -9 60 -9 -5 70 -5", "rg flag gate quanelin-join-requirement allow",
                "move Alex -7 64 -7", "perm Alex permesso.dell'avamposto", "move Alex -7 64 -7",
                "perm Bob worldguard.region.bypass.world", "move Bob -7 64 -7",
                "rg define campregion 5 60 5 20 70 20", "rg flag campregion quanelin-system true",
                "rg flag campregion quanelin-join-requirement allow -g members", "rg define yard 0 60 5 4 70 20",
                "rg flag yard quanelin-join-requirement deny", "move Alex 2 64 10", "move Alex 10 64 10",
                "join Carl", "move Carl 2 64 10", "perm Carl camp.join", "move Carl 10 64 10");
        assertInOrder(output, "[to Alex] You can't enter this outpost.", "Alex was not moved to world -7.0 64.0 -7.0 (refused)",
                "Alex moved to world -7.0 64.0 -7.0", "Bob moved to world -7.0 64.0 -7.0");
        assertInOrder(output, "Bob moved to world -7.0 64.0 -7.0", "Alex moved to world 2.0 64.0 10.0",
                "[to Alex] You can't enter this outpost.", "Alex was not moved to world 10.0 64.0 10.0 (refused)",
                "Alex teleported to world 0.0 64.0 0.0", "Carl moved to world 2.0 64.0 10.0",
                "[to Carl] You joined the outpost Camp!", "Carl moved to world 10.0 64.0 10.0");
        // Exactly two refusals, both to Alex: one at the gate and one at camp.
        assertEquals(2, count(output, "can't enter"));
    }
}
