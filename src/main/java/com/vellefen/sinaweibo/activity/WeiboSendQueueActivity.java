/*
 * Shows the current user's queue of unsent posts, comments and replies, read from the local
 * database, and lets the user delete, edit or resend each entry. initData loads the list for the
 * user id, and the adapter binds each entry to a row whose view id is set to its position, so the
 * click listeners can find the entry again. Tapping a row opens a three-item dialog: delete, edit
 * in the composer, or send through CommenManageControl behind a progress dialog. refresh takes
 * send outcomes by type code. After every change the whole list is read again from the database
 * and the adapter is notified.
 */
package com.vellefen.sinaweibo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.Comment;
import com.vellefen.sinaweibo.domain.WeiboQueue;
import com.vellefen.sinaweibo.manager.control.CommenManageControl;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the two title-bar buttons, which onClick tells apart
 * by view id.
 */
public class WeiboSendQueueActivity extends BaseActivity implements OnClickListener{
	
	private View sendQueueLayout;
	private RelativeLayout titleLayout;
	private TextView goBackText;
    private TextView editText;
	private ImageView mTopCorner;
	private ImageView mBottomCorner;
	private ImageView mListEmpty;
	private TextView titleTextView;
	private CustomListView customListView;
	private List<WeiboQueue> listWeiboQueue;
	private SendQueueAdapter queueAdapter;
    /**
     * Edit mode shows a delete icon on each row and makes deleItemOnClick act; it also blocks
     * sending from the row dialog.
     */
    private boolean isEdit = false;
	/**
	 * Created on the first send and reused after that; refresh cancels it whenever a result
	 * arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in initData and used as the key for every later reload of the queue list.
	 */
	private long uid;
	public WeiboSendQueueActivity() {
		// Set in the constructor so the layout id is known before the base class builds the
		// screen.
		setLayoutResID(R.layout.weibo_draft);
	}

	/**
	 * Caches one row's child views so a recycled row needs no new findViewById lookups.
	 */
	class ViewHolder{
		ImageView typeImageView;
		TextView queueWeiboTypeText;
		TextView queueWeiboSendFailureTypeText;
		TextView contentText;
		TextView dateText;
		ImageView sendImage;
        ImageView editImage;
        LinearLayout itemLayout;
	}
	
	@Override
	public void initView() {
		sendQueueLayout = findViewById(R.id.draft_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.weibo_draft_title_layout);
		customListView= (CustomListView) findViewById(R.id.weibo_draft_listview);
		goBackText = (TextView) findViewById(R.id.weibo_draft_goBack);
		editText = (TextView) findViewById(R.id.weibo_draft_edit);
		// The adapter is attached before listWeiboQueue exists; getCount returns 0 while the list
		// is null.
		queueAdapter = new SendQueueAdapter(this);
		customListView.setAdapter(queueAdapter);
		titleTextView= (TextView) findViewById(R.id.weibo_draft_title);
		titleTextView.setText(getResources().getString(R.string.send_queue));
		mListEmpty= (ImageView) findViewById(R.id.listview_empty);
		mBottomCorner= (ImageView) findViewById(R.id.draft_corner_bottom);
		mTopCorner= (ImageView) findViewById(R.id.draft_corner_top);
		listWeiboQueue = new ArrayList<WeiboQueue>();
	}
	@Override
	public void initListener() {
		goBackText.setOnClickListener(this);
        editText.setOnClickListener(this);
	}
	/**
	 * params[0] holds a type code, and the meaning of the later params depends on it: a Boolean
	 * success flag and an int queue id for 3, 105 and 1014, or a Comment and an int queue id for
	 * 1015 and 1016.
	 */
	@Override
	public void refresh(Object... params) {
		int type = (Integer)params[0];
		// Any result ends the sending state, so the dialog is dismissed before the result is read.
		if(progressDialog!=null)
			progressDialog.cancel();
		switch (type) {
		case 3:
		case 105:
		case 1014:
			boolean flag = (Boolean)params[1];
			int messageId = (Integer) params[2];
			if(flag){
				mApp.showToast(R.string.send_ok, Toast.LENGTH_SHORT, true);
				// The queue entry is removed only on success; on failure it stays listed so it can
				// be sent again.
				SQLiteProviderCommon.providerFactory(getApplicationContext()).removeWeiboQueueById(String.valueOf(messageId));
				// The list is read again rather than having one element removed, so the rows
				// always match the database.
				listWeiboQueue = SQLiteProviderCommon.providerFactory(getApplicationContext()).getWeiboQueueList(String.valueOf(uid));
				queueAdapter.notifyDataSetChanged();
			}else {
				mApp.showToast(R.string.send_wei_bo_fail, Toast.LENGTH_SHORT, true);
			}
			break;
		case 15:
				mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
			break;	
		// For comment and reply types, a non-null Comment stands for success and null for failure.
		case 1015:
		case 1016:
				Comment mComment = (Comment) params[1];
				int messageIds = (Integer) params[2];
				if(mComment!=null){
					mApp.showToast(R.string.send_reply_success, Toast.LENGTH_SHORT, true);
					SQLiteProviderCommon.providerFactory(getApplicationContext()).removeWeiboQueueById(String.valueOf(messageIds));
					listWeiboQueue = SQLiteProviderCommon.providerFactory(getApplicationContext()).getWeiboQueueList(String.valueOf(uid));
					queueAdapter.notifyDataSetChanged();
				}else {
					mApp.showToast(R.string.send_re_comment_fail, Toast.LENGTH_SHORT, true);
				}
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		// The queue table is keyed by user id as a string, so only the entries of the signed-in
		// user are listed.
		uid = Utils.getUserId(this);
		List<WeiboQueue> lwq = SQLiteProviderCommon.providerFactory(this).getWeiboQueueList(String.valueOf(uid));
		// A null result leaves the empty list from initView in place, and the empty image is not
		// shown.
		if(lwq!=null){
			listWeiboQueue = lwq;		
			queueAdapter.notifyDataSetChanged();
		if(listWeiboQueue!=null){
			if(listWeiboQueue.isEmpty())
				mListEmpty.setVisibility(View.VISIBLE);
		}
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the list and setting it to null is safe for the adapter, whose getCount treats
		// null as no rows.
		if(listWeiboQueue!=null){
			listWeiboQueue.clear();
	
			listWeiboQueue = null;
		}
	}
	/**
	 * The composer returns RESULT_OK with the queue id once an edited entry is sent, so that entry
	 * leaves the queue, as a sent draft leaves the draft box. A failed send has rewritten the entry,
	 * so the list is read again either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the result has no "id" extra, the id falls back to -1, and removal is asked for "-1".
		if (resultCode == RESULT_OK && data != null)
			SQLiteProviderCommon.providerFactory(this).removeWeiboQueueById(String.valueOf(data.getIntExtra("id", -1)));
		listWeiboQueue = SQLiteProviderCommon.providerFactory(this).getWeiboQueueList(String.valueOf(uid));
		queueAdapter.notifyDataSetChanged();
		// Unlike the delete paths, this also shows the empty image when the reload returns null.
		if (listWeiboQueue == null || listWeiboQueue.isEmpty())
			mListEmpty.setVisibility(View.VISIBLE);
	}

    /**
     * Shared by every row, which works because getView sets each row's view id to its position;
     * for example, tapping the third row gives getId() == 2 and so listWeiboQueue.get(2).
     */
    OnClickListener sendOnClick = new OnClickListener() {

        @Override
        public void onClick(final View v) {

          new AlertDialog.Builder(WeiboSendQueueActivity.this).setItems(
                    R.array.send_queue_edit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry is looked up when a dialog item is picked, not when the
                            // row is tapped.
                            int position = v.getId();
                            WeiboQueue queue = listWeiboQueue.get(position);
                            switch (which) {
                                // Item 0 deletes the entry. The list view changes only if the
                                // database removal reports success and the reload returns a list.
                                case 0:
                                    if (queue != null) {
                                        boolean flag = SQLiteProviderCommon.providerFactory(WeiboSendQueueActivity.this)
                                                .removeWeiboQueueById(String.valueOf(queue.getId()));
                                        if (flag) {
                                            List<WeiboQueue> lwq = SQLiteProviderCommon
                                                    .providerFactory(WeiboSendQueueActivity.this)
                                                    .getWeiboQueueList(String.valueOf(uid));
                                            if (lwq != null) {
                                                Toast toast = Toast.makeText(getApplicationContext(),
                                                        getResources().getString(R.string.delete_sucess),
                                                        Toast.LENGTH_SHORT);
                                                toast.show();
                                                listWeiboQueue = lwq;
                                                queueAdapter.notifyDataSetChanged();
                                                if (null == listWeiboQueue || listWeiboQueue.isEmpty()) {
                                                    mListEmpty.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }

                                    break;
                                // Item 1 opens the composer with task type 14 and the queued
                                // entry; request code 0 brings control back to onActivityResult.
                                case 1:
                                    Intent intent = new Intent(WeiboSendQueueActivity.this, WeiboNewBlogActivity.class);
                                    intent.putExtra("task_type", 14);
                                    intent.putExtra("weibo_queue", queue);
                                    startActivityForResult(intent, 0);
                                    break;
                                // Item 2 sends the entry. When edit mode is on or there is no
                                // connection, the else branch shows the no-internet toast and
                                // nothing is sent.
                                case 2:
                                    if (!isEdit && Utils.hasInternet(getApplicationContext())) {
                                        // ProgressDialog.show already shows the new dialog; the
                                        // later show() call is what brings back a dialog reused
                                        // from an earlier send.
                                        if (progressDialog == null) {
                                            progressDialog = ProgressDialog.show(WeiboSendQueueActivity.this, null,
                                                    getResources().getString(R.string.sending));
                                        }
                                        progressDialog.show();
                                        // The entry is handed over whole; this method does not
                                        // remove it, so it stays in the queue until a successful
                                        // result reaches refresh.
                                        CommenManageControl.getInstance().weiboQueueControl(
                                                WeiboSendQueueActivity.this, queue);
                                    } else {
                                        mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT, true);
                                    }
                            }

                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();

        }
    };

    /**
     * Bound to each row's delete icon, whose id is also the row position; outside edit mode the
     * icon is hidden and a click does nothing.
     */
    OnClickListener deleItemOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isEdit) {
                int position = v.getId();

                // Deletion runs at once with no confirmation, unlike the row dialog.
                WeiboQueue queue = listWeiboQueue.get(position);
                if (queue != null) {
                    boolean flag = SQLiteProviderCommon.providerFactory(WeiboSendQueueActivity.this)
                            .removeWeiboQueueById(String.valueOf(queue.getId()));
                    if (flag) {
                        List<WeiboQueue> lwq = SQLiteProviderCommon
                                .providerFactory(WeiboSendQueueActivity.this).getWeiboQueueList(String.valueOf(uid));
                        if (lwq != null) {
                            listWeiboQueue = lwq;
                            queueAdapter.notifyDataSetChanged();
                            if (null == listWeiboQueue || listWeiboQueue.isEmpty()) {
                                mListEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            }
        }
    };



	/**
	 * Reads the activity's listWeiboQueue field directly, so assigning a new list there followed
	 * by notifyDataSetChanged is enough to refresh the rows.
	 */
	class SendQueueAdapter extends  BaseAdapter{   
	    
        private Context context;                         
        public SendQueueAdapter(Context context) {    
           
            this.context = context;     
        }    

        public int getCount() {    
            // The null check covers the window after onDestroy and before initData assigns a list.
            return  listWeiboQueue == null?0:listWeiboQueue.size();                                                
        }   

        /**
         * Returns the position instead of the entry; the listeners read listWeiboQueue themselves.
         */
        public Object getItem(int position) {  
            return position;   
        }    

        public long getItemId(int position) {    
            return position;    
        }    

        public View getView(int position, View convertView, ViewGroup parent) {    
            ViewHolder viewHolder ;    
                // Inflation, theme colours and the fixed failure label are applied only when a new
                // row is made; recycled rows keep them.
                if(convertView==null){     
                	  viewHolder = new ViewHolder();
                    convertView =LayoutInflater.from(context).inflate(R.layout.weibo_queue_item, null);
                    viewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.weiboqueue_typeimage);
                    viewHolder.queueWeiboTypeText = (TextView) convertView.findViewById(R.id.weiboqueue_typeText);
                    viewHolder.queueWeiboSendFailureTypeText = (TextView) convertView.findViewById(R.id.weiboqueue_sendtypeText);
                    viewHolder.contentText = (TextView) convertView.findViewById(R.id.weiboqueue_content);
                    viewHolder.dateText = (TextView) convertView.findViewById(R.id.weiboqueue_date);
                    viewHolder.sendImage = (ImageView) convertView.findViewById(R.id.weiboqueue_sendimage);
                    viewHolder.editImage = (ImageView) convertView.findViewById(R.id.weiboqueue_edit);
                    viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.weibo_queue_item_layout);
                    // The failure label is always the reply-comment failure text, whatever the
                    // entry's type.
                    viewHolder.queueWeiboSendFailureTypeText.setText(getResources().getString(R.string.send_re_comment_fail));
                    viewHolder.contentText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Content_color));
                    viewHolder.dateText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Time_color));
                    viewHolder.queueWeiboTypeText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Name_color));
                    viewHolder.queueWeiboSendFailureTypeText.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Name_color));
                    viewHolder.itemLayout.setPadding(0,0,0,0);
                    convertView.setTag(viewHolder);    
                } else {    
                    viewHolder =(ViewHolder) convertView.getTag();    
                }
            // Visibility is set on every bind, since a recycled row may carry the state from
            // before edit mode was last toggled.
            if (isEdit){
                viewHolder.editImage.setVisibility(View.VISIBLE);
                viewHolder.editImage.setBackgroundResource(R.drawable.combine_delete);
            }else {
                viewHolder.editImage.setVisibility(View.GONE);
            }
            // The ids must be set again on every bind because a recycled view may now stand for a
            // different position.
            convertView.setId(position);
            viewHolder.editImage.setId(position);
            viewHolder.editImage.setOnClickListener(deleItemOnClick);
            convertView.setOnClickListener(sendOnClick);
               
            WeiboQueue queue = listWeiboQueue.get(position);
            if(queue!=null){
                // Type codes pick the label: 1015 comment, 105 the other-blog label, 3 and 1014
                // status, 1016 reply. Other codes leave the text as it was.
                switch (queue.getType()) {
                    case 1015:
                        viewHolder.queueWeiboTypeText.setText(getResources().getString(R.string.comment_blog));
                        break;
                    case 105:
                        viewHolder.queueWeiboTypeText.setText(getResources().getString(R.string.otherBlog));
                        break;
                    case 1014:
                    case 3:
                        viewHolder.queueWeiboTypeText.setText(getResources().getString(R.string.status));
                        break;
                    case 1016:
                        viewHolder.queueWeiboTypeText.setText(getResources().getString(R.string.reply_comment));
                        break;
                    default:
                        break;
                }
                viewHolder.contentText.setText(queue.getContent());

                viewHolder.dateText.setText(queue.getDate());
                // An entry with a null or empty image path hides the thumbnail, so a recycled row
                // does not show the previous entry's image.
                String imagePath = queue.getImagePath();
                if(!TextUtils.isEmpty(imagePath)){
                    viewHolder.sendImage.setVisibility(View.VISIBLE);
                    // The file is decoded on every bind, with 100 by 100 passed as the sampling
                    // size, and the result is not cached.
                    Bitmap imageBitmap = Utils.decodeSampledBitmapFromFile(imagePath, 100, 100);
                    viewHolder.sendImage.setImageBitmap(imageBitmap);
                }else {
                    viewHolder.sendImage.setVisibility(View.GONE);
                }
            }
            
            return convertView;    
        }    
    }   

	/**
	 * Handles only the back and edit buttons of the title bar; rows and delete icons use their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_draft_goBack:
			finish();
			break;
            case R.id.weibo_draft_edit:
                // Both branches flip isEdit; the branches differ only in the button label, which
                // reads done while editing and edit otherwise.
                if (!isEdit) {
                    isEdit = !isEdit;
                    editText.setText(getResources().getString(R.string.done));
                } else {
                    isEdit = !isEdit;
                    editText.setText(getResources().getString(R.string.edit));
                }
                // Setting the same adapter again makes the list rebuild every row, so each delete
                // icon's visibility follows the new isEdit value.
                customListView.setAdapter(queueAdapter);
                break;
		default :
			break;
		}
	}
	
	/**
	 * Applies the current theme's drawables and colours to the title bar, the corner masks and the
	 * empty image.
	 */
	@Override
	public void initThemeResBacground() {
		sendQueueLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_head_background));
		titleLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_titlebar));
		goBackText.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_back_selector));
        editText.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.titlebar_button_selector));
		mBottomCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_bottom));
		mTopCorner.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_corner_top));
		mListEmpty.setImageResource(R.drawable.more_queue_none);
		mBottomCorner.setPadding(0, 0, 0, 0);
		mTopCorner.setPadding(0, 0, 0, 0);
		titleLayout.setPadding(0, 0, 0, 0);
		// Padding is given in dips and converted to pixels, so the buttons have the same physical
		// spacing at any screen density.
		goBackText.setPadding(Utils.dip2px(this, 20.0F), 0, Utils.dip2px(this, 14.0F), 0);
        editText.setPadding(Utils.dip2px(this, 14.0F), 0, Utils.dip2px(this, 14.0F), 0);
		titleTextView.setPadding(0, 0, 0, 0);
		
		titleTextView.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Title_color));
		// A zero shadow radius in the title colour leaves the title without a visible shadow.
		titleTextView.setShadowLayer(0, 0, 0, theme.getColorFromIdentifier(R.color.Mask_Title_color));
		goBackText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
        editText.setTextColor(theme.getColorFromIdentifier(R.color.Mask_Button_color));
	}
	

}
