/*
 * Loads a key=value settings file into an in-memory table and answers each runtime option through
 * a typed getter with a default. getAllProperties must run first: it replaces config, records the
 * file path under CONFIGURATION, derives SEND_TYPE and REORDER_TYPE from MSG_MODE, and loads the
 * result-code mapping table when that is enabled. Until then, getters built on getPropertiesValue
 * return their defaults. Many getters fall back to an older key name, and several clamp numbers to
 * a range. saveConfigx writes a .confx copy of a .conf file with its password and key values
 * encrypted under a key made from UDS_ID, the same key the password getters use to decrypt.
 */
package com.evladex.common;

import ch.qos.logback.classic.Level;

import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.db.DBDefine;
import com.evladex.common.version.AlioVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An instance holds no settings until getAllProperties runs; config and result are replaced, not
 * merged, on each load, and the getters read them in place.
 */
public class AlioConfig {

	// config 설정파일의 파라미터 값들이 저장된 Hashtable
	private Hashtable<String, String> config;
	/**
	 * Result-code mapping loaded from the file named by RESULT_CODE_MAPPING_FILE_PATH; it is
	 * filled only when USE_RESULT_CODE_MAPPING is Y at load time, and findResultMappingCode needs
	 * it loaded.
	 */
	private Hashtable<String, String> result;

	/**
	 * These ints only supply defaults for the String status getters, and their names differ from
	 * the keys: clientRepartReq backs REORDER_REQ, serverRepartReq backs FINISHED_REQ,
	 * sendCompleted backs SEND_OK_FAIL and waitReport backs WAIT_REPORT_STATUS.
	 */
	private int preSendStatus = 7;
	private int ackOk = 1;
	private int sendCompleted = 2;
	private int waitReport = 3;
	private int clientRepartReq = 11;
	private int serverRepartReq = 12;
	private int notDefineRepartReq = 13;

	/**
	 * Default limits returned by the matching *_BODY_SIZE getters when the key is missing or
	 * empty.
	 */
	private int smsBodySize = 90;
	private int internationalSmsBodySize = 150;
	private int mmsBodySize = 2000;
	private int internationalMmsBodySize = 450;
	private int kaoBodySize = 1300;
	private int rcsBodySize = 2000;
	
	/**
	 * Returned by getSEND_VALID_MINUTES before any load and when neither of its keys has a value.
	 */
	private final int DEFAULT_SEND_VALID_MINUTES = 180; // 3시간
	
	/**
	 * Copies every entry of the file into dst, overwriting keys already there; a key repeated in
	 * the file keeps its last value, as Properties.load does. A missing or unreadable file throws
	 * IOException before dst is touched.
	 */
	private void loadProperties(String srcFilePath, java.util.Hashtable<String, String> dst) throws IOException {
		Properties props = new Properties();

		//Properties load시 UTF-8로 지정되었을때를 대비해서 InputStreamReader를 사용해야한다.
		try (InputStreamReader fileInStream = new InputStreamReader(Files.newInputStream(Paths.get(srcFilePath)), AlioDefine.SYSTEM_CHARSET)) {
			props.load(fileInStream);
		}

		// This Properties has no defaults table, so only keys read from the file are listed.
		Enumeration<?> names = props.propertyNames();

		String key;
		while (names.hasMoreElements()) {
			//Properties 에 들어있는 key값을 하나씩 열거한다.
			key = (String) names.nextElement();

			//Properties 에서 해당 key값을 이용해 값을 가져온다.
			if (props.getProperty(key) != null) {
				// Encoding to SYSTEM_CHARSET and decoding back returns the same text for
				// characters the charset can encode; any others come back as its replacement
				// character.
				dst.put(key, new String(props.getProperty(key).getBytes(AlioDefine.SYSTEM_CHARSET), AlioDefine.SYSTEM_CHARSET));
			}
		}
	}

	/**
	 * Reads file_nm into a fresh config table and then derives extra keys; every later getter
	 * depends on this having run.
	 */
	public void getAllProperties(String file_nm) throws IOException {

		config = new Hashtable<>();
		// Stored before loading, so a CONFIGURATION key inside the file would replace the path.
		config.put("CONFIGURATION", file_nm);

		// Loading first means MSG_MODE comes from this file, and SEND_TYPE and REORDER_TYPE
		// written afterwards override same-named keys from the file; REORDER_TYPE is upper-cased.
		loadProperties(file_nm, config);

		//MSG_MODE 값을 송신모드와 리오더 타입으로 분리한다.
		ArrayList<String> send_reorder_type = AlioUtil.divide(getPropertiesValue("MSG_MODE", "Alio_All"), "_", 2, "NONE");

		//송신모드
		config.put("SEND_TYPE", send_reorder_type.get(0));

		//리오더 타입
		config.put("REORDER_TYPE", send_reorder_type.get(1).toUpperCase());

		//결과코드 매핑을 사용하는 경우 매핑 파일을 result에 로드한다.
		if ("Y".equalsIgnoreCase(getUseResultCodeMapping())) {
			// Created only in this branch, so with mapping off result keeps whatever an earlier
			// call left, or null.
			result = new Hashtable<>();
			// A missing mapping file throws IOException out of getAllProperties after config is
			// already loaded.
			loadProperties(getResultCodeMappingFilePath(), result);
		}
	}

	/*
		.conf 파일을 읽어 UDS_PW, DBPASS, DB_DATA_DECRYPTION_KEY 값을 UDS_ID 기반 키로 암호화하여
		.confx 파일로 저장한다. 그 외의 줄은 그대로 기록한다.
	*/
	public void saveConfigx(String file_nm, StringBuilder initLog) throws Exception {
		// the key is made from UDS_ID wherever it stands in the file, as the getters read it
		Hashtable<String, String> plain = new Hashtable<>();
		// A missing UDS_ID gives "", and the loop below re-sets uds_id, trimmed, when it reaches
		// the UDS_ID line.
		loadProperties(file_nm + ".conf", plain);
		String uds_id = plain.getOrDefault("UDS_ID", "").trim();
		// Output lines end with the platform separator, whatever the input file used.
		String sNewline = System.getProperty("line.separator");
		String line = null;
		// Files.newOutputStream without options creates or truncates, so an existing .confx is
		// overwritten.
		File outputFile = new File(file_nm + ".confx");

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file_nm + ".conf"), AlioDefine.SYSTEM_CHARSET))) {
			try (OutputStreamWriter outStream = new OutputStreamWriter(Files.newOutputStream(outputFile.toPath()), AlioDefine.SYSTEM_CHARSET)) {
				while ((line = reader.readLine()) != null) {
					// Empty, one-character and '#' comment lines are copied unchanged.
					if (line.length() < 2 || line.charAt(0) == '#' || line.charAt(0) == '\r' || line.charAt(0) == '\n') {
						outStream.write(line);
					} else {
						// The key ends at the first '='. The value is the rest of the line, '='
						// included.
						StringTokenizer linet = new StringTokenizer(line, "=");

						// A line without '=' yields the whole line as key, which matches none of
						// the names below, so it is copied unchanged. Leading spaces are trimmed
						// from the key, so "  UDS_PW=x" is still recognised.
						String key = linet.nextToken();
						key = key.trim();

						if ("UDS_ID".equals(key)) {
							uds_id = linet.nextToken();
							uds_id = uds_id.trim();
						}

						if ("UDS_PW".equals(key) || "DBPASS".equals(key)) {
							String value = line.substring(line.indexOf('=') + 1);
							value = value.trim();

							// Example: "DBPASS = secret" becomes "DBPASS = " plus the Encrypt
							// output for "secret" under the key made from UDS_ID; getDBPASS
							// reverses this with Decrypt and the same makeInKey call.
							String crytoInkey = AlioCrypto.makeInKey(uds_id);
							line = key + " = " + AlioCrypto.Encrypt(crytoInkey, value);

							outStream.write(line);
						} else if ("DB_DATA_DECRYPTION_KEY".equals(key)) {
							// Written only when a token follows the '='; for
							// "DB_DATA_DECRYPTION_KEY=" only the line separator is written, so an
							// empty line takes its place.
							if (linet.hasMoreTokens()) {
								String value = line.substring(line.indexOf('=') + 1);

								if (value != null) {
									value = value.trim();

									String crytoInkey = AlioCrypto.makeInKey(uds_id);
									line = key + " = " + AlioCrypto.Encrypt(crytoInkey, value);

									outStream.write(line);
								}
							}
						} else {
							outStream.write(line);
						}
					}

					// Each input line, rewritten or not, gets exactly one separator.
					outStream.write(sNewline);
				}

				// Appended only after the whole file is written; an exception before this
				// propagates and logs no OK entry.
				initLog.append(AlioUtil.NEW_LINE).append("[OK] confx file make").append("  [SYSTEM TIME]:").append(AlioUtil.getDateForLog());
			}
		}
	}

	/**
	 * Returns the table itself, so changes made by a caller are seen by every getter; null before
	 * getAllProperties.
	 */
	public Hashtable<String, String> getConfig() {
		return config;
	}

	/**
	 * A missing or empty value falls back to defaultValue, or "" when that is null, and the result
	 * is trimmed. A whitespace-only value is not empty, so "   " returns "" rather than the
	 * default. Before any load the default comes back untrimmed and may be null.
	 */
	public String getPropertiesValue(String propertiesKey, String defaultValue) {
		if (config == null) {
			return defaultValue;
		}

		String value = config.get(propertiesKey);
		if (value == null || value.isEmpty()) {
			value = defaultValue != null ? defaultValue : "";
		}

		value = value.trim();

		return value;
	}

	/**
	 * 트림을 하지 않고 가져온다. trim을 하여 공백을 제거하면 안되는 특수한 상황에만 사용.
	 *
	 * @param propertiesKey 구하고자 하는 파라미터의 key값
	 * @param defaultValue  파라미터를 구할 수 없는 경우(key가 없음, null, '' 예외처리) 대신 사용할 값
	 * @return 파라미터로 부터 구한 값
	 */
	public String getPropertiesNotTrimValue(String propertiesKey, String defaultValue) {
		// Same lookup as getPropertiesValue without the trim, so "  0 " stays "  0 ".
		if (config == null) {
			return defaultValue;
		}

		String value = config.get(propertiesKey);
		if (value == null || value.isEmpty()) {
			value = defaultValue != null ? defaultValue : "";
		}

		return value;
	}

	/**
	 * Trims and then parses, so " 30 " gives 30. A non-numeric value throws NumberFormatException
	 * to the caller, and so does a whitespace-only one, since it is not empty but trims to "".
	 */
	public int getPropertiesValue(String propertiesKey, int defaultValue) {
		if (config == null) {
			return defaultValue;
		}

		String value = config.get(propertiesKey);

		int returnval = 0;
		if (value == null || value.isEmpty()) {
			returnval = defaultValue;
		} else {
			returnval = Integer.parseInt(value.trim());
		}

		return returnval;
	}

	//LOG AND INFOMATION
	public String getCONFIGURATION() {
		return getPropertiesValue("CONFIGURATION", "");
	}
	
	public Level getMONITOR_LOG_LEVEL() {
		// The new key is read first; the older short key is only the default expression, so it
		// counts when the new key is missing or empty. The chosen name goes to AlioUtil.toLevel.
		return AlioUtil.toLevel(getPropertiesValue("MAIN_LOG_LEVEL", getPropertiesValue("M_LOG_LEVEL", "INFO")));
	}

	public Level getFETCH_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("FETCH_LOG_LEVEL", getPropertiesValue("F_LOG_LEVEL", "INFO")));
	}

	public Level getSEND_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("SEND_LOG_LEVEL", getPropertiesValue("S_LOG_LEVEL", "INFO")));
	}

	public Level getRECV_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("RECV_LOG_LEVEL", getPropertiesValue("R_LOG_LEVEL", "INFO")));
	}

	public Level getREPORT_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("REPORT_LOG_LEVEL", getPropertiesValue("P_LOG_LEVEL", "INFO")));
	}

	public Level getREORDER_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("REORDER_LOG_LEVEL", "INFO"));
	}

	public Level getBACKUP_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("BACKUP_LOG_LEVEL", getPropertiesValue("K_LOG_LEVEL", "INFO")));
	}

	public Level getBATCH_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("BATCH_LOG_LEVEL", "INFO"));
	}

	public int getLIMIT_MMS_IMG_SIZE() {
		return getPropertiesValue("LIMIT_MMS_IMG_SIZE", 60);  //KB
	}
	
	public int getSMS_BODY_SIZE() {
		return getPropertiesValue("SMS_BODY_SIZE", smsBodySize);
	}
	
	public int getINTERNATIONAL_SMS_BODY_SIZE() {
		return getPropertiesValue("INTERNATIONAL_SMS_BODY_SIZE", internationalSmsBodySize);
	}
  
	public int getMMS_BODY_SIZE() {
		return getPropertiesValue("MMS_BODY_SIZE", mmsBodySize);
	}
  
	public int getINTERNATIONAL_MMS_BODY_SIZE() {
		return getPropertiesValue("INTERNATIONAL_MMS_BODY_SIZE", internationalMmsBodySize);
	}

	public int getKAO_BODY_SIZE() {
		return getPropertiesValue("KAO_BODY_SIZE", kaoBodySize);
	}
	
	public int getRCS_BODY_SIZE() {
		return getPropertiesValue("RCS_BODY_SIZE", rcsBodySize);
	}

	public int getCUSTOM_RE_MSG_TYPE_SMS() {
		// An unset key gives the built-in SMS type code.
		return getPropertiesValue("CUSTOM_RE_MSG_TYPE_SMS", AlioDefine.MSG_TYPE_SMS);
	}

	public int getCUSTOM_RE_MSG_TYPE_MMS() {
		return getPropertiesValue("CUSTOM_RE_MSG_TYPE_MMS", AlioDefine.MSG_TYPE_MMS);
	}

	public String getUSE_CUSTOM_RE_SEND() {
		return getPropertiesValue("USE_CUSTOM_RE_SEND", "N");
	}

	public String getUSE_CUSTOM_RE_SEND_BY_TYPE() {
		return getPropertiesValue("USE_CUSTOM_RE_SEND_BY_TYPE", "N");
	}

	public boolean getENCLOSE_CUSTOM_COLUMN_NAME_BY_DOUBLE_QUOTES() {
		return AlioUtil.toBoolean(getPropertiesValue("ENCLOSE_CUSTOM_COLUMN_NAME_BY_DOUBLE_QUOTES", "Y"));
	}
	
	//재정렬 테이블 기본명 수신테이블명으로 반환
	public String getREORDER_TABLE_NAME() {
		// Follows getMSG_TABLE, so with neither key set the result is BIZ_MSG.
		return getPropertiesValue("REORDER_TABLE_NAME", getMSG_TABLE());
	}

	//재정렬 테이블 SMS 전용	
	public String getREORDER_SMS_TABLE_NAME() {
		return getPropertiesValue("REORDER_SMS_TABLE_NAME", "MTS_SMS_MSG");
	}

	//재정렬 테이블 MMS 전용	
	public String getREORDER_MMS_TABLE_NAME() {
		return getPropertiesValue("REORDER_MMS_TABLE_NAME", "MTS_MMS_MSG");
	}

	
	//UDS/SMS
	public String getUDS_IP() {
		return getPropertiesValue("UDS_IP", "");
	}

	public int getUDS_SEND_PORT() {
		return getPropertiesValue("UDS_SEND_PORT", 18300);
	}

	public int getUDS_RECV_PORT() {
		return getPropertiesValue("UDS_RECV_PORT", 18400);
	}

	public String getUDS_ID() {
		return getPropertiesValue("UDS_ID", "");
	}

	public String getUDS_PW() {
		String uds_pw;

		String inkey = "";
		try {
			// UDS_PW holds the value saveConfigx encrypted. It is decrypted with the key made from
			// UDS_ID, and its SHA-256 string is returned in place of the plain password. Any
			// failure, such as an empty or undecryptable value, is logged and yields "".
			inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID", ""));
			uds_pw = AlioCrypto.toSHA256String(AlioCrypto.Decrypt(inkey, getPropertiesValue("UDS_PW", "")));
		} catch (NoSuchAlgorithmException ex) {
			AlioLogFactory.consoleLog.error("[ERROR]getUDS_PW ErrMsg=" + ex.getMessage());

			uds_pw = "";
		} catch (Exception ex) {
			AlioLogFactory.consoleLog.error("[ERROR]getUDS_PW ErrMsg=" + ex.getMessage());

			uds_pw = "";
		}

		return uds_pw;
	}

	//DBCP
	public String getDBNAME() {
		return getPropertiesValue("DBNAME", "");
	}
	
	public String getDBURL() {
		return getPropertiesValue("DBURL", "");
	}

	public String getDBUSER() {
		return getPropertiesValue("DBUSER", "");
	}

	public String getDBPASS() {
		String dbpw;

		String inkey = "";
		try {
			// Same key derivation as getUDS_PW, but the decrypted password is returned as it is;
			// failures are logged and give "".
			inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID", ""));
			dbpw = AlioCrypto.Decrypt(inkey, getPropertiesValue("DBPASS", ""));
		} catch (NoSuchAlgorithmException ex) {
			AlioLogFactory.consoleLog.error("[ERROR]getDBPASS ErrMsg=" + ex.getMessage());

			dbpw = "";
		} catch (Exception ex) {
			AlioLogFactory.consoleLog.error("[ERROR]getDBPASS ErrMsg=" + ex.getMessage());

			dbpw = "";
		}

		return dbpw;
	}

	public String getATTACHMENTS_TABLE() {
		return getPropertiesValue("ATTACHMENTS_TABLE", "BIZ_ATTACHMENTS");
	}
	
	public String getDUPLEX_TABLE() {
		return getPropertiesValue("DUPLEX_TABLE", "CLIENT_STATUS_INFO");
	}
	
	public String getMSG_TABLE() {
		return getPropertiesValue("MSG_TABLE", "BIZ_MSG");
	}

	public String getBLOCK_OPTION() {
		return getPropertiesValue("BLOCK_OPTION", "N");
	}

	public String getBLOCK_OF_SEND_TIME() {
		return getPropertiesValue("BLOCK_OF_SEND_TIME", "");
	}
	
	public String getBLOCK_MONTH() {
		return getPropertiesValue("BLOCK_MONTH", "");
	}
	
	public String getBLOCK_DATE() {
		return getPropertiesValue("BLOCK_DATE", "");
	}

	public String getBLOCK_TIME_SUNDAY() {
		return getPropertiesValue("BLOCK_TIME_SUNDAY", "");
	}

	public String getBLOCK_TIME_MONDAY() {
		return getPropertiesValue("BLOCK_TIME_MONDAY", "");
	}

	public String getBLOCK_TIME_TUESDAY() {
		return getPropertiesValue("BLOCK_TIME_TUESDAY", "");
	}

	public String getBLOCK_TIME_WEDNESDAY() {
		return getPropertiesValue("BLOCK_TIME_WEDNESDAY", "");
	}

	public String getBLOCK_TIME_THURSDAY() {
		return getPropertiesValue("BLOCK_TIME_THURSDAY", "");
	}

	public String getBLOCK_TIME_FRIDAY() {
		return getPropertiesValue("BLOCK_TIME_FRIDAY", "");
	}

	public String getBLOCK_TIME_SATURDAY() {
		return getPropertiesValue("BLOCK_TIME_SATURDAY", "");
	}

	public String getLOG_PATH() {
		return getPropertiesValue("LOG_PATH", "./log");
	}

	public String getFILE_PATH() {
		return getPropertiesValue("FILE_PATH", "./spool");
	}

	public String getUSING_FILE_PATH() {
		// The default is built from FILE_PATH, UDS_ID and host name: with no path keys set and
		// UDS_ID abc it is ./spool/using/abc/<host>. An empty UDS_ID leaves a double slash.
		return getPropertiesValue("USING_FILE_PATH", getFILE_PATH() + "/using/" + getUDS_ID() + "/" + AlioUtil.getHostName());
	}
	
	public String getURL_FILE_PATH() {
		return getPropertiesValue("URL_FILE_PATH", getFILE_PATH() + "/urlDown/" + getUDS_ID() + "/" + AlioUtil.getHostName());
	}

	public String getBLK_PATH() {
		return getPropertiesValue("BLK_PATH", "./blk");
	}

	public String getREP_PATH() {
		return getPropertiesValue("REP_PATH", "./rep");
	}

	public String getFILE_BACKUP_USE() {
		return getPropertiesValue("FILE_BACKUP_USE", "N");
	}

	public String getFILE_BACKUP_PATH() {
		// Follows FILE_PATH, so changing FILE_PATH also moves the default backup folder.
		return getPropertiesValue("FILE_BACKUP_PATH", getFILE_PATH() + "/backup");
	}
	
	//슬립타임 조회	
	public int getMONITOR_SLEEP_SECONDS(){
		// Zero or negative values become 1, so callers never get less than one second;
		// MAIN_SLEEP_SECONDS wins over M_SLEEP_SECONDS.
		int mSleepTime = getPropertiesValue("MAIN_SLEEP_SECONDS", getPropertiesValue("M_SLEEP_SECONDS", 1));
		
		if(mSleepTime <= 0) mSleepTime = 1;
		
		return mSleepTime;
	}
	
	//발송 프로세스 fetch thread 슬립타임
	public int getFETCH_SLEEP_SECONDS(){
		int fSleepTime = getPropertiesValue("FETCH_SLEEP_SECONDS", getPropertiesValue("F_SLEEP_SECONDS", 1));
		
		if(fSleepTime <= 0) fSleepTime = 1;
		
		return fSleepTime;
	}
	
	//발송 프로세스 send thread 슬립타임
	public int getSEND_SLEEP_SECONDS(){
		int sSleepTime = getPropertiesValue("SEND_SLEEP_SECONDS", getPropertiesValue("S_SLEEP_SECONDS", 1));
		
		if(sSleepTime <= 0) sSleepTime = 1;
		
		return sSleepTime;
	}
	
	//발송 프로세스 recv thread 슬립타임
	public int getRECV_SLEEP_SECONDS(){
		int rSleepTime = getPropertiesValue("RECV_SLEEP_SECONDS", getPropertiesValue("R_SLEEP_SECONDS", 1));
		
		if(rSleepTime <= 0) rSleepTime = 1;
		
		return rSleepTime;
	}

	//발송 프로세스 report thread 슬립타임
	public int getREPORT_SLEEP_SECONDS(){
		int rSleepTime = getPropertiesValue("REPORT_SLEEP_SECONDS", getPropertiesValue("P_SLEEP_SECONDS", 1));

		if(rSleepTime <= 0) rSleepTime = 1;

		return rSleepTime;
	}

	//재정렬 프로세스 슬립타임
	public int getREORDER_SLEEP_SECONDS(){
		int bSleepTime = getPropertiesValue("REORDER_SLEEP_SECONDS", 1);
		
		if(bSleepTime <= 0) bSleepTime = 1;
		
		return bSleepTime;
	}
	
	//발송 프로세스 log 백업 프로세스 슬립타임
	public int getBACKUP_SLEEP_SECONDS(){
		int bSleepTime = getPropertiesValue("BACKUP_SLEEP_SECONDS", getPropertiesValue("K_SLEEP_SECONDS", 1));
		
		if(bSleepTime <= 0) bSleepTime = 1;
		
		return bSleepTime;
	}
	
	//배치 프로세스 슬립 타임
	public int getBATCH_SLEEP_SECONDS(){
		// The default 300 applies only when the key is unset; an explicit 0 or negative value
		// becomes 1, not 300.
		int bSleepTime = getPropertiesValue("BATCH_SLEEP_SECONDS", 300);

		if(bSleepTime <= 0) bSleepTime = 1;
		
		return bSleepTime;
	}

	//Health Checker 쓰레드 수행 주기 (초단위)
	public int getHEALTH_CHECKER_SLEEP_SECONDS() {
		int bSleepTime = getPropertiesValue("HEALTH_CHECKER_SLEEP_SECONDS", 10);
		// Unlike the other sleep getters, a non-positive value resets to the default 10 rather
		// than to 1.
		bSleepTime = (bSleepTime <= 0) ? 10 : bSleepTime;
		return bSleepTime;
	}

	//환경설정 프로세스 설정
	public String getDO_FETCH_PROCESS() {
		// DO_F_PROESS is read only as the fallback when DO_FETCH_PROCESS is missing or empty.
		return getPropertiesValue("DO_FETCH_PROCESS", getPropertiesValue("DO_F_PROESS", "Y"));
	}

	public String getDO_SEND_PROCESS() {
		return getPropertiesValue("DO_SEND_PROCESS", getPropertiesValue("DO_S_PROESS", "Y"));
	}

	public String getDO_RECV_PROCESS() {
		return getPropertiesValue("DO_RECV_PROCESS", getPropertiesValue("DO_R_PROESS", "Y"));
	}

	public String getDO_BATCH_PROCESS() {
		return getPropertiesValue("DO_BATCH_PROCESS", "Y");
	}

	public String getDO_REORDER_PROCESS() {
		return getPropertiesValue("DO_REORDER_PROCESS", "Y");
	}

	public int getREPORT_QUEUE_FULL_SLEEP_SECONDS(){
		int rSleepTime = getPropertiesValue("REPORT_QUEUE_FULL_SLEEP_SECONDS", 1);
		
		if(rSleepTime <= 0) rSleepTime = 1;
		
		return rSleepTime;
	}
	
	public String getDO_BACKUP_PROCESS() {
		return getPropertiesValue("DO_BACKUP_PROCESS", getPropertiesValue("DO_K_PROESS", "Y"));
	}

	public int getREORDER_COUNT(){
		// Defaults to getBACKUP_COUNT, which is itself 1000 when unset.
		return getPropertiesValue("REORDER_COUNT", getBACKUP_COUNT());
	}
	
	public int getFETCH_COUNT(){
		return getPropertiesValue("FETCH_COUNT", 300);
	}

	public String getAPPOINTMENT_ON_CLIENT(){
		return getPropertiesValue("APPOINTMENT_ON_CLIENT", "Y");
	}

	public String getFILE_DELETE_OPTION(){
		return getPropertiesValue("FILE_DELETE_OPTION", "Y");
	}

	public String getREPORT_RECONFIRM_OPTION(){
		return getPropertiesValue("REPORT_RECONFIRM_OPTION", "N");
	}
	
	public int getREPORT_RECONFIRM_COUNT(){
		int reconfirmCount;
		// 0 or negative maps to 100, so -5 gives 100 and 250 gives 250.
		if(getPropertiesValue("REPORT_RECONFIRM_COUNT", 100) <= 0) {
			reconfirmCount = 100;
		}else {
			reconfirmCount = getPropertiesValue("REPORT_RECONFIRM_COUNT", 100);
		}
		
		return reconfirmCount;
	}

	public String getBLACKLIST_USE(){
		return getPropertiesValue("BLACKLIST_USE", "N");
	}
	
	public int getSEND_THREAD_COUNT(){
		// Clamped below at 1 and above at AlioDefine.MAX_THREAD_COUNT. One thread is taken off
		// only when the configured count reaches that cap and REPORT_RECONFIRM_OPTION is Y; a
		// count under the cap is not reduced.
		int sendThreadCount = getPropertiesValue("SEND_THREAD_COUNT", 1);
		if (sendThreadCount <= 0) {
			sendThreadCount = 1;
		} else if (sendThreadCount >= AlioDefine.MAX_THREAD_COUNT) {
			sendThreadCount = AlioDefine.MAX_THREAD_COUNT;

			if ("Y".equalsIgnoreCase(getREPORT_RECONFIRM_OPTION())) {
				sendThreadCount--;
			}
		}
		
		return sendThreadCount;
	}
	
	public int getREPORT_THREAD_COUNT(){
		// Falls back to RECV_THREAD_COUNT and is clamped to 1..MAX_THREAD_COUNT, with no reconfirm
		// adjustment.
		int reportThreadCount = getPropertiesValue("REPORT_THREAD_COUNT", getPropertiesValue("RECV_THREAD_COUNT", 1));

		if (reportThreadCount <= 0) {
			reportThreadCount = 1;
		} else if (reportThreadCount > AlioDefine.MAX_THREAD_COUNT) {
			reportThreadCount = AlioDefine.MAX_THREAD_COUNT;
		}
		
		return reportThreadCount;
	}
	
	public String getBACKUP_TABLE(){
		// Lookup order is BACKUP_TABLE, then LOG_TABLE, then BIZ_LOG.
		return getPropertiesValue("BACKUP_TABLE", getPropertiesValue("LOG_TABLE", "BIZ_LOG"));
	}

	public String getBACKUP_OPTION(){
		return getPropertiesValue("BACKUP_OPTION", "Y");
	}
	
	public String getBACKUP_OPTION_Y_FORMAT(){
		return getPropertiesValue("BACKUP_OPTION_Y_FORMAT", "yyyyMM");
	}
	
	public int getBACKUP_COUNT(){
		return getPropertiesValue("BACKUP_COUNT", 1000);
	}
	
	public String getDIST_PROC_OPTION() {
		return getPropertiesValue("DIST_PROC_OPTION", "N");
	}
	
	public String getADD_FIELD_OPTION() {
		return getPropertiesValue("ADD_FIELD_OPTION", "N");
	}
	
	public int getDIST_VALUE() {
		return getPropertiesValue("DIST_VALUE", 0);
	}
	
	public List<String> getEXTRA_FIELD() {
		List<String> extraFields = new ArrayList<>();

		// StringTokenizer skips empty pieces, so "A||B |" gives [A, B]; an unset key gives an
		// empty list, never null.
		java.util.StringTokenizer st = new java.util.StringTokenizer(getPropertiesValue("EXTRA_FIELD", ""), "|");

		while (st.hasMoreTokens()) {
			extraFields.add(st.nextToken().trim());
		}

		return extraFields;
	}
	
	public List<String> getMASTER_TABLE_EXTRA_FIELD() {
		List<String> masterTableExtraField = new ArrayList<>();

		// Split the same way as getEXTRA_FIELD.
		java.util.StringTokenizer st = new java.util.StringTokenizer(getPropertiesValue("MASTER_TABLE_EXTRA_FIELD", ""), "|");

		while (st.hasMoreTokens()) {
			masterTableExtraField.add(st.nextToken().trim());
		}

		return masterTableExtraField;
	}
	
	public List<String> getDATA_TABLE_EXTRA_FIELD() {
		List<String> dataTableExtraField = new ArrayList<>();

		java.util.StringTokenizer st = new java.util.StringTokenizer(getPropertiesValue("DATA_TABLE_EXTRA_FIELD", ""), "|");

		while (st.hasMoreTokens()) {
			dataTableExtraField.add(st.nextToken().trim());
		}

		return dataTableExtraField;
	}
	
	public String getLOG_DELETE_OPTION(){
		return getPropertiesValue("LOG_DELETE_OPTION", "N");
	}
	
	public int getLOG_DELETE_DAY(){
		return getPropertiesValue("LOG_DELETE_DAY", 30);
	}
	
	public boolean getUseSSL(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_SSL", "Y"));
	}

	//DB 데이터 복호화 사용 여부
	public String getUseDBDataDecryption(){
		return getPropertiesValue("DB_DATA_DECRYPTION", "N");
	}
	
	//DB 데이터 복호화 함수명
	public String getDBDataDecryptionFunction() {
		return getPropertiesValue("DB_DATA_DECRYPTION_FUNCTION", "");
	}
	
	//복호화 대상 필드(기본 MSG_BODY|RE_BODY|RCS_BODY)
	public List<String> getDBDataDecryptionFields(){
		List<String> fields = new ArrayList<>();

		java.util.StringTokenizer st = new java.util.StringTokenizer(getPropertiesValue("DB_DATA_DECRYPTION_FIELDS", "MSG_BODY|RE_BODY|RCS_BODY"), "|");

		while (st.hasMoreTokens()) {
			// PostgreSQL reports column names in lower case, and rows are read by those names.
			fields.add(isPostgres() ? st.nextToken().trim().toLowerCase() : st.nextToken().trim());
		}

		return fields;
	}
	
	public List<String> getDB_DATA_DECRYPTION_PARAMETER() {
		List<String> parameters = new ArrayList<>();

		// Keys run DB_DATA_DECRYPTION_PARAMETER_1 to _N. An unset one adds "", so the list length
		// equals the count, and a count of 0 or less gives an empty list.
		int paramterCount = getDB_DATA_DECRYPTION_PARAMETER_COUNT();
		for (int i = 1; i <= paramterCount; i++) {
			String parameter = getPropertiesValue("DB_DATA_DECRYPTION_PARAMETER_" + i, "");
			parameters.add(parameter);
		}
		
		return parameters;
	}
	
	public int getDB_DATA_DECRYPTION_PARAMETER_COUNT(){
		return getPropertiesValue("DB_DATA_DECRYPTION_PARAMETER_COUNT", 1);
	}
	
	public String getDBdataDecryptionKey(){
		String encryptKey;
		
		String inkey = "";
		try {
			String decryptKey = getPropertiesValue("DB_DATA_DECRYPTION_KEY", "");
			
			// An empty key skips decryption and returns "" without making the cipher key;
			// decryption failures are logged and also give "".
			if(!decryptKey.isEmpty()){
				inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID", ""));
				encryptKey = AlioCrypto.Decrypt(inkey, getPropertiesValue("DB_DATA_DECRYPTION_KEY", ""));
			}else{
				encryptKey = "";
			}
		} catch (java.security.NoSuchAlgorithmException nex) {
			AlioLogFactory.consoleLog.info("[ERROR]getDB_DATA_DECRYPTION_KEY ErrMsg=" + nex.getMessage());

			encryptKey = "";
		} catch (Exception ex) {
			AlioLogFactory.consoleLog.error("[ERROR]getDB_DATA_DECRYPTION_KEY ErrMsg=" + ex.getMessage());

			encryptKey = "";
		}

		return encryptKey;
	}
	
	public String getUseDecryptSeparationField(){
		return getPropertiesValue("USE_DECRYPTION_SEPARATION_FIELD", "N");
	}
	
	public String getDecryptSeparationField(){
		String field = getPropertiesValue("DECRYPT_SEPARATION_FIELD", "USE_DECRYPT");
		// Lower-cased only for PostgreSQL, to match the column names rows are read by there.
		return isPostgres() ? field.toLowerCase() : field;
	}

	private boolean isPostgres() {
		// DBNAME is compared with DBDefine.DB_NAME_POSTGRES ignoring case.
		return DBDefine.DB_NAME_POSTGRES.equalsIgnoreCase(getPropertiesValue("DBNAME", ""));
	}

	// fetch 업데이트 시 바인딩 사용 여부
	public boolean getUseFetchUpdateWithBinding() {
		return AlioUtil.toBoolean(getPropertiesValue("FETCH_MSG_UPDATE_WITH_BINDING", "Y"));
	}

	public boolean getUseOraclePrepardStatement() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_ORACLE_PREPARED_STATEMENT", "Y"));
	}

	public boolean getDateFormatString() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_DATEFORMAT_STRING", "N"));
	}

	public String getUseDummyMon(){
		String useDummyMon = getPropertiesValue("USE_DUMMY_MON", "N");
		if (useDummyMon == null || useDummyMon.equals("")) {
			useDummyMon = "N";
		}
		if (useDummyMon != null) {
			useDummyMon = useDummyMon.trim();
		}
		
		return useDummyMon;
	}

	public int getUseDummyMonDevice(){
		// Matched ignoring case; any value other than SMS or MMS, including a misspelling, falls
		// back to the SMS type.
		String value = getPropertiesValue("USE_DUMMY_MON_DEVICE", "sms");
		if (value == null) {
			value = "sms";
		}
		value = value.trim();
		
		int dummyMonDevice;
		
		if(value.equalsIgnoreCase("SMS")){
			dummyMonDevice = AlioDefine.MSG_TYPE_SMS;
		}else if(value.equalsIgnoreCase("MMS")){
			dummyMonDevice = AlioDefine.MSG_TYPE_MMS;
		}else{
			dummyMonDevice = AlioDefine.MSG_TYPE_SMS;
		}
		
		return dummyMonDevice;
	}
	
	public String getDummyMonPreCmidFormat(){
		String dummyMonCmidFormat = getPropertiesValue("DUMMY_MON_CMID_FORMAT", AlioDefine.DUMMY_MON_CMID_FORMAT);
		if (dummyMonCmidFormat == null || dummyMonCmidFormat.length() < 1) {
			dummyMonCmidFormat = AlioDefine.DUMMY_MON_CMID_FORMAT;
		}
		if (dummyMonCmidFormat != null) {
			dummyMonCmidFormat = dummyMonCmidFormat.trim();
		}
		
		return dummyMonCmidFormat;
	}
	
	public String getDummyMonSubject(){
		String dummyMonSubject = getPropertiesValue("DUMMY_MON_SUBJECT", AlioDefine.DUMMY_MON_SUBJECT);
		if (dummyMonSubject == null || dummyMonSubject.equals("")) {
			dummyMonSubject = AlioDefine.DUMMY_MON_SUBJECT;
		}
		if (dummyMonSubject != null) {
			dummyMonSubject = dummyMonSubject.trim();
		}
		
		return dummyMonSubject;
	}
	
	public String getDummyMonMsgAppend(){
		return getPropertiesValue("DUMMY_MON_MSG_APPEND", "");
	}
	
	public String getDummyMonTargetNum(){
		String dummyMonTarget;
		
		String device = getPropertiesValue("USE_DUMMY_MON_DEVICE", "sms");
		if (device == null) {
			device = "sms";
		}
		
		// With no target set, the default follows the device: MMS picks the LMS target constant,
		// and any other value picks the SMS one.
		dummyMonTarget = getPropertiesValue("DUMMY_MON_TARGET_NUM", "");
		if (dummyMonTarget == null || dummyMonTarget.equals("")) {
			if(device.equalsIgnoreCase("SMS")) {
				dummyMonTarget = AlioDefine.DUMMY_MON_SMS_TARGET_NUM;
			}else if(device.equalsIgnoreCase("MMS")) {
				dummyMonTarget = AlioDefine.DUMMY_MON_LMS_TARGET_NUM;
			}else {
				dummyMonTarget = AlioDefine.DUMMY_MON_SMS_TARGET_NUM;
			}
		}
		
		if (dummyMonTarget != null) {
			dummyMonTarget = dummyMonTarget.trim();
		}
		
		return dummyMonTarget;
	}
	
	public String getDummyMonCallbackNum(){
		String dummyMonCallback = getPropertiesValue("DUMMY_MON_CALLBACK_NUM", AlioDefine.DUMMY_MON_CALLBACK_NUM);
		if (dummyMonCallback == null || dummyMonCallback.equals("")) {
			dummyMonCallback = AlioDefine.DUMMY_MON_CALLBACK_NUM;
		}
		if (dummyMonCallback != null) {
			dummyMonCallback = dummyMonCallback.trim();
		}
		
		return dummyMonCallback;
	}
	
	public int getDummyMonInterval(){
		int dummyMonInterval = getPropertiesValue("DUMMY_MON_INTERVAL", AlioDefine.DUMMY_INTERVAL);
		// Values below AlioDefine.DUMMY_INTERVAL are raised to it; there is no upper bound.
		if (dummyMonInterval < AlioDefine.DUMMY_INTERVAL) {
			dummyMonInterval = AlioDefine.DUMMY_INTERVAL;
		}
		
		return dummyMonInterval;
	}
	
	public ArrayList<String> getEXCLUDE_REORDER_CODE(){
		// A configured value replaces the default codes entirely: "9000" yields [9000] without
		// 7000 or 8000, and an unset key yields [7000, 8000].
		String exclude_reorder_code = getPropertiesValue("EXCLUDE_REORDER_CODE", "7000|8000");
		
		if(exclude_reorder_code.indexOf("7000|8000") == -1){
			exclude_reorder_code = exclude_reorder_code.length() > 0 ? exclude_reorder_code : "7000|8000"; 
		}

		ArrayList<String> exclued_reorder_code_list = new ArrayList<>();
		
		java.util.StringTokenizer st = new java.util.StringTokenizer(exclude_reorder_code, "|");

		while (st.hasMoreTokens()) {
			exclued_reorder_code_list.add(st.nextToken().trim());
		}
		
		return exclued_reorder_code_list;
	}
	
	public int getREPORT_QUEUE_SIZE() {
		String reportQueueSizeVal = getPropertiesValue("REPORT_QUEUE_SIZE", "300");
		// Parsed before clamping, so a non-numeric value throws NumberFormatException; the result
		// is kept between MINIMUM_REPORT_QUEUE_SIZE and MAXIMUM_REPORT_QUEUE_SIZE.
		int reportQueueSize = Integer.parseInt(reportQueueSizeVal);
		
		if(reportQueueSizeVal.equals("")) {
			reportQueueSize = AlioDefine.DEFAULT_REPORT_QUEUE_SIZE;
		}
		
		if(reportQueueSize < AlioDefine.MINIMUM_REPORT_QUEUE_SIZE) {
			reportQueueSize = AlioDefine.MINIMUM_REPORT_QUEUE_SIZE;
		}
		
		if(reportQueueSize > AlioDefine.MAXIMUM_REPORT_QUEUE_SIZE) {
			reportQueueSize = AlioDefine.MAXIMUM_REPORT_QUEUE_SIZE;
		}
		
		return reportQueueSize;
	}
	
	public boolean getUSE_STRING_MSG_TYPE() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_STRING_MSG_TYPE", "N"));
	}

	public boolean getUSE_STRING_STATUS() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_STRING_STATUS", "N"));
	}

	public String getENCRYPT_CHARSET() {
		return getPropertiesValue("ENCRYPT_CHARSET", AlioDefine.SYSTEM_CHARSET.name());
	}

	public String getFROM_CHARSET() {
		return getPropertiesValue("FROM_CHARSET", AlioDefine.SYSTEM_CHARSET.name());
	}

	public String getTO_CHARSET() {
		return getPropertiesValue("TO_CHARSET", AlioDefine.SYSTEM_CHARSET.name());
	}

	public String getCHARSET_CONV() {
		return getPropertiesValue("CHARSET_CONV", "N");
	}

	/**
	 * 환경설정 FETCH_INIT 옵션.
	 * USE_SPACE_FETCH_INIT 옵션이 켜져 있으면 값을 trim하지 않고 반환한다.
	 *
	 * @return default: 0
	 */
	public String getFETCH_INIT() {
		// The switch only matters for spaces: with it on, FETCH_INIT " " returns " "; with it off,
		// that value trims to "". A missing or empty key gives "0" either way.
		if (getUSE_SPACE_FETCH_INIT()) {
			return getPropertiesNotTrimValue("FETCH_INIT", String.valueOf(0));
		}

		return getPropertiesValue("FETCH_INIT", String.valueOf(0));
	}

	/**
	 * 환경설정 PRE_SEND_STATUS 옵션
	 *
	 * @return default: 7
	 */
	public String getPRE_SEND_STATUS() {
		// The int default is turned into text, so an unset key gives "7".
		return getPropertiesValue("PRE_SEND_STATUS", String.valueOf(preSendStatus));
	}

	/**
	 * 환경설정 ACK_OK옵션
	 *
	 * @return default: 1
	 */
	public String getACK_OK() {
		return getPropertiesValue("ACK_OK", String.valueOf(ackOk));
	}

	/**
	 * 환경설정 REORDER_REQ 옵션
	 *
	 * @return default: 11
	 */
	public String getREORDER_REQ() {
		return getPropertiesValue("REORDER_REQ", String.valueOf(clientRepartReq));
	}

	/**
	 * 환경설정 FINISHED_REQ 옵션
	 *
	 * @return default: 12
	 */
	public String getFINISHED_REQ() {
		return getPropertiesValue("FINISHED_REQ", String.valueOf(serverRepartReq));
	}

	/**
	 * 환경설정 SEND_OK_FAIL 옵션
	 *
	 * @return default: 2
	 */
	public String getSEND_OK_FAIL() {
		return getPropertiesValue("SEND_OK_FAIL", String.valueOf(sendCompleted));
	}

	/**
	 * 환경설정 NOT_DEFINE_REPART_REQ 옵션
	 *
	 * @return default: 13
	 */
	public String getNOT_DEFINE_REPART_REQ() {
		return getPropertiesValue("NOT_DEFINE_REPART_REQ", String.valueOf(notDefineRepartReq));
	}

	/**
	 * 환경설정 WAIT_REPORT_STATUS 옵션
	 *
	 * @return default: 3
	 */
	public String getWAIT_REPORT_STATUS() {
		return getPropertiesValue("WAIT_REPORT_STATUS", String.valueOf(waitReport));
	}

	/**
	 * 환경설정 SMS MSG TYPE 옵션
	 *
	 * @return default: 0
	 */
	public String getMSG_TYPE_SMS() {
		// The key is simply SMS, as the other type getters use the bare type name.
		return getPropertiesValue("SMS", String.valueOf(AlioDefine.MSG_TYPE_SMS));
	}

	/**
	 * 환경설정 MMS MSG TYPE 옵션
	 *
	 * @return default: 5
	 */
	public String getMSG_TYPE_MMS() {
		return getPropertiesValue("MMS", String.valueOf(AlioDefine.MSG_TYPE_MMS));
	}

	/**
	 * 환경설정 WAP MSG TYPE 옵션
	 *
	 * @return default: 1
	 */
	public String getMSG_TYPE_WAP() {
		return getPropertiesValue("WAP", String.valueOf(AlioDefine.MSG_TYPE_WAP));
	}

	/**
	 * 환경설정 FAX MSG TYPE 옵션
	 *
	 * @return default: 2
	 */
	public String getMSG_TYPE_FAX() {
		return getPropertiesValue("FAX", String.valueOf(AlioDefine.MSG_TYPE_FAX));
	}

	/**
	 * 환경설정 PHONE MSG TYPE 옵션
	 *
	 * @return default: 3
	 */
	public String getMSG_TYPE_PHONE() {
		return getPropertiesValue("PHONE", String.valueOf(AlioDefine.MSG_TYPE_PHONE));
	}

	/**
	 * 환경설정 AT MSG TYPE 옵션
	 *
	 * @return default: 6
	 */
	public String getMSG_TYPE_AT() {
		return getPropertiesValue("AT", String.valueOf(AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK));
	}

	/**
	 * 환경설정 FT MSG TYPE 옵션
	 *
	 * @return default: 7
	 */
	public String getMSG_TYPE_FT() {
		return getPropertiesValue("FT", String.valueOf(AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK));
	}

	/**
	 * 환경설정 RCS MSG TYPE 옵션
	 *
	 * @return default: 8
	 */
	public String getMSG_TYPE_RCS() {
		// The RCS, BT, BI and BW defaults are literal numbers rather than AlioDefine constants.
		return getPropertiesValue("RCS", String.valueOf(8));
	}
	
	/**
	 * 환경설정 BT MSG TYPE 옵션
	 *
	 * @return default: 9
	 */
	public String getMSG_TYPE_BT() {
		return getPropertiesValue("BT", String.valueOf(9));
	}

	public String getMSG_TYPE_BI() {
		return getPropertiesValue("BI", String.valueOf(11));
	}
	
	public String getMSG_TYPE_BW() {
		return getPropertiesValue("BW", String.valueOf(12));
	}

	public String getDateFormat() {
		return getPropertiesValue("DATE_FORMAT", "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 설정파일에 USE_BACKUP_PERSONAL_DATA_PROCESSING 필드가 없으면
	 * N값으로 고정입니다.
	 */
	public String getUseBackupDataProcessing() {
		return getPropertiesValue("USE_BACKUP_PERSONAL_DATA_PROCESSING", "N");
	}

	//fetch thread send_time setting function
	public String getCurrentTimeFunction() {
		String dbtype = getPropertiesValue("DBNAME", "");
		// The default is the function AlioUtil.getDatetimeFunction picks for the DBNAME in use;
		// CURRENT_TIME_FUNCTION overrides it.
		String currentTimeFunction = AlioUtil.getDatetimeFunction(dbtype);

		return getPropertiesValue("CURRENT_TIME_FUNCTION", currentTimeFunction);
	}

	//fetch thread send_time update option
	public String isUpdateSendTime() {
		return getPropertiesValue("IS_UPDATE_SEND_TIME", "N");
	}

	/**
	 * 환경설정 IS_DEFAULT_NULL 옵션 (기본값 N)
	 */
	public String isDefaultNull() {
		return getPropertiesValue("IS_DEFAULT_NULL", "N");
	}

	public boolean getDUPLEX_OPTION() {
		return AlioUtil.toBoolean(getPropertiesValue("DUPLEX_OPTION", "N"));
	}
	
	public String getUseResultCodeMapping(){
		return getPropertiesValue("USE_RESULT_CODE_MAPPING", "N");
	}
	
	public String getUseDaouCodeIfNotMapping(){
		return getPropertiesValue("USE_DAOU_RESULT_CODE_IF_NOT_MAPPING", "N");
	}
	
	public String getResultCodeMappingFilePath(){
		return getPropertiesValue("RESULT_CODE_MAPPING_FILE_PATH", "./config/result/result.conf");
	}

	/**
	 * result.conf 파일에서 result Code를 검색해서 mapping 된 result code를 반환한다.
	 * mapping된 값을 찾지 못한 경우 config의 USE_DAOU_RESULT_CODE_IF_NOT_MAPPING 옵션에 따라 로직 처리(기본 N)
	 * - Y = srcResultCode 반환
	 * - N = 9999에 mapping된 code 반환
	 *
	 * @param srcResultCode 원천이 되는 result code
	 * @return mapping될 result code
	 */
	public String findResultMappingCode(String srcResultCode) {
		// Unmapped codes pass through unchanged when USE_DAOU_RESULT_CODE_IF_NOT_MAPPING is Y;
		// otherwise the entry under 9999 is returned, or null if the file has none. Example: with
		// 9999=E99 and no 1234 entry, option N maps "1234" to "E99".
		String resultCode = result.get(srcResultCode);
		if (resultCode == null) {
			resultCode = "Y".equalsIgnoreCase(getUseDaouCodeIfNotMapping()) ? srcResultCode : result.get("9999");
		}

		return resultCode;
	}
	
	//fetch thread send_time update field
	public String getUpdateSendTimeField() {
		return getPropertiesValue("UPDATE_SENDTIME_FIELD", "SENT_TIME");
	}
	
	public int getFileHandlingMode() {
		return getPropertiesValue("FILE_HANDLING_MODE", 0);
	}

	public String getMessageSupportType() {
		// Returned as one pipe-separated string; this getter does not split it.
		return getPropertiesValue("MESSAGE_SUPPORT_TYPE", "SMS|MMS|FAX|PHONE|AT|FT|BI|BW");
	}
	
	public int getURLConTimeoutValue() {
		return getPropertiesValue("URLCONNECTION_TIMEOUT_VALUE", 10000);
	}

	//FILE_HANDLING_MODE가 1이면 항상 절대경로를 사용한다.
	public String getAbsolutePathOption(){
		// FILE_HANDLING_METHOD_LG forces Y whatever ABSOLUTE_PATH_OPTION says.
		if(getFileHandlingMode() == AlioDefine.FILE_HANDLING_METHOD_LG) return "Y";

		return getPropertiesValue("ABSOLUTE_PATH_OPTION", "N");
	}
	
	public int getDUPLEX_TIMEOUT() {
		return getPropertiesValue("DUPLEX_TIMEOUT", 30);
	}

	public int getSESSION_TIMEOUT() {
		return getPropertiesValue("SESSION_TIMEOUT", 180);
	}

	public boolean getUSE_DB_PROPERTIES() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_DB_PROPERTIES", "N"));
	}

	public String getREAD_TIMEOUT_PROPERTIES() {
		return getPropertiesValue("READ_TIMEOUT_PROPERTIES", "oracle.jdbc.ReadTimeout");
	}

	public int getDB_READ_TIMEOUT() {
		return getPropertiesValue("DB_READ_TIMEOUT", 180);
	}

	public boolean getUSE_SESSION_THREAD() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_SESSION_THREAD", "N"));
	}

	//RCS 테이블
	public String getRCS_TABLE() {
		return getPropertiesValue("RCS_TABLE", "BIZ_RCS");
	}

	public String getATTACHMENTS_LOG_TABLE() {
		return getPropertiesValue("ATTACHMENTS_LOG_TABLE", "BIZ_ATTACHMENTS_LOG");
	}

	public String getRCS_BACKUP_TABLE() {
		// The key read is RCS_LOG_TABLE, not RCS_BACKUP_TABLE.
		return getPropertiesValue("RCS_LOG_TABLE", "BIZ_RCS_LOG");
	}

	public String getATTACHMENTS_BACKUP_OPTION() {
		// Every mode other than FILE_HANDLING_METHOD_DB returns N regardless of the option.
		if (getFileHandlingMode() != AlioDefine.FILE_HANDLING_METHOD_DB) return "N"; // FILE_HANDLING_MODE 2 일때만
		return getPropertiesValue("ATTACHMENTS_BACKUP_OPTION", "N");
	}

	public String getRCS_BACKUP_OPTION() {
		return getPropertiesValue("RCS_BACKUP_OPTION", "N");
	}
	
	public String getETC_INFO_USE() {
		return getPropertiesValue("ETC_INFO_USE", "N");
	}

	public boolean getUSE_EXTRA_COLUMN_CONSTRAINTS() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_EXTRA_COLUMN_CONSTRAINTS", "Y"));
	}

	//프로토콜 버전
	public String getPROTOCOL_DATA_VERSION() {
		return getPropertiesValue("PROTOCOL_DATA_VERSION", AlioVersion.PROTOCOL_DATA_VERSION);
	}

	public String getPROTOCOL_AUTH_VERSION() {
		return getPropertiesValue("PROTOCOL_AUTH_VERSION", AlioVersion.PROTOCOL_AUTH_VERSION);
	}

	//멀티미디어 첨부를 위함(Image)
	public boolean getMEDIA_USE() {
		return AlioUtil.toBoolean(getPropertiesValue("MEDIA_USE", "N"));
	}
	
	public int getSEND_VALID_MINUTES() {
		if(config == null) return DEFAULT_SEND_VALID_MINUTES;

		// SEND_VALID_MINUTES is used whenever that key exists, even when empty (then 180);
		// otherwise the older SEND_VALID_TIME is read. Negative values become 0.
		String key = config.containsKey("SEND_VALID_MINUTES") ? "SEND_VALID_MINUTES" : "SEND_VALID_TIME";

		int sendValidMinutes = getPropertiesValue(key, DEFAULT_SEND_VALID_MINUTES);
		if (sendValidMinutes < 0) sendValidMinutes = 0;
		
		return sendValidMinutes;
	}
	
	public int getSERVER_FILE_VALID_TIME() {
		int serverFileValidTime = getPropertiesValue("SERVER_FILE_VALID_TIME", 1440);
		// Capped at 1440 with no lower bound, so 2000 gives 1440 and a negative value stays
		// negative.
		if(serverFileValidTime > 1440) serverFileValidTime = 1440;
		
		return serverFileValidTime;
	}
	
	public String getSERVICE_NAME(){
		return getPropertiesValue("SERVICE_NAME", "");
	}

	//설정 체크 사용 여부
	public boolean getUSE_CONFIG_CHECK() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_CONFIG_CHECK", "N"));
	}

	//백업 대기 기간(일 단위 설정, 분 단위로 반환, 0일때 당일)
	public int getBACKUP_WAIT_DAY() {
		int backupWaitDay = getPropertiesValue("BACKUP_WAIT_DAY", 0);
		// A setting of 2 gives 2880; 0 gives 0.
		return backupWaitDay * 1440;
	}

	//발송 전 상태로 남은 메시지 삭제 옵션
	public String getREMOVE_PRESEND_MSG_OPTION() {
		return getPropertiesValue("REMOVE_PRESEND_MSG_OPTION", "N");
	}
	
	public int getWAIT_REPORT_HOUR(){
		if(config == null) return 55;

		int waitReportHour = getPropertiesValue("WAIT_REPORT_HOUR", 55);
		// Raised to at least 55, so 40 gives 55 and 60 stays 60.
		if(waitReportHour < 55) waitReportHour = 55;
		
		return waitReportHour;
	}
	
	public int getCLIENT_TIMEOUT_HOUR(){
		if(config == null) return 72;

		int clientTimeoutHour = getPropertiesValue("CLIENT_TIMEOUT_HOUR", 72);
		// Kept above the wait hour: with WAIT_REPORT_HOUR 60 and CLIENT_TIMEOUT_HOUR 58 the result
		// is 61, while a value equal to the wait hour is kept.
		if(clientTimeoutHour < getWAIT_REPORT_HOUR()) clientTimeoutHour = getWAIT_REPORT_HOUR() + 1;
		
		return clientTimeoutHour;
	}

	public int getREMOVE_PRESEND_MSG_COUNT() {
		return getPropertiesValue("REMOVE_PRESEND_MSG_COUNT", 100);
	}

	//브로드 캐스팅 모드를 적용하기 위함
	public boolean getUSE_BROADCAST() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_BROADCAST", "N"));
	}

	public String getMASTER_TABLE() {
		return getPropertiesValue("MASTER_TABLE", "BIZ_MASTER");
	}

	public String getMASTER_LOG_TABLE() {
		return getPropertiesValue("MASTER_LOG_TABLE", "BIZ_MASTER_LOG");
	}

	public String getDATA_TABLE() {
		return getPropertiesValue("DATA_TABLE", "BIZ_DATA");
	}

	public String getDATA_LOG_TABLE() {
		return getPropertiesValue("DATA_LOG_TABLE", "BIZ_DATA_LOG");
	}

	public int getMASTER_FETCH_COUNT(){
		return getPropertiesValue("MASTER_FETCH_COUNT", 1);
	}

	public int getDATA_FETCH_COUNT(){
		return getPropertiesValue("DATA_FETCH_COUNT", 300);
	}
	
	public boolean getUSE_LOG_TABLE_CONSTRAINTS(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_LOG_TABLE_CONSTRAINTS", "N"));
	}

	//BIZ_DATA, BIZ_MASTER 테이블 인덱스 명령 처리를 위함
	public int getADD_DATA_TABLE_INDEX_COUNT(){ return getPropertiesValue("ADD_DATA_TABLE_INDEX_COUNT", 0); };
	public int getADD_DATA_LOG_TABLE_INDEX_COUNT(){ return getPropertiesValue("ADD_DATA_LOG_TABLE_INDEX_COUNT", 0); };
	public int getADD_MASTER_TABLE_INDEX_COUNT(){ return getPropertiesValue("ADD_MASTER_TABLE_INDEX_COUNT", 0); };
	public int getADD_MASTER_LOG_TABLE_INDEX_COUNT(){ return getPropertiesValue("ADD_MASTER_LOG_TABLE_INDEX_COUNT", 0); };


	public List<String> getDATA_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<>();

		int indexCount = getADD_DATA_TABLE_INDEX_COUNT();
		for (int i = 1; i <= indexCount; i++) {
			// Keys are DATA_TABLE_INDEX_COLUMNS1 to N, with no underscore before the number; an
			// unset one adds "". The other three index-column getters follow the same pattern.
			String indexColumns = getPropertiesValue("DATA_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}

		return indexs;
	}

	public List<String> getDATA_LOG_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<>();

		int indexCount = getADD_DATA_LOG_TABLE_INDEX_COUNT();
		for (int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("DATA_LOG_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}

		return indexs;
	}

	public List<String> getMASTER_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<>();

		int indexCount = getADD_MASTER_TABLE_INDEX_COUNT();
		for (int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("MASTER_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}

		return indexs;
	}

	public List<String> getMASTER_LOG_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<>();

		int indexCount = getADD_MASTER_LOG_TABLE_INDEX_COUNT();
		for (int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("MASTER_LOG_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}

		return indexs;
	}

	//fetch thread recvd_time update option
	public String isUpdateRecvdTime() {
		return getPropertiesValue("IS_UPDATE_RECVD_TIME", "N");
	}
	
	//fetch thread recvd_time update field
	public String getUpdateRecvdTimeField() {
		return getPropertiesValue("UPDATE_RECVDTIME_FIELD", "RECVD_TIME");
	}

	/**
	 * broadcast 타겟 전송 설정값(1~100, 기본 20)
	 * @return TARGET COUNT
	 */
	public int getBROADCAST_TARGET_COUNT() {
		if (config == null) return 20;

		// Clamped to 1..100, so 0 gives 1 and 250 gives 100.
		int targetCnt = getPropertiesValue("BROADCAST_TARGET_COUNT", 20);
		if (targetCnt < 1)   targetCnt = 1;
		if (targetCnt > 100) targetCnt = 100;

		return targetCnt;
	}

	public String getMYSQL_PRIMARY_HINT() {
		return getPropertiesValue("MYSQL_PRIMARY_HINT", "/*!use index(primary) */");
	}

	public String getMYSQL_DATA_FETCH_HINT() {
		return getPropertiesValue("MYSQL_DATA_FETCH_HINT", "/*!use index(" + getDATA_TABLE() + "_ix02) */");
	}

	public String getORACLE_PRIMARY_KEY_HINT() {
		// The default hint names PK_BIZ_MSG on the configured message table only when
		// USE_STATUS_SENDTIME_INDEX is on; otherwise it is "".
		return getPropertiesValue("ORACLE_PRIMARY_KEY_HINT", getUSE_STATUS_SENDTIME_INDEX() ? "/*+ index(" + getMSG_TABLE() + " PK_BIZ_MSG) */" : "");
	}

	/**
	 * DB_DATA_DECRYPTION 값이 A일 때만 USE_ENCRYPTION_VALIDATION 옵션을 따르고, 그 외에는 false.
	 */
	public boolean getUSE_ENCRYPTION_VALIDATION() {
		if ("A".equalsIgnoreCase(getUseDBDataDecryption())) {
			return AlioUtil.toBoolean(getPropertiesValue("USE_ENCRYPTION_VALIDATION", "N"));
		}
		return false;
	}

	/**
	 * 암호화 검증처리를 위한 키값
	 */
	public String getENCRYPTION_VALIDATION_KEY() {
		return getPropertiesValue("ENCRYPTION_VALIDATION_KEY", "*vendor*");
	}

	public boolean getUSE_STATUS_SENDTIME_INDEX() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_STATUS_SENDTIME_INDEX", "N"));
	}
	
	public boolean getUSE_RESELLERCODE() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_RESELLERCODE", "N"));
	}

	public boolean getUSE_FILE_ENCODING() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_FILE_ENCODING", "N"));
	}

	//파일 첨부를 위해 필요한 option값들
	public String getFILE_CUSTOM_CHARSET() {
		return getPropertiesValue("FILE_CHARSET", AlioDefine.SYSTEM_CHARSET.name());
	}

	public String getFILE_CUSTOM_EXTENSION() {
		return getPropertiesValue("FILE_EXTENSION", "");
	}

	//CMID ASCII 문자 사용 여부
	public boolean getUSE_CMID_ASCII() {
		return AlioUtil.toBoolean(getPropertiesValue("CMID_ASCII_CHAR", "Y"));
	}

	public int getDUPLICATE_SENDING_POLICY() {
		int value = getPropertiesValue("DUPLICATE_SENDING_POLICY", 0);

		// Only 1 and 2 are kept; 0, 3 or any negative value gives 0.
		if (value != 1 && value != 2) return 0;
		return value;
	}

	public int getDUPLICATE_SENDING_MONIT_SECONDS() {
		int value = getPropertiesValue("DUPLICATE_SENDING_MONIT_SECONDS", 30);
		// Clamped to 30..60, so 10 gives 30 and 90 gives 60.
		return Math.max(Math.min(value, 60), 30);
	}

	/** int형 value값으로 설정이 가능하나 기본값은 1이다. */
	public int getDUPLICATE_SENDING_ALLOW_COUNT() {
		int value = getPropertiesValue("DUPLICATE_SENDING_ALLOW_COUNT", 1);
		// 0 or negative values become 1.
		return Math.max(value, 1);
	}

	public int getDUPLICATE_SENDING_MAP_MAX_SIZE() {
		int value = getPropertiesValue("DUPLICATE_SENDING_MAP_MAX_SIZE", 30000);
		// Clamped to 10000..100000, so 5000 gives 10000 and 200000 gives 100000.
		return Math.max(Math.min(value, 100000), 10000);
	}

	public boolean getUSE_ORACLE_FIXED_STRING() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_ORACLE_FIXED_STRING", "N"));
	}

	/**
	 * 환경설정 USE_SPACE_FETCH_INIT 옵션
	 * Y이면 FETCH_INIT 값을 trim하지 않고 공백을 그대로 사용한다.
	 * @return default: false
	 */
	public boolean getUSE_SPACE_FETCH_INIT() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_SPACE_FETCH_INIT", "N"));
	}

	//ResultCode mapping 테이블 반환
	public Hashtable<String, String> getResult() {
		// Returns the mapping table itself, null unless USE_RESULT_CODE_MAPPING was Y at the first
		// load that enabled it.
		return result;
	}
}
