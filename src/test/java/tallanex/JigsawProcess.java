package tallanex;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A Jigsaw program started as the README says, from a copy of its shipped root (proxy/Jigsaw or
 * server/Jigsaw) on a free loopback port, with the repository root as working directory.
 */
public class JigsawProcess {
    public final File root;
    public final int port;
    private Process process;
    /** Started with no display, as on a machine without one. */
    public boolean headless;

    public JigsawProcess(String shipped, Map<String, String> settings) throws Exception {
        root = Files.createTempDirectory("jigsaw").toFile();
        Path from = new File(shipped).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>)files::iterator) {
                Path to = root.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else if (!p.toString().contains("/config/stores/")) Files.copy(p, to);
            }
        }
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // A root name that an earlier setup saved in the working tree is left out.
        Path file = new File(root, "config/http-server.props").toPath();
        StringBuilder props = new StringBuilder(Files.readString(file)
            .replaceAll("(?m)^org\\.w3c\\.jigsaw\\.root\\.name=.*$", ""));
        props.append("\norg.w3c.jigsaw.port=").append(port).append('\n');
        settings.forEach((k, v) -> props.append(k).append('=').append(v).append('\n'));
        Files.writeString(file, props);
        start();
    }

    public void start() throws Exception {
        ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                                               "org.w3c.jigsaw.Main", "-root", root.getAbsolutePath());
        if (headless) pb.environment().remove("DISPLAY");
        process = pb.redirectErrorStream(true).redirectOutput(new File(root, "out.log")).start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("Jigsaw did not start: " + log());
    }

    /** Stops it as a user would (SIGTERM), so that it saves its state. */
    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    public String log() throws IOException {
        return Files.readString(new File(root, "out.log").toPath());
    }

    /** A GET, straight or through this program as proxy, with Basic credentials user:pw. */
    public HttpURLConnection get(String url, boolean proxied, String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection(proxied
            ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port))
            : Proxy.NO_PROXY);
        if (user != null)
            c.setRequestProperty(proxied ? "Proxy-Authorization" : "Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
        return c;
    }

    public String local(String path, String user) throws IOException {
        return body(get("http://127.0.0.1:" + port + path, false, user));
    }

    public static String body(HttpURLConnection c) throws IOException {
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
                          .readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void delete(File dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
