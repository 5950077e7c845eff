package com.cybozu.kunailite.ui.toolbar;

import android.content.Context;
import android.view.View;

import com.cybozu.kunailite.app.cache.FileCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the file cache and a five-thread pool for one MenuEntry. Each load call submits one
 * IconLoadTask, and the pool is shut down once that task has run.
 */
final class IconLoader {

	ExecutorService      executor;
	FileCache            cache;

	final MenuEntry      entry;

	public IconLoader(MenuEntry entry, Context context) {
		this.entry = entry;
		
		cache = new FileCache(context);
		executor = Executors.newFixedThreadPool(5);
	}
	
	public void load(View view) {
		IconLoadTask task = new IconLoadTask(this, view);
		executor.submit(task);
		// The submitted task still runs; the pool's thread ends after it, whether or not an icon
		// was applied.
		executor.shutdown();
	}
}
