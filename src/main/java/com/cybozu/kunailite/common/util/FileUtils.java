/*
 * Static helpers for files kept under the external storage root; most methods take a path relative
 * to storageRoot and join the two by plain string concatenation. openFile relies on
 * createOpenIntent, which pairs a content or file URI with a type from getMimeType and widens that
 * type to the wildcard when nothing can handle it. buildPath and getNameAfterUnderscore share a
 * token_name naming pattern.
 */
package com.cybozu.kunailite.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.log.Logger;

import helper.ApiParameterWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileUtils {

    /**
     * Computed once when the class loads and ends with a separator, so relative paths are appended
     * without a leading slash, e.g. root plus "docs/a.pdf".
     */
    public static final String storageRoot =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /**
     * 外部ストレージが利用可能かチェックする
     *
     * @return 利用可能な場合はtrue、そうでなければfalse
     */
    public static boolean isExternalStorageMounted() {
        String state =
                android.os.Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * 端末内のストレージに保存されたファイルをOpenするIntentを発行する
     *
     * @param context  呼び出し元のコンテキスト
     * @param filePath ストレージのルートパスからのパス
     */
    public static void openFile(Context context, String filePath) {
        Intent intent = null;
        try {
            intent = createOpenIntent(context, filePath);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setType("*/*");
            context.startActivity(intent);
        }
    }

    public static Intent createOpenIntent(Context context, String filePath) {
        String mimeType = getMimeType(filePath);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(context,
                    "com.cybozu.kunailite.fileprovider",
                    new File(storageRoot + filePath));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fileUri = Uri.fromFile(new File(storageRoot + filePath));
        }

        intent.setDataAndType(fileUri, mimeType);

        // If no installed activity matches the guessed type, the type is widened to the wildcard.
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                intent,
                0
        );

        if (list == null || list.isEmpty()) {
            intent.setDataAndType(fileUri, "*/*");
        }
        return intent;
    }

    public static String getMimeType(String fileName) {
        if (androidx.core.app.h.e(fileName)) {
            return "*/*";
        }

        // Takes the text after the last dot and lowercases it, e.g. "Report.PDF" gives "pdf" and
        // then "application/pdf"; with no dot, lastIndexOf gives -1, so the whole name is treated
        // as the extension.
        String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();

        if (androidx.core.app.h.e(fileExtension) || !mimeMap.hasExtension(fileExtension.trim())) {
            return "*/*";
        }

        return mimeMap.getMimeTypeFromExtension(fileExtension.trim());
    }

    public static String getNameAfterUnderscore(String filePath) {
        // Returns everything after the first underscore, or the whole string when there is none
        // (indexOf gives -1, plus 1 is 0); e.g. "t1_photo_2.jpg" gives "photo_2.jpg".
        return filePath.substring(filePath.indexOf("_") + 1);
    }

    public static boolean fileExists(String relativePath){
        return new File(storageRoot + relativePath).exists();
    }

    public static File createFile(String directory, String fileName) throws IOException {
        // The mkdirs result is not checked; createNewFile leaves an existing file as it is and
        // throws IOException if the file cannot be made.
        new File(storageRoot + directory + File.separator).mkdirs();
        File file = new File(storageRoot + directory + File.separator + fileName);
        file.createNewFile();

        return file;
    }

    public static ExternalFileItem getFileInfo(String fileFullPath) {
        File file = new File(fileFullPath);
        long fileSize = file.length();
        String filename = file.getName();
        String absolutePath = file.getAbsolutePath();

        ExternalFileItem fileListItem = new ExternalFileItem();
        fileListItem.setLabel(filename);
        fileListItem.setSize(fileSize);
        // Fields are filled as written: label gets the file name, extension gets the absolute path
        // and name gets the MIME type; a missing file yields size 0.
        fileListItem.setExtension(absolutePath);
        fileListItem.setName(getMimeType(filename));

        return fileListItem;
    }

    public static boolean deleteFile(String path) {
        boolean ret = false;
        try {
            File file = new File(FileUtils.storageRoot + path);
            if (file.exists()) {
                ret = file.delete();
            } else {
                // A file that is already absent counts as deleted; apart from a failed delete,
                // only a logged exception produces false.
                ret = true;
            }
        } catch (Exception e) {
            Logger.warning(e);
        }
        return ret;
    }

    public static boolean containsFile(Context context, String fileName){
        String[] files = context.fileList();
        boolean hasFile = false;
        for (String file : files) {
            if (file.equals(fileName)) {
                hasFile = true;
                break;
            }
        }

        return hasFile;
    }

    public static String buildPath(String mId, String token, String imgName) {
        String key;
        // Avoids a doubled separator when mId already ends with one, e.g. mId "img/", token "t1"
        // and imgName "a.png" give "img/t1_a.png"; a null mId takes the second branch.
        if (mId != null && mId.endsWith(File.separator))
            key = mId + token + "_" + imgName;
        else
            key = ApiParameterWriter.start(mId)
                    .append(File.separator).append(token)
                    .append("_").append(imgName).toString();

        return key;
    }

    public static void clearDirectory(String path){
        File dir = new File(storageRoot + path);
        // listFiles returns null when the path is missing or is not a directory; only direct
        // children are deleted, the directory itself is kept, and non-empty subdirectories fail to
        // delete.
        if(dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
    }
}
