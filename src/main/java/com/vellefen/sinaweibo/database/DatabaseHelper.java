/*
 * Creates the app's seven tables on first open. On any version change it drops four of them and
 * runs onCreate again.
 */
package com.vellefen.sinaweibo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellefen.sinaweibo.domain.Draft;
import com.vellefen.sinaweibo.domain.SearchWeiboHistory;
import com.vellefen.sinaweibo.domain.ThemeEntity;
import com.vellefen.sinaweibo.domain.Themeuse;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.WeiboQueue;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(User.UserTable.getCreateSQL());
		db.execSQL(ThemeEntity.Table.getCreateSQL());
		db.execSQL(User.RecentMentionTable.getCreateSQL());
		db.execSQL(Draft.Table.getCreateSQL());
		db.execSQL(WeiboQueue.Table.getCreateSQL());
		db.execSQL(Themeuse.Table.getCreateSQL());
		db.execSQL(SearchWeiboHistory.Table.getCreateSQL());
	}

	/**
	 * 列有变化的表先删除再重建；帐号、@的人和草稿保留
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ThemeEntity.Table.getDropSQL());
		db.execSQL(WeiboQueue.Table.getDropSQL());
		db.execSQL(Themeuse.Table.getDropSQL());
		db.execSQL(SearchWeiboHistory.Table.getDropSQL());
		// onCreate re-runs every create statement, so the statements for the three kept tables
		// must tolerate an existing table, as Draft's CREATE TABLE IF NOT EXISTS does. The version
		// numbers passed in are not consulted.
		onCreate(db);
	}
}
