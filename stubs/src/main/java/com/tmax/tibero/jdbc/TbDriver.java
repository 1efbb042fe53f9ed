/*
 * Stand-in for the Tibero (DBNAME=TIBERO) JDBC driver class, which no package registry serves. It only lets the
 * code compile and load: it accepts no URL, so DriverManager never picks it.
 */
package com.tmax.tibero.jdbc;

public class TbDriver extends jdbcstub.StubDriver {
}
