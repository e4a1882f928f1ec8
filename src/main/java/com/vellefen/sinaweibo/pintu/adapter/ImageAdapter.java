/*
 * Shows each cached bitmap as a 150x110 gallery cell after passing it through
 * VellefenPintuUtils.scaleImg with bounds 400 and 500. Cells are inflated from the pic-choice
 * layout once and then reused through a ViewHolder stored as the view tag. On each bind, only the
 * bitmap, scale type and layout params are set again.
 */
package com.vellefen.sinaweibo.pintu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuUtils;

/**
 * Gallery adapter over the shared bitmap list in VellefenPintuDataCache. Every call reads the cache,
 * so the adapter holds no copy of its own.
 */
public class ImageAdapter extends BaseAdapter{

    private Context mContext;

    private LayoutInflater mInflater;

    public ImageAdapter(Context c){
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * 返回列表大小
     */

    public int getCount() {
        // A null list counts as empty. getView does not repeat this check, so it is reached only
        // while getCount is above zero.
        return VellefenPintuDataCache.getInstance().listBitmaps == null ? 0 : VellefenPintuDataCache.getInstance().listBitmaps.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the bitmap, so callers only get an index back.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 获取图片
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Scaling runs on every call, recycled cells included.
    	Bitmap bm = VellefenPintuUtils.scaleImg(VellefenPintuDataCache.getInstance().listBitmaps.get(position), 400.0F, 500.0F);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vellefen_pintu_pic_choice, null);
            holder = new ViewHolder();
            holder.imageView_item = (ImageView) convertView.findViewById(R.id.img_choice);
            holder.imageView_action = (ImageView)convertView.findViewById(R.id.img_choice_action);
            // The holder keeps both image views so later binds skip the findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.imageView_item.setImageBitmap(bm);
        holder.imageView_item.setScaleType(ImageView.ScaleType.FIT_XY);
        // Set on every call, so a recycled view always ends up 150x110 whatever params it came
        // back with.
        convertView.setLayoutParams(new Gallery.LayoutParams(150,110));
        return convertView;
    }
    class ViewHolder{
    	ImageView imageView_item;
        ImageView imageView_action;
    }
}
