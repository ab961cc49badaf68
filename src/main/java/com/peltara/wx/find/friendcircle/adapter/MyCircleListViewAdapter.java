/*
 * Binds a list of circle articles to rows of the sns_myarticle_item layout, keeping each row's
 * child views in a ViewHolder stored as the row's tag. getView fills the month and day from the
 * article's create time and the text from the "content" field of its JSON content. It then lays
 * out the images as none, one large view, or a grid of two rows with two cells each. getCount and
 * getItem read the given list directly, so its contents decide the rows.
 */
package com.peltara.wx.find.friendcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.component.image.FriendCircleSNSImageView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.List;

public class MyCircleListViewAdapter extends BaseAdapter {

	protected List<FriendCircleArticle> list;
	protected Context context;
	
	User self = null;
	
	public MyCircleListViewAdapter(Context context, List<FriendCircleArticle> list) {
		this.context = context;
		this.list = list;
		
		self = UserDBManager.getManager().getCurrentUser();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FriendCircleArticle getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final FriendCircleArticle target = getItem(index);
		
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its child lookups are then done
		// once and kept in the holder, so later calls only cast the tag back.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sns_myarticle_item, null);
			//优化：使用ViewHolder，而不需要每次都用findViewById
			holder = new ViewHolder();
			
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.singleImageView = (FriendCircleSNSImageView)convertView.findViewById(R.id.singleImageView);
			holder.rootImageViewPanel = (LinearLayout)convertView.findViewById(R.id.rootImageViewPanel);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Content is a JSON object, and only its "content" string is shown. An empty value hides
		// the text view, so a recycled row does not keep an older article's text.
		JSONObject json = JSON.parseObject(target.getContent());

		if (!StringUtils.isEmpty(json.getString("content"))) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(json.getString("content"));
		} else {
			holder.text.setVisibility(View.GONE);
		}

		// The create time is a string holding a long value. It feeds both the month, shown with
		// the 月 suffix, and the day.
		holder.month.setText(AppTools.getMonth(Long.valueOf(target.getCreatetime()))+"月");
		holder.day.setText(AppTools.getDay(Long.valueOf(target.getCreatetime())));

		if (!StringUtils.isEmpty(target.getThumbnail())) {
		
						List<SNSImage> snsImageList = JSON.parseObject(target.getThumbnail(), new TypeReference<List<SNSImage>>(){}.getType());
						
						// An empty list "[]" shows neither image area.
						if(snsImageList.isEmpty()){
							holder.singleImageView.setVisibility(View.GONE);
							holder.rootImageViewPanel.setVisibility(View.GONE);
						}else if(snsImageList.size()==1){
							holder.singleImageView.setVisibility(View.VISIBLE);
							holder.singleImageView.displayForFriendCircle(target,snsImageList.get(0), snsImageList.get(0) .ow, snsImageList.get(0).oh);
							holder.rootImageViewPanel.setVisibility(View.GONE);
						}else{
								holder.singleImageView.setVisibility(View.GONE);
								holder.rootImageViewPanel.setVisibility(View.VISIBLE);
								
								// 两行、每行两张图，先全部隐藏
								for(int i=0;i<2;i++){
									((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).setVisibility(View.GONE);
									// Row i owns images 2i and 2i+1, and j-2*i maps them to cells
									// 0 and 1 of that row. Every row and cell is hidden first, so
									// a recycled row shows none of an earlier article's images.
									for(int j=2*i;j<2*(i+1);j++){
										((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).getChildAt(j-2*i).setVisibility(View.GONE);
									}
								}
								
								// Rows needed are the image count rounded up to pairs. For
								// example, 3 images give (3-1)/2+1 = 2 rows, the second holding
								// only j=2. 5 images give 3 rows, which the break cuts to the two
								// rows the layout has, so at most four images show.
								for(int i=0;i<(snsImageList.size()-1)/2 + 1;i++){
									if(i >= 2) break;
									((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).setVisibility(View.VISIBLE);
									for(int j=2*i;j<snsImageList.size() && j <2*(i+1);j++){
											((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).getChildAt(j-2*i).setVisibility(View.VISIBLE);
											((FriendCircleSNSImageView)((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).getChildAt(j-2*i)).displayForFriendCircle(target,snsImageList.get(j));
									}
								}
						}
			
		} else {
			// With no thumbnail value, both image areas are hidden, again so a reused row drops
			// its old images.
			holder.rootImageViewPanel.setVisibility(View.GONE);
			holder.singleImageView.setVisibility(View.GONE);
		}

		
		return convertView;
	}
	
	private static class ViewHolder{
		TextView day;
		TextView text;
		TextView month;
		FriendCircleSNSImageView singleImageView;
		LinearLayout rootImageViewPanel;
	}

}
