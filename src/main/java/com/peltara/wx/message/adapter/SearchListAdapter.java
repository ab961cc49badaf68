/*
 * Shows search results as rows of icon, nick and optional detail text, grouped under a type header
 * that appears only where the type changes from the row above. getView recycles rows through a
 * SearchResultViewHolder and hands each to showSearchResult. That method resets the header and
 * detail before filling them for the row's type. setList swaps the backing list without
 * refreshing, so the caller has to call notifyDataSetChanged after it.
 */
package com.peltara.wx.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.SearchResult;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	protected Context _context;

	protected List<SearchResult> resultList;

	public SearchListAdapter(Context context, List<SearchResult> resultList2) {
		_context = context;
		this.resultList = resultList2;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public SearchResult getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchResult searchResult = getItem(position);

		SearchResultViewHolder viewHolder = null;
		View view = null;
		if (convertView == null) {
			 viewHolder = new SearchResultViewHolder();
			 view = LayoutInflater.from(_context).inflate(R.layout.listitem_search_result, null);
			 viewHolder.rlSearchResultType = (LinearLayout)view.findViewById(R.id.rlSearchResultType);
			 viewHolder.textSearchResultType = (TextView)view.findViewById(R.id.textSearchResultType);
			 viewHolder.headImageView = (WebImageView)view.findViewById(R.id.headImageView);
			 viewHolder.nick = (TextView)view.findViewById(R.id.nick);
			 viewHolder.content = (TextView)view.findViewById(R.id.content);
			 view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (SearchResultViewHolder)view.getTag();
		}
		
		showSearchResult(viewHolder,searchResult,position);
		return view;
	}
	
	/**
	 * Header and detail are cleared first so a recycled row keeps nothing from its last result.
	 */
	private void showSearchResult(SearchResultViewHolder viewHolder,SearchResult searchResult,int position){
		viewHolder.rlSearchResultType.setVisibility(View.GONE);
		viewHolder.headImageView.load(Constant.BuildIconUrl.geIconUrl(searchResult.icon),R.drawable.icon_head_default);
		viewHolder.nick.setText(searchResult.nick);
		viewHolder.content.setText("");
		// The header shows on the first row and wherever the type differs from the previous row,
		// so results must arrive grouped by type: for types contact, contact, message history the
		// headers fall on rows 0 and 2.
		if(position == 0){
			viewHolder.rlSearchResultType.setVisibility(View.VISIBLE);
		}else{
			SearchResult lastResult = getItem(position - 1);
			if(!lastResult.type.equals(searchResult.type)){
				viewHolder.rlSearchResultType.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rlSearchResultType.setVisibility(View.GONE);
			}
		}
		// Header text is set only for the three known types; any other type leaves whatever text
		// the recycled row had.
		if (CodeConstant.SearchResultType.CONTACT.equals(searchResult.type)) {// 联系人
			viewHolder.textSearchResultType.setText(R.string.common_contacts);
		}

		if (CodeConstant.SearchResultType.GROUP.equals(searchResult.type)) {// 群组
			viewHolder.textSearchResultType.setText(R.string.common_contacts);
		}

		// Only message-history results fill the detail line, with the match count formatted into
		// the label string.
		if (CodeConstant.SearchResultType.MESSAGE_HISTORY.equals(searchResult.type)) {// 消息

			viewHolder.textSearchResultType.setText(R.string.common_message);
			viewHolder.content.setText(_context.getString(R.string.label_search_message_result, searchResult.count));
		}
	}
	
	public List<SearchResult> getList() {
        return resultList;
    }

    /**
     * @param list
     *            the list to set
     */
    public void setList(List<SearchResult> list) {
        this.resultList = list;
    }
	
	public static class SearchResultViewHolder{
		public LinearLayout rlSearchResultType;
		public TextView textSearchResultType;
		public WebImageView headImageView;
		public TextView nick;
		public TextView content;
	}
}
