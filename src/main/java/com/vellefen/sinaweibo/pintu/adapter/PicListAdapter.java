/*
 * Lists image folders, one row per ImageEntities group. Each row shows the group's first image as
 * cover, its title, its image count in brackets and its directory path. Tapping a row opens the
 * PicList activity with the whole group passed as the "imageEntities" extra. The row's position is
 * stored as its view id, so one shared click listener can map any tap back to its group.
 */
package com.vellefen.sinaweibo.pintu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.pintu.PicList;
import com.vellefen.sinaweibo.pintu.domain.ImageEntities;
import com.vellefen.sinaweibo.pintu.logic.BitmapUtil;

import java.util.List;

public class PicListAdapter extends BaseAdapter {
    private List<ImageEntities> list;
    private Context context;
    public PicListAdapter(Context context,List<ImageEntities> arrayList) {
        this.list=arrayList;
        this.context=context;
    }
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageEntities imageEntities=list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vellefen_pintu_relative,null);
            holder=new ViewHolder();
            holder.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.RelativeLayout01);
            holder.img=(ImageView) convertView. findViewById(R.id.path_img_view);
            holder.pathTitle=(TextView) convertView. findViewById(R.id.ItemTitle);
            holder.picNum=(TextView) convertView. findViewById(R.id.path_pic_num);
            holder.pathFile=(TextView) convertView. findViewById(R.id.ItemText);
            // Padding is cleared only at inflation; recycled rows keep it from then on.
            holder.relativeLayout.setPadding(0,0,0,0);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        //绑定数据点击事件
        convertView.setId(position);
        // Id and listener are reset on every bind, because a recycled row would otherwise still
        // carry the position of the group it showed before.
        convertView.setOnClickListener(itemOnClickListener);
        
        //根据文件路径显示本地图片
        //绑定数据到列表
        String fileName=imageEntities.getListImageEntity().get(0).getPath();
        // The cover is loaded through BitmapUtil with the content resolver on every bind, on the
        // calling thread.
        Bitmap bitmap=BitmapUtil.getBitmap(context.getContentResolver(), fileName);
        holder.img.setImageBitmap(bitmap);
        //绑定标题
        holder.pathTitle.setText(imageEntities.getTitle());
        //绑定图片数量
        int size=imageEntities.getListImageEntity().size();
        // A group of 12 images reads "(12)".
        holder.picNum.setText("("+size+")");
        //绑定描述
        holder.pathFile.setText(imageEntities.getImagePathDirectory());
        return convertView;
    }
    class ViewHolder {
    	RelativeLayout relativeLayout;
        ImageView img;
        TextView pathTitle;
        TextView pathFile;
        TextView picNum;
    }
    
    View.OnClickListener itemOnClickListener = new View.OnClickListener() {   
    	public void onClick(View v) {
    		int position = v.getId();
    		// The id set in getView is the list index. Passing the group through putExtra needs
    		// ImageEntities to be Serializable or Parcelable.
    		ImageEntities imageEntities = list.get(position);    		    		
    		Intent intent = new Intent(context, PicList.class);
    		intent.putExtra("imageEntities", imageEntities);
    		context.startActivity(intent);			
		}		
	};

}
