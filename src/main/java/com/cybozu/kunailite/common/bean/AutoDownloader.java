/*
 * Keeps a queue of image attachments and feeds them to DownloadManager one at a time.
 * queueAutoDownloads resets every item's file path, restores the paths of finished images that
 * exist on external storage, and queues the rest. startAutoDownload starts at most the head item
 * and drops it from the queue. onDownloadFinished updates the finished item's path, removes its
 * match from the queue and starts the next. Queue advancement and completion lock on the class
 * object, while queueAutoDownloads locks on the instance.
 */
package com.cybozu.kunailite.common.bean;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

// Queues image items if the auto download setting is on, and downloads the items in the queue one by one.
public final class AutoDownloader {	
	/**
	 * The item last passed to DownloadManager by startAutoDownload, cleared in onDownloadFinished
	 * and read by startCurrentDownload.
	 */
	private FileItem currentItem;
	private List items;
	/**
	 * Null until queueAutoDownloads gets past its fragment and setting checks; index 0 is always
	 * the next candidate.
	 */
	private List autoQueue;	
	private AppType downloader;
	
	/**
	 * The item list is kept by reference; queueAutoDownloads rewrites each item's file path in
	 * place.
	 */
	public AutoDownloader(List items,  AppType downloader) {
		this.items = items;
		this.downloader = downloader;
	}
	
	private void startAutoDownload(Fragment fragment) {
		// Locks the class object, so all instances share this lock with onDownloadFinished.
		synchronized(AutoDownloader.class) {
			if(fragment == null || fragment.getActivity() == null || !fragment.isAdded() || autoQueue == null || autoQueue.size() <= 0) return;
			ExternalFileItem item = (ExternalFileItem)autoQueue.get(0);
			// The head starts only if it is an image, its state has the DEFAULT ordinal and the
			// h.a call with "kunai_system_setting" and "auto_download" returns true; otherwise
			// nothing is downloaded.
			if (item != null && isImage(item.getContentType()) && 
					item.getSettings().ordinal() == DownloadState.DEFAULT.ordinal() && 
					androidx.core.app.h.a("kunai_system_setting", "auto_download", false, fragment.getActivity())) {
				currentItem = item;
				DownloadManager.getInstance().download(fragment.getActivity(), downloader, item);				
				item.setSettings(DownloadState.DOWNLOADING);				
			}
			
			// The head is removed whether or not it was started, so each call uses up one entry
			// and a skipped item is not retried.
			autoQueue.remove(0);
		}
	}
	
	public List getItems() {
		return items;
	}
	
	public synchronized void queueAutoDownloads(Fragment fragment) {
		// Clearing the old queue first means an early return leaves no stale queue behind.
		autoQueue = null;

		if (KunaiCommonUtil.isCollectionEmpty(items)) {
			return;
		}

		// Paths are cleared before the fragment check, so even when the method returns early every
		// item's path is empty.
		for (Object item : items) {
			((ExternalFileItem)item).setFilePath("");
		}

		if(fragment == null || fragment.getActivity() == null)return;

		if(!androidx.core.app.h.a("kunai_system_setting", "auto_download", false, fragment.getActivity()))return;

		autoQueue = new ArrayList();
		
		// Images whose state has the FINISHED ordinal are not queued; downloadIfNeeded restores
		// their path. Other images are queued, and non-images are ignored.
		for (Object item : items) {
			if (item != null && isImage(((ExternalFileItem)item).getContentType())) {
				if(((ExternalFileItem)item).getSettings().ordinal() == DownloadState.FINISHED.ordinal()) {
					downloadIfNeeded(fragment.getActivity(), (ExternalFileItem)item);
				} else {					
					autoQueue.add(item);
				}
			}
		}

		startAutoDownload(fragment);
	}
	
	private void downloadIfNeeded(Context context, ExternalFileItem item) {
		if (context == null || item == null || !isImage(item.getContentType()) || 
				!context.getSharedPreferences("kunai_system_setting", 0).getBoolean("auto_download", false)) {
			return;
		}
		// Only finished downloads can have a local file to point at.
		if(item.getSettings().ordinal() != DownloadState.FINISHED.ordinal()) return;
		
		if (FileUtils.isExternalStorageMounted()) {
			AppHandler handler = downloader.getFactory().createHandler(context);
			String downloadPath = context.getSharedPreferences("kunai_system_setting", 0).getString("downloadPath", "kunai");
			
			// The target path comes from handler.transform on the download path, "kunai" if unset,
			// plus h.b of the handler name, the item label and its display name.
			String targetFile = handler.transform(downloadPath + androidx.core.app.h.b(handler.getName()), item.getLabel(), item.getDisplayName());
						
			boolean fileExists = FileUtils.fileExists(targetFile);
			// File path becomes the full path under storageRoot when the file exists, and is
			// cleared otherwise.
			item.setFilePath(fileExists ? FileUtils.storageRoot + targetFile : "");
		}
	}
	
	public void onDownloadFinished(Fragment fragment, ExternalFileItem item) {
		synchronized (AutoDownloader.class) {
			if (item != null) {
				if(item.getSettings().ordinal() == DownloadState.FINISHED.ordinal()) {
					downloadIfNeeded(fragment.getActivity(), item);
				} else {
					item.setFilePath("");
				}			
				
				if (currentItem != null && currentItem.getTypeName().equals(item.getDisplayName())) {
					currentItem = null;								
				}
				
				// Removes only the first queued item with the same display name.
				if (autoQueue != null && autoQueue.size() > 0) {
					ExternalFileItem r_item = null;
					for (Object object : autoQueue) {
						if (((ExternalFileItem)object).getDisplayName().equals(item.getDisplayName())) {
							r_item = (ExternalFileItem)object;
							break;
						}
					}
					if (r_item != null) {
						autoQueue.remove(r_item);
					}
								
				}
			}					
		}
		// Called after the lock is released; startAutoDownload takes the same class lock itself.
		startAutoDownload(fragment);
	}
	
	private boolean isImage(String str) {
		boolean retValue = false;
		if (!TextUtils.isEmpty(str)) {
			// "image/png" splits to "image" and gives true, "text/plain" gives false, and a null
			// or empty type gives false.
			retValue = ("image".equalsIgnoreCase(TextUtils.split(str, "/")[0]));
		} 
		return retValue;
	}
	
	/**
	 * Cancels only the item last started by startAutoDownload. Does nothing once
	 * onDownloadFinished has cleared it.
	 */
	public void startCurrentDownload(Fragment fragment) {
		if (fragment != null && fragment.getActivity() != null && downloader != null && currentItem != null) {
			DownloadManager.getInstance().cancel(fragment.getActivity(), currentItem, downloader.getId());
		}
	}
}
