/*
 * Stand-in for the CUBRID (DBNAME=CUBRID) JDBC driver class, which no package registry serves. It only lets the
 * code compile and load: it accepts no URL, so DriverManager never picks it.
 */
package cubrid.jdbc.driver;

public class CUBRIDDriver extends jdbcstub.StubDriver {
}
