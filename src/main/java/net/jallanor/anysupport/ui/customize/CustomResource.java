/*
 * Static helpers that pick build-specific drawables and flags from string resources, and switch
 * remote status monitoring on or off through whether an empty file exists. The image setters build
 * a drawable name from a prefix plus the customizeResouceName string. They apply it only when both
 * the drawable and the target view exist. Some version checks compare the customizeName string,
 * ignoring case, while others return fixed constants.
 */
package net.jallanor.anysupport.ui.customize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import net.jallanor.anysupportMobile.R;

public class CustomResource {

	private CustomResource() {}
	
	public static void setLogoImage(Activity activity) {
		// With customizeResouceName set to "abc", this looks up the drawable "logo_abc"; an id of
		// 0 means no such drawable, so the view keeps its current background.
		final String imageName = "logo_" + getCutomizedName(activity);
		int imageId = getResourceID(activity, imageName);
		ImageView imageView = (ImageView)activity.findViewById(R.id.image_logo);
		if (imageId != 0 && imageView != null) 
			imageView.setBackgroundResource(imageId);
	}

	public static void setMainTitleImage(Activity activity) {
		final String imageName = "main_title_" + getCutomizedName(activity);
		int imageId = getResourceID(activity, imageName);
		ImageView imageView = (ImageView)activity.findViewById(R.id.image_main_title);
		if (imageId != 0 && imageView != null)
			imageView.setBackgroundResource(imageId);
	}
	
	public static void setSubTitleImage(Activity activity) {
	}


	
	// get drawable by name
	private static Drawable getDrawable(Context context, String name) {
	    final int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	    if (resourceId == 0) {
	        return null;
	    } else {
	    	// API 21 and later take the theme so themed attributes in the drawable resolve; older
	    	// releases only have the single-argument form.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    		return context.getResources().getDrawable(resourceId, context.getTheme());
	    	}else {
	        	return context.getResources().getDrawable(resourceId);
	    	}
	    }
	}
	
	// get resource id
	private static int getResourceID(Context context, String name) {
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	public static String getCutomizedName(Context ctx) {
		return ctx.getResources().getString(R.string.customizeResouceName);
	}

	public static boolean isChunjaeVer(Context ctx) {
		return ctx.getResources().getString(R.string.customizeName).equalsIgnoreCase("chunjae");
	}
	public static boolean isKorailVer(Context ctx) {
		return ctx.getResources().getString(R.string.customizeName).equalsIgnoreCase("korail");
	}

	/**
	 * This flag and the other parameterless checks below return constants rather than reading
	 * resources, so changing them means editing the code.
	 */
	public static boolean isLinkMeMineVer() {
		return true;
	}

	public static boolean isBluebirdVer() {
		return false;
	}

	public static boolean isMedialogVer() {
		return false;
	}

	public static boolean IsLinkEightVer() {
		return false;
	}

	public static boolean IsSamsungLifeVer() {
		return false;
	}


	public static boolean isSaveServerurlUse(Context ctx) {
		// True only when the saveserverurl string equals "use" in any letter case.
		return ctx.getResources().getString(R.string.saveserverurl).equalsIgnoreCase("use");
	}

	public static boolean isUseFileTransferComplete() {
		return true;
	}

	public static boolean isKiccVer() {
		return true;
	}

	// 모니터링서버 사용 여부 Property ON (true only when the property file is newly created)
	public static boolean setRemoteStatusMonitorPropertiesOn(Context ctx) {
		File folder = null;
		String folderPath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/" + "monitor";
		folder = new File(folderPath);
		// The folder is created first because createNewFile below fails with an IOException when
		// its parent directory is missing.
		if (!(folder.exists())) {
			try{
				folder.mkdir(); //폴더 생성합니다.
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		folderPath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/monitor/" + "remote_status_monitor.properties";
		folder = new File(folderPath);
		// An existing file is left untouched and reported as false, so a false result alone does
		// not tell whether monitoring is on.
		if (!(folder.exists())) {
			try
			{
				folder.createNewFile();
				return true;
			}catch(IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	// 모니터링서버 사용 여부 Property OFF (true only when an existing property file is deleted)
	public static boolean setRemoteStatusMonitorPropertiesOff(Context ctx) {
		File folder = null;
		String folderPath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/" + "monitor";
		folder = new File(folderPath);
		if (!(folder.exists())) {
			try{
				folder.mkdir(); //폴더 생성합니다.
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		folderPath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/monitor/" + "remote_status_monitor.properties";
		folder = new File(folderPath);
		// When the file is already absent nothing is deleted and false is returned, so a repeated
		// call after a successful one reports false.
		if ((folder.exists())) {
			try
			{
				folder.delete();
				return true;
			}catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}
