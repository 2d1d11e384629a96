// Stand-in for the lwkandroid ImagePicker library's picker screen, which no registry here serves:
// opens the system image chooser and returns the picked images, copied into cachePath, as ImageBeans.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {
    private static final int REQUEST_CHOOSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // chooser already open
        // Title and needCamera are never read in this stub, so no camera choice is offered, unlike
        // the library, whose picker can show one when needCamera is set.
        boolean multi = ImagePickType.MULTI.name()
                .equals(getIntent().getStringExtra(ImagePicker.EXTRA_PICK_TYPE));
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        try {
            startActivityForResult(chooser, REQUEST_CHOOSE);
        } catch (android.content.ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = Math.max(1, getIntent().getIntExtra(ImagePicker.EXTRA_MAX_NUM, 1));
        ArrayList<ImageBean> beans = new ArrayList<>();
        for (Uri uri : pickedUris(data)) {
            if (beans.size() >= max) break;
            beans.add(new ImageBean(copyToCache(uri, beans.size())));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.RESULT_KEY, beans));
        finish();
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri u = clip.getItemAt(i).getUri();
                if (u != null) uris.add(u);
            }
        }
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        return uris;
    }

    /** Copies the picked content into the cache folder; falls back to the URI string. */
    private String copyToCache(Uri uri, int index) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) return uri.getPath();
        String dirPath = getIntent().getStringExtra(ImagePicker.EXTRA_CACHE_PATH);
        File dir = dirPath != null ? new File(dirPath) : getCacheDir();
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return uri.toString();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return uri.toString();
        }
    }
}
