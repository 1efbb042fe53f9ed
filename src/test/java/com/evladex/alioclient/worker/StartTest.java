/*
 * Covers start-up: AlioDaemon turning a plain uds.conf into an encrypted uds.confx and starting on
 * it. It also covers AlioConfig printing a DBPASS it cannot decrypt, and AlioMain stopping when
 * FILE_PATH is a file. Results are read from the shared main log through mainLog.
 */
package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.test.TestEnv;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	Path dir;

	private String mainLog() throws Exception {
		// Reads the whole log file BizMain_v5002 under LOG_DIR as EUC-KR; a missing file throws.
		return new String(Files.readAllBytes(TestEnv.LOG_DIR.resolve("BizMain_v5002")), "EUC-KR");
	}

	/** The secrets are encrypted whole, '=' included, with the UDS_ID that stands below them. */
	@Test
	void plainConfIsEncryptedIntoConfxAndTheClientStartsOnIt() throws Exception {
		TestEnv env = new TestEnv(dir, TestEnv.Db.MYSQL, 1, 2).put("DB_DATA_DECRYPTION_KEY", "0123456789abcde=");
		// values keeps insertion order, so removing and re-putting UDS_ID writes it last, below
		// the secrets.
		env.values.remove("UDS_ID");
		String base = env.put("UDS_ID", "t1start").writeConf();

		new AlioDaemon().start(new String[] { base });

		// The plain uds.conf is gone once uds.confx exists.
		assertFalse(Files.exists(dir.resolve("uds.conf")));
		String confx = new String(Files.readAllBytes(dir.resolve("uds.confx")), StandardCharsets.UTF_8);
		assertFalse(confx.contains(TestEnv.UDS_PW) || confx.contains("bizpass") || confx.contains("0123456789abcde"));
		AlioConfig config = new AlioConfig();
		config.getAllProperties(base + ".confx");
		// UDS_PW reads back as its SHA-256 string, not as plain text.
		assertEquals(AlioCrypto.toSHA256String(TestEnv.UDS_PW), config.getUDS_PW());
		assertEquals("bizpass", config.getDBPASS());
		assertEquals("0123456789abcde=", config.getDBdataDecryptionKey());
		// The client logs from its own thread, so the log is polled; a failed read counts as not
		// yet.
		TestEnv.waitFor(() -> { try { return mainLog().contains("UDS_ID [t1start]"); } catch (Exception e) { return false; } }, 10);
		assertTrue(mainLog().contains("#### BizClient Start ####"));
		// the started client is stopped before its folder is removed
		((AlioMain) Thread.getAllStackTraces().keySet().stream().filter(t -> "t1start-Main".equals(t.getName())).findFirst().get()).doShutDown();
	}

	/** A password the config cannot decrypt is reported on the console as a bare line. */
	@Test
	void undecryptablePasswordIsReportedOnTheConsole() throws Exception {
		Path confx = Files.write(dir.resolve("bad.confx"), "UDS_ID = x\nDBPASS = AAAA\n".getBytes(StandardCharsets.UTF_8));
		AlioConfig config = new AlioConfig();
		config.getAllProperties(confx.toString());
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Standard output is captured because the error is printed there, not logged.
		System.setOut(new PrintStream(console, true));
		try {
			assertEquals("", config.getDBPASS());
		} finally {
			System.setOut(out);
		}
		assertTrue(console.toString().startsWith("[ERROR]getDBPASS ErrMsg="), console.toString());
	}

	@Test
	void startStopsWhenFilePathCannotBeWritten() throws Exception {
		Path notADir = Files.createFile(dir.resolve("file"));
		AlioConfig config = new TestEnv(dir, TestEnv.Db.MYSQL, 1, 2).put("FILE_PATH", notADir.toString()).config();
		AlioMain main = new AlioMain(config, TestEnv.logs(config));

		// run() on the calling thread instead of start(), so the log line is written before it
		// returns.
		main.run();

		assertTrue(mainLog().contains("Failed to Access the File Path. PATH [" + notADir + "]"));
	}
}
