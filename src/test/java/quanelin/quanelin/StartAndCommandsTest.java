/*
 * Covers start-up and commands on the test server: enabling and the files it writes, a clash in
 * the flag registry, console and player commands with tab completion, reloads, the start check on
 * outposts, the repair of missing message keys, and developer mode. Reloads are tested with a
 * malformed file and with edits made on disk while the server runs. Each test reads the console
 * output in order, then the files left in the plug-in folder. Several tests run the server twice
 * in the same folder, so the second run sees what the first one wrote.
 */
package quanelin.quanelin;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quanelin.quanelin.StandinRun.assertInOrder;

/** Loading and enabling, the console and player commands, the file check and message repair. */
class StartAndCommandsTest {
    @TempDir
    Path dir;

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void startWritesTheFilesAndRegistersForTheServerType(boolean spigot) throws Exception {
        StandinRun server = new StandinRun(dir);
        String type = spigot ? "Spigot" : "Paper";
        // Setting both custom flags on a new region shows that the plug-in registered them with
        // WorldGuard.
        String output = server.run(spigot, "rg define r 0 0 0 1 1 1", "rg flag r quanelin-system true", "rg flag r quanelin-join-requirement allow");
        // The command and event lines name the server type picked by the mode flag.
        assertInOrder(output, type + " command registered", type + " events registered", "Quanelin free version enabled",
                "Bstats Metrics loaded successfully.", "MythicMobs found, enabling support", "WorldGuard found, enabling support",
                "Region r: flag quanelin-system set to true", "Region r: flag quanelin-join-requirement set to allow");
        assertTrue(server.read("messages.yml").contains("need-premium-version"));
        assertTrue(server.read("config.yml").contains("ticks-for-leave"));
        assertTrue(server.read("quanelin.yml").contains("avamposts"));
        // Loading metrics leaves a bStats config beside the plug-in folder, with enabled: false.
        assertTrue(Files.readString(dir.resolve("plugins/bStats/config.yml")).contains("enabled: false"));
    }

    @Test
    void aFlagNameAlreadyTakenIsRefusedAndLogged() throws Exception {
        StandinRun server = new StandinRun(dir);
        // A second copy of the jar loads the plug-in twice, so the second registration finds
        // quanelin-system already taken.
        Files.copy(dir.resolve("plugins/Quanelin-1.1.jar"), dir.resolve("plugins/Quanelin-copy.jar"));
        assertInOrder(server.run(false), "Something went wrong with the flag registry.A flag already exists by the name quanelin-system");
    }

    @Test
    void consoleHelpAndReload() throws Exception {
        // Bare quanelin prints the same console help as quanelin help.
        String output = new StandinRun(dir).run(false, "quanelin", "quanelin help", "quanelin reload");
        assertInOrder(output, "Done", "[Quanelin-INFO] Quanelin console commands:", "quanelin reload - read the files again",
                "[Quanelin-INFO] Quanelin console commands:", "[Quanelin-INFO] Reloaded File from console");
    }

    @Test
    void aMalformedFileFailsTheReload() throws Exception {
        StandinRun server = new StandinRun(dir);
        // The first run writes the default files; then quanelin.yml is replaced with YAML that
        // cannot be parsed.
        server.run(false);
        server.write("quanelin.yml", "avamposts: [unclosed\n");
        String output = server.run(false, "quanelin reload", "join Steve op", "as Steve quanelin admin reload");
        // The reload fails the same way from the console and from a player. The player is told,
        // and the exception still reaches the server's command handler.
        assertInOrder(output, "Done", "Error while reloading file from console", "Unhandled exception executing command 'quanelin reload'",
                "[to Steve] The Quanelin files could not be reloaded.", "Unhandled exception executing command 'quanelin admin reload'");
        // The console reload must not be reported as a success just before shutdown.
        assertFalse(output.contains("Reloaded File from console\nDisabling"));
    }

    @ParameterizedTest(name = "spigot={0}")
    @ValueSource(booleans = {false, true})
    void playerCommands(boolean spigot) throws Exception {
        // Steve is not an operator, so admin is refused until he gets quanelin.admin, and
        // avamposto takes the same subcommands as quanelin. Each tab line ends in a space to ask
        // for the next word. After help x y nothing is offered, which prints as empty completions.
        String output = new StandinRun(dir).withCamp().run(spigot, "join Steve", "as Steve quanelin", "as Steve quanelin help",
                "as Steve quanelin admin", "perm Steve quanelin.admin", "as Steve quanelin admin", "as Steve quanelin admin reload",
                "as Steve avamposto admin cooldown", "as Steve quanelin admin cooldown camp", "as Steve quanelin admin start",
                "tab Steve quanelin ", "tab Steve avamposto admin ", "tab Steve quanelin admin start ", "tab Steve quanelin help x y");
        // Commands missing their ID answer with their usage line, and cooldown on camp answers not
        // in cooldown because camp never started.
        assertInOrder(output, "[to Steve] Usage: /quanelin help",
                "[to Steve] Quanelin commands:", "[to Steve] /quanelin admin edit - open the editor",
                "[to Steve] You don't have permission to do that.",
                "[to Steve] Quanelin commands:", "[to Steve] /quanelin admin edit - open the editor",
                "[to Steve] Quanelin files reloaded.",
                "[to Steve] Usage: /quanelin admin cooldown ID",
                "[to Steve] That outpost is not in cooldown.",
                "[to Steve] Usage: /quanelin admin start ID",
                "Completions: admin, help", "Completions: reload, start, cooldown, edit", "Completions: camp", "Completions: \n");
    }

    @ParameterizedTest(name = "{1}, spigot={0}")
    @CsvSource({"false, quanelin reload", "false, as Steve quanelin admin reload", "true, as Steve quanelin admin reload"})
    void aReloadKeepsWhatWasEditedOnDiskMeanwhile(boolean spigot, String reload) throws Exception {
        StandinRun server = new StandinRun(dir);
        // Once fort is created, the file on disk is edited to give fort the displayname Fort. The
        // reload then runs from the console, or from Steve in either mode, and the edit must still
        // be in the file afterwards. The new fort has no requirements section, so the reload's
        // check generates one.
        String output = server.run(spigot, new String[]{"join Steve op", "as Steve quanelin admin edit", "click Steve 0", "chat Steve fort"},
                () -> server.write("quanelin.yml", server.read("quanelin.yml").replace("displayname: ''", "displayname: Fort")), reload);
        assertInOrder(output, "[to Steve] Outpost created.", "Quanelin: fort without requirements section, generating it...",
                "Requirements section generated and file saved.");
        assertTrue(server.read("quanelin.yml").contains("    displayname: Fort\n"));
    }

    @Test
    void theStartCheckGeneratesAMissingRequirementsSectionAndLogsMissingFields() throws Exception {
        // bad is a number, not a section, so it is reported invalid. camp has a blank displayname
        // and lacks description, rewards, boss location, mobs and requirements.
        StandinRun server = new StandinRun(dir).write("quanelin.yml", "avamposts:\n  bad: 1\n  camp:\n    region: r\n    displayname: ''\n");
        String output = server.run(false);
        assertInOrder(output, "Avamposto bad non valido", "The parameter: displayname in the section: camp its blank or null",
                "The parameter: description was not found in the section: camp", "List of: rewards not founded in the section: camp",
                "Quanelin camp without boss location", "Quanelin: camp without mobs section",
                "Quanelin: camp without requirements section, generating it...", "Requirements section generated and file saved.");
        // The generated section is disabled and has quanelin.test as its permission.
        assertTrue(server.read("quanelin.yml").contains("requirements-to-join:\n        enabled: false\n        permission: quanelin.test"));
        // A second start reads the saved section and generates nothing.
        assertTrue(server.run(false).contains("Requirements section found."));
    }

    @Test
    void aDeletedMessageKeyIsRestoredByTheReload() throws Exception {
        StandinRun server = new StandinRun(dir);
        server.run(false);
        // Renames the no-permission key, so the next start finds it missing and leaves custom-key
        // in place.
        server.write("messages.yml", server.read("messages.yml").replace("no-permission:", "custom-key:"));
        String output = server.run(false, "join Steve", "quanelin reload", "as Steve quanelin admin");
        // The key is reported and added at start, before Done, so Steve's refusal already has its
        // text.
        assertInOrder(output, "Message string not found for key: no-permission (messages.yml)", "Added message string for key: no-permission",
                "Done", "Reloaded File from console", "[to Steve] You don't have permission to do that.");
        assertTrue(server.read("messages.yml").contains("custom-key:"));
        assertTrue(server.read("messages.yml").contains("no-permission:"));
    }

    @Test
    void developerModeRewritesMessagesAndDebugShowsDebugLines() throws Exception {
        StandinRun server = new StandinRun(dir).withCamp();
        // Without debug in the config, the start prints no DEBUG line.
        String quiet = server.run(false, "mob boss1", "mob grunt", "join Steve op", "as Steve quanelin admin start camp");
        assertFalse(quiet.contains("DEBUG"));
        // Cuts messages.yml down to a single key and turns on developer mode and debug.
        server.write("messages.yml", "help: []\n").write("config.yml", "developer-mode: true\ndebug: true\n");
        String output = server.run(false, "mob boss1", "mob grunt", "join Steve op", "as Steve quanelin admin start camp");
        assertInOrder(output, "Developer mode enabled", "Done", "[Quanelin-DEBUG] Quanelin camp its not in cooldown");
        // Developer mode writes messages.yml in full again: 44 lines start with a lowercase
        // letter, which counts top-level keys and leaves out indented and list lines.
        assertEquals(44, server.read("messages.yml").lines().filter(line -> line.matches("[a-z].*")).count());
    }
}
