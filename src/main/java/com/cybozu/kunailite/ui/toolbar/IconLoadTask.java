/*
 * Loads one entry's icon on a pool thread and hands it to the UI thread. Sources are tried in
 * order: the local icon path, a cached copy of the icon URL, a fresh download saved into that
 * cache file, and finally the entry's image resource. The first drawable that decodes is used,
 * sized to 32 dp square, and applied through DrawableApplyTask on the view's Activity.
 */
package com.cybozu.kunailite.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class IconLoadTask implements Runnable {

	final IconLoader                     loader;
	private View                         view;
	
	IconLoadTask(IconLoader loader, View view) {
		this.loader = loader;
		this.view = view;
	}
	
	@Override
	public void run() {

		Drawable drawable = loadDrawable(view.getContext());
		
		// Without an Activity context there is no UI thread to post to, so the icon is dropped.
		if (drawable != null
				&& view.getContext() instanceof Activity) {
			int iconSize = KunaiCommonUtil.dpToPx(view.getContext(), 32);
			drawable.setBounds(0, 0, iconSize, iconSize);

			DrawableApplyTask task = new DrawableApplyTask(loader, drawable, view);
			Activity activity = (Activity) view.getContext();
			activity.runOnUiThread(task);
		}
	}

	private Drawable loadDrawable(Context context) {
		Drawable drawable = null;

        boolean iconPathEmpty = androidx.core.app.h.e(loader.entry.getIconPath());
        if (!iconPathEmpty) {
        	drawable = Drawable.createFromPath(loader.entry.getIconPath());
            if (drawable != null) {
                return drawable;
            }
        }

		String urlString = loader.entry.getIconUrl();
		if (!androidx.core.app.h.e(urlString)) {
			File cacheFile = loader.cache.fileFor(urlString);
			// A file cached by an earlier download is decoded first, so the network is used only
			// when this gives null.
			drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
			if (drawable != null) {
			    return drawable;
			}
			

			// These are declared outside the try so the finally block can close whatever was
			// opened before a failure.
			HttpURLConnection connection = null;
			InputStream input = null; 
			OutputStream output = null;
			try {
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setInstanceFollowRedirects(true);
				input = connection.getInputStream();
				output = new FileOutputStream(cacheFile);
				
				byte[] buffer = new byte[1024];
				int count;
				
				// A read or write error ends the copy silently. The partly written file is still
				// decoded below, and the decode gives null if it is not a usable image.
				try {
					while ((count = input.read(buffer, 0, 1024)) != -1) {
                        output.write(buffer, 0, count);
                    }
				} catch (Exception e) {
				}

				// Decoding from the cache file leaves the file in place for the next load of the
				// same URL.
				drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
				
			} catch (Throwable e) {
				e.printStackTrace();
				// a failed download falls back to the image resource below
				drawable = null;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		
        // Image resource 0 leaves the result null, and run then applies nothing.
        if (drawable == null) {
		    if (loader.entry.getImageRes() != 0) {
			    drawable = context.getResources().getDrawable(loader.entry.getImageRes());
		    }
        }
		
		return drawable;
	}
}
