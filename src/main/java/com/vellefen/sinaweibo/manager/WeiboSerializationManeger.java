package com.vellefen.sinaweibo.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.ShortLongLinks;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches per-account data in app-private files using Java serialization. All write methods except
 * writeShortLongLinks return at once and do the write on a shared pool. Restore methods read
 * synchronously and return null on any failure.
 */
public class WeiboSerializationManeger implements Serializable {
	
	private static final long serialVersionUID = -1040437570013282034L;
    /**
     * With four worker threads, two writes queued for the same file are not ordered against each
     * other. A restore right after a write may still see the earlier file.
     */
    private static ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    
	/**
	 * Stores channels in weicochannel.ser, one file shared by all accounts; any failure is dropped
	 * without a trace.
	 */
	public static void writeChannelData(final Context context,
			final String channels) {
			
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fo;
				try {
					// Any mode without MODE_APPEND truncates the file, so each write replaces the
					// whole previous cache.
					fo =  context.openFileOutput(
							"weicochannel.ser", Context.MODE_WORLD_READABLE);
					ObjectOutputStream os = new ObjectOutputStream(fo);
					
					os.writeObject(channels);
					os.close();
					fo.close();
				} catch (Exception e) {
				}
			}
		};
		
		mExecutor.execute(r);
	}

	public static String restoreChannelData(Context context) {
		String string = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(
					"weicochannel.ser");
			// The ObjectInputStream constructor reads the stream header, so a missing, empty or
			// truncated file throws here and the method returns null.
			ObjectInputStream is = new ObjectInputStream(fi);
            // A file holding only the header leaves nothing available and also yields null.
            if(fi!=null&&fi.available()>0){
            	string = (String) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			string = null;
		}
		return string;
	}

	public static void writeADData(final Context context,
			final String channels) {
			
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fo;
				try {
					fo =  context.openFileOutput(
							"vellefen_ad.ser", Context.MODE_WORLD_READABLE);
					ObjectOutputStream os = new ObjectOutputStream(fo);
					
					os.writeObject(channels);
					os.close();
					fo.close();
				} catch (Exception e) {
					Log.w("e", e);
				}
			}
		};
		
		mExecutor.execute(r);
	}

	/**
	 * Same read rules as restoreChannelData, applied to vellefen_ad.ser.
	 */
	public static String restoreADData(Context context) {
		String string = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(
					"vellefen_ad.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	string = (String) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			string = null;
		}
		return string;
	}
	
	public static void writeMetionsStatus(final Context context,
			final Statuses list) {
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fo;
				try {
					// File names start with the current account id; for example, id 123 gives
					// "123.metionstatus.ser", so accounts never share these caches.
					fo = context.openFileOutput(
							Utils.getUserId(context) + ".metionstatus.ser",
							Context.MODE_PRIVATE);

					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		mExecutor.execute(r);
	}

	/**
	 * Returns null when the file is missing, unreadable or holds another type; the exception is
	 * only printed.
	 */
	public static Statuses restoreMetionsStatus(Context context) {
		Statuses list = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(Utils.getUserId(context)
					+ ".metionstatus.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	list = (Statuses) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Comments restoreCommentToMe(Context context) {
		Comments commentList = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(Utils.getUserId(context)
					+ ".commenttome.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	commentList = (Comments) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentList;
	}

	public static void writeCommentToMe(final Context context, 
			final Comments commentList) {
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				FileOutputStream fo;
				try {
					fo = context.openFileOutput(
							Utils.getUserId(context) + ".commenttome.ser", Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(commentList);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		mExecutor.execute(r);
	}

	public static void writeDirectMessageForUserList(final Context context,
			final Users users) {
	
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fo;
				try {
					fo = context.openFileOutput(
							Utils.getUserId(context) + ".directmassage.ser", Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(users);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mExecutor.execute(r);
	}
	

	public static Users restoreDirectMessage(Context context) {
		Users list = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(Utils.getUserId(context)
					+ ".directmassage.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	list = (Users) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void writeFriendsStatus(final Context context,
			final Statuses list) {
	
		Runnable r = new Runnable() {

			@Override
			public void run() {
				FileOutputStream fo;
				try {
					// A null list skips the write and keeps the previous cache. The other write
					// methods serialize null, which restores as null.
					if (list != null) {
						fo = context.openFileOutput(
								Utils.getUserId(context) + ".friendstatus.ser",
								Context.MODE_PRIVATE);
						ObjectOutputStream so = new ObjectOutputStream(fo);
						so.writeObject(list);
						so.close();
						fo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		mExecutor.execute(r);
		
	}

	public static Statuses restoreFriendsStatus(Context context) {
		Statuses list = null;
		list = restoreFriendsStatus(Utils.getUserId(context), context);
		return list;
	}
    
	/**
	 * Reads the friend timeline cached for any account id, not only the current one.
	 */
	public static Statuses restoreFriendsStatus(long uid,Context context){
		Statuses list = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(uid
					+ ".friendstatus.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	list = (Statuses) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static void writeFriendsStatus(final Context context,
			final Statuses list, final long groupId) {
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				FileOutputStream fo;
				try {
					// Each group gets its own cache named "<account>.<group>.ser"; for example,
					// account 123 and group 45 give "123.45.ser".
					fo = context.openFileOutput(Utils.getUserId(context) + "."
							+ groupId + ".ser", Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		mExecutor.execute(r);
	}

	public static Statuses restoreFriendsStatus(Context context, long groupId) {
		Statuses list = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(Utils.getUserId(context) + "."
					+ groupId + ".ser");
			ObjectInputStream is = new ObjectInputStream(fi);
			
            if(fi!=null&&fi.available()>0){
            	list = (Statuses) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	public static void writeLoginUserStatus(final Context context,
			final Statuses list) {
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fo;
				try {
					fo = context.openFileOutput(Utils.getUserId(context)
							+ ".usertimeline.ser", Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mExecutor.execute(r);
	}

	public static Statuses restoreLoginUserStatuse(Context context) {
		Statuses list = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(Utils.getUserId(context)
					+ ".usertimeline.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	list = (Statuses) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void writeGroupsInfo(final Context context,
			final Groups groups) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fo;
				try {
					fo = context.openFileOutput(
							Utils.getUserId(context) + ".friendships.ser", Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(groups);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mExecutor.execute(r);
	}

	public static Groups restoreGroupsInfo(Context context) {
		Groups groups = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(
					Utils.getUserId(context) + ".friendships.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	groups = (Groups) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}
	
	/**
	 * Runs on the caller's thread, unlike the other writes, and blocks until the file is written.
	 */
	public static void writeShortLongLinks(Context context,
            LinkedHashMap<String, ShortLongLinks> linkMap){
		FileOutputStream fo;
		try {
			fo = context.openFileOutput(
					Utils.getUserId(context) + ".short_long_links.ser", Context.MODE_PRIVATE);
			ObjectOutputStream so = new ObjectOutputStream(fo);
			so.writeObject(linkMap);
			so.close();
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
	}
	
    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String,ShortLongLinks> restoreShortLongLinks(
            Context context) {
    	LinkedHashMap<String,ShortLongLinks> linkMap = null;
		FileInputStream fi;
		try {
			fi = context.openFileInput(
					Utils.getUserId(context) + ".short_long_links.ser");
			ObjectInputStream is = new ObjectInputStream(fi);
            if(fi!=null&&fi.available()>0){
            	// The cast is unchecked, so key and value types are not verified here; a mismatch
            	// surfaces only when entries are used.
            	linkMap = (LinkedHashMap<String,ShortLongLinks>) is.readObject();
            }
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return linkMap;
	}

	/**
	 * Stores the counters in the prefs "unread_count" under the keys MESSAGE_ITEMS[0..5] (the
	 * keys MorePageFragment writes), plus the notifier's pid. Runs on the caller's thread, so the
	 * values are stored before a following process kill.
	 */
	public static void writeUnreadCount(Context context, UnreadCount unreadCount) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"unread_count", Context.MODE_MULTI_PROCESS).edit();
		editor.putInt(Constant.WeiboInforConst.MESSAGE_ITEMS[0], unreadCount.getStatus());
		editor.putInt(Constant.WeiboInforConst.MESSAGE_ITEMS[1], unreadCount.getMentionStatus());
		editor.putInt(Constant.WeiboInforConst.MESSAGE_ITEMS[2], unreadCount.getCmt());
		editor.putInt(Constant.WeiboInforConst.MESSAGE_ITEMS[3], unreadCount.getDm());
		editor.putInt(Constant.WeiboInforConst.MESSAGE_ITEMS[4], unreadCount.getFollower());
		editor.putInt(Constant.WeiboInforConst.MESSAGE_ITEMS[5], unreadCount.getMentionCmt());
		editor.putInt("process_id", unreadCount.processId);
		editor.commit();
	}

	/**
	 * Never returns null; missing counters read as 0.
	 */
	public static UnreadCount restoreUnreadCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("unread_count",
				Context.MODE_MULTI_PROCESS);
		UnreadCount unreadCount = new UnreadCount();
		unreadCount.setStatus(sp.getInt(Constant.WeiboInforConst.MESSAGE_ITEMS[0], 0));
		unreadCount.setMentionStatus(sp.getInt(Constant.WeiboInforConst.MESSAGE_ITEMS[1], 0));
		unreadCount.setCmt(sp.getInt(Constant.WeiboInforConst.MESSAGE_ITEMS[2], 0));
		unreadCount.setDm(sp.getInt(Constant.WeiboInforConst.MESSAGE_ITEMS[3], 0));
		unreadCount.setFollower(sp.getInt(Constant.WeiboInforConst.MESSAGE_ITEMS[4], 0));
		unreadCount.setMentionCmt(sp.getInt(Constant.WeiboInforConst.MESSAGE_ITEMS[5], 0));
		unreadCount.processId = sp.getInt("process_id", 0);
		return unreadCount;
	}
}
