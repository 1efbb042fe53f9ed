package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.common.AlioConfig;
import com.evladex.common.DuplicateSendingValidator;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * AlioMain's options around the send cycle: config reload, duplicate sending block, dummy monitor
 * message and block time, on MariaDB against the relay stand-in.
 */
class MainOptionsTest extends RelayTest<AlioMain> {
	static final Db DB = Db.MYSQL;
	static final String INSERT = "INSERT INTO T5_OPT (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ";

	/** The message table made as the fetch worker makes it, so rows can wait in it before the start. */
	static void createTable(AlioConfig config) throws Exception {
		AlioDBAccess dbacs = new AlioDBAccess(config, TestEnv.logs(config).getMainLog());
		dbacs.connect();
		dbacs.createTable(config.getMSG_TABLE(), true);
		dbacs.disconnect();
	}

	/** Fetch, send and receive on, every sleep 1 second, a fresh T5_OPT table. */
	TestEnv env() throws Exception {
		TestEnv env = client(DB, "T5_OPT").put("FETCH_SLEEP_SECONDS", "1").put("SEND_SLEEP_SECONDS", "1");
		createTable(env.config());
		return env;
	}

	void start(AlioConfig config) {
		main = new AlioMain(config, TestEnv.logs(config));
		main.start();
	}

	static int status(String cmsgid) {
		Map<String, Object> row = SendCycleTest.row(DB, "T5_OPT", cmsgid);
		return row == null ? -1 : ((Number) row.get("STATUS")).intValue();
	}

	@Test
	void editedConfigRestartsWorkersWithNewValues() throws Exception {
		TestEnv env = env().put("FETCH_SLEEP_SECONDS", "300").put("USE_CONFIG_CHECK", "Y");
		AlioConfig config = env.config();
		// already due when the first fetch pass runs (the fetch takes rows with REQ_TIME < now)
		TestEnv.sql(DB, "INSERT INTO T5_OPT (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY, REQ_TIME) VALUES ('r1', 0, '01012345678', '0212345678', 'one', NOW() - INTERVAL 5 SECOND)");
		start(config);
		TestEnv.waitFor(() -> status("r1") == 2, 30);
		TestEnv.sql(DB, INSERT + "('r2', 0, '01012345678', '0212345678', 'two')");

		// the user edits the running .confx; the fetch would otherwise sleep 300 seconds
		Path confx = Path.of(config.getCONFIGURATION());
		String text = new String(Files.readAllBytes(confx), StandardCharsets.UTF_8);
		Files.write(confx, text.replace("FETCH_SLEEP_SECONDS = 300", "FETCH_SLEEP_SECONDS = 1").getBytes(StandardCharsets.UTF_8));
		TestEnv.waitFor(() -> status("r2") == 2, 30);

		// a reload onto a FILE_PATH that cannot be written stops the client, as such a start does
		Path notADir = Files.createFile(dir.resolve("file"));
		text = new String(Files.readAllBytes(confx), StandardCharsets.UTF_8);
		Files.write(confx, text.replace("FILE_PATH = " + env.dir.resolve("spool"), "FILE_PATH = " + notADir).getBytes(StandardCharsets.UTF_8));
		TestEnv.waitFor(() -> !main.isAlive(), 30);
	}

	@Test
	void thirdIdenticalMessageInWindowFailsAsDuplicate() throws Exception {
		TestEnv env = env().put("DUPLICATE_SENDING_POLICY", "1").put("DUPLICATE_SENDING_ALLOW_COUNT", "2")
				.put("DUPLICATE_SENDING_MONIT_SECONDS", "60");
		TestEnv.sql(DB, INSERT + "('d1', 0, '01012345678', '0212345678', 'same')", INSERT + "('d2', 0, '01012345678', '0212345678', 'same')",
				INSERT + "('d3', 0, '01012345678', '0212345678', 'same')", INSERT + "('d4', 0, '01099998888', '0212345678', 'same')");
		start(env.config());
		TestEnv.waitFor(() -> status("d1") == 2 && status("d2") == 2 && status("d3") == 2 && status("d4") == 2, 30);

		int blocked = 0;
		for (String id : new String[] { "d1", "d2", "d3" })
			if (DuplicateSendingValidator.DUPLICATE_RESULT.equals(SendCycleTest.row(DB, "T5_OPT", id).get("RESULT_CODE"))) blocked++;
		assertEquals(1, blocked);
		assertEquals(3, relay.getMessages().size());
	}

	@Test
	void monitorRowIsInsertedAfterIntervalAndSent() throws Exception {
		TestEnv env = env().put("USE_DUMMY_MON", "Y").put("DUMMY_MON_CMID_FORMAT", "T5MON");
		env.config();
		// the table has a distribution column, and the distribution option is off
		Path columns = env.dir.resolve("data/columns-mysql.json");
		Files.write(columns, new String(Files.readAllBytes(columns), StandardCharsets.UTF_8)
				.replaceFirst("\\[", "[{\"description\": \"DIST_VALUE\", \"name\": \"DIST_VALUE\", \"datatype\": \"INT\"},").getBytes(StandardCharsets.UTF_8));
		TestEnv.sql(DB, "ALTER TABLE T5_OPT ADD DIST_VALUE INT DEFAULT 0");
		// the interval's floor is 240 seconds: the test shortens it rather than wait
		AlioConfig config = new AlioConfig() {
			@Override
			public int getDummyMonInterval() {
				return 1;
			}
		};
		config.getAllProperties(env.dir.resolve("uds.confx").toString());
		start(config);

		TestEnv.waitFor(() -> relay.getMessages().stream().anyMatch(m -> "Dummy Monitoring Message.".equals(m.get("MSG"))), 30);
		String cmsgid = relay.getMessages().get(0).get("CMSGID");
		assertTrue(cmsgid.startsWith("T5MON_"), cmsgid);
		TestEnv.waitFor(() -> status(cmsgid) == 2, 30);
	}

	@Test
	void rowInBlockedHoursWaits() throws Exception {
		TestEnv env = env().put("BLOCK_OPTION", "D").put("BLOCK_MONTH", "*").put("BLOCK_DATE", "*");
		for (String day : new String[] { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" })
			env.put("BLOCK_TIME_" + day, "*");
		TestEnv.sql(DB, INSERT + "('b1', 0, '01012345678', '0212345678', 'blocked')");
		start(env.config());

		// nothing to wait on: a few fetch and send passes of 1 second go by
		Thread.sleep(3000);
		assertEquals(0, status("b1"));
		assertTrue(relay.getMessages().isEmpty());
	}
}
