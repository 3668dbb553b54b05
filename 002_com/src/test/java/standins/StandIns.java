package standins;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import org.junit.rules.ExternalResource;

/**
 * Test helper: the stand-ins' data folder (ENM_DATA, set by the build) and the EnTier service
 * stand-in (stubs/entier_service.py) on 127.0.0.1:4005.
 */
public final class StandIns {
    public static final File STUBS = new File(System.getProperty("stubs.dir"));
    public static final File DATA = new File(System.getenv("ENM_DATA"));

    private StandIns() {
    }

    /** Replaces the data folder's contents with a copy of stubs/sample. */
    public static void freshData() throws IOException {
        DATA.mkdirs();
        for (File file : DATA.listFiles()) {
            file.delete();
        }
        for (File file : new File(STUBS, "sample").listFiles()) {
            Files.copy(file.toPath(), new File(DATA, file.getName()).toPath());
        }
    }

    /** The lines of a file in the data folder, e.g. ecmd.cfg. */
    public static List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(DATA, name).toPath());
    }

    /** The first line of a data file that starts with the prefix, or null. */
    public static String line(String name, String prefix) throws IOException {
        return read(name).stream().filter(line -> line.startsWith(prefix)).findFirst().orElse(null);
    }

    /** Replaces text in a data file, which must hold it. */
    public static void edit(String name, String from, String to) throws IOException {
        Path file = new File(DATA, name).toPath();
        String text = new String(Files.readAllBytes(file));
        assertTrue(name + " holds " + from, text.contains(from));
        Files.write(file, text.replace(from, to).getBytes());
    }

    /** Adds lines at the end of a data file, made if missing. */
    public static void add(String name, String... lines) throws IOException {
        Files.write(new File(DATA, name).toPath(), Arrays.asList(lines), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    /** Runs the ecmd stand-in on PATH with the arguments (split at blanks); returns its exit value. */
    public static int ecmd(String args) throws Exception {
        return new ProcessBuilder(("ecmd " + args).split(" ")).inheritIO().start().waitFor();
    }

    /**
     * A rule (@Rule, or @ClassRule for a class that shares one service): a fresh data folder and
     * the service stand-in running before, the service stopped after.
     */
    public static Service service() {
        return new Service();
    }

    /** The service stand-in as a rule; a test may stop and start it again. */
    public static final class Service extends ExternalResource {
        private Process process;

        @Override
        protected void before() throws Exception {
            freshData();
            start();
        }

        @Override
        protected void after() {
            stop();
        }

        /** Starts the service stand-in and waits until it listens. */
        public void start() throws Exception {
            process = new ProcessBuilder("python3", new File(STUBS, "entier_service.py").getPath(),
                    System.getProperty("native.library")).inheritIO().start();
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("127.0.0.1", 4005)) {
                    return;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
            stop();
            throw new IllegalStateException("the EnTier service stand-in did not start");
        }

        /** Stops the service stand-in and waits until it has ended. */
        public void stop() {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
