/*
 * Stand-in for the old SQL Server 2000 JDBC driver class (DBNAME=MSSQL), which no package
 * registry serves. It only lets the code compile and load: it accepts no URL, so DriverManager
 * never picks it. DBNAME=MSSQL2005 uses the real mssql-jdbc driver.
 */
package com.microsoft.jdbc.sqlserver;

public class SQLServerDriver extends jdbcstub.StubDriver {
}
