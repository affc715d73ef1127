/*
 * Shows a list-style context menu in a dialog fragment: callers create it with a Context, add
 * items with addItem, set a listener and then show it. Each item holds text, an optional icon and
 * an integer action tag, and the inner adapter keeps the items in insertion order and draws each
 * one as a single TextView row. When the user taps a row, the dialog's click callback looks up the
 * item at that position and passes its action tag to the listener. Context, adapter and listener
 * live only in fields, so a menu the system recreates closes itself in onCreate.
 */
package net.jallanor.anysupport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.R;

public class AnySupportCustomContextMenu extends DialogFragment implements OnCancelListener 
{
	/**
	 * Created in the Context constructor and shared by addItem, onCreateDialog and the click
	 * callback; stays null with the no-argument constructor.
	 */
	private IconMenuAdapter mMenuAdapter = null;
	private IconContextMenuOnClickListener mClickHandler = null;
	/**
	 * Used for the dialog builder, item strings, drawables and row views, so only the one-argument
	 * constructor yields a usable menu.
	 */
	private Context mContext = null;
	/**
	 * Passed straight to setMinHeight, so it is in pixels, not dp.
	 */
	private static final int LIST_PREFERED_HEIGHT = 65;


	/**
	 * Items added after this appear in the menu in the order they were added.
	 */
	public AnySupportCustomContextMenu(Context context)
	{
		mContext = context;
		mMenuAdapter = new IconMenuAdapter();
	}

	/**
	 * For the system when it recreates the menu (rotation, process restore); onCreate then closes
	 * it, since its items and listener are gone.
	 */
	public AnySupportCustomContextMenu()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			dismissAllowingStateLoss();
	}

	/**
	 * The click callback reads this field at tap time, so it may be set before or after showing;
	 * with a null listener the tapped tag reaches no handler.
	 */
	public void setOnClickListener(IconContextMenuOnClickListener listener)
	{
		mClickHandler = listener;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setAdapter(mMenuAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int position)
			{
				// 해당 아이템의 액션태그를  mClickHandler로 전달한다.
				IconContextMenuItem item = (IconContextMenuItem) mMenuAdapter.getItem(position);
				// The position indexes straight into the adapter's list; for example, tapping the
				// third row passes the action tag of the third item added.
				if (mClickHandler != null)
				{
					mClickHandler.onClick(item.actionTag);
				}
			}
		});
		
		builder.setInverseBackgroundForced(true);
		
		AlertDialog dialog =  builder.create();
		// Touching outside does not close the menu, while a back press still cancels it, which
		// onCancel turns into dismiss.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The transparent window background lets each row's own background show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}
	
	
	public void onCancel(DialogInterface dialog)
	{
		dismiss();
	}

	
	/**
	 * An imageResourceId of -1 means no icon; any other value is loaded as a drawable at once, so
	 * mContext must already be set.
	 */
	public void addItem(CharSequence title, int imageResourceId, int actionTag)
	{
		mMenuAdapter.addItem(new IconContextMenuItem(title, imageResourceId, actionTag));
	}

	/**
	 * The string is looked up immediately through mContext, so the item keeps the text resolved at
	 * add time.
	 */
	public void addItem(int textRerouceId, int imageResourceId, int actionTag)
	{
		mMenuAdapter.addItem(new IconContextMenuItem(textRerouceId, imageResourceId, actionTag));
	}

	/*
	 * 액션아이템 구현. 텍스트, 이미지, 태그로 구성 
	 */
	protected class IconContextMenuItem
	{
		public IconContextMenuItem(int textResourceId, int imageResourceId,	int actionTag)
		{
			text = mContext.getString(textResourceId);
			if (imageResourceId != -1)
				image = ResourcesCompat.getDrawable(mContext.getResources(), imageResourceId, null);
			else
				image = null;
			this.actionTag = actionTag;
		}

		public IconContextMenuItem(CharSequence title, int imageResourceId, int actionTag)
		{
			text = title;
			if (imageResourceId != -1)
				image = ResourcesCompat.getDrawable(mContext.getResources(), imageResourceId, null);
			else
				image = null;
			this.actionTag = actionTag;
		}

		/**
		 * Fixed at construction; image is null when -1 was passed as the resource id.
		 */
		final public CharSequence text;
		final public Drawable image;
		final public int actionTag;

	}

	/*
	 * 리스트 타입의 메뉴를 구성. 각 아이템에 대한 액션아이템을 구성 
	 */
	protected class IconMenuAdapter extends BaseAdapter
	{
		/**
		 * Only grows through addItem; getItem throws IndexOutOfBoundsException for a position
		 * outside 0 to size minus 1.
		 */
		private ArrayList<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();

		public IconMenuAdapter()
		{
		}

		public void addItem(IconContextMenuItem menuItem)
		{
			mItems.add(menuItem);
		}

		public int getCount()
		{
			return mItems.size();
		}

		public Object getItem(int position)
		{
			return mItems.get(position);
		}

		/**
		 * Uses the action tag as the row id, so two items with the same tag share an id.
		 */
		public long getItemId(int position)
		{
			IconContextMenuItem item = (IconContextMenuItem) getItem(position);
			return item.actionTag;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			IconContextMenuItem item = (IconContextMenuItem) getItem(position);

			Resources resource = mContext.getResources();
			
			// Reused rows skip this setup and get only the per-item values set after the if, so
			// anything that varies by item must be set there.
			if (convertView == null)
			{
				TextView rowView = new TextView(mContext);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				
				rowView.setLayoutParams(param);
				// Horizontal padding is 15dp converted to pixels, while vertical padding is 20 raw
				// pixels.
				rowView.setPadding((int) toPixel(resource, 15), 20, (int) toPixel(resource, 15), 20);
				rowView.setGravity(Gravity.CENTER_VERTICAL);
				rowView.setBackgroundResource(R.color.main_blue);
				
				// text color 세팅까지 한방에 
				Theme th = mContext.getTheme();
				TypedValue tv = new TypedValue();
				// If the theme lacks this attribute the row keeps its default text appearance; the
				// color and size set below override either way.
				if (th.resolveAttribute(android.R.attr.textAppearanceLargeInverse, tv, true)){
					rowView.setTextAppearance(mContext, tv.resourceId);
				}
				rowView.setMinHeight(LIST_PREFERED_HEIGHT);
				rowView.setCompoundDrawablePadding((int) toPixel(resource, 14));
				
				convertView = rowView;
			}

			TextView textView = (TextView) convertView;
			// Storing the item as the view's tag lets code holding only the row view get back to
			// its item.
			textView.setTag(item);
			textView.setText(item.text);
			textView.setTextColor(mContext.getResources().getColor(R.color.font_white));
			textView.setTextSize(20f);
			// Puts the icon left of the text; a null image clears any icon left on a reused row.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);

			return textView;
		}
		
		/**
		 * Multiplies dip by the display density; for example, at density 2.0 a value of 15 gives
		 * 30.0, and the int casts above drop any fraction.
		 */
		private float toPixel(Resources res, int dip)
		{
			return TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
		}
	}

	/**
	 * Receives the actionTag given to addItem, not the row position.
	 */
	public interface IconContextMenuOnClickListener
	{
		public void onClick(int actionTag);
	}
	
}
