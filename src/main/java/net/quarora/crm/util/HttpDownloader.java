/*
 * Copies the body of a URL into a file in one blocking call through HttpURLConnection, buffered on
 * both sides, and reports success as a boolean instead of throwing.
 */
package net.quarora.crm.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	public static boolean download(String urlStr, String filePath) {
		File file = new File(filePath);
		int ByteRead = 0;
		BufferedOutputStream os = null;
		BufferedInputStream bis = null;
		boolean result = false;
		try {
			// Any failure from here on, such as a bad URL, a connect or read error, or an
			// unwritable file, is caught below and the method returns false; bytes already written
			// stay in the file.
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			byte[] buf = new byte[3000];
			os = new BufferedOutputStream(new FileOutputStream(file));
			bis = new BufferedInputStream(urlConn.getInputStream());
			while ((ByteRead = bis.read(buf)) != -1) {
				os.write(buf, 0, ByteRead);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Closing the buffered output stream flushes its last bytes, so a failed close
				// means the file may be incomplete and the result is set back to false.
				result = false;
			}
		}
		return result;
	}
}
