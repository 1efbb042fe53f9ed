package com.evladex.common;

import java.nio.charset.Charset;
import java.util.HashMap;

public class AlioDefine {
	/*
	 * [MAX THREAD COUNT]
	 * Fetch, Send 각각 설정된 수만큼 쓰레드를 생성 (수), 10이상으로 설정 할 수 없음
	 */
	public static final int MAX_THREAD_COUNT 					= 10;

	/*
	 * [ENCODING OPTION]
	 * EUC-KR인 경우 EUC-KR로 기입
	 */
	public static final Charset SYSTEM_CHARSET           		= Charset.forName("EUC-KR");
	public static final Charset CHARSET_EUC_KR           		= Charset.forName("EUC-KR");

	/*
	 * [DEVICE TYPE]
	 * 0: SMS
	 * 1: WAP
	 * 2: FAX
	 * 3: PHONE
	 * 5: MMS
	 * 6: ALIMTALK
	 * 7: CHINGUTALK
	 */
	public static final int MSG_TYPE_SMS 						= 0;
	/**
	 * 4 is unused.
	 */
	public static final int MSG_TYPE_WAP 						= 1;
	public static final int MSG_TYPE_FAX 						= 2;
	public static final int MSG_TYPE_PHONE 						= 3;
	public static final int MSG_TYPE_MMS 						= 5;
	public static final int MSG_TYPE_KAKAOBIZ_ALIMTALK 			= 6;
	public static final int MSG_TYPE_KAKAOBIZ_CHINGUTALK 		= 7;
	/**
	 * Returned for any unrecognised device name or user-defined type, so callers test against 99
	 * rather than null.
	 */
	public static final int MSG_TYPE_NOT_SUPPORT 				= 99;

	// internal mapping of user defined msg types to the msg types above
	public static HashMap<String, Integer> msgType				= new HashMap<String, Integer>();

	/*
	 * [DEVICE TYPE]
	 * REPORT ANALYZE 시 구분 발송/수신 구분
	 */
	public static final String DEVICE_SMS                       = "SMS";
	/**
	 * AlioUtil.getMsgType upper-cases its input before comparing, so these names must stay upper
	 * case to be matched.
	 */
	public static final String DEVICE_WAP                       = "WAP";
	public static final String DEVICE_FAX                       = "FAX";
	public static final String DEVICE_PHONE                     = "PHONE";
	public static final String DEVICE_SMS_INBOUND				= "SMS_INBOUND";
	public static final String DEVICE_MMS                       = "MMS";
	/**
	 * LMS and SMS_INBOUND have no entry in getMsgType, so passing them back there gives 99.
	 */
	public static final String DEVICE_LMS                       = "LMS";
	/**
	 * Two-letter codes, not full names; getMsgType maps them back to 6 and 7.
	 */
	public static final String DEVICE_KAKAOBIZ_ALIMTALK         = "AT";
	public static final String DEVICE_KAKAOBIZ_CHINGUTALK       = "FT";
	/**
	 * The newer types 8, 9, 11 and 12, named as MESSAGE_SUPPORT_TYPE names them.
	 */
	public static final String DEVICE_RCS                       = "RCS";
	public static final String DEVICE_BRANDMESSAGE              = "BT";
	public static final String DEVICE_BRANDTALK_IMG             = "BI";
	public static final String DEVICE_BRANDTALK_WIDE_IMG        = "BW";
	public static final String DEVICE_NOT_SUPPORT               = "NOT_SUPPORT";

	/*
	 * [TOKEN MARK]
	 */
	public static final String FILE_TOKEN_MARK                  = "|";

	/*
	 * [ERROR CODES]
	 */
	public static final String RC_LIMIT_BODY_TEXT		        = "9022";
	public static final String RC_LIMIT_BODY_SIZE 		        = "9024";

	/*
	 * [INTERVAL SECOND TIME]
	 */
	public static final int PING_INTERVAL 						= 30;
	public static final int DB_LIVECHECK_INTERVAL 				= 10;
	public static final int RECONFIRM_REPORT_INTERVAl			= 30;
	public static final int RECEIVE_REPORT_INTERVAL				= 30;
	/**
	 * 600 seconds, i.e. ten minutes.
	 */
	public static final int LOGTABLE_INTERVAL					= 60 * 10;
	public static final int AUTH_FAILED_SLEEP_TIME				= 60;
	public static final int EXEPTION_SLEEP_TIME					= 5;
	public static final int THREAD_DEFAULT_SLEEP_TIME			= 10;

	public static final int MONTHS_OF_YEAR						= 12;
	public static final int DATES_OF_MONTH						= 31;
	public static final int DAYS_OF_WEAK						= 7;

	/**
	 * Block-time syntax read by AlioUtil.isBlockTime: comma-separated ranges such as
	 * "09:00-18:00", with colons and spaces stripped and the end exclusive. "*" blocks the whole
	 * day.
	 */
	public static final String BLOCK_ALWAYS_MARK				= "*";
	public static final String BLOCK_TOKEN_MARK					= ",";
	public static final String BLOCK_INTERVAL_MARK				= "-";
	public static final String BLOCK_DIFFERENCE_MARK			= "/";
	public static final String BLOCK_TIME_MARK					= ":";

	public static final long THREAD_TIMEOUT 					= 5 * 60;

	/*
	 * [Broker Monitoring Configration]
	 */
	// Dummy Message delay time, second time
	public static final int DUMMY_INTERVAL							= 240;

	// Target Info
	public static final String DUMMY_MON_LMS_TARGET_NUM				= "0100000000";
	public static final String DUMMY_MON_SMS_TARGET_NUM				= "0700000000";
	public static final String DUMMY_MON_CALLBACK_NUM				= "0700000000";
	public static final String DUMMY_MON_CMID_FORMAT				= "D_MON";
	public static final String DUMMY_MON_CINFO						= "D_MON";
	public static final String DUMMY_MON_MSG						= "Dummy Monitoring Message.";
	public static final String DUMMY_MON_SUBJECT					= "D_MON";

	/*
	 * [On Memory REPORT Configration]
	 */
	public static final int DEFAULT_REPORT_QUEUE_SIZE				= 2000;
	/**
	 * Bounds for the report queue size; the default of 2000 lies between 100 and 10000.
	 */
	public static final int MINIMUM_REPORT_QUEUE_SIZE				= 100;
	public static final int MAXIMUM_REPORT_QUEUE_SIZE				= 10000;
	public static final String REPORT_QUEUE_FILE_NAME				= "reportqueue";

	/*
	 * [SHUT Down Wati Time]
	 * 종료 대기 타임 - 해당 시간만큼 쓰레드가 동작중이면 INTERRUPT 날림
	 */
	public static final int SHUT_DOWN_WAIT_TIME					= 15 * 1000;

	/*
	 * [INTERRUPT Thread Wait Time]
	 * 쓰레드 중지 타임
	 */
	public static final int THREAD_INTERRUPT_WAIT_TIME			= 100;

	/*
	 * [Max Parameter Length Define]
	 * 파라미터 개행값을 제외한 최대 길이
	 */
	public static final int MAX_PATH							= 256;

	/*
	 * [Bizshop Duplex Option]
	 */
	public static final String DUPLEX_KEY 						= "BIZCLIENT";

	/*
	 * [BizShop File Operator]
	 */
	public static final String NONE							= "NONE";
	public static final int FILE_HANDLING_METHOD_DB			= 2;
	public static final int FILE_HANDLING_METHOD_LG			= 1;
	public static final int FILE_HANDLING_METHOD_DAOU		= 0;
}
