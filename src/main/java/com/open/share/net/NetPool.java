package com.open.share.net;

import java.util.LinkedList;
import java.util.List;

/**
 * One worker thread runs the pushed runnables in order. A runnable stays in the queue until its
 * response has returned, so getQueenMsgSize() is 1 during the last response.
 */
public class NetPool implements Runnable {
	private static NetPool instance;

	private final LinkedList<AbstractRunnable> queue = new LinkedList<AbstractRunnable>();
	private AbstractRunnable running;
	private Thread worker;

	public static synchronized NetPool getInstance() {
		if (instance == null) {
			instance = new NetPool();
		}
		return instance;
	}

	public void push(AbstractRunnable r) {
		push(java.util.Collections.singletonList(r));
	}

	public synchronized void push(List<? extends AbstractRunnable> list) {
		queue.addAll(list);
		if (worker == null) {
			worker = new Thread(this, "NetPool");
			worker.setDaemon(true);
			worker.start();
		}
		notifyAll();
	}

	/** Drops the queued runnables; the running one finishes. */
	public synchronized void cancelAllMsg() {
		queue.clear();
		if (running != null) {
			queue.add(running);
		}
	}

	public synchronized int getQueenMsgSize() {
		return queue.size();
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				while (queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				running = queue.getFirst();
			}
			try {
				running.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			synchronized (this) {
				queue.remove(running);
				running = null;
			}
		}
	}
}
