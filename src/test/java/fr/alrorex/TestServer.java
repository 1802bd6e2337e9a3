package fr.alrorex;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * Test support: the one server stand-in (fr.alrorex.server.TopoServer, data folder format at its
 * top) of the test JVM, on the port Maven reserved and gave to ConnectionHelper.BASE_URI through the
 * system property fr.alrorex.server. Robolectric loads test classes once per sandbox, so the server
 * is started from the system class loader and its data folder is kept in the system property
 * fr.alrorex.server.data for the later sandboxes.
 */
public class TestServer {
	private static final String DATA_PROPERTY = "fr.alrorex.server.data";

	/** Starts the server on the first call; returns the data folder tests write their data into. */
	public static File dataDir() {
		// The System properties object is the same in every sandbox, so locking it keeps two
		// sandboxes from starting two servers.
		synchronized (System.getProperties()) {
			try {
				String data = System.getProperty(DATA_PROPERTY);
				if (data == null) {
					File dir = Files.createTempDirectory("topo-server").toFile();
					// The property must be an absolute URL with an explicit port; without a port
					// getPort gives -1.
					int port = new URL(System.getProperty("fr.alrorex.server")).getPort();
					// The system class loader keeps one server class across sandboxes, which each
					// reload the test classes.
					Class<?> server = ClassLoader.getSystemClassLoader().loadClass("fr.alrorex.server.TopoServer");
					server.getMethod("start", File.class, int.class).invoke(null, dir, port);
					data = dir.getAbsolutePath();
					// Recorded only after a successful start, so a failed start is tried again on
					// the next call.
					System.setProperty(DATA_PROPERTY, data);
				}
				return new File(data);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot start the server stand-in", e);
			}
		}
	}
}
