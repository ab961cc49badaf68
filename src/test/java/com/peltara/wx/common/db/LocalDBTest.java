/*
 * Exercises the per-account database through the DBManager singletons under Robolectric, without a
 * real login. login stores the account in ImClientConfig as LoginActivity does and opens
 * <account>.db, which the managers then use. Each test takes its own account because
 * DatabaseHelper caches connections by database name, so another test's tables would otherwise
 * show through. Managers make their tables on first use. DBUpgradeManager is called directly on a
 * table made by hand.
 */
package com.peltara.wx.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.db.table.TableUtils;
import com.peltara.wx.config.Config;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.ConfigDBManager;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.message.manager.FriendDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 本地数据库 <账号>.db，经由各 DBManager 读写
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDBTest {

	private MobileApplication app;

	@Before
	public void setUp() {
		app = MobileApplication.getInstance();
	}

	/**
	 * 像 LoginActivity 一样保存当前账号，此后的数据库是 <账号>.db（DatabaseHelper 按库名缓存连接，所以每个测试用自己的账号）
	 */
	private SQLiteDatabase login(String account) {
		ImClientConfig.putString(app, Config.cacheData.account, account);
		// Opening here makes the file exist before any manager call, and the returned handle lets
		// a test look at or change tables directly.
		return DatabaseHelper.getSQLiteDatabase(app, account + ".db");
	}

	@Test
	public void currentUserIsSavedAndReadBack() {
		login("u100");
		User u = new User();
		u.account = "u100";
		// An empty nick is saved, yet the read-back expects the account, so a blank nick comes
		// back filled from the account.
		u.nick = "";
		u.motto = "It's me";
		u.geo = new double[] { 116.4, 39.9 };
		UserDBManager.getManager().saveUser(u);

		User self = UserDBManager.getManager().getCurrentUser();
		assertEquals("u100", self.account);
		assertEquals("u100", self.nick);
		assertEquals("It's me", self.motto);
		// geo comes back as an array whose index 1 holds 39.9, compared with zero tolerance.
		assertEquals(39.9, self.geo[1], 0);
		assertTrue(app.getDatabasePath("u100.db").exists());

		self.motto = "新签名";
		UserDBManager.getManager().update(self);
		assertEquals("新签名", UserDBManager.getManager().getCurrentUser().motto);
	}

	@Test
	public void configInsertOfExistingKeyFallsBackToUpdate() {
		SQLiteDatabase db = login("u101");
		// The table is absent before the first save, showing the manager makes it on demand.
		assertFalse(TableUtils.tabbleIsExist(db, "wx_config"));

		ConfigDBManager.getManager().saveConfig("fontSize", "1");
		assertTrue(TableUtils.tabbleIsExist(db, "wx_config"));
		// Saving the same key again must not fail on the duplicate: the insert falls back to an
		// update, leaving one row holding "2".
		ConfigDBManager.getManager().saveConfig("fontSize", "2");

		assertEquals("2", ConfigDBManager.getManager().queryValue("fontSize"));
		assertEquals(1, ConfigDBManager.getManager().queryConfigs().size());
	}

	@Test
	public void friendsByTypeComeOrderedWithTheirColumns() {
		login("u102");
		FriendDBManager manager = FriendDBManager.getManager();
		// O'Neil contains a quote character, which must survive the round trip through SQL
		// unchanged.
		manager.saveFriends(Arrays.asList(friend("a1", "O'Neil", "0", "0"), friend("a2", "Bob", "0", "1"),
				friend("a3", "Fan", "1", "1")));

		List<Friends> friends = manager.queryFriendList("0");
		assertEquals(2, friends.size());
		// a2 is expected before a1, so the result is not in account order.
		assertEquals("a2", friends.get(0).account);
		assertEquals("O'Neil", friends.get(1).nick);
		assertEquals("1", friends.get(1).catalogId);

		manager.deleteFriend("a2");
		assertEquals(1, manager.queryFriendList("0", "1").size());
	}

	@Test
	public void upgradeAddsNewColumnsAndKeepsRows() {
		SQLiteDatabase db = login("u103");
		// 旧版本的 wx_user 只有两列
		db.execSQL("CREATE TABLE wx_user (account TEXT PRIMARY KEY, nick TEXT)");
		db.execSQL("INSERT INTO wx_user (account, nick) VALUES ('u103', '老用户')");

		// Versions 2 to 3 are passed directly; the step must add the missing User columns and make
		// wx_friends while keeping the row above.
		DBUpgradeManager.getInstance().onUpgrade(db, "u103.db", 2, 3);

		User self = UserDBManager.getManager().getCurrentUser();
		assertEquals("老用户", self.nick);
		self.motto = "升级后";
		// Updating motto can succeed only if the upgrade added that column.
		UserDBManager.getManager().update(self);
		assertEquals("升级后", UserDBManager.getManager().getCurrentUser().motto);
		assertTrue(TableUtils.tabbleIsExist(db, "wx_friends"));
	}

	private static Friends friend(String account, String nick, String friendType, String online) {
		Friends f = new Friends();
		f.account = account;
		f.nick = nick;
		f.friendType = friendType;
		f.online = online;
		// All friends share catalog "1", so the catalog does not tell them apart in the queries.
		f.catalogId = "1";
		return f;
	}
}
