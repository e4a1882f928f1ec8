/*
 * Holds one row of saved search keywords per user, and its nested Table class supplies the table
 * name, column names, create and drop SQL, and a row mapper. SQLiteTemplate uses the mapper to
 * turn cursor rows into instances.
 */
package com.vellefen.sinaweibo.domain;

import android.database.Cursor;

import com.vellefen.sinaweibo.database.SQLiteTemplate;

/**
 * 搜索历史的更底层的SQL封装
 */
public class SearchWeiboHistory {
	public int id;

	public String keywords;

	public long uid;

	public long lastModified;

	public SearchWeiboHistory() {
	}

	/**
	 * Groups the schema in one place, so the create SQL, the mapper and IndexColumns all use the
	 * same Columns constants.
	 */
	public static class Table {
		public static final String TABLE_NAME = "t_searchhistory";
		/**
		 * Lists the four columns in declaration order, for queries that select every field.
		 */
		public static final String IndexColumns[] = { Columns.ID,
				Columns.CONTENT, Columns.UID, Columns.LAST_MODIFIED };

		public static class SearchWeiboHistoryRowMapper implements
				SQLiteTemplate.RowMapper<SearchWeiboHistory> {

			/**
			 * Columns are found by name through getColumnIndex, so the order of columns in a query
			 * does not matter. rowNum is not read.
			 */
			@Override
			public SearchWeiboHistory mapRow(Cursor cursor, int rowNum) {
				SearchWeiboHistory swh = null;
				swh = new SearchWeiboHistory();
				swh.id = cursor.getInt(cursor.getColumnIndex(Columns.ID));
				swh.keywords = cursor.getString(cursor
						.getColumnIndex(Columns.CONTENT));
				swh.uid = cursor.getLong(cursor.getColumnIndex(Columns.UID));
				swh.lastModified = cursor.getLong(cursor
						.getColumnIndex(Columns.LAST_MODIFIED));
				return swh;
			}

		}

		public static class Columns {
			public static final String ID = "_id";
			/**
			 * The keywords field is stored in the column named "content".
			 */
			public static final String CONTENT = "content";
			public static final String UID = "uid";
			public static final String LAST_MODIFIED = "last_modified";
		}

		/**
		 * Example result: CREATE TABLE IF NOT EXISTS t_searchhistory( _id INTEGER PRIMARY KEY
		 * AUTOINCREMENT, content TEXT, uid INTEGER, last_modified INTEGER ); IF NOT EXISTS makes
		 * repeated calls harmless.
		 */
		public static String getCreateSQL() {
			String sql = TABLE_NAME + "( " + 
                    Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    Columns.CONTENT + " TEXT, " + 
                    Columns.UID + " INTEGER, " +
					Columns.LAST_MODIFIED + " INTEGER );";
			return "CREATE TABLE IF NOT EXISTS " + sql;

		}

		/**
		 * IF EXISTS lets this run even when the table was never created.
		 */
		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}

	@Override
	public String toString() {
		// Labels keywords as "content", matching the column name rather than the field name.
		return "SearchWeiboHistory [id=" + id + ", content=" + keywords
				+ ", uid=" + uid + ", last modified = " + lastModified + "]";
	}

}
