// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: Selector, a query on one entity table.
package com.lidroid.xutils.db.sqlite;

/**
 * A query of the table of one entity class, with at most one condition.
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Sets the condition; ops as in WhereBuilder.b. */
	public Selector where(String column, String op, Object value) {
		this.where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null for every row. */
	public WhereBuilder getWhereBuilder() {
		return where;
	}
}
