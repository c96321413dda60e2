package bpower.stub.server;

import bpower.mobile.lib.XmlToBpowerConfig;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Part of the stand-in server: replaces the app's own server, which can't be had. It answers the
 * app's protocol (frames and packets by the app's own classes, BPowerRPC and BPowerPacket) on 127.0.0.1,
 * one thread per connection, with its data in an H2 database (StubDatabase, server.sql).
 * <p>
 * Run: {@code java bpower.stub.server.StubServer <port | path of bpower.xml> [server.sql]}.
 * Tests: {@code StubServer s = StubServer.start(0); ... s.getPort() ... s.stop();}
 */
public class StubServer {

	private final StubDatabase m_cDB;
	private final ServerSocket m_cListen;
	private final List<StubSession> m_cSessions = new ArrayList<StubSession>();

	private StubServer(int nPort, String sScript) throws Exception {
		m_cDB = new StubDatabase(sScript);
		m_cListen = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
		Thread cThread = new Thread(this::acceptLoop, "stub-server");
		cThread.setDaemon(true);
		cThread.start();
	}

	/** Starts a server on 127.0.0.1:nPort (0 = a free port) with the default server.sql. */
	public static StubServer start(int nPort) throws Exception {
		return new StubServer(nPort, StubDatabase.DEFAULT_SCRIPT);
	}

	public static StubServer start(int nPort, String sScript) throws Exception {
		return new StubServer(nPort, sScript);
	}

	public int getPort() {
		return m_cListen.getLocalPort();
	}

	public StubDatabase getDatabase() {
		return m_cDB;
	}

	/** Closes the port, every connection and the database. */
	public void stop() {
		try {
			m_cListen.close();
		} catch (IOException e) {
			// closed already
		}
		synchronized (m_cSessions) {
			for (StubSession s : m_cSessions)
				s.close();
			m_cSessions.clear();
		}
		m_cDB.close();
	}

	/**
	 * Pushes a packet to every logged-in client: sFunc NewMessage (text), RunWork (WorkID) or
	 * MessageBox (caption, text); asItems are name, value pairs. Returns the clients reached.
	 */
	public int push(String sFunc, String... asItems) {
		BPowerPacket cPkt = new BPowerPacket("<AS>", sFunc);
		cPkt.setCommand(BPowerPacket.CMD_SERVER_PUSH);
		for (int i = 0; i + 1 < asItems.length; i += 2)
			cPkt.addParam(asItems[i], asItems[i + 1]);
		int n = 0;
		synchronized (m_cSessions) {
			for (StubSession s : m_cSessions) {
				if (!s.isLogined())
					continue;
				try {
					s.push(cPkt);
					n++;
				} catch (IOException e) {
					s.close();
				}
			}
		}
		return n;
	}

	private void acceptLoop() {
		while (!m_cListen.isClosed()) {
			try {
				Socket cSocket = m_cListen.accept();
				StubSession s = new StubSession(cSocket, m_cDB.connect());
				synchronized (m_cSessions) {
					m_cSessions.removeIf(x -> x.isClosed());
					m_cSessions.add(s);
				}
				Thread cThread = new Thread(s, "stub-session");
				cThread.setDaemon(true);
				cThread.start();
			} catch (Exception e) {
				if (!m_cListen.isClosed())
					System.err.println("stub server: " + e);
			}
		}
	}

	/** The port of bpower.xml's {@code <server ip= port=>}, read by the app's own handler. */
	static int portOf(String sXml) throws Exception {
		SAXParserFactory cFactory = SAXParserFactory.newInstance();
		cFactory.setNamespaceAware(true);
		XmlToBpowerConfig cHandler = new XmlToBpowerConfig();
		cFactory.newSAXParser().parse(new File(sXml), cHandler);
		return Integer.parseInt(cHandler.getBpowerConfig().getProperty(XmlToBpowerConfig.IDENT_PORT).trim());
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubServer <port | bpower.xml> [server.sql]");
			System.exit(2);
		}
		int nPort = args[0].matches("\\d+") ? Integer.parseInt(args[0]) : portOf(args[0]);
		StubServer s = start(nPort, args.length > 1 ? args[1] : StubDatabase.DEFAULT_SCRIPT);
		System.out.println("stand-in server on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
