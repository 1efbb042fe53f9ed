/*
 * Runs two AlioMain instances, each in its own temp home, on one message table and one duplex
 * table, against one relay. The first test inserts 20 rows. It checks that the relay got exactly
 * 20 distinct CMSGIDs. It then stops the first client and expects the second alone to send 5 more,
 * 25 in all. The second test blocks the first client around the clock and expects the second
 * client to take the turn and send.
 */
package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evladex.common.AlioConfig;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import relay.RelayServer;

/**
 * Two clients with DUPLEX_OPTION=Y on one message table take turns through the duplex table: no
 * row is sent twice, and when one stops the other sends on.
 */
class DuplexTest {
	static final Db DB = Db.MYSQL;
	static final String INSERT = "INSERT INTO T5_DPX (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ";
	@TempDir
	Path dir;
	/**
	 * One relay serves both clients; the tests read its message list to count sends.
	 */
	RelayServer relay = new RelayServer(0, 0, TestEnv.UDS_ID, TestEnv.UDS_PW);
	AlioMain first, second;

	@AfterEach
	void stop() {
		if (first != null) first.doShutDown();
		if (second != null) second.doShutDown();
		relay.stop();
	}

	/**
	 * Each client gets its own home directory, so their configs and logs stay apart. Options come
	 * as name/value pairs at i and i+1; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	AlioMain start(String name, String... options) throws Exception {
		Path home = Files.createDirectories(dir.resolve(name));
		TestEnv env = new TestEnv(home, DB, relay.getSendPort(), relay.getRecvPort()).put("MSG_TABLE", "T5_DPX").put("DUPLEX_TABLE", "T5_DPX_STATUS")
				.put("DUPLEX_OPTION", "Y").put("DO_FETCH_PROCESS", "Y").put("DO_SEND_PROCESS", "Y").put("DO_RECV_PROCESS", "Y")
				.put("FETCH_SLEEP_SECONDS", "1").put("SEND_SLEEP_SECONDS", "1").put("HEALTH_CHECKER_SLEEP_SECONDS", "1").put("FETCH_COUNT", "2");
		for (int i = 0; i < options.length; i += 2) env.put(options[i], options[i + 1]);
		AlioConfig config = env.config();
		MainOptionsTest.createTable(config);
		AlioMain main = new AlioMain(config, TestEnv.logs(config));
		main.start();
		return main;
	}

	void insert(String prefix, int count) throws Exception {
		// Numbers run 01012340000 upward. For example, i = 7 gives "01012340007". The prefix
		// serves as both the CMSGID stem and the body.
		for (int i = 0; i < count; i++) TestEnv.sql(DB, INSERT + "('" + prefix + i + "', 0, '0101234" + String.format("%04d", i) + "', '0212345678', '" + prefix + "')");
	}

	long sentCount(String prefix) {
		// CMSGID prefixes tell the batches apart; a message without CMSGID would throw here.
		return relay.getMessages().stream().filter(m -> m.get("CMSGID").startsWith(prefix)).count();
	}

	@Test
	void twoClientsSendEachRowOnceAndTheSecondCarriesOn() throws Exception {
		TestEnv.sql(DB, "DROP TABLE IF EXISTS T5_DPX", "DROP TABLE IF EXISTS T5_DPX_STATUS");
		relay.start();
		first = start("a");
		second = start("b");
		insert("a", 20);
		TestEnv.waitFor(() -> sentCount("a") >= 20, 60);
		// At this point only 'a' rows exist. Equal sizes of the list and its set, both 20, mean no
		// row went out twice.
		List<String> ids = relay.getMessages().stream().map(m -> m.get("CMSGID")).collect(Collectors.toList());
		assertEquals(20, ids.size());
		assertEquals(20, new HashSet<String>(ids).size());

		first.doShutDown();
		// Cleared so that @AfterEach does not shut this client down a second time.
		first = null;
		insert("b", 5);
		TestEnv.waitFor(() -> sentCount("b") >= 5, 60);
		// 25 means the second client sent the 5 'b' rows and resent none of the 20 'a' rows.
		assertEquals(25, relay.getMessages().size());
	}

	/** A client inside its block time leaves the duplex table's turn free for the other client. */
	@Test
	void blockedClientDoesNotHoldTheTurn() throws Exception {
		TestEnv.sql(DB, "DROP TABLE IF EXISTS T5_DPX", "DROP TABLE IF EXISTS T5_DPX_STATUS");
		relay.start();
		// Adds a name/value pair for each weekday: 6 entries plus 14 give 10 pairs, every hour
		// blocked.
		String[] block = { "BLOCK_OPTION", "D", "BLOCK_MONTH", "*", "BLOCK_DATE", "*" };
		for (String day : new String[] { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" })
			block = ArrayUtils.addAll(block, "BLOCK_TIME_" + day, "*");
		first = start("a", block);
		TestEnv.waitFor(() -> TestEnv.tableExists(DB, "T5_DPX_STATUS"), 30);
		Thread.sleep(3000); // a few fetch passes of the blocked client
		second = start("b");
		insert("c", 3);
		// within the 30 seconds after which a stale turn is freed
		TestEnv.waitFor(() -> sentCount("c") >= 3, 20);
	}
}
