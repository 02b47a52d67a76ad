/*
 * Shows a floating button over other apps in an application-overlay window. A tap opens the app's
 * launch activity, and a long press followed by a drag moves the window. add and remove post to
 * the main thread and manage a single static instance, so a repeated add does nothing while one is
 * showing. The window position lives in m_params: it is loaded from private preferences for the
 * current orientation on creation and on configuration change, and written back when a drag ends.
 */
package com.ixvirix.app.Views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class OverlayView extends RelativeLayout {
    /**
     * Window layout params. Because of the gravity set in createLayoutParams, x and y are offsets
     * from the top-left corner, and the touch handler changes them in place.
     */
    private WindowManager.LayoutParams m_params;

    /**
     * The one overlay currently shown. It is the view passed to updateViewLayout and
     * removeViewImmediate.
     */
    private static OverlayView m_instance = null;
    /**
     * Set by a long press and cleared when the finger lifts. Moves only change the position while
     * it is true.
     */
    private boolean m_isDragging = false;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated layout is placed inside this RelativeLayout.
        inflater.inflate(R.layout.layout_overlay, this, true);

        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // The params must exist before loadPosition writes the saved x and y into them.
        m_params = createLayoutParams();
        loadPosition(context);

        ImageView headupButton = findViewById(R.id.headup_button);

        headupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch flag is set before the activity start is attempted. Any exception
                // from either step is swallowed.
                try {
                    Settings.setLaunchHud(context, true);
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                } catch (Exception e) {
                }
            }
        });
        headupButton.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;

            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the window origin and the raw screen touch point on every press. A
                    // drag enabled later by a long press therefore measures from where the finger
                    // first went down.
                    case MotionEvent.ACTION_DOWN:
                        initialX = m_params.x;
                        initialY = m_params.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The position is saved only when a drag ends, so plain taps leave the
                        // preferences untouched.
                        if (m_isDragging) {
                            storePosition(context);
                            m_isDragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (m_isDragging) {
                            // The new position is the start position plus the finger's travel in
                            // raw screen pixels. For example, x starting at 0 with the touch
                            // moving from 100 to 160 gives x = 60.
                            m_params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            m_params.y = initialY + (int) (event.getRawY() - initialTouchY);

                            windowManager.updateViewLayout(m_instance, m_params);
                        }
                        break;
                }
                // Returning false lets the click and long-click listeners still receive the
                // events, which is how the long press that enables dragging is detected.
                return false;
            }
        });
        headupButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so lifting the finger afterwards does
                // not also fire the click that launches the app.
                m_isDragging = true;
                return true;
            }
        });
    }

    private WindowManager.LayoutParams getParams() {
        return m_params;
    }

    /**
     * WRAP_CONTENT sizes the window to the button, and FLAG_NOT_FOCUSABLE leaves key input to the
     * app underneath. The TYPE_APPLICATION_OVERLAY window type needs the display-over-other-apps
     * permission.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.TOP | Gravity.LEFT;

        return params;
    }

    /**
     * Posting to the main looper builds and adds the view on the UI thread whatever thread calls
     * this. The add happens later, not before this method returns.
     */
    public static void add(Context context) {
        new Handler(Looper.getMainLooper()).post(new AddOverlayHandler(context));
    }

    public static void remove(Context context) {
        new Handler(Looper.getMainLooper()).post(new RemoveOverlayHandler(context));
    }

    /**
     * Orientation selects which key pair is read. Without a saved value the button sits at the
     * left edge halfway down the display; for example, a display height of 1920 gives y = 960.
     */
    private void loadPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("overlayview", Context.MODE_PRIVATE);
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            m_params.x = prefs.getInt("portraitX", 0);
            m_params.y = prefs.getInt("portraitY", size.y / 2);
        } else {
            m_params.x = prefs.getInt("landscapeX", 0);
            m_params.y = prefs.getInt("landscapeY", size.y / 2);
        }
    }

    /**
     * apply writes asynchronously, and each orientation keeps its own pair of keys.
     */
    private void storePosition(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("overlayview", Context.MODE_PRIVATE).edit();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            editor.putInt("portraitX", m_params.x);
            editor.putInt("portraitY", m_params.y);
        } else {
            editor.putInt("landscapeX", m_params.x);
            editor.putInt("landscapeY", m_params.y);
        }

        editor.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Reloading on a configuration change moves the window to the saved spot for the new
        // orientation.
        loadPosition(getContext());

        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(m_instance, m_params);
    }

    private static class AddOverlayHandler implements Runnable {
        private Context m_context;

        public AddOverlayHandler(Context context) {
            m_context = context;
        }

        @Override
        public void run() {
            // A second add while an overlay is showing does nothing.
            if (m_instance != null) {
                return;
            }

            // The view is built with the context given to add, and the handler keeps that context.
            m_instance = new OverlayView(m_context);
            WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(m_instance, m_instance.getParams());
        }
    }

    private static class RemoveOverlayHandler implements Runnable {
        private Context m_context;

        public RemoveOverlayHandler(Context context) {
            m_context = context;
        }

        @Override
        public void run() {
            if (m_instance == null) {
                return;
            }

            WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
            // removeViewImmediate detaches the view synchronously before the reference is cleared,
            // so a following add creates a fresh view.
            windowManager.removeViewImmediate(m_instance);
            m_instance = null;
        }
    }
}
