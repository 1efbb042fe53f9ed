/*
 * Runs BroadcastMain against the RelayServer. A master row holds the message and its targets in
 * the data table carry recipients and change words. The client sends them and then moves every
 * master and target into the two log tables. The test polls table counts until the source tables
 * are empty and the log tables hold every row, then checks each target's result and the packets
 * the relay recorded. A second test checks that AlioDaemon starts a BroadcastMain when
 * USE_BROADCAST is Y; RelayTest shuts down whichever main was stored.
 */
package com.evladex.broadcastClient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evladex.alioclient.worker.AlioDaemon;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.common.AlioConfig;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import relay.RelayServer;

/**
 * Master rows with their target rows go to the relay stand-in through the broadcast client's own
 * workers started by BroadcastMain, and end with ack, report and backup.
 */
class BroadcastTest extends RelayTest<BroadcastMain> {
	static final String[] TABLES = { "T6_MASTER", "T6_DATA", "T6_MASTER_LOG", "T6_DATA_LOG" };

	/** A broadcast config on the given database with fresh T6_ tables, every worker but the batch on, 1 s sleeps. */
	TestEnv env(Db db) throws Exception {
		// Dropped first, so the tables exist only once the started client creates them.
		for (String t : TABLES) TestEnv.sql(db, "DROP TABLE IF EXISTS " + t);
		TestEnv env = new TestEnv(dir, db, relay.getSendPort(), relay.getRecvPort()).put("USE_BROADCAST", "Y")
				.put("MASTER_TABLE", TABLES[0]).put("DATA_TABLE", TABLES[1]).put("MASTER_LOG_TABLE", TABLES[2]).put("DATA_LOG_TABLE", TABLES[3])
				.put("BACKUP_OPTION", "N").put("BROADCAST_TARGET_COUNT", "2");
		// BATCH keeps TestEnv's N.
		for (String p : new String[] { "FETCH", "SEND", "RECV", "BACKUP" }) env.put("DO_" + p + "_PROCESS", "Y");
		// One-second sleeps keep every worker's cycle short enough for the 60 s wait.
		for (String p : new String[] { "FETCH", "SEND", "RECV", "REPORT", "BACKUP", "MONITOR" }) env.put(p + "_SLEEP_SECONDS", "1");
		return env;
	}

	/**
	 * Same lookup as SendCycleTest.row, but always with the upper-case column name.
	 */
	static Map<String, Object> row(Db db, String table, String cmsgid) {
		try (Connection conn = TestEnv.connect(db); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE CLIENT_MSG_ID = '" + cmsgid + "'")) {
			if (!rs.next()) return null;
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getObject(i));
			return row;
		} catch (Exception e) {
			return null;
		}
	}

	static int count(Db db, String table) {
		try (Connection conn = TestEnv.connect(db); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			// Gives -1 when the table is missing or the query fails, so count == 0 stays false
			// until the client has created the table.
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	@ParameterizedTest
	@EnumSource(Db.class)
	void broadcastIsSentReportedAndBackedUp(Db db) throws Exception {
		TestEnv env = env(db);
		// Spool is FILE_PATH, so b2 names this file a.jpg.
		Files.write(env.dir.resolve("spool/a.jpg"), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F' });
		AlioConfig config = env.config();
		// The broadcast client takes BroadcastLogFactory instead of the AlioLogFactory that
		// AlioMain uses.
		main = new BroadcastMain(config, BroadcastLogFactory.getInstance(config));
		main.start();
		// Both tables reading empty rather than -1 shows the client has created them.
		TestEnv.waitFor(() -> count(db, TABLES[0]) == 0 && count(db, TABLES[1]) == 0, 30);

		String master = "INSERT INTO T6_MASTER (BROADCAST_MSG_ID, MSG_TYPE, SEND_NUMBER, MSG_BODY, ATTACHMENTS) VALUES ";
		String data = "INSERT INTO T6_DATA (BROADCAST_MSG_ID, CLIENT_MSG_ID, RECV_NUMBER, CHANGEWORD1, CHANGEWORD2) VALUES ";
		// b1 has five targets: d1 to d3 are sendable, dx has a 100-character change word and dé
		// has a non-ASCII client id. b2 is an MMS with one target, and b3's only target has no
		// number. That gives 3 masters and 7 targets.
		TestEnv.sql(db, master + "('b1', 0, '0212345678', 'Hi %CHANGEWORD1%, code %CHANGEWORD2%', '')",
				master + "('b2', 5, '0212345678', 'Picture for %CHANGEWORD1%', 'a.jpg')",
				master + "('b3', 0, '0212345678', 'Hi', '')",
				data + "('b1', 'd1', '010-1111-2222', 'Kim', '7')", data + "('b1', 'd2', '01033334444', 'Lee', '8')",
				data + "('b1', 'd3', '01055556666', 'Park', '9')", data + "('b1', 'dx', '01077778888', '" + "x".repeat(100) + "', '')",
				data + "('b2', 'e1', '01011112222', 'Kim', '')", data + "('b3', 'f1', '', '', '')",
				data + "('b1', 'd\u00e9', '01099990000', 'Kim', '')");

		// Every target ends in the data log table and every master in the master log table.
		TestEnv.waitFor(() -> count(db, TABLES[0]) == 0 && count(db, TABLES[1]) == 0 && count(db, TABLES[2]) == 3 && count(db, TABLES[3]) == 7, 60);
		// The four sendable targets end at status 2 with the relay's success code and a server id.
		for (String id : new String[] { "d1", "d2", "d3", "e1" }) {
			Map<String, Object> sent = row(db, TABLES[3], id);
			assertEquals(2, ((Number) sent.get("STATUS")).intValue());
			assertEquals(RelayServer.RESULT_SUCCESS, sent.get("RESULT_CODE"));
			assertNotNull(sent.get("SERVER_MSG_ID"));
		}
		// dx, f1 and dé end with codes of their own; the relay got none of them, since it counts
		// only three packets.
		assertEquals("9024", row(db, TABLES[3], "dx").get("RESULT_CODE"));
		assertEquals("9214", row(db, TABLES[3], "f1").get("RESULT_CODE"));
		assertEquals("9021", row(db, TABLES[3], "d\u00e9").get("RESULT_CODE"));

		// b1's three targets in packets of two; b2 an MMS with its uploaded image; b3 refused.
		assertEquals(3, relay.getMessages().size());
		// The first packet is b1's, holding two targets because BROADCAST_TARGET_COUNT is 2.
		Map<String, String> sms = relay.getMessages().get(0);
		assertEquals("BS", sms.get("CODE"));
		// The placeholders are sent unreplaced; each target carries its own words instead.
		assertEquals("Hi %CHANGEWORD1%, code %CHANGEWORD2%", sms.get("MSG"));
		// d1's number arrives without dashes, and its words Kim and 7 are joined as "Kim|7".
		assertTrue(sms.get("BROADCAST_TARGETS").contains("{\"CMSGID\":\"d1\",\"PHONE\":\"01011112222\",\"CHANGEWORD\":\"Kim|7\"}"), sms.get("BROADCAST_TARGETS"));
		// The relay's ack for the packet includes the server id stored on d1's log row.
		assertTrue(sms.get("BROADCAST_ACK").contains(String.valueOf(row(db, TABLES[3], "d1").get("SERVER_MSG_ID"))));
		// Index 2 is b2, after b1's two packets.
		Map<String, String> mms = relay.getMessages().get(2);
		assertEquals("BM", mms.get("CODE"));
		assertEquals("Picture for %CHANGEWORD1%", mms.get("TEXT"));
		// MSG from its fifth character on is the server file name, and the relay must hold an
		// upload under it.
		assertTrue(relay.getFiles().containsKey(mms.get("MSG").substring(4)), mms.get("MSG"));
	}

	@Test
	void daemonStartsBroadcastMainForUseBroadcast() throws Exception {
		// A UDS_ID of its own makes the main thread's name t6start-Main.
		TestEnv env = new TestEnv(dir, Db.MYSQL, relay.getSendPort(), relay.getRecvPort()).put("USE_BROADCAST", "Y").put("UDS_ID", "t6start");
		new AlioDaemon().start(new String[] { env.writeConf() });
		// The daemon starts the client on another thread, so the wait checks both the thread's
		// name and its type.
		TestEnv.waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof BroadcastMain && "t6start-Main".equals(t.getName())), 10);
		// Stored in main so RelayTest shuts it down after the test.
		main = (BroadcastMain) Thread.getAllStackTraces().keySet().stream().filter(t -> "t6start-Main".equals(t.getName())).findFirst().get();
	}
}
