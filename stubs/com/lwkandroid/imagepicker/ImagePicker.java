// Stand-in for the lwkandroid ImagePicker library, which no registry here serves:
// a builder whose start() opens ImagePickerActivity, which answers with the "ImageBeans" extra.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;

/**
 * Collects pick options and passes them as intent extras to ImagePickerActivity through
 * startActivityForResult. SINGLE mode always sends a maximum of 1, whatever maxNum holds.
 */
public class ImagePicker {
    public static final String EXTRA_PICK_TYPE = "pickType";
    public static final String EXTRA_MAX_NUM = "maxNum";
    public static final String EXTRA_CACHE_PATH = "cachePath";
    public static final String EXTRA_NEED_CAMERA = "needCamera";
    public static final String EXTRA_TITLE = "title";
    public static final String RESULT_KEY = "ImageBeans";

    private ImagePickType pickType = ImagePickType.SINGLE;
    private int maxNum = 1;
    private String cachePath;
    private boolean needCamera;

    public ImagePicker pickType(ImagePickType type) {
        this.pickType = type == null ? ImagePickType.SINGLE : type;
        return this;
    }

    public ImagePicker maxNum(int max) {
        this.maxNum = Math.max(1, max);
        return this;
    }

    public ImagePicker cachePath(String path) {
        this.cachePath = path;
        return this;
    }

    public ImagePicker needCamera(boolean need) {
        this.needCamera = need;
        return this;
    }

    public void start(Activity activity, int requestCode, String title) {
        Intent intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra(EXTRA_PICK_TYPE, pickType.name())
                .putExtra(EXTRA_MAX_NUM, pickType == ImagePickType.SINGLE ? 1 : maxNum)
                .putExtra(EXTRA_CACHE_PATH, cachePath)
                .putExtra(EXTRA_NEED_CAMERA, needCamera)
                .putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }
}
