// Stand-in for the FloatWindow library (not served by the registry): an invisible activity that asks the
// system for the overlay permission and answers the listener after re-checking it.
package com.yhao.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class FloatActivity extends Activity {

    private static final int REQUEST_CODE = 756232212;
    private static PermissionListener sPermissionListener;

    public static void request(Context context, PermissionListener listener) {
        // A second request before the reply replaces the first listener in this stub, while
        // FloatWindow keeps a list of listeners and answers them all.
        sPermissionListener = listener;
        Intent intent = new Intent(context, FloatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            PermissionListener listener = sPermissionListener;
            sPermissionListener = null;
            if (listener != null) {
                if (PermissionUtil.hasPermission(this)) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
            finish();
        }
    }
}
