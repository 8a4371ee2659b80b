/*
 * Runs queued threads with at most runTreadCount alive at once. addThread only queues; runTread
 * starts a scheduler that, each cycle, drops finished threads from runThreadList and starts queued
 * ones until the limit is reached. stopThread interrupts the running threads and the scheduler.
 * Both lists are copy-on-write because the scheduler and callers use them from different threads.
 */
package com.rallevio.imageexplorer.helper;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Image 조회 쓰래드를 관리
 */
public class ImageThreadManager {

    //실행되어야 하는 이미지 정보를 관리하는 큐
    List<Thread> readyThreadList = new CopyOnWriteArrayList<>();

    //실행되는 이미지정보를 관리하는 큐
    List<Thread> runThreadList = new CopyOnWriteArrayList<>();

    //동시에 실행되는 최대 쓰래드 count
    int runTreadCount = 20;

    /**
     * Scheduler thread set by runTread; if stopThread runs first it is null, and the resulting
     * exception is silently caught.
     */
    Thread thread;

    //쓰래드를 추가
    public void addThread(Thread thread) {
        readyThreadList.add(thread);
    }

    //쓰래드를 stop
    public void stopThread() {
        try {
            for (Thread thread : runThreadList) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
            }

            // Interrupting ends the scheduler, so queued threads are no longer started.
            if (thread.isAlive()) {
                thread.interrupt();
            }
        } catch (Exception e) {
        }
    }

    //쓰래드 run 시작
    public void runTread() {
        thread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Walks backwards so removals do not shift entries not yet visited.
                        for (int i = runThreadList.size() - 1; i >= 0; i--) {
                            Thread thread = runThreadList.get(i);
                            if (!thread.isAlive()) {
                                runThreadList.remove(thread);
                            }
                        }

                        // Fills the free slots in queue order: with 18 running, 5 queued and a
                        // limit of 20, two start and three stay queued.
                        for (int i = runThreadList.size(); i < runTreadCount; i++) {
                            if (runThreadList.size() <= runTreadCount && readyThreadList.size() > 0) {
                                Thread thread = readyThreadList.get(0);
                                readyThreadList.remove(thread);
                                thread.start();
                                runThreadList.add(thread);
                            }
                        }

                        // Checks the queues every 100 ms.
                        sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the scheduler; one arriving mid-loop sets
                        // the flag, so the next sleep throws at once.
                        return;
                    } catch (Exception e) {
                        Log.d("Run Tread", "Run Tread" + e.getLocalizedMessage());
                    }
                }
            }
        };
        thread.start();
    }
}
