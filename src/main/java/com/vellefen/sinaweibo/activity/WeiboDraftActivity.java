/*
 * Shows the current user's saved drafts from SQLite in a list, where tapping a row opens it in
 * WeiboNewBlogActivity and, in edit mode, tapping a row's icon deletes that draft. The listDraft
 * field is shared by the data loading, the adapter and the click handlers, and every change
 * replaces it with a fresh database query and then notifies the adapter. The isEdit flag decides
 * which of the two row listeners acts. Each row's position is stored as its view id so that the
 * listeners can index back into listDraft. initView must run before initData and
 * initThemeResBacground, since both use views it assigns.
 */
package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Draft;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class WeiboDraftActivity extends BaseActivity implements OnClickListener {

	/**
	 * Registers the layout with BaseActivity in the constructor, because every id looked up in
	 * initView belongs to that layout.
	 */
	public WeiboDraftActivity() {
		setLayoutResID(R.layout.weibo_draft);
	}

	@Override
	public void initView() {
		draftLayout = findViewById(R.id.draft_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.weibo_draft_title_layout);
		customListView = (CustomListView) findViewById(R.id.weibo_draft_listview);
		goBackText = (TextView) findViewById(R.id.weibo_draft_goBack);
		editText = (TextView) findViewById(R.id.weibo_draft_edit);

		// The adapter reads listDraft each time it is called, so assigning a new list and calling
		// notifyDataSetChanged is enough to redraw without a new adapter.
		draftAdapter = new DraftAdapter(this);
		customListView.setAdapter(draftAdapter);

		// The delete and result handlers reload drafts with this cached uid.
		uid = DataCache.getInstance().user.getId();

		mListEmpty = (ImageView) findViewById(R.id.listview_empty);
		mBottomCorner = (ImageView) findViewById(R.id.draft_corner_bottom);
		mTopCorner = (ImageView) findViewById(R.id.draft_corner_top);
		titleText = (TextView) findViewById(R.id.weibo_draft_title);
	}

	@Override
	public void initListener() {
		goBackText.setOnClickListener(this);
		editText.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... param) {

	}

	private View draftLayout;
	private RelativeLayout titleLayout;
	private TextView goBackText;
	private TextView editText;
	private CustomListView customListView;
	private DraftAdapter draftAdapter;
	private List<Draft> listDraft = new ArrayList<Draft>();
	private long uid;
	private ImageView mListEmpty, mBottomCorner, mTopCorner;
	private TextView titleText;

	@Override
	public void initData() {
		// Drafts are queried by the user id as a string. A null result keeps the initial empty
		// list, and the empty-state image stays hidden.
		List<Draft> ldf = SQLiteProviderCommon.providerFactory(this)
				.getDraftList(String.valueOf(DataCache.getInstance().user.getId()));
		if (ldf != null) {
			listDraft = ldf;
			if (listDraft.isEmpty()) {
				mListEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void initThemeResBacground() {
		draftLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
		titleLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		goBackText.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
		editText.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_selector));
		mBottomCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mTopCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));

		mListEmpty.setImageResource(R.drawable.more_draft_none);

		// Padding is set after the backgrounds, which overrides any padding the new drawables
		// bring. The title bar and corner images get zero, and the buttons get fixed dip-based
		// side padding.
		titleLayout.setPadding(0, 0, 0, 0);
		goBackText.setPadding(Utils.dip2px(this, 20.0F), 0, Utils.dip2px(this, 14.0F), 0);
		editText.setPadding(Utils.dip2px(this, 14.0F), 0, Utils.dip2px(this, 14.0F), 0);
		mBottomCorner.setPadding(0, 0, 0, 0);
		mTopCorner.setPadding(0, 0, 0, 0);

		titleText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		goBackText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
		editText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_draft_goBack:
			finish();
			break;
		case R.id.weibo_draft_edit:
			// Flips isEdit and the button label, so false becomes true and the label becomes done.
			// Setting the adapter again makes every row rebind, so delete icons appear or hide to
			// match the new mode.
			if (isEdit == false) {
				isEdit = (isEdit ? false : true);
				editText.setText(getResources().getString(R.string.done));
			} else {
				isEdit = (isEdit ? false : true);
				editText.setText(getResources().getString(R.string.edit));
			}
			customListView.setAdapter(draftAdapter);
			break;

		default:
			break;
		}

	}

	/**
	 * Holds a row's child views on the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout linearLayout;
		ImageView edditImage;
		ImageView draftImage;
		TextView draftContentText;
	}

	class DraftAdapter extends BaseAdapter {

		private Context context;

		public DraftAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			return listDraft.size();
		}

		@Override
		public Object getItem(int position) {

			// Both methods return the position itself; the click listeners look drafts up through
			// view ids instead.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Theme colours and backgrounds are applied only when a row is first inflated, so
			// recycled rows keep the styling they were created with.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.weibo_draft_item, null);
				viewHolder.edditImage = (ImageView) convertView.findViewById(R.id.draft_edit);
				viewHolder.draftImage = (ImageView) convertView.findViewById(R.id.draft_image);
				viewHolder.draftContentText = (TextView) convertView.findViewById(R.id.draft_content);

				viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.draft_linearlayout);
				viewHolder.linearLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_list_item_selector));
				viewHolder.linearLayout.setPadding(0, 0, 0, 0);
				viewHolder.draftContentText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The position is written as the view id of both the row and its icon. For example,
			// the third row gets id 2, so tapping its icon deletes listDraft.get(2).
			viewHolder.edditImage.setId(position);
			viewHolder.edditImage.setOnClickListener(deleteDraftItem);

			convertView.setId(position);
			convertView.setOnClickListener(editDraftListener);

			Draft draft = listDraft.get(position);
			if (draft != null) {
				viewHolder.draftContentText.setText(draft.getContent());
				// The thumbnail appears only for drafts with a non-empty image path and is decoded
				// with a 100 by 100 request on every bind.
				if (TextUtils.isEmpty(draft.getImage_path()) == false) {
					viewHolder.draftImage.setVisibility(View.VISIBLE);
					viewHolder.draftImage.setImageBitmap(Utils.decodeSampledBitmapFromFile(draft.getImage_path(), 100, 100));
				} else {
					viewHolder.draftImage.setVisibility(View.GONE);
				}
				if (isEdit) {
					viewHolder.edditImage.setVisibility(View.VISIBLE);
				} else {
					viewHolder.edditImage.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * When true, rows show delete icons and row taps are ignored. When false, icons are hidden and
	 * a row tap opens the draft.
	 */
	private boolean isEdit = false;

	OnClickListener deleteDraftItem = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isEdit) {
				int position = v.getId();
				// The draft is removed from the database by its own id, and then the whole list is
				// re-read for uid rather than edited in memory, so order follows getDraftList.
				Draft draft = listDraft.get(position);
				SQLiteProviderCommon.providerFactory(WeiboDraftActivity.this).removeDraftById(String.valueOf(draft.getId()));
				listDraft = SQLiteProviderCommon.providerFactory(WeiboDraftActivity.this)
						.getDraftList(String.valueOf(uid));
				draftAdapter.notifyDataSetChanged();
				if (listDraft == null || listDraft.isEmpty()) {
					mListEmpty.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	OnClickListener editDraftListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isEdit) {
				int position = v.getId();
				Draft draft = listDraft.get(position);
				Intent intent = new Intent();
				intent.setClass(WeiboDraftActivity.this, WeiboNewBlogActivity.class);
				// Sends the Draft object with task_type 10 and request code 0; the reply arrives
				// in onActivityResult.
				intent.putExtra("task_type", 10);
				intent.putExtra("draft", draft);
				startActivityForResult(intent, 0);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and requestCode is not checked. An id extra other than -1
		// names a draft to delete before the list is reloaded. Without one, the adapter is simply
		// refreshed.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			int id = data.getIntExtra("id", -1);
			if (id != -1) {
				SQLiteProviderCommon.providerFactory(WeiboDraftActivity.this).removeDraftById(String.valueOf(id));
				listDraft = SQLiteProviderCommon.providerFactory(WeiboDraftActivity.this).getDraftList(String.valueOf(uid));
				draftAdapter.notifyDataSetChanged();
			}
			draftAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}
}
