package com.peltara.wx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.peltara.wx.SplanshActivity;
import com.peltara.wx.api.listener.ImMessageReceivedListenerManager;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.db.DatabaseHelper;
import com.peltara.wx.nio.ConnectorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The host's part that Robolectric leaves out: it brings up the activities and services the app
 * starts (one task stack, results handed back to the caller), and lets a person or a test act on
 * the screen by view id name or text. Used by the launcher (AppSession) and by the tests.
 */
public class AppHost {

	private static class Screen {
		ActivityController<? extends Activity> controller;
		ShadowActivity.IntentForResult request;
		Activity caller;
		boolean stopped;
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	/** Requests to outside apps (camera, gallery, crop, viewers, installer), the latest last. */
	private final List<Screen> outside = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	/** The device's media player: every sound the app hands it plays (for a second), and is recorded. */
	public HostSounds sounds;
	/** The app's task moved to the back (moveTaskToBack): another app's shows, until the app's next screen start. */
	private boolean background;

	/**
	 * The app's start: its launcher activity, on a phone of its own (a device id for this run) that is used
	 * by touch (touch mode) and fires the app's alarms when they are due.
	 */
	public static AppHost launch() {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ShadowAlarmManager.setAutoSchedule(true);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(UUID.randomUUID().toString());
		AppHost host = new AppHost();
		host.sounds = HostSounds.listen();
		HostMediaProvider.clear();
		Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
		host.start(SplanshActivity.class, null);
		return host;
	}

	/** Starts an activity as the app would with this intent (null: a plain one), on top of the stack. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), type);
		Screen screen = new Screen();
		screen.controller = Robolectric.buildActivity(type, i).setup();
		stack.add(screen);
		pump();
		return (T) screen.controller.get();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs what is due on the main thread and starts, stops and finishes what the app asked for, until nothing changes. */
	public void pump() {
		boolean changed = true;
		int rounds = 0;
		while (changed && rounds++ < 50) {
			if (current() != null) {
				frame(current().getWindow().getDecorView());
			}
			shadowOf(Looper.getMainLooper()).idle();
			changed = startServices() | startActivities() | finishActivities() | moveToBack();
		}
		syncFocus();
	}

	/**
	 * What a drawn frame does for scrolling views, which Robolectric does not draw: each moves its running scroll
	 * on by the clock (a pager's page change settles, so that its page shows).
	 */
	private static void frame(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				frame(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Robolectric's Activity.getCurrentFocus answers only what a test set; on a device it is the
	 * window's focused view (the app hides the keyboard through it).
	 */
	private void syncFocus() {
		Activity top = current();
		if (top != null && top.getWindow() != null) {
			shadowOf(top).setCurrentFocus(top.getWindow().getDecorView().findFocus());
		}
		syncTasks(top);
	}

	/**
	 * The running task the device reports (ActivityManager.getRunningTasks): the app's, with its top
	 * screen, while it shows one. The app checks it to know whether it is in front.
	 */
	private void syncTasks(Activity top) {
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		if (top != null && !background) {
			android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
			task.topActivity = top.getComponentName();
			task.baseActivity = stack.get(0).controller.get().getComponentName();
			task.numActivities = stack.size();
			tasks.add(task);
		}
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/**
	 * A screen's moveTaskToBack (the main screen's back key): the app's screens are paused and stopped, and the
	 * device's front task is no longer the app's, until the app starts a screen (a notification's tap).
	 */
	private boolean moveToBack() {
		Activity top = current();
		if (top == null || !shadowOf(top).isTaskMovedToBack()) {
			return false;
		}
		try {
			Field moved = ShadowActivity.class.getDeclaredField("isTaskMovedToBack");
			moved.setAccessible(true);
			moved.set(shadowOf(top), false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		background = true;
		for (Screen screen : stack) {
			if (screen.controller.get().isResumed()) {
				screen.controller.pause();
			}
			if (!screen.stopped) {
				screen.controller.stop();
				screen.stopped = true;
			}
		}
		return true;
	}

	/** Brings a screen back to the front: a stopped one is restarted first. */
	private static void show(Screen screen) {
		if (screen.stopped) {
			screen.controller.restart();
			screen.stopped = false;
		}
		screen.controller.resume();
	}

	/** Ends a screen from the state it is in: paused if resumed, stopped if not yet, then destroyed. */
	private static void end(Screen screen) {
		if (screen.controller.get().isResumed()) {
			screen.controller.pause();
		}
		if (!screen.stopped) {
			screen.controller.stop();
		}
		screen.controller.destroy();
	}

	/**
	 * The end of the app's process: every screen and service is destroyed (so that no window of this
	 * run is still laid out in the next one). What they do on the way out is not the test's concern.
	 */
	public void closeAll() {
		while (!stack.isEmpty()) {
			Screen screen = stack.remove(stack.size() - 1);
			try {
				if (!screen.controller.get().isDestroyed()) {
					end(screen);
				}
			} catch (RuntimeException e) {
				// gone with the process
			}
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// gone with the process
			}
		}
		services.clear();
	}

	private static final String[] DB_MANAGERS = { "com.peltara.wx.near.manage.NearDBManager",
			"com.peltara.wx.me.ConfigDBManager", "com.peltara.wx.me.manager.UserDBManager",
			"com.peltara.wx.me.manager.AreaDBManager", "com.peltara.wx.message.manager.GroupMemberDBManager",
			"com.peltara.wx.message.manager.FriendCatalogDBManager", "com.peltara.wx.message.manager.NoticeDBManager",
			"com.peltara.wx.message.manager.GroupDBManager", "com.peltara.wx.message.manager.MessageDBManager",
			"com.peltara.wx.message.manager.FriendDBManager", "com.peltara.wx.microtrip.manager.ArticleDBManager",
			"com.peltara.wx.find.friendcircle.manager.FriendCircleManager" };

	/**
	 * What the app's process leaves in memory after its screens and services (the socket, listeners, DB manager
	 * singletons and open connections) goes with the process; the device's storage stays.
	 */
	@SuppressWarnings("unchecked")
	public static void endProcess() throws ReflectiveOperationException {
		if (ConnectorManager.connectorManager != null) {
			ConnectorManager.connectorManager.destroy();
		}
		ImMessageReceivedListenerManager.getMessageListeners().clear();
		MobileApplication.self = null;
		MobileApplication.currentChatAccount = null;
		for (String name : DB_MANAGERS) {
			Field field = Class.forName(name).getDeclaredField("manager");
			field.setAccessible(true);
			field.set(null, null);
		}
		// the connections DatabaseHelper keeps by file name (imwxcommon.db too): the next process opens its own
		Field dbList = DatabaseHelper.class.getDeclaredField("dbList");
		dbList.setAccessible(true);
		Field db = DatabaseHelper.class.getDeclaredField("db");
		db.setAccessible(true);
		List<SQLiteDatabase> open = new ArrayList<SQLiteDatabase>(((Map<String, SQLiteDatabase>) dbList.get(null)).values());
		open.add((SQLiteDatabase) db.get(null));
		for (SQLiteDatabase connection : open) {
			if (connection != null && connection.isOpen()) {
				connection.close();
			}
		}
		((Map<?, ?>) dbList.get(null)).clear();
		db.set(null, null);
		Field helper = DatabaseHelper.class.getDeclaredField("databaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/**
	 * The phone's restart: the app's process ends, its notifications and alarms go with it, the device's storage
	 * stays; then the app's process starts and the boot-completed broadcast reaches the receivers that the manifest
	 * registers for it.
	 */
	public void boot() throws ReflectiveOperationException {
		closeAll();
		endProcess();
		// the phone is off a moment: the app's connection has ended on the server's side too
		sleep(1000);
		notifications().cancelAll();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}
		background = false;
		// the app's process starts again for the broadcast
		RuntimeEnvironment.getApplication().onCreate();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		pump();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notifications shown in the status bar, the latest last. */
	public List<StatusBarNotification> shownNotifications() {
		List<StatusBarNotification> shown = new ArrayList<StatusBarNotification>(
				Arrays.asList(shadowOf(notifications()).getActiveNotifications()));
		Collections.sort(shown, new Comparator<StatusBarNotification>() {
			public int compare(StatusBarNotification a, StatusBarNotification b) {
				return Long.compare(a.getPostTime(), b.getPostTime());
			}
		});
		return shown;
	}

	/**
	 * A tap on the latest notification: one that cancels itself goes, and its content intent is sent as the phone
	 * sends it (a screen of the app starts, which brings the app to the front).
	 */
	public void notification() throws PendingIntent.CanceledException {
		List<StatusBarNotification> shown = shownNotifications();
		if (shown.isEmpty()) {
			throw new IllegalStateException("no notification shown");
		}
		StatusBarNotification latest = shown.get(shown.size() - 1);
		if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notifications().cancel(latest.getTag(), latest.getId());
		}
		latest.getNotification().contentIntent.send();
		pump();
	}

	/** Lets the given seconds pass: the main thread's clock moves on and background threads get real time. */
	public void pass(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			pump();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(50);
		} while (System.currentTimeMillis() < end);
		pump();
	}

	/** Waits (at most the given seconds) until the condition holds, pumping the main thread meanwhile. */
	public boolean waitFor(double seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (true) {
			pump();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		return controller == null ? null : (T) controller.get();
	}

	private boolean startServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component == null) {
				continue;
			}
			ServiceController<? extends Service> controller = services.get(component.getClassName());
			if (controller == null) {
				controller = Robolectric.buildService(loadService(component.getClassName()), intent).create();
				services.put(component.getClassName(), controller);
			}
			controller.withIntent(intent).startCommand(0, 0);
			changed = true;
		}
		while ((intent = app.getNextStoppedService()) != null) {
			if (intent.getComponent() != null) {
				ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
				if (controller != null) {
					controller.destroy();
					changed = true;
				}
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private boolean startActivities() {
		boolean changed = false;
		ShadowActivity.IntentForResult request;
		while ((request = app.getNextStartedActivityForResult()) != null) {
			app.getNextStartedActivity();
			Intent intent = request.intent;
			if (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				// an outside app (camera, gallery, viewer, installer): answerPhoto or a test plays it
				Screen pending = new Screen();
				pending.request = request;
				pending.caller = current();
				outside.add(pending);
				continue;
			}
			// the app's screen start brings its task to the front
			background = false;
			Class<? extends Activity> type;
			try {
				type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// a singleTask screen already in the task is brought to the front: the screens above it close
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					|| launchMode(intent.getComponent()) == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).controller.get().getClass() == type) {
						while (stack.size() > i + 1) {
							stack.get(stack.size() - 1).controller.get().finish();
							removeTop();
						}
						break;
					}
				}
			}
			Activity top = current();
			if (top != null && top.getClass() == type && isSingle(top)) {
				Screen screen = stack.get(stack.size() - 1);
				// as the platform delivers it: a resumed screen is paused for the new intent, then resumed
				if (top.isResumed()) {
					screen.controller.pause();
				}
				screen.controller.newIntent(intent);
				show(screen);
				changed = true;
				continue;
			}
			Screen screen = new Screen();
			screen.request = request;
			screen.caller = top;
			if (top != null && !top.isFinishing() && top.isResumed()) {
				stack.get(stack.size() - 1).controller.pause();
			}
			screen.controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(screen);
			changed = true;
		}
		return changed;
	}

	private static int launchMode(ComponentName component) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (Exception e) {
			return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	private boolean isSingle(Activity activity) {
		try {
			int mode = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
			return mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (!activity.isDestroyed()) {
					end(screen);
				}
				if (screen.request != null && screen.request.requestCode >= 0 && screen.caller != null
						&& !screen.caller.isFinishing()) {
					ShadowActivity shadow = shadowOf(activity);
					shadowOf(screen.caller).receiveResult(screen.request.intent, shadow.getResultCode(), shadow.getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					Activity top = current();
					if (!top.isFinishing()) {
						show(stack.get(stack.size() - 1));
					}
				}
				changed = true;
			}
		}
		return changed;
	}

	private void removeTop() {
		end(stack.remove(stack.size() - 1));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> loadService(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The latest request to an outside app, or null. */
	public Intent outsideRequest() {
		return outside.isEmpty() ? null : outside.get(outside.size() - 1).request.intent;
	}

	/**
	 * Plays the outside app asked last, for pictures: the camera writes a photo to its EXTRA_OUTPUT,
	 * the gallery returns a photo file's Uri, the crop screen returns the bitmap in extra "data".
	 */
	public void answerPhoto() {
		Screen pending = outside.remove(outside.size() - 1);
		Intent request = pending.request.intent;
		Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(70, 130, 180));
		Intent result = new Intent();
		try {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
				Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				writeJpeg(photo, new File(output.getPath()));
				result = null;
			} else if ("com.android.camera.action.CROP".equals(request.getAction())) {
				result.putExtra("data", photo);
			} else {
				File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
				writeJpeg(photo, file);
				result.setData(Uri.fromFile(file));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(pending.caller).receiveResult(request, Activity.RESULT_OK, result);
		pump();
	}

	/** A new photo (a generated picture) in the device's gallery, shown first by MediaStore queries. */
	public File galleryPhoto() {
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 60));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
		try {
			writeJpeg(photo, file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		HostMediaProvider.add(file);
		return file;
	}

	private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The device's position: the fix the location providers hold, and one reported to who listens now. */
	public static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, fix);
		}
		shadowOf(manager).simulateLocation(fix);
	}

	// ------------------------------------------------------------------ acting on the screen

	/** The windows a person sees, the topmost first: a showing dialog, then the current activity. */
	private List<View> windows() {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	/** The dialog on top: the latest one showing over the current screen (one of a closed screen went with it). */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context owner = dialog.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && dialog.getWindow() != null && (!(owner instanceof Activity) || owner == current())) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * A shown view by its id's name (e.g. "TOP_BACK_BUTTON", or "button1" for a framework id), else by its text;
	 * of views sharing an id, the one on screen (the page of a pager that shows). NAME/N is the Nth shown child of
	 * the view NAME, or of the list on screen inside it (an emoticon of the panel, a photo of a photo wall).
	 */
	public View view(String name) {
		int slash = name.lastIndexOf('/');
		if (slash > 0 && name.substring(slash + 1).matches("\\d+")) {
			ViewGroup parent = (ViewGroup) rows(view(name.substring(0, slash)));
			int n = Integer.parseInt(name.substring(slash + 1));
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i).getVisibility() == View.VISIBLE && n-- == 0) {
					return parent.getChildAt(i);
				}
			}
			throw new IllegalArgumentException("no child " + name + " on " + current());
		}
		for (boolean onScreenOnly : new boolean[] { true, false }) {
			for (View root : windows()) {
				// the app's own id first: a screen's "content" is not the window's android:id/content
				View v = find(root, name, true, true, onScreenOnly);
				if (v == null) {
					v = find(root, name, true, false, onScreenOnly);
				}
				if (v != null) {
					return v;
				}
			}
		}
		for (View root : windows()) {
			View v = find(root, name, false, false, false);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + name + " on " + current());
	}

	private View find(View v, String name, boolean byId, boolean appIdOnly, boolean onScreenOnly) {
		if (v.getVisibility() != View.VISIBLE || onScreenOnly && !v.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (byId ? name.equals(idName(v)) && (!appIdOnly || v.getId() >>> 24 == 0x7f)
				: (v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText())))) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView && !byId)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), name, byId, appIdOnly, onScreenOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** A tap on a view; or, where no view outside a list has the text, on the row of a shown list that shows it. */
	public void click(String name) {
		View v;
		try {
			v = view(name);
		} catch (IllegalArgumentException e) {
			for (View root : windows()) {
				if (clickRow(root, name)) {
					return;
				}
			}
			throw e;
		}
		// a tap on a view that takes no clicks goes to the nearest clickable ancestor, or to the list row it is in
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		pump();
	}

	/** taps the first row (scrolled to, as a person would) of a shown list under v whose views show the text */
	private boolean clickRow(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int position = 0; position < list.getAdapter().getCount(); position++) {
				View row = list.getAdapter().getView(position, null, list);
				if (find(row, text, false, false, false) != null) {
					list.setSelection(position);
					item(list, position);
					return true;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickRow(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public void type(String name, String text) {
		TextView v = (TextView) view(name);
		v.setText(text);
		if (v instanceof EditText) {
			// the cursor stays after what was typed
			((EditText) v).setSelection(v.getText().length());
		}
		pump();
	}

	/**
	 * Taps row `position` of a list (a pull-to-refresh list counts its header row, as its callers do), or picks
	 * entry `position` of a Spinner.
	 */
	public void item(String name, int position) {
		item(view(name), position);
	}

	/** As item(name, position), for a list found otherwise (e.g. on one page of a pager whose pages share ids). */
	public void item(View listView, int position) {
		AdapterView<?> list = adapterView(listView);
		if (list instanceof AbsSpinner) {
			((AbsSpinner) list).setSelection(position, false);
		} else {
			View row = list.getAdapter().getView(position, null, list);
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
		pump();
	}

	public void longItem(String name, int position) {
		longItem(view(name), position);
	}

	public void longItem(View listView, int position) {
		AdapterView<?> list = adapterView(listView);
		View row = list.getAdapter().getView(position, null, list);
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		if (l != null) {
			l.onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
		}
		pump();
	}

	/** A long press on a shown view (on a list's row: the list's long press on that row). */
	public void longPress(String name) {
		View v = view(name);
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			longItem(list, list.getPositionForView(v));
			return;
		}
		v.performLongClick();
		pump();
	}

	/** A finger on the screen at the middle of a view: down, (seconds later) moved by dy, up. */
	public void hold(String name, double seconds, float dy) {
		View v = view(name);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		current().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		pass(seconds);
		if (dy != 0) {
			current().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		current().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		pump();
	}

	/** A person's pull down on a list at its top: press, drag 600 px down, release. */
	public void pull(View listView) {
		drag(listView, 600);
	}

	/** A finger's drag over a view, dy px down (or up, when negative), in ten moves. */
	public void drag(View v, int dy) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = Math.max(1, v.getWidth() / 2f);
		float y = dy > 0 ? 5 : v.getHeight() - 5;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + i * dy / 10, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		pump();
	}

	/**
	 * Plays a user's pull on a pull-to-refresh list, down from its top or (fromEnd) up from its end: as
	 * the library does on the release, the list goes refreshing and its refresh listener is called.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void pull(View list, boolean fromEnd) {
		try {
			Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
			mode.setAccessible(true);
			mode.set(list, fromEnd ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
			Method setState = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
			setState.setAccessible(true);
			setState.invoke(list, PullToRefreshBase.State.REFRESHING, new boolean[] { true });
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			listener.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) listener.get(list);
			if (fromEnd) {
				l.onPullUpToRefresh((PullToRefreshBase) list);
			} else {
				l.onPullDownToRefresh((PullToRefreshBase) list);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		pump();
	}

	private static AdapterView<?> adapterView(View v) {
		return (AdapterView<?>) rows(v);
	}

	/** Where a view's rows are: a pull-to-refresh list's list, a list, else the list on screen inside it, else the view. */
	private static View rows(View v) {
		if (v instanceof PullToRefreshBase) {
			return ((PullToRefreshBase<?>) v).getRefreshableView();
		}
		if (v instanceof AdapterView || !(v instanceof ViewGroup)) {
			return v;
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			View list = child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(new Rect()) ? rows(child) : null;
			if (list instanceof AdapterView) {
				return list;
			}
		}
		return v;
	}

	/** Chooses an item of the popup menu last shown. */
	public void menu(String itemIdName) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(itemIdName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		pump();
	}

	/** The back key, pressed and released: to the dialog on top (it closes if it may be cancelled), else to the screen. */
	public void back() {
		Dialog dialog = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (dialog != null) {
				dialog.dispatchKeyEvent(key);
			} else {
				current().dispatchKeyEvent(key);
			}
		}
		pump();
	}

	/** The text of the latest toast, also of one with its own view (the app's common_toast). */
	public String latestToast() {
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
			StringBuilder sb = new StringBuilder();
			collectText(ShadowToast.getLatestToast().getView(), sb);
			text = sb.toString();
		}
		return text;
	}

	private static void collectText(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	// ------------------------------------------------------------------ printing the screen

	public String dump() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getName());
		sb.append(background ? " (in the background: the home screen shows)\n" : "\n");
		for (StatusBarNotification shown : shownNotifications()) {
			sb.append("   notification: ").append(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
					.append(": ").append(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		String toast = latestToast();
		if (toast != null) {
			sb.append("   toast: ").append(toast).append('\n');
		}
		if (outsideRequest() != null) {
			sb.append("   outside app asked: ").append(outsideRequest()).append('\n');
		}
		List<View> roots = background ? new ArrayList<View>() : windows();
		for (int i = 0; i < roots.size(); i++) {
			if (i == 0 && roots.size() > 1) {
				sb.append("-- dialog --\n");
			} else if (roots.size() > 1) {
				sb.append("-- screen --\n");
			}
			print(roots.get(i), 0, sb);
		}
		return sb.toString();
	}

	private void print(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		String text = null;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				text = t.toString();
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				text = "[" + ((EditText) v).getHint() + "]";
			}
		}
		boolean list = v instanceof AdapterView;
		if (id != null || text != null || list) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(v.getClass().getSimpleName());
			if (id != null) {
				sb.append(" #").append(id);
			}
			if (text != null) {
				sb.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (v instanceof CompoundButton) {
				sb.append(((CompoundButton) v).isChecked() ? " (on)" : " (off)");
			}
			if (list && ((AdapterView<?>) v).getAdapter() != null) {
				sb.append(" rows=").append(((AdapterView<?>) v).getAdapter().getCount());
			}
			sb.append('\n');
			depth++;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), depth, sb);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
