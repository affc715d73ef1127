/*
 * Static helpers for the support client: launching the native support executable through a root
 * shell, switching the speakerphone, opening URLs and settings screens, finding a file's top-level
 * MIME type, and packing or unpacking primitives in byte arrays. The convert* writers and the get*
 * readers share little-endian byte order, so each writer's output reads back through the matching
 * get* method. Two helpers differ: converByteToInt reads big-endian, and convertLongToByte2 swaps
 * the two 32-bit halves. FavoritesManager turns small integer codes into settings screens. No
 * method keeps state between calls.
 */
package net.jallanor.anysupport.filetransfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.jallanor.anysupport.util.AnySupportLog;

public class AnySupportUtil {

	private static final String TAG = "AnySupportUtil";

	/**
	 * Starts the bundled native executable as root and passes it the fixed agent name, phone and
	 * server number as arguments; failures are logged and not thrown.
	 */
	public static void startServer(Context context, int servernum) {
		try {
			// The command is not an argument to su; it is written to the root shell's standard
			// input below.
			Process sh = Runtime.getRuntime().exec("su");			

			String agentName = "-N " + "\ufffd\ufffd\ufffd\ufffd";
			String agentPhone = "-T " + "02-0000-0000";
		
			String servernum_string = "-S " + servernum;
			// The parent of the files directory is the app's data directory, so the path is <data
			// dir>/lib/libanysupport.so; its trailing space separates it from the first argument.
			String anysupport_exec = context.getFilesDir().getParent() + "/"
					+ "lib/libanysupport.so ";
			// With servernum 2 the line becomes "<path> -N <name> -T 02-0000-0000 -S 2 -K".
			String command = anysupport_exec + agentName + " " + agentPhone + " " + servernum_string + " " + "-K";
			// Closing flushes the command to the shell and ends its input, on error too.
			try (OutputStream os = sh.getOutputStream()) {
				writeCommand(os, command);
			}
		} catch (IOException e) {
			AnySupportLog.v(TAG, e.toString());
		} catch (Exception e) {
			AnySupportLog.v(TAG, e.toString());
		}
	}

	/**
	 * The newline makes the shell run the command as one line; with the ASCII charset each
	 * non-ASCII character is written as the replacement byte '?'.
	 */
	static void writeCommand(OutputStream os, String command) throws Exception {
		String line = command + "\n";
		os.write(line.getBytes("ASCII"));
	}

	/**
	 * 스피커폰 사용 여부 변경.
	 * 
	 * @param context
	 *            Context
	 * @param speakerphoneOn
	 *            boolean
	 */
	static public void setSpeakerPhone(Context context, boolean speakerphoneOn) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Speakerphone on ends in MODE_NORMAL and off ends in MODE_IN_CALL; each branch first sets
		// the other mode, so the last setMode call always follows a switch away from the other
		// mode.
		if (speakerphoneOn) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		audioManager.setSpeakerphoneOn(speakerphoneOn);
	}

	public static void openURL(Context context, String urlData) {

		try {
			// The URL constructor checks the string first; a string without a known protocol
			// throws MalformedURLException and no activity is started.
			URL url = new URL(urlData);

			Uri uri = Uri.parse(url.toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required because the context may not be an Activity; only
			// MalformedURLException is caught, so errors from startActivity reach the caller.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (MalformedURLException e) {
			AnySupportLog.v(TAG, "url is invalid : " + urlData);
		}
	}

	/**
	 * Returns only the part before the slash, e.g. "photo.JPG" gives "jpg", then "image/jpeg",
	 * then "image". A missing file or an unknown extension gives an empty type.
	 */
	public static String getMimeType(File file) {

		String type = "";

		if (file.exists()) {
			MimeTypeMap mtm = MimeTypeMap.getSingleton();
			// With no dot, lastIndexOf returns -1, so the whole lower-cased name is used as the
			// extension.
			String fileExtension = file.getName().substring(
					file.getName().lastIndexOf(".") + 1,
					file.getName().length()).toLowerCase();

			String mimeType = mtm.getMimeTypeFromExtension(fileExtension);

			if (mimeType != null) {
				type = mimeType.split("/", 0)[0];
			}
		}

		return type;
	}

	public static class FavoritesManager {

		/**
		 * These codes are private, so callers pass the raw numbers 0 to 18.
		 */
		private static final int FAVORITES_SETTING = 0, FAVORITES_BLUETOOTH = 1,
				FAVORITES_WIRELESS = 2, FAVORITES_DISPLAY = 3,
				FAVORITES_POWER = 4, FAVORITES_SYNC = 5, FAVORITES_SECURITY = 6,
				FAVORITES_PRIVACY = 7, FAVORITES_ACCESSIBILITY = 8,
				FAVORITES_DEVICEINFO = 9, FAVORITES_WIFI = 10,
				FAVORITES_DATA = 11, FAVORITES_SOUND = 12, FAVORITES_STORAGE = 13,
				FAVORITES_APPLICATION = 14, FAVORITES_LOCATION = 15,
				FAVORITES_INPUT = 16, FAVORITES_DATETIME = 17,
				FAVORITES_DEVELOPMENT = 18;

		/**
		 * settingID is one of the FAVORITES_ constants 0 to 18. Any other value opens the main
		 * settings screen, the initial value of intentSettingID. Returns settingID.
		 */
		public static int openFavoriteProgram(Context context, int settingID) {

			String intentSettingID = Settings.ACTION_SETTINGS;

			Intent intent = new Intent();

			switch (settingID) {
			case FAVORITES_SETTING:
				intentSettingID = Settings.ACTION_SETTINGS;
				break;
			case FAVORITES_BLUETOOTH:
				intentSettingID = Settings.ACTION_BLUETOOTH_SETTINGS;
				break;
			case FAVORITES_WIRELESS:
				intentSettingID = Settings.ACTION_WIRELESS_SETTINGS;
				break;
			case FAVORITES_DISPLAY:
				intentSettingID = Settings.ACTION_DISPLAY_SETTINGS;
				break;
			case FAVORITES_POWER:
				intentSettingID = Intent.ACTION_POWER_USAGE_SUMMARY;
				break;
			case FAVORITES_SYNC:
				intentSettingID = Settings.ACTION_SYNC_SETTINGS;
				break;
			case FAVORITES_SECURITY:
				intentSettingID = Settings.ACTION_SECURITY_SETTINGS;
				break;
			case FAVORITES_PRIVACY:
				intentSettingID = Settings.ACTION_PRIVACY_SETTINGS;
				break;
			case FAVORITES_ACCESSIBILITY:
				intentSettingID = Settings.ACTION_ACCESSIBILITY_SETTINGS;
				break;
			case FAVORITES_DEVICEINFO:
				intentSettingID = Settings.ACTION_DEVICE_INFO_SETTINGS;
				break;
			case FAVORITES_WIFI:
				intentSettingID = Settings.ACTION_WIFI_SETTINGS;
				break;
			case FAVORITES_DATA:
				// handled below through an explicit component
				break;
			case FAVORITES_SOUND:
				intentSettingID = Settings.ACTION_SOUND_SETTINGS;
				break;
			case FAVORITES_STORAGE:
				intentSettingID = Settings.ACTION_INTERNAL_STORAGE_SETTINGS;
				break;
			case FAVORITES_APPLICATION:
				intentSettingID = Settings.ACTION_APPLICATION_SETTINGS;
				break;
			case FAVORITES_LOCATION:
				intentSettingID = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
				break;
			case FAVORITES_INPUT:
				intentSettingID = Settings.ACTION_INPUT_METHOD_SETTINGS;
				break;
			case FAVORITES_DATETIME:
				intentSettingID = Settings.ACTION_DATE_SETTINGS;
				break;
			case FAVORITES_DEVELOPMENT:
				intentSettingID = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
				break;
			}

			// Data usage has no action string, so it is reached through an explicit settings
			// component, and intentSettingID is not used for it.
			if (settingID == FAVORITES_DATA) {
				intent.setComponent((new ComponentName("com.android.settings",
						"com.android.settings.Settings$DataUsageSummaryActivity")));
			} else {
				intent.setAction(intentSettingID);
			}

			// CLEAR_TOP reuses an existing instance of the screen; NEW_TASK allows starting from a
			// non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);

			return settingID;
		}

	}

	/**
	 * Writes the IEEE bits little-endian into dest[offset..offset+7]; dest needs at least offset+8
	 * bytes. doubleToLongBits maps every NaN to one canonical pattern, so getDouble returns that
	 * pattern.
	 */
	public static final void convertDoubleToByte(double srcData, byte[] dest,
			int offset) {
		long longData = Double.doubleToLongBits(srcData);

		dest[offset + 0] = (byte) ((longData >> 0) & 0xFF);
		dest[offset + 1] = (byte) ((longData >> 8) & 0xFF);
		dest[offset + 2] = (byte) ((longData >> 16) & 0xFF);
		dest[offset + 3] = (byte) ((longData >> 24) & 0xFF);
		dest[offset + 4] = (byte) ((longData >> 32) & 0xFF);
		dest[offset + 5] = (byte) ((longData >> 40) & 0xFF);
		dest[offset + 6] = (byte) ((longData >> 48) & 0xFF);
		dest[offset + 7] = (byte) ((longData >> 56) & 0xFF);
	}

	/**
	 * Little-endian: 0x0102030405060708 is written as 08 07 06 05 04 03 02 01.
	 */
	public static final void convertLongToByte(long srcData, byte[] dest,
			int offset) {

		dest[offset + 0] = (byte) ((srcData >> 0) & 0xFF);
		dest[offset + 1] = (byte) ((srcData >> 8) & 0xFF);
		dest[offset + 2] = (byte) ((srcData >> 16) & 0xFF);
		dest[offset + 3] = (byte) ((srcData >> 24) & 0xFF);
		dest[offset + 4] = (byte) ((srcData >> 32) & 0xFF);
		dest[offset + 5] = (byte) ((srcData >> 40) & 0xFF);
		dest[offset + 6] = (byte) ((srcData >> 48) & 0xFF);
		dest[offset + 7] = (byte) ((srcData >> 56) & 0xFF);
	}

	/**
	 * Each 32-bit half is little-endian, but the halves are swapped: 0x1122334455667788 is written
	 * as 44 33 22 11 88 77 66 55.
	 */
	public static final void convertLongToByte2(long srcData, byte[] dest,
			int offset) {

		dest[offset + 4] = (byte) ((srcData >> 0) & 0xFF);
		dest[offset + 5] = (byte) ((srcData >> 8) & 0xFF);
		dest[offset + 6] = (byte) ((srcData >> 16) & 0xFF);
		dest[offset + 7] = (byte) ((srcData >> 24) & 0xFF);
		dest[offset + 0] = (byte) ((srcData >> 32) & 0xFF);
		dest[offset + 1] = (byte) ((srcData >> 40) & 0xFF);
		dest[offset + 2] = (byte) ((srcData >> 48) & 0xFF);
		dest[offset + 3] = (byte) ((srcData >> 56) & 0xFF);
	}

	/**
	 * Writes the float's bits little-endian over four bytes; getFloat reverses it.
	 */
	public static final void convertFloatToByte(float srcData, byte[] dest,
			int offset) {
		int intData = Float.floatToIntBits(srcData);

		dest[offset + 0] = (byte) (intData & 0xFF);
		dest[offset + 1] = (byte) ((intData >> 8) & 0xFF);
		dest[offset + 2] = (byte) ((intData >> 16) & 0xFF);
		dest[offset + 3] = (byte) ((intData >> 24) & 0xFF);
	}

	/**
	 * Little-endian: 0x12345678 is written as 78 56 34 12.
	 */
	public static final void convertIntToByte(int srcData, byte[] dest,
			int offset) {
		dest[offset + 0] = (byte) (srcData & 0xFF);
		dest[offset + 1] = (byte) ((srcData >> 8) & 0xFF);
		dest[offset + 2] = (byte) ((srcData >> 16) & 0xFF);
		dest[offset + 3] = (byte) ((srcData >> 24) & 0xFF);
	}

	/**
	 * Writes the low byte first; only two bytes are written.
	 */
	public static final void convertShortToByte(short srcData, byte[] dest,
			int offset) {
		dest[offset + 0] = (byte) (srcData & 0xFF);
		dest[offset + 1] = (byte) ((srcData >> 8) & 0xFF);
	}

	/**
	 * Reads big-endian, unlike getInt: {0x01, 0x02} gives 0x0102 = 258. Arrays of length 0 or more
	 * than 4 return 0.
	 */
	public static final int converByteToInt(byte[] src) {

		int newValue = 0;
		int length = src.length;
		switch (length) {
		case 4:
			// Each mask removes the sign bits a negative byte gets when promoted: (byte)0x80
			// becomes 0xFFFFFF80, and the mask leaves only the shifted 0x80.
			newValue |= (src[0] << 24) & 0xFF000000;
			newValue |= (src[1] << 16) & 0x00FF0000;
			newValue |= (src[2] << 8) & 0x0000FF00;
			newValue |= src[3] & 0x000000FF;

			break;
		case 3:
			newValue |= (src[0] << 16) & 0x00FF0000;
			newValue |= (src[1] << 8) & 0x0000FF00;
			newValue |= src[2] & 0x000000FF;
			break;
		case 2:
			newValue |= (src[0] << 8) & 0x0000FF00;
			newValue |= src[1] & 0x000000FF;
			break;
		case 1:
			newValue |= src[0] & 0x000000FF;
			break;
		}

		return newValue;
	}

	/**
	 * Any nonzero byte counts as true.
	 */
	public static boolean getBoolean(byte[] b, int off) {
		return (b[off] != 0);
	}

	/**
	 * The high byte needs no mask because the cast keeps only the low 16 bits, dropping any sign
	 * extension.
	 */
	public static char getChar(byte[] b, int off) {
		return (char) (((b[off + 0] & 0xFF) << 0) + (b[off + 1] << 8));
	}

	public static short getShort(byte[] b, int off) {
		return (short) (((b[off + 0] & 0xFF) << 0) + (b[off + 1] << 8));
	}

	/**
	 * Little-endian; the top byte needs no mask since shifting by 24 pushes its sign bits out of
	 * the int.
	 */
	public static int getInt(byte[] b, int off) {
		return ((b[off + 0] & 0xFF) << 0) + ((b[off + 1] & 0xFF) << 8)
				+ ((b[off + 2] & 0xFF) << 16) + (b[off + 3] << 24);
	}

	public static float getFloat(byte[] b, int off) {
		int intBits = ((b[off + 0] & 0xFF) << 0) + ((b[off + 1] & 0xFF) << 8)
				+ ((b[off + 2] & 0xFF) << 16) + (b[off + 3] << 24);

		return Float.intBitsToFloat(intBits);
	}

	/**
	 * Every byte is masked after the long cast, because a negative byte would otherwise set all
	 * higher bits of the sum.
	 */
	public static long getLong(byte[] b, int off) {
		return ((((long) b[off + 0]) & 0xFF) << 0)
				+ ((((long) b[off + 1]) & 0xFF) << 8)
				+ ((((long) b[off + 2]) & 0xFF) << 16)
				+ ((((long) b[off + 3]) & 0xFF) << 24)
				+ ((((long) b[off + 4]) & 0xFF) << 32)
				+ ((((long) b[off + 5]) & 0xFF) << 40)
				+ ((((long) b[off + 6]) & 0xFF) << 48)
				+ ((((long) b[off + 7]) & 0xFF) << 56);
	}

	public static double getDouble(byte[] b, int off) {
		long longBits = ((((long) b[off + 0]) & 0xFF) << 0)
				+ ((((long) b[off + 1]) & 0xFF) << 8)
				+ ((((long) b[off + 2]) & 0xFF) << 16)
				+ ((((long) b[off + 3]) & 0xFF) << 24)
				+ ((((long) b[off + 4]) & 0xFF) << 32)
				+ ((((long) b[off + 5]) & 0xFF) << 40)
				+ ((((long) b[off + 6]) & 0xFF) << 48)
				+ ((((long) b[off + 7]) & 0xFF) << 56);

		return Double.longBitsToDouble(longBits);
	}

}
