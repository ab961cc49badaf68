/*
 * Fills the stub server with relations of each kind and a group, then logs in through
 * ContactTestBase so the sync fills the local database. It then reads the contacts pager: the
 * expandable friend list by catalog, then the follow, fan and group pages, opening a friend and a
 * group from them. The second test adds a follower through the HTTP API while logged in, and shows
 * that the fan list changes only after a pull. The helpers read catalog names and the accounts
 * shown on a pager page.
 */
package com.peltara.wx.find.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.FriendsCatalog;
import com.peltara.wx.entity.Group;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Browsing contacts: 发现 → 联系人, friends by catalog, follows, fans and groups, each list from the
 * local database that the first-run sync filled (or a notice stored); a pull reloads a list.
 */
public class ContactTabsActivityTest extends ContactTestBase {

	@Test
	public void showsFriendsByCatalogFollowsFansAndGroups() {
		String me = account("小明");
		String cousin = account("表哥");
		String star = account("明星");
		String fan = account("粉丝甲");
		server.store.setRelation(me, cousin, CodeConstant.FriendType.TYPE_FRIEND);
		// catalogId "2" puts the cousin under 家人, the catalog at group index 1, while 我的好友 at
		// index 0 stays empty.
		server.store.updateRelation(me, cousin, Collections.singletonMap("catalogId", "2"));
		server.store.setRelation(me, star, CodeConstant.FriendType.TYPE_FOLLOW);
		server.store.setRelation(me, fan, CodeConstant.FriendType.TYPE_FANS);
		String groupId = server.store.createGroup(me, "周末徒步", Arrays.asList(cousin, fan)).getString("groupId");
		enter(me);
		openContacts();

		ExpandableListAdapter catalogs = ((ExpandableListView) host.view("lv_friend_list")).getExpandableListAdapter();
		assertEquals(Arrays.asList("我的好友", "家人", "同事", "同学"), catalogNames(catalogs));
		assertEquals(0, catalogs.getChildrenCount(0));
		assertEquals(cousin, ((Friends) catalogs.getChild(1, 0)).account);
		// In the expandable list, flat position 1 is the 家人 header; once it is expanded, position
		// 2 is its first child, the cousin.
		host.item("lv_friend_list", 1); // 家人 opens
		host.item("lv_friend_list", 2); // its friend
		assertTrue(host.current() instanceof FriendDetailActivity);
		assertEquals("表哥", ((TextView) host.view("textview_userdetail_username")).getText().toString());
		host.click("layout_userdetail_return");

		tab(1);
		assertEquals(Arrays.asList(star), accounts(page(1)));
		tab(2);
		assertEquals(Arrays.asList(fan), accounts(page(2)));
		View groups = tab(3);
		// Item 0 is the pull-to-refresh header row, so the only group sits at position 1.
		assertEquals(groupId, ((Group) list(page(3)).getItem(1)).groupId);
		host.item(groups, 1);
		assertTrue(host.current() instanceof GroupDetailActivity);
		assertEquals("周末徒步", ((TextView) host.view("group_name")).getText().toString());
	}

	@Test
	public void aNewFollowerShowsAmongTheFansAfterAPull() {
		final String me = account("小红");
		String fan = account("老粉");
		server.store.setRelation(me, fan, CodeConstant.FriendType.TYPE_FANS);
		enter(me);
		// Waiting until me is online on the IM server lets the follow notice below arrive over the
		// socket.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(me);
			}
		});
		openContacts();
		tab(2);
		assertEquals(Arrays.asList(fan), accounts(page(2)));

		// another account follows me through the server: the 4101 notice stores it as a fan
		final String newFan = account("新粉");
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("account", newFan);
		p.put("friendAccount", me);
		p.put("friendType", CodeConstant.FriendType.TYPE_FOLLOW);
		// The call must answer with ret "0" before the notice is awaited.
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.CONTACT_ADD_FRIEND, p)).getString("ret"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row may exist before its nick has arrived, so both are checked.
				return local(newFan) != null && "新粉".equals(local(newFan).nick);
			}
		});
		// Half a second more gives any automatic reload its chance, so the unchanged list below
		// shows that none happened.
		host.pass(0.5);
		assertEquals(CodeConstant.FriendType.TYPE_FANS, local(newFan).friendType);
		assertEquals(Arrays.asList(fan), accounts(page(2)));
		// The pull reloads the fans page, after which the new fan follows the old one.
		host.pull(page(2).findViewById(R.id.fans_list));
		assertEquals(Arrays.asList(fan, newFan), accounts(page(2)));
	}

	/**
	 * Reads each group header's catalog name in order.
	 */
	private static List<String> catalogNames(ExpandableListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			names.add(((FriendsCatalog) adapter.getGroup(i)).getName());
		}
		return names;
	}

	/**
	 * All pager pages share the fans_list id, so the list is searched for only within the given
	 * page's view.
	 */
	private static ListAdapter list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.fans_list)).getRefreshableView().getAdapter();
	}

	/** the accounts in a friends list page (row 0 and the last are the pull-to-refresh loading rows) */
	private static List<String> accounts(View page) {
		ListAdapter adapter = list(page);
		List<String> accounts = new ArrayList<String>();
		// With five adapter rows, for example, the accounts are read from rows 1 to 3.
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			accounts.add(((Friends) adapter.getItem(i)).account);
		}
		return accounts;
	}
}
