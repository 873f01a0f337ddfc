package net.mitaren.j9.framework.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 流处理工具
 *
 */
public abstract class IOUtils {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Copies until the end of input. Neither stream is flushed or closed.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int n = 0;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
	}

	/**
	 * Characters are encoded with the platform charset. The writer is flushed, but neither
	 * stream is closed.
	 */
	public static void copy(Reader input, OutputStream output) throws IOException {
		Writer writer = new OutputStreamWriter(output);
		char[] buffer = new char[BUFFER_SIZE];
		int n = 0;
		while ((n = input.read(buffer)) != -1) {
			writer.write(buffer, 0, n);
		}
		writer.flush();
	}

	/**
	 * Closes quietly: a null stream is ignored and a failure on close is swallowed.
	 */
	public static void shutdownStream(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
	}
}
