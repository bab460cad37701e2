import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.tools.ant.filters.BaseParamFilterReader;
import org.apache.tools.ant.filters.ChainableReader;
import org.apache.tools.ant.types.Parameter;

/**
 * Filter that surrounds the wrapped stream with the content of a prepend file and an append file,
 * both named by filter parameters.
 */
public class Filter extends BaseParamFilterReader implements ChainableReader {

    InputStream pre = null, app = null;
    public Filter() {
        super();
    }
    public Filter(Reader in) {
        super(in);
    }

    public final Reader chain(final Reader reader) {
        final Filter f = new Filter(reader);
        return f;
    }

    // Parameters

    public void setAppend(String file) {
        try {
            app = new FileInputStream(file);
        } catch (IOException ioe) {
            // An unreadable file does not stop the build. Its error text is emitted in place of
            // the file's content.
            app = new ByteArrayInputStream((new StringBuffer()).
                    append("[Error occured: ").
                    append(ioe).
                    append("]").toString().getBytes());
            ioe.printStackTrace();
        }
    }

    public void setPrepend(String file) {
        try {
            pre = new FileInputStream(file);
        } catch (IOException ioe) {
            pre = new ByteArrayInputStream((new StringBuffer()).
                    append("[Error occured: ").
                    append(ioe).
                    append("]").toString().getBytes());
            ioe.printStackTrace();
        }
    }

    public int read() throws IOException {
        Parameter[] params = getParameters();
        
        for (int i = 0; i < params.length; i++) {
            // The null checks open each file only once, though the parameters are scanned on every
            // read.
            if (app == null && params[i].getName().equals("append"))
                setAppend(params[i].getValue()); 
            if (pre == null && params[i].getName().equals("prepend"))
                setPrepend(params[i].getValue()); 
        }

        int result = -1;
        // Output order is the prepend content, then the wrapped reader, then the append content.
        // Each source is used only after the one before it returns -1.
        if (pre != null) result = pre.read();
        if (result == -1) result = super.read();
        if (result == -1 && app != null) result = app.read();
        return result;
    }
}
