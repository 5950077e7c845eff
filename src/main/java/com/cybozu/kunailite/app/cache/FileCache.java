package com.cybozu.kunailite.app.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Utility class that keeps files based on their keys and provides them.
 */
public class FileCache {
    private File dir;

    public FileCache(Context context){
        //Find the dir to save cached files
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(),"LazyList");
        } else {
            dir = context.getCacheDir();
        }

        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    public File fileFor(String key){
        String filename = String.valueOf(key.hashCode());
        return new File(dir, filename);
    }
}
