/*
 * Feeds a list view with one thumbnail per ImageEntity, each drawn into a 100x100 ImageView that
 * the shared ImageLoader fills from local storage. A view is built and configured only when no
 * convertView comes in. Every call, recycled or not, asks the loader again, with a loading
 * drawable shown meanwhile.
 */
package com.vellefen.sinaweibo.pintu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.manager.ImageLoader;
import com.vellefen.sinaweibo.pintu.domain.ImageEntity;

import java.util.List;

public class AppsAdapter extends BaseAdapter  {
	private Context context;
	/**
	 * Held by reference, not copied, so its size and order drive getCount, getItem and getView
	 * directly.
	 */
	private List<ImageEntity> listImageEntity; 
	private ImageLoader imageLoader;
	public AppsAdapter(Context _context, List<ImageEntity> listImageEntity,ImageLoader imageLoader){
		context = _context;
		this.listImageEntity = listImageEntity;
		this.imageLoader = imageLoader;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageEntity imageEntity = listImageEntity.get(position);
		ImageView imageView;
		if(convertView == null){
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The AbsListView params fix the cell at 100x100 pixels; the max size and
			// adjustViewBounds keep FIT_CENTER scaling inside that box.
			imageView.setLayoutParams(new AbsListView.LayoutParams(100,100));
			imageView.setMaxHeight(100);
			imageView.setMaxWidth(100);	
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setTag(imageView);
		}else{
			imageView = (ImageView)convertView;
		}
		imageLoader.DisplayImageFromLocalImageStore(imageEntity.getPath(), imageView, R.drawable.image_loading1);		
		return imageView;
	}
	@Override
	public final int getCount() {
		return this.listImageEntity.size();
	}
	@Override
	public final Object getItem(int position) {
		return this.listImageEntity.get(position);
	}
	@Override
	public final long getItemId(int position) {
		// The id is just the position, so it follows the index, not the entity.
		return position;
	}

}
