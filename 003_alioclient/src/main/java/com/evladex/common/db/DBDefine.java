/*
 * Holds DBMS names and fixed column or key names. The column mapper compares DBMS names
 * case-insensitively against the lowercased configured database name to choose column types.
 */
package com.evladex.common.db;

public class DBDefine {
	public final static String DB_NAME_CUBRID				= "CUBRID";
	public final static String DB_NAME_DB2					= "DB2";
	public final static String DB_NAME_DB2_AS400			= "DB2_AS400";
	/**
	 * No type branch in the column mapper names INFORMIX, so it gets the default INTEGER and
	 * VARCHAR2(1) types.
	 */
	public final static String DB_NAME_INFORMIX				= "INFORMIX";
	public final static String DB_NAME_MSSQL				= "MSSQL";
	public final static String DB_NAME_MSSQL2005			= "MSSQL2005";
	public final static String DB_NAME_MYSQL				= "MYSQL";
	public final static String DB_NAME_ORACLE				= "ORACLE";
	public final static String DB_NAME_POSTGRES				= "POSTGRES";
	public final static String DB_NAME_SYBASE				= "SYBASE";
	public final static String DB_NAME_SYBASE_JCONN4		= "SYBASE_JCONN4";
	public final static String DB_NAME_EDB					= "EDB";
	public final static String DB_NAME_TIBERO				= "TIBERO";
	public final static String DB_NAME_CACHE				= "CACHE";

	public static String DUPLEXKEY = "DUPLEX_KEY";
	public static String UUID = "UUID";
	public static String UPDATED = "UPDATED";

	// attachments table columns; AlioMain lowercases them for POSTGRES
	public static String MSG_KEY = "MSG_KEY";
	public static String SEQ = "SEQ";
	public static String TYPE = "TYPE";
	public static String CONTENTS = "CONTENTS";

	// descriptions of the RCS table columns in data/rcs-<dbms>.json, the keys of MessageVo's rcs map
	public final static String rcsRefkey = "RCS_REFKEY";
	public final static String rcsBody = "RCS_BODY";
	public final static String rcsButton = "RCS_BUTTON";
	
	static public final boolean IS_MESSAGE_TABLE = true;
}
