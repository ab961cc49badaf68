/*
 * Shows photo paths as square grid cells sized so four fit across the screen. A null entry shows
 * an add-photo button and any other entry is loaded from its local path. Only when the parent is a
 * GridViewPhoto does getView reuse holders and bind the cell; for any other parent it returns a
 * freshly inflated, unbound cell.
 */
package com.peltara.wx.me.myspase.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.component.image.GridViewPhoto;
import com.peltara.wx.common.component.image.WebImageView;

import java.util.ArrayList;

public class GridViewPhotoAdapter extends BaseAdapter{
	private ArrayList<String> arrayList;
	private Context context;
	private int screenW;
	private int screenH;
	DisplayMetrics display;

	public GridViewPhotoAdapter(Context context, ArrayList<String> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		// Four columns leave five 3dp gaps: the two outer edges and three between columns. For
		// example, at 1080px wide and density 3, getMargin(3) is 9, so each side is (1080 - 45) /
		// 4 = 258px.
		this.screenW = (context.getResources().getDisplayMetrics().widthPixels - getMargin(3)*5) / 4;
		this.screenH = screenW;
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public String getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(parent instanceof GridViewPhoto){
			final String target = getItem(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.photos_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (WebImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// FIT_XY stretches the picture to fill the square exactly, without keeping its aspect
			// ratio.
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(screenW, screenH));
           // A null path marks the add-photo slot rather than a real photo.
           if(target == null){
        	  viewHolder.imageView.setImageResource(R.drawable.addphoto_button);
           }else{
        	   viewHolder.imageView.loadLocale(arrayList.get(position));
           }
		}else{
			// This cell gets no ViewHolder tag and no image.
			convertView = LayoutInflater.from(context).inflate(R.layout.photos_item, null);
		}
		return convertView;
	}
	
	// converts a dp value to pixels
	private int getMargin(int value){
		  // applyDimension scales the dp value by the screen density; the cast drops any fraction.
		  int unit=TypedValue.COMPLEX_UNIT_DIP;
		  int size=(int)TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
		  return size;
	 }
	 
	class ViewHolder {
		private WebImageView imageView ;
	}
}
