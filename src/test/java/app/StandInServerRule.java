/*
 * JUnit rule that starts a Python server as a child process around each test that uses it. It
 * reads the server's address from the first output line, publishes it through system properties
 * and keeps draining the output. after clears those properties and kills the process. Tests can
 * also GET from the server and drop PDFs into its data folder.
 */
package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.rules.ExternalResource;

/**
 * Starts the local stand-in server (stubs/server/standin_server.py) on a free loopback port with
 * a fresh data folder, points the app's settings faxapp.server and server_url at it, and stops it
 * afterwards. Extra command-line options (e.g. "--fax-key", "k") are passed on.
 */
public class StandInServerRule extends ExternalResource {
    /**
     * Captures the scheme, loopback host and port as printed by the server.
     */
    private static final Pattern ADDRESS = Pattern.compile("(http://127\\.0\\.0\\.1:\\d+)");

    private final List<String> options;
    private Process process;
    public File dataDir;
    public String baseUrl;

    public StandInServerRule(String... options) {
        this.options = Arrays.asList(options);
    }

    @Override
    protected void before() throws Throwable {
        // A new temporary folder for each test, so runs do not see each other's files; it is not
        // deleted afterwards.
        dataDir = Files.createTempDirectory("standin").toFile();
        // The script path is resolved against the JVM's working directory; port 0 lets the server
        // choose a free port.
        List<String> command = new ArrayList<>(Arrays.asList("python3",
                new File("stubs/server/standin_server.py").getAbsolutePath(),
                "--port", "0", "--data", dataDir.getAbsolutePath()));
        command.addAll(options);
        // stderr is merged into stdout, so an error printed at start-up becomes the first line and
        // ends up in the exception message.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line; null means it exited without any output.
        String line = out.readLine();
        Matcher m = line == null ? null : ADDRESS.matcher(line);
        if (m == null || !m.find()) {
            process.destroy();
            throw new IOException("stand-in server did not start: " + line);
        }
        baseUrl = m.group(1);
        System.setProperty("faxapp.server", baseUrl);
        System.setProperty("server_url", baseUrl);
        // Keeps reading the output so the server never blocks on a full pipe; as a daemon thread
        // it cannot keep the JVM running.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server's log is not needed
                }
            } catch (IOException ignored) {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    protected void after() {
        System.clearProperty("faxapp.server");
        System.clearProperty("server_url");
        if (process != null) {
            process.destroy();
        }
    }

    /** The body of a GET on the fax provider's API, with its (empty) basic credentials. */
    public String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic Og==");
        // The \A delimiter makes the whole body a single token. An empty body makes next() throw,
        // and an error status makes getInputStream throw.
        try (Scanner scanner = new Scanner(connection.getInputStream(), StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** A one-page PDF at cloud/<path> of the data folder, where the cloud drive APIs serve it. */
    public void seed(String path) throws Exception {
        File file = new File(dataDir, "cloud/" + path);
        // mkdirs lets nested paths work on a fresh data folder.
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(file);
        }
    }
}
