/*
 * Loads a key=value configuration file into an in-memory table and exposes each setting through a
 * typed getter that supplies a default, clamps ranges or falls back to an older key name.
 * getAllProperties must run first: until then config is null, and every getter built on
 * getPropertiesValue returns its default. saveConfigx is a separate pass that copies the plain
 * .conf file to a .confx file, encrypting the UDS_PW, DBPASS and DB_DATA_DECRYPTION_KEY values
 * with a key made from UDS_ID. getUDS_PW, getDBPASS and getDBdataDecryptionKey reverse that
 * encryption with the same UDS_ID-derived key. An optional second table, result, maps result codes
 * when USE_RESULT_CODE_MAPPING is Y.
 */
package com.evladex.common;

import ch.qos.logback.classic.Level;

import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.version.AlioVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds one loaded configuration; the getters read config on every call, so a later
 * getAllProperties call replaces what they return.
 */
public class AlioConfig {
    /**
     * Null until getAllProperties runs; getPropertiesValue checks for this and returns the
     * caller's default.
     */
    private Hashtable<String, String> config      = null;
    /**
     * Stays null unless getAllProperties finds USE_RESULT_CODE_MAPPING set to Y.
     */
    private Hashtable<String, String> result      = null;
    /**
     * These status-code fields only serve as defaults for the matching getters below, rendered
     * with String.valueOf.
     */
    private int                       preSendStatus    = 7;                                   // 전송 전 결과보고 상태코드
    private int                       ackOk          = 1;                                   // 메세지 접수상태코드
    private int                       sendCompleted   = 2;                                   // 전송 완료 상태코드
    private int                       waitReport     = 3;                                   // 결과 수신대기
    private int                       clientRepartReq      = 11;                                  // 재전송 요청
    private int                       serverRepartReq      = 12;                                  // 발송완료
    private int                       notDefineRepartReq   = 13;  
	/**
	 * Body-size defaults used when the matching *_BODY_SIZE key is missing or empty.
	 */
	private int                       smsBodySize				= 90;
	private int                       internationalSmsBodySize		= 150;
	private int                       mmsBodySize 				= 2000;
	private int                       internationalMmsBodySize	= 450;
	private int                       kaoBodySize 				= 1000;
	private int                       rcsBodySize = 2000;
	/**
	 * Returned when config is not loaded or when neither send-valid key has a value.
	 */
	private final int                 DEFAULT_SEND_VALID_MINUTES = 180;

	/**
	 * Merges one properties file into dst, so keys already in dst survive unless the file
	 * redefines them. The stream is closed in finally even when load throws, and the IOException
	 * still reaches the caller.
	 */
	private void loadProperties(String srcFilePath,  Hashtable<String, String> dst) throws IOException {
		Properties props = new Properties();

		FileInputStream fileInStream = new FileInputStream(srcFilePath);
		try {
			props.load(fileInStream);
		} finally {
			fileInStream.close();
		}

		Enumeration<?> e = props.propertyNames();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// getProperty can only return null here for a name that came from defaults, and this
			// Properties has none, so this check passes for each loaded key.
			if (props.getProperty(key) != null) {
				// Properties.load reads the stream as ISO-8859-1, so each value's bytes are taken
				// back as ISO-8859-1 and decoded as EUC-KR.
				dst.put(key, new String(props.getProperty(key).getBytes("ISO-8859-1"),"EUC-KR"));
			}
		}
	}

	/**
	 * Replaces config with a fresh table, so getters see only this file's values plus the derived
	 * keys added here.
	 */
	public void getAllProperties(String file_nm) throws IOException{
		config = new Hashtable<String,String>();
		// Put before loading, so a CONFIGURATION key inside the file would overwrite the path
		// recorded here.
		config.put("CONFIGURATION" , file_nm);
		loadProperties(file_nm, config) ;
		// MSG_MODE is split on '_' by AlioUtil.divide with a count of 2 and filler "NONE"; the two
		// get calls below need the returned list to hold at least two entries.
		ArrayList<String> send_reorder_type = AlioUtil.divide(getPropertiesValue("MSG_MODE", "Alio_All"), "_", 2, "NONE");
		config.put("SEND_TYPE", send_reorder_type.get(0));
		// Only the second part is upper-cased; SEND_TYPE keeps its original case.
		config.put("REORDER_TYPE", send_reorder_type.get(1).toUpperCase());

		// This check reads config, so it must come after the load above; the mapping file path is
		// also read from that config.
		if("Y".equalsIgnoreCase(getUseResultCodeMapping())) {
			result = new Hashtable<String, String>();
			loadProperties(getResultCodeMappingFilePath(), result);
		}
	}

	/**
	 * Reads file_nm + ".conf" and writes file_nm + ".confx" line by line, in the same order, each
	 * output line followed by the platform line separator. FileReader decodes with the platform
	 * default charset, while every write encodes as EUC-KR.
	 */
	public void saveConfigx(String file_nm, StringBuilder initLog) throws Exception {
		// Filled in only when the UDS_ID line is reached, so sensitive lines that come earlier in
		// the file are encrypted with a key made from whatever uds_id holds at that point.
		String uds_id = "";
		String sNewline = System.getProperty("line.separator");
		String line = null;
		File outputFile = null;
		FileOutputStream fo = null;
		FileReader fr = null;
		BufferedReader br = null;
		
            try {
                outputFile = new File(file_nm + ".confx");
                fo = new FileOutputStream(outputFile);

                fr = new FileReader(file_nm + ".conf");
                br = new BufferedReader(fr);

                while( (line = br.readLine()) != null ) {
                    // A line counts as a setting only when it has at least two characters and does
                    // not start with '#', CR or LF; anything else is copied unchanged by the else
                    // branch below.
                    if(line.length() >= 2 && line.charAt(0) != '#' && line.charAt(0) != '\r'  && line.charAt(0) != '\n') {    
                        // The key ends at the first '='. The value is the rest of the line, so
                        // "DBPASS = a=b" stores "a=b".
                        StringTokenizer linet = new StringTokenizer(line,"=");
                        String key = linet.nextToken();
                        key = key.trim();
    
                        // Only the second token is kept, so the ID ends at the next '=' if one
                        // follows. A line "UDS_ID=" with nothing after the '=' has no second
                        // token, and nextToken throws NoSuchElementException.
                        if("UDS_ID".equals(key) ) {
                            uds_id = linet.nextToken();
                            uds_id = uds_id.trim();
                        }
    
                        // Every key other than these two takes this branch; UDS_PW and DBPASS go
                        // to the else branch, which always rewrites them encrypted.
                        if(!"UDS_PW".equals(key) && !"DBPASS".equals(key)) {
                            // DB_DATA_DECRYPTION_KEY is the one key in this branch that is
                            // encrypted rather than copied.
                            if("DB_DATA_DECRYPTION_KEY".equals(key)) {
                                // 값이 없는 DB_DATA_DECRYPTION_KEY 행은 출력하지 않음
                                if(linet.hasMoreTokens()) {
                                    // Takes everything after the first '=' rather than the token,
                                    // so an encrypted value may itself contain '='.
                                    String value = line.substring(line.indexOf('=') + 1);
                                    if(value != null) {
                                        value = value.trim();
                                        String crytoInkey = AlioCrypto.makeInKey(uds_id);
                                        // The rewritten line has the normalized form "KEY =
                                        // value", whatever spacing the source line used.
                                        line = key + " = " + AlioCrypto.Encrypt(crytoInkey, value) ;
                                        fo.write(line.getBytes("EUC-KR"),0,line.getBytes("EUC-KR").length);
                                    }
                                }
                            }
                            else {
                                fo.write(line.getBytes("EUC-KR"),0,line.getBytes("EUC-KR").length);
                            }
                        }
                        else {
                            // Same treatment as the decryption key, except that this branch has no
                            // hasMoreTokens check, so an empty value is encrypted as well.
                            String value = line.substring(line.indexOf('=') + 1);
                            value = value.trim();
                            String crytoInkey = AlioCrypto.makeInKey(uds_id);
                            line = key + " = " + AlioCrypto.Encrypt(crytoInkey, value) ;
                            fo.write(line.getBytes("EUC-KR"),0,line.getBytes("EUC-KR").length);
                        }
                    } else {
                        fo.write(line.getBytes("EUC-KR"),0,line.getBytes("EUC-KR").length);
                    }
                    // Written after every line, including skipped and comment lines, so the .confx
                    // file keeps the source's line count.
                    fo.write(sNewline.getBytes("EUC-KR"),0,sNewline.getBytes("EUC-KR").length);
                }
                // Appended only when the whole file has been copied; any exception skips it and
                // propagates after the finally block closes the streams.
                initLog.append(AlioUtil.NEW_LINE).append("[OK] confx file make").append("  [SYSTEM TIME]:").append(AlioUtil.getDateForLog());
            } finally {
                if(br != null) { br.close(); }

                if(fr != null) { fr.close(); }
                
                if(fo != null){ fo.close(); }
            
            }
	}

	/**
	 * Returns the live table, not a copy, so a caller's put is seen by every getter.
	 */
	public Hashtable<String, String> getConfig() {
		return config;
	}

	/**
	 * A missing or empty value yields defaultValue, and a null default yields ""; the chosen value
	 * is trimmed in either case, so a default of " N " comes back as "N".
	 */
	public String getPropertiesValue(String propertiesKey, String defaultValue) {
		
		if(config == null) return defaultValue;
				
		String value = config.get(propertiesKey);
		
		if(value == null || value.isEmpty()) {
			value = defaultValue != null ? defaultValue :  "";
		}
		
		value = value.trim();
		
		return value;
	}

	/**
	 * A present value is trimmed and parsed, so " 30 " gives 30, while a non-numeric value such as
	 * "abc" throws NumberFormatException to the caller instead of falling back to the default.
	 */
	public int getPropertiesValue(String propertiesKey, int defaultValue) {
		if(config == null) return defaultValue;
		
		String value = config.get(propertiesKey);

		int returnval = 0;
		if(value != null && !value.isEmpty()) {
			returnval = Integer.parseInt(value.trim());
		} else {
			returnval = defaultValue ;

		}

		return returnval;
	}

	public String  getCONFIGURATION(){ 
		return getPropertiesValue("CONFIGURATION", "");
	}
	
	public Level getMONITOR_LOG_LEVEL(){
		// The newer key wins; the short key is read only as its default, and "INFO" applies when
		// neither key is set. The other log-level getters follow the same pattern.
		return AlioUtil.toLevel(getPropertiesValue("MAIN_LOG_LEVEL", getPropertiesValue("M_LOG_LEVEL", "INFO")));
	}
	
	public Level getFETCH_LOG_LEVEL(){
		return AlioUtil.toLevel(getPropertiesValue("FETCH_LOG_LEVEL", getPropertiesValue("F_LOG_LEVEL", "INFO")));
	}
	
	public Level getSEND_LOG_LEVEL(){
		return AlioUtil.toLevel(getPropertiesValue("SEND_LOG_LEVEL", getPropertiesValue("S_LOG_LEVEL", "INFO")));
	}
	
	public Level getRECV_LOG_LEVEL(){
		return AlioUtil.toLevel(getPropertiesValue("RECV_LOG_LEVEL", getPropertiesValue("R_LOG_LEVEL", "INFO")));
	}
	
	public Level getREPORT_LOG_LEVEL(){
		return AlioUtil.toLevel(getPropertiesValue("REPORT_LOG_LEVEL", getPropertiesValue("P_LOG_LEVEL", "INFO")));
	}
	
	public Level getREORDER_LOG_LEVEL(){
		// Unlike most log levels, this one and BATCH_LOG_LEVEL have no short alias key.
		return AlioUtil.toLevel(getPropertiesValue("REORDER_LOG_LEVEL", "INFO"));
	}
	
	public Level getBACKUP_LOG_LEVEL(){
		return AlioUtil.toLevel(getPropertiesValue("BACKUP_LOG_LEVEL", getPropertiesValue("K_LOG_LEVEL", "INFO")));
	}
	
	public Level getBATCH_LOG_LEVEL(){
		return AlioUtil.toLevel(getPropertiesValue("BATCH_LOG_LEVEL", "INFO"));
	}

	public int getLIMIT_MMS_IMG_SIZE() {
		return getPropertiesValue("LIMIT_MMS_IMG_SIZE", 60);
	}

	public int getSMS_BODY_SIZE() {
		// SMS_BODY_SIZE overrides the field default of 90; each body-size getter pairs one key
		// with one field in the same way.
		return getPropertiesValue("SMS_BODY_SIZE", this.smsBodySize);
	}

	public int getINTERNATIONAL_SMS_BODY_SIZE() {
		return getPropertiesValue("INTERNATIONAL_SMS_BODY_SIZE",this.internationalSmsBodySize);
	}

	public int getMMS_BODY_SIZE() {
		return getPropertiesValue("MMS_BODY_SIZE", this.mmsBodySize);
	}

	public int getINTERNATIONAL_MMS_BODY_SIZE() {
		return getPropertiesValue("INTERNATIONAL_MMS_BODY_SIZE",this. internationalMmsBodySize);
	}

	public int getKAO_BODY_SIZE() {
		return getPropertiesValue("KAO_BODY_SIZE", this.kaoBodySize);
	}

	public int getRCS_BODY_SIZE() {
		return getPropertiesValue("RCS_BODY_SIZE", this.rcsBodySize);
	}

	public int getCUSTOM_RE_MSG_TYPE_SMS(){
		return getPropertiesValue("CUSTOM_RE_MSG_TYPE_SMS", 0);
	}

	public int getCUSTOM_RE_MSG_TYPE_MMS(){
		return getPropertiesValue("CUSTOM_RE_MSG_TYPE_MMS", 5);
	}

	public String getUSE_CUSTOM_RE_SEND() {
		return getPropertiesValue("USE_CUSTOM_RE_SEND", "N");
	}

	public boolean getENCLOSE_CUSTOM_COLUMN_NAME_BY_DOUBLE_QUOTES() {
		return AlioUtil.toBoolean(getPropertiesValue("ENCLOSE_CUSTOM_COLUMN_NAME_BY_DOUBLE_QUOTES", "Y"));
	}

	public String getREORDER_TABLE_NAME() {
		// Without its own key, the reorder table shares the message table name, which in turn
		// defaults to "BIZ_MSG".
		return getPropertiesValue("REORDER_TABLE_NAME", getMSG_TABLE());
	}
	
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
	
	// ## [UDS_AUTH]사용자의 고유 패스워드 (sha256)
	public String getUDS_PW() {
		// The stored value is the UDS_PW written by saveConfigx, which was encrypted with
		// makeInKey(UDS_ID), so the same UDS_ID must be in effect here to decrypt it.
		String inkey = "";
		String uds_pw = "";
		
		try{
			inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID", ""));
			// The decrypted password is not returned as is; its SHA-256 string is.
			uds_pw = AlioCrypto.toSHA256String(AlioCrypto.Decrypt(inkey, getPropertiesValue("UDS_PW", "")));
		} catch(NoSuchAlgorithmException ex){
			AlioLogFactory.consoleLog.error("[ERROR]getUDS_PW InKey=" + inkey + ", ErrMsg=" + ex.getMessage());
		} catch(Exception ex){
			AlioLogFactory.consoleLog.error("[ERROR]getUDS_PW InKey=" + inkey + ", ErrMsg=" + ex.getMessage());
		}
		// Any failure is logged to the console and "" is returned, so callers receive an empty
		// password rather than an exception.
		return uds_pw;
	}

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
		// Same scheme as getUDS_PW, except that the decrypted password is returned without
		// hashing; failures are logged and yield "".
		String inkey = "";
		String dbpw = "";
		
		try{
			inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID", ""));
			dbpw = AlioCrypto.Decrypt(inkey, getPropertiesValue("DBPASS", ""));
		} catch(NoSuchAlgorithmException ex){
			AlioLogFactory.consoleLog.error("[ERROR]getDBPASS InKey=" + inkey + ", ErrMsg=" + ex.getMessage());
		} catch(Exception ex){
			AlioLogFactory.consoleLog.error("[ERROR]getDBPASS InKey=" + inkey + ", ErrMsg=" + ex.getMessage());
		}
		
		return dbpw;
	}

	public String getATTACHMENTS_TABLE() {
		return getPropertiesValue("ATTACHMENTS_TABLE",  "BIZ_ATTACHMENTS");
	}

	public String getDUPLEX_TABLE() {
		return getPropertiesValue("DUPLEX_TABLE",  "CLIENT_STATUS_INFO");
	}

	public String getMSG_TABLE() {
		return getPropertiesValue("MSG_TABLE",  "BIZ_MSG");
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
		return getPropertiesValue("BLOCK_TIME_TUESDAY","");
	}

	public String getBLOCK_TIME_WEDNESDAY() {
		return getPropertiesValue("BLOCK_TIME_WEDNESDAY","");
	}

	public String getBLOCK_TIME_THURSDAY() {
		return getPropertiesValue("BLOCK_TIME_THURSDAY","");
	}

	public String getBLOCK_TIME_FRIDAY() {
		return getPropertiesValue("BLOCK_TIME_FRIDAY","");
	}

	public String getBLOCK_TIME_SATURDAY() {
		return getPropertiesValue("BLOCK_TIME_SATURDAY","");
	}

	public String getLOG_PATH() {
		return getPropertiesValue("LOG_PATH", "./log");
	}
	
	/** 첨부파일 경로 필드 **/
	public String getFILE_PATH() {
		return getPropertiesValue("FILE_PATH", "./spool");
	}
	
	public String getUSING_FILE_PATH() {
		// Built from three other settings when no USING_FILE_PATH is set; for example FILE_PATH
		// "./spool", UDS_ID "abc" and host "h1" give "./spool/using/abc/h1". The host part comes
		// from AlioUtil.getHostName.
		return getPropertiesValue("USING_FILE_PATH", getFILE_PATH() + "/using/"+ getUDS_ID() + "/" + AlioUtil.getHostName());
	}

	public String getURL_FILE_PATH() {
		// Same layout as getUSING_FILE_PATH, with "urlDown" in place of "using".
		return getPropertiesValue("URL_FILE_PATH", getFILE_PATH() + "/urlDown/"+ getUDS_ID() + "/" + AlioUtil.getHostName());
	}

	public String getBLK_PATH() {
		return getPropertiesValue("BLK_PATH", "./blk");
	}

	public String getREP_PATH() {
		return getPropertiesValue("REP_PATH", "./rep");
	}

	/** 첨부파일 백업 여부 필드 **/
	public String getFILE_BACKUP_USE() {
		return getPropertiesValue("FILE_BACKUP_USE","N");
	}

	/** 첨부파일 백업 경로 필드 **/
	public String getFILE_BACKUP_PATH() {
		// Follows FILE_PATH when unset, so changing FILE_PATH also moves the default backup
		// directory.
		return getPropertiesValue("FILE_BACKUP_PATH", getFILE_PATH() + "/backup");		
	}
	
	// Each Thread Sleep Time Field DEFINE;
	public int getMONITOR_SLEEP_SECONDS(){
		// A zero or negative setting is raised to 1, so "0" gives 1 second; each sleep getter
		// below clamps the same way.
		int mSleepTime = getPropertiesValue("MAIN_SLEEP_SECONDS", getPropertiesValue("M_SLEEP_SECONDS", 1));
		mSleepTime = (mSleepTime > 0) ? mSleepTime : 1;
		return mSleepTime;
	}
	
	public int getFETCH_SLEEP_SECONDS(){
		int fSleepTime = getPropertiesValue("FETCH_SLEEP_SECONDS", getPropertiesValue("F_SLEEP_SECONDS", 1));
		fSleepTime = (fSleepTime > 0) ? fSleepTime : 1;
		return fSleepTime;
	}
	
	public int getSEND_SLEEP_SECONDS(){
		int sSleepTime = getPropertiesValue("SEND_SLEEP_SECONDS", getPropertiesValue("S_SLEEP_SECONDS", 1));
		sSleepTime = (sSleepTime > 0) ? sSleepTime : 1;
		return sSleepTime;
	}
	
	public int getRECV_SLEEP_SECONDS(){
		int rSleepTime = getPropertiesValue("RECV_SLEEP_SECONDS", getPropertiesValue("R_SLEEP_SECONDS", 1));
		rSleepTime = (rSleepTime > 0) ? rSleepTime : 1;
		return rSleepTime;
	}
	
	public int getREPORT_SLEEP_SECONDS(){
		int rSleepTime = getPropertiesValue("REPORT_SLEEP_SECONDS", getPropertiesValue("P_SLEEP_SECONDS", 1));
		rSleepTime = (rSleepTime > 0) ? rSleepTime : 1;
		return rSleepTime;
	}

	public int getREORDER_SLEEP_SECONDS(){
		int bSleepTime = getPropertiesValue("REORDER_SLEEP_SECONDS", 1);
		bSleepTime = (bSleepTime > 0) ? bSleepTime : 1;
		return bSleepTime;
	}
	
	public int getBACKUP_SLEEP_SECONDS(){
		int bSleepTime = getPropertiesValue("BACKUP_SLEEP_SECONDS", getPropertiesValue("K_SLEEP_SECONDS", 1));
		bSleepTime = (bSleepTime > 0) ? bSleepTime : 1;
		return bSleepTime;
	}
	
	public int getBATCH_SLEEP_SECONDS(){
		// The default is 300, but an explicit 0 or negative value still becomes 1, not 300.
		int bSleepTime = getPropertiesValue("BATCH_SLEEP_SECONDS", 300);
		bSleepTime = (bSleepTime > 0) ? bSleepTime : 1;
		return bSleepTime;
	}

	// Each Thread Exec Field Define;
	public String getDO_FETCH_PROCESS(){
		// The fallback key is read exactly as spelled, "DO_F_PROESS"; the other DO_*_PROCESS
		// aliases use the same spelling.
		return getPropertiesValue("DO_FETCH_PROCESS", getPropertiesValue("DO_F_PROESS", "Y"));
	}
	
	public String getDO_SEND_PROCESS(){
		return getPropertiesValue("DO_SEND_PROCESS", getPropertiesValue("DO_S_PROESS", "Y"));
	}
	
	public String getDO_RECV_PROCESS(){
		return getPropertiesValue("DO_RECV_PROCESS", getPropertiesValue("DO_R_PROESS", "Y"));
	}
	
	public String getDO_BATCH_PROCESS(){
		return getPropertiesValue("DO_BATCH_PROCESS", "Y");
	}
	
	public String getDO_REORDER_PROCESS(){
		return getPropertiesValue("DO_REORDER_PROCESS", "Y");
	}
	
	public int getREPORT_QUEUE_FULL_SLEEP_SECONDS(){
		int rSleepTime = getPropertiesValue("REPORT_QUEUE_FULL_SLEEP_SECONDS", 1);
		rSleepTime = (rSleepTime > 0) ? rSleepTime : 1;
		return rSleepTime;
	}
	
	public String getDO_BACKUP_PROCESS(){
		return getPropertiesValue("DO_BACKUP_PROCESS", getPropertiesValue("DO_K_PROESS", "Y"));
	}

	public int getREORDER_COUNT() {
		// With no REORDER_COUNT, the backup count applies, and that defaults to 1000.
		return getPropertiesValue("REORDER_COUNT", getBACKUP_COUNT());
	}

	//<FETCH Count Number Define>
	public int getFETCH_COUNT() {
		return getPropertiesValue("FETCH_COUNT", 300);
	}
	
	/* 클라이언트 예약 처리 유무 설정 */
	public String getAPPOINTMENT_ON_CLIENT() {
		return getPropertiesValue("APPOINTMENT_ON_CLIENT", "Y");
	}

	public String getFILE_DELETE_OPTION() {
		return getPropertiesValue("FILE_DELETE_OPTION", "Y");
	}
	
	// 결과재확인 관련 설정
	public String getREPORT_RECONFIRM_OPTION() {
		return getPropertiesValue("REPORT_RECONFIRM_OPTION", "N");
	}
	
	public int getREPORT_RECONFIRM_COUNT() {
		int reconfirmCount =  0;

		// Zero or a negative value is replaced by 100, so "-5" gives 100; a positive value is read
		// a second time and returned.
		if(getPropertiesValue("REPORT_RECONFIRM_COUNT", 100) <= 0) {
			reconfirmCount = 100;
		} else {
			reconfirmCount = getPropertiesValue("REPORT_RECONFIRM_COUNT", 100);
		}

		return reconfirmCount;
	}
	
	// 수신거부 검사 관련 설정
	public String getBLACKLIST_USE() {
		return getPropertiesValue("BLACKLIST_USE", "N");
	}

	/**
	 * Result range is 1 to 10. A value of 10 or more becomes 10, then 9 when
	 * REPORT_RECONFIRM_OPTION is Y; so 15 with Y gives 9, while 9 with Y stays 9 because the
	 * decrement applies only on the capped branch.
	 */
	public int getSEND_THREAD_COUNT(){
		int sendThreadCount = getPropertiesValue("SEND_THREAD_COUNT", 1);
		if(sendThreadCount <= 0) {
			sendThreadCount = 1;
		} else if(sendThreadCount >= 10) {
			sendThreadCount = 10;
			if("Y".equalsIgnoreCase(getREPORT_RECONFIRM_OPTION())){
				sendThreadCount--;
			}
		}
		return sendThreadCount;
	}
	
	public int getREPORT_THREAD_COUNT(){
		// REPORT_THREAD_COUNT wins over the older RECV_THREAD_COUNT; the result is clamped to
		// 1..10, so 0 gives 1 and 12 gives 10.
		int reportThreadCount = getPropertiesValue("REPORT_THREAD_COUNT", getPropertiesValue("RECV_THREAD_COUNT", 1));
		
		if(reportThreadCount <= 0) {
			reportThreadCount = 1;
		} else if(reportThreadCount > 10) {
			reportThreadCount = 10;
		}
		return reportThreadCount;
	}
	
	public String getBACKUP_TABLE() {
		// Two-level fallback: BACKUP_TABLE, then LOG_TABLE, then "BIZ_LOG".
		return getPropertiesValue("BACKUP_TABLE", getPropertiesValue("LOG_TABLE", "BIZ_LOG"));
	}

	public String getBACKUP_OPTION() {
		return getPropertiesValue("BACKUP_OPTION", "Y");
	}

	public String getBACKUP_OPTION_Y_FORMAT() {
		return getPropertiesValue("BACKUP_OPTION_Y_FORMAT", "yyyyMM");
	}

	public int getBACKUP_COUNT() {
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
	
	/**
	 * Splits on '|' and trims each piece; StringTokenizer drops empty pieces, so "A||B " gives [A,
	 * B], and an unset key gives an empty list.
	 */
	public List<String> getEXTRA_FIELD() {
		List<String> extraFields = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(getPropertiesValue("EXTRA_FIELD", ""), "|");
		while(st.hasMoreTokens()){
			extraFields.add(st.nextToken().trim());
		}
		return extraFields;
	}
	
	public List<String> getMASTER_TABLE_EXTRA_FIELD() {
		List<String> masterTableExtraField = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(getPropertiesValue("MASTER_TABLE_EXTRA_FIELD", ""), "|");
		while(st.hasMoreTokens()){
			masterTableExtraField.add(st.nextToken().trim());
		}
		return masterTableExtraField;
	}
	
	public List<String> getDATA_TABLE_EXTRA_FIELD() {
		List<String> dataTableExtraField = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(getPropertiesValue("DATA_TABLE_EXTRA_FIELD", ""), "|");
		while(st.hasMoreTokens()){
			dataTableExtraField.add(st.nextToken().trim());
		}
		return dataTableExtraField;
	}
	
	public String getLOG_DELETE_OPTION() {
		return getPropertiesValue("LOG_DELETE_OPTION", "N");
	}
	
	public int getLOG_DELETE_DAY() {
		return getPropertiesValue("LOG_DELETE_DAY", 30);
	}	

	// SSL 연결 옵션 (Default : SSL 사용)
	public boolean getUseSSL(){		
		return AlioUtil.toBoolean(getPropertiesValue("USE_SSL", "Y"));
	}

	public String getUseDBDataDecryption(){
		return getPropertiesValue("DB_DATA_DECRYPTION", "N");
	}
	
	public String getDBDataDecryptionFunction(){
		return getPropertiesValue("DB_DATA_DECRYPTION_FUNCTION", "");
	}
	
	public List<String> getDBDataDecryptionFields() {
		List<String> fields = new ArrayList<String>();
		// With no setting, the list is [MSG_BODY, RE_BODY, RCS_BODY].
		StringTokenizer st = new StringTokenizer(getPropertiesValue("DB_DATA_DECRYPTION_FIELDS", "MSG_BODY|RE_BODY|RCS_BODY"), "|");
    	while(st.hasMoreTokens()){
    		fields.add(st.nextToken().trim());
    	}
		return fields;
	}
	
	/**
	 * Reads DB_DATA_DECRYPTION_PARAMETER_1 through _N, where N is the count setting; missing
	 * entries are added as "", so the list size always equals N, and N of zero or less gives an
	 * empty list.
	 */
	public List<String> getDB_DATA_DECRYPTION_PARAMETER() {
		List<String> parameters = new ArrayList<String>();
		int paramterCount = getDB_DATA_DECRYPTION_PARAMETER_COUNT();
		for(int i = 1; i <= paramterCount; i++) {
			String parameter = getPropertiesValue("DB_DATA_DECRYPTION_PARAMETER_" + i, "");
			parameters.add(parameter);
		}
		return parameters;
	}
	
	public int getDB_DATA_DECRYPTION_PARAMETER_COUNT(){
		return getPropertiesValue("DB_DATA_DECRYPTION_PARAMETER_COUNT", 1);
	}

	/**
	 * Returns the decrypted form of the key that saveConfigx encrypted, or "" when the key is
	 * unset or decryption fails.
	 */
	public String getDBdataDecryptionKey(){
		String inkey = "", encryptKey = "";
		
		try{	
			String decryptKey = getPropertiesValue("DB_DATA_DECRYPTION_KEY", "");
			
			if(!decryptKey.isEmpty()){
				inkey = AlioCrypto.makeInKey(getPropertiesValue("UDS_ID", ""));
				encryptKey = AlioCrypto.Decrypt(inkey, getPropertiesValue("DB_DATA_DECRYPTION_KEY", ""));
			}
		} catch(NoSuchAlgorithmException nex) {
			// The algorithm failure is logged at info level, unlike the same case in getUDS_PW and
			// getDBPASS.
			AlioLogFactory.consoleLog.info("[ERROR]getDB_DATA_DECRYPTION_KEY InKey=" + inkey + ", ErrMsg=" + nex.getMessage());
		} catch(Exception ex){
			AlioLogFactory.consoleLog.error("[ERROR]getDB_DATA_DECRYPTION_KEY InKey=" + inkey + ", ErrMsg=" + ex.getMessage());
		}
		
		return encryptKey;
	}
	
	public String getUseDecryptSeparationField(){
		return getPropertiesValue("USE_DECRYPTION_SEPARATION_FIELD", "N");
	}
	
	public String getDecryptSeparationField(){
		return getPropertiesValue("DECRYPT_SEPARATION_FIELD", "USE_DECRYPT");
	}
	
	// BIZ_MSG UPDATE 바인딩 처리 옵션
	public boolean getUseFetchUpdateWithBinding() {
		return AlioUtil.toBoolean(getPropertiesValue("FETCH_MSG_UPDATE_WITH_BINDING", "Y"));
	}
	
	public boolean getUseOraclePrepardStatement() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_ORACLE_PREPARED_STATEMENT", "Y"));
	}
	
	public boolean getDateFormatString(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_DATEFORMAT_STRING", "N"));
	}
	
	public String getUseDummyMon(){
		String useDummyMon = getPropertiesValue("USE_DUMMY_MON", "N");
		useDummyMon = (useDummyMon == null || useDummyMon.equals("")) ? "N" : useDummyMon;
		useDummyMon = (useDummyMon != null) ? useDummyMon.trim() : useDummyMon;
		return useDummyMon;
	}
	
	/**
	 * "SMS" maps to 0 and "MMS" to 5, matching the defaults of getMSG_TYPE_SMS and
	 * getMSG_TYPE_MMS; any other value, case ignored, also maps to 0.
	 */
	public int getUseDummyMonDevice(){
		String value = getPropertiesValue("USE_DUMMY_MON_DEVICE", "sms");
		value = (value == null) ? "sms" : value;
		value = value.trim();
		int dummyMonDevice = 0;
		if(value.equalsIgnoreCase("SMS")){
			dummyMonDevice = 0;
		} else if(value.equalsIgnoreCase("MMS")){
			dummyMonDevice = 5;
		} else {
			dummyMonDevice = 0;
		}
		return dummyMonDevice;
	}
	
	public String getDummyMonPreCmidFormat(){
		String dummyMonCmidFormat = getPropertiesValue("DUMMY_MON_CMID_FORMAT", "D_MON");
		dummyMonCmidFormat = (dummyMonCmidFormat == null || dummyMonCmidFormat.length() < 1) ? "D_MON" : dummyMonCmidFormat;
		dummyMonCmidFormat = (dummyMonCmidFormat != null) ? dummyMonCmidFormat.trim() : dummyMonCmidFormat;
		return dummyMonCmidFormat;
	}
	
	public String getDummyMonSubject(){
		String dummyMonSubject = getPropertiesValue("DUMMY_MON_SUBJECT", "D_MON");
		dummyMonSubject = (dummyMonSubject == null || dummyMonSubject.equals("")) ? "D_MON" : dummyMonSubject;
		dummyMonSubject = (dummyMonSubject != null) ? dummyMonSubject.trim() : dummyMonSubject;
		return dummyMonSubject;
	}
	
	public String getDummyMonMsgAppend(){
		return getPropertiesValue("DUMMY_MON_MSG_APPEND", "");
	}
	
	public String getDummyMonTargetNum(){
		String device = getPropertiesValue("USE_DUMMY_MON_DEVICE", "sms");
		device = (device == null) ? "sms" : device;
		String dummyMonTarget = getPropertiesValue("DUMMY_MON_TARGET_NUM", "");
		// When no target number is configured, the fallback depends on the device setting, with
		// MMS getting its own number and every other device the SMS one.
		if(dummyMonTarget == null || dummyMonTarget.equals("")){
			if(device.equalsIgnoreCase("SMS")){
				dummyMonTarget = "0700000000";
			} else if(device.equalsIgnoreCase("MMS")){
				dummyMonTarget = "0100000000";
			} else {
				dummyMonTarget = "0700000000";
			}
		}
		dummyMonTarget = (dummyMonTarget != null) ? dummyMonTarget.trim() : dummyMonTarget;
		return dummyMonTarget;
	}
	
	public String getDummyMonCallbackNum(){
		String dummyMonCallback = getPropertiesValue("DUMMY_MON_CALLBACK_NUM", "0700000000");
		dummyMonCallback = (dummyMonCallback == null || dummyMonCallback.equals("")) ? "0700000000" : dummyMonCallback;
		dummyMonCallback = (dummyMonCallback != null) ? dummyMonCallback.trim() : dummyMonCallback;
		return dummyMonCallback;
	}
	
	public int getDummyMonInterval(){
		int dummyMonInterval = getPropertiesValue("DUMMY_MON_INTERVAL", 240);
		// Values under 240 are raised to 240, so a setting of 60 gives 240; there is no upper
		// limit.
		dummyMonInterval = (dummyMonInterval < 240) ? 240 : dummyMonInterval;
		return dummyMonInterval;
	}
	
	public ArrayList<String> getEXCLUDE_REORDER_CODE(){
		String exclude_reorder_code = getPropertiesValue("EXCLUDE_REORDER_CODE", "7000|8000");
		// The default codes are used only when the configured value is empty. A value that does
		// not contain "7000|8000" is used as it is, so "9000" yields only [9000] and the default
		// codes are not added.
		exclude_reorder_code = (exclude_reorder_code.indexOf("7000|8000") == -1) ? ((exclude_reorder_code.length() > 0) ? exclude_reorder_code : "7000|8000") : exclude_reorder_code;
		ArrayList<String> exclued_reorder_code_list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(exclude_reorder_code, "|");
		while(st.hasMoreTokens()){
			exclued_reorder_code_list.add(st.nextToken().trim());
		}
		return exclued_reorder_code_list;
	}
	
	/* 결과전송시 리스트 큐 사이즈 설정 */
	public int getREPORT_QUEUE_SIZE() {
		String reportQueueSizeVal = getPropertiesValue("REPORT_QUEUE_SIZE", "300");
		// Parsed before any range check, so a non-numeric setting throws NumberFormatException.
		int reportQueueSize = Integer.parseInt(reportQueueSizeVal);
		reportQueueSize = (reportQueueSizeVal.equals("")) ? 2000 : reportQueueSize;
		// Clamped to 100..10000, so 50 gives 100 and 20000 gives 10000.
		reportQueueSize = (reportQueueSize < 100) ? 100 : reportQueueSize;
		reportQueueSize = (reportQueueSize > 10000) ? 10000 : reportQueueSize;
		return reportQueueSize;
	}
	
	// 메시지 타입 문자열 사용 옵션
	public boolean getUSE_STRING_MSG_TYPE(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_STRING_MSG_TYPE", "N"));
	}
	
	// 수신보고 상태 문자열 사용 옵션
	public boolean getUSE_STRING_STATUS(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_STRING_STATUS", "N"));
	}
	
	public String getENCRYPT_CHARSET() {
		return getPropertiesValue("ENCRYPT_CHARSET", "EUC-KR");
	}

	public String getTO_CHARSET() {
		return getPropertiesValue("TO_CHARSET", "EUC-KR");
	}
	
	public String getCHARSET_CONV() {
		return getPropertiesValue("CHARSET_CONV", "N");
	}

	public String getFETCH_INIT() {
		return getPropertiesValue("FETCH_INIT", String.valueOf(0));
	}
	
	public String getPRE_SEND_STATUS() {
		return getPropertiesValue("PRE_SEND_STATUS", String.valueOf(preSendStatus));
	}

	public String getACK_OK() {
		return getPropertiesValue("ACK_OK", String.valueOf(ackOk));
	}
	
	public String getREORDER_REQ() {
		return getPropertiesValue("REORDER_REQ", String.valueOf(clientRepartReq));
	}
	
	public String getFINISHED_REQ() {
		return getPropertiesValue("FINISHED_REQ", String.valueOf(serverRepartReq));
	}
	
	public String getSEND_OK_FAIL() {
		return getPropertiesValue("SEND_OK_FAIL", String.valueOf(sendCompleted));	
	}
	
	public String getNOT_DEFINE_REPART_REQ() {
		return getPropertiesValue("NOT_DEFINE_REPART_REQ", String.valueOf(notDefineRepartReq));
	}
	
	public String getWAIT_REPORT_STATUS() {
		return getPropertiesValue("WAIT_REPORT_STATUS", String.valueOf(waitReport));
	}	

	public String getMSG_TYPE_SMS() {
		// The message-type codes are read from the bare keys "SMS", "MMS", "WAP" and so on, not
		// from prefixed names.
		return getPropertiesValue("SMS", String.valueOf(0));
	}

	public String getMSG_TYPE_MMS() {
		return getPropertiesValue("MMS", String.valueOf(5));
	}

	public String getMSG_TYPE_WAP() {
		return getPropertiesValue("WAP", String.valueOf(1));
	}

	public String getMSG_TYPE_FAX() {
		return getPropertiesValue("FAX", String.valueOf(2));
	}
	
	public String getMSG_TYPE_PHONE() {
		return getPropertiesValue("PHONE", String.valueOf(3));
	}
	
	public String getMSG_TYPE_AT() {
		return getPropertiesValue("AT", String.valueOf(6));
	}
	
	public String getMSG_TYPE_FT() {
		return getPropertiesValue("FT", String.valueOf(7));
	}

	public String getMSG_TYPE_BI() {
		return getPropertiesValue("BI", String.valueOf(11));
	}
	
	public String getMSG_TYPE_BW() {
		return getPropertiesValue("BW", String.valueOf(12));
	}
	
	// RCS 메시지 타입
	public String getMSG_TYPE_RCS() {
		return getPropertiesValue("RCS", String.valueOf(8));
	}
	
	public String getDateFormat(){
		return getPropertiesValue("DATE_FORMAT", "yyyy-MM-dd HH:mm:ss");
	}
	
	public String getUseBackupDataProcessing(){
		return getPropertiesValue("USE_BACKUP_PERSONAL_DATA_PROCESSING", "N");
	}
	
	/**
	 * The default SQL time function is derived from DBNAME by AlioUtil.getDatetimeFunction;
	 * CURRENT_TIME_FUNCTION, when set, replaces it outright.
	 */
	public String getCurrentTimeFunction(){
		String dbtype = getPropertiesValue("DBNAME", "");
		String currentTimeFunction = AlioUtil.getDatetimeFunction(dbtype);
		return getPropertiesValue("CURRENT_TIME_FUNCTION", currentTimeFunction);
	}
	
	public String isUpdateSendTime(){
		return getPropertiesValue("IS_UPDATE_SEND_TIME", "N");
	}

	public String isDefaultNull() {
		return getPropertiesValue("IS_DEFAULT_NULL", "N");
	}

	public boolean getDUPLEX_OPTION(){
		return AlioUtil.toBoolean(getPropertiesValue("DUPLEX_OPTION", "N"));
	}

	// 결과코드를 별도로 사용할 경우에 설정.
	public String getUseResultCodeMapping(){
		return getPropertiesValue("USE_RESULT_CODE_MAPPING", "N");		
	}
	
	public String getResultCodeMappingFilePath(){
		return getPropertiesValue("RESULT_CODE_MAPPING_FILE_PATH", "./config/result/result.conf");		
	}
	
	/**
	 * Looks the code up in the mapping file loaded by getAllProperties and falls back to the
	 * "9999" entry; the result is null when neither exists. result is built only when
	 * USE_RESULT_CODE_MAPPING is Y at load time.
	 */
	public String findResultMappingCode(String srcResultCode){
		String resultCode = result.get(srcResultCode);
		resultCode = (resultCode != null) ? resultCode : result.get("9999");
		return resultCode;		
	}
	
	public String getUpdateSendTimeField() {
		return getPropertiesValue("UPDATE_SENDTIME_FIELD", "SENT_TIME"); 	
	}

	// 파일 처리 방식 옵션
	public int getFileHandlingMode(){
		return getPropertiesValue("FILE_HANDLING_MODE", 0);
	}
	
	public String getMessageSupportType(){
		return getPropertiesValue("MESSAGE_SUPPORT_TYPE", "SMS|MMS|FAX|PHONE|AT|FT|BI|BW");
	}
	
	// URL 연결 타임아웃
	public int getURLConTimeoutValue(){
		return getPropertiesValue("URLCONNECTION_TIMEOUT_VALUE", 10000);
	}
	
	/**
	 * FILE_HANDLING_MODE 1 forces "Y" whatever ABSOLUTE_PATH_OPTION says; any other mode uses the
	 * setting, which defaults to "N".
	 */
	public String getAbsolutePathOption() {
		if(getFileHandlingMode() == 1){
			return "Y";
		}
		return getPropertiesValue("ABSOLUTE_PATH_OPTION", "N");
	}

	public int getDUPLEX_TIMEOUT() {
		return getPropertiesValue("DUPLEX_TIMEOUT", 30);
	}

	public int getSESSION_TIMEOUT() {
		return getPropertiesValue("SESSION_TIMEOUT", 180);
	}
	
	// DB 연결 속성 사용 여부
	public boolean getUSE_DB_PROPERTIES(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_DB_PROPERTIES",  "N"));
	}
	
	public String getREAD_TIMEOUT_PROPERTIES() {
		return getPropertiesValue("READ_TIMEOUT_PROPERTIES",  "oracle.jdbc.ReadTimeout");
	}

	public int getDB_READ_TIMEOUT() {
		return getPropertiesValue("DB_READ_TIMEOUT",  180);
	}

	public boolean getUSE_SESSION_THREAD() {
		return AlioUtil.toBoolean(getPropertiesValue("USE_SESSION_THREAD", "N"));
	}
	
	/** RCS 컨텐츠 테이블 필드 **/ 
	public String getRCS_TABLE() {	
		return getPropertiesValue("RCS_TABLE", "BIZ_RCS");	
	}

	/** 첨부파일 백업 테이블 필드 **/ 
	public String getATTACHMENTS_LOG_TABLE() {
		return getPropertiesValue("ATTACHMENTS_LOG_TABLE",  "BIZ_ATTACHMENTS_LOG");
	}

	/** RCS 컨텐츠 백업 테이블 필드 **/ 
	public String getRCS_BACKUP_TABLE() {		
		// Read from the key RCS_LOG_TABLE, not from RCS_BACKUP_TABLE.
		return getPropertiesValue("RCS_LOG_TABLE", "BIZ_RCS_LOG");	
	}

	/** 첨부파일 백업 여부 필드 (FILE_HANDLING_MODE 2 에서만 사용) **/ 
	public boolean getATTACHMENTS_BACKUP_OPTION() {
		// Any mode other than 2 returns false without reading ATTACHMENTS_BACKUP_OPTION.
		if(getFileHandlingMode() != 2) return false;
		return AlioUtil.toBoolean(getPropertiesValue("ATTACHMENTS_BACKUP_OPTION", "N"));		
	}

	/** RCS 컨텐츠 백업 여부 필드 **/
	public boolean getRCS_BACKUP_OPTION() {		
		return AlioUtil.toBoolean(getPropertiesValue("RCS_BACKUP_OPTION", "N"));		
	}

	/** ETC_INFO 활성화 **/ 
	public String getETC_INFO_USE() {		
		return getPropertiesValue("ETC_INFO_USE", "N");	
	}

	public boolean getUSE_EXTRA_COLUMN_CONSTRAINTS(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_EXTRA_COLUMN_CONSTRAINTS", "Y"));
	}

	public String getPROTOCOL_DATA_VERSION(){
			return getPropertiesValue("PROTOCOL_DATA_VERSION", AlioVersion.PROTOCOL_DATA_VERSION);		
	}
	
	public String getPROTOCOL_AUTH_VERSION(){
		return getPropertiesValue("PROTOCOL_AUTH_VERSION", AlioVersion.PROTOCOL_AUTH_VERSION);		
	}
	
	public boolean getMEDIA_USE(){
		return AlioUtil.toBoolean(getPropertiesValue("MEDIA_USE", "N"));
	}
	
	public int getSEND_VALID_MINUTES() {
		if(config == null) return DEFAULT_SEND_VALID_MINUTES;
		
		// If SEND_VALID_MINUTES is present in the table, even with an empty value, SEND_VALID_TIME
		// is ignored; an empty value then yields the default 180.
		String key = (config.containsKey("SEND_VALID_MINUTES") ? "SEND_VALID_MINUTES" : "SEND_VALID_TIME");
		
		int sendValidMinutes = getPropertiesValue(key, DEFAULT_SEND_VALID_MINUTES);		
		// Negative values become 0; there is no upper limit.
		sendValidMinutes = (sendValidMinutes < 0) ? 0 : sendValidMinutes;
		return sendValidMinutes;
	}
	
	// 미디어 서버 첨부파일 최대 보관 시간(분 단위, 최대 24시간)
	public int getSERVER_FILE_VALID_TIME(){
		int serverFileValidTime = getPropertiesValue("SERVER_FILE_VALID_TIME", 1440);
		// Capped at 1440 minutes; values below that, including zero or negatives, pass through
		// unchanged.
		serverFileValidTime =  (serverFileValidTime > 1440) ? 1440 : serverFileValidTime;
		return serverFileValidTime;
	}

	public String getSERVICE_NAME() {
		return getPropertiesValue("SERVICE_NAME", "");
	}
	
	public boolean getUSE_CONFIG_CHECK(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_CONFIG_CHECK", "N"));
	}
	
	// 백업 대기 일수를 분 단위로 반환
	public int getBACKUP_WAIT_DAY(){
		// Days are converted to minutes, so a setting of 2 gives 2880, and the default gives 0.
		return getPropertiesValue("BACKUP_WAIT_DAY", 0) * 1440;
	}
	
	// 전송 전 결과 메시지 삭제 옵션
	public String getREMOVE_PRESEND_MSG_OPTION(){
		return getPropertiesValue("REMOVE_PRESEND_MSG_OPTION" , "N");
	}
	
	// 결과 수신대기 시간 (최소 55시간)
	public int getWAIT_REPORT_HOUR(){
		if(config == null) return 55;
		int waitReportHour = getPropertiesValue("WAIT_REPORT_HOUR", 55);
		// Values under 55 are raised to 55, so 24 gives 55.
		waitReportHour = (waitReportHour < 55) ? 55 : waitReportHour;
		return waitReportHour;
	}
	
	// 클라이언트 타임아웃 시간 (WAIT_REPORT_HOUR 보다 작으면 WAIT_REPORT_HOUR + 1)
	public int getCLIENT_TIMEOUT_HOUR(){
		if(config == null) return 72;
		int clientTimeoutHour = getPropertiesValue("CLIENT_TIMEOUT_HOUR", 72);
		// The client timeout is kept from falling below the report wait. With WAIT_REPORT_HOUR 60
		// and CLIENT_TIMEOUT_HOUR 50 the result is 61; a value equal to the wait hour, such as 60,
		// is kept.
		clientTimeoutHour = (clientTimeoutHour < getWAIT_REPORT_HOUR()) ? getWAIT_REPORT_HOUR() + 1 : clientTimeoutHour;
		return clientTimeoutHour;
	}
	
	// 전송전 결과 처리 제한 카운트
	public int getREMOVE_PRESEND_MSG_COUNT(){
		return getPropertiesValue("REMOVE_PRESEND_MSG_COUNT", 100);
	}
	
	// 브로드캐스트 옵션
	public boolean getUSE_BROADCAST(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_BROADCAST", "N"));
	}
	
	// Broadcast 마스터 / 데이터 테이블
	public String getMASTER_TABLE() { // 1대다 마스터 테이블 명.
		return getPropertiesValue("MASTER_TABLE", "BIZ_MASTER");	
	}
	
	public String getMASTER_LOG_TABLE() { // 1대다 마스터 백업 테이블 명.
		return getPropertiesValue("MASTER_LOG_TABLE", "BIZ_MASTER_LOG");	
	}
	
	public String getDATA_TABLE() { // 1대다 데이터 테이블 명.
		return getPropertiesValue("DATA_TABLE", "BIZ_DATA");	
	}
	
	public String getDATA_LOG_TABLE() { // 1대다 데이터 백업 테이블 명.
		return getPropertiesValue("DATA_LOG_TABLE", "BIZ_DATA_LOG");	
	}

	public int getMASTER_FETCH_COUNT() {
		return getPropertiesValue("MASTER_FETCH_COUNT", 1);
	}
	
	public int getDATA_FETCH_COUNT() {
		return getPropertiesValue("DATA_FETCH_COUNT", 300);
	}
	
	public boolean getUSE_LOG_TABLE_CONSTRAINTS(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_LOG_TABLE_CONSTRAINTS", "N"));
	}
	
	public int getADD_DATA_TABLE_INDEX_COUNT(){
		return getPropertiesValue("ADD_DATA_TABLE_INDEX_COUNT", 0);
	}
	
	public int getADD_DATA_LOG_TABLE_INDEX_COUNT(){
		return getPropertiesValue("ADD_DATA_LOG_TABLE_INDEX_COUNT", 0);
	}
	
	public int getADD_MASTER_TABLE_INDEX_COUNT(){
		return getPropertiesValue("ADD_MASTER_TABLE_INDEX_COUNT", 0);
	}
	
	public int getADD_MASTER_LOG_TABLE_INDEX_COUNT(){
		return getPropertiesValue("ADD_MASTER_LOG_TABLE_INDEX_COUNT", 0);
	}
	
	public List<String> getDATA_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<String>();
		int indexCount = getADD_DATA_TABLE_INDEX_COUNT();
		// Reads DATA_TABLE_INDEX_COLUMNS1..N with no separator before the number; absent entries
		// become "", so the list length matches the count. The three index-column getters below
		// work the same way with their own prefix and count.
		for(int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("DATA_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}
		return indexs;
	}
	
	public List<String> getDATA_LOG_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<String>();
		int indexCount = getADD_DATA_LOG_TABLE_INDEX_COUNT();
		for(int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("DATA_LOG_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}
		return indexs;
	}
	
	public List<String> getMASTER_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<String>();
		int indexCount = getADD_MASTER_TABLE_INDEX_COUNT();
		for(int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("MASTER_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}
		return indexs;
	}
	
	public List<String> getMASTER_LOG_TABLE_INDEX_COLUMNS(){
		List<String> indexs = new ArrayList<String>();
		int indexCount = getADD_MASTER_LOG_TABLE_INDEX_COUNT();
		for(int i = 1; i <= indexCount; i++) {
			String indexColumns = getPropertiesValue("MASTER_LOG_TABLE_INDEX_COLUMNS" + i, "");
			indexs.add(indexColumns);
		}
		return indexs;
	}
	
	public String isUpdateRecvdTime() {
		return getPropertiesValue("IS_UPDATE_RECVD_TIME", "N");
	}
	
	public String getUpdateRecvdTimeField() {
		return getPropertiesValue("UPDATE_RECVDTIME_FIELD", "RECVD_TIME"); 	
	}
	
	public int getBROADCAST_TARGET_COUNT(){
		if(config == null) return 20;
		
		int targetCnt = getPropertiesValue("BROADCAST_TARGET_COUNT", 20);
		// Clamped to 1..100, so 0 gives 1 and 500 gives 100.
		targetCnt = (targetCnt < 1) ? 1 : targetCnt;
		targetCnt = (targetCnt > 100) ? 100 : targetCnt;
		return targetCnt;
	}
	
	public String getMYSQL_PRIMARY_HINT(){
		return getPropertiesValue("MYSQL_PRIMARY_HINT", "/*!use index(primary) */");
	}
	
	public String getMYSQL_DATA_FETCH_HINT(){
		// The default hint embeds the current data table name, for example "BIZ_DATA_ix02" when
		// DATA_TABLE is unset.
		return getPropertiesValue("MYSQL_DATA_FETCH_HINT", "/*!use index(" + getDATA_TABLE() + "_ix02) */");
	}
	
	public String getORACLE_PRIMARY_KEY_HINT(){
		// Without its own setting, the hint is emitted only when USE_STATUS_SENDTIME_INDEX is
		// true, and it names the current message table; otherwise it is "".
		return getPropertiesValue("ORACLE_PRIMARY_KEY_HINT", (getUSE_STATUS_SENDTIME_INDEX()) ? "/*+ index(" + getMSG_TABLE() + " PK_BIZ_MSG) */" : "");
	}
	
	public boolean getUSE_ENCRYPTION_VALIDATION(){
		// Validation can be on only when DB_DATA_DECRYPTION is "A", case ignored; for any other
		// mode this returns false without reading USE_ENCRYPTION_VALIDATION.
		if("A".equalsIgnoreCase(getUseDBDataDecryption())){
			return AlioUtil.toBoolean(getPropertiesValue("USE_ENCRYPTION_VALIDATION", "N"));
		}
		return false;
	}
	
	public String getENCRYPTION_VALIDATION_KEY(){
		return getPropertiesValue("ENCRYPTION_VALIDATION_KEY", "*acme*");
	}
	
	public boolean getUSE_STATUS_SENDTIME_INDEX(){
		return AlioUtil.toBoolean(getPropertiesValue("USE_STATUS_SENDTIME_INDEX", "N"));
	}

	public boolean getUSE_RESELLERCODE(){
	    return AlioUtil.toBoolean(getPropertiesValue("USE_RESELLERCODE", "N"));
	}

	/**
	 * Null unless result-code mapping was enabled when getAllProperties ran.
	 */
	public Hashtable<String, String> getResult(){
		return result;
	}

}
