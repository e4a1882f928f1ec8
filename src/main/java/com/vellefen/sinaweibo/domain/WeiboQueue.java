/*
 * Holds one entry of a send queue: content, an image path, a type, a date string, three
 * reweetstatus_ fields, three comment fields, oregrationstatus_id, without_mention and a uid. The
 * nested Table class defines the t_queue schema, whose auto-incremented _id supplies id, and a
 * RowMapper that copies every column back into a new WeiboQueue through the setters. Field and
 * column names differ for date ("send_time") and type ("send_type"), so Table.Columns is what ties
 * each field to its column.
 */
package com.vellefen.sinaweibo.domain;

import android.database.Cursor;

import com.vellefen.sinaweibo.database.SQLiteTemplate;

import java.io.Serializable;

/**
 * 发送队列实体类
 * 
 */
public class WeiboQueue implements Serializable {

	private static final long serialVersionUID = -5708134270227685712L;
	/**
	 * Copied from the "_id" column, which SQLite assigns through AUTOINCREMENT; an entry built in
	 * memory keeps 0 until it is read back from the table.
	 */
	private int id;
	private String content;
	/**
	 * Kept as text here and in the "send_time" column, so its format is whatever the caller
	 * stores, and sorting by that column compares strings.
	 */
	private String date;
	private String imagePath;
	/**
	 * Stored in the "send_type" INTEGER column and read back with getInt.
	 */
	private int type;

	/**
	 * This id, comment_id, oregrationstatus_id and uid are long and read back with Cursor.getLong,
	 * because getInt would cut values beyond the int range.
	 */
	private long reweetstatus_id;
	private String reweetstatus_content;
	/**
	 * Held as int rather than boolean because the column is INTEGER and the mapper reads it with
	 * getInt; comment_ori and without_mention follow the same rule.
	 */
	private int reweetstatus_iscomment;

	private String comment;
	private long comment_id;
	private int comment_ori;

	private long oregrationstatus_id;
	private int without_mention;
	private long uid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getReweetstatus_id() {
		return reweetstatus_id;
	}
	public void setReweetstatus_id(long reweetstatus_id) {
		this.reweetstatus_id = reweetstatus_id;
	}
	public String getReweetstatus_content() {
		return reweetstatus_content;
	}
	public void setReweetstatus_content(String reweetstatus_content) {
		this.reweetstatus_content = reweetstatus_content;
	}
	public int getReweetstatus_iscomment() {
		return reweetstatus_iscomment;
	}
	public void setReweetstatus_iscomment(int reweetstatus_iscomment) {
		this.reweetstatus_iscomment = reweetstatus_iscomment;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public long getComment_id() {
		return comment_id;
	}
	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}
	public int getComment_ori() {
		return comment_ori;
	}
	public void setComment_ori(int comment_ori) {
		this.comment_ori = comment_ori;
	}
	public long getOregrationstatus_id() {
		return oregrationstatus_id;
	}
	public void setOregrationstatus_id(long oregrationstatus_id) {
		this.oregrationstatus_id = oregrationstatus_id;
	}
	public int getWithout_mention() {
		return without_mention;
	}
	public void setWithout_mention(int without_mention) {
		this.without_mention = without_mention;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	


	public static class Table {

		public static final String TABLE_NAME = "t_queue";
		/**
		 * All fourteen columns, one per field; mapRow reads every one by name, so a query must
		 * select all of them for the entity to be filled.
		 */
		public static final String [] IndexColumns = new String[]{Columns.ID,Columns.CONTENT,Columns.IMAGEPATH,Columns.UID,
			Columns.DATE,Columns.TYPE,Columns.REWEETSTATUS_ID,Columns.REWEETSTATUS_CONTENT,Columns.REWEETSTATUS_ISCOMMENT,
			Columns.COMMENT,Columns.COMMENT_ID,Columns.COMMENT_ORI,Columns.OREGRATIONSTATUS_ID,Columns.WITHOUT_MENTION};

		public static class Columns {
			public static final String ID = "_id";
			public static final String CONTENT = "content";
			public static final String DATE = "send_time";
			public static final String IMAGEPATH = "imagepath";
			public static final String TYPE = "send_type";

			public static final String REWEETSTATUS_ID = "reweetstatus_id";
			public static final String REWEETSTATUS_CONTENT = "reweetstatus_content";
			public static final String REWEETSTATUS_ISCOMMENT = "reweetstatus_iscomment";

			public static final String COMMENT = "comment";
			public static final String COMMENT_ID = "comment_id";
			public static final String COMMENT_ORI = "comment_ori";

			public static final String OREGRATIONSTATUS_ID = "oregrationstatus_id";
			public static final String WITHOUT_MENTION = "without_mention";
			public static final String UID = "uid";

		}

		/**
		 * Produces "CREATE TABLE IF NOT EXISTS t_queue( _id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * content TEXT, send_time TEXT, ...);". AUTOINCREMENT keeps SQLite from reusing the ids of
		 * deleted rows, so an id seen once never names a later entry. On an existing table the
		 * statement does nothing.
		 */
		public static String getCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append(TABLE_NAME).append("(").append(" ")
					.append(Columns.ID).append(" ")
					.append("INTEGER PRIMARY KEY AUTOINCREMENT").append(", ")
					.append(Columns.CONTENT).append(" ").append("TEXT")
					.append(", ").append(Columns.DATE).append(" ")
					.append("TEXT").append(", ").append(Columns.TYPE)
					.append(" ").append("INTEGER").append(", ")
					.append(Columns.IMAGEPATH).append(" ").append("TEXT")
					.append(", ").append(Columns.REWEETSTATUS_ID).append(" ")
					.append("INTEGER").append(", ")
					.append(Columns.REWEETSTATUS_CONTENT).append(" ")
					.append("TEXT").append(", ")
					.append(Columns.REWEETSTATUS_ISCOMMENT).append(" ")
					.append("INTEGER").append(", ")
					.append(Columns.COMMENT).append(" ").append("TEXT")
					.append(", ").append(Columns.COMMENT_ID).append(" ")
					.append("INTEGER").append(", ")
					.append(Columns.COMMENT_ORI).append(" ").append("INTEGER")
					.append(", ").append(Columns.OREGRATIONSTATUS_ID)
					.append(" ").append("INTEGER").append(", ")
					.append(Columns.WITHOUT_MENTION).append(" ")
					.append("INTEGER").append(", ").append(Columns.UID)
					.append(" ").append("INTEGER").append(");");
			return "CREATE TABLE IF NOT EXISTS " + builder.toString();
		}

		/**
		 * IF EXISTS lets this run when the table is absent; dropping discards every queued row.
		 */
		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}

		public static class WeiboQueueRowMapper implements
				SQLiteTemplate.RowMapper<WeiboQueue> {

			@Override
			public WeiboQueue mapRow(Cursor cursor, int rowNum) {
				WeiboQueue wq = new WeiboQueue();
				wq.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
				wq.setContent(cursor.getString(cursor
						.getColumnIndex(Columns.CONTENT)));
				wq.setImagePath(cursor.getString(cursor
						.getColumnIndex(Columns.IMAGEPATH)));
				wq.setUid(cursor
						.getLong(cursor.getColumnIndex(Columns.UID)));
				wq.setDate(cursor.getString(cursor.getColumnIndex(Columns.DATE)));
				wq.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));

				wq.setReweetstatus_id(cursor.getLong(cursor.getColumnIndex(Columns.REWEETSTATUS_ID)));
				wq.setReweetstatus_content(cursor.getString(cursor.getColumnIndex(Columns.REWEETSTATUS_CONTENT)));
				wq.setReweetstatus_iscomment(cursor.getInt(cursor.getColumnIndex(Columns.REWEETSTATUS_ISCOMMENT)));

				wq.setComment(cursor.getString(cursor.getColumnIndex(Columns.COMMENT)));
				wq.setComment_id(cursor.getLong(cursor.getColumnIndex(Columns.COMMENT_ID)));
				wq.setComment_ori(cursor.getInt(cursor.getColumnIndex(Columns.COMMENT_ORI)));

				wq.setOregrationstatus_id(cursor.getLong(cursor.getColumnIndex(Columns.OREGRATIONSTATUS_ID)));
				wq.setWithout_mention(cursor.getInt(cursor.getColumnIndex(Columns.WITHOUT_MENTION)));
				return wq;
			}
		}

	}

}
