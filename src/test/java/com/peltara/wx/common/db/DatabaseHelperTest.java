package com.peltara.wx.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltara.wx.common.db.table.TableUtils;
import com.peltara.wx.entity.Area;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.User;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.manager.AreaDBManager;
import com.peltara.wx.message.manager.FriendCatalogDBManager;
import com.peltara.wx.microtrip.manager.ArticleDBManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The per-account database as the app opens it (DatabaseHelper, BasehibernateDao): made at the first
 * login with the common area database beside it, tables made and seeded on first use, and an older database
 * upgraded (DBUpgradeManager) when the app's version code rises. LocalDBTest covers the managers' reads and
 * writes and one upgrade step called directly.
 */
public class DatabaseHelperTest extends AppTestBase {

	@Test
	public void theFirstLoginMakesTheAccountsDatabaseAndTheCommonOneAndSeedsOnFirstUse() {
		String account = newAccount("新库", "secret1");
		login(account, "secret1");

		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(account + ".db").exists());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("imwxcommon.db").exists());
		List<Area> areas = AreaDBManager.getManager().queryAreaList(null);
		assertEquals("请选择地区", areas.get(0).name);
		assertEquals("北京市", areas.get(1).name);

		// the catalogs table is made and seeded with the four default catalogs when first used
		SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(RuntimeEnvironment.getApplication(), account + ".db");
		assertTrue(!TableUtils.tabbleIsExist(db, "wx_friend_catalog"));
		assertEquals(4, FriendCatalogDBManager.getManager().queryFriendsCatalogList().size());
		assertEquals("我的好友", FriendCatalogDBManager.getManager().queryFriendsCatalogList().get(0).name);
		assertEquals(4, FriendCatalogDBManager.getManager().queryFriendsCatalogList().size());
	}

	@Test
	public void aDatabaseOfAnOlderVersionIsUpgradedWhenTheAppsVersionRises() throws Exception {
		String account = newAccount("老库", "secret1");
		// what version 2 of the app left: tables of fewer columns, with rows
		File file = RuntimeEnvironment.getApplication().getDatabasePath(account + ".db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE wx_user (account TEXT PRIMARY KEY, nick TEXT)");
		old.execSQL("CREATE TABLE wx_article (articleId TEXT PRIMARY KEY, content TEXT)");
		old.execSQL("INSERT INTO wx_article (articleId, content) VALUES ('a1', '旧文章')");
		old.setVersion(2);
		old.close();
		// and the common database its first start copied beside it (version 1)
		FileUtils.copyInputStreamToFile(RuntimeEnvironment.getApplication().getAssets().open("imwxcommon.db"),
				RuntimeEnvironment.getApplication().getDatabasePath("imwxcommon.db"));
		// the app is updated to version code 31
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionCode = 31;
		info.setLongVersionCode(31);

		login(account, "secret1");

		SQLiteDatabase db = DatabaseHelper.getSQLiteDatabase(RuntimeEnvironment.getApplication(), account + ".db");
		assertEquals(31, db.getVersion());
		assertTrue(columns(db, "wx_user").containsAll(fieldColumns(User.class)));
		assertTrue(columns(db, "wx_article").containsAll(fieldColumns(Article.class)));
		assertTrue(TableUtils.tabbleIsExist(db, "wx_friends"));
		Article kept = ArticleDBManager.getManager().queryById("a1");
		assertNotNull(kept);
		assertEquals("旧文章", kept.content);
		assertEquals("老库", com.peltara.wx.me.manager.UserDBManager.getManager().getCurrentUser().nick);

		// the common database: copied anew by the step to version 9
		List<Area> areas = AreaDBManager.getManager().queryAreaList(null);
		assertEquals("北京市", areas.get(1).name);
		assertEquals(31, DatabaseHelper.getSQLiteDatabase(RuntimeEnvironment.getApplication(), "imwxcommon.db").getVersion());
	}

	private static Set<String> columns(SQLiteDatabase db, String table) {
		Set<String> names = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return names;
	}

	private static Set<String> fieldColumns(Class<?> entity) {
		Set<String> names = new HashSet<String>();
		for (Field f : TableUtils.getColumnFields(entity)) {
			names.add(TableUtils.getColumnName(f));
		}
		return names;
	}
}
