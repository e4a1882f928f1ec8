/*
 * Wraps one DatabaseHelper with insert, update, delete and query helpers keyed on _id or on a
 * field. Each helper gets the database through getDb and closes every cursor it opens in a finally
 * block. A RowMapper supplied by the caller turns query rows into objects.
 */
package com.vellefen.sinaweibo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite的简单操作模板。数据库打开后一直复用同一个实例，直到closeDB，
 * 所以事务可以跨多次getDb调用；各方法本身都不关闭数据库。
 */
public class SQLiteTemplate {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public SQLiteTemplate(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * mapRow is called with the cursor already on the row, and rowNum counts from 0.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}

	/**
	 * The first open decides which helper method supplies the instance. Later calls return the
	 * cached one, whatever writable says, until it is closed.
	 */
	public SQLiteDatabase getDb(boolean writable) {
		if (db == null || !db.isOpen()) {
			if (writable) {
				db = dbHelper.getWritableDatabase();
			} else {
				db = dbHelper.getReadableDatabase();
			}
		}
		return db;
	}

	public boolean closeDB() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
			db = null;
		}
		// The helper is closed even when no database was cached, and the result is always true.
		dbHelper.close();
		return true;
	}

	public void createDBTable(String[] sqls) {
		SQLiteDatabase database = getDb(true);
		for (String sql : sqls) {
			database.execSQL(sql);
		}
	}

	public long insert(String table, ContentValues cv) {
		return getDb(true).insert(table, null, cv);
	}

	public int updateById(String table, String id, ContentValues cv) {
		return getDb(true).update(table, cv, "_id=?", new String[] { id });
	}

	public int deleteById(String table, String id) {
		return getDb(true).delete(table, "_id=?", new String[] { id });
	}

	public int deleteByField(String table, String field, String value) {
		// field is concatenated into the clause, so it must be a column name; only value is bound.
		return getDb(true).delete(table, field + "=?", new String[] { value });
	}

	public boolean isExistsById(String table, String id) {
		// Limit 1 stops at the first match, so true means at least one row has this _id.
		Cursor cursor = getDb(false).query(table, new String[] { "_id" },
				"_id=?", new String[] { id }, null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * ids[0]是_id，ids[1]是所属帐号：t_mentions中为my_uid列，其它表为uid列
	 */
	public boolean isExistsById(String table, String[] ids) {
		SQLiteDatabase database = getDb(false);
		// Limit 0 returns no rows but still reports the table's column names, and those decide the
		// owner column.
		Cursor columns = database.query(table, null, null, null, null, null,
				null, "0");
		String ownerColumn;
		try {
			ownerColumn = columns.getColumnIndex("my_uid") >= 0 ? "my_uid"
					: "uid";
		} finally {
			columns.close();
		}
		// ids is bound in order, so it must hold exactly the _id followed by the owner value.
		Cursor cursor = database.query(table, new String[] { "_id" }, "_id=? AND "
				+ ownerColumn + "=?", ids, null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDb(false).query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		try {
			int rowNum = 0;
			// rowNum starts at 0 and rises by one per row, in cursor order.
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, rowNum++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public <T> T queryForObject(RowMapper<T> rowMapper, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = getDb(false).query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		try {
			if (cursor.moveToFirst()) {
				return rowMapper.mapRow(cursor, 0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public int queryForCountNum(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Cursor cursor = getDb(false).query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		try {
			// Counts the rows the query returns after groupBy and limit apply, e.g. a limit of
			// "10" caps the result at 10.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
