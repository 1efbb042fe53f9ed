package com.evladex.common.vo;

import lombok.Data;

/**
 * One column of the message table as data/columns-<dbms>.json describes it: the logical column
 * (description), its physical name, type and constraints, and re_data for the resend columns.
 */
@Data
public class ColumnVo {
    String description;
    String name;
    String datatype;
    String constraints;
    String re_data;
    String telegramKey;

    /**
     * The column definition for CREATE TABLE. Without constraints, or where the column has none,
     * a column is given DEFAULT NULL when isDefaultNull is set.
     */
    public String toString(boolean isIncludedConstraints, boolean isDefaultNull) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" ").append(datatype);
        if (isIncludedConstraints && constraints != null && !constraints.isEmpty()) {
            sb.append(" ").append(constraints);
        } else if (isDefaultNull) {
            sb.append(" DEFAULT NULL");
        }
        return sb.toString();
    }
}
