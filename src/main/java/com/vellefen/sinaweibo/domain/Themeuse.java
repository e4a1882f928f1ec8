/*
 * Records which theme is in use as an id and name pair, with a Table class holding the t_themeuse
 * schema and a RowMapper that turns a cursor row back into a Themeuse. Unlike the other entities
 * here it is not Serializable.
 */
package com.vellefen.sinaweibo.domain;

import android.database.Cursor;

import com.vellefen.sinaweibo.database.SQLiteTemplate;

/**
 * 当前正在使用的主题的实体类
 */
public class Themeuse {
	
	private int theme_id;
	private String theme_name;

	
	public int getTheme_id() {
		return theme_id;
	}
	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}
	public String getTheme_name() {
		return theme_name;
	}
	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}
	

	@Override
	public String toString() {
		return "Themeuse [theme_id=" + theme_id + ", theme_name=" + theme_name
				+ "]";
	}
	


	public static class Table {

		public static final String TABLE_NAME = "t_themeuse";
		
		public static final String [] IndexColumns = new String[]{Columns.THEMEID,Columns.THEMENAME};

		public static class Columns {
			/**
			 * The theme id doubles as the table's "_id" INTEGER PRIMARY KEY, so at most one row
			 * can exist per theme id.
			 */
			public static final String THEMEID = "_id";
			public static final String THEMENAME = "themename";


		}

		/**
		 * Produces "CREATE TABLE IF NOT EXISTS t_themeuse( _id INTEGER PRIMARY KEY, themename
		 * TEXT);"; on an existing table it does nothing.
		 */
		public static String getCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append(TABLE_NAME).append("(").append(" ")
					.append(Columns.THEMEID).append(" ")
					.append("INTEGER PRIMARY KEY").append(", ")
					.append(Columns.THEMENAME).append(" ").append("TEXT")
					.append(");");
			return "CREATE TABLE IF NOT EXISTS " + builder.toString();
		}

		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}

		public static class ThemeuseRowMapper implements
				SQLiteTemplate.RowMapper<Themeuse> {

			@Override
			public Themeuse mapRow(Cursor cursor, int rowNum) {
				Themeuse tu = new Themeuse();
				tu.setTheme_id(cursor.getInt(cursor
						.getColumnIndex(Columns.THEMEID)));
				tu.setTheme_name(cursor.getString(cursor
						.getColumnIndex(Columns.THEMENAME)));
				return tu;
			}
		}

	}
}
