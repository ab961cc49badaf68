package com.peltara.wx.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The interactive run: the app started from its launcher inside Robolectric, its screen printed
 * after each command read from standard input:
 * click ID|TEXT (a list row too), type ID TEXT, item ID N (a row, a Spinner entry), longitem ID N, longpress ID,
 * hold ID SECONDS [DY] (a finger held on a view, released DY pixels away), menu ITEMID, photo (answers the camera,
 * gallery or crop screen the app asked for with a generated picture), gallery (puts a generated picture in the
 * device's gallery), pull ID (a pull down at a list's top: refresh, or older chat messages), pullup ID (a pull up
 * at a pull-to-refresh list's end: the next page), scroll ID (a finger's drag up over a list by its height: what is
 * below comes into view), location LAT LNG (the device's position), notification (a tap on the latest notification
 * shown), boot (the phone restarts), back, wait SECONDS, dump, quit. An ID may be ID/N, the Nth shown child of ID (see AppHost.view).
 * Run by AppMain (see the README's start command), not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppSession {

	@Test
	public void session() throws Exception {
		AppHost host = AppHost.launch();
		host.pass(1.5);
		System.out.println(host.dump());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] words = line.split(" ", 3);
			try {
				String command = words[0];
				if ("quit".equals(command)) {
					break;
				} else if ("click".equals(command)) {
					host.click(line.substring(6).trim());
				} else if ("type".equals(command)) {
					host.type(words[1], words.length > 2 ? words[2] : "");
				} else if ("item".equals(command)) {
					host.item(words[1], Integer.parseInt(words[2]));
				} else if ("longitem".equals(command)) {
					host.longItem(words[1], Integer.parseInt(words[2]));
				} else if ("longpress".equals(command)) {
					host.longPress(words[1]);
				} else if ("hold".equals(command)) {
					String[] hold = line.split(" ");
					host.hold(hold[1], Double.parseDouble(hold[2]), hold.length > 3 ? Float.parseFloat(hold[3]) : 0);
				} else if ("menu".equals(command)) {
					host.menu(words[1]);
				} else if ("photo".equals(command)) {
					host.answerPhoto();
				} else if ("gallery".equals(command)) {
					System.out.println("gallery photo " + host.galleryPhoto());
				} else if ("pull".equals(command) || "pullup".equals(command)) {
					android.view.View list = host.view(words[1]);
					if (list instanceof com.handmark.pulltorefresh.library.PullToRefreshBase) {
						host.pull(list, "pullup".equals(command));
					} else {
						host.pull(list);
					}
				} else if ("scroll".equals(command)) {
					android.view.View list = host.view(words[1]);
					host.drag(list, -list.getHeight());
				} else if ("location".equals(command)) {
					String[] position = line.split(" ");
					AppHost.locate(Double.parseDouble(position[1]), Double.parseDouble(position[2]));
				} else if ("notification".equals(command)) {
					host.notification();
				} else if ("boot".equals(command)) {
					host.boot();
				} else if ("back".equals(command)) {
					host.back();
				} else if ("wait".equals(command)) {
					host.pass(Double.parseDouble(words[1]));
				} else if (!"dump".equals(command)) {
					System.out.println("commands: click ID|TEXT, type ID TEXT, item ID N, longitem ID N, longpress ID, hold ID SECONDS [DY], menu ITEMID, photo, gallery, pull ID, pullup ID, scroll ID, location LAT LNG, notification, boot, back, wait SECONDS, dump, quit");
					continue;
				}
				host.pass(0.3);
			} catch (Exception e) {
				System.out.print("!! ");
				e.printStackTrace(System.out);
			}
			System.out.println(host.dump());
		}
	}
}
