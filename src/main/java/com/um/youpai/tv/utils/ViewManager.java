/*
 * A Timer task calls dealTask every periodMs. dealTask counts down each registered object's ticks,
 * collects those that reach zero into a list, and sends that list to the Handler as a
 * VIEWMANAGER_RESOND message. Objects registered while the manager runs wait in bufferList and
 * join taskList at the end of the next tick. Before start they go straight into taskList. recyle
 * cancels the timer, sends VIEWMANAGER_CANCEL with the registered objects, and drops every list.
 */
package com.um.youpai.tv.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewManager {

	public static final int VIEWMANAGER_RESOND = 123;// msg.what
	public static final int VIEWMANAGER_CANCEL = 124;// msg.what
	
	/**
	 * This requires ensureNum > 0 and a non-null handler; otherwise the lists and the timer stay
	 * null and start does nothing.
	 */
	public ViewManager(int ensureNum, Handler h) {
		if (ensureNum > 0 && h != null) {
			mTaskLimit = ensureNum;
			mHandler = h;

			taskList = new ArrayList<TaskEvent>();
			taskList.ensureCapacity(ensureNum);

			bufferList = new ArrayList<TaskEvent>();
			bufferList.ensureCapacity(ensureNum / 2);
			mTimer = new Timer();
		}
	}
	
	private boolean mRunning = false;
	
	public boolean isRunning(){
		return mRunning;
	}

	public void start(int periodMs) {		
		if(mTimer!= null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					dealTask();
				}
			};
			// The first run comes at once (delay 0), then one run every periodMs on the timer's
			// own thread.
			mTimer.schedule(mTimerTask, 0, periodMs);

			mRunning = true;
		}
	}

	public void stop() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mRunning = false;
	}

	public boolean registerEvent(Object v, int time, int startTime) {
		boolean ok = false;
		
		// An event is accepted only if its start countdown is below its period, the buffer holds
		// fewer than half the limit (rounded up), and both lists together stay within the limit.
		// Example: limit 5 allows up to 3 buffered events and 5 in all.
		if (startTime < time 
				&& bufferList.size() < (mTaskLimit + 1) / 2
				&& (taskList.size() + bufferList.size() + 1) <= mTaskLimit) {
			if (mRunning) {
				TaskEvent taskEvent = new TaskEvent(v, time);
				// The first firing comes after startTime ticks rather than a full period: with
				// time 10 and startTime 3, it fires on the third tick after merging, then every 10
				// ticks.
				taskEvent.mChip = startTime;

				synchronized (bufferList) {
					bufferList.add(taskEvent);
				}
			} else {
				// Before start, duplicates are skipped and the countdown starts at the full
				// period, so startTime is not used; ok is still true for a skipped duplicate.
				if (getIndex(v) < 0) {
					taskList.add(new TaskEvent(v, time));

				}
			}
			ok = true;
		}

		return ok;
	}

	public boolean registerEvent(Object v, int time) {
		// With start 0, the first tick takes the countdown to -1, so the event fires on the first
		// tick after it joins taskList.
		return registerEvent(v, time, 0);
	}

	public void unregisterEvent(Object v) {

		// Under the list's lock, as dealTask walks it on the timer thread.
		synchronized (taskList) {
			int index = getIndex(v);

			if (index >= 0) {
				taskList.remove(index);
			}
		}
	}

	/**
	 * A linear search compares the stored objects by equals and returns -1 when none match; only
	 * taskList is searched, so an object still in bufferList is not found.
	 */
	public int getIndex(Object v) {
		int i = -1;

		synchronized (taskList) {

			for (TaskEvent t : taskList) {
				i++;
				if (t.mObj.equals(v)) {
					return i;
				}
			}
		}

		return -1;
	}

	private void dealTask() {
		// The whole tick, countdowns included, is skipped while an earlier RESOND message is still
		// queued, so a slow handler delays timing instead of piling up messages.
		if (!mHandler.hasMessages(VIEWMANAGER_RESOND)) {
			// Both lists are locked as registerEvent and unregisterEvent lock them, so no event
			// is lost or removed while they are walked.
			synchronized (taskList) {
				/*
				 * 时间片减一
				 */
				for (TaskEvent v : taskList) {
					v.cutChip();
				}

				// A new list is made each tick, because the previous one was handed to the Handler
				// as the message object.
				targetList = new ArrayList<Object>();
				for (TaskEvent v : taskList) {
					v.response(targetList);
				}

				if (targetList.size() > 0) {
					Message m = mHandler.obtainMessage(VIEWMANAGER_RESOND,
							targetList);
					mHandler.sendMessage(m);
				}

				// Buffered events merge after firing, so they are first counted down on the next
				// tick.
				synchronized (bufferList) {
					for (TaskEvent v : bufferList) {
						if(!taskList.contains(v)){
							taskList.add(v);
						}
					}
					bufferList.clear();
				}
			}
		}
	}

	public void recyle() {
		
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}

		// CANCEL goes to the front of the queue and carries every object in taskList; objects
		// still in bufferList are not included.
		if (!mHandler.hasMessages(VIEWMANAGER_CANCEL)) {
			ArrayList<Object> t = new ArrayList<Object>();

			for (TaskEvent v : taskList) {
				t.add(v.mObj);
			}

			Message m = mHandler.obtainMessage(VIEWMANAGER_CANCEL, t);
			mHandler.sendMessageAtFrontOfQueue(m);
		}
		mHandler = null;
		
		if (taskList != null) {
			taskList.clear();
			taskList = null;
		}
		if (bufferList != null) {
			bufferList.clear();
			bufferList = null;
		}

		if (targetList != null) {
			targetList.clear();
			targetList = null;
		}
	}

	private ArrayList<TaskEvent> taskList;
	private ArrayList<TaskEvent> bufferList;
	private ArrayList<Object> targetList;
	private int mTaskLimit;
	private Handler mHandler;
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * TaskEvent holds one registered object with its period (mTimeLimit) and its remaining
	 * countdown (mChip).
	 */
	private class TaskEvent {

		/* 时间片轮换相关 */
		private int mChip = 0, mTimeLimit = 0;

		/* 目标对象 */
		private Object mObj;

		public TaskEvent() {

		}

		public TaskEvent(Object obj, int time) {
			mObj = obj;
			mTimeLimit = time;
			mChip = time;
		}

		public void cutChip() {
			mChip--;
		}

		public void response(ArrayList<Object> l) {
			// The event fires at zero or below, adding its object to the list and reloading the
			// full period.
			if (mChip <= 0) {
				l.add(mObj);
				mChip = mTimeLimit;
			}
		}

	}

}
