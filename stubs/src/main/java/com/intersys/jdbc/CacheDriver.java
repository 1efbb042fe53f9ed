/*
 * Stand-in for the InterSystems Cache (DBNAME=CACHE) JDBC driver class, which no package registry serves. It only lets the
 * code compile and load: it accepts no URL, so DriverManager never picks it.
 */
package com.intersys.jdbc;

public class CacheDriver extends jdbcstub.StubDriver {
}
