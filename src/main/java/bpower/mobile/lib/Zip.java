/*
 * Extracts every entry of a zip file below a target directory and keeps the directory structure.
 * Progress goes to a Handler, and a message is sent only when the whole percentage changes.
 */
package bpower.mobile.lib;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip文件。进度（已解压条目的百分比）以Message.what发给Handler，取值0..99；
 * 完成消息（100）由调用者发送。
 */
public class Zip {
	private Handler m_cHandler;

	public Zip(Handler handler) {
		m_cHandler = handler;
	}

	/**
	 * 把zip文件解压到目录sDir（保持目录结构）
	 */
	public void unZipFiles(File zipFile, String sDir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			int nTotal = zip.size();
			int nDone = 0;
			int nLast = -1;
			byte[] buf = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			String sBase = new File(sDir).getCanonicalPath();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(sDir, entry.getName());
				String sPath = out.getCanonicalPath();
				// Canonical paths resolve '..' and links, so an entry that would land outside
				// sDir, such as "../x", is rejected before anything is written.
				if (!sPath.equals(sBase) && !sPath.startsWith(sBase + File.separator))
					throw new IOException("Invalid zip entry: " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					try {
						int n;
						while ((n = in.read(buf)) > 0)
							os.write(buf, 0, n);
					} finally {
						os.close();
						in.close();
					}
				}
				// 进度不超过99
				int nPercent = Math.min(99, ++nDone * 100 / nTotal);
				if (nPercent != nLast) {
					nLast = nPercent;
					m_cHandler.sendEmptyMessage(nPercent);
				}
			}
		} finally {
			zip.close();
		}
	}
}
