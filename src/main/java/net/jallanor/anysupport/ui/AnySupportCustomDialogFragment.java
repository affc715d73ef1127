/*
 * Shows a message dialog with one, two or three buttons, set up through the nested Builder. Each
 * Builder button setter stores a text and a click listener and raises a counter, and build copies
 * everything into a new fragment. initControls then picks the layout from that counter and wires
 * the stored texts and listeners to its buttons. The button views stay in fields so
 * performOkClick, performNeutralClick and performCancelClick can fire the same listeners as a tap.
 * Listeners are not saved with the fragment, so an instance the system recreates closes itself in
 * onCreate.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;

public class AnySupportCustomDialogFragment extends DialogFragment
{
	/**
	 * Setters return the builder for chaining; nothing is checked until the dialog's views are
	 * built.
	 */
	public static class Builder
	{
		private String mButtonTextOk = null;
		private String mButtonTextNeutral = null;
		private String mButtonTextCancel = null;
		private String mDialogMessage = null;
		private View.OnClickListener mButtonOkListener = null;
		private View.OnClickListener mButtonNeutralListener = null;
		private View.OnClickListener mButtonCancelListener = null;
		/**
		 * Raised by one on each OK, neutral or cancel setter call, repeats included; calling
		 * setOKButton twice gives 2 and selects the two-button layout.
		 */
		private int mButtonCount = 0;
		
		public Builder setOKButton(String buttonText, View.OnClickListener listener)
		{
			mButtonTextOk = buttonText;
			mButtonOkListener = listener;
			
			mButtonCount++;
			
			return this;
		}
		
		/**
		 * Leaves the text null, so the button keeps the label from the layout.
		 */
		public Builder setOKButton(View.OnClickListener listener)
		{
			mButtonOkListener = listener;
			
			mButtonCount++;
			
			return this;
		}

		public Builder setNeutralButton(String buttnText, View.OnClickListener listener)
		{
			mButtonTextNeutral = buttnText;
			mButtonNeutralListener = listener;
			
			mButtonCount++;
			
			return this;
		}
		
		public Builder setNeutralButton(View.OnClickListener listener)
		{
			mButtonNeutralListener = listener;
			
			mButtonCount++;
			
			return this;
		}

		public Builder setCancelButton(String buttonText, View.OnClickListener listener)
		{
			mButtonTextCancel = buttonText;
			mButtonCancelListener = listener;
			
			mButtonCount++;
			
			return this;
		}

		public Builder setCancelButton(View.OnClickListener listener)
		{
			mButtonCancelListener = listener;
			
			mButtonCount++;
			
			return this;
		}
		
		/**
		 * Not counted as a button; a null message shows as empty text.
		 */
		public Builder setDialogMessage(String dialogMessage)
		{
			mDialogMessage = dialogMessage;
			return this;
		}
		
		public AnySupportCustomDialogFragment build()
		{
			return new AnySupportCustomDialogFragment(this);
		}
	}

	/* 선택에 들어가는 버튼 위젯들 */
	private Button mButtonOk;
	/**
	 * Like the other button fields, filled only by initControls; this one is null unless the
	 * three-button layout was used.
	 */
	private Button mButtonNeutral;
	private Button mButtonCancel;
	
	/* 선택에 들어가는 버튼의 텍스트 */
	private String  mButtonTextOk;
	private String  mButtonTextNeutral;
	private String  mButtonTextCancel;
	
	// 다이얼로그 메시지
	private String mDialogMessage;
	
	// 각 버튼의 리스너
	private View.OnClickListener mButtonOkListener;
	private View.OnClickListener mButtonNeutralListener;
	private View.OnClickListener mButtonCancelListener;
	
	/**
	 * Only the values 1, 2 and 3 select a layout in initControls.
	 */
	private int mButtonCount;
	
	/**
	 * For the system when it recreates the dialog (rotation, process restore); onCreate then
	 * closes it, since its listeners are gone.
	 */
	public AnySupportCustomDialogFragment()
	{
	}

	/**
	 * Shown dialogs come only from Builder.build(); values are copied at build time, so later
	 * builder calls do not affect this dialog.
	 */
	private AnySupportCustomDialogFragment(Builder builder)
	{
		mButtonCount = builder.mButtonCount;
		
		mButtonTextOk = builder.mButtonTextOk;
		mButtonTextNeutral = builder.mButtonTextNeutral;
		mButtonTextCancel = builder.mButtonTextCancel;
		
		mDialogMessage = builder.mDialogMessage;
		
		mButtonOkListener = builder.mButtonOkListener;
		mButtonNeutralListener = builder.mButtonNeutralListener;
		mButtonCancelListener = builder.mButtonCancelListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			dismissAllowingStateLoss();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before initControls calls setContentView, since
		// the window accepts features only before content is set.
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 다이얼로그의 구성 설정
		initControls(dialog);
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * Does nothing before onCreateDialog has run; after that it calls the OK listener as a tap
	 * would.
	 */
	public void performOkClick()
	{
		if (mButtonOk != null)
			mButtonOk.performClick();
	}
	
	public void performCancelClick()
	{
		if (mButtonCancel != null)
			mButtonCancel.performClick();
	}

	/**
	 * Has an effect only with the three-button layout, since only that case assigns
	 * mButtonNeutral.
	 */
	public void performNeutralClick()
	{
		if (mButtonNeutral != null)
			mButtonNeutral.performClick();
	}
	
	
	/** 다이얼로그의 컨트롤 초기화 **/
	private void initControls(Dialog dialog)
	{
		// Any count other than 1, 2 or 3 sets no content view, leaving the dialog empty and every
		// button field null, so the perform methods do nothing.
		switch(mButtonCount)
		{
			// The single button always takes the OK text and listener, whichever button setter was
			// called.
			case 1 : // 한개 버튼
				{
					dialog.setContentView(R.layout.jallanor_dialog_single_button);
					
					// 메시지 설정
					TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_single_button_message);
					dialogMessage.setText(mDialogMessage);	
					
					mButtonOk = (Button) dialog.findViewById(R.id.dialog_single_button);

					if(mButtonOk != null)
					{		
						// A null text keeps the label from the layout.
						if(mButtonTextOk != null)
							mButtonOk.setText(mButtonTextOk);
					}
					
					mButtonOk.setOnClickListener(mButtonOkListener);
				}
				break;
				
			// Neutral text and listener are ignored here even if they were set.
			case 2 : // 2개 버튼
				{
					dialog.setContentView(R.layout.jallanor_dialog_double_button);
					
					// 메시지 설정
					TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_double_button_message);
					dialogMessage.setText(mDialogMessage);	
					
					mButtonOk = (Button) dialog.findViewById(R.id.button_ok);
					mButtonCancel = (Button) dialog.findViewById(R.id.button_cancel);
					
					if(mButtonOk != null)
					{							
						if(mButtonTextOk != null)
							mButtonOk.setText(mButtonTextOk);
					}
					mButtonOk.setOnClickListener(mButtonOkListener);
					
					if(mButtonCancel != null)
					{							
						if(mButtonTextCancel != null)
							mButtonCancel.setText(mButtonTextCancel);
					}
					mButtonCancel.setOnClickListener(mButtonCancelListener);
				}
				break; 
		
			case 3 : // 3개 버튼
				{
					dialog.setContentView(R.layout.jallanor_dialog_three_button);
					
					// 메시지 설정
					TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_double_button_message);
					dialogMessage.setText(mDialogMessage);	
					
					mButtonOk = (Button) dialog.findViewById(R.id.button_ok);
					mButtonNeutral = (Button) dialog.findViewById(R.id.button_neutral);
					mButtonCancel = (Button) dialog.findViewById(R.id.button_cancel);
					
					if(mButtonOk != null)
					{							
						if(mButtonTextOk != null)
							mButtonOk.setText(mButtonTextOk);
					}
					mButtonOk.setOnClickListener(mButtonOkListener);
					
					if(mButtonNeutral != null)
					{							
						if(mButtonTextNeutral != null)
						mButtonNeutral.setText(mButtonTextNeutral);
					}
					mButtonNeutral.setOnClickListener(mButtonNeutralListener);
					
					if(mButtonCancel != null)
					{							
						if(mButtonTextCancel != null)
						mButtonCancel.setText(mButtonTextCancel);
					}
					mButtonCancel.setOnClickListener(mButtonCancelListener);				
				}
				break;
		}
	}
}
