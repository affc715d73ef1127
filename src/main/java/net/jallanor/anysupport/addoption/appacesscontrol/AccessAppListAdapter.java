/*
 * Shows stored package names as list rows, each with the app's icon and label and a button that
 * removes the app from both the database and the shown list. When the list passed in is empty, the
 * adapter adds a placeholder message to it and draws one row with no icon or button. Rows reuse
 * their views through a holder kept in each view's tag.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class AccessAppListAdapter extends BaseAdapter{
	private final static String TAG = "PARK";
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ViewHolder mViewHolder;
	private int mRowResourceId;
	private ArrayList<String> mAppList;
	private boolean mAppListEmpty;
	
	/**
	 * The caller's list is kept as given rather than copied, so the placeholder added below and
	 * any later removals also change the caller's list.
	 */
	public AccessAppListAdapter(Context context, int rowResourceId, ArrayList<String> appList) {
		mContext = context;
		mRowResourceId = rowResourceId;
		mAppList = appList;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Adding the placeholder makes getCount return 1, so exactly one message row is drawn.
		if(appList.isEmpty() == true){
			mAppListEmpty = true;
			appList.add(mContext.getResources().getString(R.string.screen_accessible_app_null));
		}
		else{
			mAppListEmpty = false;
		}
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mRowResourceId, null);
			
			// to reduce findViewById() calls
			mViewHolder = new ViewHolder();
			mViewHolder.appIcon = (ImageView) convertView.findViewById(R.id.row_app_icon);
			mViewHolder.appName = (TextView) convertView.findViewById(R.id.row_app_name);
			mViewHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_app_lift);
			
			// holds the layout
			convertView.setTag(mViewHolder);
		} else {
			// get view holder back...
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if(mAppListEmpty == false){		
			// The listener is set again on every bind because a recycled row's button still
			// carries the listener for the position it showed before.
			mViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Each click opens its own connection and closes it at once. After the row is
					// removed, notifyDataSetChanged rebinds the rows so that later rows get
					// listeners for their shifted positions.
					AccessAppDBAdapter db = new AccessAppDBAdapter(mContext);
					db.deleteApp(mAppList.get(position));
					db.close();
					mAppList.remove(position);
					notifyDataSetChanged();
				}
			});

			PackageManager pm = mContext.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(mAppList.get(position), 0);
				Drawable drawable = appInfo.loadIcon(pm);
				// setBackground exists only from API level 16, so older devices use the deprecated
				// setter.
				if(Build.VERSION.SDK_INT < 16 ){
					mViewHolder.appIcon.setBackgroundDrawable(drawable);
				}
				else{
					mViewHolder.appIcon.setBackground(drawable);
				}
				String appNameStr = appInfo.loadLabel(pm).toString();
				mViewHolder.appName.setText(appNameStr);
			} catch (PackageManager.NameNotFoundException e) {
				AnySupportLog.v(TAG, String.format("[Main] Access App List <error : %s>", e.toString()));			
				// A recycled row would keep the previous app's icon and name, so the package name is shown alone.
				mViewHolder.appIcon.setBackgroundDrawable(null);
				mViewHolder.appName.setText(mAppList.get(position));
			}
		}
		else{			
			mViewHolder.appIcon.setVisibility(View.GONE);
			mViewHolder.deleteButton.setVisibility(View.GONE);
			mViewHolder.appName.setText(mContext.getResources().getString(R.string.screen_accessible_app_null));
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when a row is removed.
		return position;
	}
	
	private class ViewHolder {
		ImageView appIcon;
		TextView appName;
		Button deleteButton;
	}
	
	public void removeAll(){
		// Passing the list to its own removeAll empties it in place, which also empties the
		// caller's list.
		mAppList.removeAll(mAppList);
	}
}
