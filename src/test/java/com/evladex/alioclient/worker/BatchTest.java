/*
 * Builds AlioBatch the way AlioMain builds it: with AlioMain's current TcpInfo and AlioMain
 * itself. The tests call its daily jobs one at a time instead of waiting for a schedule. The
 * report test first runs AlioMain so that w1 is really sent and holds a server message id. It then
 * backdates rows and calls RequestReport. The deletion test never starts AlioMain; it only
 * prepares files with old and current dates.
 */
package com.evladex.alioclient.worker;

import static com.evladex.alioclient.worker.SendCycleTest.row;
import static com.evladex.alioclient.worker.SendCycleTest.waitForStatus;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioUtil;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The daily jobs of AlioBatch, built as AlioMain builds it and driven one job at a time.
 */
class BatchTest extends RelayTest<AlioMain> {
	static final Db DB = Db.MYSQL;
	static final String TABLE = "T4_BATCH";

	/**
	 * Also sets the main field, so the caller can start AlioMain before using the batch.
	 */
	AlioBatch batch(AlioConfig config) {
		main = new AlioMain(config, TestEnv.logs(config));
		return new AlioBatch(config, TestEnv.logs(config), main.getCurTcpInfo(), main);
	}

	/** A row that waited past WAIT_REPORT_HOUR gets its report asked for again; one past the client timeout is closed. */
	@Test
	void reportIsRequestedAgainAndTheStaleRowClosed() throws Exception {
		TestEnv.sql(DB, "DROP TABLE IF EXISTS " + TABLE);
		AlioConfig config = new TestEnv(dir, DB, relay.getSendPort(), relay.getRecvPort()).put("MSG_TABLE", TABLE)
				.put("DO_FETCH_PROCESS", "Y").put("DO_SEND_PROCESS", "Y").config();
		AlioBatch batch = batch(config);
		main.start();
		TestEnv.waitFor(() -> TestEnv.tableExists(DB, TABLE), 30);
		TestEnv.sql(DB, "INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('w1', 0, '01012345678', '0212345678', 'hi')");
		// Status 1 means w1 has been sent and has the SERVER_MSG_ID that the report request
		// carries.
		waitForStatus(DB, TABLE, "w1", 1);
		// The UPDATE has no WHERE clause, but w1 is the only row at that moment. It ages w1 to 60
		// hours, so a report is due again, and w2 is inserted already 80 hours old, past the
		// timeout.
		TestEnv.sql(DB, "UPDATE " + TABLE + " SET REQ_TIME = DATE_SUB(NOW(), INTERVAL 60 HOUR)",
				"INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, STATUS, SERVER_MSG_ID, REQ_TIME, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('w2', 0, 1, '1', DATE_SUB(NOW(), INTERVAL 80 HOUR), '01012345678', '0212345678', 'hi')");

		batch.RequestReport();

		// The request list holds exactly w1's id: the timed-out w2 is closed and not asked for.
		assertEquals(Arrays.asList(row(DB, TABLE, "w1").get("SERVER_MSG_ID")), relay.getReportRequests());
		Map<String, Object> stale = row(DB, TABLE, "w2");
		assertEquals("9023", stale.get("RESULT_CODE"));
		assertEquals(2, ((Number) stale.get("STATUS")).intValue());
	}

	/** Logs older than LOG_DELETE_DAY go, and attachments whose using-file is not of today go with it. */
	@Test
	void oldLogsAndAttachmentsAreDeleted() throws Exception {
		Path logs = Files.createDirectories(dir.resolve("logs"));
		Path using = Files.createDirectories(dir.resolve("using"));
		TestEnv env = new TestEnv(dir, DB, 0, 0).put("LOG_PATH", logs.toString()).put("USING_FILE_PATH", using.toString())
				.put("LOG_DELETE_DAY", "30").put("FILE_DELETE_OPTION", "Y");
		Path oldLog = Files.createFile(logs.resolve("old.log")), newLog = Files.createFile(logs.resolve("new.log"));
		// Forty days back, beyond LOG_DELETE_DAY 30. The 40L keeps the product 3,456,000,000 ms in
		// long, since it would overflow int.
		oldLog.toFile().setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		Path oldFile = Files.createFile(env.dir.resolve("spool/a.jpg")), newFile = Files.createFile(env.dir.resolve("spool/b.jpg"));
		// a.jpg is paired with a using file dated 20200101, and b.jpg with today's date, so only
		// a.jpg is stale.
		Path oldUse = Files.createFile(using.resolve("a.jpg.20200101")), newUse = Files.createFile(using.resolve("b.jpg." + AlioUtil.getDateYYYYMMDD()));
		AlioBatch batch = batch(env.config());

		batch.deleteLogFile();
		batch.deleteAttachments();

		// Fails if any one of the three old files is still there.
		assertFalse(Files.exists(oldLog) || Files.exists(oldFile) || Files.exists(oldUse));
		assertTrue(Files.exists(newLog) && Files.exists(newFile) && Files.exists(newUse));
	}
}
