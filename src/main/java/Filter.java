/*
 * Makes read yield a prepend file's contents, then the wrapped input, then an append file's
 * contents. The files come from the setters or from parameters named prepend and append, resolved
 * in read while a reader is unset. chain passes the parameters and both open readers to the new
 * filter, and close closes them before the wrapped input.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.apache.tools.ant.filters.BaseParamFilterReader;
import org.apache.tools.ant.filters.ChainableReader;
import org.apache.tools.ant.types.Parameter;

public class Filter extends BaseParamFilterReader implements ChainableReader {

    /**
     * Null until a file or error text is opened; read drains pre first and app last.
     */
    Reader pre = null, app = null;
    public Filter() {
        super();
    }
    public Filter(Reader in) {
        super(in);
    }

    public final Reader chain(final Reader reader) {
        final Filter f = new Filter(reader);
        // The chained reader takes over this one's parameters and the files they opened.
        f.setParameters(getParameters() == null ? new Parameter[0] : getParameters());
        f.pre = pre;
        f.app = app;
        return f;
    }

    // Parameters

    public void setAppend(String file) {
        try {
            app = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            // A file that can't be opened is replaced by the exception text in brackets, so the
            // message appears in the filtered output.
            app = new StringReader((new StringBuffer()).
                    append("[Error occured: ").
                    append(ioe).
                    append("]").toString());
            ioe.printStackTrace();
        }
    }

    public void setPrepend(String file) {
        try {
            pre = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            pre = new StringReader((new StringBuffer()).
                    append("[Error occured: ").
                    append(ioe).
                    append("]").toString());
            ioe.printStackTrace();
        }
    }

    public int read() throws IOException {
        Parameter[] params = getParameters();
        
        // Checked on every call, but a parameter only applies while its reader is null, so an
        // earlier setter call takes precedence.
        for (int i = 0; i < params.length; i++) {
            if (app == null && params[i].getName().equals("append"))
                setAppend(params[i].getValue()); 
            if (pre == null && params[i].getName().equals("prepend"))
                setPrepend(params[i].getValue()); 
        }

        int result = -1;
        if (pre != null) result = pre.read();
        if (result == -1) result = super.read();
        if (result == -1 && app != null) result = app.read();
        return result;
    }

    public void close() throws IOException {
        if (pre != null) pre.close();
        if (app != null) app.close();
        super.close();
    }
}
