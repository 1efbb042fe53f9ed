/*
 * Tests the backup worker on MySQL. Before the start it creates the message table and inserts
 * three rows: a finished row requested in March 2024, a finished row requested now, and a waiting
 * row from March. It then starts AlioMain with backup every second and a one-day wait. It expects
 * only the old finished row to move into T5_BKLOG_202403, keeping its result code, with its body
 * stored as '5' because personal data processing is on.
 */
package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.evladex.common.AlioConfig;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finished rows move from the message table to the log table of their request month, started by
 * AlioMain's backup worker.
 */
class BackupTest {
	@TempDir
	Path dir;
	AlioMain main;

	@AfterEach
	void stop() {
		// Runs even when an assertion failed, so the workers and their connections stop.
		if (main != null) main.doShutDown();
	}

	@Test
	void finishedRowMovesToItsMonthLogTableMasked() throws Exception {
		Db db = Db.MYSQL;
		// The month table takes its _202403 suffix from the old row's REQ_TIME, so both tables are
		// dropped to clear earlier runs.
		TestEnv.sql(db, "DROP TABLE IF EXISTS T5_BK", "DROP TABLE IF EXISTS T5_BKLOG_202403");
		TestEnv env = new TestEnv(dir, db, 1, 1).put("MSG_TABLE", "T5_BK").put("BACKUP_TABLE", "T5_BKLOG").put("DO_BACKUP_PROCESS", "Y")
				.put("BACKUP_SLEEP_SECONDS", "1").put("BACKUP_WAIT_DAY", "1").put("USE_BACKUP_PERSONAL_DATA_PROCESSING", "Y");
		AlioConfig config = env.config();
		// Creating the table before the start lets the three rows wait in it.
		MainOptionsTest.createTable(config);
		String insert = "INSERT INTO T5_BK (CLIENT_MSG_ID, MSG_TYPE, STATUS, RESULT_CODE, REQ_TIME, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ";
		// 'new' is finished but younger than BACKUP_WAIT_DAY, and 'wait' has STATUS 0 and no
		// result. Only 'old' qualifies.
		TestEnv.sql(db, insert + "('old', 0, 2, '1000', '2024-03-05 10:00:00', '01012345678', '0212345678', 'hello')",
				insert + "('new', 0, 2, '1000', NOW(), '01012345678', '0212345678', 'hello')",
				insert + "('wait', 0, 0, NULL, '2024-03-05 10:00:00', '01012345678', '0212345678', 'hello')");

		main = new AlioMain(config, TestEnv.logs(config));
		main.start();

		TestEnv.waitFor(() -> SendCycleTest.row(db, "T5_BKLOG_202403", "old") != null, 30);
		Map<String, Object> logged = SendCycleTest.row(db, "T5_BKLOG_202403", "old");
		assertEquals("5", logged.get("MSG_BODY"));
		assertEquals("1000", logged.get("RESULT_CODE"));
		assertEquals(null, SendCycleTest.row(db, "T5_BK", "old"));
		assertNotNull(SendCycleTest.row(db, "T5_BK", "new"));
		assertNotNull(SendCycleTest.row(db, "T5_BK", "wait"));
	}
}
