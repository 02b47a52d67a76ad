package com.telberix.lib.Parsing;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Reads a notification's extras and the views of its expanded layout into NotificationValues.
 */
public class NotificationParser {

    public static NotificationValues parse(Context context, StatusBarNotification sbn) {
        NotificationValues values = new NotificationValues();
        Notification notification = sbn.getNotification();

        // Extras keep their keys with '.' made '-', e.g. "android.title" becomes "android-title".
        for (String key : notification.extras.keySet()) {
            Object value = notification.extras.get(key);
            if (value instanceof CharSequence) {
                values.texts.put(key.replace('.', '-'), value.toString());
            }
        }
        Icon largeIcon = notification.getLargeIcon();
        if (largeIcon != null) {
            values.drawables.put("android-largeIcon", largeIcon.loadDrawable(context));
        }

        // Without custom views the system template is built, as the status bar would show it.
        RemoteViews remoteViews = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        if (remoteViews == null) {
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
            remoteViews = builder.createBigContentView();
            if (remoteViews == null) {
                remoteViews = builder.createContentView();
            }
        }
        View root = remoteViews.apply(context, new FrameLayout(context));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                readView(group.getChildAt(i), "", values);
            }
        }
        return values;
    }

    /**
     * Keys are the id names of the id-holding ancestors below the root and of the view itself,
     * joined by '-', e.g. "notification_main_column-text".
     */
    private static void readView(View view, String prefix, NotificationValues values) {
        String name = null;
        try {
            name = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // no id, or a generated one: the view gives no key of its own
        }
        String key = name == null ? prefix : prefix.isEmpty() ? name : prefix + "-" + name;
        if (name != null) {
            if (view instanceof Button) {
                values.buttons.put(key, (Button) view);
            } else if (view instanceof TextView) {
                values.texts.put(key, ((TextView) view).getText().toString());
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                values.drawables.put(key, ((ImageView) view).getDrawable());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                readView(group.getChildAt(i), key, values);
            }
        }
    }
}
