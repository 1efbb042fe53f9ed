package com.evladex.alioclient.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Level;

/**
 * Alio properties 를 읽어서 설정 정보를 관리하는 클래스
 */
public class AlioConfig {
	// INI 파일 읽어서 저장할 변수, Key, Value Pair
	private Hashtable<String,String> config;
	// ResultCodeMapping File 의 결과 코드를 읽어서 저장할 변수, Key, Value Pair
	private Hashtable<String,String> result;
	
	/**
	 * These are only defaults; each can be overridden by a config key. PRE_SEND_STATUS gives 7,
	 * ACK_OK 1, SEND_OK_FAIL 2, REORDER_REQ 11, FINISHED_REQ 12 and NOT_DEFINE_REPART_REQ 13.
	 */
	private int preSendStatus = 7; // 조회된 메세지 처리상태
	private int ackOk = 1; // client 전송결과 수신
	private int sendCompleted = 2; // 발송완료
	private int clientRepartReq = 11; // 재전송요청
	private int serverRepartReq = 12; // EMS에서 재전송 함
	private int notDefineRepartReq = 13; // 정의되어 있지 않은 재전송 요청 상태.
	
    /**
     * SMS_BODY_SIZE overrides this limit of 90.
     */
    private int smsBodySize = 90; // SMS 메시지 바디의 길이 제한
    
    //국제문자 최대 바디길이 (국문, 영문을 구분하지 않는다.)
    private int internationalSmsBodySize = 150; 

	/*******************************************************************************
	 * file 을 읽어 정보를 저장하는 메쏘드 
	 *******************************************************************************/
	private void loadProperties(String srcFilePath, Hashtable<String,String> dst) throws IOException {
		
		Properties props = new Properties();
		FileInputStream fileInStream = new FileInputStream(srcFilePath);
		try {
			props.load(fileInStream);
		} finally {
			fileInStream.close(); 
		}
		
		// Keys already in dst with the same name are overwritten by the file's values.
		Enumeration<?> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if(props.getProperty(key) != null) {
				// Properties.load(InputStream) decodes the file as ISO-8859-1, so the value's bytes
				// are taken back as ISO-8859-1 and decoded as EUC-KR.
				dst.put(key, new String(props.getProperty(key).getBytes("ISO-8859-1"), "EUC-KR"));
			}
		}
	}
	
	/*******************************************************************************
	 * config, result file 을 읽어 정보를 저장하는 메쏘드 
	 *******************************************************************************/
	public void getAllProperties(String file_nm) throws Exception {
		// Each call builds a new table, so a reload drops keys that were removed from the file.
		config = new Hashtable<String, String>();
		// This is put before the file is loaded, so a CONFIGURATION key inside the file replaces
		// the path.
		config.put("CONFIGURATION", file_nm);
		loadProperties(file_nm, config);
        
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        String today = sdf.format(cal.getTime());
        // Ten digits: year, month, day and hour at load time. The value is not refreshed until the
        // next load. Because it is put after the file is read, it overrides any SENTTIME key in
        // the file.
        config.put("SENTTIME", today);

        ArrayList<String> send_reorder_type = AlioUtil.divide(this.getPropertiesValue("MSG_MODE", "Alio_All"), "_", 2, "NONE");
        config.put("SEND_TYPE", send_reorder_type.get(0));
        // Stored upper-cased, so code reading REORDER_TYPE must compare with upper-case values.
        config.put("REORDER_TYPE", send_reorder_type.get(1).toUpperCase());
        
        // Result Code Mapping 정보를 읽는다.
        if("Y".equalsIgnoreCase(getUseResultCodeMapping())) {
        	// result is rebuilt only when mapping is enabled. Otherwise it keeps whatever an
        	// earlier load left, or stays null.
        	result = new Hashtable<String, String>();
        	loadProperties(getResultCodeMappingFilePath(), result);
        }
	}

	/**
	 * Config 파일을 암호화한다.
	 * @param file_nm
	 * @throws Exception 
	 */
	public void saveConfigx(String file_nm,StringBuffer initLog) throws Exception {
		
		String uds_id = "";
		String sNewline = System.getProperty("line.separator");
		String line = null;
		File outputFile = null;
		FileOutputStream outStream = null;
		FileReader fileReader = null;
		BufferedReader reader = null;

		try {
			// The output ".confx" is opened before the ".conf" is read and is truncated if it
			// exists. If reading fails, it is left empty or partly written.
			outputFile = new File(file_nm + ".confx");
			outStream = new FileOutputStream(outputFile);

			// 원본 Configuration File
			fileReader = new FileReader(file_nm + ".conf");
			reader = new BufferedReader(fileReader);

			while ((line = reader.readLine()) != null) {
				// Lines shorter than two characters or starting with '#' are copied unchanged.
				// Every other line has its key before the first '='.
				if (line.length() >= 2 && line.charAt(0) != '#' && line.charAt(0) != '\r' && line.charAt(0) != '\n') {
					StringTokenizer linet = new StringTokenizer(line, "=");
					String key = linet.nextToken();
					key = key.trim();

					if ("UDS_ID".equals(key)) {
						uds_id = linet.nextToken();
						uds_id = uds_id.trim();
					}

					// UDS_PW, DBPASS
					if ("UDS_PW".equals(key) || "DBPASS".equals(key)) {
						// The value is the rest of the line: "DBPASS = ab=cd" stores the cipher
						// of "ab=cd", and "UDS_PW=" the cipher of an empty value.
						String value = line.substring(line.indexOf('=') + 1);
						value = value.trim();

						// The key comes from the UDS_ID read so far in this file. UDS_ID must
						// therefore appear above UDS_PW, DBPASS and DB_DATA_DECRYPTION_KEY, or the
						// getters, which derive the key from the loaded UDS_ID, will not decrypt
						// these values.
						String crytoInkey = AlioCrypto.makeInKey(uds_id);
						// The line is rebuilt as "KEY = cipher", so the original spacing around
						// '=' is not kept.
						line = key + " = " + AlioCrypto.Encrypt(crytoInkey, value);

						// Output is encoded as EUC-KR, while FileReader decodes the input with the
						// platform default charset.
						outStream.write(line.getBytes("EUC-KR"), 0, line.getBytes("EUC-KR").length);
					} 
					
					else if ("DB_DATA_DECRYPTION_KEY".equals(key)) {
						// A DB_DATA_DECRYPTION_KEY line with no value writes nothing, but the
						// newline below is still written, so a blank line takes its place.
						if (linet.hasMoreTokens()) {
							String value = line.substring(line.indexOf('=') + 1);
							if (value != null) {
								value = value.trim();

								String crytoInkey = AlioCrypto.makeInKey(uds_id);
								line = key + " = " + AlioCrypto.Encrypt(crytoInkey, value);

								outStream.write(line.getBytes("EUC-KR"), 0, line.getBytes("EUC-KR").length);
							}
						}
					}
					
					// 그 이 외
					else {
						outStream.write(line.getBytes("EUC-KR"), 0, line.getBytes("EUC-KR").length);
					}
				}
				// Comment 는 그대로 쓴다.
				else {
					outStream.write(line.getBytes("EUC-KR"), 0, line.getBytes("EUC-KR").length);
				}
				// Lines end with the platform separator, so line endings in the output can differ
				// from the input.
				outStream.write(sNewline.getBytes("EUC-KR"), 0, sNewline.getBytes("EUC-KR").length);
			}			
			initLog.append(AlioUtil.NEW_LINE).append("[OK] confx file make").append("  [SYSTEM TIME]:").append(AlioUtil.getDateForLog());
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
	}
	
	public Hashtable<String, String> getConfig() {
		return config;
	}

	/*******************************************************************************
	 * PropertiesKey에 해당하는 Value 값을 리턴
	 * @param String propertiesKey	: Propertiesd에 등록된 Key 값
	 * @param String defaultValue	: Value 값이 Null인 경우 입력된 값을 리턴
	 *******************************************************************************/
	public String getPropertiesValue(String propertiesKey, String defaultValue) {
		
		if(config == null) {
			return defaultValue;
		}
		
		String value = config.get(propertiesKey);
		// An empty value counts as missing, so "KEY=" yields the default. Both a configured value
		// and the default are trimmed: " 10 " becomes "10". Before the first load, the default is
		// returned as given and may be null.
		if(value == null || value.isEmpty()) {
			value = defaultValue != null ? defaultValue : "";
		}
		
		value = value.trim();
				
		return value;
	}
	
	/*******************************************************************************
	 * PropertiesKey에 해당하는 Value 값을 리턴
	 * @param String propertiesKey	: Propertiesd에 등록된 Key 값
	 * @param int defaultValue	: Value 값이 Null인 경우 입력된 값을 리턴
	 *******************************************************************************/
	public int getPropertiesValue(String propertiesKey, int defaultValue) {
		
		if(config == null) {
			return defaultValue;
		}
		
		// The value is parsed after trimming. A non-numeric value, or one made only of spaces,
		// throws NumberFormatException rather than returning the default.
		String value = config.get(propertiesKey);
		int returnval = 0;
		if(value == null || value.isEmpty()) {
			returnval = defaultValue != 0 ? defaultValue : 0;
		} else {
			if("".equals(value)) {
				returnval = defaultValue;
			} else {
				returnval = Integer.parseInt(value.trim());
			}
		}
		
		return returnval;
	}
	
    public String getCONFIGURATION() {
		// Reads the table directly, so it throws NullPointerException if getAllProperties has not
		// run yet.
		return config.get("CONFIGURATION");
    }
    
	public Level getMONITOR_LOG_LEVEL() {
		// A newer long key is tried first, then the older short key, then "INFO". Since an empty
		// value counts as missing, "MAIN_LOG_LEVEL=" falls through to M_LOG_LEVEL.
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

	public Level getHEALTH_CHECKER_LOG_LEVEL() {
		return AlioUtil.toLevel(getPropertiesValue("HEALTH_CHECKER_LOG_LEVEL", "INFO"));
	}
	
	public int getLIMIT_MMS_IMG_SIZE() {
		return getPropertiesValue("LIMIT_MMS_IMG_SIZE", 300);
	}
	
	public int getSMS_BODY_SIZE() {
		return getPropertiesValue("SMS_BODY_SIZE", smsBodySize);
	}

	public int getINTERNATIONAL_SMS_BODY_SIZE() {
		return getPropertiesValue("INTERNATIONAL_SMS_BODY_SIZE", internationalSmsBodySize);
	}
	
	/**
	 * SMS 재전송 메시지 타입
	 * @return the cUSTOM_RE_MSG_TYPE_SMS
	 */
	public int getCUSTOM_RE_MSG_TYPE_SMS() {
		return getPropertiesValue("CUSTOM_RE_MSG_TYPE_SMS", 0);
	}
	
	/**
	 * MMS 재전송 메시지 타입
	 * @return the cUSTOM_RE_MSG_TYPE_MMS
	 */
	public int getCUSTOM_RE_MSG_TYPE_MMS() {
		return getPropertiesValue("CUSTOM_RE_MSG_TYPE_MMS", 5);
	}
	
	/**
	 * 재전송 사용 여부 설정
	 * @return the uSE_CUSTOM_RE_SEND
	 */
	public String getUSE_CUSTOM_RE_SEND() {
		return getPropertiesValue("USE_CUSTOM_RE_SEND", "N");
	}
    
	/**
	 * 재전송 테이블명 설정
	 * @return reorder table name
	 */
    public String getREORDER_TABLE_NAME() {
    	// Unset falls back to MSG_TABLE, which defaults to BIZ_MSG.
    	return getPropertiesValue("REORDER_TABLE_NAME", getMSG_TABLE());
    }
	
	/**
	 * 접속주소
	 * @return the UDS_IP
	 */
	public String getUDS_IP() {
		return getPropertiesValue("UDS_IP", "");
	}
	/**
	 * 서비스포트
	 * @return the UDS_SEND_PORT
	 */
	public int getUDS_SEND_PORT() {
		return getPropertiesValue("UDS_SEND_PORT", 26000);
	}
	/**
	 * 결과 수신 포트
	 * @return the UDS_RECV_PORT
	 */
	public int getUDS_RECV_PORT() {
		return getPropertiesValue("UDS_RECV_PORT", 26100);
	}
	/**
	 * 접속아이디
	 * @return the UDS_ID
	 */
	public String getUDS_ID() {
		return getPropertiesValue("UDS_ID", "");
	}
	/**
	 * 접속암호
	 * @return the UDS_PW
	 */
	public String getUDS_PW() {
		String uds_pw;
		String inkey = "";
		try {
			inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID",""));
			// Returns the SHA-256 string of the decrypted password, not the password itself. On
			// any failure it prints to standard output and returns an empty string.
			uds_pw = AlioCrypto.toSHA256String(AlioCrypto.Decrypt(inkey, getPropertiesValue("UDS_PW","")));
		} catch (Exception ex) {
			System.out.println("[ERROR]getUDS_PW ErrMsg="+ex.getMessage());
			uds_pw = "";
		}
		
		return uds_pw;
	}
	/**
	 * 사용 DB지정
	 * @return the DBNAME
	 */
	public String getDBNAME() {
		return getPropertiesValue("DBNAME", "");
	}
	
	/**
	 * DB접속명
	 * @return the DBURL
	 */
	public String getDBURL() {
		return getPropertiesValue("DBURL", "");
	}
	
	/**
	 * DB접속아이디
	 * @return the DBUSER
	 */
	public String getDBUSER() {
		return getPropertiesValue("DBUSER", "");
	}
	
	/**
	 * DB접속암호
	 * @return the DBPASS
	 */
	public String getDBPASS() {
		String inkey = "";
		String dbpw;

		try {
			inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID",""));
			// Unlike getUDS_PW, the decrypted text is returned as is.
			dbpw = AlioCrypto.Decrypt(inkey, getPropertiesValue("DBPASS",""));
		} catch (Exception ex) {
			System.out.println("[ERROR]getDBPASS ErrMsg="+ex.getMessage());
			dbpw = "";
		}
		return dbpw;
	}

	/**
	 * 첨부파일( BIZ_ATTACHMENTS )명 지정
	 * @return the ATTACHMENTS_TABLE
	 */
	public String getATTACHMENTS_TABLE() {
		return getPropertiesValue("ATTACHMENTS_TABLE", "BIZ_ATTACHMENTS");
	}

	/**
	 * 이중화 테이블명
	 * @return the DUPLEX_TABLE
	 */
	public String getDUPLEX_TABLE() {
		return getPropertiesValue("DUPLEX_TABLE", "CLIENT_STATUS_INFO");
	}

	/**
	 * 메세지( BIZ_MSG )명 지정
	 * @return the MSG_TABLE
	 */
	public String getMSG_TABLE() {
		return getPropertiesValue("MSG_TABLE", "BIZ_MSG");
	}
	/**
	 * 전송 블럭 설정
	 * @return the BLOCK_OPTION
	 */
	public String getBLOCK_OPTION() {
		return getPropertiesValue("BLOCK_OPTION", "N");
	}
	/**
	 * 전송 블럭 시점
	 * @return the BLOCK_OF_SEND_TIME
	 */
	public String getBLOCK_OF_SEND_TIME() {
		return getPropertiesValue("BLOCK_OF_SEND_TIME", "");
	}
	/**
	 * 전송 블럭 월 구조
	 * @return the BLOCK_MONTH
	 */
	public String getBLOCK_MONTH() {
		return getPropertiesValue("BLOCK_MONTH", "");
	}
	/**
	 * 전송 블럭 일 구조
	 * @return the BLOCK_DATE
	 */
	public String getBLOCK_DATE() {
		return getPropertiesValue("BLOCK_DATE", "");
	}
	/**
	 * 일요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_SUNDAY
	 */
	public String getBLOCK_TIME_SUNDAY() {
		return getPropertiesValue("BLOCK_TIME_SUNDAY", "");
	}
	/**
	 * 월요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_MONDAY
	 */
	public String getBLOCK_TIME_MONDAY() {
		return getPropertiesValue("BLOCK_TIME_MONDAY", "");
	}
	/**
	 * 화요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_TUESDAY
	 */
	public String getBLOCK_TIME_TUESDAY() {
		return getPropertiesValue("BLOCK_TIME_TUESDAY", "");
	}
	/**
	 * 수요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_WEDNESDAY
	 */
	public String getBLOCK_TIME_WEDNESDAY() {
		return getPropertiesValue("BLOCK_TIME_WEDNESDAY", "");
	}
	/**
	 * 목요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_THURSDAY
	 */
	public String getBLOCK_TIME_THURSDAY() {
		return getPropertiesValue("BLOCK_TIME_THURSDAY", "");
	}
	/**
	 * 금요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_FRIDAY
	 */
	public String getBLOCK_TIME_FRIDAY() {
		return getPropertiesValue("BLOCK_TIME_FRIDAY", "");
	}
	/**
	 * 토요일 전송 블럭 시간대
	 * @return the BLOCK_TIME_SATURDAY
	 */
	public String getBLOCK_TIME_SATURDAY() {
		return getPropertiesValue("BLOCK_TIME_SATURDAY", "");
	}
	/**
	 * 로그 File 경로
	 * @return the LOG_PATH
	 */
	public String getLOG_PATH() {
		return getPropertiesValue("LOG_PATH", "./log");
	}
	/**
	 * SPOOL File 경로
	 * @return FILE_PATH
	 */
	public String getFILE_PATH() {
		return getPropertiesValue("FILE_PATH", "./spool");
	}
	/**
	 * using file 경로
	 * @return USING_FILE_PATH
	 */
	public String getUSING_FILE_PATH() {
		// Derived from FILE_PATH: unset gives "./spool/using", and FILE_PATH=/data gives
		// "/data/using".
		return getPropertiesValue("USING_FILE_PATH", getFILE_PATH() + "/using");
	}
	/**
	 * BLOCK File 경로
	 * @return the BLK_PATH
	 */
	public String getBLK_PATH() {
		return getPropertiesValue("BLK_PATH", "./blk");
	}
	/**
	 * REP File 경로
	 * @return the REP_PATH
	 */
	public String getREP_PATH() {
		return getPropertiesValue("REP_PATH", "./rep");
	}
	
	/**
	 * 파일 처리 후, 백업 여부 설정
	 * @return FILE_BACKUP_USE
	 */
	public String getFILE_BACKUP_USE() {
		return getPropertiesValue("FILE_BACKUP_USE", "N");
	}
	
	/**
	 * 파일 처리 후, 지정된 경로에 백업
	 * @return FILE_BACKUP_PATH
	 */
	public String getFILE_BACKUP_PATH() {
		// Derived from FILE_PATH in the same way, giving "./spool/backup" by default.
		return getPropertiesValue("FILE_BACKUP_PATH", getFILE_PATH() + "/backup");
	}
	
	/**
	 * Monitor 쓰레드 수행 주기 설정 (초단위)
	 * @return the int M_SLEEP_SECONDS
	 */
	public int getMONITOR_SLEEP_SECONDS() {
		int mSleepTime = getPropertiesValue("MAIN_SLEEP_SECONDS", getPropertiesValue("M_SLEEP_SECONDS", 10));
		// Zero or negative values become 10 so the thread never sleeps zero seconds. The same rule
		// applies to the other sleep getters.
		mSleepTime = (mSleepTime <= 0) ? 10 : mSleepTime;
		return mSleepTime;
	}	

	/**
	 * Fetching 쓰레드 수행 주기 설정 (초단위)
	 * @return the int F_SLEEP_SECONDS
	 */
	public int getFETCH_SLEEP_SECONDS() {
		int fSleepTime = getPropertiesValue("FETCH_SLEEP_SECONDS", getPropertiesValue("F_SLEEP_SECONDS", 10));
		fSleepTime = (fSleepTime <= 0) ? 10 : fSleepTime;
		return fSleepTime;
	}	
	
	/**
	 * Sending 쓰레드 수행 주기 설정 (초단위)
	 * @return the int S_SLEEP_SECONDS
	 */
	public int getSEND_SLEEP_SECONDS() {		
		int sSleepTime = getPropertiesValue("SEND_SLEEP_SECONDS", getPropertiesValue("S_SLEEP_SECONDS", 10));
		sSleepTime = (sSleepTime <= 0) ? 10 : sSleepTime;
		return sSleepTime;
	}	

	/**
	 * Receiving 쓰레드 수행 주기 설정 (초단위)
	 * @return the int R_SLEEP_SECONDS
	 */
	public int getRECV_SLEEP_SECONDS() {		
		int rSleepTime = getPropertiesValue("RECV_SLEEP_SECONDS", getPropertiesValue("R_SLEEP_SECONDS", 10));
		rSleepTime = (rSleepTime <= 0) ? 10 : rSleepTime;
		return rSleepTime;
	}	

	/**
	 * Reporting 쓰레드 수행 주기 설정 (초단위)
	 * @return the int P_SLEEP_SECONDS
	 */
	public int getREPORT_SLEEP_SECONDS() {		
		int rSleepTime = getPropertiesValue("REPORT_SLEEP_SECONDS", getPropertiesValue("P_SLEEP_SECONDS", 10));
		rSleepTime = (rSleepTime <= 0) ? 10 : rSleepTime;
		return rSleepTime;
	}	

	/**
	 * 재전송 쓰레드 수행 주기 설정 (초단위)
	 */
	public int getREORDER_SLEEP_SECONDS() {		
		int bSleepTime = getPropertiesValue("REORDER_SLEEP_SECONDS", 10);
		bSleepTime = (bSleepTime <= 0) ? 10 : bSleepTime;
		return bSleepTime;
	}

	/**
	 * BackUp 쓰레드 수행 주기 설정 (초단위)
	 * @return the int K_SLEEP_SECONDS
	 */
	public int getBACKUP_SLEEP_SECONDS() {		
		int bSleepTime = getPropertiesValue("BACKUP_SLEEP_SECONDS", getPropertiesValue("K_SLEEP_SECONDS", 10));
		bSleepTime = (bSleepTime <= 0) ? 10 : bSleepTime;
		return bSleepTime;
	}	

	/**
	 * Batch 쓰레드 수행 주기 설정 (초단위)
	 * @return the int BATCH_SLEEP_SECONDS
	 */
	public int getBATCH_SLEEP_SECONDS() {		
		int bSleepTime = getPropertiesValue("BATCH_SLEEP_SECONDS", 300);
		// The default is 300, but zero or negative values are replaced by 10, not by 300.
		bSleepTime = (bSleepTime <= 0) ? 10 : bSleepTime;
		return bSleepTime;
	}	

	/**
	 * Health Checker 쓰레드 수행 주기 설정 (초단위)
	 * @return the int HEALTH_CHECKER_SLEEP_SECONDS
	 */
	public int getHEALTH_CHECKER_SLEEP_SECONDS() {
		int bSleepTime = getPropertiesValue("HEALTH_CHECKER_SLEEP_SECONDS", 10);
		bSleepTime = (bSleepTime <= 0) ? 10 : bSleepTime;
		return bSleepTime;
	}
	
	/**
	 * fetch 쓰레드 수행 여부 설정
	 * @return the DO_F_PROESS
	 */
	public String getDO_FETCH_PROCESS() {
		return getPropertiesValue("DO_FETCH_PROCESS", getPropertiesValue("DO_F_PROESS", "Y"));
	}
	
	/**
	 * sending 쓰레드 수행 여부 설정
	 * @return the DO_S_PROESS
	 */
	public String getDO_SEND_PROCESS() {
		return getPropertiesValue("DO_SEND_PROCESS", getPropertiesValue("DO_S_PROESS", "Y"));
	}
	
	/**
	 * Receiving 쓰레드 수행 여부 설정
	 * @return the DO_R_PROESS
	 */
	public String getDO_RECV_PROCESS() {
		return getPropertiesValue("DO_RECV_PROCESS", getPropertiesValue("DO_R_PROESS", "Y"));
	}

	/**
	 * Batch 쓰레드 수행 여부 설정
	 * @return the DO_BATCH_PROCESS
	 */
	public String getDO_BATCH_PROCESS() {
		return getPropertiesValue("DO_BATCH_PROCESS", "Y");
	}
	
	/**
	 * 재전송 쓰레드 수행 여부 설정
	 * @return the DO_REORDER_PROCESS
	 */
	public String getDO_REORDER_PROCESS() {
		return getPropertiesValue("DO_REORDER_PROCESS", "Y");
	}
	/**
	 * 리포트 큐 Full 일 경우 대기 시간 설정 (초단위)
	 */
	public int getREPORT_QUEUE_FULL_SLEEP_SECONDS() {
		int rSleepTime = getPropertiesValue("REPORT_QUEUE_FULL_SLEEP_SECONDS", 10);
		rSleepTime = (rSleepTime <= 0) ? 10 : rSleepTime;
		return rSleepTime;
	}
	
	/**
	 * BackUp 쓰레드 수행 여부 설정
	 * @return the DO_K_PROESS
	 */
	public String getDO_BACKUP_PROCESS() {
		return getPropertiesValue("DO_BACKUP_PROCESS", getPropertiesValue("DO_K_PROESS", "Y"));
	}
	
	/**
	 * 재처리 모듈 1회 처리 수량 설정
	 */
	public int getREORDER_COUNT() {
		// Unset falls back to BACKUP_COUNT, and so to 1000 when that is unset too.
		return getPropertiesValue("REORDER_COUNT", getBACKUP_COUNT());
	}
	
	/**
	 * Fetching 쓰레드에서 메세지( BIZ_MSG )를 읽을때 한번에 읽을 개수
	 * @return the int FETCH_COUNT
	 */
	public int getFETCH_COUNT() {
		return getPropertiesValue("FETCH_COUNT", 300);
	}
	
	/**
	 * 예약 발송 방식선택
	 */
	public String getAPPOINTMENT_ON_CLIENT() {
		return getPropertiesValue("APPOINTMENT_ON_CLIENT", "Y");
	}
	/**
	 * 전송하는 메시지 파일 처리 방식
	 */
	public String getFILE_DELETE_OPTION() {
		return getPropertiesValue("FILE_DELETE_OPTION", "Y");
	}
	
	/**
	 * 결과 값 재확인을 위한 BIZ_MSG 테이블 검색 설정
	 */
	public String getREPORT_RECONFIRM_OPTION() {
		return getPropertiesValue("REPORT_RECONFIRM_OPTION", "N");
	}
	
	/**
	 * 결과 재확인하는 메세지 수
	 */
	public int getREPORT_RECONFIRM_COUNT() {
		int reconfirmCount = 10;
		// The key is read twice, and a value of zero or below is replaced by 10.
		if(getPropertiesValue("REPORT_RECONFIRM_COUNT", 10) <= 0) {
			reconfirmCount = 10;
		} else {
			reconfirmCount = getPropertiesValue("REPORT_RECONFIRM_COUNT", 10);
		}
		return reconfirmCount;
	}
	
	/**
	 * 수신거부 사용 유무
	 */
	public String getBLACKLIST_USE() {
		return getPropertiesValue("BLACKLIST_USE", "N");
	}
	
	/**
	 * 발송전송 수행시, 동시에 실행하는 쓰레드 갯수를 설정 한다.
	 * Default 1, Min 1, Max 10
	 */
	public int getSEND_THREAD_COUNT() {
		// Clamped to 1..10: 0 becomes 1 and 25 becomes 10.
		int sendThreadCount = getPropertiesValue("SEND_THREAD_COUNT", 1);
		if(sendThreadCount <= 0) {
			sendThreadCount = 1;
		} else if(sendThreadCount > 10) {
			sendThreadCount = 10;
		}
		return sendThreadCount;
	}		
	
	/**
	 * 결과 수신시, 동시에 실행하는 쓰레드 갯수를 설정 한다.
	 * Default 1, Min 1, Max 10
	 */
	public int getREPORT_THREAD_COUNT() {
		// REPORT_THREAD_COUNT wins over RECV_THREAD_COUNT, and the same 1..10 clamp applies.
		int reportThreadCount = getPropertiesValue("REPORT_THREAD_COUNT", getPropertiesValue("RECV_THREAD_COUNT", 1));
		if(reportThreadCount <= 0) {
			reportThreadCount = 1;
		} else if(reportThreadCount > 10) {
			reportThreadCount = 10;
		}
		return reportThreadCount;
	}		
	
	/**
	 * 백업 수행할 테이블명을 지정한다.
	 */
	public String getBACKUP_TABLE() {
		return getPropertiesValue("BACKUP_TABLE", getPropertiesValue("LOG_TABLE", "BIZ_LOG"));
	}
	
	/**
	 * 사용자 로그 테이블 생성 유무를 설정한다.
	 */
	public String getBACKUP_OPTION() {
		return getPropertiesValue("BACKUP_OPTION", "Y");
	}
	
	/**
	 * 사용자 로그 테이블 생성시 날짜 Format 유무를 설정한다.
	 */
	public String getBACKUP_OPTION_Y_FORMAT() {
		return getPropertiesValue("BACKUP_OPTION_Y_FORMAT", "yyyyMM");
	}

	
	/**
	 * 백업 수행시 한번에 처리될 레코드 수를 지정한다.
	 */
	public int getBACKUP_COUNT() {
		return getPropertiesValue("BACKUP_COUNT", 1000);
	}
	
	/**
	 * 기능 옵션: 전송할 메시지를 분할 처리 사용 유무를 설정한다.
	 */
	public String getDIST_PROC_OPTION() {
		return getPropertiesValue("DIST_PROC_OPTION", "N");
	}
	
	/**
	 * 기능 옵션: 전송할 메시지에 추가 필드 사용 유무를 설정한다.
	 */
	public String getADD_FIELD_OPTION() {
		return getPropertiesValue("ADD_FIELD_OPTION", "N");
	}
	
	/**
	 * 기능 옵션: 전송할 메시지 분산 처리시 분산값을 지정한다.
	 */
	public int getDIST_VALUE() {
		return getPropertiesValue("DIST_VALUE", 0);
	}

	/**
	 * 기능 옵션: 전송할 메시지 추가 필드를 지정한다.
	 */
	public List<String> getEXTRA_FIELD() {
        List<String> extraFields = new ArrayList<String>();
        // StringTokenizer skips empty pieces, so "A||B" gives [A, B], and an unset key gives an
        // empty list.
        StringTokenizer st = new StringTokenizer(getPropertiesValue("EXTRA_FIELD", ""), "|");
        while (st.hasMoreTokens()) {
            extraFields.add(st.nextToken().trim());
        }
        return extraFields;
	}
	
	/**
	 * 발송 완료된 로그 삭제 기능 사용 유무를 설정한다.
	 */
	public String getLOG_DELETE_OPTION() {
		return getPropertiesValue("LOG_DELETE_OPTION", "N");
	}

	/**
	 * 발송 완료된 로그 삭제 기준 일수를 설정한다.
	 */
	public int getLOG_DELETE_DAY() {
		return getPropertiesValue("LOG_DELETE_DAY", 30);
	}

	/**
	 * AIO SSL 접속정보를 설정한다.
	 */
	public boolean getUseSSL() {
		// Unlike most flags here, SSL defaults to on.
		return AlioUtil.toBoolean(getPropertiesValue("USE_SSL", "Y"));
	}

	/**
	 * DB 데이터 복호화 설정을 읽는다.
	 */
	public String getUseDBDataDecryption() {
		return getPropertiesValue("DB_DATA_DECRYPTION", "N");
	}
	
	/**
	 * DB 데이터 복호화 Function을 읽는다.
	 */
	public String getDBDataDecryptionFunction() {
		return getPropertiesValue("DB_DATA_DECRYPTION_FUNCTION", "");
	}
	
    public List<String> getDBDataDecryptionFields() {
        List<String> fields = new ArrayList<String>();
        // Unset gives [MSG_BODY, RE_BODY]. Empty pieces are skipped as in getEXTRA_FIELD.
        StringTokenizer st = new StringTokenizer(getPropertiesValue("DB_DATA_DECRYPTION_FIELDS", "MSG_BODY|RE_BODY"), "|");
        while (st.hasMoreTokens()) {
            fields.add(st.nextToken().trim());
        }
        return fields;
    }
	
	/**
	 * DB 데이터 복호화 키를 읽는다.
	 */
	public String getDBdataDecryptionKey() {
		String encryptKey;
		String inkey = "";
		
		try {
			String decryptKey = getPropertiesValue("DB_DATA_DECRYPTION_KEY", "");
			// An unset key yields an empty string without attempting decryption. A value that
			// fails to decrypt also yields an empty string.
			if(!decryptKey.isEmpty()) {
				inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID",""));
				encryptKey = AlioCrypto.Decrypt(inkey, getPropertiesValue("DB_DATA_DECRYPTION_KEY",""));
			} else {
				encryptKey = "";
			}
		} catch (Exception ex) {
			System.out.println("[ERROR]getDB_DATA_DECRYPTION_KEY ErrMsg="+ex.getMessage());
			encryptKey = "";
		}
		
		return encryptKey;
	}

	/**
	 * 데이터 복호화 분리 필드 존재 유무를 읽는다.
	 */
	public String getUseDecryptSeparationField() {
		return getPropertiesValue("USE_DECRYPTION_SEPARATION_FIELD", "N");
	}
	
	/**
	 * 복호화 처리 여부를 확인하는 컬럼을 설정한다.
	 */
	public String getDecryptSeparationField() {
		return getPropertiesValue("DECRYPT_SEPARATION_FIELD", "USE_DECRYPT");
	}

	
	/**
	 * FETCH 쓰레드의 메시지 테이블 Update 방식 설정한다.
	 * Default Y, 바인딩 방식으로 업데이트
	 * 이 값이 Y인 경우는 Update문을 바인딩 방식으로 처리한다.
	 */
	public String getUseFetchUpdateWithBinding() {
		return getPropertiesValue("FETCH_MSG_UPDATE_WITH_BINDING", "Y");
	}

	
	/*******************************************************************************
	 * Statement / PreparedStatement 사용 설정
	 * Default Y, Prepared statement 사용
	 *******************************************************************************/
	public String getUseOraclePrepardStatement() {
		return getPropertiesValue("USE_ORACLE_PREPARED_STATEMENT", "Y");
	}

	
	/**
	 * DATEFORMAT 사용 유무를 설정한다.
	 */
	public boolean getDateFormatString() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_DATEFORMAT_STRING", "N"));
	}
	
	
	/**
	 * 더미폰 설정을 읽는다.
	 * default "N"
	 */
	public String getUseDummyMon() {
		String useDummyMon = getPropertiesValue("USE_DUMMY_MON", "N");
		useDummyMon = (useDummyMon==null || useDummyMon.equals("")) ? "N" : useDummyMon;
		if(useDummyMon != null) {
			useDummyMon = useDummyMon.trim();
		}
		return useDummyMon;
	}
	
	// 0: SMS, 5: MMS
	public int getUseDummyMonDevice() {
		String value = getPropertiesValue("USE_DUMMY_MON_DEVICE", "sms");
		value = value==null ? "sms" : value;
		
		value = value.trim();
		int dummyMonDevice;
		// Matching ignores case. Any value other than SMS or MMS is treated as SMS (0).
		if(value.equalsIgnoreCase("SMS")) {
			dummyMonDevice = 0;
		} else if(value.equalsIgnoreCase("MMS")) {
			dummyMonDevice = 5; 
		} else {
			dummyMonDevice = 0;
		}
		return dummyMonDevice;
	}
	
	public String getDummyMonPreCmidFormat() {
		String dummyMonCmidFormat = getPropertiesValue("DUMMY_MON_CMID_FORMAT", "D_MON");
		dummyMonCmidFormat = (dummyMonCmidFormat==null || dummyMonCmidFormat.length()<1) ? "D_MON" : dummyMonCmidFormat;
		if(dummyMonCmidFormat != null) {
			dummyMonCmidFormat = dummyMonCmidFormat.trim();
		}
		return dummyMonCmidFormat;
	}

	public String getDummyMonSubject() {
		String dummyMonSubject = getPropertiesValue("DUMMY_MON_SUBJECT", "D_MON");
		dummyMonSubject = (dummyMonSubject==null || dummyMonSubject.equals("")) ? "D_MON" : dummyMonSubject;
		if(dummyMonSubject != null) {
			dummyMonSubject = dummyMonSubject.trim();
		}
		return dummyMonSubject;
	}
	
	public String getDummyMonMsgAppend() {
		return getPropertiesValue("DUMMY_MON_MSG_APPEND", "");
	}
	
	public String getDummyMonTargetNum() {
		String device = getPropertiesValue("USE_DUMMY_MON_DEVICE", "sms");
		device = device==null ? "sms" : device;
		
		String dummyMonTarget = getPropertiesValue("DUMMY_MON_TARGET_NUM", "");
		if(dummyMonTarget==null || dummyMonTarget.equals("")) {
			// The default target depends on USE_DUMMY_MON_DEVICE. Unknown devices get the SMS
			// number.
			if(device.equalsIgnoreCase("SMS")) {
				dummyMonTarget = "0700000000"; 
			} else if(device.equalsIgnoreCase("MMS")) {
				dummyMonTarget = "0100000000";
			} else {
				dummyMonTarget = "0700000000";
			}
		}
		if(dummyMonTarget != null) {
			dummyMonTarget = dummyMonTarget.trim();
		}
		return dummyMonTarget;
	}
	
	public String getDummyMonCallbackNum() {
		String dummyMonCallback = getPropertiesValue("DUMMY_MON_CALLBACK_NUM", "0700000000");
		dummyMonCallback = (dummyMonCallback==null || dummyMonCallback.equals("")) ? "0700000000" : dummyMonCallback;
		if(dummyMonCallback != null) {
			dummyMonCallback = dummyMonCallback.trim();
		}
		return dummyMonCallback;
	}
	
	public int getDummyMonInterval() {
		int dummyMonInterval = getPropertiesValue("DUMMY_MON_INTERVAL", 240);
		// Values below 240 are raised to 240, so the interval never goes lower.
		if(dummyMonInterval < 240) {
			dummyMonInterval = 240;
		}
		return dummyMonInterval;
	}
	
	public ArrayList<String> getEXCLUDE_REORDER_CODE() {
		// A configured list replaces the default entirely: "7001|7002" gives [7001, 7002] without
		// "7000". Entries are trimmed, and empty pieces between '|' are skipped.
		String exclude_reorder_code = getPropertiesValue("EXCLUDE_REORDER_CODE", "7000");
		if(exclude_reorder_code.indexOf("7000") == -1) {
           exclude_reorder_code = exclude_reorder_code.length() > 0 ? exclude_reorder_code : "7000";
		}
		
		ArrayList<String> exclued_reorder_code_list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(exclude_reorder_code, "|");
		while (st.hasMoreTokens()) {
			exclued_reorder_code_list.add(st.nextToken().trim());			
		}
		return exclued_reorder_code_list;
	}
	
	/**
	 * Report 결과 큐의 사이즈
	 * 최소 100, 최대 10000
	 */
	public int getREPORT_QUEUE_SIZE() {
		String reportQueueSizeVal = getPropertiesValue("REPORT_QUEUE_SIZE", "0");
		// The default "0" is raised by the clamp, so an unset key gives 100. 50000 gives 10000. A
		// non-numeric value throws NumberFormatException.
		int reportQueueSize = Integer.parseInt(reportQueueSizeVal);
		reportQueueSize = (reportQueueSizeVal==null || reportQueueSizeVal.equals("")) ? 2000 : reportQueueSize;
		if(reportQueueSize < 100) reportQueueSize = 100;
		if(reportQueueSize > 10000) reportQueueSize = 10000;
		return reportQueueSize;
	}
	
	public String getFROM_CHARSET() {
		return getPropertiesValue("FROM_CHARSET", "EUC-KR");
	}
	
	public String getTO_CHARSET() {
		return getPropertiesValue("TO_CHARSET", "EUC-KR");
	}
	
	public String getCHARSET_CONV() {
		return getPropertiesValue("CHARSET_CONV", "N");
	}
	
	public int getFETCH_INIT() {
		return getPropertiesValue("FETCH_INIT", 0);
	}
	
	public int getPRE_SEND_STATUS() {
		return getPropertiesValue("PRE_SEND_STATUS", preSendStatus);
	}
	
	public int getACK_OK() {
		return getPropertiesValue("ACK_OK", ackOk);
	}
	
	public int getREORDER_REQ() {
		return getPropertiesValue("REORDER_REQ", clientRepartReq);
	}
	
	public int getFINISHED_REQ() {
		// The key FINISHED_REQ maps to serverRepartReq (12), not to a field of the same name.
		return getPropertiesValue("FINISHED_REQ", serverRepartReq);
	}
	
	public int getSEND_OK_FAIL() {
		// The key SEND_OK_FAIL maps to sendCompleted (2).
		return getPropertiesValue("SEND_OK_FAIL", sendCompleted);
	}
	
	public int getNOT_DEFINE_REPART_REQ() {
		return getPropertiesValue("NOT_DEFINE_REPART_REQ", notDefineRepartReq);
	}
	
	/**
	 * SMS 메시지 타입 지정
	 */
	public String getMSG_TYPE_SMS() {
		// The key is the bare name "SMS", so a config line SMS=... changes this type. The other
		// MSG_TYPE getters work the same way.
		return getPropertiesValue("SMS", String.valueOf(0));
	}
	
	/**
	 * MMS 메시지 타입 지정
	 */
	public String getMSG_TYPE_MMS() {
		return getPropertiesValue("MMS", String.valueOf(5));
	}

	
	/**
	 * WAP 메시지 타입 지정
	 */
	public String getMSG_TYPE_WAP() {
		return getPropertiesValue("WAP", String.valueOf(1));
	}
	
	/**
	 * FAX 메시지 타입 지정
	 */
	public String getMSG_TYPE_FAX() {
		return getPropertiesValue("FAX", String.valueOf(2));
	}
	
	/**
	 * PHONE CALL 메시지 타입 지정
	 */
	public String getMSG_TYPE_PHONE() {
		return getPropertiesValue("PHONE", String.valueOf(3));
	}
	
	/**
	 * ACK ONLY 메시지 타입 지정
	 */
	public String getMSG_TYPE_AT() {
		return getPropertiesValue("AT", String.valueOf(6));
	}

	/**
	 * MMS File Type 메시지 타입 지정
	 */
	public String getMSG_TYPE_FT() {
		return getPropertiesValue("FT", String.valueOf(7));
	}
	
	/**
	 * Date 형식을 설정 한다.
	 */
	public String getDateFormat() {
		return getPropertiesValue("DATE_FORMAT", "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 개인정보 테이블 백업 처리 설정읽기
	 */
	public String getUseBackupDataProcessing() {
		return getPropertiesValue("USE_BACKUP_PERSONAL_DATA_PROCESSING", "N");
	}
	
	/**
	 * DB Type 에 따른 현재 시간 얻기 위한 Query 읽기
	 */	
	public String getCurrentTimeFunction() {
		String dbtype = getPropertiesValue("DBNAME","");
		String currentTimeFunction = null;
		
		//MYSQL, CUBRID, PostgreSQL
		if(dbtype.equalsIgnoreCase("MYSQL") ||
				dbtype.equalsIgnoreCase("CUBRID") ||
				dbtype.equalsIgnoreCase("POSTGRES")
			) {
			currentTimeFunction = "NOW()";
		
		//ORACLE, TIBERO, EDB
		} else if(dbtype.equalsIgnoreCase("ORACLE") ||
				dbtype.equalsIgnoreCase("TIBERO") ||
				dbtype.equalsIgnoreCase("EDB")
				) {
			currentTimeFunction = "SYSDATE";
		
		//MS-SQL, CACHE, SYBASE
		} else if(dbtype.equalsIgnoreCase("CACHE") ||
				dbtype.equalsIgnoreCase("MSSQL")||
				dbtype.equalsIgnoreCase("MSSQL2005") || 
				dbtype.equalsIgnoreCase("SYBASE") ||
				dbtype.equalsIgnoreCase("SYBASE_JCONN4")
				) {
			currentTimeFunction = "GETDATE()";
			
		} else if(dbtype.equalsIgnoreCase("DB2") ||
					dbtype.equalsIgnoreCase("DB2_AS400")) {
			currentTimeFunction = "CURRENT TIMESTAMP";
		} else {
			currentTimeFunction = "SYSDATE";
		}
		
		
		// CURRENT_TIME_FUNCTION, when set, overrides the value chosen from DBNAME. An unlisted or
		// empty DBNAME gets SYSDATE.
		return getPropertiesValue("CURRENT_TIME_FUNCTION", currentTimeFunction);
	}
	
	/**
	 * 발송 시간을 업데이트(SEND_TIME, SENT_TIME)함수를 사용하는지 유무를 설정한다.
	 */
	public String isUpdateSendTime() {
		return getPropertiesValue("IS_UPDATE_SEND_TIME", "N");
	}

	/**
	 * 필드의 기본값을 Null로 설정할지 유무를 설정한다.
	 */
	public String isDefaultNull() {
		return getPropertiesValue("IS_DEFAULT_NULL", "N");
	}
	
	public String getDUPLEX_OPTION() {
		return getPropertiesValue("DUPLEX_OPTION", "N");
	}

	/**
	 * ResultCodeMapping 기능 사용 여부를 읽어온다.
	 */
	public String getUseResultCodeMapping() {
		return getPropertiesValue("USE_RESULT_CODE_MAPPING", "N");
	}

	/**
	 * ResultCodeMapping 파일경로를 읽어온다.
	 */
	public String getResultCodeMappingFilePath() {
		return getPropertiesValue("RESULT_CODE_MAPPING_FILE_PATH", "./config/result/result.conf");
	}
	
	/**
	 * ResultCodeMapping 정보에서 결과 코드를 찾는다.
	 * @param srcResultCode
	 * @return 매핑된 결과 코드, 없으면 "9999" 에 매핑된 코드
	 */
	public String findResultMappingCode(String srcResultCode) {
		// Requires result to be loaded (USE_RESULT_CODE_MAPPING=Y). An unmapped code falls back to
		// the "9999" entry, and null is returned if that entry is also absent.
		String resultCode = result.get(srcResultCode);
		resultCode = resultCode!=null ? resultCode : result.get("9999");
		
		return resultCode;
	}
	
	/**
	 * 발송 시, 발송 상태값 업데이트 시 다른 필드를 업데이트하다.
	 * SEND_TIME, SENT_TIME 필드 외의 필드를 업데이트한다.
	 *   예) UPDATE_SENDTIME_FIELD=SMSKEY
	 */
	public String getUpdateSendTimeField() {
		return getPropertiesValue("UPDATE_SENDTIME_FIELD", "");
	}
	
	/**
	 * 첨부파일 처리 방식 설정
	 */
	public int getFileHandlingMethod() {
		return getPropertiesValue("FILE_HANDLING_MODE", 0);
	}
	
	/**
	 * 발송전송 메시지 타입 설정
	 */
	public String getMessageSupportType() {
		return getPropertiesValue("MESSAGE_SUPPORT_TYPE", "ALL");
	}
	
	/**
	 * UDS HttpURLConnection Read Timeout 값
	 */
	public int getURLConTimeoutValue() {
		return getPropertiesValue("URLCONNECTION_TIMEOUT_VALUE", 10000);
	}
	
	/**
	 * Absolute Path 옵션
	 * @return getFileHandlingMethod()가 1이면 "Y", 아니면 ABSOLUTE_PATH_OPTION 값
	 */
	public String getAbsolutePathOption() {
		// FILE_HANDLING_MODE 1 forces "Y" whatever ABSOLUTE_PATH_OPTION says.
		if(getFileHandlingMethod() == 1) {
			return "Y";
		} else {
			return getPropertiesValue("ABSOLUTE_PATH_OPTION", "N");
		}
	}

	/**
	 * 결과 코드 매핑 정보를 읽는다.
	 */
	public Hashtable<String, String> getResult() {
		return result;
	}
}
