/*
 * Turns failures into toast messages for the user. The Throwable overload of showMessage picks a
 * string resource by exception class and, for Weibo API failures, by the error code held in
 * WeiboApplication. The int overload resolves that resource, and the String overload shows it.
 * getMessageId maps an exception to a resource id without showing anything, so callers can display
 * it their own way.
 */
package com.vellefen.sinaweibo.utils;

import android.content.Context;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.net.WeiboException;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Utility方法
 */
public final class UIUtil {
    /**
     * Only an IOException or a WeiboException produces a toast. Any other Throwable, or null,
     * fails both instanceof tests and shows nothing.
     */
    public static void showMessage(final Context con,final Throwable t){
        if(t instanceof IOException){
        	showMessage(con, R.string.no_internet);
        }else if(t instanceof WeiboException){
        	// The code is read from the shared WeiboApplication.errorCode, not from t, so it has
        	// to be set before this call; a value left from an earlier failure would pick that
        	// failure's text. Grouped labels such as 10023 and 10024 share one message.
        	switch (WeiboApplication.errorCode) {
        	// System Error
        	case 10001:
        		showMessage(con, R.string.system_error);
        		// 10001 还会继续显示服务不可用
        	case 10002:
        		showMessage(con, R.string.service_unavailable);
        		break;
        	// Rate Limit Exceeded
        	case 10022:
        		showMessage(con, R.string.ip_requests_out_of_rate_limit);
        		break;
        	case 10023:
        	case 10024:
        		showMessage(con, R.string.user_requests_out_of_rate_limit);
        		break;
        	case 10003:
        		showMessage(con, R.string.remote_service_error);
        		break;
        	case 10004:
        		showMessage(con, R.string.IP_limit);
        		break;
        	case 10010:
        		showMessage(con, R.string.Job_expired);
        		break;
        	case 10018:
        		showMessage(con, R.string.Request_body_length_over_limit);
        		break;
        	// 微博Error
        	case 20012:
        		showMessage(con, R.string.Text_too_long140);
        		break;
        	case 20013:
        		showMessage(con, R.string.Text_too_long300);
        		break;
        	case 20021:
        		showMessage(con, R.string.Content_is_illegal);
        		break;
        	case 20020:
        		showMessage(con, R.string.Contain_advertising);
        		break;
        	case 20003:
        		showMessage(con, R.string.User_does_not_exists);
        		break;
        	case 20014:
        		showMessage(con, R.string.Param_is_error);
        		break;
        	case 20109:
        		showMessage(con, R.string.Weibo_id_is_null);
        		break;
        	case 20101:
        		showMessage(con, R.string.Target_weibo_does_not_exist);
        		break;
        	case 20104:
        		showMessage(con, R.string.Illegal_weibo);
        		break;
        	case 20111:
        		showMessage(con, R.string.Repeated_weibo_text);
        		break;
        	case 20102:
        		showMessage(con, R.string.Not_your_own_weibo);
        		break;
        	case 20103:
        		showMessage(con, R.string.Cant_repost_yourself_weibo);
        		break;
        	case 20201:
        		showMessage(con, R.string.Target_weibo_comment_does_not_exist);
        		break;
        	case 20202:
        		showMessage(con, R.string.Illegal_comment);
        		break;
        	case 20203:
        		showMessage(con, R.string.Not_your_own_comment);
        		break;
        	case 20204:
        		showMessage(con, R.string.Comment_id_is_null);
        		break;
        	case 20206:
        	case 20207:
        		showMessage(con, R.string.untrust_user_comment);
        		break;
        	case 20301:
        		showMessage(con, R.string.Cant_send_direct_message);
        		break;
        	case 20302:
        		showMessage(con, R.string.Illegal_direct_message);
        		break;
        	case 20305:
        		showMessage(con, R.string.Not_your_own_direct_message);
        		break;
        	case 20306:
        		showMessage(con, R.string.Repeated_direct_message_text);
        		break;
        	case 20016:
        		showMessage(con, R.string.Out_of_limit);
        		break;
        	case 20017:
        	case 20019:
        		showMessage(con, R.string.Repeat_content);
        		break;
        	case 20018:
        		showMessage(con, R.string.Contain_illegal_website);
        		break;
        	case 20005:
        		showMessage(con, R.string.Unsupported_image_type);
        		break;
        	case 20006:
        		showMessage(con, R.string.Image_size_too_large);
        		break;
        	// Oauth2 认证错误
        	case 21314:
        		showMessage(con, R.string.Token_used);
        		break;
        	case 21315:
        	case 21327:
        		showMessage(con, R.string.Token_expired);
        		break;
        	case 21316:
        	case 21317:
        		showMessage(con, R.string.Token_revoked);
        		break;
        	case 21319:
        		showMessage(con, R.string.Accessor_was_revoked);
        		break;
        	case 21301:
        		showMessage(con, R.string.Auth_faild);
        		break;
        	case 21302:
        	case 21325:
        		showMessage(con, R.string.Username_or_password_error);
        		break;
        	case 21303:
        		showMessage(con, R.string.Username_and_pwd_auth_out_of_rate_limit);
        		break;
        	case 21602:
        		showMessage(con, R.string.Contains_forbid_world);
        		break;
        	case 21901:
        		showMessage(con, R.string.Geo_code_input_error);
        		break;
        	case 20015:
        		showMessage(con, R.string.Account_or_ip_or_app_is_illgal);
        		break;
        	case 20032:
        		showMessage(con, R.string.server_slow);
        		break;
        	// Any code not listed above falls back to the generic failure text, so a
        	// WeiboException always shows something.
        	default:
        		showMessage(con, R.string.unknown_failure);
        		break;
        	}
        }
    }

    /**
     * All three overloads end here, so every message uses Toast.LENGTH_LONG.
     */
    public static void showMessage(final Context con, final String msg){
        Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves msgId through con's resources; an id that is not a string resource throws
     * Resources.NotFoundException.
     */
    public static void showMessage(final Context con, final int msgId){
        showMessage(con, con.getResources().getString(msgId));
    }
    
    /**
     * UnknownHostException is a subclass of IOException, so it has to be tested first or its
     * branch would never be reached. Unlike showMessage, every WeiboException maps to the
     * rate-limit text whatever its error code.
     */
    public static int getMessageId(final Throwable t){
        if(t instanceof UnknownHostException){
            return R.string.unknown_host_exception;
        }else if(t instanceof IOException){
            return R.string.no_internet;
        }else if(t instanceof WeiboException){
            return R.string.rate_limit_exceeded;
        }else{
            return R.string.unknown_failure;
        }
    }

    
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private UIUtil(){}
}
