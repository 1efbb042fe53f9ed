/*
 * Stand-in for the Sybase jConnect 7 (DBNAME=SYBASE_JCONN4) JDBC driver class, which no package registry serves. It only lets the
 * code compile and load: it accepts no URL, so DriverManager never picks it.
 */
package com.sybase.jdbc4.jdbc;

public class SybDriver extends jdbcstub.StubDriver {
}
