/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): a query over one entity's table with one
 * condition, whose value is bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class Selector {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final Class<?> mEntityType;
    private String mWhere;
    private String[] mArgs;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        // Only these eight operators and column names made of word characters pass. xUtils's own
        // where also takes operators such as IN and BETWEEN, which throw here.
        if (!OPERATORS.contains(op.toUpperCase()) || !columnName.matches("\\w+")) {
            throw new IllegalArgumentException(columnName + " " + op);
        }
        mWhere = "\"" + columnName + "\" " + op + " ?";
        mArgs = new String[] {String.valueOf(value)};
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    public String getWhere() {
        return mWhere;
    }

    public String[] getArgs() {
        return mArgs;
    }
}
