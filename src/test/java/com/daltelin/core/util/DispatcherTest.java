/*
 * Checks the thread-pool Dispatcher in two ways. One test fills its three workers with work that
 * blocks on a latch, so a fourth job waits in the queue, then releases them and waits for the pool
 * to shrink back to one worker. The other lets a worker run one job, calls destroy, and checks
 * that both the worker thread and the dispatcher thread end. Latches and a semaphore hold the work
 * inside execute so the counts can be read while every worker is busy.
 */
package com.daltelin.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.util.threadpool.Dispatcher;
import com.daltelin.core.util.threadpool.Work;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The thread-pool dispatcher runs queued work on its workers and trims idle workers to its
 * minimum.
 */
class DispatcherTest {

	@Test
	void runsWorkOnWorkersAndReleasesIdleOnes() throws Exception {
		// The test expects these arguments to give a minimum of one worker and a maximum of three,
		// with worker threads named after test.
		Dispatcher dispatcher = new Dispatcher("test", 1, 3, 20, 200);
		try {
			int works = 4;
			CountDownLatch release = new CountDownLatch(1);
			CountDownLatch done = new CountDownLatch(works);
			Set<String> threads = ConcurrentHashMap.newKeySet();
			// Counts works that have started, so the loop waits until each of the first three is
			// running on a worker before adding the next.
			java.util.concurrent.Semaphore started = new java.util.concurrent.Semaphore(0);
			for (int i = 0; i < works; i++) {
				dispatcher.addWork(new Work() {
					@Override
					public void execute() {
						threads.add(Thread.currentThread().getName());
						started.release();
						try {
							release.await(5, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						done.countDown();
					}
				});
				// while every worker is busy, new work starts a new worker, up to the maximum
				if (i < 3) assertTrue(started.tryAcquire(5, TimeUnit.SECONDS));
			}
			// All three workers block in release.await, so the fourth work stays in the queue.
			assertEquals(3, dispatcher.getCurrentNumWorkers());
			assertEquals(1, dispatcher.getQueueSize());
			release.countDown();
			assertTrue(done.await(5, TimeUnit.SECONDS));
			// Only three threads ran the four works: the queued one ran on a worker freed by the
			// release.
			assertEquals(3, threads.size());
			assertTrue(threads.stream().allMatch(n -> n.startsWith("test/Worker-")));

			// the monitor releases the idle workers above the minimum
			long end = System.currentTimeMillis() + 5000;
			// Polls for up to five seconds, because the idle workers are released by the
			// dispatcher's monitor in its own time, not by the test.
			while (dispatcher.getCurrentNumWorkers() > 1 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(1, dispatcher.getCurrentNumWorkers());
			assertEquals(0, dispatcher.getQueueSize());
		} finally {
			// Interrupts the dispatcher thread in finally, so this is reached even when an
			// assertion above fails.
			dispatcher.interrupt();
		}
	}

	@Test
	void destroyEndsADispatcherWithWorkers() throws Exception {
		Dispatcher dispatcher = new Dispatcher("ending", 2, 2, 5, 60000);
		// A one-element array lets the anonymous Work hand its thread back to the test.
		Thread[] worker = new Thread[1];
		CountDownLatch ran = new CountDownLatch(1);
		dispatcher.addWork(new Work() {
			@Override
			public void execute() {
				worker[0] = Thread.currentThread();
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));

		dispatcher.destroy();

		// Each join waits at most five seconds, so the isAlive checks below tell whether destroy
		// ended the threads within that time.
		worker[0].join(5000);
		dispatcher.join(5000);
		assertFalse(worker[0].isAlive());
		assertFalse(dispatcher.isAlive());
	}
}
