/*
 * Singleton uncaught-exception handler: install records the current default handler and puts this
 * instance in its place. A crash is logged when logging is on, then passed to the recorded
 * handler; if there was none, the process kills itself.
 */
package com.cybozu.kunailite.common.exception;

import com.cybozu.kunailite.common.log.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;

	private CrashHandler()
	{
	}

	/**
	 * Created lazily under the class lock, so concurrent callers share one instance.
	 */
	public static synchronized CrashHandler getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}

	public void install()
	{
		// The previous default must be read before it is replaced, or the chain to it would be
		// lost.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (Logger.enabled)
		{
			app.logging.Logger.log(android.util.Log.ERROR,
					"a", "Critical", ex);
		}

		if (defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, ex);
		}
		else
		{
			// With no earlier handler to defer to, the process is killed by its own pid;
			// System.exit(0) runs only if that call returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

	}
}
