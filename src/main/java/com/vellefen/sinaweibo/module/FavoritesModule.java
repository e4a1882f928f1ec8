/*
 * Fetches the user's favorites from the Weibo API and rewrites the text of each favorited status
 * and its retweet through ListItemRender.homepageLink. It also looks up, creates or deletes single
 * favorites by status id. Every method clears the one WeiboParameters field before adding its own
 * values. getInstance hands out one shared instance, created with the first context passed to it.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Favorite;
import com.vellefen.sinaweibo.domain.Favorites;
import com.vellefen.sinaweibo.domain.Status;
import com.vellefen.sinaweibo.manager.ListItemRender;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboParameters;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

public class FavoritesModule {
	private Context mContext;
	public Favorites mFavorites;
	private static FavoritesModule instance;
	private WeiboParameters params = new WeiboParameters();
	private int mCount;
	/**
	 * The page last requested, which is sent only when loading more.
	 */
	private int page = 1;
	
	public FavoritesModule(Context context) {
		this.mContext = context;
	}
	
	public static FavoritesModule getInstance(Context context){
		if (instance == null){
			instance = new FavoritesModule(context);
		}
		return instance;
	}
	/**
	 * Desc:　获取收藏夹数据
	 * @param loadMore
	 */
	public void fillFavoritesData(boolean loadMore){
		params.clear();
		
		// Loading more needs a non-empty previous result. Otherwise the page resets to 1 and no
		// page parameter is sent.
		if (loadMore && mFavorites != null&& mFavorites.getFavoriteList().size() > 0) {
			
			page++;
			params.add("page", String.valueOf(page));
			mCount = 25;
		}else {
			page = 1;
			mCount = 25;
		}
		params.add("count", String.valueOf(mCount));
		
		// The result replaces mFavorites rather than being appended to it, so after loading more
		// it holds only the new page. If this returns null, the next load-more call falls back to
		// page 1.
		mFavorites = getUserFavorites();
		if (mFavorites != null) {
			Status s;
			for (Favorite favorite : mFavorites.getFavoriteList()) {
				if (favorite != null) {
					s = favorite.status;
					if (s != null) {
						String text = s.getText();
						// Each text is rewritten against the result's shortLinkList before the
						// long links are requested.
						text = ListItemRender.homepageLink(text, mFavorites.shortLinkList);
						s.text = text;
						
						Status rs = s.getRetweeted_status();
						if (rs != null) {
							text = rs.getText();
							text = ListItemRender.homepageLink(text, mFavorites.shortLinkList);
							rs.text = text;
						}
					}
				}
			}
			UtilsForActivity.getLongLinks(mContext, mFavorites.shortLinkList);
		}
	}
	
	private Favorites getUserFavorites(){
		return Weibo.getFavorites(mContext, params, "https://api.weibo.com/2/favorites.json");
	}
	
	
	
	/***
	 * 查看收藏夹中的一条微博的信息以及微博中所包含的图片，视频等信息，通过传进来的ID去查找
	 */
	public Favorite getFavoriteById(long id){
		params.clear();
		params.add("id", String.valueOf(id));
		return Weibo.handleFavoriteReqeust(mContext, params, "https://api.weibo.com/2/favorites/show.json", false);
	}
	
	/** 
	 * 根据statusId来收藏相应的微博
	 * @param id 需要收藏的微博ID
	 */
	public boolean createFavoriteById(long id){
		params.clear();
		params.add("id", String.valueOf(id));
		Favorite favorite = Weibo.handleFavoriteReqeust(mContext, params, "https://api.weibo.com/2/favorites/create.json", true);
		// True only when a response came back and its status reports favorited.
		return favorite == null ? false : favorite.getStatus().isFavorited();
	}
	
	/** 
	 * 取消收藏某一条微博
	 * @param id 需要取消收藏的微博ID
	 */
	public boolean deleteFavoriteById(long id){
		params.clear();
		params.add("id", String.valueOf(id));
		Favorite favorite = Weibo.handleFavoriteReqeust(mContext, params, "https://api.weibo.com/2/favorites/destroy.json", true);
		// True only when a response came back and its status no longer reports favorited.
		return (favorite != null && !favorite.getStatus().isFavorited());
	}
	
}
