/*
 * Runs RemoteFsApi against the HTTP server that StandInServer.start opens on port 8090. The test
 * stores files, fetches and deletes them by the keys the server hands out, and checks that a
 * deleted key is refused afterwards. The get and store URLs are set as sppf_ system properties
 * before the server starts, and the store URL is changed only through config, which also rebuilds
 * the shared config.
 */
package net.mitaren.j9.fs.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.fs.remote.bean.FileBean;
import net.mitaren.j9.stubs.StandInServer;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteFsApiTest {
	private static Server fileServer;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("sppf_fileGetUrl", "http://127.0.0.1:8090/fs/get");
		config("http://127.0.0.1:8090/fs/store");
		fileServer = StandInServer.start(8090);
	}

	@AfterClass
	public static void stop() throws Exception {
		fileServer.stop();
	}

	/** Sets fileStoreUrl and has the shared config read anew from the sppf_ system properties. */
	private static void config(String storeUrl) {
		System.setProperty("sppf_fileStoreUrl", storeUrl);
		new ConfigAbs() {
			{
				// The initializer of an anonymous subclass is what reaches the static config
				// field; clearing it forces the rebuild.
				config = null;
			}
		};
	}

	private File file(String name, String text) throws IOException {
		File f = dir.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("utf-8"));
		out.close();
		return f;
	}

	@Test
	public void storeGetAndDelete() throws Exception {
		// sendFiles returns a map from each file's name to the key the server made for it.
		Map<String, String> keys = RemoteFsApi.sendFiles(Arrays.asList(file("a.txt", "alpha"), file("b.txt", "beta")));
		FileBean a = RemoteFsApi.getFile(keys.get("a.txt"), true);
		assertEquals("a.txt", a.getFileName());
		assertEquals("alpha", new String(a.getFileBytes(), "utf-8"));
		// Sending a single file with null as the second argument stores it under its name with a
		// leading asterisk, which getFile then reports.
		assertEquals("*c.txt", RemoteFsApi.getFile(RemoteFsApi.sendFiles(file("c.txt", "gamma"), null), true).getFileName());

		String key = RemoteFsApi.sendFiles(new ByteArrayInputStream("delta".getBytes("utf-8")), "d");
		FileBean d = RemoteFsApi.deleteFile(key, true, true);
		assertEquals("d", d.getFileName());
		assertEquals("delta", new String(d.getFileBytes(), "utf-8"));
		// Deleting without fetching gives null but still removes b, as the failing get below
		// proves.
		assertNull(RemoteFsApi.deleteFile(keys.get("b.txt"), false, false));
		try {
			RemoteFsApi.getFile(keys.get("b.txt"), true);
			fail("a deleted key is unknown");
		} catch (LogicException e) {
		}
		try {
			RemoteFsApi.deleteFile(key, true, true);
			fail("a deleted key can't be deleted again");
		} catch (LogicException e) {
		}
	}

	@Test
	public void emptyStoreUrlIsLogicException() throws Exception {
		config("");
		try {
			RemoteFsApi.sendFiles(Collections.<File>emptyList());
			fail();
		} catch (LogicException e) {
		} finally {
			config("http://127.0.0.1:8090/fs/store");
		}
	}
}
