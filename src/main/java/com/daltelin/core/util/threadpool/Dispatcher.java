/*
 * A thread pool that starts worker threads on demand and trims idle ones on a timer. addWork
 * starts a worker when none is idle, up to the maximum, and then puts the work on a bounded Queue.
 * Workers, built with a reference to this dispatcher, call getWork, which counts them as idle
 * while they wait on the queue. The dispatcher's own daemon thread wakes every monitorPeriod and
 * releases idle workers above the minimum by queuing one null per worker. The worker counters are
 * shared between these threads and change only under the instance monitor.
 */
package com.daltelin.core.util.threadpool;

import com.daltelin.core.util.Queue;

public class Dispatcher extends Thread
{

    /**
     * 30 000 ms, used as the monitorPeriod only by test.
     */
    private static final int DISPATCH_MONITOR_INTERVAL = 30 * 1000;

    /**
     * Numbers the default names built by the short constructor: Dispatcher-0, Dispatcher-1 and so
     * on.
     */
    private static volatile int dispatcherInstanceCounter = 0;

    /**
     * All workers live in this group, so interrupt and destroy can reach them as one unit.
     */
    private ThreadGroup workerGroup = null;

    private Queue workQueue;
    private long monitorPeriod;
    /**
     * The setters keep 0 < min <= max; a value that would break this is silently ignored.
     */
    private volatile int minConcurrentWorkers, maxConcurrentWorkers;
    /**
     * Number of workers currently waiting inside getWork; addWork reads it to decide whether a new
     * worker is needed.
     */
    private volatile int numIdleWorkers;
    /**
     * Raised before a worker starts and lowered when one is released, so it counts workers that
     * are started and not yet released.
     */
    private volatile int currentNumWorkers;
    private volatile int workerId = 0;

    public Dispatcher(String name, int minConcurrentWorkers, int maxConcurrentWorkers, int maxPendingWorks, long monitorPeriod)
    {
        // A daemon monitor thread does not keep the JVM alive on its own.
        setDaemon(true);
        setName(name);
        workerGroup = new ThreadGroup(name + "/WorkerGroup");
        workQueue = new Queue(maxPendingWorks);
        // Max is set before min because min is still 0 at this point, so any max >= 0 is accepted.
        // setMinConcurrentWorkers then checks against that max and starts the minimum workers; if
        // min > max, the min is rejected and stays 0.
        this.monitorPeriod = monitorPeriod;
        // set maximum number of concurrent workers
        setMaxConcurrentWorkers(maxConcurrentWorkers);
        // set minimum number of concurrent workers
        setMinConcurrentWorkers(minConcurrentWorkers);
        // The monitor starts only after the queue and limits exist, since run reads monitorPeriod
        // and the counters.
        start();
    }

    /**
     * Returns the maximum number of concurrent workers
     * 
     * @return
     */
    public int getMaxConcurrentWorkers()
    {
        return maxConcurrentWorkers;
    }

    /**
     * Returns the minimum number of concurrent workers
     * 
     * @return
     */
    public int getMinConcurrentWorkers()
    {
        return minConcurrentWorkers;
    }

    /**
     * Set the maximum number of concurrent workers in this dispatcher Must be set to some value
     * greater or equal to the minimum number, in order to succeed
     * 
     * @param maxConcurrentWorkers
     */
    public synchronized void setMaxConcurrentWorkers(int maxConcurrentWorkers)
    {
        if (maxConcurrentWorkers >= minConcurrentWorkers)
        {
            this.maxConcurrentWorkers = maxConcurrentWorkers;
        }
    }

    /**
     * Set the minimum number of concurrent workers in this dispatcher Must be set to some value
     * between 1 and the maximum number of concurrent workers
     * 
     * @param minConcurrentWorkers
     */
    public synchronized void setMinConcurrentWorkers(int minConcurrentWorkers)
    {
        if (minConcurrentWorkers > 0 && minConcurrentWorkers <= maxConcurrentWorkers)
        {
            this.minConcurrentWorkers = minConcurrentWorkers;
            // Ends because addWorker only stops adding at max, and min <= max here.
            while (currentNumWorkers < this.minConcurrentWorkers)
                addWorker();
        }
    }

    public Dispatcher(int minConcurrentWorkers, int maxConcurrentWorkers, int maxPendingWorks, long monitorPeriod)
    {
        this("Dispatcher-" + nextInstanceNumber(), minConcurrentWorkers, maxConcurrentWorkers,
                maxPendingWorks, monitorPeriod);
    }

    private static synchronized int nextInstanceNumber()
    {
        return dispatcherInstanceCounter++;
    }

    /**
     * Leaves the thread unstarted and the queue null; main uses it only to reach test.
     */
    Dispatcher()
    {
    }

    public void addWork(Work work)
    {
        synchronized (this)
        {
            // The idle check and the worker start share one lock, but the put runs outside it, so
            // the queue call never holds the dispatcher monitor.
            if (numIdleWorkers == 0)
                addWorker();
        }

        workQueue.put(work);
    }

    private synchronized void addWorker()
    {
        // At the maximum no worker is started and the work just waits in the queue.
        if (currentNumWorkers < maxConcurrentWorkers)
        {
            currentNumWorkers++;
            WorkerThread worker = new WorkerThread(workerGroup, getName() + "/Worker-" + workerId++, this);
            worker.start();
        }
    }

    Work getWork()
    {
        synchronized (this)
        {
            // Counted idle before blocking on the queue, so a concurrent addWork sees a waiting
            // worker and does not start another.
            numIdleWorkers++;
        }

        Work work = (Work) workQueue.get();

        synchronized (this)
        {
            numIdleWorkers--;
        }

        return work;
    }

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                // An interrupt during this sleep leaves the loop through the catch below.
                sleep(monitorPeriod);
                releaseIdleWorkers();
            }
        }
        catch (InterruptedException iex)
        {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    private void releaseIdleWorkers()
    {
        int numWorkersToRelease = 0;
        // there must be idle workers
        synchronized (this)
        {
            // The surplus is computed once per pass: with min 2 and 5 idle, 3 are released.
            if (numIdleWorkers > minConcurrentWorkers)
                numWorkersToRelease = numIdleWorkers - minConcurrentWorkers;
        }

        for (int ii = 0; ii < numWorkersToRelease; ++ii)
        {
            synchronized (this)
            {
                // Lowered before the null is queued, so a later addWorker may start a replacement
                // at once.
                currentNumWorkers--;
            }

            workQueue.put(null); // one null entry per released worker
        }
    }

    public int getQueueSize()
    {
        return workQueue.size();
    }

    public int getCurrentNumWorkers()
    {
        return currentNumWorkers;
    }

    public int getNumIdleWorkers()
    {
        return numIdleWorkers;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void interrupt()
    {
        // Interrupts every worker in the group as well as the monitor thread.
        workerGroup.interrupt();
        super.interrupt();
    }

    @SuppressWarnings("deprecation")
    public void destroy()
    {
        interrupt();
        // A daemon group destroys itself once its last worker ends.
        workerGroup.setDaemon(true);
        // ThreadGroup.destroy throws IllegalThreadStateException while the group still holds live
        // threads, or when the group has already destroyed itself.
        try
        {
            workerGroup.destroy();
        }
        catch (IllegalThreadStateException itse)
        {
            // The daemon group is destroyed when its remaining workers end.
        }
    }

    private Dispatcher dispatcher = null;

    private void test()
    {
        int minimumWorkerThreads = 1;
        int maximumWorkerThreads = 10;
        int maximumQueueSize = 10;

        // Check if the parameters bring any inconsistency
        if (maximumWorkerThreads < minimumWorkerThreads)
            maximumWorkerThreads = 10;

        // Builds a pool of 1 to 10 workers with room for 10 pending works and a 30 s monitor, then
        // submits one empty Work.
        dispatcher =
        new Dispatcher(
                minimumWorkerThreads,
                maximumWorkerThreads,
                maximumQueueSize,
                DISPATCH_MONITOR_INTERVAL);

        dispatcher.addWork(new Work()
        {
            @Override
            public void execute()
            {
            }
        });

    }

    public static void main(String[] args)
    {
        new Dispatcher().test();
    }
}
