/*
 * Builds one multipart/form-data POST over HttpURLConnection. The constructor opens the connection
 * and its output stream, and each addFormField or addFilePart call writes one boundary-delimited
 * part straight into that stream. finish() writes the closing boundary, reads the status and
 * returns the reply body line by line. Calls must come in that order, and one object serves one
 * request, since finish() closes the writer and the stream under it.
 */
package fr.alrorex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST request: text fields and files, then the server's reply lines.
 */
public class MultiPartUtility {

	/**
	 * Multipart framing uses CRLF line ends, not the platform line separator.
	 */
	private static final String LINE_FEED = "\r\n";

	private final String mBoundary;
	private final String mCharset;
	private final HttpURLConnection mConnection;
	private final OutputStream mOutputStream;
	private final PrintWriter mWriter;

	/**
	 * Opens the connection; the fields and files follow, then finish().
	 */
	public MultiPartUtility(String requestURL, String charset) throws IOException {
		mCharset = charset;
		// Separates the parts; it is also sent in the Content-Type header so the server knows
		// where each part starts.
		mBoundary = "===" + System.currentTimeMillis() + "===";

		mConnection = (HttpURLConnection) new URL(requestURL).openConnection();
		mConnection.setUseCaches(false);
		mConnection.setDoOutput(true);
		mConnection.setDoInput(true);
		mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
		mOutputStream = mConnection.getOutputStream();
		// Autoflush acts only on println, printf and format, never on append, so every method
		// below flushes by hand.
		mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, charset), true);
	}

	public void addFormField(String name, String value) {
		mWriter.append("--").append(mBoundary).append(LINE_FEED);
		mWriter.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		mWriter.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE_FEED);
		// The empty line ends the part's headers; the value that follows is its body.
		mWriter.append(LINE_FEED);
		mWriter.append(value).append(LINE_FEED);
		mWriter.flush();
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		mWriter.append("--").append(mBoundary).append(LINE_FEED);
		mWriter.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
		mWriter.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
		mWriter.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		mWriter.append(LINE_FEED);
		// Flushes the headers before the raw bytes go to the stream beneath; otherwise text still
		// buffered in the writer would land after the file content.
		mWriter.flush();

		try (InputStream inputStream = new FileInputStream(uploadFile)) {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				mOutputStream.write(buffer, 0, bytesRead);
			}
		}
		mOutputStream.flush();
		// Ends the file bytes with CRLF so the next boundary starts on its own line.
		mWriter.append(LINE_FEED);
		mWriter.flush();
	}

	/**
	 * Ends the request and returns the reply lines; a status other than 200 throws.
	 */
	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<>();
		// A boundary with a trailing "--" ends the body; closing the writer also closes the
		// connection's output stream, so no part can follow.
		mWriter.append("--").append(mBoundary).append("--").append(LINE_FEED);
		mWriter.close();

		int status = mConnection.getResponseCode();
		// Only 200 passes; 201 or 204 throw as well, after the connection is dropped.
		if (status != HttpURLConnection.HTTP_OK) {
			mConnection.disconnect();
			throw new IOException("Server returned status " + status);
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), mCharset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
		}
		mConnection.disconnect();
		return response;
	}
}
