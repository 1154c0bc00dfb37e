/*
 * Shows a draggable floating head over other apps while the service lives: onCreate inflates the
 * layout and adds it to the window manager, and onDestroy removes it. A touch listener moves the
 * view with the finger and treats a press that never strays more than 10 pixels from its start as
 * a tap, which opens the splash screen. The layout params are static, so the head's position
 * carries over when the service is created again.
 */
package com.driver.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.driver.R;
import com.driver.ui.splash.SplashActivity;
import com.models.DeviceScreenModel;

public class RunningBookingHead extends Service {

    private static final String TAG = "RunningBookingHead";

    MyApplication myApplication;
    private WindowManager windowManager;
    /**
     * Static and built only once, so a recreated service reuses the last dragged position instead
     * of the default one.
     */
    static WindowManager.LayoutParams params;
    View v;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = (MyApplication) getApplication();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        v = layoutInflater.inflate(R.layout.bookinghead_layout, null);

        v.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // True from the down event until the finger strays more than 10 pixels from the down
            // point; the up event launches the app only while it is still true.
            boolean clickHandle = false;
            private PointF downpoint = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window position and raw screen touch point are saved here so that
                        // each move is applied as an offset from the down point, not as an
                        // increment.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        downpoint.set(event.getRawX(), event.getRawY());
                        clickHandle = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (clickHandle) {
                            // Opens the app the way the launcher would, in a new task, because a
                            // service has no task of its own.
                            Intent it = new Intent(getApplicationContext(), SplashActivity.class);
                            it.setAction(Intent.ACTION_MAIN);
                            it.addCategory(Intent.CATEGORY_LAUNCHER);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                        }
                        clickHandle = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        PointF point = new PointF(event.getRawX(), event.getRawY());
                        // For example, a move of 6 right and 8 down gives 10 and is still a tap,
                        // while 7 and 8 gives about 10.6 and cancels it. The window follows the
                        // finger on every move either way.
                        double distance = calculateDistance(downpoint, point);
                        if (distance > 10) {
                            clickHandle = false;
                        }
                        int mX = (int) (event.getRawX() - initialTouchX);
                        int mY = (int) (event.getRawY() - initialTouchY);
                        params.x = initialX + mX;
                        params.y = initialY + mY;
                        windowManager.updateViewLayout(v, params);
                        return true;
                }
                return false;
            }
        });


        if (params == null) {
            int LAYOUT_FLAG;
            // Android O and later require the application overlay window type to draw over other
            // apps; older versions use the phone type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The default position is 70 dp in from the right of the display width and 200 dp
            // down, measured from the top left because of the gravity.
            params.x = width - DeviceScreenModel.getInstance().convertDpToPixel(70);
            params.y = DeviceScreenModel.getInstance().convertDpToPixel(200);
        }

        windowManager.addView(v, params);
    }

    /**
     * Euclidean distance in pixels; the square root is never negative, so abs does not change it.
     */
    public double calculateDistance(PointF point1, PointF point2) {
        float diffX = point1.x - point2.x;
        float diffY = point1.y - point2.y;
        return Math.abs(Math.sqrt((diffX * diffX) + (diffY * diffY)));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay only if it was inflated.
        if (v != null) windowManager.removeView(v);

    }
}
