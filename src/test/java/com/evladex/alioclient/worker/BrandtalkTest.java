package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evladex.common.AlioConfig;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.util.Map;

import org.junit.jupiter.api.Test;

import relay.RelayServer;

/**
 * Brand-talk image (type 11) and wide image (type 12) rows go out as DD packets through AlioMain's
 * workers and take their reports; a failed one reports the fallback the server delivered.
 */
class BrandtalkTest extends RelayTest<AlioMain> {
	static final Db DB = Db.MYSQL;
	static final String TABLE = "T7_BT";

	@Test
	void brandtalkImageRowsAreSentAndReported() throws Exception {
		// Must run before the start, so the relay already fails i2 when it arrives.
		relay.addNoAccount("01099990000");
		AlioConfig config = client(DB, TABLE).put("MESSAGE_SUPPORT_TYPE", "SMS|BI|BW").put("MONITOR_SLEEP_SECONDS", "1").config();
		main = new AlioMain(config, TestEnv.logs(config));
		main.start();
		TestEnv.waitFor(() -> TestEnv.tableExists(DB, TABLE), 30);
		String insert = "INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, SENDER_KEY, MSG_BODY, RE_TYPE) VALUES ";
		TestEnv.sql(DB, insert + "('i1', 11, '01012345678', '0212345678', 'sk', 'image talk', 'N')",
				insert + "('w1', 12, '01012345678', '0212345678', 'sk', 'wide talk', 'N')",
				insert + "('i2', 11, '01099990000', '0212345678', 'sk', 'no account', 'SMS')");

		for (String id : new String[] { "i1", "w1", "i2" }) SendCycleTest.waitForStatus(DB, TABLE, id, 2);
		Map<String, Object> row = SendCycleTest.row(DB, TABLE, "i1");
		assertEquals(RelayServer.RESULT_SUCCESS, row.get("RESULT_CODE"));
		assertEquals("DD", received("i1").get("CODE"));
		assertEquals("BI", received("i1").get("DEVICE"));
		assertEquals("BW", received("w1").get("DEVICE"));

		Map<String, Object> failed = SendCycleTest.row(DB, TABLE, "i2");
		assertEquals(RelayServer.RESULT_NO_KAO_ACCOUNT, failed.get("RESULT_CODE"));
		assertEquals("S", received("i2").get("RESEND_FLAG"));
		// The fallback's row uses the failed row's SERVER_MSG_ID as its CLIENT_MSG_ID.
		Map<String, Object> sms = SendCycleTest.row(DB, TABLE, (String) failed.get("SERVER_MSG_ID"));
		assertEquals(0, ((Number) sms.get("MSG_TYPE")).intValue());
		assertEquals(RelayServer.RESULT_SUCCESS, sms.get("RESULT_CODE"));
	}

	Map<String, String> received(String cmsgid) {
		// The first relay message with that CMSGID. get() throws if none was received.
		return relay.getMessages().stream().filter(m -> cmsgid.equals(m.get("CMSGID"))).findFirst().get();
	}
}
