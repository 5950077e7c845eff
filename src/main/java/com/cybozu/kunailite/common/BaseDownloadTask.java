/*
 * Empty abstract AsyncTask subclass that DownloadTask extends.
 */
package com.cybozu.kunailite.common;

import android.os.AsyncTask;

public abstract class BaseDownloadTask extends AsyncTask {
}
