/*
 * Checks that the client sends decrypted values, once for each Db constant. It starts AlioMain
 * with AES decryption on RECV_NUMBER and MSG_BODY and a validation key. It waits for the client to
 * create the table, then inserts one row with both fields encrypted under KEY. It then checks that
 * the relay received plain text.
 */
package com.evladex.alioclient.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evladex.alioclient.worker.AlioMain;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.test.RelayTest;
import com.evladex.test.TestEnv;
import com.evladex.test.TestEnv.Db;

import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Columns stored AES encrypted (DB_DATA_DECRYPTION=A) are decrypted by AlioDBAccess before the
 * send workers hand them to the relay.
 */
class DecryptionTest extends RelayTest<AlioMain> {
	static final String KEY = "0123456789abcdef";

	@ParameterizedTest
	@EnumSource(Db.class)
	void encryptedRowIsSentDecrypted(Db db) throws Exception {
		String table = "T7_DEC";
		AlioConfig config = client(db, table).put("DB_DATA_DECRYPTION", "A").put("DB_DATA_DECRYPTION_FIELDS", "RECV_NUMBER|MSG_BODY")
				.put("DB_DATA_DECRYPTION_KEY", KEY).put("ENCRYPT_CHARSET", "UTF-8").put("USE_ENCRYPTION_VALIDATION", "Y").put("ENCRYPTION_VALIDATION_KEY", "*chk*")
				.put("USE_DECRYPTION_SEPARATION_FIELD", "Y").put("MONITOR_SLEEP_SECONDS", "1").config();
		main = new AlioMain(config, TestEnv.logs(config));
		main.start();
		// The ALTER and INSERT below need the table, which AlioMain creates at its start.
		TestEnv.waitFor(() -> TestEnv.tableExists(db, table), 30);
		// Widens RECV_NUMBER to 100 characters so the encrypted number fits. MySQL takes MODIFY;
		// the other database takes the ALTER COLUMN ... TYPE form.
		TestEnv.sql(db, db == Db.MYSQL ? "ALTER TABLE " + table + " MODIFY RECV_NUMBER VARCHAR(100)" : "ALTER TABLE " + table + " ALTER COLUMN recv_number TYPE VARCHAR(100)");
		TestEnv.sql(db, "INSERT INTO " + table + " (CLIENT_MSG_ID, MSG_TYPE, RECV_NUMBER, SEND_NUMBER, MSG_BODY, USE_DECRYPT) VALUES ('d1', 0, '"
				+ AlioCrypto.Encrypt(KEY, "01012345678") + "', '0212345678', '" + AlioCrypto.Encrypt(KEY, "*chk*secret hello") + "', 'Y')");

		TestEnv.waitFor(() -> !relay.getMessages().isEmpty(), 30);
		Map<String, String> received = relay.getMessages().get(0);
		assertEquals("01012345678", received.get("PHONE"));
		// The body was encrypted with the *chk* validation prefix, and it arrives without it.
		assertEquals("secret hello", received.get("MSG"));
	}

}
