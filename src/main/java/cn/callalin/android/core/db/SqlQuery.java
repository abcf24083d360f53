package cn.callalin.android.core.db;

import java.util.List;

/**
 * A select statement with its ? arguments.
 */
public class SqlQuery {
    private final String sql;
    private String[] args = new String[0];

    public SqlQuery(String sql) {
        this.sql = sql;
    }

    public static SqlQuery create(String sql, String... args) {
        return new SqlQuery(sql).withArgs(args);
    }

    public SqlQuery withArgs(List<String> args) {
        return withArgs(args.toArray(new String[0]));
    }

    private SqlQuery withArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
        return this;
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }
}
