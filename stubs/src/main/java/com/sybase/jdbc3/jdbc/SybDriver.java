/*
 * Stand-in for the Sybase jConnect 6 (DBNAME=SYBASE) JDBC driver class, which no package registry serves. It only lets the
 * code compile and load: it accepts no URL, so DriverManager never picks it.
 */
package com.sybase.jdbc3.jdbc;

public class SybDriver extends jdbcstub.StubDriver {
}
