/*
 * A single process-wide registry of running ModuleSyncTask instances plus two lists of
 * CompleteListener. Adding or removing a task notifies the change listener and every active
 * listener. Waiting listeners are notified only when removeTask empties the task list. clearQueue
 * keeps TaskPresenter listeners waiting and drops all others.
 */
package com.cybozu.kunailite.common.bean;

import com.cybozu.kunailite.common.event.CompleteListener;
import com.cybozu.kunailite.common.event.ValueListener;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.common.task.TaskPresenter;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadQueue {
	/**
	 * Running sync tasks; addTask ignores duplicates.
	 */
	private final List tasks = new ArrayList();
	/**
	 * Notified only when the last task is removed.
	 */
	private final List waiting = new ArrayList();
	/**
	 * Notified on every task add or remove and on each addActive.
	 */
	private final List active = new ArrayList();
	
	private static DownloadQueue instance;
	
	private ValueListener progressListener;
	private CompleteListener changeListener;
	
	public boolean running;
	public boolean stopped = false;
	
	private DownloadQueue() {
	}
	
	private void notifyActive(){
		if(!KunaiCommonUtil.isCollectionEmpty(active)){
			for (Object item : active) {
				CompleteListener listener = (CompleteListener)item;
				listener.onComplete();
			}
		}
	}
	
	private synchronized void notifyWaiting(){
		if(!KunaiCommonUtil.isCollectionEmpty(waiting)){
			for (Object item : waiting) {
				CompleteListener listener = (CompleteListener)item;
				listener.onComplete();
			}
		}
	}
	
	public synchronized void setProgressListener(ValueListener value) {
		progressListener = value;
	}
	
	public synchronized void addActive(CompleteListener presenter){
		active.add(presenter);		
		// The new listener is notified at once along with the existing ones.
		notifyActive();
	}

	public synchronized void removeWaiting(CompleteListener presenter){
		waiting.remove(presenter);
	}
	
	public synchronized void removeActive(CompleteListener presenter){
		active.remove(presenter);
	}
	
	public void setChangeListener(CompleteListener value){
		changeListener = value;		
	}
	
	public static synchronized DownloadQueue getInstance() {
		if (instance == null) {
			instance = new DownloadQueue();
		}
		return instance;
	}
	
	public synchronized void addWaiting(CompleteListener presenter){
		waiting.add(presenter);		 
	}
	
	public synchronized boolean isTasksEmpty(){
		return KunaiCommonUtil.isCollectionEmpty(tasks);				
	}
	
	// Drops all active listeners and every waiting listener that is not a task presenter.
	public synchronized void clearQueue() {
		active.clear();
		
		// Walking backwards keeps index removal from skipping the element after a removed one.
		for (int i = waiting.size() -1; i >= 0; i--) {
			CompleteListener presenter = (CompleteListener)waiting.get(i);
			if (!(presenter instanceof TaskPresenter)) {
				waiting.remove(i);
			}			
		}		
	}
	
	public synchronized void removeTask(ModuleSyncTask value){
		tasks.remove(value);
		
		if(changeListener != null){
			changeListener.onComplete();
		}
		notifyActive();
		// Waiting listeners fire only on the transition to no tasks.
		if (KunaiCommonUtil.isCollectionEmpty(tasks)) {
			notifyWaiting();
		}
	}
	
	public synchronized void addTask(ModuleSyncTask value){
		// The empty check only skips the contains test, so a duplicate task is never added twice.
		if(!isTasksEmpty()){
			if(tasks.contains(value)){
				return;
			}
		}
		tasks.add(value);
		
		if(progressListener != null){
			// Receives the new task count, for example 3 after a third distinct task.
			progressListener.onValue(tasks.size());
		}
		if(changeListener != null){
			changeListener.onComplete();
		}
		
		notifyActive();
	}
	
	/**
	 * Returns the live list without a lock, so callers see later changes.
	 */
	public List getTasks(){
		return tasks;
	}
	
	@SuppressWarnings("rawtypes")
	public synchronized void cancelAll(){
		if(!isTasksEmpty()){
			ModuleSyncTask myasyncTask = null;
			for(Iterator it = tasks.iterator(); it.hasNext();){
				myasyncTask = (ModuleSyncTask)it.next();			
				myasyncTask.cancel(true);
			}
		}
		// Cancelled tasks stay in the list until removeTask is called for each one.
		running = false;
	}

}
