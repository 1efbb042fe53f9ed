package com.evladex.test;

import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Builds a client config in a folder of its own the way a user does (a plain .conf turned into
 * .confx), against the MariaDB and PostgreSQL that run on every machine.
 */
public class TestEnv {
	public static final Path LOG_DIR = Paths.get("target", "test-log").toAbsolutePath();
	public static final String UDS_ID = "testuser";
	public static final String UDS_PW = "testpass";

	public enum Db {
		MYSQL("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "bizclient", "bizpass"),
		POSTGRES("jdbc:postgresql://127.0.0.1:5432/test", "root", "any");

		public final String url, user, password;

		Db(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}
	}

	static {
		AlioLogFactory.createConsoleLog();
		try (Connection conn = DriverManager.getConnection(Db.MYSQL.url, "root", "");
				Statement st = conn.createStatement()) {
			st.execute("CREATE USER IF NOT EXISTS 'bizclient'@'%' IDENTIFIED BY 'bizpass'");
			st.execute("GRANT ALL ON test.* TO 'bizclient'@'%'");
			// The log factory is one per process: it is built once here with every worker's log on.
			Path conf = Files.createTempFile("logs", ".conf");
			StringBuilder sb = new StringBuilder("LOG_PATH = " + LOG_DIR + "\n");
			for (String p : new String[] { "FETCH", "SEND", "RECV", "REORDER", "BACKUP", "BATCH" }) sb.append("DO_" + p + "_PROCESS = Y\n");
			Files.write(conf, sb.toString().getBytes(StandardCharsets.UTF_8));
			AlioConfig config = new AlioConfig();
			config.getAllProperties(conf.toString());
			AlioLogFactory.getInstance(config);
		} catch (SQLException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public final Path dir;
	public final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * A config in dir for the given database and relay ports, every worker off; put() what a
	 * test needs on.
	 */
	public TestEnv(Path dir, Db db, int sendPort, int recvPort) throws IOException {
		this.dir = dir;
		copyData(Paths.get("config", "data"), dir.resolve("data"));
		for (String sub : new String[] { "spool", "blk", "rep" }) Files.createDirectories(dir.resolve(sub));
		put("UDS_IP", "127.0.0.1");
		put("UDS_SEND_PORT", String.valueOf(sendPort));
		put("UDS_RECV_PORT", String.valueOf(recvPort));
		put("UDS_ID", UDS_ID);
		put("UDS_PW", UDS_PW);
		put("USE_SSL", "N");
		put("DBNAME", db.name());
		put("DBURL", db.url);
		put("DBUSER", db.user);
		put("DBPASS", db.password);
		put("USE_ORACLE_PREPARED_STATEMENT", "N");
		put("MSG_TABLE", "T_MSG");
		put("LOG_PATH", LOG_DIR.toString());
		put("FILE_PATH", dir.resolve("spool").toString());
		put("BLK_PATH", dir.resolve("blk").toString());
		put("REP_PATH", dir.resolve("rep").toString());
		for (String p : new String[] { "FETCH", "SEND", "RECV", "REORDER", "BACKUP", "BATCH" }) put("DO_" + p + "_PROCESS", "N");
		put("MESSAGE_SUPPORT_TYPE", "ALL");
	}

	public TestEnv put(String key, String value) {
		values.put(key, value);
		return this;
	}

	/** Writes dir/uds.conf and returns its path without extension, as AlioDaemon takes it. */
	public String writeConf() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) sb.append(e.getKey()).append(" = ").append(e.getValue()).append("\n");
		Files.write(dir.resolve("uds.conf"), sb.toString().getBytes(StandardCharsets.UTF_8));
		return dir.resolve("uds").toString();
	}

	/** The .conf turned into .confx and read back, as the start does. */
	public AlioConfig config() throws Exception {
		String base = writeConf();
		new AlioConfig().saveConfigx(base, new StringBuilder());
		AlioConfig config = new AlioConfig();
		config.getAllProperties(base + ".confx");
		return config;
	}

	/** The process-wide log factory, as AlioDaemon hands it to AlioMain. */
	public static AlioLogFactory logs(AlioConfig config) {
		return AlioLogFactory.getInstance(config);
	}

	public static Connection connect(Db db) throws SQLException {
		return db == Db.MYSQL ? DriverManager.getConnection(db.url, "root", "") : DriverManager.getConnection(db.url, db.user, db.password);
	}

	public static void sql(Db db, String... statements) throws SQLException {
		try (Connection conn = connect(db); Statement st = conn.createStatement()) {
			for (String s : statements) st.execute(s);
		}
	}

	public static boolean tableExists(Db db, String table) {
		try {
			sql(db, "SELECT 1 FROM " + table);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + seconds + "s");
			Thread.sleep(200);
		}
	}

	private static void copyData(Path from, Path to) throws IOException {
		Files.createDirectories(to);
		try (java.util.stream.Stream<Path> files = Files.list(from)) {
			for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, to.resolve(f.getFileName()));
		}
	}
}
