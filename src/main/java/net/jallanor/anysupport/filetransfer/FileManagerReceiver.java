/*
 * Broadcast receiver that opens a transferred file in a viewer app. For the file-transfer action
 * it reads the file_path extra, lower-cases the extension so the MIME lookup matches, and starts
 * an ACTION_VIEW activity with the file URI and that type. If no activity can handle the file, the
 * error is logged.
 */
package net.jallanor.anysupport.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import net.jallanor.anysupport.util.AnySupportLog;

public class FileManagerReceiver extends BroadcastReceiver {

	private final String TAG = "FileManagerReceiver";

	public static final String FILE_TRANSFER_INTENT = "net.jallanor.anysupport.action.FILE_TRANSFER";

	@Override
	public void onReceive(Context context, Intent intent) {
		AnySupportLog.i(TAG, "onReceive");

		// Other actions are ignored.
		if (intent.getAction().equals(FILE_TRANSFER_INTENT)) {
			AnySupportLog.i(TAG, "onReceive net.jallanor.anysupport.action.FILE_TRANSFER file path " + intent.getExtras().getString("file_path", null));
			startMediaActvity(context, intent);
		}
	}

	public void startMediaActvity(Context context, Intent intent) {
		String filePath = 	intent.getExtras().getString("file_path", null);
		Intent intentExeplorer = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(filePath));
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

		String checkPath = checkMimeType(filePath);
		// With "/sdcard/a.PDF", checkMimeType gives "/sdcard/a.pdf", the extension "pdf", and the
		// type "application/pdf"; an unknown extension leaves the type null.
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(checkPath));
		AnySupportLog.i(TAG, "onReceive uri getPath " + uri.getPath() + " type " + mimeType);

		intentExeplorer.setDataAndType(uri, mimeType);
		intentExeplorer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentExeplorer.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			context.startActivity(intentExeplorer);
		} catch (Exception e) {
			AnySupportLog.e(TAG, "not found Activity "  + e.toString());
		}
	}

	/**
	 * Lower-cases only the text after the last dot, keeping the directory and base name unchanged;
	 * a path with no dot is returned as given.
	 */
	public String checkMimeType (String path) {
		String expendName;
		String pathName;
		String changeExpendName;

		int dotIndex = path.lastIndexOf(".");

		if (dotIndex < 0) {
			AnySupportLog.w(TAG, "checkMimeType " + path);
			return path;
		}

		expendName = path.substring(dotIndex +1);
		pathName = path.substring(0, dotIndex +1);
		changeExpendName = expendName.toLowerCase();

		return pathName + changeExpendName;
	}

}
