// Stand-in for the radar image host, which can't be reached here: once serveFrom(folder) is
// called, the app's own https URLs on that host read the file of the same name (VMI.JPEG,
// VMI_1.JPEG ... VMI_96.JPEG) from the folder; a missing file fails as a missing page would.
// Other hosts go on to the JDK's own handler.
package radarhost;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class RadarHost {

    static final String HOST = "www.protezionecivile.gov.it";

    // The factory can be set once per JVM, while each Robolectric sandbox loads its own copy of
    // this class: the folder is kept JVM-wide, in a system property.
    static final String FOLDER = "radarhost.folder";

    private RadarHost() {
    }

    public static synchronized void serveFrom(File folder) throws IOException {
        System.setProperty(FOLDER, folder.getAbsolutePath());
        // Made before the factory is set, so it keeps the JDK's own https handler.
        final URL jdkHttps = new URL("https://" + HOST + "/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(jdkHttps) : null);
        } catch (Error alreadySet) {
            // an earlier call set it, and it reads the folder set above
        }
    }

    static class Handler extends URLStreamHandler {
        private final URL jdkHttps;

        Handler(URL jdkHttps) {
            this.jdkHttps = jdkHttps;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOST.equals(url.getHost())) {
                return new URL(jdkHttps, url.toString()).openConnection();
            }
            String name = new File(url.getPath()).getName();
            // This is a file connection, not the HttpsURLConnection the real host gives, so it has
            // no response code; a missing file throws FileNotFoundException when read.
            return new File(System.getProperty(FOLDER), name).toURI().toURL().openConnection();
        }
    }
}
