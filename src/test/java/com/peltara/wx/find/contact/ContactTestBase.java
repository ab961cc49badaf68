package com.peltara.wx.find.contact;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * What the contact and group tests share: accounts with one password, the login that waits for the
 * first-run sync of friends and groups (MainActivity), the way to the contacts screen, and looks at the
 * local database and the server.
 */
public abstract class ContactTestBase extends AppTestBase {

	protected static final String PW = "secret9";

	protected static String account(String nick) {
		return newAccount(nick, PW);
	}

	/** Logs in and waits until the first-run sync holds what the server has for the account. */
	protected void enter(String account) {
		login(account, PW);
		final int friends = server.store.friends(account).size();
		final int groups = server.store.groupsOf(account).size();
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return FriendDBManager.getManager().queryFriendList().size() == friends
						&& GroupDBManager.getManager().queryGroupList().size() == groups;
			}
		});
	}

	/** 发现 → 联系人 */
	protected ContactTabsActivity openContacts() {
		host.click("btn_find");
		host.click("layout_find_contact");
		return (ContactTabsActivity) host.current();
	}

	private static final String[] TABS = { "title_friend", "title_attention", "title_fans", "title_groups" };

	/**
	 * Shows tab 1, 2 or 3 (关注, 粉丝, 群组) and waits until its list, which loads off the main thread, has
	 * rows; the list.
	 */
	protected View tab(int index) {
		host.click(TABS[index]);
		final View list = page(index).findViewById(R.id.fans_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		return list;
	}

	/** the rows of a pull-to-refresh list, without its two loading rows */
	protected static int rows(View list) {
		return ((PullToRefreshListView) list).getRefreshableView().getAdapter().getCount() - 2;
	}

	/** The view of page `index` of the contacts pager (its pages share view ids). */
	protected View page(int index) {
		return ((FragmentActivity) host.current()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + index).getView();
	}

	/** The avatar an account uploads on registration (UI_<account>), put into the file store. */
	protected static void avatar(String account, int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		server.files.put("/UI_" + account, out.toByteArray(), "image/png");
	}

	protected static void avatar(String account) {
		avatar(account, Color.rgb(200, 120, 40));
	}

	protected static Friends local(String account) {
		return FriendDBManager.getManager().queryFriend(account);
	}

	/** What the server holds account's relation to friendAccount as, or null. */
	protected static String relation(String account, String friendAccount) {
		JSONObject r = server.store.relation(account, friendAccount);
		return r == null ? null : r.getString("friendType");
	}

	protected void waitUntil(Callable<Boolean> condition) {
		waitFor(10, condition);
	}
}
