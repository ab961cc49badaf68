/*
 * Binds ArticleComment items to reply-comment rows showing avatar, display name, content and
 * creation time, with rows recycled through a ViewHolder in the view tag. Avatar and name clicks
 * open FriendDetailActivity for the comment's creator. The data list, mInflater and mContext come
 * from BaseObjectListAdapter. Listeners are set again on every bind, so each one captures the
 * row's current position.
 */
package com.peltara.wx.microtrip.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseObjectListAdapter;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.entity.ArticleComment;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;

import java.util.List;

public class ReplyProfileCommentsAdapter extends BaseObjectListAdapter {

	/**
	 * Holds the position of the most recently clicked row; each listener writes it just before
	 * reading the item back through getItem.
	 */
	private int mPosition;

	public ReplyProfileCommentsAdapter(MobileApplication application,
			Context fromContext, List datas) {
		super(application, fromContext, datas);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.listitem_replycomment, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (WebImageView) view.findViewById(R.id.feedcomment_item_iv_avatar);
			holder.mEtvName = (EmoticonsTextView) view.findViewById(R.id.feedcomment_item_etv_name);
			holder.mEtvContent = (EmoticonsTextView) view.findViewById(R.id.feedcomment_item_etv_content);
			holder.mHtvTime = (HandyTextView) view.findViewById(R.id.feedcomment_item_htv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ArticleComment object = (ArticleComment) getItem(position);
		// With no user object, the icon key is "UI_" plus the creating account; otherwise the
		// user's icon is used. icon_head_default is passed to load alongside the URL.
		holder.mIvAvatar.load(
			Constant.BuildIconUrl.geIconUrl(object.getUser() == null ? 
				"UI_"+object.getCreateAccount() : object.getUser().getIcon()),R.drawable.icon_head_default);
		// The name falls back in order: no user gives the creating account, a user with no nick
		// gives the user's account, otherwise the nick is shown.
		holder.mEtvName.setText(object.getUser() == null ? object.getCreateAccount() :
			(object.getUser().getNick() == null ? object.getUser().getAccount() : object.getUser().getNick()));
		holder.mEtvContent.setText(object.getContent());
		holder.mHtvTime.setText(object.getCreatetime());
		holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPosition = position;
				// Opening one's own profile from the avatar is skipped
				if (!MobileApplication.self.getAccount().equals(((ArticleComment)getItem(mPosition)).getCreateAccount())) {
					Intent intent = new Intent(mContext, FriendDetailActivity.class);
					// The "other" extra carries the creator's account, which tells
					// FriendDetailActivity whose profile to open.
					intent.putExtra("other", ((ArticleComment)getItem(mPosition)).getCreateAccount());
					mContext.startActivity(intent);
				}
			}
		});
		// Unlike the avatar, the name opens the detail screen even when the comment belongs to the
		// current account.
		holder.mEtvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPosition = position;
				Intent intent = new Intent(mContext, FriendDetailActivity.class);
				intent.putExtra("other", ((ArticleComment)getItem(mPosition)).getCreateAccount());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		WebImageView mIvAvatar;
		EmoticonsTextView mEtvName;
		EmoticonsTextView mEtvContent;
		HandyTextView mHtvTime;
	}

}
