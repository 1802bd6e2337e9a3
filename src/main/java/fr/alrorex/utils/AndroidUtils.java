package fr.alrorex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import fr.alrorex.enums.StorageStateEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Static helpers shared by the whole app.
 */
public class AndroidUtils {
	private final static String TAG = AndroidUtils.class.getName();

	/** The cipher of the digital guidebook files: AES keyed by the SHA-256 of the key string. */
	private final static String CIPHER = "AES/ECB/PKCS5Padding";

	/**
	 * Whether a network connection is up.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Null-safe string equality.
	 */
	public static boolean equals(String a, String b) {
		// Two nulls are equal; null and an empty string are not.
		return TextUtils.equals(a, b);
	}

	/**
	 * Opens the zip and positions it on its first file entry, null if it has none.
	 */
	public static ZipInputStream getFirstNonNullFileFromZip(InputStream inputStream) throws IOException {
		// The returned stream stays open and positioned on the entry; the caller reads it and
		// closes it, as writeExtractedFileToDisk does. Directory entries are skipped.
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry entry;
		while ((entry = zipInputStream.getNextEntry()) != null) {
			if (!entry.isDirectory()) {
				return zipInputStream;
			}
		}
		// With no file entry the stream is closed here, which also closes the input stream it
		// wraps.
		zipInputStream.close();
		return null;
	}

	/**
	 * Writes the current zip entry to the output stream, then closes both.
	 */
	public static void writeExtractedFileToDisk(ZipInputStream zipInputStream, OutputStream outputStream) throws IOException {
		try {
			// The finally closes both streams even when the copy fails; closing the zip stream
			// also closes its source.
			IOUtils.copy(zipInputStream, outputStream);
		} finally {
			outputStream.close();
			zipInputStream.close();
		}
	}

	/**
	 * Percentage of done on total, 0 when the total is unknown (0 or less).
	 */
	public static int computeProgress(int done, int total) {
		if (total <= 0) {
			return 0;
		}
		// The long product cannot overflow when done is large. For example, 30 of 40 gives 75, and
		// a done above total is capped at 100.
		return (int) Math.min(100, (long) done * 100 / total);
	}

	/**
	 * Parses space-separated ids into an ordered set that callers may change.
	 */
	public static Set<Integer> fromStringToIntegers(String string) {
		Set<Integer> integers = new LinkedHashSet<>();
		if (string != null) {
			// Trimming first keeps leading blanks from making an empty first part. Duplicates are
			// kept once, in first-seen order, and a non-numeric part throws NumberFormatException.
			for (String part : string.trim().split("\\s+")) {
				if (!part.isEmpty()) {
					integers.add(Integer.valueOf(part));
				}
			}
		}
		return integers;
	}

	/**
	 * Decrypts the data with the key, null on failure.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		try {
			// The 32-byte digest always gives an AES-256 key, whatever the length of the key
			// string. A null key throws inside the try, so it also ends in null.
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			// A wrong key usually fails on the padding check and returns null, so callers must
			// test the result.
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.w(TAG, "Unable to decrypt data", e);
			return null;
		}
	}

	/**
	 * Folds the text to ASCII (accents removed), as in the *_ascii columns and searches.
	 */
	public static String normalize(String string) {
		if (string == null) {
			return null;
		}
		// NFD splits "é" into "e" plus a combining accent, which \p{M} removes. Characters with no
		// decomposition are left unchanged.
		return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * Extracts every entry of the zip file into the destination folder.
	 */
	public static void unzipAll(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries can come without their folder entries, so the parent folders are created
				// before each file.
				file.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					IOUtils.copy(in, out);
				}
			}
		}
	}

	/**
	 * Whether the external storage can be written, only read, or neither.
	 */
	public static StorageStateEnum getExternalStorageState() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED allows writing. Every state besides the two mounted ones, such as
		// removed or checking, is UNAVAILABLE.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return StorageStateEnum.WRITABLE;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return StorageStateEnum.READABLE;
		}
		return StorageStateEnum.UNAVAILABLE;
	}

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public static void alert(Context context, String message) {
		// The button has no listener, so a tap only dismisses the dialog. The context must be one
		// that can show a window, such as an Activity.
		new AlertDialog.Builder(context).setMessage(message).setNeutralButton("OK", null).show();
	}

	/**
	 * One line made of the address lines, else of its locality and country.
	 */
	public static String createFormattedAddressFromAddress(Address address) {
		List<String> parts = new ArrayList<>();
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
		// fallback below is used.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			parts.add(address.getAddressLine(i));
		}
		if (parts.isEmpty()) {
			for (String part : new String[]{address.getLocality(), address.getCountryName()}) {
				if (part != null) {
					parts.add(part);
				}
			}
		}
		// With no lines, locality or country, the result is the empty string.
		return TextUtils.join(", ", parts);
	}

	/**
	 * Converts pixels to density-independent pixels.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		// The scale is densityDpi / 160: at 480 dpi, 300 px gives 100 dp.
		return px / (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
}
