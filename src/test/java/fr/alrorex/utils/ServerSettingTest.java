/*
 * Checks that ConnectionHelper builds its URLs from the fr.alrorex.server property, and that the
 * sites sync URL, fetched over HTTP, serves a file written into TestServer's data folder.
 */
package fr.alrorex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.alrorex.TestServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The setting: every server URL follows the system property fr.alrorex.server, so the app reaches
 * the server stand-in the tests start.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@Test
	public void serverUrlsFollowTheSettingAndReachTheStandIn() throws Exception {
		String base = System.getProperty("fr.alrorex.server");
		assertTrue(base.startsWith("http://127.0.0.1:"));
		assertEquals(base, ConnectionHelper.BASE_URI);
		assertEquals(base + "topos_num/thumbs/7.jpg", ConnectionHelper.getDigitalGuidebookThumbnailUrl(7));
		// The space in the file name is sent percent-encoded as %20.
		assertEquals(base + "photo_topo_couv/resized/a%20b.jpg", ConnectionHelper.getGuidebookThumbnailURL("a b.jpg"));

		File data = TestServer.dataDir();
		Files.write(new File(data, "sites.json").toPath(),
				"[{\"id\": 3, \"nom\": \"Falaise\", \"idmaj\": 12}]".getBytes(StandardCharsets.UTF_8));
		URL url = ConnectionHelper.getSitesSynchronizationURL("11");
		String json = IOUtils.toString(url, StandardCharsets.UTF_8);
		// The file has a space after each colon but the check expects none, so the response is
		// JSON written anew, not the file's bytes.
		assertTrue(json, json.contains("\"nom\":\"Falaise\""));
	}
}
