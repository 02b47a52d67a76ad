/*
 * Static helpers that open the overlay-permission and accessibility settings screens and check
 * whether the overlay may be drawn. They also add or remove the overlay view according to
 * Settings, and check whether this app's accessibility service is enabled.
 */
package com.ixvirix.app.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvirix.app.OverlayService;
import com.ixvirix.app.Settings;
import com.ixvirix.app.Views.OverlayView;
import com.telberix.lib.NotificationService;

public class OverlayManager
{
	
	public static void launchOverlaySettings(Activity activity)
	{
		try
		{
			// The package URI opens this app's own overlay-permission page. If the screen can't be
			// opened, the failure is ignored.
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.ixvirix.app"));
			activity.startActivity(intent);
		}
		catch (Exception e)
		{ }
	}

	public static void launchAccessibilitySettings(Activity activity)
	{
		// The flag is set before the attempt, so it stays true even if the settings screen fails
		// to open.
		Settings.setLaunchedAccessibilitySettings(activity, true);

		try
		{
			Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{ }
	}

	public static boolean canDrawOverlay(Activity activity)
	{
		return android.provider.Settings.canDrawOverlays(activity);
	}
	
	public static void showOverlay(Context context)
	{
		if (!Settings.getShowOverlayButton(context))
			return;
		
		// The overlay is added when it isn't limited to navigation, or when navigation info is
		// currently present.
		if (!Settings.getShowOverlayNavigationOnly(context) || NotificationService.navigationInfo != null)
			OverlayView.add(context);
	}
	
	public static void hideOverlay(Context context)
	{
		OverlayView.remove(context);
	}

	public static boolean canViewRunningApp(Activity activity)
	{
		String service = "com.ixvirix.app/" + OverlayService.class.getName();

		int accessibilityEnabled = 0;
		try
		{
			// If reading fails, the value stays 0 and the method returns false.
			accessibilityEnabled = android.provider.Settings.Secure.getInt(activity.getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
		}
		catch (Exception e)
		{  }
		if (accessibilityEnabled == 1)
		{
			// The value is a colon-separated list of "package/class" names, compared
			// case-insensitively with the name built from OverlayService.
			String settingValue = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) 
			{
				String[] services = settingValue.split(":");
				for (String svc : services) {
					if (svc.equalsIgnoreCase(service)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

}
