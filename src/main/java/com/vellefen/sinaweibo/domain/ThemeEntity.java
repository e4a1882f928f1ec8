/*
 * Holds one downloadable skin: the JSON constructor fills it from a catalogue entry, while the
 * nested Table class supplies the t_theme schema and a RowMapper that rebuilds entities from its
 * rows. skinStatus and needUpdate are never set from JSON, only by their setters or the row
 * mapper, so a freshly parsed entity has both at 0. The names in Table.Columns tie getCreateSQL,
 * IndexColumns and the row mapper together.
 */
package com.vellefen.sinaweibo.domain;

import android.content.Context;
import android.database.Cursor;

import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.database.SQLiteTemplate;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 皮肤项实体类
 * 
 */
public class ThemeEntity implements Serializable {

	private static final long serialVersionUID = -2145705202109947513L;
	private final String APK_SUFFIX = ".apk";

	/**
	 * Filled from the JSON "skin_id", exposed as getSkin_id and stored in the "_id" primary key
	 * column.
	 */
	private int _id;
	
	private String name;
	private String size;
	private String package_name;
	private String download_url;
	private String image_url;
	/**
	 * Compared case-insensitively with the Ordering names by ThemeEntities.
	 */
	private String keyName;// 用于排序
	
	private int skinStatus;
	private int needUpdate;
	/**
	 * Position of keyName in the catalogue's Ordering array; 0 when it was never matched.
	 */
	private int indexOrderBy;
	private int skin_version;

	public ThemeEntity() {

	}

	public ThemeEntity(JSONObject json, Context context, String imageServerUrl) {

		this._id = json.optInt("skin_id");
		this.size = json.optString("Size");
		this.skin_version = json.optInt("skin_version");
		this.name = json.optString("Name") + APK_SUFFIX;
		this.download_url = json.optString("Download");
		// 高密度屏幕使用 @2x 图片
		this.image_url = imageServerUrl + json.optString("Name")
				+ (App.PIXEL_DENSITY > 1.0 ? "@2x.png" : ".png");
		// The JSON key "Product Id" contains a space; it fills package_name.
		this.package_name = json.optString("Product Id");
		this.keyName = json.optString("KeyName");
		
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public int getIndexOrderBy() {
		return indexOrderBy;
	}

	public void setIndexOrderBy(int indexOrderBy) {
		this.indexOrderBy = indexOrderBy;
	}

	public int getSkin_id() {
		return _id;
	}

	public void setSkin_id(int skin_id) {
		this._id = skin_id;
	}

	public String getDownload() {
		return download_url;
	}

	public void setDownload(String download) {
		this.download_url = download;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getSkin_version() {
		return skin_version;
	}

	public void setSkin_version(int skin_version) {
		this.skin_version = skin_version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static class Table {

		public static final String TABLE_NAME = "t_theme";
		/**
		 * Lists all eleven columns in a different order from the CREATE statement; the row mapper
		 * looks each column up by name, so a query selecting these satisfies it regardless of
		 * order.
		 */
		public static final String [] IndexColumns = new String[]{Columns.ID,Columns.SKINVERSION,Columns.NAME,Columns.SIZE,Columns.DOWNLOAD,Columns.IMAGEURL,Columns.PACKAGENAME,
			Columns.NEEDUPDATE,Columns.SKINSTATUS,Columns.KEYNAME,Columns.INDEXORDERBY};

		public static class Columns {
			public static final String ID = "_id";
			public static final String SKINVERSION = "skinversion";
			public static final String NAME = "name";
			public static final String SIZE = "size";
			public static final String DOWNLOAD = "download";
			public static final String IMAGEURL = "imageurl";
			public static final String PACKAGENAME = "package_name";
			public static final String NEEDUPDATE = "need_update";
			public static final String SKINSTATUS = "skin_status";
			public static final String KEYNAME = "keyname";
			public static final String INDEXORDERBY = "indexorderby";

		}

		/**
		 * Produces "CREATE TABLE IF NOT EXISTS t_theme( _id INTEGER PRIMARY KEY, name TEXT,
		 * ...);"; with _id as primary key, two skins with the same skin_id cannot be two rows. IF
		 * NOT EXISTS makes a call on an existing table do nothing, so a changed column list takes
		 * effect only after getDropSQL.
		 */
		public static String getCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append(TABLE_NAME).append("(").append(" ")
					.append(Columns.ID).append(" ")
					.append("INTEGER PRIMARY KEY").append(", ")
					.append(Columns.NAME).append(" ").append("TEXT")
					.append(", ").append(Columns.SIZE).append(" ")
					.append("TEXT").append(", ").append(Columns.DOWNLOAD)
					.append(" ").append("TEXT").append(", ")
					.append(Columns.IMAGEURL).append(" ").append("TEXT")
					.append(", ").append(Columns.NEEDUPDATE).append(" ")
					.append("INTEGER").append(", ").append(Columns.SKINSTATUS)
					.append(" ").append("INTEGER").append(", ")
					.append(Columns.KEYNAME).append(" ").append("TEXT").append(", ")
					.append(Columns.INDEXORDERBY).append(" ").append("INTEGER").append(", ")
					.append(Columns.SKINVERSION).append(" ").append("INTEGER")
					.append(", ").append(Columns.PACKAGENAME).append(" ")
					.append("TEXT").append(");");
			return "CREATE TABLE IF NOT EXISTS " + builder.toString();
		}

		/**
		 * IF EXISTS lets this run when the table is absent; dropping loses every stored skin row.
		 */
		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}

		public static class ThemeRowMapper implements SQLiteTemplate.RowMapper<ThemeEntity> {

			@Override
			public ThemeEntity mapRow(Cursor cursor, int rowNum) {
				ThemeEntity te = new ThemeEntity();
				te.setSkin_id(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
				te.setSkin_version(cursor.getInt(cursor.getColumnIndex(Columns.SKINVERSION)));
				te.setSize(cursor.getString(cursor.getColumnIndex(Columns.SIZE)));
				te.setName(cursor.getString(cursor.getColumnIndex(Columns.NAME)));
				te.setNeedUpdate(cursor.getInt(cursor.getColumnIndex(Columns.NEEDUPDATE)));
				te.setSkinStatus(cursor.getInt(cursor.getColumnIndex(Columns.SKINSTATUS)));
				te.setDownload(cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD)));
				te.setImage_url(cursor.getString(cursor.getColumnIndex(Columns.IMAGEURL)));
				te.setPackage_name(cursor.getString(cursor.getColumnIndex(Columns.PACKAGENAME)));
				te.setKeyName(cursor.getString(cursor.getColumnIndex(Columns.KEYNAME)));
				te.setIndexOrderBy(cursor.getInt(cursor.getColumnIndex(Columns.INDEXORDERBY)));
				return te;
			}
		}

	}

	public int getSkinStatus() {
		return skinStatus;
	}

	public void setSkinStatus(int skinStatus) {
		this.skinStatus = skinStatus;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	@Override
	public String toString() {
		return "ThemeEntity [skin_id=" + _id + ", download=" + download_url + ", size="
				+ size + ", skin_version=" + skin_version + ", name=" + name
				+ ", image_url=" + image_url + ", package_name=" + package_name
				+ ", indexOrderBy=" + indexOrderBy + ", needUpdate="
				+ needUpdate + ", skinStatus=" + skinStatus + ", keyName="
				+ keyName + "]";
	}
	
	

}
