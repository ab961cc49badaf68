/*
 * Binds a list of friend categories to rows showing each category name, with a check icon on the
 * row whose id equals the given friend's current catalogId. The list is the caller's own instance,
 * so changes the activity makes to it appear here once it calls notifyDataSetChanged.
 */
package com.peltara.wx.find.contact.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.FriendsCatalog;

import java.util.ArrayList;
import java.util.List;

public class MoveFriendsCatalogListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private Friends friend;
	protected List<FriendsCatalog> friendsCatalogList = new ArrayList<FriendsCatalog>();
	
	public MoveFriendsCatalogListAdapter(Context context,List<FriendsCatalog> fansList,Friends friend){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Replaces the field's initial empty list with the caller's list; the adapter reads that
		// list directly rather than a copy.
		this.friendsCatalogList = fansList;
		this.friend = friend;
	}
	
	class ViewHolder {
		TextView catalog_name;
		ImageView selectedIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; a recycled one brings back its
		// ViewHolder through the view tag, avoiding repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact_move_catalog,null);
			holder = new ViewHolder();
			holder.catalog_name = (TextView) convertView .findViewById(R.id.catalog_name);
			holder.selectedIcon = (ImageView) convertView .findViewById(R.id.selectedIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FriendsCatalog friendCatalog = (FriendsCatalog) getItem(position);
		holder.catalog_name.setText(friendCatalog.getName());
		// Both branches are needed because a recycled row keeps the icon visibility of its last
		// use; INVISIBLE rather than GONE keeps the icon's space so names stay aligned.
		if(friendCatalog.getId().equals(friend.catalogId)){
			holder.selectedIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectedIcon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return friendsCatalogList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsCatalogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

}
