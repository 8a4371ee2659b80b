/*
 * Queues 25 threads that block forever and checks that the manager starts exactly 20 and keeps 5
 * waiting. After stopThread, its own thread ends within a second, and none of the waiting 5 start
 * afterwards.
 */
package com.rallevio.imageexplorer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageThreadManagerTest {

    @Test
    public void runsAtMostTwentyAndStartsNoMoreAfterStop() throws Exception {
        ImageThreadManager manager = new ImageThreadManager();
        AtomicInteger started = new AtomicInteger();
        // Never counted down, so each started thread keeps its slot taken.
        CountDownLatch never = new CountDownLatch(1);
        for (int i = 0; i < 25; i++) {
            manager.addThread(new Thread(() -> {
                started.incrementAndGet();
                try {
                    never.await();
                } catch (InterruptedException e) {
                }
            }));
        }
        manager.runTread();
        // Gives the manager time to start as many threads as it will.
        Thread.sleep(500);
        assertEquals(20, started.get());
        assertEquals(5, manager.readyThreadList.size());

        manager.stopThread();
        manager.thread.join(1000);
        assertFalse(manager.thread.isAlive());
        Thread.sleep(300);
        assertEquals(20, started.get());
    }
}
