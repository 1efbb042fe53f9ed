package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import relay.RelayServer;

/**
 * AlioDaemonService started as a user starts it (a JVM of its own, no native wrapper): a SIGTERM
 * puts the rows fetched for a send line back to the waiting status, and the next start sends them.
 */
class ServiceTest {
	static final Db DB = Db.MYSQL;
	static final String TABLE = "T7_SVC";
	@TempDir
	Path dir;
	RelayServer relay;
	Process service;

	@AfterEach
	void stop() throws Exception {
		if (service != null) service.destroyForcibly().waitFor();
		if (relay != null) relay.stop();
	}

	Process start(String base) throws Exception {
		return new ProcessBuilder("java", "-cp", classPath(), AlioDaemonService.class.getName(), base)
				.redirectErrorStream(true).redirectOutput(dir.resolve("service.out").toFile()).start();
	}

	/** This JVM's class path (a launcher may hold it in its own class loader). */
	static String classPath() {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		if (ServiceTest.class.getClassLoader() instanceof URLClassLoader)
			for (URL url : ((URLClassLoader) ServiceTest.class.getClassLoader()).getURLs()) cp.append(File.pathSeparator).append(url.getPath());
		return cp.toString();
	}

	int status(String cmsgid) {
		Object status = SendCycleTest.row(DB, TABLE, cmsgid).get("STATUS");
		return ((Number) status).intValue();
	}

	@Test
	void sigtermRestoresFetchedRowsAndTheServiceSendsThem() throws Exception {
		TestEnv.sql(DB, "DROP TABLE IF EXISTS " + TABLE);
		relay = new RelayServer(0, 0, TestEnv.UDS_ID, TestEnv.UDS_PW);
		relay.start();
		int sendPort = relay.getSendPort(), recvPort = relay.getRecvPort();
		relay.stop(); // the relay is down: fetched rows wait on the send line
		String base = new TestEnv(dir, DB, sendPort, recvPort).put("MSG_TABLE", TABLE).put("DO_FETCH_PROCESS", "Y").put("DO_SEND_PROCESS", "Y")
				.put("DO_RECV_PROCESS", "Y").put("MONITOR_SLEEP_SECONDS", "1").writeConf();
		service = start(base);
		TestEnv.waitFor(() -> TestEnv.tableExists(DB, TABLE), 30);
		TestEnv.sql(DB, "INSERT INTO " + TABLE + " (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY) VALUES ('v1', 0, '01012345678', '0212345678', 'hello')");
		TestEnv.waitFor(() -> status("v1") == 7, 30);

		service.destroy(); // SIGTERM
		service.waitFor(30, TimeUnit.SECONDS);
		assertEquals(0, status("v1"));

		relay = new RelayServer(sendPort, recvPort, TestEnv.UDS_ID, TestEnv.UDS_PW);
		relay.start();
		service = start(base);
		SendCycleTest.waitForStatus(DB, TABLE, "v1", 2);
		assertEquals("hello", relay.getMessages().get(0).get("MSG"));
	}
}
