package tallanex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a main class of the project in its own JVM, as its users start it. */
public class Tools {
    public int exit;
    public String out;

    public static Tools run(File dir, String... mainAndArgs) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            "java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(mainAndArgs));
        Process proc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        Tools t = new Tools();
        t.out = new String(proc.getInputStream().readAllBytes());
        t.exit = proc.waitFor();
        return t;
    }
}
