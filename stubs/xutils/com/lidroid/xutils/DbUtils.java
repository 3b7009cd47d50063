// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: DbUtils, a small SQLite mapper of entity classes.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stores entities in SQLite: one table per class, named after its simple name, with one column
 * per public non-static field (inherited ones too) of type int, long, short, byte, boolean,
 * double, float or String (boxed or not); the @Id field is the PRIMARY KEY. Table and column
 * names come only from the class's fields; every value is a bound parameter.
 */
public class DbUtils {

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or creates) the private database dbName of the app. */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		List<Field> cols = columns(type);
		if (cols.isEmpty()) {
			throw new DbException("no columns in " + type.getName());
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type)).append(" (");
		for (int i = 0; i < cols.size(); i++) {
			Field f = cols.get(i);
			sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f.isAnnotationPresent(Id.class)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		exec(sql.toString(), new Object[0]);
	}

	/** The first row matching the selector, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query((Class<T>) selector.getEntityType(), selector.getWhereBuilder(), true);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return query(type, null, false);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query((Class<T>) selector.getEntityType(), selector.getWhereBuilder(), false);
	}

	/**
	 * Writes the given columns of entity (all but the @Id one when none are given) to every row
	 * of its table matching where (every row when where is null).
	 */
	public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
		Class<?> type = entity.getClass();
		List<Field> cols = columns(type);
		List<Field> set = new ArrayList<Field>();
		if (columns == null || columns.length == 0) {
			for (Field f : cols) {
				if (!f.isAnnotationPresent(Id.class)) {
					set.add(f);
				}
			}
		} else {
			for (String name : columns) {
				set.add(column(cols, name, type));
			}
		}
		if (set.isEmpty()) {
			return;
		}
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(table(type)).append(" SET ");
		for (int i = 0; i < set.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(quote(set.get(i).getName())).append(" = ?");
			args.add(bindValue(get(set.get(i), entity)));
		}
		sql.append(where(cols, where, type, args));
		exec(sql.toString(), args.toArray());
	}

	/** Deletes the rows of type's table matching where (every row when where is null). */
	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		List<Object> args = new ArrayList<Object>();
		exec("DELETE FROM " + table(type) + where(columns(type), where, type, args), args.toArray());
	}

	/** Updates each entity's row, found by its @Id value, in one transaction. */
	public void updateAll(List<?> entities, String... columns) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					Field id = idField(columns(entity.getClass()), entity.getClass());
					Object value = get(id, entity);
					if (value == null) {
						throw new DbException("null id in " + entity.getClass().getName());
					}
					update(entity, WhereBuilder.b(id.getName(), "==", value), columns);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	private <T> List<T> query(Class<T> type, WhereBuilder where, boolean first) throws DbException {
		List<Field> cols = columns(type);
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT * FROM " + table(type) + where(cols, where, type, args) + (first ? " LIMIT 1" : "");
		String[] strArgs = new String[args.size()];
		for (int i = 0; i < strArgs.length; i++) {
			// Compared with a column, SQLite converts these to the column's type.
			strArgs[i] = String.valueOf(args.get(i));
		}
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, strArgs);
			while (c.moveToNext()) {
				list.add(read(type, cols, c));
			}
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static <T> T read(Class<T> type, List<Field> cols, Cursor c) throws DbException {
		T entity;
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			entity = ctor.newInstance();
		} catch (Exception e) {
			throw new DbException("cannot create " + type.getName(), e);
		}
		for (Field f : cols) {
			int i = c.getColumnIndex(f.getName());
			if (i < 0) {
				continue;
			}
			Class<?> t = f.getType();
			Object v;
			if (c.isNull(i)) {
				if (t.isPrimitive()) {
					continue;
				}
				v = null;
			} else if (t == int.class || t == Integer.class) {
				v = c.getInt(i);
			} else if (t == long.class || t == Long.class) {
				v = c.getLong(i);
			} else if (t == short.class || t == Short.class) {
				v = c.getShort(i);
			} else if (t == byte.class || t == Byte.class) {
				v = (byte) c.getInt(i);
			} else if (t == boolean.class || t == Boolean.class) {
				v = c.getInt(i) != 0;
			} else if (t == double.class || t == Double.class) {
				v = c.getDouble(i);
			} else if (t == float.class || t == Float.class) {
				v = c.getFloat(i);
			} else {
				v = c.getString(i);
			}
			try {
				f.set(entity, v);
			} catch (IllegalAccessException e) {
				throw new DbException("cannot set " + f.getName(), e);
			}
		}
		return entity;
	}

	// " WHERE col op ?" (value added to args), or "" when where is null.
	private static String where(List<Field> cols, WhereBuilder where, Class<?> type, List<Object> args)
			throws DbException {
		if (where == null) {
			return "";
		}
		String col = quote(column(cols, where.getColumn(), type).getName());
		String op = where.getSqlOperator();
		if (op == null) {
			throw new DbException("unsupported operator in " + where);
		}
		if (where.getValue() == null) {
			if (op.equals("=")) {
				return " WHERE " + col + " IS NULL";
			}
			if (op.equals("<>")) {
				return " WHERE " + col + " IS NOT NULL";
			}
			throw new DbException("null value in " + where);
		}
		args.add(bindValue(where.getValue()));
		return " WHERE " + col + " " + op + " ?";
	}

	private void exec(String sql, Object[] args) throws DbException {
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	// The public non-static fields of a mapped type, superclass fields first.
	private static List<Field> columns(Class<?> type) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		LinkedHashMap<String, Field> byName = new LinkedHashMap<String, Field>();
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isPublic(m) && !Modifier.isStatic(m) && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					byName.put(f.getName(), f);
				}
			}
		}
		return new ArrayList<Field>(byName.values());
	}

	private static Field column(List<Field> cols, String name, Class<?> type) throws DbException {
		for (Field f : cols) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		throw new DbException("no column " + name + " in " + type.getName());
	}

	private static Field idField(List<Field> cols, Class<?> type) throws DbException {
		for (Field f : cols) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		throw new DbException("no @Id column in " + type.getName());
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return t == String.class ? "TEXT" : null;
	}

	// Booleans are stored as 1/0, whole numbers as long, others as double or text.
	private static Object bindValue(Object v) {
		if (v == null || v instanceof String || v instanceof Long || v instanceof Double) {
			return v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			return ((Number) v).longValue();
		}
		if (v instanceof Float) {
			return ((Number) v).doubleValue();
		}
		return String.valueOf(v);
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException("cannot read " + f.getName(), e);
		}
	}

	private static String table(Class<?> type) throws DbException {
		String name = type.getSimpleName();
		if (name.isEmpty()) {
			throw new DbException("no table name for " + type.getName());
		}
		return quote(name);
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
