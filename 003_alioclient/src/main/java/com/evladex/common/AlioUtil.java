/*
 * Static helpers shared across the client: Joda-Time conversions between whole epoch seconds and
 * yyyyMMddHHmmss text, mapping between numeric message types and device codes, block-time checks
 * against a BlockTimeVo calendar, and small string, file and JSON helpers. Most methods hold no
 * state. The exception is the user message-type table: mappingMsgType fills AlioDefine.msgType and
 * getDefinedMsgType reads it, so mapping must run before lookups. isWorkTurn builds on
 * getTimeStamp to pace periodic thread work.
 */
package com.evladex.common;

import com.evladex.alioclient.vo.telegram.ResendVo;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.db.DBDefine;
import com.evladex.common.vo.BlockTimeVo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ch.qos.logback.classic.Level;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class AlioUtil {

    public final static String NEW_LINE = System.getProperty("line.separator");
    /**
     * One Gson instance shared by fromJSONtoString and isJSONtype.
     */
    public static Gson gson = new Gson();
    private static Pattern infoPattern = Pattern.compile("^https?://.*");

    /**
     * Only the exact string "Y" gives true; "y", "YES", "" and null all give false.
     */
    public static boolean toBoolean(String src) {
        if ("Y".equals(src)) {
            return true;
        }
        return false;
    }

    /**
     * Unknown names and null fall back to INFO; FATAL maps to ERROR because logback's Level has no
     * FATAL.
     */
    public static Level toLevel(String src) {
        if ("DEBUG".equals(src)) {
            return Level.DEBUG;
        } else if ("INFO".equals(src)) {
            return Level.INFO;
        } else if ("WARN".equals(src)) {
            return Level.WARN;
        } else if ("ERROR".equals(src)) {
            return Level.ERROR;
        } else if ("FATAL".equals(src)) {
            return Level.ERROR;
        } else {
            return Level.INFO;
        }
    }

    /**
     * Keeps ASCII digits in order, e.g. "010-1234-5678" gives "01012345678"; a string with no
     * digits gives "".
     */
    public static String getOnlyNumber(String src) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Cuts the millisecond count to its first 10 digits, which gives epoch seconds while millis
     * have 13 digits, e.g. 1700000000123 gives 1700000000.
     */
    public static long getTimeStamp() {
        String times = "" + new DateTime().getMillis();
        return Long.parseLong(times.substring(0, 10));
    }

    public static String getDateYYYYMMDD() {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");
        return fmt.print(new DateTime());
    }

    public static String getDateYYYYMMDD(long date) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");
        return fmt.print(new DateTime(date));
    }

    /**
     * Any parse failure, including null or a wrong length, returns 0 instead of throwing.
     */
    public static long getTimeStampFromDate(String src) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMddHHmmss");
            DateTime date = fmt.parseDateTime(src);

            String times = "" + date.getMillis();
            return Long.parseLong(times.substring(0, 10));
        } catch (Exception pex) {
            return 0L;
        }
    }

    /**
     * Takes epoch seconds, as getTimeStamp returns, and multiplies by 1000 before formatting in
     * the default time zone.
     */
    public static String getDateFromTimeStamp(long src) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMddHHmmss");
        return fmt.print(new DateTime(src * 1000));
    }

    public static String getDateFromDate(String src, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMddHHmmss");
            DateTimeFormatter fmt2 = DateTimeFormat.forPattern(format);
            DateTime date = fmt.parseDateTime(src);
            // The parsed value is turned into ISO text and parsed again before printing in the
            // target format, e.g. format "yyyy-MM-dd" gives the dashed date; any failure yields
            // "".
            return fmt2.print(new DateTime(date.toString()));
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getDateFromDate(String src, String src_format, String format) {
        try {
            // An optional ".SSSS" fraction after src_format is accepted and dropped, so values
            // with or without trailing fractional seconds both parse.
            DateTimeFormatter fmt = new DateTimeFormatterBuilder().append(DateTimeFormat.forPattern(src_format))
                    .appendOptional(DateTimeFormat.forPattern(".SSSS").getParser()).toFormatter();
            DateTimeFormatter fmt2 = DateTimeFormat.forPattern(format);
            DateTime date = fmt.parseDateTime(src);
            return fmt2.print(new DateTime(date.toString()));
        } catch (Exception pex) {
            return "";
        }
    }

    public static DateTime getStringToDateTime(String src, String format) {
        DateTimeFormatter fmt = new DateTimeFormatterBuilder().append(DateTimeFormat.forPattern(format))
                .appendOptional(DateTimeFormat.forPattern(".SSSS").getParser()).toFormatter();
        // Throws IllegalArgumentException when src does not match the format; unlike
        // getDateFromDate, there is no fallback.
        return fmt.parseDateTime(src);
    }

    public static String getCurrentDateOfPattern(String pattern) {
        return DateTimeFormat.forPattern(pattern).print(new DateTime());
    }

    public static boolean timeOut(DateTime compareTime) {
        // Integer division truncates, so 30.9 seconds gives 30 and is not a timeout; 31.0 seconds
        // is.
        if ((new DateTime().getMillis() - compareTime.getMillis()) / 1000 > 30) {
            return true;
        }
        return false;
    }

    /**
     * True only after more than timeout whole seconds, as timeOut(compareTime) does for 30.
     */
    public static boolean timeOut(DateTime compareTime, int timeout) {
        return (new DateTime().getMillis() - compareTime.getMillis()) / 1000 > timeout;
    }

    /**
     * Names this machine in the default per-host file paths; "localhost" when it cannot be found.
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * The SQL current-time function for a DBNAME. An unlisted or empty DBNAME gets SYSDATE.
     */
    public static String getDatetimeFunction(String dbtype) {
        if (dbtype.equalsIgnoreCase(DBDefine.DB_NAME_MYSQL) || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_CUBRID) || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
            return "NOW()";
        } else if (dbtype.equalsIgnoreCase(DBDefine.DB_NAME_CACHE) || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL) || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL2005)
                || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE) || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE_JCONN4)) {
            return "GETDATE()";
        } else if (dbtype.equalsIgnoreCase(DBDefine.DB_NAME_DB2) || dbtype.equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
            return "CURRENT TIMESTAMP";
        }
        // ORACLE, TIBERO, EDB and the rest
        return "SYSDATE";
    }

    /**
     * Splits "KEY:=VALUE" lines of a received report into a map. A line without ":=" maps to "".
     */
    public static Map<String, String> parsingReport(String recvReport) {
        Map<String, String> report = new HashMap<String, String>();
        // Only the text between the first and second ":=" is kept as the value, and a repeated key
        // keeps the value from its last line.
        for (String line : recvReport.split("\n")) {
            String[] value = line.split(":=");
            report.put(value[0], value.length > 1 ? value[1] : "");
        }
        return report;
    }

    /**
     * Drops one leading '0' from a phone number, e.g. "01012345678" gives "1012345678".
     */
    public static String removeFirstZero(String src) {
        return src.startsWith("0") ? src.substring(1) : src;
    }

    /**
     * True when one of the resends is of the given type (SMS, TXT, KAO, RCS ...), case-insensitively.
     */
    public static boolean resendContain(List<ResendVo> resends, String type) {
        for (ResendVo resend : resends) {
            if (type.equalsIgnoreCase(resend.getType())) return true;
        }
        return false;
    }

    /**
     * Re-writes JSON text in compact form; null on a syntax error. An empty value gives "".
     */
    public static String fromJSONtoString(String json) {
        if (json == null || json.trim().isEmpty()) return "";
        try {
            // JsonElement.toString writes compact JSON without HTML-escaping '<', '=', '&'.
            return gson.fromJson(json, JsonElement.class).toString();
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Any exception from building or checking the path is reported as false.
     */
    public static boolean isFileExist(String file_path) {
        try {
            File f = new File(file_path);
            return f.exists();
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getDevice(int msg_type) {
        String device = "";
        if (msg_type == AlioDefine.MSG_TYPE_SMS) {
            device = AlioDefine.DEVICE_SMS;
        } else if (msg_type == AlioDefine.MSG_TYPE_WAP) {
            device = AlioDefine.DEVICE_WAP;
        } else if (msg_type == AlioDefine.MSG_TYPE_FAX) {
            device = AlioDefine.DEVICE_FAX;
        } else if (msg_type == AlioDefine.MSG_TYPE_PHONE) {
            device = AlioDefine.DEVICE_PHONE;
        } else if (msg_type == AlioDefine.MSG_TYPE_MMS) {
            device = AlioDefine.DEVICE_MMS;
        } else if (msg_type == AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK) {
            device = AlioDefine.DEVICE_KAKAOBIZ_ALIMTALK;
        } else if (msg_type == AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK) {
            device = AlioDefine.DEVICE_KAKAOBIZ_CHINGUTALK;
        } else if (msg_type == 8) {
            device = AlioDefine.DEVICE_RCS;
        } else if (msg_type == 9) {
            device = AlioDefine.DEVICE_BRANDMESSAGE;
        } else if (msg_type == 11) {
            device = AlioDefine.DEVICE_BRANDTALK_IMG;
        } else if (msg_type == 12) {
            device = AlioDefine.DEVICE_BRANDTALK_WIDE_IMG;
        } else {
            device = AlioDefine.DEVICE_NOT_SUPPORT;
        }
        return device;
    }

    /**
     * Case-insensitive; null and every other value give false.
     */
    public static boolean chkReMsgType(String msg_type) {
        if ("SMS".equalsIgnoreCase(msg_type) || "MMS".equalsIgnoreCase(msg_type) || "LMS".equalsIgnoreCase(msg_type)) {
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive by upper-casing first, so null throws NullPointerException. Unlisted codes
     * give 99; the -1 start value is always overwritten.
     */
    public static int getMsgType(String device) {
        int msg_type = -1;
        device = device.toUpperCase();

        if (device.equals(AlioDefine.DEVICE_SMS)) {
            msg_type = AlioDefine.MSG_TYPE_SMS;
        } else if (device.equals(AlioDefine.DEVICE_WAP)) {
            msg_type = AlioDefine.MSG_TYPE_WAP;
        } else if (device.equals(AlioDefine.DEVICE_FAX)) {
            msg_type = AlioDefine.MSG_TYPE_FAX;
        } else if (device.equals(AlioDefine.DEVICE_PHONE)) {
            msg_type = AlioDefine.MSG_TYPE_PHONE;
        } else if (device.equals(AlioDefine.DEVICE_MMS)) {
            msg_type = AlioDefine.MSG_TYPE_MMS;
        } else if (device.equals(AlioDefine.DEVICE_KAKAOBIZ_ALIMTALK)) {
            msg_type = AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK;
        } else if (device.equals(AlioDefine.DEVICE_KAKAOBIZ_CHINGUTALK)) {
            msg_type = AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK;
        } else {
            msg_type = AlioDefine.MSG_TYPE_NOT_SUPPORT;
        }
        return msg_type;
    }

    /**
     * Accepts the short forms too: "s" or "SMS" give 0, "m", "MMS" or "LMS" give 5, the rest 99.
     */
    public static int getReOrderType(String device) {
        int msg_type = -1;
        device = device.toUpperCase();

        if (device.equals("S") || device.equals("SMS")) {
            msg_type = AlioDefine.MSG_TYPE_SMS;
        } else if (device.equals("M") || device.equals("MMS") || device.equals("LMS")) {
            msg_type = AlioDefine.MSG_TYPE_MMS;
        } else {
            msg_type = AlioDefine.MSG_TYPE_NOT_SUPPORT;
        }
        return msg_type;
    }

    /*
     * 쓰레드 진입 시점을 판별
     */
    public static long isWorkTurn(long prev_t, int term_t) {
        long curr_t = AlioUtil.getTimeStamp();
        if (curr_t >= prev_t + term_t) {
            return curr_t;
        } else {
            return -1;
        }
    }

    /**
     * A moment is blocked only when its month and day-of-month entries are nonzero and a time
     * range for its weekday covers it; times is epoch seconds, or -1 for now.
     */
    public static boolean isBlockTime(BlockTimeVo bte, long times) {
        int[] month      = bte.getMonth();
        int[] date       = bte.getDate();
        String[] timeOfDay = bte.getTimeOfDay();
        String timeOfToday = "";

        DateTime datetime;
        if (times != -1)
            datetime = new DateTime(times * 1000);
        else
            datetime = new DateTime();
        int MM = datetime.getMonthOfYear();
        int dd = datetime.getDayOfMonth();
        int hh = datetime.getHourOfDay();
        int mm = datetime.getMinuteOfHour();
        int ee = datetime.getDayOfWeek();

        // Month and day arrays are indexed from 0, so January is month[0] and the 31st is
        // date[30].
        if (month[MM-1] == 0) {
            return false;
        }

        if (date[dd-1] == 0) {
            return false;
        }

        try {
            int curr_t = (hh * 100) + mm;
            // Joda numbers weekdays 1 for Monday to 7 for Sunday, so timeOfDay[0] holds Monday's
            // ranges.
            timeOfToday = timeOfDay[ee-1];
            StringTokenizer st = new StringTokenizer(timeOfToday, AlioDefine.BLOCK_TOKEN_MARK);
            String tok = "";
            int idx_interval = 0;
            int prev_t       = 0;
            int next_t       = 0;
            while(true) {
                if (!st.hasMoreTokens()) {
                    return false;
                }
                tok = st.nextToken().trim();
                // Spaces and ':' are removed so "09:00-18:00" becomes "0900-1800", compared
                // against curr_t as HHmm, e.g. 10:30 gives 1030.
                tok = tok.replaceAll(" ", "").replaceAll(AlioDefine.BLOCK_TIME_MARK, "");
        
                if (tok.equals(AlioDefine.BLOCK_ALWAYS_MARK)) {
                    return true;
                } else {
                    // A token with no "-" ends the check with false, without looking at later
                    // tokens.
                    if ((idx_interval = tok.indexOf(AlioDefine.BLOCK_INTERVAL_MARK)) == -1) {
                        return false;
                    }
                    prev_t   = Integer.parseInt(tok.substring(0, idx_interval));
                    next_t   = Integer.parseInt(tok.substring(idx_interval+1));
                    
                    // The end is exclusive: with "0900-1800", 17:59 is blocked and 18:00 is not.
                    if (curr_t >= prev_t && curr_t < next_t) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // A non-numeric bound, a missing weekday entry or an array too short for the index all
            // count as not blocked.
            return false;
        }
    }

    public static String getDateForLog() {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd HH:mm:ss");
        return fmt.print(new DateTime());
    }

    /**
     * Creates missing parent directories as a side effect; an existing path that is a file gives
     * false.
     */
    public static boolean isDirAndCanWrite(String path)  throws NullPointerException {
        File directory = new File(path);
        boolean is_dir_created = false;
        // 폴더 생성 여부
        if (directory.exists()) {
            is_dir_created = true;
        } else {
            is_dir_created = directory.mkdirs();
        }

        if (!is_dir_created) {
            return false;
        } else {
            // 디렉터리 쓰기 권한여부
            if (directory.isDirectory() && directory.canWrite()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * StringTokenizer skips empty tokens, so "a,,b" yields two values. The result always has
     * exactly divide_cnt entries: "a,b,c" with 2 gives [a, b], and "a" with 3 and default "0"
     * gives [a, 0, 0].
     */
    public static ArrayList<String> divide(String origin, String delimeter, int divide_cnt, String defaultValue) {
        ArrayList<String> result = new ArrayList<String>();
        StringTokenizer st       = new StringTokenizer(origin, delimeter);
        int cnt                  = 0;
        String value             = "";

        while (st.hasMoreTokens()) {
            cnt++;
            value = st.nextToken().trim();
            if (cnt <= divide_cnt) {
                result.add(value);
            }
        }

        while (cnt < divide_cnt) {
            cnt++;
            result.add(defaultValue);
        }

        return result;
    }

    /**
     * Writes into the static AlioDefine.msgType map; a code already mapped is overwritten by the
     * latest call, so the order of calls decides duplicates.
     */
    public static void mappingMsgType(String userDefinedData, int bizDefineType) {
        String key = "";
        StringTokenizer st = new StringTokenizer(userDefinedData, AlioDefine.FILE_TOKEN_MARK);
        while (st.hasMoreTokens()) { 
            key = st.nextToken().trim();
            AlioDefine.msgType.put(key, bizDefineType);
        }
    }

    public static int getDefinedMsgType(String userDefineMsgType) {
        Integer defineMsgType = 0;
        userDefineMsgType     = userDefineMsgType.trim();
        // Trims before the lookup because mappingMsgType stored trimmed keys; a code never mapped
        // gives MSG_TYPE_NOT_SUPPORT.
        defineMsgType         = AlioDefine.msgType.get(userDefineMsgType);
        if (defineMsgType == null) {
            return AlioDefine.MSG_TYPE_NOT_SUPPORT;
        } else {
            return defineMsgType;
        }
    }

    public static boolean isHttpPattern(String attachement) {
        Matcher infoMatcher = infoPattern.matcher(attachement);
        if (infoMatcher.find())
            return true;
        return false;
    }

    /**
     * The client message ids of a broadcast's targets for the log, joined with ','.
     */
    public static String cmidJoin(List<MasterMsgVo> dataList) {
        StringBuilder cmids = new StringBuilder();
        for (MasterMsgVo data : dataList) {
            if (cmids.length() > 0) cmids.append(",");
            cmids.append(data.getClientMsgId());
        }
        return cmids.toString();
    }

    /**
     * The rows a JDBC batch changed: SUCCESS_NO_INFO, EXECUTE_FAILED and other negative counts add 0.
     */
    public static int getUpdateCount(int[] updateCounts) {
        int totalCount = 0;
        for (int updateCount : updateCounts) {
            if (updateCount >= 0) totalCount += updateCount;
        }
        return totalCount;
    }

    /**
     * Only a syntax error counts as false; any other exception from Gson propagates to the caller.
     */
    public static boolean isJSONtype(String json) {
        try {
            gson.fromJson(json, JsonObject.class);
            return true;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

}
