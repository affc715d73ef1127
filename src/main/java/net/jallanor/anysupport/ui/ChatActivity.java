/*
 * Hosts the text chat screen in a full-screen window that keeps the display on and fills its base
 * layout with a ChatFragment. The activity registers itself with the shared AnySupportProperties
 * instance when created and unregisters in onDestroy.
 */
package net.jallanor.anysupport.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.fragment.ChatFragment;
import net.jallanor.anysupportMobile.R;

/*
 * 텍스트 채팅 UI 구현 
 */
public class ChatActivity extends FragmentActivity
								implements ChatFragment.ChatFragmentListner
{
	private ChatFragment mChatFragment = new ChatFragment();
	
	private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();

	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features and flags are set before setContentView; super.onCreate runs only after
		// the layout is in place.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        setContentView(R.layout.screen_base);
        
        super.onCreate(savedInstanceState);
        
        Log.e("Park", "[ChatActivity] onCreate.");
        
        mAnySupportProperties.addActivity(this);

        // Only logged; the chat fragment is shown even when the manager is missing.
        if (mAnySupportProperties.mTextChatManager == null)
        {
        	Log.e("Park", "[ChatActivity] mTextChatManager is null.");
        }
        
		// replace leaves a single ChatFragment in layout_parent, and commitAllowingStateLoss does
		// not throw if state was already saved.
		FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
		transition.replace(R.id.layout_parent, mChatFragment);
		transition.commitAllowingStateLoss();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		mAnySupportProperties.removeActivity(this);
	}


	// 이 액티비티에서 onBackPressed 이벤트는 따로 처리한다. 
	public void onBackPressed()
	{
		// Closes the chat screen directly, and onDestroy then unregisters it.
		finish();
	}


	/**
	 * Fragment change requests are accepted and ignored in this activity.
	 */
	public void onReqChangeFragment(MainActivity.FragmentID changeFragmentID)
	{
 
	}


	
}
