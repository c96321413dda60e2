package bpower.stub.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's update server (the HTTP site BPUpdateService downloads from), which can't
 * be had. Plain HTTP on 127.0.0.1: GET of the version list /upd/verlist.xml and of the files it
 * names, relative to the list's folder, with "Range: bytes=N-" answered by 206.
 * <p>
 * The served folder is built from the project's own files: upd/html.zip holds the pages of
 * src/main/assets/html/ as html/&lt;name&gt; (ClientLoginActivity unzips it into bpower/html/), and
 * upd/verlist.xml lists every file of upd/ with its size and its CRC32 as a signed int, the form
 * the updater checks.
 * <p>
 * The settings that point the updater here are autoupdate.ini (the template beside this file,
 * ${port} filled in). The kernel's stand-in server hands it out by getRemoteFile(全局文件夹,
 * 全局参数\autoupdate.ini) once {@link #publish} has stored it in that server's file table.
 * <p>
 * Run: {@code java bpower.stub.update.UpdateServer [port [folder]]}. Tests: {@code start(0, dir)}.
 */
public class UpdateServer {

	public static final String LIST_PATH = "/upd/verlist.xml";
	public static final String HTML_DIR = "src/main/assets/html";
	public static final String INI_TEMPLATE = "stubs/bpower/stub/update/autoupdate.ini";
	/** 版本 of every listed file. */
	public static final String VERSION = "1.0";

	private final HttpServer m_cServer;
	private final File m_cRoot;

	private UpdateServer(int nPort, File cRoot) throws IOException {
		m_cRoot = cRoot.getCanonicalFile();
		buildFolder(getFolder());
		m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		m_cServer.createContext("/", this::serve);
		m_cServer.start();
	}

	/** Builds cRoot/upd (html.zip and verlist.xml) and serves cRoot on 127.0.0.1:nPort (0 = a free port). */
	public static UpdateServer start(int nPort, File cRoot) throws IOException {
		return new UpdateServer(nPort, cRoot);
	}

	public int getPort() {
		return m_cServer.getAddress().getPort();
	}

	/** The folder of the version list and its files. */
	public File getFolder() {
		return new File(m_cRoot, "upd");
	}

	public void stop() {
		m_cServer.stop(0);
	}

	/** autoupdate.ini pointing at this server, in GBK as the app reads it. */
	public byte[] getIni() throws IOException {
		String s = new String(Files.readAllBytes(new File(INI_TEMPLATE).toPath()), StandardCharsets.UTF_8);
		return s.replace("${port}", String.valueOf(getPort())).getBytes(Charset.forName("GBK"));
	}

	/** Stores getIni() as 全局文件夹 / 全局参数\autoupdate.ini in the kernel stand-in's file table. */
	public void publish(Connection cConn) throws IOException, SQLException {
		PreparedStatement cStm = cConn.prepareStatement(
				"merge into 移动设备文件 (文件夹,路径,内容) key (文件夹,路径) values ('全局文件夹',?,?)");
		cStm.setString(1, "全局参数\\autoupdate.ini");
		cStm.setBytes(2, getIni());
		cStm.executeUpdate();
		cStm.close();
	}

	/** Writes html.zip from the project's pages, then the version list of the folder. */
	static void buildFolder(File cDir) throws IOException {
		cDir.mkdirs();
		ByteArrayOutputStream cBuf = new ByteArrayOutputStream();
		ZipOutputStream cZip = new ZipOutputStream(cBuf);
		File[] yPages = new File(HTML_DIR).listFiles();
		if (yPages == null)
			throw new IOException("no pages in " + HTML_DIR);
		for (File f : yPages) {
			if (!f.isFile())
				continue;
			cZip.putNextEntry(new ZipEntry("html/" + f.getName()));
			cZip.write(Files.readAllBytes(f.toPath()));
			cZip.closeEntry();
		}
		cZip.close();
		Files.write(new File(cDir, "html.zip").toPath(), cBuf.toByteArray());
		writeVerList(cDir);
	}

	/**
	 * Lists every file of cDir but the list itself: 文件名, 版本, 大小 and 校验码, one element per
	 * line, as the updater joins trimmed lines before parsing.
	 */
	public static void writeVerList(File cDir) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<版本清单>\n");
		File[] yFiles = cDir.listFiles();
		for (File f : yFiles) {
			if (!f.isFile() || f.getName().equals("verlist.xml"))
				continue;
			byte[] yData = Files.readAllBytes(f.toPath());
			CRC32 cCrc = new CRC32();
			cCrc.update(yData);
			sb.append("<文件>\n<文件名>").append(f.getName()).append("</文件名>\n")
					.append("<版本>").append(VERSION).append("</版本>\n")
					.append("<大小>").append(yData.length).append("</大小>\n")
					.append("<校验码>").append((int) cCrc.getValue()).append("</校验码>\n")
					.append("<下载位置></下载位置>\n</文件>\n");
		}
		sb.append("</版本清单>\n");
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(cDir, "verlist.xml")), StandardCharsets.UTF_8);
		try {
			w.write(sb.toString());
		} finally {
			w.close();
		}
	}

	private void serve(HttpExchange cEx) throws IOException {
		try {
			File f = new File(m_cRoot, cEx.getRequestURI().getPath()).getCanonicalFile();
			if (!"GET".equals(cEx.getRequestMethod()) || !f.isFile() || !f.getPath().startsWith(m_cRoot.getPath())) {
				cEx.sendResponseHeaders(404, -1);
				return;
			}
			byte[] yData = Files.readAllBytes(f.toPath());
			int nFrom = 0;
			String sRange = cEx.getRequestHeaders().getFirst("Range");
			if (sRange != null && sRange.matches("bytes=\\d+-"))
				nFrom = Integer.parseInt(sRange.substring(6, sRange.length() - 1));
			if (nFrom > 0 && nFrom < yData.length) {
				cEx.getResponseHeaders().set("Content-Range", "bytes " + nFrom + "-" + (yData.length - 1) + "/" + yData.length);
				cEx.sendResponseHeaders(206, yData.length - nFrom);
			} else {
				nFrom = 0;
				cEx.sendResponseHeaders(200, yData.length);
			}
			OutputStream os = cEx.getResponseBody();
			os.write(yData, nFrom, yData.length - nFrom);
			os.close();
		} finally {
			cEx.close();
		}
	}

	public static void main(String[] args) throws Exception {
		int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File cRoot = new File(args.length > 1 ? args[1] : "target/update-stand-in");
		UpdateServer s = start(nPort, cRoot);
		System.out.println("update stand-in on http://127.0.0.1:" + s.getPort() + LIST_PATH);
		Thread.currentThread().join();
	}
}
