/*
 * Tests AndroidUtils helpers in isolation: decrypt on data encrypted by the local AES helper,
 * accent folding, progress percentages, parsing of space-separated ids, and zip extraction into a
 * temporary folder.
 */
package fr.alrorex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The rules of AndroidUtils that the download, viewer, sync and search jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * The AES key is the 32-byte SHA-256 digest of the key string, with ECB mode and PKCS5
	 * padding; decrypt must derive its key the same way for the round trip to pass.
	 */
	private static byte[] encrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
		return cipher.doFinal(data);
	}

	@Test
	public void decryptGivesTheDataBackOnlyWithItsKey() throws Exception {
		byte[] svg = "<svg><path id=\"r1\" d=\"M0 0L10 10\"/></svg>".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = encrypt(svg, "topo.sample");
		assertArrayEquals(svg, AndroidUtils.decrypt(encrypted, "topo.sample"));
		// A wrong key gives null rather than an exception or garbled bytes; the truncated copy, 5
		// bytes and so not a whole 16-byte block, gives null too.
		assertNull(AndroidUtils.decrypt(encrypted, "imgtopo.sample"));
		assertNull(AndroidUtils.decrypt(Arrays.copyOf(encrypted, 5), "topo.sample"));
	}

	@Test
	public void normalizeFoldsAccentsAndKeepsNull() {
		assertEquals("Ceuse Ecrins", AndroidUtils.normalize("Céüse Écrins"));
		assertNull(AndroidUtils.normalize(null));
	}

	@Test
	public void computeProgressCopesWithUnknownTotals() {
		// 1 of 2 gives 50; a total of 0 or below gives 0 instead of a division by zero.
		assertEquals(50, AndroidUtils.computeProgress(1, 2));
		assertEquals(0, AndroidUtils.computeProgress(3, 0));
		assertEquals(0, AndroidUtils.computeProgress(3, -1));
	}

	@Test
	public void recentIdsKeepTheirOrderAndCanChange() {
		assertEquals(Arrays.asList(9, 2, 5), new ArrayList<>(AndroidUtils.fromStringToIntegers("9 2 5")));
		// The result for null must accept add, so it is an empty modifiable collection and not an
		// immutable one, which would throw.
		AndroidUtils.fromStringToIntegers(null).add(1);
		assertEquals(0, AndroidUtils.fromStringToIntegers("").size());
	}

	@Test
	public void zipHelpersExtractWhatTheZipHolds() throws Exception {
		File zip = mFolder.newFile("g.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The directory entry comes first, so getFirstNonNullFileFromZip has to skip it.
			out.putNextEntry(new ZipEntry("dir/"));
			out.putNextEntry(new ZipEntry("dir/1_2.dat"));
			out.write(new byte[]{1, 2, 3});
			out.putNextEntry(new ZipEntry("1.jpg"));
			out.write(new byte[]{4});
		}
		File dest = mFolder.newFolder("guidebook");
		AndroidUtils.unzipAll(zip.getAbsolutePath(), dest.getAbsolutePath());
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dest, "dir/1_2.dat").toPath()));
		assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(dest, "1.jpg").toPath()));

		// The first file entry, past the directory one, is the one extracted.
		ZipInputStream first = AndroidUtils.getFirstNonNullFileFromZip(new ByteArrayInputStream(Files.readAllBytes(zip.toPath())));
		ByteArrayOutputStream extracted = new ByteArrayOutputStream();
		// Copies the current entry's bytes to any OutputStream, here an in-memory one.
		AndroidUtils.writeExtractedFileToDisk(first, extracted);
		assertArrayEquals(new byte[]{1, 2, 3}, extracted.toByteArray());
		// An empty stream has no entry and yields null.
		assertNull(AndroidUtils.getFirstNonNullFileFromZip(new ByteArrayInputStream(new byte[0])));
	}
}
