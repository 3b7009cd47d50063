// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: WhereBuilder, one column condition.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

/**
 * One condition "column op value". DbUtils turns it into SQL with the value as a bound
 * parameter, after checking the column against the entity's fields.
 */
public class WhereBuilder {

	// SQL operators accepted as they are, besides "==" and "!=".
	private static final List<String> SQL_OPS = Arrays.asList("=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE");

	private final String column;
	private final String op;
	private final Object value;

	private WhereBuilder(String column, String op, Object value) {
		this.column = column;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}

	public String getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	/** The SQL operator for op: "==" is "=", "!=" is "<>"; null when op is not supported. */
	public String getSqlOperator() {
		if (op == null) {
			return null;
		}
		String o = op.trim().toUpperCase(java.util.Locale.ROOT);
		if (o.equals("==")) {
			return "=";
		}
		if (o.equals("!=")) {
			return "<>";
		}
		return SQL_OPS.contains(o) ? o : null;
	}

	@Override
	public String toString() {
		return column + " " + op + " " + value;
	}
}
