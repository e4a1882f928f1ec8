/*
 * Holds one saved draft (text, image path, crop rectangle and location) and maps it to and from
 * the t_draft table. Table names the columns and builds the create statement that DatabaseHelper
 * runs. DraftRowMapper turns a cursor row back into a Draft.
 */
package com.vellefen.sinaweibo.domain;

import android.database.Cursor;

import com.vellefen.sinaweibo.database.SQLiteTemplate;

import java.io.Serializable;

/**
 * 草稿箱实体类
 */
public class Draft implements Serializable {

	private static final long serialVersionUID = 2841760377384562945L;
	/**
	 * 0 for a draft not yet saved; SQLite assigns _id on insert.
	 */
	private int id;
	private String content;
	private String image_path;
	/**
	 * SQLiteTemplate.isExistsById(table, ids) matches ids[1] against this uid column.
	 */
	private long uid;
	private int imageAlreadyCut;
	/**
	 * Crop rectangle of the picture.
	 */
	private int startX;
	private int startY;
	private int width;
	private int height;
	/**
	 * Coordinates as text; null when the draft has no location.
	 */
	private String latitude;
	private String longitude;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getImageAlreadyCut() {
		return imageAlreadyCut;
	}
	public void setImageAlreadyCut(int imageAlreadyCut) {
		this.imageAlreadyCut = imageAlreadyCut;
	}
	public int getStartX() {
		return startX;
	}
	public void setStartX(int startX) {
		this.startX = startX;
	}
	public int getStartY() {
		return startY;
	}
	public void setStartY(int startY) {
		this.startY = startY;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public static class Table {

		public static final String TABLE_NAME = "t_draft";
		/**
		 * Lists every column in create order. Selecting these gives DraftRowMapper every name it
		 * looks up.
		 */
		public static final String [] IndexColumns = new String[]{Columns.ID,Columns.CONTENT,Columns.IMAGEPATH,Columns.UID,
			Columns.IMAGEALREADYCUT,Columns.STARTX,Columns.STARTY,Columns.WIDTH,Columns.HEIGHT,Columns.LATITUDE,Columns.LONGITUDE};

		public static class Columns {
			/**
			 * With AUTOINCREMENT, SQLite never reuses the _id of a deleted draft.
			 */
			public static final String ID = "_id";
			public static final String CONTENT = "content";
			public static final String IMAGEPATH = "imagepath";
			public static final String UID = "uid";
			public static final String IMAGEALREADYCUT = "imagealreadycut";
			public static final String STARTX = "startX";
			public static final String STARTY = "startY";
			public static final String WIDTH = "width";
			public static final String HEIGHT = "height";
			public static final String LATITUDE = "latitude";
			public static final String LONGITUDE = "longitude";
		}

		/**
		 * The appended text starts CREATE TABLE IF NOT EXISTS t_draft( _id INTEGER PRIMARY KEY
		 * AUTOINCREMENT, content TEXT, and ends with longitude TEXT);. IF NOT EXISTS lets onCreate
		 * run again during an upgrade without failing on this table, which onUpgrade keeps.
		 */
		public static String getCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append(TABLE_NAME).append("(").append(" ")
					.append(Columns.ID).append(" ")
					.append("INTEGER PRIMARY KEY AUTOINCREMENT").append(", ")
					.append(Columns.CONTENT).append(" ").append("TEXT").append(", ")
					.append(Columns.IMAGEPATH).append(" ").append("TEXT").append(", ")
					.append(Columns.UID).append(" ").append("INTEGER").append(", ")
					.append(Columns.IMAGEALREADYCUT).append(" ").append("INTEGER").append(", ")
					.append(Columns.STARTX).append(" ").append("INTEGER").append(", ")
					.append(Columns.STARTY).append(" ").append("INTEGER").append(", ")
					.append(Columns.WIDTH).append(" ").append("INTEGER").append(", ")
					.append(Columns.HEIGHT).append(" ").append("INTEGER").append(", ")
					.append(Columns.LATITUDE).append(" ").append("TEXT").append(", ")
					.append(Columns.LONGITUDE).append(" ").append("TEXT").append(");");
			return "CREATE TABLE IF NOT EXISTS " + builder.toString();
		}

		public static class DraftRowMapper implements SQLiteTemplate.RowMapper<Draft> {

			@Override
			public Draft mapRow(Cursor cursor, int rowNum) {
				Draft draft = new Draft();
				// Columns are found by name, so the cursor's column order does not matter. A
				// column missing from the query gives index -1.
				draft.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
				draft.setContent(cursor.getString(cursor.getColumnIndex(Columns.CONTENT)));
				draft.setImage_path(cursor.getString(cursor.getColumnIndex(Columns.IMAGEPATH)));
				// getLong matches the long field, and SQLite INTEGER columns hold 64-bit values.
				draft.setUid(cursor.getLong(cursor.getColumnIndex(Columns.UID)));
				draft.setImageAlreadyCut(cursor.getInt(cursor.getColumnIndex(Columns.IMAGEALREADYCUT)));
				draft.setStartX(cursor.getInt(cursor.getColumnIndex(Columns.STARTX)));
				draft.setStartY(cursor.getInt(cursor.getColumnIndex(Columns.STARTY)));
				draft.setWidth(cursor.getInt(cursor.getColumnIndex(Columns.WIDTH)));
				draft.setHeight(cursor.getInt(cursor.getColumnIndex(Columns.HEIGHT)));
				// A draft saved without a location reads back null here, because getString returns
				// null for a SQL NULL.
				draft.setLatitude(cursor.getString(cursor.getColumnIndex(Columns.LATITUDE)));
				draft.setLongitude(cursor.getString(cursor.getColumnIndex(Columns.LONGITUDE)));
				return draft;
			}
		}
	}
}
