/*
 * Checks the upgrade offer that follows login. The test has the server report a newer version,
 * logs in, waits for a shown CustomDialog, reads its title and message by view id, and accepts it.
 * It then follows the download either to the install request the host records or, when the file is
 * missing, to the dialog closing with no request. The @After hook switches the offer off again so
 * later tests see no update.
 */
package com.peltara.wx.common.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.host.AppTestBase;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The update: at the start the server reports a newer version, the APK is downloaded from its file store
 * and handed to the package installer.
 */
public class UpgradeMangerTest extends AppTestBase {

	@After
	public void noNewVersionForTheNextTests() {
		// Version 0 with nulls turns the offer off; without this, every later login would bring up
		// the upgrade dialog.
		server.setNewAppVersion(0, null, null, null);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		String account = newAccount("升级者", "secret1");
		// The account in the file name keeps the file unique in the shared file store.
		String name = "wx-2.0.0-" + account + ".apk";
		byte[] apk = new byte[20000];
		// Each byte is i cut to 8 bits, a repeating pattern, so the byte-for-byte comparison after
		// download catches a short or reordered file.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		server.files.put("/imwx-api/apk/files/" + name, apk, "application/vnd.android.package-archive");
		// The download URL is the app's download base plus the file name; the test relies on it
		// reaching the files path stored above.
		server.setNewAppVersion(2, "2.0.0", "更快更稳", URLConstant.LATEST_APP_DOWNLOAD_URL + name);

		login(account, "secret1");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof CustomDialog && d.isShowing();
			}
		});
		assertEquals("发现新版本", text(R.id.dialog_custom_title));
		assertEquals("发现新版本：2.0.0，是否立即升级？\n\n更快更稳", text(R.id.dialog_custom_message));
		host.click("dialog_custom_right");

		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// outsideRequest is the intent the app sent outside itself, here expected only
				// once the download has finished.
				return host.outsideRequest() != null;
			}
		});
		Intent install = host.outsideRequest();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install goes to the package installer with the APK MIME type, and the file must be
		// in Constant.DOWNLOAD_DIR under its server name with every byte intact.
		assertEquals("com.android.packageinstaller", install.getComponent().getPackageName());
		File downloaded = new File(install.getData().getPath());
		assertEquals(new File(Constant.DOWNLOAD_DIR, name).getAbsolutePath(), downloaded.getAbsolutePath());
		assertArrayEquals(apk, FileUtils.readFileToByteArray(downloaded));
	}

	@Test
	public void aMissingApkEndsTheDownloadWithoutInstalling() {
		String account = newAccount("下载失败", "secret1");
		// No file is stored under this name, so the download fails.
		server.setNewAppVersion(2, "2.0.0", "更快更稳", URLConstant.LATEST_APP_DOWNLOAD_URL + "missing-" + account + ".apk");
		login(account, "secret1");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof CustomDialog && d.isShowing();
			}
		});
		host.click("dialog_custom_right");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Another half second gives a late install request time to appear before asserting that
		// none was made.
		host.pass(0.5);
		assertNull(host.outsideRequest());
	}

	private static String text(int id) {
		// Reads from the newest dialog, so it only works while the upgrade dialog is the latest
		// one shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
