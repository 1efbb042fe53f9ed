/*
 * Drives AlioMain end to end against the RelayServer. Each test inserts rows over JDBC into a
 * message table that the started client creates. It then polls a row until its STATUS reaches 2
 * and compares the row's SERVER_MSG_ID and RESULT_CODE with the packet the relay recorded.
 * File-bearing types are checked by looking up the uploaded bytes under the server file name the
 * packet carries. The row and waitForStatus helpers are static and ServiceTest calls them too;
 * storing the client in main lets RelayTest shut it down after each test.
 */
package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evladex.alioclient.protocol.BizPacketConverter;
import com.evladex.common.AlioConfig;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import relay.RelayServer;

/**
 * Rows inserted into the message table go to the relay stand-in through the client's own
 * workers started by AlioMain, and end with the server's answer and report.
 */
class SendCycleTest extends RelayTest<AlioMain> {

	/**
	 * The client runs on its own thread once started, so every check after this polls instead of
	 * reading at once.
	 */
	void start(AlioConfig config) {
		main = new AlioMain(config, TestEnv.logs(config));
		main.start();
	}

	/**
	 * Loads the one row whose client id is cmsgid into a map keyed by upper-cased column names, so
	 * the same keys work on both databases. Returns null when no row matches or when any step
	 * throws, for example before the table exists.
	 */
	static Map<String, Object> row(Db db, String table, String cmsgid) {
		String id = db == Db.POSTGRES ? "client_msg_id" : "CLIENT_MSG_ID";
		try (Connection conn = TestEnv.connect(db); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE " + id + " = '" + cmsgid + "'")) {
			if (!rs.next()) return null;
			Map<String, Object> row = new java.util.HashMap<String, Object>();
			// JDBC columns count from 1; upper-casing makes PostgreSQL's lower-case labels match
			// keys such as STATUS.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getObject(i));
			return row;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Polls through TestEnv.waitFor every 200 ms until the row exists with the given STATUS, and
	 * throws AssertionError after 30 s; a missing row just counts as not yet.
	 */
	static void waitForStatus(Db db, String table, String cmsgid, int status) throws InterruptedException {
		TestEnv.waitFor(() -> {
			Map<String, Object> row = row(db, table, cmsgid);
			// Read through Number so whatever numeric type the driver returns compares by its int
			// value.
			return row != null && Integer.valueOf(status).equals(((Number) row.get("STATUS")).intValue());
		}, 30);
	}

	@ParameterizedTest
	@EnumSource(Db.class)
	void smsRowIsSentAndReported(Db db) throws Exception {
		// client() drops T_SEND first, so the wait below succeeds only once the started client has
		// created the table.
		start(client(db, "T_SEND").config());
		TestEnv.waitFor(() -> TestEnv.tableExists(db, "T_SEND"), 30);
		// s1's recipient has dashes and s2's is empty; both statements run on one connection.
		TestEnv.sql(db, "INSERT INTO T_SEND (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('s1', 0, '010-1234-5678', '0212345678', 'hello')",
				"INSERT INTO T_SEND (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('s2', 0, '', '0212345678', 'hello')");

		waitForStatus(db, "T_SEND", "s1", 2);
		Map<String, Object> sent = row(db, "T_SEND", "s1");
		// Index 0 is s1's packet, since s2 is shown below to get no server id.
		Map<String, String> received = relay.getMessages().get(0);
		// The dashes are stripped: 010-1234-5678 arrives as 01012345678.
		assertEquals("01012345678", received.get("PHONE"));
		assertEquals("hello", received.get("MSG"));
		assertEquals(received.get("MSGID"), sent.get("SERVER_MSG_ID"));
		assertEquals(RelayServer.RESULT_SUCCESS, sent.get("RESULT_CODE"));

		// The empty recipient also ends at status 2, but with the client's own result code and no
		// server id.
		waitForStatus(db, "T_SEND", "s2", 2);
		Map<String, Object> failed = row(db, "T_SEND", "s2");
		assertEquals("9214", failed.get("RESULT_CODE"));
		assertNull(failed.get("SERVER_MSG_ID"));
	}

	/**
	 * Written to spool as a.jpg and served by the HTTP handler; every upload of it is compared
	 * byte for byte.
	 */
	static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 };
	/**
	 * Written as b.json and expected back unchanged as the uploaded ATTACHMENT.
	 */
	static final String BUTTONS = "{\"button\":[{\"name\":\"go\",\"type\":\"WL\"}]}";
	/**
	 * Shared prefix of the T3_MSG inserts; each caller appends one VALUES tuple in this column
	 * order.
	 */
	static final String INSERT = "INSERT INTO T3_MSG (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY, SENDER_KEY, TEMPLATE_CODE, ATTACHMENTS, RCS_REFKEY) VALUES ";

	/** The message table T3_MSG and its files in FILE_PATH; the client started once the fetch worker has created the table. */
	TestEnv start(Db db, String... config) throws Exception {
		TestEnv env = client(db, "T3_MSG");
		// config alternates keys and values, so start(db, "RCS_TABLE", "T3_RCS") adds one setting;
		// these override TestEnv's defaults before the conf is written.
		for (int i = 0; i < config.length; i += 2) env.put(config[i], config[i + 1]);
		// Spool is FILE_PATH in TestEnv, so rows name these files by bare name in ATTACHMENTS.
		Files.write(env.dir.resolve("spool/a.jpg"), JPEG);
		Files.write(env.dir.resolve("spool/d.tif"), "II*fax".getBytes());
		Files.write(env.dir.resolve("spool/v.wav"), "RIFFwav".getBytes());
		Files.write(env.dir.resolve("spool/b.json"), BUTTONS.getBytes());
		Files.write(env.dir.resolve("spool/u.json"), "{\"extra\":{\"chat_bubble_type\":\"TEXT\"}}".getBytes());
		// The files are written before the client starts, so no fetched row can miss them.
		start(env.config());
		TestEnv.waitFor(() -> TestEnv.tableExists(db, "T3_MSG"), 30);
		return env;
	}

	/** Waits for the report of the row and returns the packet the relay accepted for it, whose id the row holds. */
	Map<String, String> sent(Db db, String cmsgid, String code) throws InterruptedException {
		waitForStatus(db, "T3_MSG", cmsgid, 2);
		Map<String, Object> row = row(db, "T3_MSG", cmsgid);
		// Matches by CMSGID rather than position because one test sends many rows; get() throws if
		// the relay never saw the id.
		Map<String, String> msg = relay.getMessages().stream().filter(m -> cmsgid.equals(m.get("CMSGID"))).findFirst().get();
		assertEquals(code, msg.get("CODE"));
		assertEquals(msg.get("MSGID"), row.get("SERVER_MSG_ID"));
		// A DR packet's row ends with RESULT_SUCCESS_RCS; every other code ends with
		// RESULT_SUCCESS.
		assertEquals("DR".equals(code) ? RelayServer.RESULT_SUCCESS_RCS : RelayServer.RESULT_SUCCESS, row.get("RESULT_CODE"));
		return msg;
	}

	/** The bytes uploaded under the server file name of a "TYPE|name" part or a plain name. */
	byte[] upload(String part) {
		// Keeps what follows the first '|': "FILE|x.jpg" gives x.jpg. With no '|', indexOf is -1
		// and substring(0) keeps the whole string.
		return relay.getFiles().get(part.substring(part.indexOf('|') + 1));
	}

	/**
	 * Decodes with the platform default charset; the contents compared with it are ASCII.
	 */
	String text(String part) {
		return new String(upload(part));
	}

	@ParameterizedTest
	@EnumSource(Db.class)
	void everyTypeIsSentWithItsFilesAndReported(Db db) throws Exception {
		// Local HTTP server on a free loopback port, for the row whose ATTACHMENTS is a URL rather
		// than a spool file.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/pic", ex -> {
			ex.getResponseHeaders().add("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, JPEG.length);
			ex.getResponseBody().write(JPEG);
			ex.close();
		});
		http.start();
		try {
			// Column names in each database's case; the same string lists the columns for both
			// CREATE and INSERT.
			String rcs = db == Db.POSTGRES ? "rcs_refkey, messagebase_id, chatbot_id, rcs_body, rcs_button" : "RCS_REFKEY, MESSAGEBASE_ID, CHATBOT_ID, RCS_BODY, RCS_BUTTON";
			// Replacing each comma with " VARCHAR(200)," and appending the last type makes every
			// column VARCHAR(200): "a, b" becomes "a VARCHAR(200), b VARCHAR(200)".
			TestEnv.sql(db, "DROP TABLE IF EXISTS T3_RCS", "CREATE TABLE T3_RCS (" + rcs.replace(",", " VARCHAR(200),") + " VARCHAR(200))",
					"INSERT INTO T3_RCS (" + rcs + ") VALUES ('rk1', 'MB1', 'CB1', '{\"description\": \"rcs\"}', '[{\"action\": \"url\"}]')");
			// RCS_TABLE points the client at T3_RCS, where row m8 finds its content through
			// RCS_REFKEY rk1.
			start(db, "RCS_TABLE", "T3_RCS");
			// One row per case checked below: types 5 and the URL row expect DM, 2 DF, 3 DP, 6 DK,
			// 7 and 9 DB, 8 DR. m6j and m7j repeat types 6 and 7 with an empty body.
			TestEnv.sql(db, INSERT + "('m5', 5, '01011112222', '0212345678', 'mms', '', '', 'a.jpg', '')",
					INSERT + "('m2', 2, '0211112222', '0212345678', '', '', '', 'd.tif', '')",
					INSERT + "('m3', 3, '01011112222', '0212345678', '', '', '', 'v.wav', '')",
					INSERT + "('m6', 6, '01011112222', '0212345678', 'at', 'SK1', 'T1', 'b.json', '')",
					INSERT + "('m7', 7, '01011112222', '0212345678', 'ft', 'SK1', '', 'b.json', '')",
					INSERT + "('m6j', 6, '01011112222', '0212345678', '', 'SK1', 'T1', 'b.json', '')",
					INSERT + "('m7j', 7, '01011112222', '0212345678', '', 'SK1', '', 'b.json', '')",
					INSERT + "('m8', 8, '01011112222', '0212345678', '', '', '', '', 'rk1')",
					INSERT + "('m9', 9, '01011112222', '0212345678', 'bm', 'SK1', '', 'u.json', '')",
					INSERT + "('mu', 5, '01011112222', '0212345678', 'url', '', '', 'http://127.0.0.1:" + http.getAddress().getPort() + "/pic', '')");

			// The first line of MSG names the server file; its upload must equal the spool file.
			assertArrayEquals(JPEG, upload(sent(db, "m5", "DM").get("MSG").split("\n")[0]));
			assertEquals("II*fax", text(sent(db, "m2", "DF").get("FAX_FILE")));
			assertEquals("RIFFwav", text(sent(db, "m3", "DP").get("MSG")));
			Map<String, String> at = sent(db, "m6", "DK");
			assertEquals("SK1", at.get("SENDERKEY"));
			assertEquals(BUTTONS, text(at.get("ATTACHMENT")));
			assertEquals(BUTTONS, text(sent(db, "m7", "DB").get("ATTACHMENT")));
			// a body-less message is its JSON alone: MSG ends empty before the next line
			assertEquals("N", sent(db, "m6j", "DK").get("RESEND_FLAG"));
			assertEquals("N", sent(db, "m7j", "DB").get("RESEND_FLAG"));
			Map<String, String> rcsMsg = sent(db, "m8", "DR");
			assertEquals("MB1", rcsMsg.get("MESSAGEBASE_ID"));
			// The stored JSON has a space after each colon and the uploaded one does not, so the
			// client rewrites it before upload.
			assertEquals("{\"description\":\"rcs\"}", text(rcsMsg.get("MSG")));
			assertEquals("[{\"action\":\"url\"}]", text(rcsMsg.get("BUTTON")));
			assertEquals("BT", sent(db, "m9", "DB").get("DEVICE"));
			// The URL attachment is fetched over HTTP and then uploaded like a spool file.
			assertArrayEquals(JPEG, upload(sent(db, "mu", "DM").get("MSG").split("\n")[0]));
		} finally {
			// Stops the HTTP server even when an assertion fails; RelayTest stops the client.
			http.stop(0);
		}
	}

	/** FILE_HANDLING_MODE 2: the ATTACHMENTS column is a key into the attachments table, a file or inline JSON there. */
	@Test
	void attachmentsTableGivesTheFiles() throws Exception {
		Db db = Db.POSTGRES;
		// Dropped so the client creates T3_ATT itself, which the wait below detects.
		TestEnv.sql(db, "DROP TABLE IF EXISTS T3_ATT");
		start(db, "FILE_HANDLING_MODE", "2", "ATTACHMENTS_TABLE", "T3_ATT");
		TestEnv.waitFor(() -> TestEnv.tableExists(db, "T3_ATT"), 30);
		// k1 names the spool file a.jpg, and k2 holds BUTTONS inline; rows a5 and a6 carry these
		// keys in ATTACHMENTS.
		TestEnv.sql(db, "INSERT INTO T3_ATT (MSG_KEY, SEQ, TYPE, CONTENTS) VALUES ('k1', 1, 'FILE', 'a.jpg')",
				"INSERT INTO T3_ATT (MSG_KEY, SEQ, TYPE, CONTENTS) VALUES ('k2', 1, 'JSON', '" + BUTTONS + "')",
				INSERT + "('a5', 5, '01011112222', '0212345678', 'mms', '', '', 'k1', '')",
				INSERT + "('a6', 6, '01011112222', '0212345678', 'at', 'SK1', 'T1', 'k2', '')");

		// Both lookups end like a plain spool file: the uploaded bytes equal the source.
		assertArrayEquals(JPEG, upload(sent(db, "a5", "DM").get("MSG").split("\n")[0]));
		assertEquals(BUTTONS, text(sent(db, "a6", "DK").get("ATTACHMENT")));
	}

	/**
	 * A missing file fails in the client, a refusal of the server gives its code, and a server that
	 * no longer holds a file uploaded before (R311) gets it again on a second try, which the
	 * duplicate sending check does not count as a repeat.
	 */
	@Test
	void failuresEndWithTheirCodeAndALostFileIsSentAgain() throws Exception {
		Db db = Db.MYSQL;
		Path using = dir.resolve("using");
		Files.createDirectories(using);
		// Marks a.jpg as uploaded earlier today under a server name the fresh relay does not hold.
		// The record's name is a.jpg, a dot and today's date as yyyyMMdd. This is what makes e3's
		// first try come back refused.
		Files.write(using.resolve("a.jpg." + new SimpleDateFormat("yyyyMMdd").format(new Date())), "Fgone.jpg".getBytes());
		// With DUPLICATE_SENDING_POLICY at 1, e3's second try must still go out.
		start(db, "USING_FILE_PATH", using.toString(), "DUPLICATE_SENDING_POLICY", "1");
		// e1 names a file missing from spool, e2 has an empty sender key, and e3 uses a.jpg with
		// the record above.
		TestEnv.sql(db, INSERT + "('e1', 5, '01011112222', '0212345678', 'mms', '', '', 'none.jpg', '')",
				INSERT + "('e2', 6, '01011112222', '0212345678', 'at', '', 'T1', 'b.json', '')",
				INSERT + "('e3', 5, '01011112222', '0212345678', 'mms', '', '', 'a.jpg', '')");

		waitForStatus(db, "T3_MSG", "e1", 2);
		// Ends with the client's code, per the doc comment on the missing file.
		assertEquals("9017", row(db, "T3_MSG", "e1").get("RESULT_CODE"));
		waitForStatus(db, "T3_MSG", "e2", 2);
		// The server's refusal code is stored and no SERVER_MSG_ID is set.
		assertEquals("9014", row(db, "T3_MSG", "e2").get("RESULT_CODE"));
		assertNull(row(db, "T3_MSG", "e2").get("SERVER_MSG_ID"));
		// e3 ends in success, and the real a.jpg bytes reach the relay.
		assertArrayEquals(JPEG, upload(sent(db, "e3", "DM").get("MSG").split("\n")[0]));
	}

	/** The server refuses the login: the send worker reports it to AlioMain and sends nothing; the row stays in its send line. */
	@Test
	void wrongPasswordStopsTheSendWorker() throws Exception {
		Db db = Db.MYSQL;
		// Receive is off, so only the send connection logs in with the wrong password.
		start(db, "UDS_PW", "wrong", "DO_RECV_PROCESS", "N");
		TestEnv.sql(db, INSERT + "('w1', 0, '01011112222', '0212345678', 'sms', '', '', '', '')");

		// The one fetched row stays in send list 0 while AlioMain's reconnect count rises above
		// zero.
		TestEnv.waitFor(() -> main.getSendListSize(0) == 1 && main.getConnectedRetryCnt() > 0, 30);
		assertEquals(0, relay.getMessages().size());
		assertNull(row(db, "T3_MSG", "w1").get("SERVER_MSG_ID"));
	}

	/** A refused login closes its connection at once, not when the send worker ends a minute later. */
	@Test
	void refusedLoginClosesTheConnection() throws Exception {
		// A bare socket takes the send port so the test writes the login reply itself; backlog 5,
		// bound to loopback.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// accept() throws after 30 s if the client never connects.
			server.setSoTimeout(30000);
			start(client(Db.MYSQL, "T3_MSG").put("UDS_SEND_PORT", String.valueOf(server.getLocalPort())).put("DO_RECV_PROCESS", "N").config());
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				ReportTest.read(in); // AU
				// Answers with a NO packet carrying R011, encoded as EUC-KR.
				socket.getOutputStream().write(new BizPacketConverter().convertToSendPacket("NO", "R011").getBytes("EUC-KR"));
				// A read that blocks past 10 s throws SocketTimeoutException and fails the test.
				socket.setSoTimeout(10000);
				// -1 means the client closed its end of the connection.
				assertEquals(-1, in.read());
			}
		}
	}
}
