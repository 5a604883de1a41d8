/*
 * Saves a downloaded stream to a file the user picks in a blocking save dialog, prompts for and
 * caches Basic authorization headers, and compares URLs by protocol, file, port and host. The last
 * chosen directory and the header cache are static, so every instance shares them. The owning
 * Frame for both dialogs is found once, in the constructor.
 */
package app.html;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

final class DownloadSaver implements FilenameFilter {
    private FileDialog dialog;
    private Frame frame;
    private static String lastDirectory;

    /**
     * Keyed by the prompt text passed to getBasicAuth; entries stay until removeAuth drops them.
     */
    private static Hashtable authCache = new Hashtable();

    DownloadSaver(Component parent) {
        frame = findFrame(parent);
    }

    /**
     * A cached header is returned without prompting. If the login dialog yields a null name or
     * password, null is returned and nothing is cached, so the next call prompts again.
     */
    final synchronized String getBasicAuth(String text) {
        String basicAuth = null;
        if ((basicAuth = (String) authCache.get(text)) == null) {
            LoginDialog dialog = new LoginDialog(frame, text);

            String name = dialog.getLogin();
            String password = dialog.getPassword();
            if (name == null || password == null) {
                basicAuth = null;
            } else {
                // For name "a" and password "b" this gives "Basic YTpi"; getBytes uses the
                // platform default charset.
                basicAuth = "Basic " + java.util.Base64.getEncoder().encodeToString((name + ":" + password).getBytes());

                authCache.put(text, basicAuth);
            }
        }
        return basicAuth;
    }

    final void save(InputStream source) throws IOException {

        BufferedInputStream in = new BufferedInputStream(source);

        dialog = new FileDialog(frame, "Save to file", FileDialog.SAVE);

        // The first save starts in user.dir; later saves start wherever the previous save went.
        if (lastDirectory == null) {
            setLastDirectory(System.getProperty("user.dir"));
        }

        dialog.setDirectory(lastDirectory);
        dialog.setFilenameFilter(this);

        // This blocks
        dialog.show();

        if (dialog.getFilenameFilter() != this) {
            throw new RuntimeException("Internal Error");
        }

        // A null file means the dialog was cancelled, so nothing is written.
        if (dialog.getFile() == null) {
            return;
        }

        setLastDirectory(dialog.getDirectory());

        FileOutputStream out = null;
        try {
            File dir = new File(dialog.getDirectory());
            File file = new File(dir, dialog.getFile());
            out = new FileOutputStream(file);

            // Copy IN to the file

            int c;
            // Copies one byte at a time; the BufferedInputStream keeps these reads from hitting
            // the source stream each time.
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            in.close();
            out.close();
        } finally {
            // A file that cannot be written or a failed copy goes on to the caller.
            try {
                // Closing again here covers the failure path; close errors are swallowed so the
                // copy's own exception is the one that propagates.
                in.close();
            } catch (IOException e) {
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    //
    //  Allow any Filename
    //
    public final boolean accept(File dir,  String name) {
        return true;
    }

    synchronized private void setLastDirectory(String s) {
        lastDirectory = s;
    }

    /**
     * Checks parent itself first, then its ancestors; returns null when none is a Frame.
     */
    private static Frame findFrame(Component parent) {
        Component p = parent;

        while (p != null) {
            if (p instanceof Frame) {
                return (Frame) p;
            }
            p = p.getParent();
        }

        return null;
    }

    static void removeAuth(String key) {
        authCache.remove(key);
    }

    static boolean sameResource(URL a, URL b) {
        if ((a == null) || (b == null)) {
            return false;
        }

        /* check if same protocol, filename, port and host */
        if (!(a.getProtocol().equals(b.getProtocol()))) {
            return false;
        }
        if (!(a.getFile().equals(b.getFile()))) {
            return false;
        }
        if (a.getPort() != b.getPort()) {
            return false;
        }

        String hostA = a.getHost();
        String hostB = b.getHost();

        if ((hostA == null) || (hostA.equals(""))) {
            hostA = "localhost";
        }
        if ((hostB == null) || (hostB.equals(""))) {
            hostB = "localhost";
        }

        if (hostA.equals(hostB)) {
            return true;
        }

        return false;
    }
}
