/*
 * Shows a countdown digit image either as a centered Toast or in a small floating window. makeText
 * keeps only the newest Toast and cancels the one before it. floatToast creates its window once
 * under the "toast" tag and reuses it for each tick until floatToastCancel destroys it.
 */
package com.dalvanix.screen.uitl;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvanix.screen.App;
import com.dalvanix.screen.R;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Screen;

public class ToastCountDown {

    private static Toast lastToast;

    public static Toast makeText(Context context, long time) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout_count_down, null);
        ImageView imageView = layout.findViewById(R.id.iv);
        // time is in milliseconds; whole seconds plus one pick the image, so 2500 gives 2 + 1 = 3
        // and the mipmap "s3", and 2000 also gives 3.
        int s = (int) (time / 1000)+1;
        imageView.setImageResource(context.getResources().getIdentifier("s" + s, "mipmap", context.getPackageName()));
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Cancelling the previous Toast before storing the new one leaves only the newest pending;
        // the caller still has to call show().
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = toast;
        return lastToast;
    }

    private static String floatToastTag = "toast";

    public static void floatToast(Context context, long time) {
        if (FloatWindow.get(floatToastTag) == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_layout_count_down, null);
            // Measured with unspecified specs so the window takes the layout's natural size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The window sits at a third of the screen width and 40% of its height, cannot be
            // dragged, and has desktop display enabled.
            FloatWindow
                    .with(App.getContext())
                    .setView(view)
                    .setWidth(view.getMeasuredWidth())
                    .setHeight(view.getMeasuredHeight())
                    .setX(Screen.width, 0.33f)
                    .setY(Screen.height, 0.4f)
                    .setMoveType(MoveType.inactive)
                    .setDesktopShow(true)
                    .setTag(floatToastTag)
                    .build();

            FloatWindow.get(floatToastTag).show();
        }
        ImageView imageView = FloatWindow.get(floatToastTag).getView().findViewById(R.id.iv);
        // Here time goes straight into the resource name without any millisecond conversion, so 3
        // selects "s3".
        imageView.setImageResource(App.getContext().getResources().getIdentifier("s" + time, "mipmap", App.getContext().getPackageName()));

        // Each tick pops the digit in by scaling it from half to full size over 200 ms.
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(imageView, PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f));
        oa.setDuration(200);
        oa.start();

    }

    public static void floatToastCancel() {
        // After this the next floatToast call builds a new window.
        FloatWindow.destroy(floatToastTag);
    }

    public static void cancel() {
        if (lastToast != null) {
            lastToast.cancel();
        }
    }
}
