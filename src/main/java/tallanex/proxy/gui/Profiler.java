package tallanex.proxy.gui;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.util.Base64;

public class Profiler
{
    public static boolean debug = true;

    /**
     * Create the Mozilla profile <i>profile</i> with the Mozilla
     * application <i>application</i> and enhance it,
     * i.e. create all neccessary entries for the proxy.
     * The profile is searched below the directory <i>directory</i>;
     * its sidebar gets a panel for the context /role.
     */
    public static boolean createProfile (String application,
        String directory, String profile)
    throws IOException
    {
        /* Replace spaces by underscores. */
        Runtime r = Runtime.getRuntime();
        Process p = null;
        String origProfile = profile;
        profile = profile.replace(' ', '_');
        try
        {
            p = r.exec (new String[]{application, "-CreateProfile", profile});
            p.waitFor();
        }
        catch (Exception e)
        {
            if (debug) e.printStackTrace();
            return false;
        }

        /* Take a guess at profile directory. */
        /* Standard Mozilla location. */
        File profileDir = null;
        profileDir = new File (directory+"/.mozilla/"+profile+"/.");
        if (!profileDir.exists())
            /* Phoenix location. */
            profileDir = new File (directory+"/.phoenix/"+profile+"/.");
        if (!profileDir.exists())
            /* Alternative Mac Mozillas location. */
            profileDir = new File (directory+"/Library/Mozilla/Profiles/"
                +profile+"/.");
        if (!profileDir.exists())
            /* Alternative Mac Mozillas location. */
            profileDir = new File (directory+
                "/Library/Phoenix/Profiles/"+profile+"/.");
        if (!profileDir.exists())
        {   /* This could be Windows. KISS. */
            File workingDirectory = new File (directory);
            File[] possibleRoots = workingDirectory.listFiles();
            for (int i = 0; i < possibleRoots.length; i ++)
                if ((profileDir = new File(possibleRoots[i],
                        "/Mozilla/Profiles/"+profile+"/.")).exists() ||
                    (profileDir = new File(possibleRoots[i],
                        "/Phoenix/Profiles/"+profile+"/.")).exists())
                    break;
        }
        if (!profileDir.exists())
            /* Forget the guess, make one last stab. */
            profileDir = new File (directory+"/Mozilla/Profiles/"
                +profile+"/.");
        if (!profileDir.exists())
        {
            if (debug) System.out.println ("Profiler Error: "
                +profileDir.getPath()+" does not exist.");
            return false;
        }

        /* Need profile. */
        File[] ret = profileDir.listFiles();
        if (ret.length != 1)
        {
            if (debug) System.out.println ("Profiler Error: "
                +profileDir.getPath()+" does not contain files.");
            return false;
        }
        profileDir = ret [0];
        if (!profileDir.exists())
        {
            if (debug) System.out.println ("Profiler Error: "
                +profileDir.getPath()+" does not exist.");
            return false;
        }

        /* Enhance profile. */
        File oldFile;
        File newFile;
        File signonFile;
        File oldPanels;
        File newPanels;
        InputStream iis;
        OutputStream os;
        DataInput di;
        int i;

        /* There has to be prefs.js. */
        oldFile = new File (profileDir, "prefs.js");
        if (!oldFile.exists())
        {
            if (debug) System.out.println ("Profiler Error: "
                +oldFile.getPath()+" does not exist.");
            return false;
        }

        /* There maybe must not be prefs.new. */
        newFile = new File (profileDir, "prefs.new");
        if (newFile.exists())
        {
            if (debug) System.out.println ("Profiler Error: "
                +newFile.getPath()+" does exist.");
            return false;
        }

        /* There may generated.s. */
        signonFile = new File (profileDir, "generated.s");
        if (signonFile.exists())
            /* Already initialized. */
            return true;

        /* There has to be panels.rdf. */
        oldPanels = new File (profileDir, "panels.rdf");
        if (!oldPanels.exists())
        {
            if (debug) System.out.println ("Profiler Error: "
                +oldPanels.getPath()+" does not exist.");
            return false;
        }
        /* There maybe must not be panels.new. */
        newPanels = new File (profileDir, "panels.new");
        if (newPanels.exists())
        {
            if (debug) System.out.println ("Profiler Error: "
                +newPanels.getPath()+" does exist.");
            return false;
        }

        /* Copy old prefs.js file... */
        iis = new FileInputStream (oldFile);
        os  = new FileOutputStream (newFile);
        i = 0;
        while (-1 != (i = iis.read()))
            os.write (i);
        iis.close();

        /* ...and append proxy stuff. */
        os.write (("user_pref(\"network.proxy.http\", \"localhost\");\n").getBytes());
        os.write (("user_pref(\"network.proxy.http_port\", 8004);\n").getBytes());
        os.write (("user_pref(\"network.proxy.no_proxies_on\", \"\");\n").getBytes());
        os.write (("user_pref(\"network.proxy.type\", 1);\n").getBytes());
        os.write (("user_pref(\"signon.SignonFileName\", \"generated.s\");\n").getBytes());
        os.write (("user_pref(\"wallet.caveat\", true);\n").getBytes());
        /* Finish the new prefs.js file. */
        os.close();

        /* Replace prefs.js by prefs.new. */
        oldFile.delete();
        newFile.renameTo (oldFile);

        /* Create signon file for proxy. */
        os = new FileOutputStream (signonFile);
        os.write (("#2c\n").getBytes());
        os.write (("."+"\n").getBytes());
        os.write (("localhost:8004 (Proxy)"+"\n").getBytes());
        os.write (("\\=username=\\"+"\n").getBytes());
        os.write (("~"+encodeBuffer(origProfile.getBytes())).getBytes());
        os.write (("*\\=password=\\"+"\n").getBytes());
        os.write (("~"+encodeBuffer(origProfile.getBytes())).getBytes());
        os.write (("."+"\n").getBytes());
        os.close();

        /* Copy old panels.rdf file. */
        iis = new FileInputStream (oldPanels);
        di = new DataInputStream (iis);
        os = new FileOutputStream (newPanels);

        final String[] cmpl = {
            /* target lines where to insert the new lines */
            /* ========================================== */
            "<RDF:li resource=\"urn:sidebar:panel:history\"/>", "</RDF:RDF>"
        };
        final String[][] lineArr = {
            /* lines replacing the target line, each prefixed with
             * the text in front of the target */
            /* ================================ */
            { "<RDF:li resource=\"urn:sidebar:panel:history\"/>",
              "<RDF:li resource=\"urn:sidebar:panel:role\"/>" },
            { "  <RDF:Description about=\"urn:sidebar:panel:role\">",
            "    <NC:title>Rolle</NC:title>",
            "    <NC:content>http://localhost:8004/role</NC:content>",
            "  </RDF:Description>",
            "</RDF:RDF>" }
        };
        String line;
        int index;
        int k;
        int l;
        boolean progress;

        /* insert all missing stuff */
        while (null != (line = di.readLine()))
        {
            progress = false;
            for (k = 0; k < cmpl.length; k ++)
            { /* for all entry targets, do */
                if (-1 == (index = line.indexOf (cmpl[k])))
                { /* if there is no entry of current target, do */
                    /* visit next entry target */
                }
                else
                { /* else there is an entry of current target, do */
                    /* take only the area before the entry */
                    line = line.substring (0, index);
                    /* print ident + charlines */
                    for (l = 0; l < lineArr[k].length; l ++)
                    {
                        os.write ((line+lineArr[k][l]+"\n").
                            getBytes());
                    }
                    progress = true;
                    break;
                }
            }
            if (! progress)
                os.write (((line+"\n").getBytes()));
        }

        /* Finished the new panels.rdf file. */
        iis.close();
        os.close();

        /* Replace panels.rdf by panels.new. */
        oldPanels.delete();
        newPanels.renameTo (oldPanels);
        return true;
    }

    /** Base64 of data in lines of 76 characters, each ended by the line separator. */
    private static String encodeBuffer(byte[] data) {
        String nl = System.lineSeparator();
        return Base64.getMimeEncoder(76, nl.getBytes()).encodeToString(data) + nl;
    }
}
