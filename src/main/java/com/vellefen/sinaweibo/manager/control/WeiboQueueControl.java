/*
 * Sends one queued offline item once a connection is available and reports back to the owning
 * activity. The item can be a post, a post with a picture, a repost, a comment or a comment reply.
 * executeMethod does nothing for a null queue and reports code 15 at once when offline. Otherwise
 * it starts an AsyncTask that copies the queue's fields into a request map for StatusesModule or
 * MessagesModule. onPostExecute hands the activity the queue type, the module's return value and
 * the queue id. For picture posts, the stored image is loaded and possibly scaled down according
 * to the image-quality setting first.
 */
package com.vellefen.sinaweibo.manager.control;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.domain.WeiboQueue;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.ImageHandleModule;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.HashMap;

/**
 * 离线缓存队列管理
 * 
 */
public class WeiboQueueControl implements IManageControl {

	private WeiboQueue queue;
	private BaseActivity baseActivity;

	public WeiboQueueControl(BaseActivity baseActivity, WeiboQueue queue) {
		this.baseActivity = baseActivity;
		this.queue = queue;
	}

	@Override
	public void executeMethod(Object... args) {
		// A null queue produces no task and no callback.
		if (queue != null) {
			if (Utils.hasInternet(baseActivity)) {
				AsyncClass asyncClass = new AsyncClass();
				asyncClass.execute();
			} else {
				// Offline is reported on the calling thread with only the value 15, without the
				// queue type or id.
				refresh(15);
			}
		}
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<String, String, Object> {

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// result is null for unhandled types and for comment calls that threw.
			refresh(queue.getType(), result, queue.getId());
		}

		@Override
		protected Object doInBackground(String... params) {

			HashMap<String, String> paraMap = new HashMap<String, String>();
			switch (queue.getType()) {
			case 3: // 发布微博

				paraMap.clear();
				paraMap.put("status", queue.getContent());
				return StatusesModule.getInstance(baseActivity)
						.publishStatus(paraMap);
			case 1014: // 发布带图微博

				paraMap.clear();
				paraMap.put("status", queue.getContent());
				Bitmap bitmap = getImagePath(queue.getImagePath());
				// If the image could not be loaded or was recycled, the text is still posted
				// without a picture.
				if (bitmap == null || bitmap.isRecycled()) {
					// 如果取图片失败，走发表微博接口
					return StatusesModule.getInstance(baseActivity)
							.publishStatus(paraMap);
				} else {
					// 上传图片
					return StatusesModule.getInstance(baseActivity)
							.uploadPicAndPublicStatus(paraMap, bitmap);
				}
			case 105: // 转发微博数据操作

				paraMap.clear();
				paraMap.put("status", queue.getContent());
				// The repost id and comment choice are sent as strings built from the queue's
				// getters.
				paraMap.put("id", String.valueOf(queue.getReweetstatus_id()));
				paraMap.put("is_comment",
						String.valueOf(queue.getReweetstatus_iscomment()));
				return StatusesModule.getInstance(baseActivity).repostStatus(
						paraMap);
			case 1015: // 评论微博

				paraMap.clear();
				paraMap.put("comment", queue.getComment());
				paraMap.put("id", String.valueOf(queue.getComment_id()));
				paraMap.put("comment_ori",
						String.valueOf(queue.getComment_ori()));
				try {
					return MessagesModule.getInstance(baseActivity)
							.createComment(paraMap);
				} catch (WeiboException e) {
					// The exception is only logged. break then leads to the null return below.
					e.printStackTrace();
				}
				break;
			case 1016: // 回复评论

				paraMap.clear();
				paraMap.put("comment", queue.getComment());
				// A reply sends the comment id as "cid" and the status id as "id".
				paraMap.put("cid", String.valueOf(queue.getComment_id()));
				paraMap.put("without_mention",
						String.valueOf(queue.getWithout_mention()));
				paraMap.put("id",
						String.valueOf(queue.getOregrationstatus_id()));
				try {
					return MessagesModule.getInstance(baseActivity)
							.replyComment(paraMap);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// null is returned for unhandled types and for a comment or reply that threw WeiboException.
			return null;
		}
	}

	// 获取缓存图片
	private Bitmap getImagePath(String filePath) {
		// The module is a shared instance, so reset is called and picturePath is set before each
		// load.
		ImageHandleModule imageHandleModule = ImageHandleModule.getInstantce();
		Bitmap bitmap = null;
		imageHandleModule.reset();
		imageHandleModule.picturePath = filePath;
		imageHandleModule.getBitmapByFilePath(true);
		if (imageHandleModule.hasPicture
				&& imageHandleModule.originalBitmap != null) {
			try {
				float rate = calculateMatrixRate(imageHandleModule);
				// Scaling happens only when the longer side exceeds the target size. For example,
				// quality 1 gives a target of 900, so a 1800x1200 image has rate 0.5 and becomes
				// 900x600.
				if (rate < 1) {
					int w = (int) (imageHandleModule.mWidth * rate);
					int h = (int) (imageHandleModule.mHeight * rate);
					imageHandleModule.originalBitmap = Bitmap
							.createScaledBitmap(
									imageHandleModule.originalBitmap, w, h,
									false);

				}
			} catch (OutOfMemoryError e) {
				// 糟糕的 OOM
				e.printStackTrace();
				// Returns null, which makes case 1014 fall back to a text-only post.
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return bitmap;
			}
		}
		// Either the scaled bitmap, the unscaled one, or null if the module found no picture.
		bitmap = imageHandleModule.originalBitmap;
		return bitmap;
	}

	// 计算bitmap的压缩率
	private float calculateMatrixRate(ImageHandleModule imageHandleModule) {
		int imageSize = 0;
		// Quality 0, 1 and 2 map to targets of 1600, 900 and 480 pixels. Any other value leaves
		// the target at 0.
		int quality = Utils.getImageQuality(baseActivity);
		// 计算最终大小
		switch (quality) {
		case 0:
			imageSize = 1600;
			break;
		case 1:
			imageSize = 900;
			break;
		case 2:
			imageSize = 480;
			break;
		}
		float rate = 1;
		// The longer side decides the rate, so both sides end up no larger than the target.
		if (imageHandleModule.mWidth > imageSize
				|| imageHandleModule.mHeight > imageSize) {
			if (imageHandleModule.mWidth > imageHandleModule.mHeight) {
				rate = (float) imageSize / imageHandleModule.mWidth;
			} else {
				rate = (float) imageSize / imageHandleModule.mHeight;
			}
		}
		// With a target of 0, any positive side yields a rate of 0. This check turns that into 1,
		// so the image is kept at full size.
		if (!(rate > 0)) {
			rate = 1;
		}
		return rate;
	}
}
