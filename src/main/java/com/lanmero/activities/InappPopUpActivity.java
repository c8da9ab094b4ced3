/*
 * Shows one in-app notification screen in a fragment container, using a view type taken from the
 * launching intent. onCreate builds an InAppScreen in that mode and routes it through
 * onFragmentChanged, which fades it in and replaces the container content. The two getters expose
 * the application's pending and promo notifications, and the promo one is cleared when the
 * activity is destroyed.
 */
package com.lanmero.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.InAppNotificationData;
import com.lanmero.models.InAppScreen;

import java.util.List;

import androidx.transition.Fade;
import androidx.transition.Transition;

public class InappPopUpActivity extends LanmeroBaseActivity
{
	private int viewType;
	private int backPressCount;


	private void openNotificationFragment(int viewId)
	{
		InAppScreen screen = new InAppScreen();
		screen.setMode(viewId);
		onFragmentChanged(screen, "", false);
	}

	@Override
	public void onFragmentChanged(ActivityFragment fragment, String tag, boolean clearBackStack)
	{
		// Only fragments that are not loading get a 200 ms fade as their enter transition; loading
		// ones appear without it.
		if (!fragment.isLoading())
		{
			Transition transition = new Fade();
			transition.setDuration(200L);
			fragment.setEnterTransition(transition);
		}
		currentFragment = fragment;
		if (TextUtils.isEmpty(tag))
			tag = fragment.getClass().getName();
		if (clearBackStack)
		{
			try
			{
				// Flag 1 is POP_BACK_STACK_INCLUSIVE, so with a null name every back stack entry
				// is popped. The exception is swallowed so that a call made after state save does
				// not crash.
				getSupportFragmentManager().popBackStackImmediate(null, 1);
			}
			catch (IllegalStateException ignored)
			{
			}
		}
		try
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.content_frame,
					fragment,
					tag);
			transaction.addToBackStack(tag).commitAllowingStateLoss();
		}
		catch (IllegalStateException ignored)
		{
		}
	}

	public InAppNotificationData getPrimaryNotification()
	{
		InAppNotificationData notificationData = LanmeroApplication.getInstance().getPendingNotification();
		if (notificationData != null && notificationData.hasNotifications())
		{
			List<InAppNotificationData.InAppNotification> items = notificationData.getBody().getNotifications();

			// Returns the data only when the first notification group holds at least one item. For
			// a missing or empty notification it returns null.
			if (items.get(0).items.size() > 0)
				return notificationData;
		}
		return null;
	}


	public InAppNotificationData getSecondaryNotification()
	{
		InAppNotificationData notificationData = LanmeroApplication.getInstance().getPromoNotification();
		if (notificationData != null && notificationData.hasNotifications())
		{
			List<InAppNotificationData.InAppNotification> items = notificationData.getBody().getNotifications();

			if (items.get(0).items.size() > 0)
				return notificationData;
		}
		return null;
	}

	@Override
	public void onBackPressed()
	{
		// A fragment that refuses to go back consumes the press.
		if (currentFragment != null  && !currentFragment.canGoBack())
			return;

		// backPressCount starts at zero and is only decremented here. So the first press that
		// passes the fragment check goes from 0 to -1 and finishes the activity.
		backPressCount--;
		if (backPressCount > 0)
		{
			super.onBackPressed();
		}
		else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lanmero_fragment);
		// Falls back to mode 0 when the extra is absent.
		viewType = getIntent().getIntExtra("bundle_key_view_type", 0);

		openNotificationFragment(viewType);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After this, getSecondaryNotification returns null until a promo notification is set
		// again.
		LanmeroApplication.getInstance().setPromoNotification(null);
	}
}
