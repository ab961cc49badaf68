package com.peltara.wx.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's media provider (authority "media"), which Robolectric lacks: the photos on the
 * device (MediaStore.Images queries, the newest first: the files given to {@link #add}) and the media scan
 * that Intent does for a camera request's file:// EXTRA_OUTPUT on a pre-30 target (the file's own Uri back,
 * so the camera writes to that file).
 */
public class HostMediaProvider extends ContentProvider {

	private static final List<File> photos = new ArrayList<File>();

	/** a photo on the device from now on */
	static synchronized void add(File photo) {
		photos.add(photo);
	}

	static synchronized void clear() {
		photos.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method) && arg != null) {
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		synchronized (HostMediaProvider.class) {
			for (int i = photos.size() - 1; i >= 0; i--) {
				File photo = photos.get(i);
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					if (MediaStore.Images.Media.DATA.equals(columns[c])) {
						row[c] = photo.getAbsolutePath();
					} else if (MediaStore.Images.Media._ID.equals(columns[c])) {
						row[c] = i + 1;
					} else if (MediaStore.Images.Media.DATE_MODIFIED.equals(columns[c])) {
						row[c] = photo.lastModified() / 1000;
					}
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
