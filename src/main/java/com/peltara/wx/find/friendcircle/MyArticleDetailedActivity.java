/*
 * Shows one friend-circle article received as the "article" intent extra, and lets the current
 * user like it, comment on it or reply to a comment. The author can also delete it. initViews
 * reads the article, and display fills in the header, images, likes and comment list and wires up
 * the like, comment and item-click listeners. Comments and replies share the apiParams map:
 * onComment stores the reply target, onSendContent adds the text and sends it through
 * commentRequester, onSuccess resets the map and onFailed removes the comment shown ahead of the
 * server's answer. Likes and unlikes change the article's good list locally first and then send
 * their own request with a separate map.
 */
package com.peltara.wx.find.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.FriendCircleSNSImageView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.input.SimpleInputPanelView;
import com.peltara.wx.common.component.layout.CommentListView;
import com.peltara.wx.common.component.style.RevoPubAccess;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.FriendCircleComment;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.friendcircle.adapter.CustomCommentListAdapter;
import com.peltara.wx.find.friendcircle.adapter.FriendCircleListViewAdapter;
import com.peltara.wx.find.friendcircle.manager.FriendCircleManager;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyArticleDetailedActivity extends BaseFragmentActivity
		implements View.OnClickListener, FriendCircleListViewAdapter.OnCommentClickListener,
		CustomDialog.OnOperationListener, HttpAPIResponser,
		SimpleInputPanelView.OnSendContentActionListener {
	/**
	 * Same list object as article.getList() when that is non-null, so the view, the article and
	 * onFailed all work on one list; otherwise a fresh empty list.
	 */
	private List<FriendCircleComment> commentList;
	/**
	 * Read from the intent extra in initViews and used from then on without further checks;
	 * addComment and removeComment change its good list in place.
	 */
	FriendCircleArticle article;
	SimpleInputPanelView inputPanelView;
	HttpAPIRequester commentRequester;
	/**
	 * Current user from the local user database, set in initViews; its nick and account sign the
	 * comments and replies sent from this screen.
	 */
	User self;// 自己
	/**
	 * Created only when the current user wrote the article, the same case in which right_button
	 * gets a listener, so onClick reaches customDialog.show only for the author.
	 */
	CustomDialog customDialog;
	/**
	 * Shared parameter map reused by every comment and reply request. Each action overwrites
	 * the keys it needs, and getRequestParams hands out this same map, so keys left by one action
	 * stay until they are overwritten or removed.
	 */
	Map apiParams = new HashMap();
	protected CustomCommentListAdapter adapter;
	LinearLayout layout_header_detail;
	LinearLayout layout_detail_return;
	ListView listView;
	Context context;

	boolean goodFlag = false;
	private FriendCircleComment pendingComment;// 正在发送的评论

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initEvents must follow initViews, because it sets a listener on layout_detail_return,
		// which initViews looks up as its last step.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_article_detailed);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		context = this;
		// The article must arrive as a Serializable extra named "article"; the lines below
		// dereference it straight away.
		article = (FriendCircleArticle) getIntent().getSerializableExtra(
				"article");
		layout_header_detail = (LinearLayout) findViewById(R.id.layout_header_detail);
		if (article.getList() != null)
			commentList = article.getList();
		else
			commentList = new ArrayList();
		inputPanelView = (SimpleInputPanelView) findViewById(R.id.inputPanelView);
		inputPanelView.setOnOperationListener(this);

		// display runs before commentRequester and self are assigned; its listeners only reach
		// code that uses them when tapped later.
		display();

		commentRequester = new HttpAPIRequester(this);
		self = UserDBManager.getManager().getCurrentUser();
		// These defaults make the next sent text a plain comment (type "0") on this article until
		// onComment switches the map to a reply.
		apiParams.put("articleId", article.getGid());
		apiParams.put("type", "0");
		// Only the author gets the delete dialog; for everyone else the header layout is hidden.
		if (self.account.equals(article.getAccount())) {
			((ImageView) findViewById(R.id.right_button))
					.setOnClickListener(this);
			customDialog = new CustomDialog(this);
			customDialog.setOperationListener(this);
			customDialog.setTitle(R.string.common_delete);
			customDialog.setMessage(getString(R.string.tip_delete_article));
			customDialog.setButtonsText(getString(R.string.common_cancel),
					getString(R.string.common_confirm));
		} else {
			layout_header_detail.setVisibility(View.GONE);
		}

		layout_detail_return = (LinearLayout) findViewById(R.id.layout_detail_return);
	}

	// 显示数据
	public void display() {
		((WebImageView) findViewById(R.id.icon)).load(Constant.BuildIconUrl
				.geIconUrl(article.getUser() != null ? article.getUser()
						.getIcon() == null ? "UI_" + article.getAccount()
						: article.getUser().getIcon() : "UI_"
						+ article.getAccount()), R.drawable.icon_head_default);
		// The article content is a JSON string whose "content" and "name" fields are shown; json
		// is final because the like listener reads "name" from it later. When content is empty the
		// text view keeps its layout visibility.
		final JSONObject json = JSON.parseObject(article.getContent());
		if (!StringUtils.isEmpty(json.getString("content"))) {
			findViewById(R.id.text).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text)).setText(json
					.getString("content"));
		}
		((TextView) findViewById(R.id.name)).setText(json.getString("name"));
		((TextView) findViewById(R.id.time)).setText(AppTools.howTimeAgo(this,
				Long.valueOf(article.getCreatetime())));
		if (!StringUtils.isEmpty(article.getThumbnail())) {
			// The thumbnail is a JSON array of SNSImage; exactly one image uses the single view
			// with its ow and oh, any other count uses the grid.
			List<SNSImage> snsImageList = JSON.parseObject(
					article.getThumbnail(),
					new TypeReference<List<SNSImage>>() {
					});
			if (snsImageList.size() == 1) {
				findViewById(R.id.singleImageView).setVisibility(View.VISIBLE);
				((FriendCircleSNSImageView) findViewById(R.id.singleImageView))
						.displayForFriendCircle(article,
								snsImageList.get(0),
								snsImageList.get(0).ow,
								snsImageList.get(0).oh);
			} else {
				LinearLayout rootImageViewPanel = (LinearLayout) findViewById(R.id.rootImageViewPanel);
				rootImageViewPanel.setVisibility(View.VISIBLE);

				// Rows needed are (n - 1) / 3 + 1 with integer division: 5 images give 4 / 3 + 1 =
				// 2 rows, row 0 showing j = 0..2 and row 1 showing j = 3..4, each in cell j - i *
				// 3 of its row.
				for (int i = 0; i < (((snsImageList.size() - 1) / 3) + 1); i++) {
					((LinearLayout) findViewById(R.id.rootImageViewPanel))
							.getChildAt(i).setVisibility(View.VISIBLE);
					for (int j = i * 3; j < snsImageList.size()
							&& j < (i + 1) * 3; j++) {
						((LinearLayout) rootImageViewPanel.getChildAt(i)).getChildAt(
								j - i * 3).setVisibility(View.VISIBLE);
						((FriendCircleSNSImageView) ((LinearLayout) rootImageViewPanel
								.getChildAt(i)).getChildAt(j - i * 3))
								.displayForFriendCircle(article, snsImageList.get(j));
					}
				}
			}
		}

		// The thumbnail is parsed again and the image area rebuilt, so this block sets the final
		// visibility of both image views.
		if (!StringUtils.isEmpty(article.getThumbnail())) {
			List<SNSImage> snsImageList = JSON.parseObject(
					article.getThumbnail(),
					new TypeReference<List<SNSImage>>() {
					});
			// An empty list "[]" shows neither image area.
			if (snsImageList.isEmpty()) {
				findViewById(R.id.singleImageView).setVisibility(View.GONE);
				findViewById(R.id.rootImageViewPanel).setVisibility(View.GONE);
			} else if (snsImageList.size() != 1) {
				findViewById(R.id.singleImageView).setVisibility(View.GONE);
				findViewById(R.id.rootImageViewPanel)
						.setVisibility(View.VISIBLE);
				// Every row and cell of the grid, read as three rows of three, is hidden first so
				// that cells beyond the image count stay hidden; with 4 images, only row 0 and
				// cell 0 of row 1 are shown again below.
				for (int i = 0; i < 3; i++) {
					((LinearLayout) findViewById(R.id.rootImageViewPanel))
							.getChildAt(i).setVisibility(View.GONE);
					for (int j = i * 3; j < (i + 1) * 3; j++) {
						((ViewGroup) ((LinearLayout) findViewById(R.id.rootImageViewPanel))
								.getChildAt(i)).getChildAt(j - i * 3)
								.setVisibility(View.GONE);
					}
				}
				for (int i = 0; i < (((snsImageList.size() - 1) / 3) + 1); i++) {
					((LinearLayout) findViewById(R.id.rootImageViewPanel))
							.getChildAt(i).setVisibility(View.VISIBLE);
					for (int j = i * 3; j < snsImageList.size()
							&& j < (i + 1) * 3; j++) {
						((ViewGroup) ((LinearLayout) findViewById(R.id.rootImageViewPanel))
								.getChildAt(i)).getChildAt(j - i * 3)
								.setVisibility(View.VISIBLE);
						((FriendCircleSNSImageView) ((ViewGroup) ((LinearLayout) findViewById(R.id.rootImageViewPanel))
								.getChildAt(i)).getChildAt(j - i * 3))
								.displayForFriendCircle(article, snsImageList.get(j));
					}
				}
			} else {
				findViewById(R.id.singleImageView).setVisibility(View.VISIBLE);
				((FriendCircleSNSImageView) findViewById(R.id.singleImageView))
						.displayForFriendCircle(article,
								snsImageList.get(0),
								snsImageList.get(0).ow,
								snsImageList.get(0).oh);
				findViewById(R.id.rootImageViewPanel).setVisibility(View.GONE);
			}
		} else {
			// With no thumbnail string, both image areas are hidden.
			findViewById(R.id.rootImageViewPanel).setVisibility(View.GONE);
			findViewById(R.id.singleImageView).setVisibility(View.GONE);
		}

		// Distance and the per-item delete button are hidden on this screen; deleting goes through
		// the header dialog instead.
		findViewById(R.id.distance).setVisibility(View.GONE);
		findViewById(R.id.deleteButton).setVisibility(View.GONE);
		// The comment button only opens the input panel; what gets sent depends on apiParams,
		// which holds a plain comment by default and after resetApiParams.
		findViewById(R.id.commentButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputPanelView.show();
					}
				});

		if (article.getGoodList() != null)
			showAllGood(article.getGoodList());
		else
			((RelativeLayout) findViewById(R.id.layout_dolikepeople))
					.setVisibility(View.GONE);

		findViewById(R.id.likeButton)
				.setBackgroundResource(R.drawable.icon_like);
		// The like icon starts red only when the current user already has an entry of type "2" in
		// the good list.
		if (article.getGoodList() != null && article.getGoodList().size() > 0) {
			for (FriendCircleComment temp : article.getGoodList()) {
				if (temp.getAccount().equals(MobileApplication.self.account)
						&& temp.getType().equals("2")) {
					findViewById(R.id.likeButton).setBackgroundResource(
							R.drawable.icon_like_red);
					break;
				}
			}
		}

		findViewById(R.id.likeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				// The liked state is read back from the icon itself: the plain icon means not yet
				// liked, so this branch likes and the other branch unlikes.
				if (iv.getBackground().getConstantState()
						.equals(context.getResources().getDrawable(R.drawable.icon_like)
								.getConstantState())) {
					iv.setBackgroundResource(R.drawable.icon_like_red);
					// addComment returns the same article object, so showAllGood redraws from the
					// updated good list before onGood sends the request.
					FriendCircleArticle article2 = addComment(article,
							listView, article.getGid(), null,
							article.getAccount(), article.getAccount(),
							json.getString("name"), "2");
					if (article2.getGoodList() != null)
						showAllGood(article2.getGoodList());
					else
						((RelativeLayout) findViewById(R.id.layout_dolikepeople))
								.setVisibility(View.GONE);

					onGood();
				} else {
					iv.setBackgroundResource(R.drawable.icon_like);
					// An unlike removes the user's entries locally and redraws first, then
					// onDisGood sends the request.
					FriendCircleArticle article2 = removeComment(article,
							listView, article.getGid(), null,
							article.getAccount(), article.getAccount(),
							json.getString("name"), "2");
					if (article2.getGoodList() != null)
						showAllGood(article2.getGoodList());
					else
						((RelativeLayout) findViewById(R.id.layout_dolikepeople))
								.setVisibility(View.GONE);
					onDisGood();
				}
			}
		});

		// Both branches hand over the same list object, since commentList is article.getList()
		// whenever that is non-null.
		if (article.getList() == null)
			((CommentListView) findViewById(R.id.commentListView))
					.setCommentList(commentList);
		else
			((CommentListView) findViewById(R.id.commentListView))
					.setCommentList(article.getList());

		((CommentListView) findViewById(R.id.commentListView))
				.setOnItemClickListener(new CommentListView.OnCommentItemClickListener() {
					@Override
					public void onCommentClick(CommentListView listView,
							FriendCircleComment comment) {
						// Tapping a comment starts a reply (type "1") to its writer, whose name is
						// read from the comment's JSON content and then shown in the input hint.
						String name = JSON.parseObject(comment.getContent())
								.getString("name");
						onComment(0, listView, article.getGid(),
								comment.getGid(), article.getAccount(),
								comment.getAccount(), name, "1");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// layout_detail_return gets this listener in initEvents, and right_button gets it only for
		// the author.
		switch (v.getId()) {
		case R.id.layout_detail_return:
			defaultFinish();
			break;
		case R.id.right_button:
			customDialog.show();
			break;
		}
	}
	
    /**
     * Sends what the user typed. The content field is JSON holding name, content and type, and the
     * reply fields are added only when onComment set type "1". The comment is appended to the list
     * before the request goes out, and onFailed takes it off again.
     */
    @Override
    public void onSendContent(String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", self.nick);
		map.put("content", content);
		map.put("type", apiParams.get("type").toString());
		if ("1".equals(apiParams.get("type"))) {
			map.put("commentId", String.valueOf(apiParams.get("commentId")));
			map.put("replyAccount", apiParams.get("replyAccount").toString());
			map.put("replyName", apiParams.get("replyName").toString());
		}
		apiParams.put("content", JSON.toJSONString(map));

		// 本地化评论
		final long replyTime = System.currentTimeMillis();
		// The same millis value is the request's gid and the local comment's gid.
		apiParams.put("gid", replyTime);
		FriendCircleComment comment = new FriendCircleComment();
		comment.setGid(String.valueOf(replyTime));
		comment.setAccount(self.account);
		comment.setArticleId(apiParams.get("articleId").toString());
		comment.setContent(apiParams.get("content").toString());
		comment.setType(apiParams.get("type").toString());
		comment.setCreateTime(String.valueOf(System.currentTimeMillis()));
		((CommentListView) findViewById(R.id.commentListView))
				.appendComment(comment);
		// Kept so onFailed can take exactly this entry back out of the list.
		pendingComment = comment;

		// 提交到服务器
		commentRequester.execute(
				new TypeReference<FriendCircleComment>() {
				}.getType(), null, URLConstant.FRIENDCIRCLE_REPLY_URL);

		inputPanelView.hide();
    }
    
	@Override
	public void onSuccess(Object result, List<?> resultList, Page page,
			String ret_code, String note) {
		// Only a ret_ok code resets the reply target and clears the input; on any other code or on
		// failure the target stays, so a resend goes to the same comment.
		if (CodeConstant.ReturnCode.ret_ok.equals(ret_code)) {
			resetApiParams();
		}
	}

	@Override
	public void onFailed(Exception cause) {
		// The entry shown ahead of the answer is removed from the shared list, and the list is set
		// again so the view redraws without it.
		if (pendingComment != null) {
			commentList.remove(pendingComment);
			pendingComment = null;
			((CommentListView) findViewById(R.id.commentListView))
					.setCommentList(commentList);
		}
		showCustomToast(R.string.done_faild_label);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Refreshes the article and sender keys on every call, overwriting the name and account
		// that onComment stored, then returns the shared map itself.
		apiParams.put("articleId", article.getGid());
		apiParams.put("authorAccount", article.getAccount());
		apiParams.put("name", self.nick);
		apiParams.put("account", self.account);
		return apiParams;
	}

	@Override
	public void onRequest() {
		
	}

	public void resetApiParams() {
		// Drops the reply keys and sets type back to "0" so the next send is a plain comment;
		// content and gid stay in the map until the next send overwrites them.
		apiParams.remove("replyAccount");
		apiParams.remove("replyName");
		apiParams.remove("commentId");
		apiParams.put("type", "0");
		inputPanelView.setContent(null);
		inputPanelView.setHint(null);
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// A separate local map, so deleting leaves the shared comment parameters untouched.
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("articleId", article.getGid());
		// The delete request goes out, the local record is removed and the DELETE_ARTICLE
		// broadcast carrying the article is sent without waiting for the server's answer; then the
		// screen closes.
		HttpAPIRequester.execute(apiParams,
				URLConstant.FRIENDCIRCLEARTICLE_DELETE_URL);
		FriendCircleManager.getManager().deleteById(article.getGid());
		Intent intent = new Intent();
		intent.putExtra("article", article);
		intent.setAction("com.peltara.wx.DELETE_ARTICLE");
		sendBroadcast(intent);
		defaultFinish();
	}
	
	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	protected void initEvents() {
		layout_detail_return.setOnClickListener(this);
	}

	// 显示赞
	public void showAllGood(List<FriendCircleComment> list) {
		// Emptiness is checked on the article's own good list; both callers pass that same list,
		// so the check and the loop agree.
		if (article.getGoodList().size() > 0) {
			((HandyTextView) findViewById(R.id.likeNum))
					.setText(""
							+ list.size());
			((RelativeLayout) findViewById(R.id.layout_dolikepeople))
					.setVisibility(View.VISIBLE);
			// Each liker becomes an at-tag holding the separator 、, with name and account taken
			// from the like's content JSON. For example, likers A and B give two tags back to
			// back, and the trailing phrase is appended before RevoPubAccess turns the markup into
			// linked display text.
			String str = "";
			for (FriendCircleComment tempComment : list) {
				JSONObject tempJson = JSON.parseObject(tempComment.getContent());
				String tempStr = "<at username=\"" + tempJson.get("name").toString() + "\" name=\""
						+ tempJson.get("name").toString() + "\" id=\""
						+ tempComment.getAccount() + "\">、</at>";
				str += tempStr;
			}
			String strA = RevoPubAccess.getUsefulText(str+"觉得很赞");
			String strDisplay = RevoPubAccess.getDisplayText(strA);
			SpannableString checkInSpanStr = new SpannableString(strDisplay);
			RevoPubAccess.setTextLink(context, strA,
					checkInSpanStr);
			((EmoticonsTextView) findViewById(R.id.etv_dolikepeople))
					.setText(checkInSpanStr);
			((EmoticonsTextView) findViewById(R.id.etv_dolikepeople))
					.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			((HandyTextView) findViewById(R.id.likeNum)).setText("");
			((RelativeLayout) findViewById(R.id.layout_dolikepeople))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a like entry from the current user, with the current millis as gid and createTime,
	 * and appends it to the article's good list unless the user already has an entry there; a null
	 * list is replaced by a new one. Returns the article passed in, changed in place.
	 */
	public FriendCircleArticle addComment(FriendCircleArticle article,
			ListView commentListView, String articleId, String commentId,
			String authorAccount, String account, String name, String type) {
		List<FriendCircleComment> tempgooList = article.getGoodList();
		final long replyTime = System.currentTimeMillis();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("replyAccount", account);
		map.put("replyName", name);
		map.put("name", MobileApplication.self.getShowName());
		map.put("content", "");
		map.put("type", type);
		if ("1".equals(type)) {
			map.put("commentId", String.valueOf(commentId));
		}

		FriendCircleComment comment = new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
		comment.setGid(String.valueOf(replyTime));
		comment.setArticleId(articleId);
		comment.setContent(JSON.toJSONString(map));
		comment.setType(type);
		comment.setCreateTime(String.valueOf(replyTime));

		if (!isExit(tempgooList, MobileApplication.self.account)) {
			if (tempgooList == null) {
				List<FriendCircleComment> list = new ArrayList<FriendCircleComment>();
				list.add(comment);
				article.setGoodList(list);
			} else {
				tempgooList.add(comment);
				article.setGoodList(tempgooList);
			}
		}
		return article;
	}

	/**
	 * Removes every good-list entry whose account is the current user's, whatever its type,
	 * through the iterator so removing inside the loop is allowed; a null list, or one without the
	 * user, is left as it is. Returns the same article.
	 */
	public FriendCircleArticle removeComment(FriendCircleArticle article,
			ListView commentListView, String articleId, String commentId,
			String authorAccount, String account, String name, String type) {
		List<FriendCircleComment> tempgooList = article.getGoodList();

		final long replyTime = System.currentTimeMillis();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("replyAccount", account);
		map.put("replyName", name);
		map.put("name", MobileApplication.self.getShowName());
		map.put("content", "");
		map.put("type", type);
		if ("1".equals(type)) {
			map.put("commentId", String.valueOf(commentId));
		}

		FriendCircleComment comment = new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
		comment.setGid(String.valueOf(replyTime));
		comment.setArticleId(articleId);
		comment.setContent(JSON.toJSONString(map));
		comment.setType(type);
		comment.setCreateTime(String.valueOf(replyTime));

		if (isExit(tempgooList, MobileApplication.self.account)) {
			if (tempgooList != null) {
				for (Iterator<FriendCircleComment> it = tempgooList.iterator(); it
						.hasNext();) {
					FriendCircleComment tempComment = it.next();
					if (tempComment.getAccount().equals(
							MobileApplication.self.account)) {
						it.remove();
					}
				}
				article.setGoodList(tempgooList);
			}
		}

		return article;
	}

	/**
	 * True when some entry in list has MobileApplication.self.account as its account; a null or
	 * empty list gives false.
	 */
	public boolean isExit(List<FriendCircleComment> list, String account) {
		boolean flag = false;
		if (list != null) {
			for (FriendCircleComment tempComment : list) {
				if (tempComment.getAccount().equals(
						MobileApplication.self.account)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Fills its own map as a like (type "2"), using the current millis as both gid and
	 * createTime. With type "2" the commentId branch is never taken. The request goes to the reply
	 * URL.
	 */
	public void onGood() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		final long replyTime = System.currentTimeMillis();
		apiParams.put("gid", replyTime);
		apiParams.put("createTime", replyTime);
		apiParams.put("articleId", article.getGid());
		apiParams.put("authorAccount", article.getAccount());
		apiParams.put("replyAccount", self.account);
		apiParams.put("replyName", self.nick);
		apiParams.put("name", MobileApplication.self.getShowName());
		apiParams.put("account", MobileApplication.self.account);
		apiParams.put("type", "2");
		apiParams.put("commentId", null);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("replyAccount", apiParams.get("replyAccount").toString());
		map.put("replyName", apiParams.get("replyName").toString());
		map.put("name", apiParams.get("name").toString());
		map.put("content", "");
		map.put("type", apiParams.get("type").toString());
		if ("1".equals(apiParams.get("type"))) {
			map.put("commentId", String.valueOf(apiParams.get("commentId")));
		}
		// content is the like's JSON with empty text, the same shape addComment stores locally.
		apiParams.put("content", JSON.toJSONString(map));

		FriendCircleComment comment = new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
		comment.setGid(apiParams.get("gid").toString());
		comment.setArticleId(apiParams.get("articleId").toString());
		comment.setContent(apiParams.get("content").toString());
		comment.setType(apiParams.get("type").toString());
		comment.setCreateTime(apiParams.get("createTime").toString());
		
		// 提交到服务器
		HttpAPIRequester.execute(apiParams, URLConstant.FRIENDCIRCLE_REPLY_URL);
	}
	
	/**
	 * Builds the same like-shaped parameters as onGood in a fresh map, with the current millis as
	 * gid and createTime, but sends them to the dislike URL.
	 */
	public void onDisGood() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		final long replyTime = System.currentTimeMillis();
		apiParams.put("gid", replyTime);
		apiParams.put("createTime", replyTime);
		apiParams.put("articleId", article.getGid());
		apiParams.put("authorAccount", article.getAccount());
		apiParams.put("replyAccount", self.account);
		apiParams.put("replyName", self.nick);
		apiParams.put("name", MobileApplication.self.getShowName());
		apiParams.put("account", MobileApplication.self.account);
		apiParams.put("type", "2");
		apiParams.put("commentId", null);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("replyAccount", apiParams.get("replyAccount").toString());
		map.put("replyName", apiParams.get("replyName").toString());
		map.put("name", apiParams.get("name").toString());
		map.put("content", "");
		map.put("type", apiParams.get("type").toString());
		if ("1".equals(apiParams.get("type"))) {
			map.put("commentId", String.valueOf(apiParams.get("commentId")));
		}
		apiParams.put("content", JSON.toJSONString(map));

		FriendCircleComment comment = new FriendCircleComment();
		comment.setAccount(MobileApplication.self.account);
		comment.setGid(apiParams.get("gid").toString());
		comment.setArticleId(apiParams.get("articleId").toString());
		comment.setContent(apiParams.get("content").toString());
		comment.setType(apiParams.get("type").toString());
		comment.setCreateTime(apiParams.get("createTime").toString());
		
		// 提交到服务器
		HttpAPIRequester.execute(apiParams, URLConstant.FRIENDCIRCLE_DISLIKE_URL);
	}
	
	@Override
	public void onComment(int position, CommentListView commentListView,
			String articleId, String commentId, String authorAccount,
			String account, String name, String type) {
		// Stores the reply target in the shared apiParams, replacing any earlier target, then
		// opens the input panel; nothing is sent until onSendContent. The caller supplies type and
		// commentId; from the comment list these are "1" and the tapped comment's gid.
		final long replyTime = System.currentTimeMillis();
		apiParams.put("gid", replyTime);
		apiParams.put("createTime", replyTime);
		apiParams.put("articleId", articleId);
		apiParams.put("authorAccount", authorAccount);
		apiParams.put("replyAccount", account);
		apiParams.put("replyName", name);
		apiParams.put("name", MobileApplication.self.getShowName());
		apiParams.put("account", MobileApplication.self.account);
		apiParams.put("type", type);
		apiParams.put("commentId", commentId);

		inputPanelView.show();
		inputPanelView.setHint(getString(R.string.hint_comment, name));
	}
}
