package bpower.stub.paraset;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the site the settings screen (C014_ParaSetActivity) downloads the offline map from
 * (http://203.0.113.10:62341/guangdong.map in the code, the default), which can't be had. Plain HTTP
 * on 127.0.0.1: GET {@link #MAP_PATH} answers a file of {@link #MAP_SIZE} bytes with its length, as
 * the download needs. Nothing in the app reads the file's content.
 * <p>
 * The setting that points the app here is the shared preference C014_Para.SP_MAPURL (file sp_table),
 * set to {@link #getUrl()}.
 * <p>
 * Run: {@code java bpower.stub.paraset.OfflineMapServer [port]}. Tests: {@code start(0)}.
 */
public class OfflineMapServer {

	public static final String MAP_PATH = "/guangdong.map";
	public static final int MAP_SIZE = 64 * 1024;

	private final HttpServer m_cServer;

	private OfflineMapServer(int nPort) throws IOException {
		m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		m_cServer.createContext("/", this::serve);
		m_cServer.start();
	}

	/** Serves on 127.0.0.1:nPort (0 = a free port). */
	public static OfflineMapServer start(int nPort) throws IOException {
		return new OfflineMapServer(nPort);
	}

	public int getPort() {
		return m_cServer.getAddress().getPort();
	}

	/** The map file's address on this server. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + MAP_PATH;
	}

	public void stop() {
		m_cServer.stop(0);
	}

	/** The file's bytes: byte i is i mod 251. */
	public static byte[] content() {
		byte[] yData = new byte[MAP_SIZE];
		for (int i = 0; i < yData.length; i++)
			yData[i] = (byte) (i % 251);
		return yData;
	}

	private void serve(HttpExchange cEx) throws IOException {
		try {
			if (!"GET".equals(cEx.getRequestMethod()) || !MAP_PATH.equals(cEx.getRequestURI().getPath())) {
				cEx.sendResponseHeaders(404, -1);
				return;
			}
			byte[] yData = content();
			cEx.sendResponseHeaders(200, yData.length);
			OutputStream os = cEx.getResponseBody();
			os.write(yData);
			os.close();
		} finally {
			cEx.close();
		}
	}

	public static void main(String[] args) throws Exception {
		OfflineMapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("offline map stand-in on " + s.getUrl());
		Thread.currentThread().join();
	}
}
