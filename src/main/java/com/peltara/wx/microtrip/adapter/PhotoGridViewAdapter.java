/*
 * Supplies grid cells that show SNSImage thumbnails, recycling each inflated cell through a
 * ViewHolder kept in the view tag. A null entry in the list shows an add-photo button instead of a
 * thumbnail. Cells are filled only once the parent CustomGridView reports measured(); before that
 * the inflated view is returned as is.
 */
package com.peltara.wx.microtrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltara.wx.R;
import com.peltara.wx.common.component.image.CustomGridView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.entity.SNSImage;

import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {
  protected Context      context;
  protected List<SNSImage> list;
  
  public PhotoGridViewAdapter(Context c, List<SNSImage> list) { 
	  context = c;
	  this.list = list;
  } 

  public int getCount() { 
	  return list.size();
  } 

  public SNSImage getItem(int position) { 
	  return list.get(position);
  } 

  /**
   * The id is just the position, so ids change whenever the list is reordered or shrinks.
   */
  public long getItemId(int position) { 
		return position;
  } 

  public View getView(int itemPosition, View convertView, ViewGroup parent) {
    SNSImage item = getItem(itemPosition);
    ViewHolder holder;
    if(convertView == null){
      convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, null);
      holder = new ViewHolder();
      holder.photo = (WebImageView) convertView.findViewById(R.id.photo);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder) convertView.getTag();
    }
    // The cast requires this adapter to sit in a CustomGridView; any other parent throws
    // ClassCastException here.
    CustomGridView gv = (CustomGridView)parent;
    // An early return leaves a recycled cell showing whatever image it last held.
    if(!gv.measured()){
      return convertView;
    }
    if(item == null){
      holder.photo.setImageResource(R.drawable.addphoto_button);
    }else{
      holder.photo.loadLocale(item.thumbnail);
    }
    return convertView;
  }
  
  private static class ViewHolder{
    WebImageView photo;
  }
  
}
