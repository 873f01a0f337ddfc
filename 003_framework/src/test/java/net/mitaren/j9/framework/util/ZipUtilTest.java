/*
 * Checks ZipUtil's round trips: text compressed plainly, with a built-in key or with a password (a
 * wrong password must fail with InfrastructureException), base64 of bytes, and zipping a directory
 * or a single file and unpacking it again. The unzip checks also cover a directory given by a
 * relative name and an entry whose path would land outside the target folder. Files live in a
 * JUnit TemporaryFolder, except the relative directory, which is made in the working directory and
 * removed by hand.
 */
package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.mitaren.j9.framework.core.exception.InfrastructureException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	/**
	 * Non-ASCII text, so a wrong charset in any round trip would show.
	 */
	private static final String TEXT = "número 1 & données";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsDataPlainWithBuiltInKeyAndWithPassword() {
		assertEquals(TEXT, ZipUtil.unZipData(ZipUtil.zipData(TEXT, "UTF-8"), "UTF-8"));
		assertEquals(TEXT, ZipUtil.unZipDataAesCrypto(ZipUtil.zipDataAesCrypto(TEXT, "data", "UTF-8"), "data", "UTF-8"));
		byte[] zipped = ZipUtil.zipDataCustomPass(TEXT, "s3cret", "UTF-8");
		assertEquals(TEXT, ZipUtil.unZipDataCustomPass(zipped, "s3cret", "UTF-8"));
		try {
			ZipUtil.unZipDataCustomPass(zipped, "wrong", "UTF-8");
			fail();
		} catch (InfrastructureException e) {
			// expected
		}
	}

	@Test
	public void base64BothWays() {
		assertEquals("aGk=", new String(ZipUtil.base64Compress("hi".getBytes())));
		assertArrayEquals("hi".getBytes(), ZipUtil.base64UnCompress("aGk=".getBytes()));
	}

	@Test
	public void zipsADirectoryAndAFileThenUnzips() throws Exception {
		File dir = tmp.newFolder("d");
		new File(dir, "sub").mkdir();
		write(new File(dir, "f.txt"), "F");
		write(new File(dir, "sub/g.txt"), "G");
		File zip = tmp.newFile("d.zip");
		ZipUtil.zipDirectory(dir, new FileOutputStream(zip));
		File out = tmp.newFolder("out");
		ZipUtil.unzip(zip.getPath(), out);
		// The directory's own name becomes the top folder inside the archive, so its files come
		// back under d/.
		assertEquals("F", read(new File(out, "d/f.txt")));
		assertEquals("G", read(new File(out, "d/sub/g.txt")));

		// Writing to the same zip file again replaces its content; a single file is stored without
		// a folder, so it comes back at the top of out2.
		ZipUtil.zipFile(new File(dir, "f.txt"), new FileOutputStream(zip));
		File out2 = tmp.newFolder("out2");
		ZipUtil.unzip(zip.getPath(), out2);
		assertEquals("F", read(new File(out2, "f.txt")));
	}

	@Test
	public void zipsADirectoryGivenByARelativeName() throws Exception {
		// Relative to the working directory; the finally block deletes the file and then the
		// folder, so the run leaves nothing behind.
		File dir = new File("zipUtilTestDir");
		dir.mkdir();
		write(new File(dir, "f.txt"), "F");
		try {
			File zip = tmp.newFile("r.zip");
			ZipUtil.zipDirectory(dir, new FileOutputStream(zip));
			File out = tmp.newFolder("out");
			ZipUtil.unzip(zip.getPath(), out);
			assertEquals("F", read(new File(out, "zipUtilTestDir/f.txt")));
		} finally {
			new File(dir, "f.txt").delete();
			dir.delete();
		}
	}

	@Test
	public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
		File zip = tmp.newFile("evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.close();
		try {
			ZipUtil.unzip(zip.getPath(), tmp.newFolder("target"));
			fail();
		} catch (IOException e) {
			assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		}
	}

	private static void write(File f, String s) throws IOException {
		OutputStream o = new FileOutputStream(f);
		o.write(s.getBytes());
		o.close();
	}

	private static String read(File f) throws IOException {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()));
	}
}
