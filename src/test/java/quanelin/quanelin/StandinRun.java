package quanelin.quanelin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A fresh stand-in server folder (see stubs/) holding the built plug-in: console lines go in, and
 * what the server printed comes out, as a user types and reads them.
 */
final class StandinRun {
    private final Path dir;

    StandinRun(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("plugins/Quanelin"));
        // The plug-in must be built first. Files.copy does not overwrite, so a second StandinRun
        // on the same folder throws here.
        Files.copy(Path.of("target/Quanelin-1.1.jar"), dir.resolve("plugins/Quanelin-1.1.jar"));
    }

    Path file(String name) {
        return dir.resolve("plugins/Quanelin/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name));
    }

    StandinRun write(String name, String text) throws IOException {
        Files.writeString(file(name), text);
        return this;
    }

    /** Writes the test outpost "camp" (region campregion) into quanelin.yml. */
    StandinRun withCamp() throws IOException {
        try (InputStream in = StandinRun.class.getResourceAsStream("/quanelin-camp.yml")) {
            // The resource must be on the test class path. If it is missing, in is null and this
            // throws.
            return write("quanelin.yml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    String run(boolean spigot, String... lines) throws Exception {
        return run(spigot, lines, null);
    }

    /**
     * Once the server has handled the lines, {@code meanwhile} runs, as an admin who edits a file by
     * hand while the server is up; then the server gets the lines that follow.
     */
    String run(boolean spigot, String[] lines, Callable<?> meanwhile, String... then) throws Exception {
        // Both jar paths are relative to the working directory of the tests, while the server
        // itself runs inside dir.
        Process process = new ProcessBuilder("java", "-jar", Path.of("stubs/target/standin-server-1.0.jar").toAbsolutePath().toString(), spigot ? "--spigot" : "--paper")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            if (meanwhile != null) {
                // No plug-in handles "meanwhile", so the server says so once the lines before it ran.
                in.write("meanwhile\n".getBytes(StandardCharsets.UTF_8));
                in.flush();
                // The marker line is not kept. If the server ends before printing it, the loop
                // stops at the end of the output.
                for (String line = out.readLine(); line != null && !line.equals("Unknown command: meanwhile"); line = out.readLine()) {
                    output.append(line).append('\n');
                }
                meanwhile.call();
                in.write((String.join("\n", then) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // The output is drained before waiting, so a full pipe cannot block the server.
        out.lines().forEach(line -> output.append(line).append('\n'));
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the server did not stop");
        return output.toString();
    }

    /** Each part is printed, in this order. */
    static void assertInOrder(String output, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = output.indexOf(part, from);
            assertTrue(at >= 0, "expected after position " + from + ": " + part + "\n--- output:\n" + output);
            // The search goes on from the end of the match, so a part listed twice must be printed
            // twice.
            from = at + part.length();
        }
    }

    static int count(String output, String part) {
        // Limit -1 keeps trailing empty strings, so a match at the very end still counts:
        // splitting "x.x" on "x" gives three parts, which is two matches. Pattern.quote makes
        // characters such as [ literal.
        return output.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
