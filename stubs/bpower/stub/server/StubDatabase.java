package bpower.stub.server;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

/**
 * Part of the stand-in server (replaces the app's own server): its database. An in-memory H2
 * database in SQL Server mode, so the app's T-SQL with Chinese names runs as written, filled from
 * server.sql (schema, seed rows, procedure aliases). Each instance is a database of its own.
 */
public class StubDatabase {

	/** The schema and seed file, relative to the project root. */
	public static final String DEFAULT_SCRIPT = "stubs/bpower/stub/server/server.sql";

	private static final AtomicInteger g_nCount = new AtomicInteger();

	// exec|execute <name> [args], args being quoted strings ('' inside), numbers or NULL
	private static final String ARG = "\\s*(?:N?'(?:[^']|'')*'|[-+]?\\d+(?:\\.\\d+)?|NULL)\\s*";
	private static final Pattern EXEC = Pattern.compile(
			"^\\s*exec(?:ute)?\\s+([^\\s',()]+)((?:" + ARG + "(?:," + ARG + ")*)?)\\s*;?\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final String m_sURL;
	private final Connection m_cKeeper;

	public StubDatabase(String sScript) throws Exception {
		m_sURL = "jdbc:h2:mem:bpstub" + g_nCount.incrementAndGet()
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE";
		m_cKeeper = DriverManager.getConnection(m_sURL);
		try (Reader r = new InputStreamReader(new FileInputStream(sScript), StandardCharsets.UTF_8)) {
			RunScript.execute(m_cKeeper, r);
		}
	}

	/** A new connection to this database (one per client session). */
	public Connection connect() throws SQLException {
		return DriverManager.getConnection(m_sURL);
	}

	/** Drops the database. */
	public void close() {
		try {
			m_cKeeper.createStatement().execute("SHUTDOWN");
			m_cKeeper.close();
		} catch (SQLException e) {
			// already closed
		}
	}

	/** GBK bytes of a text, the form the app reads its INI files in (alias GBK in server.sql). */
	public static byte[] gbk(String s) {
		return s.getBytes(java.nio.charset.Charset.forName("GBK"));
	}

	/**
	 * "exec P 'a','b'" becomes "CALL P('a','b')", the form in which H2 runs a procedure registered
	 * as an alias. Any other text is returned unchanged.
	 */
	public static String rewriteExec(String sSQL) {
		Matcher m = EXEC.matcher(sSQL);
		if (!m.matches()) return sSQL;
		return "CALL " + m.group(1) + "(" + m.group(2).trim() + ")";
	}
}
