/*
 * Static helpers used by the SDK: saving a bitmap as a PNG in the shared image collection, reading
 * the app's version code, reading a device id from the platform DRM framework, and briefly
 * disabling a view after a tap. Most helpers return a default instead of throwing. An unknown
 * package gives version 0, and an id that cannot be read gives an empty string. The names instance
 * holds five type strings that stay empty until other code assigns them.
 */
package com.ralnezo.sdk.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class Utils {

    /**
     * A single shared mutable instance; its fields start empty and any code can overwrite them.
     */
    public static final Names names = new Names();

    public static class Names {
        public String TYPE_PARTICIPATION = "";
        public String TYPE_INSTALL = "";
        public String TYPE_LAUNCH = "";
        public String TYPE_MISSION = "";
        public String TYPE_ACTION = "";
    }

    /**
     * Inserts a new image row, writes the PNG bytes through its file descriptor, then on Q and
     * later sets IS_PENDING to 0 so the image becomes visible to other apps.
     */
    public static void saveBitmapToGallery(Context context, Bitmap bitmap, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q, an entry with IS_PENDING 1 stays hidden from other apps until the final
            // update at the end of this method.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = context.getContentResolver();
        // The primary volume has that name from Android 10 (Q); before it, the external one.
        Uri insertUri = resolver.insert(MediaStore.Images.Media.getContentUri(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL), contentValues);
        try (ParcelFileDescriptor insertPfd = resolver.openFileDescriptor(insertUri, "w", null)) {
            if (insertPfd != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArrayInputData = baos.toByteArray();
                // Copies the bytes to a second in-memory buffer in 1024-byte chunks before
                // writing. For example, 2500 bytes are read as 1024, 1024 and 452, then -1 ends
                // the loop.
                ByteArrayInputStream bais = new ByteArrayInputStream(byteArrayInputData);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len;
                while ((len = bais.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                byte[] downloadedData = byteBuffer.toByteArray();

                try (FileOutputStream fos = new FileOutputStream(insertPfd.getFileDescriptor())) {
                    fos.write(downloadedData);
                }
                bais.close();

                // Writes the same values again; on Q and later IS_PENDING is still 1 at this
                // point.
                resolver.update(insertUri, contentValues, null, null);
            }
        } catch (FileNotFoundException exception) {
            // A missing descriptor is only logged. The row is not deleted, and execution continues
            // to the IS_PENDING reset below.
            exception.printStackTrace();
        } catch (IOException ioException) {
            // A failed write leaves no broken entry behind.
            ioException.printStackTrace();
            resolver.delete(insertUri, null, null);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(insertUri, contentValues, null, null);
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            // getLongVersionCode exists from P; earlier releases only have the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e1) {
        }

        return versionCode;
    }

    /**
     * Returns the DRM device unique id as Base64 with no line breaks. Below API 18, or on any
     * failure, it returns an empty string instead.
     */
    public static String getDeviceId() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            /* widevine was introduced in jelly_bean_mr2 i.e. API 18+ */
            return "";
        }

        final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        String deviceId = null;
        MediaDrm mWideVineDrm = null;
        try {
            mWideVineDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] widevineId = mWideVineDrm.getPropertyByteArray("deviceUniqueId");
            deviceId = Base64.encodeToString(widevineId, Base64.NO_WRAP).trim();
        } catch (Exception e) {
            // Any failure, such as the scheme not being supported, is logged as a warning and
            // leaves deviceId null.
            Log.w("widevine", e.toString());
        } finally {
            if (mWideVineDrm != null) {
                // close() exists from P; before P the session is freed with release().
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    mWideVineDrm.close();
                } else {
                    mWideVineDrm.release();
                }
            }
        }
        if (deviceId != null) {
            return deviceId;
        } else {
            return "";
        }
    }

    /**
     * Disables the view and posts a re-enable 500 ms later on the view's message queue. A null
     * view is ignored. Calling again while the view is disabled posts a second enable.
     */
    public static void disableViewTemporarily(View view) {
        if (view == null) return;
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }

}
