/*
 * Stores the app's local records in one SQLite database: accounts, themes, the chosen theme,
 * recent @-mention users, drafts, the outgoing send queue and search history. Every access goes
 * through an SQLiteTemplate built over a DatabaseHelper. Reads pass a row mapper, a table, a
 * column set and a parameterised where clause to queryForList, queryForObject or queryForCountNum.
 * Writes fill ContentValues, then update by id or insert, depending on an existence check. Every
 * method that touches the database ends with closeDB, so callers never close anything themselves,
 * and the private upsert helpers run only inside a transaction opened by a public method.
 */
package com.vellefen.sinaweibo.database;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vellefen.sinaweibo.domain.Draft;
import com.vellefen.sinaweibo.domain.SearchWeiboHistory;
import com.vellefen.sinaweibo.domain.ThemeEntity;
import com.vellefen.sinaweibo.domain.Themeuse;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.WeiboQueue;
import com.vellefen.sinaweibo.utils.EncryptUtils;

import java.util.List;

public class SQLiteProviderCommon {
	private DatabaseHelper dbHelper;
	private SQLiteTemplate dbTemplate;

	private SQLiteProviderCommon() {
	}

	private SQLiteProviderCommon(Context c) {
		// The file name and version number are fixed here, and each instance owns its own helper
		// and template.
		dbHelper = new DatabaseHelper(c, "vellefen.db", null, 6);
		dbTemplate = new SQLiteTemplate(dbHelper);
	}

	public SQLiteTemplate getdbTemplate() {
		return this.dbTemplate;
	}

	/**
	 * A fresh provider, with its own helper and template, is built on every call; nothing is
	 * shared between instances.
	 */
	public static SQLiteProviderCommon providerFactory(Context c) {
		return new SQLiteProviderCommon(c);
	}

	// 創建表
	public void createAllTable() {
		// Holds the CREATE statements for all seven tables, which go to the template in one call
		// and are followed by a close.
		String[] sqlStr = { User.UserTable.getCreateSQL(),
				ThemeEntity.Table.getCreateSQL(),
				User.RecentMentionTable.getCreateSQL(),
				Draft.Table.getCreateSQL(), WeiboQueue.Table.getCreateSQL(),
				Themeuse.Table.getCreateSQL(),
				SearchWeiboHistory.Table.getCreateSQL() };
		this.dbTemplate.createDBTable(sqlStr);
		this.dbTemplate.closeDB();
	}

	// 查询用户的搜索记录
	public List<SearchWeiboHistory> getSearchWeiboHistories(String my_uid) {
		// Returns only the given user's rows, newest first by last_modified.
		List<SearchWeiboHistory> searchHistoryList = this.dbTemplate
				.queryForList(
						new SearchWeiboHistory.Table.SearchWeiboHistoryRowMapper(),
						"t_searchhistory",
						SearchWeiboHistory.Table.IndexColumns, "uid=?",
						new String[] { my_uid }, null, null,
						"last_modified DESC", null);
		this.getdbTemplate().closeDB();
		return searchHistoryList;
	}

	/***
	 * 根据某用户的id和 关键字去查询当前id
	 */
	private int getHistoryRecordId(String my_uid, String keywords) {
		// Looks up existing history for one user and keyword, used to decide between update and
		// insert.
		List<SearchWeiboHistory> searchHistoryList = this.dbTemplate
				.queryForList(
						new SearchWeiboHistory.Table.SearchWeiboHistoryRowMapper(),
						"t_searchhistory",
						SearchWeiboHistory.Table.IndexColumns,
						"uid=? AND content=?",
						new String[] { my_uid, keywords }, null, null,
						"last_modified DESC", null);
		// Returns -1 when no row matches. With several matches, the id of the most recently
		// modified row wins because of the DESC ordering.
		return searchHistoryList.isEmpty() ? -1 : searchHistoryList.get(0).id;
	}

	// 查询所有用户
	public List<User> getUserList() {
		// With no selection, every stored account row is returned.
		List<User> sfeList = this.dbTemplate.queryForList(
				new User.UserTable.UserRowMapper(), "t_user",
				User.UserTable.IndexColumns, null, null, null, null, null, null);
		this.getdbTemplate().closeDB();
		return sfeList;
	}

	// 查询所有皮肤
	public List<ThemeEntity> getThemeList() {
		// Ordered by the indexorderby column, so themes come back in their stored display order.
		List<ThemeEntity> sfeList = this.dbTemplate.queryForList(
				new ThemeEntity.Table.ThemeRowMapper(), "t_theme",
				ThemeEntity.Table.IndexColumns, null, null, null, null,
				"indexorderby", null);
		this.getdbTemplate().closeDB();
		return sfeList;
	}

	// 搜索@的人
	public List<User> getMentionUserList(String my_uid, String name) {
		// The name is wrapped in % for a substring match, so "li" becomes "%li%" and also matches
		// "Olivia". A % or _ typed inside name acts as a wildcard as well.
		List<User> mentionUsers = this.dbTemplate.queryForList(
				new User.RecentMentionTable.MentionUserRowMapper(),
				"t_mentions", User.RecentMentionTable.IndexColumns,
				"my_uid=?  AND name LIKE ?", new String[] { my_uid,
						"%" + name + "%" }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return mentionUsers;
	}

	// 查询所有的@的人
	public List<User> getMentionUserList(String my_uid) {
		List<User> mentionUsers = this.dbTemplate.queryForList(
				new User.RecentMentionTable.MentionUserRowMapper(),
				"t_mentions", User.RecentMentionTable.IndexColumns,
				"my_uid=?", new String[] { my_uid }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return mentionUsers;
	}

	// 获得最近@的人
	public List<User> getRecentMentionUserList(String my_uid,
			String recent_flag) {
		// recent_flag is compared as a string, so the caller's value must match the stored text
		// exactly.
		List<User> mentionUsers = this.dbTemplate.queryForList(
				new User.RecentMentionTable.MentionUserRowMapper(),
				"t_mentions", User.RecentMentionTable.IndexColumns,
				"my_uid=? AND recent_flag=?", new String[] { my_uid,
						recent_flag }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return mentionUsers;
	}

	// 搜索
	public List<User> searchMentionUserList(String my_uid, String name) {
		// Runs the same query, with the same substring matching, as the two-argument
		// getMentionUserList.
		List<User> mentionUsers = this.dbTemplate.queryForList(
				new User.RecentMentionTable.MentionUserRowMapper(),
				"t_mentions", User.RecentMentionTable.IndexColumns,
				"my_uid=? AND name LIKE ?", new String[] { my_uid,
						"%" + name + "%" }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return mentionUsers;
	}

	// 查询当前用户草稿箱
	public List<Draft> getDraftList(String uid) {
		// Returns all drafts stored for uid, in no explicit order.
		List<Draft> draftList = this.dbTemplate.queryForList(
				new Draft.Table.DraftRowMapper(), "t_draft",
				Draft.Table.IndexColumns, "uid=? ", new String[] { uid }, null,
				null, null, null);
		this.getdbTemplate().closeDB();
		return draftList;
	}

	// 查询当前用户待发送队列
	public List<WeiboQueue> getWeiboQueueList(String uid) {
		// Returns all queued items for uid, in no explicit order.
		List<WeiboQueue> weiboQueueList = this.dbTemplate.queryForList(
				new WeiboQueue.Table.WeiboQueueRowMapper(),
				"t_queue", WeiboQueue.Table.IndexColumns,
				"uid=? ", new String[] { uid }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return weiboQueueList;
	}

	public int getCountOfWeiboQueue(String uid) {
		// Counts the queue rows for uid without loading them, then closes.
		int count = this.dbTemplate.queryForCountNum("t_queue",
				null, "uid=? ", new String[] { uid }, null, null, null, null);
		this.dbTemplate.closeDB();
		this.getdbTemplate().closeDB();
		return count;
	}

	public int getCountOfDraft(String uid) {
		int count = this.dbTemplate.queryForCountNum("t_draft", null,
				"uid=? ", new String[] { uid }, null, null, null, null);
		this.dbTemplate.closeDB();
		this.getdbTemplate().closeDB();
		return count;
	}

	// 添加账户信息
	public void addAccountEntityList(List<User> user) {
		// Every account is written inside one transaction and committed together once
		// setTransactionSuccessful is followed by endTransaction.
		this.getdbTemplate().getDb(true).beginTransaction();
		for (User ac : user) {
			this.updateOrInsertUser(ac);
		}
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	/**
	 * Upserts one account keyed by _id.
	 */
	private void updateOrInsertUser(User ac) {
		ContentValues cv = new ContentValues();
		cv.put("_id", ac.getId());
		// Email goes into the "name" column and, like the password, through
		// EncryptUtils.encryptBase64 before storage. An empty email, password or token is left out
		// of the values, so an update keeps the stored value and an insert leaves that column
		// unset.
		if (!TextUtils.isEmpty(ac.getEmail())) {
			String encryptedEmail = EncryptUtils.encryptBase64(ac.getEmail());
			cv.put("name", encryptedEmail);
		}
		if (!TextUtils.isEmpty(ac.getPassWord())) {
			String encryptedPassword = EncryptUtils.encryptBase64(ac
					.getPassWord());
			cv.put("password", encryptedPassword);
		}
		if (!TextUtils.isEmpty(ac.getAccessToken())) {
			cv.put("access_token", ac.getAccessToken());
		}
		cv.put("screen_name", ac.getScreen_name());
		cv.put("location", ac.getLocation());
		cv.put("description", ac.getDescription());
		cv.put("domain", ac.getDomain());
		cv.put("gender", ac.getGender());
		cv.put("profile_image_url", ac.getProfile_image_url());
		cv.put("birthday", ac.getBirthday());
		cv.put("url", ac.getUrl());
		cv.put("url_visible", ac.getUrl_visible());
		cv.put("followers_count", ac.getFollowers_count());
		cv.put("friends_count", ac.getFriends_count());
		cv.put("statuses_count", ac.getStatuses_count());
		cv.put("favourites_count", ac.getFavourites_count());
		cv.put("bi_followers_count", ac.getBi_followers_count());
		// An existing _id chooses update over insert, so saving the same account twice never adds
		// a second row.
		boolean result = this.getdbTemplate().isExistsById("t_user",
				String.valueOf(ac.getId()));
		if (result)
			dbTemplate.updateById("t_user", String.valueOf(ac.getId()),
					cv);
		else
			dbTemplate.insert("t_user", cv);
	}

	// 添加皮肤列表
	public void addThemeEntityList(List<ThemeEntity> themeEntity) {
		this.getdbTemplate().getDb(true).beginTransaction();
		for (ThemeEntity te : themeEntity) {
			this.addOrUpdateThemeEntity(te);
		}
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加草稿箱队列
	public void addDraftList(List<Draft> listDraft) {
		this.getdbTemplate().getDb(true).beginTransaction();
		for (Draft draft : listDraft) {
			this.updateOrInsertDraft(draft);
		}
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加待发送列表
	public void addWeiboQueueList(List<WeiboQueue> listWeiboQueue) {
		this.getdbTemplate().getDb(true).beginTransaction();
		for (WeiboQueue wq : listWeiboQueue) {
			this.updateOrInsertToSendQueue(wq);
		}
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加或者更新待发送队列
	private void updateOrInsertToSendQueue(WeiboQueue wq) {
		ContentValues cv = new ContentValues();
		cv.put("content", wq.getContent());
		cv.put("imagepath", wq.getImagePath());
		cv.put("uid", wq.getUid());
		cv.put("send_type", wq.getType());
		cv.put("send_time", wq.getDate());
		cv.put("reweetstatus_id", wq.getReweetstatus_id());
		cv.put("reweetstatus_content",
				wq.getReweetstatus_content());
		cv.put("reweetstatus_iscomment",
				wq.getReweetstatus_iscomment());
		cv.put("comment", wq.getComment());
		cv.put("comment_id", wq.getComment_id());
		cv.put("comment_ori", wq.getComment_ori());
		cv.put("oregrationstatus_id",
				wq.getOregrationstatus_id());
		cv.put("without_mention", wq.getWithout_mention());
		// Existence is checked with the id and uid pair, while the update itself targets the id
		// alone.
		boolean result = this.getdbTemplate().isExistsById(
				"t_queue",
				new String[] { String.valueOf(wq.getId()),
						String.valueOf(wq.getUid()) });
		if (result)
			dbTemplate.updateById("t_queue",
					String.valueOf(wq.getId()), cv);
		else
			dbTemplate.insert("t_queue", cv);
	}

	// 添加@
	public void addMentionUserList(List<User> mentionUsers, String uid) {
		// Every mention user is written under the owner uid inside one transaction.
		this.getdbTemplate().getDb(true).beginTransaction();
		for (User mu : mentionUsers) {
			this.updateOrInsertRecentUser(mu, uid);

		}
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加用户信息
	public void addAccountEntity(User ac) {
		this.getdbTemplate().getDb(true).beginTransaction();
		this.updateOrInsertUser(ac);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加搜索历史列表
	public void addSearchHistoryEntities(List<SearchWeiboHistory> lswh) {
		// Each history entry is upserted by user and keyword. For example, uid 7 and "cat" first
		// get id -1, so a row is inserted; saving "cat" again later finds that row's id and only
		// updates last_modified.
		this.getdbTemplate().getDb(true).beginTransaction();
		for (SearchWeiboHistory sh : lswh) {
			ContentValues cv = new ContentValues();
			cv.put("uid", sh.uid);
			cv.put("content", sh.keywords);
			cv.put("last_modified", sh.lastModified);
			int id = this.getHistoryRecordId(String.valueOf(sh.uid),
					sh.keywords);
			if (id >= 0)
				dbTemplate.updateById("t_searchhistory",
						String.valueOf(id), cv);
			else
				dbTemplate.insert("t_searchhistory", cv);
		}
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加搜索历史
	public void addSearchHistoryEntity(SearchWeiboHistory swh) {
		// Performs the single-entry form of the same upsert, inside its own transaction.
		this.getdbTemplate().getDb(true).beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("uid", swh.uid);
		cv.put("content", swh.keywords);
		cv.put("last_modified", swh.lastModified);
		int id = this.getHistoryRecordId(String.valueOf(swh.uid), swh.keywords);
		if (id >= 0)
			dbTemplate.updateById("t_searchhistory",
					String.valueOf(id), cv);
		else
			dbTemplate.insert("t_searchhistory", cv);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加用户选择的皮肤
	public void addThemeUseEntity(Themeuse tu) {
		this.getdbTemplate().getDb(true).beginTransaction();
		ContentValues cv = new ContentValues();
		// The chosen-theme table is keyed by the theme id, so reselecting a theme rewrites its
		// name in place.
		cv.put("_id", tu.getTheme_id());
		cv.put("themename", tu.getTheme_name());
		if (this.getdbTemplate().isExistsById("t_themeuse",
				String.valueOf(tu.getTheme_id())))
			dbTemplate.updateById("t_themeuse",
					String.valueOf(tu.getTheme_id()), cv);
		else
			dbTemplate.insert("t_themeuse", cv);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	/**
	 * Saves one theme inside its own transaction, through the same upsert as addThemeEntityList.
	 */
	public void addThemeEntity(ThemeEntity te) {
		this.getdbTemplate().getDb(true).beginTransaction();
		this.addOrUpdateThemeEntity(te);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	/**
	 * Upserts one theme keyed by skin id. Every column is written on both update and insert.
	 */
	private void addOrUpdateThemeEntity(ThemeEntity te) {
		ContentValues cv = new ContentValues();
		cv.put("_id", te.getSkin_id());
		cv.put("skinversion", te.getSkin_version());
		cv.put("size", te.getSize());
		cv.put("package_name", te.getPackage_name());
		cv.put("name", te.getName());
		cv.put("need_update", te.getNeedUpdate());
		cv.put("skin_status", te.getSkinStatus());
		cv.put("imageurl", te.getImage_url());
		cv.put("download", te.getDownload());
		cv.put("keyname", te.getKeyName());
		cv.put("indexorderby", te.getIndexOrderBy());
		if (this.getdbTemplate().isExistsById("t_theme",
				String.valueOf(te.getSkin_id())))
			dbTemplate.updateById("t_theme",
					String.valueOf(te.getSkin_id()), cv);
		else
			dbTemplate.insert("t_theme", cv);
	}

	/**
	 * Applies whatever columns the caller put into cv to the theme row with that skin id, inside a
	 * transaction. It creates no row when none exists.
	 */
	public void updateThemeEntity(int skinId, ContentValues cv) {
		this.getdbTemplate().getDb(true).beginTransaction();
		dbTemplate.updateById("t_theme", String.valueOf(skinId), cv);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 添加草稿箱
	public void addDraft(Draft draft) {
		this.getdbTemplate().getDb(true).beginTransaction();
		this.updateOrInsertDraft(draft);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();

	}

	/**
	 * Besides the text and image path, saves the crop rectangle (startX, startY, width, height)
	 * and the location of the draft.
	 */
	private void updateOrInsertDraft(Draft draft) {
		ContentValues cv = new ContentValues();
		cv.put("content", draft.getContent());
		cv.put("imagepath", draft.getImage_path());
		cv.put("uid", draft.getUid());
		cv.put("imagealreadycut", draft.getImageAlreadyCut());
		cv.put("startX", draft.getStartX());
		cv.put("startY", draft.getStartY());
		cv.put("width", draft.getWidth());
		cv.put("height", draft.getHeight());
		cv.put("latitude", draft.getLatitude());
		cv.put("longitude", draft.getLongitude());
		// Finds an existing draft by the id and uid pair, then updates it by id alone. A draft
		// whose id is not yet stored is inserted without that id.
		boolean result = this.getdbTemplate().isExistsById(
				"t_draft",
				new String[] { String.valueOf(draft.getId()),
						String.valueOf(draft.getUid()) });
		if (result)
			dbTemplate.updateById("t_draft",
					String.valueOf(draft.getId()), cv);
		else
			dbTemplate.insert("t_draft", cv);
	}

	// 添加发送队列
	public void addWeiboQueue(WeiboQueue wq) {
		this.getdbTemplate().getDb(true).beginTransaction();
		this.updateOrInsertToSendQueue(wq);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	// 改变recent_flag
	public void changeRecentFlag(User mu, String uid) {
		// Runs the same upsert as addMentionUserList, used to store a changed recent_flag for one
		// user.
		this.getdbTemplate().getDb(true).beginTransaction();
		this.updateOrInsertRecentUser(mu, uid);
		this.getdbTemplate().getDb(true).setTransactionSuccessful();
		this.getdbTemplate().getDb(true).endTransaction();
		this.getdbTemplate().closeDB();
	}

	/**
	 * Upserts one mention user for owner uid, including its recent_flag. The follower count is
	 * stored in the column spelled follerws_count.
	 */
	private void updateOrInsertRecentUser(User mu, String uid) {
		ContentValues cv = new ContentValues();
		cv.put("_id", mu.getId());
		cv.put("name", mu.getScreenName());
		cv.put("follerws_count", mu.getFollowers_count());
		cv.put("my_uid", uid);
		cv.put("image_url", mu.getProfile_image_url());
		cv.put("recent_flag", mu.getRecent_flag());
		// The lookup uses both the mentioned user's id and the owner uid, so the same person can
		// have rows under different owners.
		boolean result = this.getdbTemplate().isExistsById(
				"t_mentions",
				new String[] { String.valueOf(mu.getId()), uid });
		if (result)
			dbTemplate.updateById("t_mentions",
					String.valueOf(mu.getId()), cv);
		else
			dbTemplate.insert("t_mentions", cv);
	}

	public boolean removeUserById(String id) {
		// Returns true when at least one row with that id was deleted.
		boolean flag = this.dbTemplate.deleteById("t_user", id) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean removeThemeById(String id) {
		boolean flag = this.dbTemplate.deleteById("t_theme", id) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean removeMentionUserId(String id) {
		boolean flag = this.dbTemplate.deleteById("t_mentions", id) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean removeDraftById(String id) {
		boolean flag = this.dbTemplate.deleteById("t_draft", id) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean removeWeiboQueueById(String id) {
		boolean flag = this.dbTemplate.deleteById("t_queue", id) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean removeWeiboHistoryById(String id) {
		boolean flag = this.dbTemplate.deleteById(
				"t_searchhistory", id) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean removeWeiboHistoryByUserId(String userId) {
		// Removes every history row of the user by matching the uid column, and returns true when
		// at least one was removed.
		int num = this.dbTemplate.deleteByField(
				"t_searchhistory", "uid",
				userId);
		this.dbTemplate.closeDB();
		return num > 0;
	}

	public boolean updateUserById(String userId, ContentValues cv) {
		// Returns true when the update changed at least one row.
		boolean flag = dbTemplate.updateById("t_user", String.valueOf(userId), cv) > 0;
		this.dbTemplate.closeDB();
		return flag;
	}

	public boolean updateThemeById(String themeId, ContentValues cv) {
		// Unlike updateUserById, the boolean comes from closeDB, not from the number of rows
		// updated.
		dbTemplate.updateById("t_theme", String.valueOf(themeId), cv);
		return this.dbTemplate.closeDB();
	}

	// 根据id查询相应的表中记录是否存在
	public boolean isObjectExist(String table, String id) {
		// The table name is passed through as given, so any table keyed by _id can be checked.
		boolean exist = dbTemplate.isExistsById(table, id);
		this.dbTemplate.closeDB();
		return exist;
	}

	// 根据id查询User
	public User findUserById(String id) {
		// Looks up the account by its _id and closes before returning the mapped row.
		User ac = dbTemplate.queryForObject(new User.UserTable.UserRowMapper(),
				"t_user", User.UserTable.IndexColumns, "_id=?",
				new String[] { id }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return ac;
	}

	// 根据皮肤id查询
	public Themeuse findThemeUseById(String themeid) {
		// Looks up the chosen-theme record by its theme id.
		Themeuse tu = dbTemplate.queryForObject(
				new Themeuse.Table.ThemeuseRowMapper(),
				"t_themeuse", Themeuse.Table.IndexColumns, "_id=?",
				new String[] { themeid }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return tu;

	}

	// 根据皮肤id查询
	public ThemeEntity findThemeById(String id) {
		ThemeEntity ac = dbTemplate.queryForObject(
				new ThemeEntity.Table.ThemeRowMapper(), "t_theme",
				ThemeEntity.Table.IndexColumns, "_id=?", new String[] { id },
				null, null, null, null);
		this.getdbTemplate().closeDB();
		return ac;
	}

	// 根据@用户id查询
	public User findMentionUserById(String id) {
		// Matches on _id only, not on the owner uid, so the mapper receives whichever row the
		// query returns first.
		User mu = dbTemplate.queryForObject(
				new User.RecentMentionTable.MentionUserRowMapper(),
				"t_mentions", User.RecentMentionTable.IndexColumns,
				"_id=?", new String[] { id }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return mu;
	}

	// 根据草稿箱Id查询
	public Draft findDraftById(String id) {
		// Looks up the draft by its own _id, with no uid filter.
		Draft df = dbTemplate.queryForObject(new Draft.Table.DraftRowMapper(),
				"t_draft", Draft.Table.IndexColumns, "_id=?",
				new String[] { id }, null, null, null, null);
		this.getdbTemplate().closeDB();
		return df;
	}

}
