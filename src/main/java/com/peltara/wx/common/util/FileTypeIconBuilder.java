/*
 * Resolves a file path to a drawable id for its type icon through a lazily created singleton. The
 * singleton also loads per-category extension lists from string-array resources.
 */
package com.peltara.wx.common.util;

import android.content.Context;

import com.peltara.wx.R;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileTypeIconBuilder {

	/**
	 * Created once by create and shared with the context stored beside it.
	 */
	static FileTypeIconBuilder builder;
	/**
	 * Holds whichever context was passed to the first create call; later calls keep it.
	 */
	static Context context;

	/**
	 * Null until create has run once; after that, each list is read-only in size because it comes
	 * from Arrays.asList.
	 */
	public static List<String> fileTypesOfDoc;
	public static List<String> fileTypesOfPPT;
	public static List<String> fileTypesOfExcel;
	public static List<String> fileTypesOfPDF;
	public static List<String> fileTypesOfAPK;
	public static List<String> fileTypesOfHtml;
	public static List<String> fileTypesOfZIP;
	public static List<String> fileTypesOfImage;
	public static List<String> fileTypesOfVoice;
	public static List<String> fileTypesOfVideo;
	public static List<String> fileTypesOfText;

	private FileTypeIconBuilder() {
	}

	/**
	 * Only the first call stores the context and loads the lists; later calls return the same
	 * builder and ignore con.
	 */
	public static FileTypeIconBuilder create(Context con) {
		if (builder == null) {
			context = con;
			builder = new FileTypeIconBuilder();
			fileTypesOfDoc = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfDoc));
			fileTypesOfPPT = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfPPT));
			fileTypesOfExcel = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfExcel));
			fileTypesOfPDF = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfPDF));
			fileTypesOfAPK = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfAPK));
			fileTypesOfHtml = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfHtml));
			fileTypesOfZIP = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfZIP));
			fileTypesOfImage = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfImage));
			fileTypesOfVoice = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfVoice));
			fileTypesOfVideo = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfVideo));
			fileTypesOfText = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfText));
		}
		return builder;
	}

	public int getFileIcon(String fileFullPath, boolean isFileLook) {
		// The extension is lowercased, so "Report.PDF" looks for big_ico_pdf.
		String fileType = FilenameUtils.getExtension(fileFullPath).toLowerCase();
		// Looks up a drawable named big_ico_ plus the extension in this app's package.
		int drawable_id = context.getResources().getIdentifier(
				context.getPackageName() + ":drawable/big_ico_" + fileType, null, null);
		// getIdentifier returns 0 when no such drawable exists, for example for an unknown or
		// empty extension, and big_ico_normal is used then.
		if (drawable_id <= 0) {
			drawable_id = R.drawable.big_ico_normal;
		}
		return drawable_id;
	}

}
