/*
 * Reads a raw resource into a String with every line ending in '\n', returning null on a read
 * error.
 */
package org.renvimex.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

	public static String readRawResource(Context context, int id) {
		// Create a InputStream to read the file into
		InputStream iS = context.getResources().openRawResource(id);

		// Bytes are decoded with the platform default charset.
		InputStreamReader isr = new InputStreamReader(iS);
		BufferedReader reader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				// readLine strips line endings, so '\n' is added back; CRLF input comes back as
				// LF.
				sb.append('\n');
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

}
