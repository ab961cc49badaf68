/*
 * Shows one friend-circle article, passed in as the serializable "article" extra, as list headers
 * (author icon, name, text, time, images, then a like line when likes exist) above its comment
 * list, and lets the user comment, reply to a comment, or delete the article if they wrote it. The
 * shared map apiParams carries the request state: onItemClick switches it into reply mode ("type"
 * "1" plus the reply fields), and resetApiParams switches it back to "0". onSendContent writes the
 * JSON content, adds the comment to the list at once, and sends it. onSuccess clears reply mode on
 * an ok code, and onFailed takes the added comment back out.
 */
package com.peltara.wx.find.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.FriendCircleSNSImageView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.input.SimpleInputPanelView;
import com.peltara.wx.common.component.style.RevoPubAccess;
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
import com.peltara.wx.find.friendcircle.manager.FriendCircleManager;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章详情
 */
public class ArticleDetailedActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CustomDialog.OnOperationListener, HttpAPIResponser,
		SimpleInputPanelView.OnSendContentActionListener {
	ListView listView;
	LinearLayout layout_detail_return;
	SimpleInputPanelView inputPanelView;
	FriendCircleArticle article;
	protected CustomCommentListAdapter adapter;
	private List<FriendCircleComment> commentList;
	HttpAPIRequester commentRequester;
	/**
	 * Request fields shared by several methods: "type" is "0" for a plain comment and "1" for a
	 * reply, which also needs replyAccount, replyName and commentId.
	 */
	Map apiParams = new HashMap();
	User self;
	CustomDialog customDialog;
	/**
	 * Set only when the like header is added; it moves every comment one row further down the
	 * ListView.
	 */
	boolean goodFlag = false;// 是否有点赞数据
	/**
	 * The comment most recently added before its request finished; onFailed removes it.
	 */
	private FriendCircleComment pendingComment;// 正在发送的评论

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detailed);
		// initViews must run first because initEvents uses layout_detail_return, which initViews
		// assigns.
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		article = (FriendCircleArticle) getIntent().getSerializableExtra(
				"article");
		// When the article carries a comment list, the adapter shows that same list object, so
		// commentList.add plus notifyDataSetChanged updates the screen.
		if (article.getList() != null) {
			commentList = article.getList();
		} else {
			commentList = new ArrayList<FriendCircleComment>();
		}
		adapter = new CustomCommentListAdapter(this, commentList);
		listView = (ListView) findViewById(R.id.listView);
		inputPanelView = (SimpleInputPanelView) findViewById(R.id.inputPanelView);
		inputPanelView.setOnOperationListener(this);
		// listView must already be found because displayHeaderView adds headers to it; headers go
		// in before setAdapter, which older platform versions require.
		displayHeaderView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		commentRequester = new HttpAPIRequester(this);
		self = UserDBManager.getManager().getCurrentUser();
		apiParams.put("articleId", article.getGid());
		apiParams.put("type", "0");
		// Only the author gets the delete button listener and dialog; for anyone else customDialog
		// stays null.
		if (self.account.equals(article.getAccount())) {// 是自己发布的
			((ImageView) findViewById(R.id.right_button))
					.setOnClickListener(this);
			customDialog = new CustomDialog(this);
			customDialog.setOperationListener(this);
			customDialog.setTitle(R.string.common_delete);
			customDialog.setMessage(this
					.getString(R.string.tip_delete_article));
			customDialog.setButtonsText(this.getString(R.string.common_cancel),
					this.getString(R.string.common_confirm));
		}
		layout_detail_return = (LinearLayout) findViewById(R.id.layout_detail_return);
	}

	@SuppressWarnings("unchecked")
	public void displayHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_article_detailed_header, null);
		((WebImageView) headerView.findViewById(R.id.icon)).load(
				Constant.BuildIconUrl.geIconUrl(article.getUser() != null ? (article
						.getUser().getIcon() == null ? "UI_"
						+ article
								.getAccount() : article.getUser().getIcon())
						: "UI_" + article.getAccount()),
				R.drawable.icon_head_default);
		// The article content is a JSON string; "content" is the body, shown only when non-empty,
		// and "name" is the author's display name.
		JSONObject json = JSON.parseObject(article.getContent());
		if (!StringUtils.isEmpty(json.getString("content"))) {
			headerView.findViewById(R.id.text).setVisibility(View.VISIBLE);
			((TextView) headerView.findViewById(R.id.text)).setText(json
					.getString("content"));// 正文
		}
		((TextView) headerView.findViewById(R.id.name)).setText(json
				.getString("name"));
		((TextView) headerView.findViewById(R.id.time)).setText(AppTools
				.howTimeAgo(ArticleDetailedActivity.this,
						Long.valueOf(article.getCreatetime())));// 时间
		// The thumbnail is a JSON array of SNSImage; a missing or empty string leaves both image
		// areas as the layout defines them.
		if (!StringUtils.isEmpty(article.getThumbnail())) {
			List<SNSImage> snsImageList = (List<SNSImage>) JSON.parseObject(
					article.getThumbnail(),
					new TypeReference<List<SNSImage>>() {
					}.getType());
			// An empty list "[]" shows neither image area.
			if (snsImageList.isEmpty()) {
				headerView.findViewById(R.id.singleImageView).setVisibility(
						View.GONE);
				headerView.findViewById(R.id.rootImageViewPanel).setVisibility(
						View.GONE);
			} else if (snsImageList.size() == 1) {// 一张图片显示比较大
				headerView.findViewById(R.id.singleImageView).setVisibility(
						View.VISIBLE);
				((FriendCircleSNSImageView) headerView
						.findViewById(R.id.singleImageView))
						.displayForFriendCircle(article,
								snsImageList.get(0), snsImageList.get(0).ow,
								snsImageList.get(0).oh);// 单张图片
			} else {
				LinearLayout rootImageViewPanel = (LinearLayout) headerView
						.findViewById(R.id.rootImageViewPanel);
				rootImageViewPanel.setVisibility(View.VISIBLE);
				// Images go in rows of three, giving (n - 1) / 3 + 1 rows; for 5 images, row 0
				// shows indexes 0 to 2 in columns 0 to 2, and row 1 shows indexes 3 and 4 in
				// columns 0 and 1.
				for (int row = 0; row < (snsImageList.size() - 1) / 3 + 1; row++) {
					((LinearLayout) headerView
							.findViewById(R.id.rootImageViewPanel))
							.getChildAt(row).setVisibility(View.VISIBLE);
					for (int i = row * 3; i < snsImageList.size()
							&& i < (row + 1) * 3; i++) {
						((LinearLayout) rootImageViewPanel.getChildAt(row))
								.getChildAt(i - row * 3).setVisibility(
										View.VISIBLE);
						((FriendCircleSNSImageView) ((LinearLayout) rootImageViewPanel
								.getChildAt(row)).getChildAt(i - row * 3))
								.displayForFriendCircle(article,
										snsImageList.get(i));
					}
				}
			}
		}
		// Added first, so the article header is always ListView position 0.
		listView.addHeaderView(headerView);
		View likeHeaderView = LayoutInflater.from(this).inflate(
				R.layout.layout_article_detailed_like, null);
		if (article.getGoodList() != null && article.getGoodList().size() > 0) {// 有点赞信息
			String names = "";
			// Each like becomes an <at> tag that carries the liker's name and account, with "、" as
			// its visible body, so the names run together with separators before the trailing
			// "觉得很赞".
			for (FriendCircleComment comment : article.getGoodList()) {
				JSONObject tempJson = JSON
						.parseObject(comment.getContent());// 点赞内容
				String tempStr = "<at username=\""
						+ tempJson.get("name").toString() + "\" name=\""
						+ tempJson.get("name").toString() + "\" id=\""
						+ comment.getAccount() + "\">、</at>";
				names = names + tempStr;
			}
			// RevoPubAccess turns the tagged text into display text and clickable spans;
			// LinkMovementMethod is what lets those spans receive taps.
			String usefulText = RevoPubAccess
					.getUsefulText(names + "觉得很赞");
			String displayText = RevoPubAccess.getDisplayText(usefulText);
			SpannableString spannable = new SpannableString(displayText); // 点赞文本
			RevoPubAccess.setTextLink(ArticleDetailedActivity.this,
					usefulText, spannable);
			((EmoticonsTextView) likeHeaderView
					.findViewById(R.id.etv_dolikepeople)).setText(spannable);
			((EmoticonsTextView) likeHeaderView
					.findViewById(R.id.etv_dolikepeople))
					.setMovementMethod(LinkMovementMethod.getInstance());
			listView.addHeaderView(likeHeaderView);
			goodFlag = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_detail_return:
			// Return closes the screen; right_button reaches this method only for the author,
			// because only then is a listener attached.
			defaultFinish();
			break;
		case R.id.right_button:
			customDialog.show();
			break;
		}
	}

	/**
	 * 点击评论时回复该评论者
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// Position 0 is the article header, and position 1 is the like header when goodFlag is
		// set; for example, with likes, index 3 maps to commentList.get(1).
		if (index != 0 && (!goodFlag || index != 1)) {// 排除头部的位置
			FriendCircleComment comment;
			if (goodFlag) {
				comment = commentList.get(index - 2);
			} else {
				comment = commentList.get(index - 1);
			}
			// Tapping your own comment does not start a reply; it leaves reply mode and clears the
			// input.
			if (comment.getAccount().equals(self.account)) {// 是自己回复自己
				resetApiParams();
				return;
			}
			String name = JSON.parseObject(comment.getContent())
					.getString("name");// 评论者昵称
			// Switches to reply mode; the hint shows the commenter's name until resetApiParams
			// clears it.
			apiParams.put("replyAccount", comment.getAccount());
			apiParams.put("replyName", name);
			apiParams.put("type", "1");
			apiParams.put("commentId", comment.getGid());
			inputPanelView.setHint(this.getString(R.string.hint_comment, name));
		}
	}

	@Override
	public void onSendContent(String content) {
		// Builds the comment's JSON content: name, text and type, plus commentId, replyAccount and
		// replyName when in reply mode. apiParams.get("type") must not be null, and in initViews
		// it is always set.
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", self.nick);
		map.put("content", content);
		map.put("type", apiParams.get("type").toString());
		if ("1".equals(apiParams.get("type"))) {
			map.put("commentId", String.valueOf(apiParams.get("commentId")));
			map.put("replyAccount", apiParams.get("replyAccount").toString());
			map.put("replyName", apiParams.get("replyName").toString());
		}
		apiParams.put("content", JSON.toJSONString(map));
		// A local copy of the comment, with no gid, so it shows at once before the server answers.
		FriendCircleComment comment = new FriendCircleComment();
		comment.setAccount(self.account);
		comment.setArticleId(apiParams.get("articleId").toString());
		comment.setContent(apiParams.get("content").toString());
		comment.setType(apiParams.get("type").toString());
		comment.setCreateTime(String.valueOf(System.currentTimeMillis()));
		commentList.add(comment);
		pendingComment = comment;
		adapter.notifyDataSetChanged();
		// Scrolls to the last row so the new comment is visible.
		listView.setSelection(listView.getCount() - 1);
		// The response is expected as a FriendCircleComment; the outcome comes back through
		// onSuccess or onFailed.
		commentRequester.execute(new TypeReference<FriendCircleComment>() {
		}.getType(), null, URLConstant.FRIENDCIRCLE_REPLY_URL);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Only an ok code leaves reply mode and clears the input; any other code keeps the text,
		// the reply state and the added comment.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			resetApiParams();
		}
	}

	@Override
	public void onFailed(Exception e) {
		// Removes the added comment again so the list shows only comments that were sent.
		if (pendingComment != null) {
			commentList.remove(pendingComment);
			pendingComment = null;
			adapter.notifyDataSetChanged();
		}
		showCustomToast(R.string.done_faild_label);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Refreshes the article and user fields on each call, then returns the shared map, which
		// still holds type, content and any reply fields.
		apiParams.put("articleId", article.getGid());
		apiParams.put("authorAccount", article.getAccount());
		apiParams.put("name", self.nick);
		apiParams.put("account", self.account);
		return apiParams;
	}

	@Override
	public void onRequest() {

	}

	/**
	 * Goes back to plain comment mode and empties the input and its hint; the stale "content" key
	 * stays until the next send overwrites it.
	 */
	public void resetApiParams() {
		apiParams.remove("replyAccount");
		apiParams.remove("replyName");
		apiParams.remove("commentId");
		apiParams.put("type", "0");
		inputPanelView.setContent(null);
		inputPanelView.setHint(null);
	}

	/**
	 * Confirms delete. The request uses its own map, which shadows the field, and the code goes on
	 * without waiting for a reply: it removes the article from FriendCircleManager, broadcasts
	 * DELETE_ARTICLE with the article for other screens, and closes.
	 */
	@Override
	public void onRightClick() {// 确定
		customDialog.dismiss();
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("articleId", article.getGid());
		HttpAPIRequester.execute(apiParams,
				URLConstant.FRIENDCIRCLEARTICLE_DELETE_URL);
		FriendCircleManager.getManager().deleteById(article.getGid());
		Intent intent = new Intent();// 通知文章已删除
		intent.putExtra("article", article);
		intent.setAction("com.peltara.wx.DELETE_ARTICLE");
		sendBroadcast(intent);
		this.defaultFinish();
	}

	@Override
	public void onLeftClick() {// 取消
		customDialog.dismiss();
	}

	@Override
	protected void initEvents() {
		layout_detail_return.setOnClickListener(this);
	}

}
