/*
 * Inflates a gzip byte array fully into memory and decodes the result as UTF-8 text.
 */
package com.melvatia.jds.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * The server gzips its replies; this undoes it.
 */
public class CompressUtils {

	/**
	 * Reads in 4096-byte chunks until end of stream. Bytes without a gzip header, an empty array
	 * included, make the GZIPInputStream constructor throw an IOException before anything is read.
	 */
	public static String strByteUnCompress(byte[] compressed) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
