/*
 * Tests Profiler.createProfile against the browser program stubs/mozilla. A generated shell
 * wrapper runs it with HOME set to a fresh temporary folder, so the profiles it creates land under
 * that folder's .mozilla directory. One test checks the three files written into a new profile:
 * proxy settings in prefs.js, stored credentials in generated.s and a role sidebar in panels.rdf.
 * The other test checks the refusals, after which nothing has been written.
 */
package tallanex.proxy.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;

/** Profiler against the browser stand-in stubs/mozilla, in a home folder of its own. */
public class ProfilerTest {
    File home;
    String mozilla;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        File wrapper = new File(home, "mozilla");
        // The wrapper sets HOME and then replaces itself with the browser program, passing every
        // argument on; single quotes keep paths that contain spaces together.
        Files.writeString(wrapper.toPath(), "#!/bin/sh\nHOME='" + home + "' exec '"
                          + new File("stubs/mozilla").getAbsolutePath() + "' \"$@\"\n");
        wrapper.setExecutable(true);
        mozilla = wrapper.getPath();
    }

    private File profile(String name) {
        // Each profile is expected to be one subfolder under .mozilla/<name>, and the first entry
        // listed is taken as that folder.
        return new File(home, ".mozilla/" + name).listFiles()[0];
    }

    @Test
    public void createsProxyProfile() throws Exception {
        // The profile name "Mein Einkauf" appears in the folder name as Mein_Einkauf, while the
        // credentials keep the original name.
        assertTrue(Profiler.createProfile(mozilla, home.getPath(), "Mein Einkauf"));
        File dir = profile("Mein_Einkauf");
        String prefs = Files.readString(new File(dir, "prefs.js").toPath());
        assertTrue(prefs.startsWith("// Mozilla User Preferences\n"));
        assertTrue(prefs.contains("user_pref(\"network.proxy.http\", \"localhost\");\n"
                                  + "user_pref(\"network.proxy.http_port\", 8004);\n"));
        // The stored user name and password are both the Base64 form of the profile name, filed
        // under the realm "localhost:8004 (Proxy)".
        String b64 = Base64.getEncoder().encodeToString("Mein Einkauf".getBytes());
        assertEquals("#2c\n.\nlocalhost:8004 (Proxy)\n\\=username=\\\n~" + b64 + "\n*\\=password=\\\n~"
                     + b64 + "\n.\n", Files.readString(new File(dir, "generated.s").toPath()));
        String panels = Files.readString(new File(dir, "panels.rdf").toPath());
        assertTrue(panels.contains("    <RDF:li resource=\"urn:sidebar:panel:history\"/>\n"
                                   + "    <RDF:li resource=\"urn:sidebar:panel:role\"/>\n"));
        assertTrue(panels.endsWith("    <NC:content>http://localhost:8004/role</NC:content>\n"
                                   + "  </RDF:Description>\n</RDF:RDF>\n"));
        assertFalse(new File(dir, "prefs.new").exists() || new File(dir, "panels.new").exists());
    }

    @Test
    public void refusesWithoutProfileOrWithPrefsNew() throws Exception {
        // The command "true" exits without creating any profile, so createProfile has to report
        // failure.
        assertFalse(Profiler.createProfile("true", home.getPath(), "none"));
        new ProcessBuilder(mozilla, "-CreateProfile", "work").start().waitFor();
        File dir = profile("work");
        String prefs = Files.readString(new File(dir, "prefs.js").toPath());
        // A prefs.new already in the profile makes createProfile refuse. prefs.js stays exactly as
        // before and no generated.s is written.
        Files.writeString(new File(dir, "prefs.new").toPath(), "");
        assertFalse(Profiler.createProfile(mozilla, home.getPath(), "work"));
        assertEquals(prefs, Files.readString(new File(dir, "prefs.js").toPath()));
        assertFalse(new File(dir, "generated.s").exists());
    }
}
