/*
 * Drives the in-game config editor end to end, once in Paper mode and once in Spigot mode. Each
 * test writes a quanelin.yml and feeds the test server a script of joins, slot clicks, moves and
 * chat lines. It then checks, in order, the menus and messages printed and the YAML the plug-in
 * saved. Menus are reached only by slot numbers: slot 1 of the main menu leads to the outpost
 * list, and slot 0 there opens the first outpost.
 */
package quanelin.quanelin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quanelin.quanelin.StandinRun.assertInOrder;

/** The config editor: menus opened by /quanelin admin edit, slot clicks and chat replies. */
class EditorTest {
    /** Main menu, then the outpost list, then the first outpost's menu. */
    private static final String[] OPEN_CAMP = {"as Steve quanelin admin edit", "click Steve 1", "click Steve 0"};

    /**
     * JUnit gives each test method a fresh empty folder, so each server starts from only the files
     * that test writes.
     */
    @TempDir
    Path dir;

    /**
     * Steve joins as an operator first. A chat reply is handled on the next tick and the menu
     * reopens on the one after, so each chat line is followed by a tick.
     */
    private static String[] script(String... lines) {
        // Example: script("click Steve 0", "chat Steve camp") gives join Steve op, click Steve 0,
        // chat Steve camp, tick.
        List<String> all = new ArrayList<>(List.of("join Steve op"));
        for (String line : lines) {
            all.add(line);
            // Only lines starting with "chat " get the extra tick; clicks and moves are passed on
            // as they come.
            if (line.startsWith("chat ")) {
                all.add("tick");
            }
        }
        return all.toArray(String[]::new);
    }

    /**
     * StandinRun.run starts the server with --paper for false and --spigot for true, so every case
     * runs on both.
     */
    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void createByChatCancelAndTheFreeLimit(boolean spigot) throws Exception {
        // camp already exists in the file, so the first reply, camp, must end in "could not be
        // created" and leave camp's region r as it was.
        StandinRun server = new StandinRun(dir).write("quanelin.yml", "avamposts:\n  camp:\n    region: r\n");
        // Every create starts from slot 0 of the main menu. After each reply the editor opens
        // again, which is why each round begins with another click on slot 0. The last name comes
        // once camp and fort both exist, and is refused by the free limit.
        String output = server.run(spigot, script("as Steve quanelin admin edit", "click Steve 0", "chat Steve camp",
                "click Steve 0", "chat Steve cancel", "click Steve 0", "chat Steve fort", "click Steve 0", "chat Steve third"));
        // The prompt closes the inventory so chat can be typed. The four replies then give, in
        // turn, refused, cancelled, created and premium-only, and each is followed by the editor
        // reopening.
        assertInOrder(output, "[Steve opened \"Quanelin editor\"]", "slot 0: Create an outpost", "slot 1: Modify an outpost",
                "[to Steve] Type the new outpost's name in chat, or cancel.", "[Steve closed the inventory]",
                "[to Steve] The outpost could not be created.", "[Steve opened \"Quanelin editor\"]",
                "[to Steve] Edit cancelled.", "[Steve opened \"Quanelin editor\"]",
                "[to Steve] Outpost created.", "[Steve opened \"Quanelin editor\"]",
                "[to Steve] This needs the premium version of Quanelin.", "[Steve opened \"Quanelin editor\"]");
        String file = server.read("quanelin.yml");
        assertTrue(file.contains("  camp:\n    region: r\n"));
        // A created outpost is written with each text field as an empty string, an empty rewards
        // list and a boss section holding only an empty id.
        assertTrue(file.contains("  fort:\n    region: ''\n    displayname: ''\n    description: ''\n    world: ''\n    rewards: []\n    boss:\n      id: ''\n"));
        // Neither the cancel reply nor the refused third name may turn into an outpost key.
        assertFalse(file.contains("cancel") || file.contains("third"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void modifyEveryFieldAndSeeItsState(boolean spigot) throws Exception {
        // camp starts with one reward, so the rewards slot shows it before the edit and the chat
        // reply must be added beside it.
        StandinRun server = new StandinRun(dir).write("quanelin.yml", "avamposts:\n  camp:\n    rewards: [say hi]\n");
        // The first round opens the boss submenu (outpost slot 5), and after Steve moves, slot 1
        // stores his position as the boss location. Later rounds reopen from the outpost list:
        // slots 0 to 4 ask for a chat value, slot 5 then 3 or 5 asks for the mob id or level, and
        // slot 6 opens the join requirements. There, three clicks on slot 0 toggle enabled from
        // false to true, false and true, and slot 1 waits for the permission.
        String[] lines = script(
                OPEN_CAMP[0], OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 5", "move Steve 3.5 64 -2.5", "click Steve 1",
                OPEN_CAMP[0], OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 0", "chat Steve Camp",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 1", "chat Steve A camp",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 2", "chat Steve campregion",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 3", "chat Steve world",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 4", "chat Steve give %player% diamond 1",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 5", "click Steve 3", "chat Steve grunt",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 5", "click Steve 5", "chat Steve 7",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 6", "click Steve 0", "click Steve 0", "click Steve 0", "click Steve 1",
                "join Alex", "chat Alex camp.join", "chat Steve camp.join",
                OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 5", OPEN_CAMP[0], OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 6");
        String output = server.run(spigot, lines);
        // The menu shows the boss location in block coordinates: x 3.5 shows as 3 and z -2.5 as
        // -3, rounded down, while the file keeps the exact values.
        assertInOrder(output, "slot 0: Empty | Displayname", "slot 4: Inserted | Rewards | say hi",
                "slot 1: Empty | Boss location", "Steve moved to world 3.5 64.0 -2.5", "[to Steve] Value set.",
                "slot 0: Empty | Displayname", "[to Steve] Value set.", "slot 0: Inserted | Displayname | Camp",
                "slot 1: Inserted | Description | A camp", "slot 2: Inserted | Region | campregion",
                "slot 3: Inserted | World | world", "slot 4: Inserted | Rewards | say hi | give %player% diamond 1",
                "slot 3: Inserted | Mob1 MythicMobs ID | grunt",
                "slot 0: Disabled | Requirements To Join enabled? | false", "Valore: false", "Valore: true", "Valore: false",
                "[Steve closed the inventory]", "<Alex> camp.join", "[to Steve] Value set.",
                "slot 1: Inserted | Boss location | X: 3 | Y: 64 | Z: -3 | World: world",
                "slot 3: Inserted | Mob1 MythicMobs ID | grunt", "slot 5: Inserted | Mob1 MythicMobs level | 7",
                "slot 0: Enabled | Requirements To Join enabled? | true", "slot 1: Inserted | Permission to join | camp.join");
        // Every line Steve typed was taken as a reply to his open prompt, so none of them was
        // broadcast as chat.
        assertFalse(output.contains("<Steve>"));
        String file = server.read("quanelin.yml");
        // The new reward is appended after the existing say hi, not written in its place.
        assertTrue(file.contains("    rewards:\n    - say hi\n    - give %player% diamond 1\n"));
        // Bukkit serializes a Location as a map whose == key names its class, and x keeps the
        // exact 3.5.
        assertTrue(file.contains("    boss:\n      location:\n        ==: org.bukkit.Location\n        world: world\n        x: 3.5\n"));
        // The reply 7 is stored as the level of mob1, beside its id, under the boss section.
        assertTrue(file.contains("      mob1:\n        id: grunt\n        level: 7\n"));
        assertTrue(file.contains("description: A camp") && file.contains("region: campregion") && file.contains("world: world"));
        // Three toggles from false leave enabled true, and the permission is the one Steve typed,
        // not Alex's identical line.
        assertTrue(file.contains("      requirements-to-join:\n        enabled: true\n        permission: camp.join\n"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void twoAdminsEditAtOnceAndEachReplyGoesToItsOwnEdit(boolean spigot) throws Exception {
        StandinRun server = new StandinRun(dir).write("quanelin.yml", "avamposts:\n  camp:\n    region: r\n");
        // Steve opens the displayname prompt first. Alex's hello comes before Alex has any prompt,
        // so it is ordinary chat. Alex then opens the mob1 id prompt, and the two replies arrive
        // in turn, each going to its own sender's edit.
        String output = server.run(spigot, script("join Alex op", OPEN_CAMP[0], OPEN_CAMP[1], OPEN_CAMP[2], "click Steve 0",
                "chat Alex hello", "as Alex quanelin admin edit", "click Alex 1", "click Alex 0", "click Alex 5", "click Alex 3",
                "chat Steve Camp", "chat Alex grunt"));
        assertInOrder(output, "<Alex> hello", "[to Steve] Value set.", "[to Alex] Value set.");
        String file = server.read("quanelin.yml");
        assertTrue(file.contains("    displayname: Camp\n") && file.contains("      mob1:\n        id: grunt\n"));
        // hello must not be stored by either edit.
        assertFalse(file.contains("hello"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void deleteWithConfirmOrCancel(boolean spigot) throws Exception {
        StandinRun server = new StandinRun(dir).write("quanelin.yml", "avamposts:\n  camp:\n    region: r\n  fort:\n    region: f\n");
        // A right click on an entry in the outpost list opens the delete confirmation. Slot 11
        // cancels it for fort (list slot 1), and slot 15 deletes camp (list slot 0).
        String output = server.run(spigot, script(OPEN_CAMP[0], OPEN_CAMP[1], "click Steve 1 right", "click Steve 11",
                OPEN_CAMP[0], OPEN_CAMP[1], "click Steve 0 right", "click Steve 15"));
        assertInOrder(output, "slot 1: fort", "[Steve opened \"Delete the outpost?\"]", "slot 11: Cancel", "slot 15: Delete",
                "[Steve closed the inventory]", "[Steve opened \"Quanelin outposts\"]", "[to Steve] Outpost deleted.", "[Steve closed the inventory]");
        // Only the confirmed outpost is gone; fort, whose deletion was cancelled, is written
        // unchanged.
        assertFalse(server.read("quanelin.yml").contains("camp"));
        assertTrue(server.read("quanelin.yml").contains("  fort:\n    region: f\n"));
    }
}
