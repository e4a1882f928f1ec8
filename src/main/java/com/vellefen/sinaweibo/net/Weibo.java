/*
 * Static calls that each send one request to a URL the caller gives, through the shared
 * HttpAccessUtil, then parse the JSON reply into a domain object. Each request runs synchronously
 * on the calling thread and passes null as the token argument. Most methods print and swallow
 * request or parse failures and return null, so null stands for both "no body" and "failed".
 * getUserInfo throws both kinds of failure, and handleCommentRequest throws only request failures.
 * In the handle methods, the isSent flag picks POST over GET.
 */
package com.vellefen.sinaweibo.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.DirectMessages;
import com.vellefen.sinaweibo.domain.Favorite;
import com.vellefen.sinaweibo.domain.Favorites;
import com.vellefen.sinaweibo.domain.Group;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.IDs;
import com.vellefen.sinaweibo.domain.Locations;
import com.vellefen.sinaweibo.domain.ShortLongLinks;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.Trends;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that call the Weibo API and parse the responses into domain objects.
 */
public class Weibo {
    
    /**
     * Singleton shared by every method. Unlike AsyncWeiboRunner, these calls pass null rather than
     * the stored access token.
     */
    private static HttpAccessUtil httpAccessUtil = HttpAccessUtil.getInstance();
    /**
     * @return Statuses
     */
    public static Statuses getStatuses(Context context, WeiboParameters params,String url) {
        Statuses statuses = null;
        try {
            String result = httpAccessUtil.request(context, url, params, "GET",
                    null);
            // A null body skips parsing and returns null. A body that is not a JSON object throws
            // JSONException, which is printed and also yields null.
            statuses = (result == null ? null : new Statuses(new JSONObject(
                    result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statuses;
    }

    /**
     * @return Status
     */
    public static Status getStatus(Context context, WeiboParameters params,String url) {
        Status status = null;
        try {
            String result = httpAccessUtil.request(context, url, params, "GET",
                    null);
            // Same flow as getStatuses, but the body is parsed as one Status object.
            status = (result == null ? null : new Status(new JSONObject(result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
    
    
    public static Statuses getHotStatuses(Context context, WeiboParameters params,String url) {
    	Statuses statuses = null;
    	try {
    		String result = httpAccessUtil.request(context, url, params, "GET", null);
    		// Logs the whole raw reply at warn level under the tag "hotrepost" before parsing.
    		Log.w("hotrepost","hot repost :" + result);
    		// Unlike getStatuses, this body must be a top-level JSON array. An object body such as
    		// {"statuses":[...]} throws JSONException here, and the method returns null.
    		statuses = (result == null ? null : new Statuses(new JSONArray(result)));
    	} catch (WeiboException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return statuses;
    }
    
    public static Locations getLocationImage(Context context, WeiboParameters params,String url){
    	Locations locations = null;
    	try{
    		String result = httpAccessUtil.request(context, url, params, "GET", null);
    		locations = (result == null ? null : new Locations(new JSONObject(result)));
    	}catch(Exception e){
        	return null;
        }
    	return locations;
    }

    public static Status handleStatusRequest(Context context,
            WeiboParameters params, String url, boolean isSent) {
        Status status = null;
        String httpMethod;
        // true sends the same params as POST; false sends them as GET.
        if (isSent) {
            httpMethod = "POST";
        } else {
            httpMethod = "GET";
        }
        try {
            String result = httpAccessUtil.request(context, url, params,
                    httpMethod, null);
            status = (result == null ? null : new Status(new JSONObject(result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Overload that also sends an image. The request still goes out as GET when isSent is false.
     */
    public static Status handleStatusRequest(Context context,
            WeiboParameters params, String url, Bitmap bitmap, boolean isSent) {
        Status status = null;
        String httpMethod;
        if (isSent) {
            httpMethod = "POST";
        } else
            httpMethod = "GET";
        try {
            String result = httpAccessUtil.request(context, url, params,
                    bitmap, httpMethod, null);
            status = (result == null ? null : new Status(new JSONObject(result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
    
    public static IDs getStatusIDs(Context context, WeiboParameters params, String url){
    	IDs ds = null;
    	try {
    		String result = httpAccessUtil.request(context, url, params, "GET", null);
    		ds = (result == null ? null : new IDs(new JSONObject(result)));
    	} catch(Exception e){
    		e.printStackTrace();
    	}
		return ds;
    }
    
    /**
     * get some Comments
     * 
     * @return Comments
     */
    public static Comments getComments(Context context, WeiboParameters params,String url) {
        Comments comments = null;
        try {
            String result = httpAccessUtil.request(context, url, params, "GET",
                    null);
            // Comments are parsed from a JSON object, like the status lists.
            comments = (result == null ? null : new Comments(new JSONObject(
                    result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * Request failures reach the caller as WeiboException, but a malformed body is swallowed. A
     * null result therefore means either a null body or bad JSON.
     */
    public static Comment handleCommentRequest(Context context,
            WeiboParameters params, String url, boolean isSent)
            throws WeiboException {
        Comment comment = null;
        String httpMethod;
        if (isSent) {
            httpMethod = "POST";
        } else {
            httpMethod = "GET";
        }
        String result = httpAccessUtil.request(context, url, params,
                httpMethod, null);
        // The null check comes first because new JSONObject(null) would throw rather than return
        // an empty object.
        if(result != null){
             try {
                  comment = new Comment(new JSONObject(result));
             } catch (JSONException e) {
                  e.printStackTrace();
             }
        }
        return comment;
    }

    /**
     * get a user's information
     * 
     * @return User
     */
    public static User getUserInfo(Context context, WeiboParameters params,String url)
            throws WeiboException, JSONException {
        // No catch here: both WeiboException and JSONException go to the caller. The method
        // returns null only when the body itself is null.
        User user = null;
        final String result = httpAccessUtil.request(context, url, params,
                "GET", null);
        if(result != null){
            user = new User(new JSONObject(result));
        }
        return user;
    }

    public static Users getUsers(Context context, WeiboParameters params, String url){
    	Users users = null;
    	try{
    		String result = httpAccessUtil.request(context, url, params, "GET", null);
    		// Parsed from a JSON object, unlike the two search methods below, which expect an
    		// array.
    		users = (result == null ? null : new Users(new JSONObject(result)));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return users;
    }
    
    public static Users getSearchUsers(Context context, WeiboParameters params, String url){
    	Users users = null;
    	try{
    	String result = httpAccessUtil.request(context, url, params, "GET", null);
    	// Search results come as a bare JSON array, so the Users array constructor is used.
    	users = (result == null ? null : new Users(new JSONArray(result)));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return users;
    }
    
    public static Users getSearchAtUsers(Context context, WeiboParameters params, String url){
    	Users users = null;
    	try{
    		String result = httpAccessUtil.request(context, url, params, "GET", null);
    		// Differs from getSearchUsers only by passing true as the second argument of the Users
    		// constructor.
    		users = (result == null ? null : new Users(new JSONArray(result), true));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return users;
    }
    
    /**
     * isSent selects POST or GET. Any failure, runtime ones included, is printed and gives null.
     */
    public static User handleUserRequest(Context context, WeiboParameters params, String url, boolean isSent){
    	String httpMethod = null;
    	if(isSent){
    		httpMethod = "POST";
    	}else{
    		httpMethod = "GET";
    	}
    	User user = null;
    	try{
    		String result = httpAccessUtil.request(context, url, params, httpMethod, null);
    		user = result == null ? null : new User(new JSONObject(result));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return user;
    }
    
    /**
     * Image overload with no isSent flag: it always uses POST.
     */
    public static User handleUserRequest(Context context, WeiboParameters params, String url, Bitmap binaryFile){
    	User user = null;
    	try{
    		String result = httpAccessUtil.request(context, url, params, binaryFile, "POST", null);
    		user = result == null ? null : new User(new JSONObject(result));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return user;
    }
    
    public static DirectMessages getDirectMessageList(Context context,WeiboParameters params, String url){
    	DirectMessages dms = null;
    	try {
            String result = httpAccessUtil.request(context, url, params, "GET", null);
            // Direct message lists are parsed from a JSON object. Other runtime exceptions are not
            // caught here and reach the caller.
            dms = (result == null ? null : new DirectMessages(new JSONObject(result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dms;
    }
    
    public static DirectMessage handleDirectMessageReqeust(Context context, WeiboParameters params, String url, boolean isSent){
    	DirectMessage dm = null;
    	String httpMethod = null;
    	if(isSent){
    		httpMethod = "POST";
    	}else{
    		httpMethod = "GET";
    	}
    	try{
    		// The verb comes from isSent, as in the other handle methods. The reply is parsed as a
    		// single DirectMessage.
    		String result = httpAccessUtil.request(context, url, params, httpMethod, null);
    		dm = (result == null ? null : new DirectMessage(new JSONObject(result)));
    	} catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return dm;
    }
    
    public static Groups getGroupList(Context context,WeiboParameters params, String url){
    	Groups groups = null;
    	try {
            String result = httpAccessUtil.request(context, url, params, "GET", null);
            // Group lists are parsed from a JSON object.
            groups = (result == null ? null : new Groups(new JSONObject(result)));
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groups;
    }
    

    public static Group handleGroupRequest(Context context, WeiboParameters params, String url, boolean isSent){
    	Group group = null;
    	String httpMethod = null;
    	if(isSent){
    		httpMethod = "POST";
    	}else{
    		httpMethod = "GET";
    	}
    	try{
    		String result = httpAccessUtil.request(context, url, params, httpMethod, null);
        	// Any exception, including one thrown by the Group constructor, is swallowed and gives
        	// null.
        	group = result == null ? null : new Group(new JSONObject(result));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return group;
    }
    
    
    /**
     * Always uses POST. The reply counts as success when its "result" field is "true", in any
     * case, or its "response" field is exactly "ok".
     */
    public static boolean handleResult(Context context, WeiboParameters params,String url){
    	
       	try {
            String result = httpAccessUtil.request(context, url, params, "POST", null);
            // A null or empty body skips parsing and falls through to false.
            if(!TextUtils.isEmpty(result)){
            	JSONObject json = new JSONObject(result);
            	// result is reused to hold the field value. optString gives "" for a missing key,
            	// so an absent field never matches.
            	result = json.optString("result");
            	String response = json.optString("response");
            	// Worked cases: {"result":"TRUE"} gives true; {"response":"ok"} gives true;
            	// {"response":"OK"} gives false, because equals is case-sensitive.
            	return "true".equalsIgnoreCase(result) || "ok".equals(response);
            }
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return false;
    }
    public static Favorites getFavorites(Context context,WeiboParameters params, String url){
    	Favorites favs = null;
    	try {
            String result = httpAccessUtil.request(context, url, params, "GET", null);
            // A broad catch, so a failure of any kind gives null.
            favs = (result == null ? null : new Favorites(new JSONObject(result)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favs;
    }
    
    /**
     * Same POST or GET choice as the other handle methods. The reply is parsed as a single
     * Favorite.
     */
    public static Favorite handleFavoriteReqeust(Context context,WeiboParameters params, String url, boolean isSent){
    	Favorite fav = null;
    	String httpMethod = null;
    	if(isSent){
    		httpMethod = "POST";
    	}else{
    		httpMethod = "GET";
    	}
    	try{
	    	String result = httpAccessUtil.request(context, url, params, httpMethod, null);
	    	fav = result == null ? null : new Favorite(new JSONObject(result));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return fav;
    }
    
    public static UnreadCount getUnreadCount(Context context,WeiboParameters params, String url){
    	UnreadCount unread = null;
    	try {
            String result = httpAccessUtil.request(context, url, params, "GET", null);
            // The unread counters are parsed from a JSON object.
            unread = (result == null ? null : new UnreadCount(new JSONObject(result)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unread;
    }
    
    /**
     * Same flow as handleUserRequest with the isSent flag: the reply is parsed as a User.
     */
    public static User handleAccountRequest(Context context, WeiboParameters params, String url, boolean isSent){
    	User user = null;
    	String httpMethod = null;
    	if(isSent){
    		httpMethod = "POST";
    	}else{
    		httpMethod = "GET";
    	}
    	try{
    		String result = httpAccessUtil.request(context, url, params, httpMethod, null);
            user = (result == null ? null : new User(new JSONObject(result)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
    
    public static Trends getTrends(Context context,WeiboParameters params, String url){
    	Trends trends = null;
    	try {
            String result = httpAccessUtil.request(context, url, params, "GET", null);
            // Trends arrive as a top-level JSON array.
            trends = (result == null ? null : new Trends(new JSONArray(result)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trends;
    }
    
    public static List<ShortLongLinks> getShortLongLinkList(Context context,WeiboParameters params, String url){
    	List<ShortLongLinks> sLLinkList = null;
    	try {
            String result = httpAccessUtil.request(context, url, params, "GET", null);
            // The reply object goes to parseShortLongLinkJson. Only a null body gives a null list.
            sLLinkList = (result == null ? null : parseShortLongLinkJson(new JSONObject(result)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sLLinkList;
    }

    /**
     * Builds the list from the "urls" array. It returns an empty list, never null, when that key
     * is missing, holds JSON null, is not an array, or is empty.
     */
    private static List<ShortLongLinks> parseShortLongLinkJson(JSONObject json){
    	List<ShortLongLinks> sLLinkList = new ArrayList<ShortLongLinks>();
        // isNull is true both for a missing key and for an explicit null, so {} and {"urls":null}
        // both give an empty list.
        if(!json.isNull("urls")){
            JSONArray jsonArray = json.optJSONArray("urls");
            if(jsonArray != null && jsonArray.length() > 0){
                for(int i = 0; i < jsonArray.length(); i++){
                    // Elements are read in array order with optJSONObject and wrapped one by one,
                    // so {"urls":[a,b]} gives a list of two.
                    JSONObject linkJson = jsonArray.optJSONObject(i);
                    sLLinkList.add(new ShortLongLinks(linkJson));
                }
            }
        }
    	return sLLinkList;
    }
	
}
