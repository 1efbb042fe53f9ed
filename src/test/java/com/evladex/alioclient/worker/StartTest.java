package com.evladex.alioclient.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.test.TestEnv;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	Path dir;

	private String mainLog() throws Exception {
		return new String(Files.readAllBytes(TestEnv.LOG_DIR.resolve("BizMain_v5002")), "EUC-KR");
	}

	@Test
	void plainConfIsEncryptedIntoConfxAndTheClientStartsOnIt() throws Exception {
		TestEnv env = new TestEnv(dir, TestEnv.Db.MYSQL, 1, 2).put("DB_DATA_DECRYPTION_KEY", "0123456789abcdef");
		String base = env.writeConf();

		new AlioDaemon().start(new String[] { base });

		assertFalse(Files.exists(dir.resolve("uds.conf")));
		String confx = new String(Files.readAllBytes(dir.resolve("uds.confx")), StandardCharsets.UTF_8);
		assertFalse(confx.contains(TestEnv.UDS_PW) || confx.contains("bizpass") || confx.contains("0123456789abcdef"));
		AlioConfig config = new AlioConfig();
		config.getAllProperties(base + ".confx");
		assertEquals(AlioCrypto.toSHA256String(TestEnv.UDS_PW), config.getUDS_PW());
		assertEquals("bizpass", config.getDBPASS());
		assertEquals("0123456789abcdef", config.getDBdataDecryptionKey());
		TestEnv.waitFor(() -> { try { return mainLog().contains("UDS_ID [" + TestEnv.UDS_ID + "]"); } catch (Exception e) { return false; } }, 10);
		assertTrue(mainLog().contains("#### BizClient Start ####"));
	}

	@Test
	void startStopsWhenFilePathCannotBeWritten() throws Exception {
		Path notADir = Files.createFile(dir.resolve("file"));
		AlioConfig config = new TestEnv(dir, TestEnv.Db.MYSQL, 1, 2).put("FILE_PATH", notADir.toString()).config();
		AlioMain main = new AlioMain(config, TestEnv.logs(config));

		main.run();

		assertTrue(mainLog().contains("Failed to Access the File Path. PATH [" + notADir + "]"));
	}
}
