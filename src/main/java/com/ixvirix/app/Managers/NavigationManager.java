/*
 * Relays navigation events from the TelbeRix singleton to one listener and handles the side
 * effects of each event. Those side effects are reopening the app, hiding the overlay, and
 * recording usage and parsing flags in Settings. For users who are not premium, every stream of
 * navigation updates is cut into cycles: after a run of normal updates, a copy carrying a lock
 * image and a countdown is delivered instead.
 */
package com.ixvirix.app.Managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;
import com.telberix.lib.TelbeRix;
import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationValues;

public class NavigationManager
{
	Listener listener = null;
	
	/**
	 * With these values, updates 1 to 59 of each cycle pass through unchanged and updates 60 to 70
	 * are locked, showing 10 down to 0.
	 */
	private static final int MAX_NON_BAGGING_TICKS = 60;
	private static final int BAGGING_TIME = 10;
	/**
	 * Static, so the cycle position is shared across instances and survives recreating the
	 * manager.
	 */
	private static int nonBaggingTicks = 0;
	private static Bitmap lockBitmap;
	/**
	 * One-shot flag: the first navigation update after it is set reopens the app, and that update
	 * clears it.
	 */
	public static boolean startActivityOnNavigation = false;
	
	public NavigationManager()
	{
		TelbeRix.instance().setListener(new TelbeRix.Listener()
		{
			public void onServiceConnected(Context context)
			{
				// The flag is cleared before the activity starts so that only one reconnect opens
				// it. FLAG_ACTIVITY_NEW_TASK is needed because this context is not necessarily an
				// activity.
				if (Settings.getLaunchedNotificationSettings(context))
				{
					Settings.setLaunchedNotificationSettings(context, false);
					Intent i = new Intent(context, MainActivity.class);
			
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}

				onStateUpdated(context);
			}
			
			public void onParsingSuccess(Context context)
			{
				Settings.setShowGoogleNotifications(context, false);
				Settings.setWasGoogleNotificationParsed(context, true);
			}
			
			
			public void onServiceDestroyed(Context context)
			{
			}
			public void onNavigationInfoRemoved(Context context)
			{
				if (Settings.getShowOverlayNavigationOnly(context))
					OverlayManager.hideOverlay(context);
				
				if (listener != null)
					listener.onNavigationInfoRemoved(context);
			}
			public void onNavigationInfo(Context context, NavigationInfo navInfo)
			{
				if (startActivityOnNavigation)
				{
					startActivityOnNavigation = false;
					Settings.setLaunchHud(context, true);
					
					// Any failure while launching is ignored, so delivery of the update still
					// continues.
					try
					{
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						context.startActivity(launchIntent);
					}
					catch (Exception ex) { }
				}
				
				// Runs for every user, so the tick count advances even when the premium check
				// below passes on the unchanged info.
				NavigationInfo info = doBagging(context, navInfo);

				Settings.addUsage(context);
				if (listener != null)
					listener.onNavigationInfo(context, Settings.isPremium(context) ? navInfo : info);
			}
			public void onNotificationValues(Context context, NotificationValues values)
			{

			}

			public void onCommandReceived(Context context, Intent intent) {

			}
		});
	}
	
	void onStateUpdated(Context context)
	{
		Intent i = new Intent(TelbeRix.ACTION_STATE);
		i.putExtra(TelbeRix.ACTION_STATE_NAME, "updated");
		context.sendBroadcast(i);
	}

	public interface Listener
	{
		void onNavigationInfo(Context context, NavigationInfo navInfo);
		void onNavigationInfoRemoved(Context context);
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	private NavigationInfo doBagging(Context context, NavigationInfo navInfo)
	{
		++nonBaggingTicks;
		// Takes a copy so the caller's object is never altered. Example: at tick 63, seconds = 10
		// - 3 = 7. At tick 70 the difference reaches 10, so the count goes back to 0.
		if (nonBaggingTicks >= MAX_NON_BAGGING_TICKS)
		{
			navInfo = navInfo.getCopy();
			int seconds = BAGGING_TIME - (nonBaggingTicks - MAX_NON_BAGGING_TICKS);
			setBaggingMode(context, navInfo, seconds);

			if (nonBaggingTicks - MAX_NON_BAGGING_TICKS >= BAGGING_TIME)
				nonBaggingTicks = 0;
		}

		return navInfo;
	}
	
	/**
	 * Rendered once at 200x200 and cached in a static field for all later locked updates.
	 */
	private Bitmap getLockBitmap(Context context)
	{
		if (lockBitmap == null)
			lockBitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_lock, 200, 200);

		return lockBitmap;
	}

	private Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int w, int h)
	{
		Drawable drawable = context.getDrawable(drawableId);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are set to the full canvas, so the drawable is scaled to fill the requested
		// size.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		
		return bitmap;
	}
	
	private void setBaggingMode(Context context, NavigationInfo navInfo, int seconds)
	{
		navInfo.bitmap = getLockBitmap(context);
		navInfo.signs = context.getResources().getString(R.string.free);
		// The distance field carries the countdown number in place of a distance.
		navInfo.distance = String.valueOf(seconds);
	}

}
