/*
 * Works the one-to-one chat screen as "me" against messages 乙 sends through the server. Each test
 * makes two friends, logs in, waits for 乙's message in the local database, opens the first
 * conversation, then sends or taps through the test host. Outgoing messages are checked by waiting
 * for status "2" on the newest local message, then by reading 乙's offline queue on the server and
 * its file store. Private helpers long-press a bubble by its position among the rows on screen,
 * find a file in the picker list, and feed a location fix to the Robolectric LocationManager.
 */
package com.peltara.wx.message.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.nostra13.universalimageloader.core.MD5;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.GlobalVoicePlayer;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.emotico.EmoticoPanelView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.manager.MessageDBManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The one-to-one chat: reading and paging the history, sending text, photos, voice,
 * files and locations (each uploaded to the file store and sent with sendMessage.do), opening what the
 * other side sent, copying and deleting messages.
 */
public class FriendChatActivityTest extends ChatTestBase {

	@Test
	public void opensAChatAndPagesBackThroughItsHistory() {
		twoFriends();
		String last = null;
		for (int i = 1; i <= 25; i++) {
			last = otherSays("第" + i + "条"); // I am offline: they wait on the server
		}
		loginMe();
		waitForMessage(last);
		openFirstConversation();

		assertEquals("乙", texts("TITLE_TEXT").get(0));
		assertEquals(other, MobileApplication.currentChatAccount);
		ListView list = (ListView) host.view("chat_list");
		// The adapter count includes the pull header at position 0, hence the minus one. Of the 25
		// messages, 20 are shown, so item 20 is the newest, 第25条.
		assertEquals(20, list.getAdapter().getCount() - 1); // the newest page, under the pull header
		assertEquals("第25条", ((Message) list.getAdapter().getItem(20)).content);
		// Opening the chat marks 乙's messages as read, so none remain counted as new for that
		// sender.
		assertEquals(0, MessageDBManager.getManager().countNewBySender(other));

		list.setSelectionFromTop(0, 0); // scrolled up to the top, then pulled down
		host.pump();
		host.pull(list);
		// The pull loads the remaining 5, giving 25 rows after the header, with the oldest, 第1条,
		// at position 1.
		assertEquals(25, list.getAdapter().getCount() - 1);
		assertEquals("第1条", ((Message) list.getAdapter().getItem(1)).content);
		// a text sent now is a row below the screen: the list scrolls down to it, and so it is sent
		host.type("messageEditText", "都看完了");
		host.click("sendMessageButton");
		waitForStatus(other, "2");

		host.click("TOP_BACK_BUTTON");
		// Leaving the chat clears the current chat account that opening it had set to 乙.
		assertNull(MobileApplication.currentChatAccount);
	}

	@Test
	public void aChatNeedsTheAccountAmongTheContacts() {
		twoFriends();
		loginMe();
		// The account 99999999 was never made a friend, so it is not among the contacts. The
		// assertions below expect the main screen back and no current chat account.
		FriendChatActivity.startActivity(host.current(), "99999999", "谁", null);
		host.pump();
		assertTrue(host.current() instanceof com.peltara.wx.MainActivity); // closed at once
		assertNull(MobileApplication.currentChatAccount);
	}

	@Test
	public void sendsTextWithAnEmoticon() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("在吗"));
		openFirstConversation();

		host.type("messageEditText", "在呢");
		host.click("chat_emotion");
		host.click("emoticoPanelView/0");
		// The first emoticon in the panel is appended to the typed text as its code in brackets.
		assertEquals("在呢[e01]", texts("messageEditText").get(0));
		host.click("sendMessageButton");
		waitForStatus(other, "2");

		assertEquals("", texts("messageEditText").get(0));
		assertEquals(Arrays.asList("在呢[e01]"), texts("my_text"));
		assertEquals("在呢[e01]", history(other).get(0).content);
		// 乙 never logs in, so the sent text waits in 乙's offline queue, where the test reads what
		// the server received.
		List<com.peltara.wx.messaging.entity.Message> delivered = server.store.takeOffline(other);
		assertEquals("在呢[e01]", delivered.get(0).getContent());
		assertEquals(me, delivered.get(0).getSender());
		assertEquals(history(other).get(0).gid, delivered.get(0).getMid()); // the server's id replaced the local one
	}

	@Test
	public void aRefusedMessageShowsTheErrorIconAndIsSentAgainOnATap() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("在吗"));
		// While 乙 blacklists "me" on the server, the send is refused and the message status
		// becomes "-2".
		server.store.setRelation(other, me, CodeConstant.FriendType.TYPE_BLACKLIST);
		openFirstConversation();

		host.type("messageEditText", "为什么不理我");
		host.click("sendMessageButton");
		waitForStatus(other, "-2");
		assertEquals(View.VISIBLE, host.view("erricon").getVisibility());

		// Restoring the friendship before the tap on the error icon lets the resend go through
		// with the same text.
		server.store.setRelation(other, me, CodeConstant.FriendType.TYPE_FRIEND);
		host.click("erricon");
		waitForStatus(other, "2");
		assertEquals("为什么不理我", server.store.takeOffline(other).get(0).getContent());
	}

	@Test
	public void sendsAPhotoFromTheCameraAndOpensItInTheGallery() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("发张照片"));
		openFirstConversation();

		host.click("chat_aio_tool");
		host.click("tool_camera");
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, host.outsideRequest().getAction());
		// The capture intent leaves the app and host.answerPhoto answers it; the upload and send
		// that follow are awaited through status "2".
		host.answerPhoto();
		waitForStatus(other, "2");

		Message sent = history(other).get(0);
		assertEquals("1", sent.fileType);
		JSONObject image = JSON.parseObject(sent.content);
		// The message content is JSON describing the image. Its ow field is read here, and its
		// image key is the path in the server's file store after a leading slash.
		assertEquals(160, image.getIntValue("ow"));
		assertNotNull(server.files.get("/" + image.getString("image")));
		assertEquals("1", server.store.takeOffline(other).get(0).getFileType());

		host.click("image");
		assertTrue(ShadowDialog.getLatestDialog() instanceof GalleryPhotoViewDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sendsEachPhotoPickedInTheAlbum() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("多发几张"));
		// Two photos are added to the device gallery before the chat opens, so the picker grid has
		// at least positions 0 and 1.
		host.galleryPhoto();
		host.galleryPhoto();
		openFirstConversation();

		host.click("chat_aio_tool");
		host.click("tool_photo");
		host.item("select_photos_grid", 0);
		host.item("select_photos_grid", 1);
		host.click("select_photos_done");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				List<Message> messages = history(other);
				// Three local messages are expected: 乙's greeting plus the two photos, with the
				// two newest both sent.
				return messages.size() == 3 && "2".equals(messages.get(0).status) && "2".equals(messages.get(1).status);
			}
		});
		assertEquals(2, server.store.takeOffline(other).size());
		List<Message> messages = history(other);
		assertEquals("1", messages.get(0).fileType);
		assertEquals("1", messages.get(1).fileType);
		assertNotNull(server.files.get("/" + JSON.parseObject(messages.get(0).content).getString("image")));
		assertNotNull(server.files.get("/" + JSON.parseObject(messages.get(1).content).getString("image")));
	}

	@Test
	public void recordsAndSendsAVoiceMessage() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("说句话"));
		openFirstConversation();

		host.click("voiceSwitchButton");
		// Holding the voice button for 1.5 seconds without moving records a message whose content
		// the assertions below read as 1 whole second.
		host.hold("voiceButton", 1.5, 0);
		waitForStatus(other, "2");

		Message sent = history(other).get(0);
		assertEquals("2", sent.fileType);
		assertEquals("1", sent.content); // whole seconds
		assertNotNull(server.files.get("/" + sent.file));
		assertEquals(sent.file, server.store.takeOffline(other).get(0).getFile());
		// The bubble shows the seconds followed by a double quote.
		assertEquals("1\"", find(host.view("my_voice_layout"), android.widget.TextView.class).getText().toString());
	}

	@Test
	public void aTooShortOrDraggedOffRecordingIsNotSent() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("说句话"));
		openFirstConversation();
		host.click("voiceSwitchButton");
		// The cache directory is listed before recording so that its file count can be compared
		// afterwards.
		List<String> cached = Arrays.asList(new File(Constant.CACHE_DIR).list());

		host.hold("voiceButton", 0.3, 0);
		host.hold("voiceButton", 1.5, -400); // released away from the button
		host.pass(1);
		// Neither the 0.3-second hold nor the dragged one adds a message, so the history keeps
		// only 乙's text.
		assertEquals(1, history(other).size());
		assertEquals(cached.size(), new File(Constant.CACHE_DIR).list().length); // the recordings are deleted
	}

	@Test
	public void playsAReceivedVoiceMessage() {
		twoFriends();
		loginMe();
		// The received voice message names the file key voice-1, which is put in the file store
		// first so that the tap can download it.
		server.files.put("/voice-1", new byte[] { 35, 33, 65, 77, 82 }, "audio/amr");
		waitForMessage(send(other, me, "0", "2", "3", "voice-1"));
		openFirstConversation();

		host.click("others_voice_layout");
		// downloaded, then handed to the device's player (which plays each sound for a second of its clock)
		final DataSource voice = DataSource.toDataSource(new File(Constant.CACHE_DIR, "voice-1").getAbsolutePath());
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return voice.equals(host.sounds.latest().getDataSource());
			}
		});
		// Playing leaves the download in the cache under its key, and a second tap on the same
		// bubble stops it.
		assertTrue(new File(Constant.CACHE_DIR, "voice-1").exists());
		assertTrue(GlobalVoicePlayer.getPlayer().isPlaying("voice-1"));
		host.click("others_voice_layout");
		assertFalse(GlobalVoicePlayer.getPlayer().isPlaying("voice-1"));
	}

	@Test
	public void sendsAFileAndDownloadsAndOpensAReceivedOne() throws Exception {
		twoFriends();
		loginMe();
		File report = new File(Environment.getExternalStorageDirectory(), "周报.txt");
		FileUtils.writeStringToFile(report, "本周完成三件事", "UTF-8");
		server.files.put("/key-plan", "下周计划".getBytes("UTF-8"), "text/plain");
		// The content of a file message is JSON with size and name; the name is what the download
		// screen shows and saves the file under.
		String mid = send(other, me, "0", "3", "{\"size\":\"12\",\"name\":\"计划.txt\"}", "key-plan");
		waitForMessage(mid);
		openFirstConversation();

		host.click("chat_aio_tool");
		host.click("tool_file");
		// Send stays disabled until a file in the list is chosen.
		assertFalse(host.view("sendFileButton").isEnabled());
		host.item("fileListView", position((ListView) host.view("fileListView"), "周报.txt"));
		host.click("sendFileButton");
		waitForStatus(other, "2");
		Message sent = history(other).get(0);
		assertEquals("3", sent.fileType);
		assertEquals("周报.txt", JSON.parseObject(sent.content).getString("name"));
		// The uploaded bytes are stored under the MD5 of the file's absolute path, which serves as
		// the key.
		assertArrayEquals(FileUtils.readFileToByteArray(report), server.files.get("/" + MD5.getMD5(report.getAbsolutePath())));

		host.click("others_file_layout");
		assertEquals("计划.txt", texts("currentFileName").get(0));
		host.click("downLoadButton");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.view("openFileButton") != null;
			}
		});
		host.click("openFileButton");
		Intent open = host.outsideRequest();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		// The download lands in the download directory under the file's given name. Opening it
		// asks another app to view it as text/plain.
		assertEquals(new File(Constant.DOWNLOAD_DIR, "计划.txt").getAbsolutePath(), open.getData().getPath());
		assertEquals("下周计划", FileUtils.readFileToString(new File(open.getData().getPath()), "UTF-8"));
	}

	@Test
	public void aFileMissingOnTheFileStoreIsNotDownloaded() {
		twoFriends();
		loginMe();
		// key-missing is never put in the file store, so the download fails: a toast appears, the
		// button stays, and no file is written.
		waitForMessage(send(other, me, "0", "3", "{\"size\":\"5\",\"name\":\"丢失.txt\"}", "key-missing"));
		openFirstConversation();

		host.click("others_file_layout");
		host.click("downLoadButton");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return "文件下载失败".equals(host.latestToast());
			}
		});
		assertEquals(View.VISIBLE, host.view("downLoadButton").getVisibility());
		assertFalse(new File(Constant.DOWNLOAD_DIR, "丢失.txt").exists());
	}

	@Test
	public void sendsMyLocationAndShowsAReceivedOneOnTheMap() {
		twoFriends();
		loginMe();
		// 乙's location message carries the address and coordinates as JSON, with the map snapshot
		// as its file.
		waitForMessage(send(other, me, "0", "4", "{\"address\":\"外滩\",\"latitude\":31.24,\"longitude\":121.49}", "snap-1.png"));
		openFirstConversation();

		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled so that the fix simulated below reaches the app.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		host.click("chat_aio_tool");
		host.click("tool_location");
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("正在定位，请稍后", host.latestToast()); // no fix yet
		deviceIsAt(locations, 31.23, 121.47, "上海市黄浦区人民广场");
		assertEquals("上海市黄浦区人民广场", texts("map_location_address").get(0));
		host.click("TOP_RIGHT_BUTTON");
		waitForStatus(other, "2");
		Message sent = history(other).get(0);
		assertEquals("4", sent.fileType);
		JSONObject place = JSON.parseObject(sent.content);
		// The latitude sent is the fix's 31.23, not the 31.24 of the received message.
		assertEquals(31.23, place.getDoubleValue("latitude"), 1e-9);
		assertEquals("上海市黄浦区人民广场", place.getString("address"));
		assertNotNull(server.files.get("/" + sent.file)); // the map snapshot

		host.click("others_map_layout");
		assertTrue(host.current() instanceof MapViewActivity);
		assertEquals("外滩", texts("text").get(0));
		// The received location is shown as the first marker on the map screen.
		Marker marker = ((MapView) host.view("mapView")).getMap().getMapScreenMarkers().get(0);
		assertEquals(121.49, marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void copiesATextAndDeletesAMessage() {
		twoFriends();
		loginMe();
		otherSays("第一句");
		waitForMessage(otherSays("第二句"));
		openFirstConversation();

		// Position 0 is 乙's first bubble, 第一句; position 1 is the second.
		longPressBalloon(0);
		host.click("copy");
		ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一句", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longPressBalloon(1);
		host.click("delete");
		// Deleting the second message leaves one shown text and one local message.
		assertEquals(Arrays.asList("第一句"), texts("others_text"));
		assertEquals(1, history(other).size());
	}

	@Test
	public void copyIsNotOfferedForAPhoto() {
		twoFriends();
		loginMe();
		waitForMessage(send(other, me, "0", "1", "{\"image\":\"p1\",\"thumbnail\":\"p1\",\"tw\":80,\"th\":60,\"ow\":80,\"oh\":60}", "p1"));
		openFirstConversation();

		longPressBalloon(0);
		// For a photo the menu hides copy but keeps delete.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(com.peltara.wx.R.id.copy).getVisibility());
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(com.peltara.wx.R.id.delete).getVisibility());
	}

	@Test
	public void aTextOnTheRowOfADeletedPhotoOffersCopy() {
		twoFriends();
		loginMe();
		send(other, me, "0", "1", "{\"image\":\"p1\",\"thumbnail\":\"p1\",\"tw\":80,\"th\":60,\"ow\":80,\"oh\":60}", "p1");
		waitForMessage(otherSays("第一句"));
		openFirstConversation();
		host.click("chat_aio_tool");
		host.click("tool_camera");
		host.answerPhoto();
		waitForStatus(other, "2");
		host.type("messageEditText", "第二句");
		host.click("sendMessageButton");
		waitForStatus(other, "2");

		// each photo deleted: the text after it takes its row, whose menu had hidden 复制
		longPressBalloon(2, com.peltara.wx.R.id.my_chat_balloon);
		host.click("delete");
		// Once the photo in row 2 is gone, the text 第二句 from "me" sits in row 2, and the press
		// there must offer copy.
		longPressBalloon(2, com.peltara.wx.R.id.my_chat_balloon);
		host.click("copy");
		ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第二句", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The same holds on 乙's side: row 0 held the received photo, then holds 第一句 after the
		// photo is deleted.
		longPressBalloon(0);
		host.click("delete");
		longPressBalloon(0);
		host.click("copy");
		assertEquals("第一句", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** a long press on the n-th message bubble of the other side */
	private void longPressBalloon(int n) {
		longPressBalloon(n, com.peltara.wx.R.id.others_chat_balloon);
	}

	private void longPressBalloon(int n, int balloon) {
		ListView list = (ListView) host.view("chat_list");
		// Child views are only the rows on screen, so the list position (headers plus n) is
		// shifted by the first visible position. With the top of the list showing, n = 0 is child
		// getHeaderViewsCount().
		View row = list.getChildAt(list.getHeaderViewsCount() + n - list.getFirstVisiblePosition());
		row.findViewById(balloon).performLongClick();
		// Pumping runs the work the long click posted, so the menu it shows is in place before the
		// next click.
		host.pump();
	}

	private static int position(ListView list, String fileName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (fileName.equals(((File) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// Fails the test when the picker does not list the file.
		throw new AssertionError("no " + fileName);
	}

	/** the device's location provider reports a fix with an address */
	private void deviceIsAt(LocationManager locations, double latitude, double longitude, String address) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		// The address goes in the fix's extras under "desc", and the map screen then shows it as
		// map_location_address.
		extras.putString("desc", address);
		fix.setExtras(extras);
		shadowOf(locations).simulateLocation(fix);
		host.pump();
	}
}
