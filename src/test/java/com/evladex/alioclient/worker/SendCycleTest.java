package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evladex.common.AlioConfig;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import relay.RelayServer;

/**
 * Rows inserted into the message table go to the relay stand-in through the client's own
 * workers started by AlioMain, and end with the server's answer and report.
 */
class SendCycleTest {
	@TempDir
	Path dir;
	RelayServer relay;
	AlioMain main;

	@BeforeEach
	void startRelay() throws Exception {
		relay = new RelayServer(0, 0, TestEnv.UDS_ID, TestEnv.UDS_PW);
		relay.start();
	}

	@AfterEach
	void stop() {
		if (main != null) main.doShutDown();
		relay.stop();
	}

	/** A config with the fetch, send and receive workers on, and a fresh message table. */
	TestEnv env(Db db, String table) throws Exception {
		TestEnv.sql(db, "DROP TABLE IF EXISTS " + table);
		return new TestEnv(dir, db, relay.getSendPort(), relay.getRecvPort()).put("MSG_TABLE", table)
				.put("DO_FETCH_PROCESS", "Y").put("DO_SEND_PROCESS", "Y").put("DO_RECV_PROCESS", "Y");
	}

	void start(AlioConfig config) {
		main = new AlioMain(config, TestEnv.logs(config));
		main.start();
	}

	static Map<String, Object> row(Db db, String table, String cmsgid) {
		String id = db == Db.POSTGRES ? "client_msg_id" : "CLIENT_MSG_ID";
		try (Connection conn = TestEnv.connect(db); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE " + id + " = '" + cmsgid + "'")) {
			if (!rs.next()) return null;
			Map<String, Object> row = new java.util.HashMap<String, Object>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getObject(i));
			return row;
		} catch (Exception e) {
			return null;
		}
	}

	static void waitForStatus(Db db, String table, String cmsgid, int status) throws InterruptedException {
		TestEnv.waitFor(() -> {
			Map<String, Object> row = row(db, table, cmsgid);
			return row != null && Integer.valueOf(status).equals(((Number) row.get("STATUS")).intValue());
		}, 30);
	}

	@ParameterizedTest
	@EnumSource(Db.class)
	void smsRowIsSentAndReported(Db db) throws Exception {
		start(env(db, "T_SEND").config());
		TestEnv.waitFor(() -> row(db, "T_SEND", "x") == null && tableExists(db, "T_SEND"), 30);
		TestEnv.sql(db, "INSERT INTO T_SEND (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('s1', 0, '010-1234-5678', '0212345678', 'hello')",
				"INSERT INTO T_SEND (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('s2', 0, '', '0212345678', 'hello')");

		waitForStatus(db, "T_SEND", "s1", 2);
		Map<String, Object> sent = row(db, "T_SEND", "s1");
		Map<String, String> received = relay.getMessages().get(0);
		assertEquals("01012345678", received.get("PHONE"));
		assertEquals("hello", received.get("MSG"));
		assertEquals(received.get("MSGID"), sent.get("SERVER_MSG_ID"));
		assertEquals(RelayServer.RESULT_SUCCESS, sent.get("RESULT_CODE"));

		waitForStatus(db, "T_SEND", "s2", 2);
		Map<String, Object> failed = row(db, "T_SEND", "s2");
		assertEquals("9214", failed.get("RESULT_CODE"));
		assertNull(failed.get("SERVER_MSG_ID"));
	}

	static boolean tableExists(Db db, String table) {
		try {
			TestEnv.sql(db, "SELECT 1 FROM " + table);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
