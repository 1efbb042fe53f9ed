package com.evladex.test;

import com.evladex.common.worker.Worker;
import com.evladex.test.TestEnv.Db;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import relay.RelayServer;

/**
 * A test against the relay stand-in on free ports; the client a test starts in main is shut down
 * after it.
 */
public abstract class RelayTest<M extends Worker> {
	@TempDir
	protected Path dir;
	protected RelayServer relay;
	protected M main;

	@BeforeEach
	void startRelay() throws Exception {
		relay = new RelayServer(0, 0, TestEnv.UDS_ID, TestEnv.UDS_PW);
		relay.start();
	}

	/** A config against the stand-in with the fetch, send and receive workers on, and a fresh message table. */
	protected TestEnv client(Db db, String table) throws Exception {
		TestEnv.sql(db, "DROP TABLE IF EXISTS " + table);
		return new TestEnv(dir, db, relay.getSendPort(), relay.getRecvPort()).put("MSG_TABLE", table)
				.put("DO_FETCH_PROCESS", "Y").put("DO_SEND_PROCESS", "Y").put("DO_RECV_PROCESS", "Y");
	}

	@AfterEach
	void stopClientAndRelay() {
		if (main != null) main.doShutDown();
		relay.stop();
	}
}
