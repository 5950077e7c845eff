/*
 * Builds a system chooser that lets the user pick a document or capture a photo, video or sound,
 * and later turns the returned result into a file-system path. showFileChooser must run first: it
 * records the path the camera will write to, and resolveFilePath reads that path back when the
 * result carries no URI. Each known document provider's URI form is mapped onto a path, and other
 * content URIs fall back to the _data column through queryColumn.
 */
package com.cybozu.kunailite.launcher;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.app.h;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class FileChooser {
    /**
     * Set on every showFileChooser call to a new timestamped .jpg path; resolveFilePath treats a
     * file existing there as the capture result.
     */
    private String capturedImagePath;
    /**
     * Stays null unless the device model check in showFileChooser passed and the video directory
     * exists.
     */
    private String videoPath;

    public void showFileChooser(Fragment host) {
        this.capturedImagePath = null;
        this.videoPath = null;
        Activity activity = host.getActivity();
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        Intent documentIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
        // Probes which activities handle an openable OPEN_DOCUMENT. Only a handler whose package
        // name contains documentsui configures documentIntent, pinning it to that package with
        // local-only and openable set. With no such handler documentIntent keeps only its action,
        // and with several handlers the last one wins.
        for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.contains("documentsui")) {
                documentIntent.setType("*/*");
                documentIntent.setAction("android.intent.action.OPEN_DOCUMENT");
                documentIntent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                documentIntent.setPackage(packageName);
                documentIntent.addCategory("android.intent.category.OPENABLE");
            }
        }
        Intent[] initialIntents = new Intent[4];
        Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(externalStoragePublicDirectory.getAbsolutePath() + File.separator + "browser-photos");
        file.mkdirs();
        // A millisecond timestamp gives names such as browser-photos/<millis>.jpg; the camera
        // writes to this exact file, which is how resolveFilePath later finds it.
        this.capturedImagePath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        imageCaptureIntent.putExtra("output", Uri.fromFile(new File(this.capturedImagePath)));
        initialIntents[0] = imageCaptureIntent;
        Intent videoCaptureIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        // Only for models whose name contains the checked substring does the video intent get an
        // explicit output file and a quality extra; on other devices the recorder picks its own
        // location and videoPath stays null.
        if (h.f(Build.MODEL).toLowerCase().contains("nexus")) {
            File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SMW_VIDEO");
            videoDir.mkdirs();
            if (videoDir.exists()) {
                this.videoPath = videoDir.getPath() + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                videoCaptureIntent.putExtra("output", Uri.fromFile(new File(this.videoPath)));
                videoCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);
            }
        }
        initialIntents[1] = videoCaptureIntent;
        initialIntents[2] = new Intent("android.provider.MediaStore.RECORD_SOUND");
        initialIntents[3] = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
        chooserIntent.putExtra("android.intent.extra.INTENT", documentIntent);
        Activity hostActivity = host.getActivity();
        if (hostActivity != null) {
            // On API 23 and later without write permission, launching is handed to
            // ChooserPermissionCallback, which starts the same chooser only after the grant;
            // otherwise the chooser starts at once. Both paths skip the launch when nothing
            // resolves the chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionRequest.hasPermission(hostActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionRequest permissionRequest = new PermissionRequest(hostActivity);
                permissionRequest.setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                permissionRequest.setCallback(new ChooserPermissionCallback(this, hostActivity, chooserIntent, host));
                permissionRequest.request();
            } else {
                List<ResolveInfo> queryIntentActivities = hostActivity.getPackageManager().queryIntentActivities(chooserIntent, 0);
                if (queryIntentActivities != null && !queryIntentActivities.isEmpty()) {
                    host.startActivityForResult(chooserIntent, 5);
                }
            }
        }
    }

    public String resolveFilePath(FragmentActivity fragmentActivity, Uri uri) {
        String path;
        // A null URI means a capture app wrote to the prepared file. The image file is checked
        // before the video file, and a media-scan broadcast makes the found file visible to other
        // apps. If neither file exists, the method returns null.
        if (uri == null) {
            File file = new File(this.capturedImagePath);
            if (file.exists()) {
                fragmentActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                return file.toString();
            }
            String video = this.videoPath;
            if (video != null) {
                file = new File(video);
                if (!file.exists()) {
                    return null;
                }
                fragmentActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                return file.toString();
            }
        } else if (!uri.toString().toLowerCase().startsWith("content://com.android.providers.media.documents/")) {
            if (uri.toString().toLowerCase().startsWith("content://com.android.providers.downloads.documents/")) {
                String id = DocumentsContract.getDocumentId(uri);
                String[] projection = {"_display_name"};
                // Queries the display name of the download itself and assumes the file sits in the
                // public Download folder. Only when there is no name does it look up _data in the
                // public downloads table, using the document id as the row id.
                String displayName = queryColumn(fragmentActivity, uri, projection, null, null);
                if (displayName != null) {
                    path = Environment.getExternalStorageDirectory().toString() + "/Download/" + displayName;
                } else {
                    path = queryDataColumn(fragmentActivity, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
                }
                if (path != null) {
                    return path;
                }
            } else if (uri.toString().toLowerCase().startsWith("content://com.android.externalstorage.documents/")) {
                // Document ids look like "primary:DCIM/a.jpg", which gives the storage root plus
                // "/DCIM/a.jpg". For another volume, the root is cut from the second external
                // media dir just before "Android": "/storage/1234-ABCD/Android/media/pkg" gives
                // "/storage/1234-ABCD/DCIM/a.jpg".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                path = null;
                if (split.length >= 2) {
                    if (type.equalsIgnoreCase("primary")) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        File[] externalMediaDirs = fragmentActivity.getExternalMediaDirs();
                        if (externalMediaDirs.length > 1) {
                            String absolutePath = externalMediaDirs[1].getAbsolutePath();
                            path = absolutePath.substring(0, absolutePath.indexOf("Android")) + split[1];
                        }
                    }
                }
                if (path != null) {
                    return path;
                }
            } else if (uri.toString().toLowerCase().startsWith("content://")) {
                String queryDataColumn = queryDataColumn(fragmentActivity, uri, null, null);
                if (queryDataColumn != null) {
                    return queryDataColumn;
                }
            } else if (uri.toString().toLowerCase().startsWith("file://")) {
                // Percent escapes are decoded and the first six characters of the scheme prefix
                // are dropped.
                return URLDecoder.decode(uri.toString()).substring(6);
            } else {
                return URLDecoder.decode(uri.toString());
            }
        } else {
            // Media document ids look like "image:42"; the part after the colon is matched as _id
            // in the external files table, and an id without a colon gives null.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            path = null;
            if (parts.length > 1) {
                path = queryDataColumn(fragmentActivity, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{parts[1]});
            }
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    private String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        return queryColumn(context, uri, new String[]{"_data"}, selection, selectionArgs);
    }

    /**
     * Returns the first row's value of projection[0], or null when the query gives no cursor or no
     * rows. The cursor is closed in every case, including when the column lookup throws.
     */
    private String queryColumn(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
