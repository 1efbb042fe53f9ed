package com.evladex.alioclient.worker;

import static com.evladex.alioclient.worker.SendCycleTest.row;
import static com.evladex.alioclient.worker.SendCycleTest.waitForStatus;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evladex.alioclient.protocol.BizPacketConverter;

import com.evladex.common.AlioConfig;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import relay.RelayServer;

/**
 * Delivery reports through AlioRecv and AlioReport into the row, and the fallback of a failed
 * Alimtalk message, by the server or by the client's AlioReOrder.
 */
class ReportTest extends RelayTest<AlioMain> {
	static final Db DB = Db.MYSQL;
	static final String TABLE = "T4_REPORT";
	static final String INSERT = "INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY, SENDER_KEY, TEMPLATE_CODE, RE_TYPE) VALUES ";
	static final String NO_KAKAO = "01099990000";

	@BeforeEach
	void noKakaoAccount() {
		relay.addNoAccount(NO_KAKAO);
	}

	void start(AlioConfig config) throws Exception {
		main = new AlioMain(config, TestEnv.logs(config));
		main.start();
		TestEnv.waitFor(() -> TestEnv.tableExists(DB, TABLE), 30);
	}

	/** The report's result goes through the sample mapping file into the row, with its time. */
	@Test
	void smsReportIsMappedIntoTheRow() throws Exception {
		start(client(DB, TABLE).put("USE_RESULT_CODE_MAPPING", "Y").put("RESULT_CODE_MAPPING_FILE_PATH", Paths.get("config/result/result.conf").toAbsolutePath().toString()).config());
		TestEnv.sql(DB, INSERT + "('r1', 0, '01012345678', '0212345678', 'hello', '', '', '')");

		waitForStatus(DB, TABLE, "r1", 2);
		Map<String, Object> sent = row(DB, TABLE, "r1");
		assertEquals("0000", sent.get("RESULT_CODE"));
		assertNotNull(sent.get("RECV_RESULT_TIME"));
		assertEquals(relay.getReports().get(0).get("MSGID"), sent.get("SERVER_MSG_ID"));
	}

	/** The server delivers the SMS fallback of a failed Alimtalk and reports it; the client records it as a row of its own. */
	@Test
	void failedAlimtalkEndsWithTheServersSmsFallback() throws Exception {
		start(client(DB, TABLE).config());
		TestEnv.sql(DB, INSERT + "('a1', 6, '" + NO_KAKAO + "', '0212345678', 'at', 'SK1', 'T1', 'SMS')");

		waitForStatus(DB, TABLE, "a1", 2);
		Map<String, Object> at = row(DB, TABLE, "a1");
		assertEquals(RelayServer.RESULT_NO_KAO_ACCOUNT, at.get("RESULT_CODE"));
		assertEquals("S", relay.getMessages().get(0).get("RESEND_FLAG"));
		Map<String, Object> sms = row(DB, TABLE, (String) at.get("SERVER_MSG_ID"));
		assertEquals(0, ((Number) sms.get("MSG_TYPE")).intValue());
		assertEquals(RelayServer.RESULT_SUCCESS, sms.get("RESULT_CODE"));
	}

	/** Database sessions of the client's account, as the server counts them. */
	static int sessions() {
		try (Connection conn = TestEnv.connect(DB); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = '" + DB.user + "'")) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Where the client is to resend, AlioReOrder puts the fallback SMS into the send path and it
	 * goes out again; the stopped client has closed its database sessions.
	 */
	@Test
	void failedAlimtalkIsResentByTheClient() throws Exception {
		relay.setRepart("C");
		int before = sessions();
		start(client(DB, TABLE).put("DO_REORDER_PROCESS", "Y").config());
		TestEnv.sql(DB, INSERT + "('c1', 6, '" + NO_KAKAO + "', '0212345678', 'at', 'SK1', 'T1', 'SMS')");

		TestEnv.waitFor(() -> relay.getMessages().size() == 2, 30);
		Map<String, String> resent = relay.getMessages().get(1);
		assertEquals("DS", resent.get("CODE"));
		assertEquals(NO_KAKAO, resent.get("PHONE"));
		waitForStatus(DB, TABLE, resent.get("CMSGID"), 2);
		assertEquals(RelayServer.RESULT_SUCCESS, row(DB, TABLE, resent.get("CMSGID")).get("RESULT_CODE"));
		assertEquals(2, ((Number) row(DB, TABLE, "c1").get("STATUS")).intValue());
		main.doShutDown();
		TestEnv.waitFor(() -> sessions() <= before, 10);
	}

	/** A failed RCS message whose row asks for a brand message (U) is resent by the client as one. */
	@Test
	void failedRcsIsResentByTheClientAsBrandMessage() throws Exception {
		relay.setRepart("C");
		TestEnv.sql(DB, "DROP TABLE IF EXISTS T4_RCS", "CREATE TABLE T4_RCS (RCS_REFKEY VARCHAR(32), MESSAGEBASE_ID VARCHAR(40), CHATBOT_ID VARCHAR(40), RCS_BODY TEXT, RCS_BUTTON TEXT)",
				"INSERT INTO T4_RCS VALUES ('rk1', 'MB1', 'CB1', '{\"description\": \"rcs\"}', '')");
		start(client(DB, TABLE).put("DO_REORDER_PROCESS", "Y").put("RCS_TABLE", "T4_RCS").config());
		TestEnv.sql(DB, "INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY, SENDER_KEY, RE_TYPE, RCS_REFKEY) VALUES ('u1', 8, '"
				+ NO_KAKAO + "', '0212345678', 'rcs', 'SK1', 'U', 'rk1')");

		TestEnv.waitFor(() -> relay.getMessages().size() == 2, 30);
		assertEquals("BT", relay.getMessages().get(1).get("DEVICE"));
	}

	/** A report without UNIXTIME is not acknowledged, and the receive line comes back for the next report. */
	@Test
	void malformedReportDoesNotStopTheReports() throws Exception {
		try (ServerSocket recv = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			recv.setSoTimeout(30000);
			TestEnv.sql(DB, "DROP TABLE IF EXISTS " + TABLE);
			start(new TestEnv(dir, DB, relay.getSendPort(), recv.getLocalPort()).put("MSG_TABLE", TABLE)
					.put("DO_FETCH_PROCESS", "Y").put("DO_RECV_PROCESS", "Y").config());
			TestEnv.sql(DB, "INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, STATUS, RECV_NUMBER, SEND_NUMBER) VALUES ('b1', 0, 1, '01012345678', '0212345678')");
			String report = "DEVICE:=SMS\nCMSGID:=b1\nMSGID:=77\nRESULT:=7000\n";

			assertNull(serveReport(recv, report));
			assertEquals("OK", serveReport(recv, report + "UNIXTIME:=" + System.currentTimeMillis() / 1000 + "\n"));
			waitForStatus(DB, TABLE, "b1", 2);
		}
	}

	/** One receive connection as the server runs it: login, one report, and the client's OK (null for none). */
	static String serveReport(ServerSocket server, String report) throws IOException {
		try (Socket socket = server.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			BizPacketConverter packets = new BizPacketConverter();
			for (String packet : new String[] { "OK", "OK", "RE" + report }) {
				if (!packet.startsWith("RE")) read(in); // AU, ST
				socket.getOutputStream().write(packets.convertToSendPacket(packet.substring(0, 2), packet.substring(2)).getBytes("EUC-KR"));
			}
			String answer = read(in);
			return answer.startsWith("OK") ? answer : null;
		}
	}

	static String read(DataInputStream in) throws IOException {
		byte[] header = new byte[8];
		in.readFully(header);
		byte[] packet = new byte[Integer.parseInt(new String(header).trim())];
		in.readFully(packet);
		return new String(packet, "EUC-KR");
	}
}
