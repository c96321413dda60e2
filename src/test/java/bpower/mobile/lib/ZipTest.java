/*
 * Builds a small zip with nested folders, unzips it with Zip, and checks both the extracted files
 * and the progress that Zip posts to a Handler on the main looper. Progress arrives as
 * Message.what values. Every value must fall in 0..99, and the last one must be exactly 99, never
 * 100.
 */
package bpower.mobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A1: html.zip with a folder tree is unzipped under the target folder; progress stays below 100 */
	@Test
	public void unzipsTreeWithProgressBelow100() throws Exception {
		File zipFile = tmp.newFile("html.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		// Only html/ has a folder entry of its own; html/js and html/img/a do not. The unzip must
		// therefore create missing parent folders itself.
		String[] names = { "html/", "html/login.html", "html/js/app.js", "html/img/a/b.png" };
		for (String name : names) {
			zos.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/"))
				zos.write(("data of " + name).getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		zos.close();

		final List<Integer> progress = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(msg.what);
			}
		};
		File dest = tmp.newFolder("bpower");
		// The target path is given with a trailing '/'; the entry names are expected to land under
		// dest exactly as named.
		new Zip(handler).unZipFiles(zipFile, dest.getPath() + "/");
		// The progress messages sit queued on the main looper until it is idled, so they are all
		// delivered before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();

		for (String name : names) {
			File f = new File(dest, name);
			assertTrue(name, f.exists());
			if (!name.endsWith("/"))
				assertEquals("data of " + name, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		assertFalse(progress.isEmpty());
		for (int p : progress)
			assertTrue("progress " + p, p >= 0 && p < 100);
		assertEquals(99, (int) progress.get(progress.size() - 1));
	}
}
