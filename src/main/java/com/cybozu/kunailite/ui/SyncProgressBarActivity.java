/*
 * Lays a shared progress bar over every content view and keeps it tied to sync progress. Each
 * setContentView variant clears the content root, adds the content and then the progress_bar
 * layout, and calls initProgressBar. That method finds the bar, sets it to the presenter's current
 * progress and registers for progress and queue updates. onDestroy removes both registrations.
 */
package com.cybozu.kunailite.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.event.CompleteListener;
import com.cybozu.kunailite.common.task.ProgressListener;
import com.cybozu.kunailite.common.task.TaskPresenter;

/**
 * Activity that shows the sync progress bar together with its content.
 */
public abstract class SyncProgressBarActivity extends BaseActivity implements ProgressListener, CompleteListener {

   /**
    * Null until a content view is set, which is why the progress callbacks check it.
    */
   private ProgressBar progressBar;

   private void initProgressBar() {
      progressBar = (ProgressBar)findViewById(R.id.progress_bar);
      TaskPresenter presenter = TaskPresenter.getInstance(this);
      progressBar.setProgress(presenter.getProgress());
      presenter.addListener((ProgressListener)this);
      // Both this registration and the presenter listener are undone in onDestroy.
      DownloadQueue.getInstance().addWaiting(this);
   }

   @Override
   public void onProgress(int progress) {
      if (this.progressBar != null) {
         this.progressBar.setProgress(progress);
      }
   }

   public void setProgressContentView(int layoutResID) {

      // The bar found in this separate inflation is replaced by initProgressBar once the real
      // content is set.
      this.progressBar = (ProgressBar)getLayoutInflater().inflate(layoutResID, null).findViewById(R.id.progress_bar);
      super.setContentView(layoutResID);
      onContentChanged();
      initProgressBar();
   }

   @Override
   public void onComplete() {
      if (this.progressBar != null) {
         // The bar is reset to 0 when the work completes, before the hide hook runs.
         this.progressBar.setProgress(0);
      }
      hideProgressBar();
   }

   /**
    * @see SyncProgressBarActivity#setProgressVisible(boolean)
    */
   @Deprecated
   public void hideProgressBar() {
      setProgressVisible(true);
   }

   /**
    * Does nothing at present.
    */
   public void setProgressVisible(boolean hide) {
   }

   @Override
   protected void onDestroy() {

      DownloadQueue dowloadQueue = DownloadQueue.getInstance();
      dowloadQueue.removeWaiting(this);

      TaskPresenter.getInstance(this).removeListener(this);
      super.onDestroy();
   }

   @Override
   public void setContentView(int layoutResID) {
      ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
      root.removeAllViews();
      getLayoutInflater().inflate(layoutResID, root);
      // Inflated after the content, so the bar is added last and drawn above it.
      getLayoutInflater().inflate(R.layout.progress_bar, root);
      // Called here because the base setContentView, which would normally call it, is bypassed.
      onContentChanged();
      initProgressBar();
   }

   @Override
   public void setContentView(View view) {
      ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
      root.removeAllViews();
      root.addView(view);
      getLayoutInflater().inflate(R.layout.progress_bar, root);
      onContentChanged();
      initProgressBar();
   }

   @Override
   public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
      ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
      root.removeAllViews();
      root.addView(view, params);
      getLayoutInflater().inflate(R.layout.progress_bar, root);
      onContentChanged();
      initProgressBar();
   }
}
