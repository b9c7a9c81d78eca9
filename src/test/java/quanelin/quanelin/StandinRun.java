package quanelin.quanelin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
            return write("quanelin.yml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    String run(boolean spigot, String... lines) throws Exception {
        Process process = new ProcessBuilder("java", "-jar", Path.of("stubs/target/standin-server-1.0.jar").toAbsolutePath().toString(), spigot ? "--spigot" : "--paper")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the server did not stop");
        return output;
    }

    /** Each part is printed, in this order. */
    static void assertInOrder(String output, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = output.indexOf(part, from);
            assertTrue(at >= 0, "expected after position " + from + ": " + part + "\n--- output:\n" + output);
            from = at + part.length();
        }
    }

    static int count(String output, String part) {
        return output.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
