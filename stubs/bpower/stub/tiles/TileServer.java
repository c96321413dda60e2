package bpower.stub.tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map's tile hosts (tile0..6.tianditu.com DataServer, the ArcGIS tile server of
 * the fixed address), which can't be reached from here. Plain HTTP on 127.0.0.1; the map library
 * is pointed here by its setting "tileserver" (MapSettings; MapView.SetMapServerUrl), the URL paths
 * staying as the library builds them: .../DataServer?T=..&amp;x=X&amp;y=Y&amp;l=Z and
 * .../tile/Z/Y/X give a 256-pixel PNG tile, a light square with its border and its Z/X/Y written
 * in it.
 * Run: {@code java bpower.stub.tiles.TileServer [port]}. Tests: {@code start(0)}.
 */
public class TileServer {

	/**
	 * The T= value is never read, so every layer gets the same plain tile, unlike the real
	 * DataServer hosts, where T picks the layer (for instance road map, imagery or labels).
	 */
	private static final Pattern QUERY = Pattern.compile("[?&]x=(\\d+)&y=(\\d+)&l=(\\d+)");
	private static final Pattern PATH = Pattern.compile("/tile/(\\d+)/(\\d+)/(\\d+)$");

	private final HttpServer m_cServer;

	private TileServer(int nPort) throws IOException {
		System.setProperty("java.awt.headless", "true");
		m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		m_cServer.createContext("/", this::serve);
		m_cServer.start();
	}

	/** Serves on 127.0.0.1:nPort (0 = a free port). */
	public static TileServer start(int nPort) throws IOException {
		return new TileServer(nPort);
	}

	public int getPort() {
		return m_cServer.getAddress().getPort();
	}

	/** The URL the settings take, e.g. http://127.0.0.1:8080 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		m_cServer.stop(0);
	}

	private void serve(HttpExchange cEx) throws IOException {
		String sUri = cEx.getRequestURI().toString();
		byte[] yBody;
		String sType;
		Matcher q = QUERY.matcher(sUri), p = PATH.matcher(cEx.getRequestURI().getPath());
		if (q.find()) {
			yBody = tile(q.group(3), q.group(1), q.group(2));
			sType = "image/png";
		} else if (p.find()) {
			yBody = tile(p.group(1), p.group(3), p.group(2));
			sType = "image/png";
		} else {
			cEx.sendResponseHeaders(404, -1);
			cEx.close();
			return;
		}
		cEx.getResponseHeaders().set("Content-Type", sType);
		cEx.sendResponseHeaders(200, yBody.length);
		try (OutputStream out = cEx.getResponseBody()) {
			out.write(yBody);
		}
	}

	/** A PNG tile labelled z/x/y. */
	static byte[] tile(String z, String x, String y) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(242, 239, 233));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(200, 195, 185));
		g.drawRect(0, 0, 255, 255);
		g.setColor(Color.DARK_GRAY);
		g.drawString(z + "/" + x + "/" + y, 8, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		TileServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("tile server on " + s.getUrl());
		Thread.currentThread().join();
	}
}
