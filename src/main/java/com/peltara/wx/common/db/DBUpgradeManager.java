/*
 * Runs schema migrations when SQLiteOpenHelper reports a version increase: onUpgrade applies each
 * intermediate version in turn, and upgrade routes each step by database name, sending
 * imwxcommon.db to the common path and any other database to the business-table path. A version
 * with no case in the matching switch passes with only the log lines.
 */
package com.peltara.wx.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.db.table.TableUtils;
import com.peltara.wx.config.Config;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.NearPeopleProfile;
import com.peltara.wx.entity.User;

public class DBUpgradeManager {
	private static String tag = "DBUpgrade";
	private static DBUpgradeManager dbUpgrade;

	private DBUpgradeManager() {
	}

	/**
	 * Lazily creates the shared instance used by DatabaseHelper.onUpgrade.
	 */
	public static DBUpgradeManager getInstance() {
		if (dbUpgrade == null) {
			dbUpgrade = new DBUpgradeManager();
		}
		return dbUpgrade;
	}

	/**
	 * 版本升级
	 * 
	 * @param db
	 * @param dbName
	 * @param oldVersion
	 * @param newVersion
	 */
	public synchronized void onUpgrade(SQLiteDatabase db, String dbName,
			int oldVersion, int newVersion) {
		// 逐版本更新
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			// Steps from oldVersion + 1 to newVersion inclusive, so upgrading from 2 to 4 runs
			// version 3 then version 4; equal versions run nothing.
			Log.d(tag, "正在执行数据库版本升级操作,旧数据库版本：" + (i - 1)
					+ " 新数据库版本：" + i);
			// 升级操作
			upgrade(db, dbName, i);
			Log.d(tag, "数据库版本升级操作完成,旧数据库版本：" + (i - 1)
					+ " 新数据库版本：" + i);
		}
	}

	public String getCurrentDBName() {
		// Same naming rule as BasehibernateDao: the stored account plus ".db".
		return (new StringBuilder(String.valueOf(ImClientConfig.getString(
				MobileApplication.getInstance(), Config.cacheData.account)))
				.append(".db").toString());
	}

	/**
	 * 升级 DB
	 * 
	 * @param db
	 * @param dbName
	 * @param newVersion
	 */
	public void upgrade(SQLiteDatabase db, String dbName, int newVersion) {
		if (!"imwxcommon.db".equals(dbName)) {
			// 业务相关表升级
			upgradeBussDB(db, newVersion);
		} else {
			// 通用表升级
			upgradeCommonDB(db, newVersion);
		}
	}

	/**
	 * 通用表升级
	 * 
	 * @param db
	 * @param newVersion
	 */
	public void upgradeCommonDB(SQLiteDatabase db, int newVersion) {
		switch (newVersion) {
		case 9:
			// Getting the helper for the current account database may close and replace
			// DatabaseHelper's shared instance before the asset copy overwrites imwxcommon.db on
			// disk.
			DatabaseHelper.getInstance(MobileApplication.getInstance(),
					getCurrentDBName()).copyDataBase("imwxcommon.db");
			break;
		}
	}

	/**
	 * 业务相关表升级
	 * 
	 * @param db
	 * @param newVersion
	 */
	public void upgradeBussDB(SQLiteDatabase db, int newVersion) {
		switch (newVersion) {
		case 3:
			// Each listed entity table is migrated by TableUtils.upgradeTables on the database
			// passed in.
			TableUtils.upgradeTables(db, User.class);
			TableUtils.upgradeTables(db, Friends.class);
			TableUtils.upgradeTables(db, NearPeopleProfile.class);
			TableUtils.upgradeTables(db, Article.class);
			TableUtils.upgradeTables(db, FriendCircleArticle.class);
			break;
		// Version 31 upgrades only the Article table.
		case 31:
			TableUtils.upgradeTables(db, Article.class);
			break;
		}
	}
}
