// Stand-in for the IM UIKit's PickImageHelper: picks an image and answers RESULT_OK with its local "file_path" (or RESULT_CANCELED).
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

public class PickImageHelper {
    public static class PickImageOption {
        public int titleResId;
        public boolean crop;
        public boolean multiSelect;
        public int cropOutputImageWidth;
        public int cropOutputImageHeight;
    }

    /** context must be the Activity that receives the result. */
    public static void pickImage(Context context, int requestCode, PickImageOption option) {
        ((Activity) context).startActivityForResult(new Intent(context, PickImageActivity.class), requestCode);
    }
}
