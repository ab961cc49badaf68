/*
 * Tests friend remarks and catalog management through the contact tabs' long-press menus and the
 * top-right menu, then checks the local friend and catalog rows, the lists on screen and finally
 * the server's copy. Local state is asserted straight after each dialog confirms; the server is
 * polled, because its update arrives later. A catalog's name, its id and its position in the
 * expandable list are tied together, so the tests track all three.
 */
package com.peltara.wx.find.contact.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.FriendsCatalog;
import com.peltara.wx.find.contact.ContactTabsActivity;
import com.peltara.wx.find.contact.ContactTestBase;
import com.peltara.wx.message.manager.FriendCatalogDBManager;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * A friend's remark, adding, renaming and deleting friend catalogs, moving a friend to another catalog:
 * the long-press menus of the contact lists, the local rows and what the server then holds.
 */
public class RemarksAndCatalogsTest extends ContactTestBase {

	private String me;

	/**
	 * The friends tab's expandable list: catalogs are its groups, and friends are the children
	 * inside each catalog.
	 */
	private ExpandableListAdapter catalogs() {
		return ((ExpandableListView) host.view("lv_friend_list")).getExpandableListAdapter();
	}

	private void waitForServer(final Callable<Boolean> condition) {
		waitUntil(condition);
	}

	/**
	 * Returns null for a missing record, so a poll can run before the server has created the row.
	 */
	private static String field(JSONObject record, String name) {
		return record == null ? null : record.getString(name);
	}

	@Test
	public void setsAFriendsRemarkFromTheCatalogList() {
		final String friend = account("王大锤");
		me = account("小明");
		server.store.setRelation(me, friend, CodeConstant.FriendType.TYPE_FRIEND);
		enter(me);
		openContacts();
		// Expands the first catalog, so that list position 1 becomes its first friend for the long
		// press.
		host.item("lv_friend_list", 0);

		host.longItem("lv_friend_list", 1);
		host.item("dialog_noborderlist_list", 0); // 添加或修改备注
		host.type("textInput", "锤哥");
		host.click("button1");
		assertEquals("锤哥", local(friend).remark);
		// The list shows the remark in place of the nick once one is set.
		assertEquals("锤哥", ((Friends) catalogs().getChild(0, 0)).getShowName());
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "锤哥".equals(field(server.store.relation(me, friend), "remark"));
			}
		});
	}

	@Test
	public void theFollowsAndFansListsSetRemarksToo() {
		final String star = account("歌星");
		me = account("歌迷");
		server.store.setRelation(me, star, CodeConstant.FriendType.TYPE_FOLLOW);
		enter(me);
		openContacts();

		host.longItem(tab(1), 1);
		host.item("dialog_noborderlist_list", 0);
		host.type("textInput", "偶像");
		host.click("button1");
		assertEquals("偶像", local(star).remark);
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "偶像".equals(field(server.store.relation(me, star), "remark"));
			}
		});
	}

	@Test
	public void addsRenamesAndDeletesCatalogs() {
		final String cousin = account("表妹");
		me = account("小芳");
		server.store.setRelation(me, cousin, CodeConstant.FriendType.TYPE_FRIEND);
		// Catalog "2" is the 家人 catalog deleted later in this test.
		server.store.updateRelation(me, cousin, Collections.singletonMap("catalogId", "2"));
		enter(me);
		openContacts();

		addCatalog("驴友");
		// The new catalog gets id "5", and the list grows from four groups to five.
		assertEquals("驴友", FriendCatalogDBManager.getManager().get("5").name);
		assertEquals(5, catalogs().getGroupCount());
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "驴友".equals(field(server.store.catalog(me, "5"), "name"));
			}
		});

		// Group position 4, the fifth group, is the catalog just added.
		host.longItem("lv_friend_list", 4);
		host.item("dialog_noborderlist_list", 1); // 重命名分组
		host.type("textInput", "户外");
		host.click("button1");
		assertEquals("户外", FriendCatalogDBManager.getManager().get("5").name);
		assertEquals("户外", ((FriendsCatalog) catalogs().getGroup(4)).getName());
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "户外".equals(field(server.store.catalog(me, "5"), "name"));
			}
		});

		// deleting 家人 moves its friend to 我的好友
		host.longItem("lv_friend_list", 1);
		host.item("dialog_noborderlist_list", 2); // 删除分组
		host.click("dialog_base_button1");
		assertNull(FriendCatalogDBManager.getManager().get("2"));
		// The friend of the deleted catalog is re-filed under catalog "1", the first group, and
		// shows there as its first child.
		assertEquals("1", local(cousin).catalogId);
		assertEquals(cousin, ((Friends) catalogs().getChild(0, 0)).account);
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(field(server.store.relation(me, cousin), "catalogId"));
			}
		});
	}

	@Test
	public void aCatalogAddedAfterADeleteTakesTheNextFreeId() {
		me = account("小刚");
		enter(me);
		openContacts();
		addCatalog("驴友");
		addCatalog("球友");
		host.longItem("lv_friend_list", 1); // 家人
		host.item("dialog_noborderlist_list", 2);
		host.click("dialog_base_button1");
		addCatalog("饭友");
		assertEquals("饭友", ((FriendsCatalog) catalogs().getGroup(5)).getName());
		assertEquals("7", ((FriendsCatalog) catalogs().getGroup(5)).id);
		assertEquals(6, FriendCatalogDBManager.getManager().queryFriendsCatalogList("0").size());
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "饭友".equals(field(server.store.catalog(me, "7"), "name"));
			}
		});
	}

	/** 添加分组 from the menu of the friends tab (it offers the default catalog's operations: only that). */
	private void addCatalog(String name) {
		// Each call confirms a fresh dialog, so calls can be chained; the menu item's first entry
		// is 添加分组.
		host.click("TOP_RIGHT_BUTTON_ADD");
		host.menu("action_friend_group");
		host.item("dialog_noborderlist_list", 0);
		host.type("textInput", name);
		host.click("button1");
	}

	@Test
	public void movesAFriendToAnotherCatalog() {
		final String colleague = account("老张");
		me = account("小吴");
		server.store.setRelation(me, colleague, CodeConstant.FriendType.TYPE_FRIEND);
		enter(me);
		openContacts();
		host.item("lv_friend_list", 0);

		host.longItem("lv_friend_list", 1);
		host.item("dialog_noborderlist_list", 1); // 移动到其他分组
		assertTrue(host.current() instanceof MoveToFriendsCatalogListActivity);
		// List position 2 is 同事, the catalog with id "3"; choosing it returns straight to the
		// contact tabs.
		host.item("friendCatalogListView", 2); // 同事
		assertTrue(host.current() instanceof ContactTabsActivity);
		assertEquals("3", local(colleague).catalogId);
		// The friend leaves the first catalog entirely and becomes the first child of the third
		// group.
		assertEquals(0, catalogs().getChildrenCount(0));
		assertEquals(colleague, ((Friends) catalogs().getChild(2, 0)).account);
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(field(server.store.relation(me, colleague), "catalogId"));
			}
		});
	}
}
