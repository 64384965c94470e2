/*
 * Runs a background loop that prints a heartbeat each second until told to stop, using a
 * ThreadStatus object as the shared flag, guarded by its own monitor. start launches a thread only
 * from the STOPPING state, and stop flips RUNNING back to STOPPING for the loop to see.
 */
package com.obvaren.gespage.servlet;

public class ThreadServer implements Runnable {
    private ThreadStatus st = new ThreadStatus();

    public void run() {

        while (true) {


            try {
                System.out.println("*****Active Thread");

                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            // The flag is checked only after each one-second sleep, so a stop takes effect up to
            // about a second later.
            synchronized (this.st) {

                if (this.st.status == ThreadStatus.STOPPING)
                    break;
            }

        }

        System.out.println("*****Stop Thread");
    }

    public synchronized boolean start() {
        synchronized (this.st) {

            try {
                if (this.st.status != ThreadStatus.STOPPING) {
                    return false;
                }
                this.st.status = ThreadStatus.RUNNING;
                (new Thread(this)).start();


                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;


            }

        }
    }

    public synchronized void stop() {
        synchronized (this.st) {
            try {
                if (this.st.status == ThreadStatus.RUNNING) {
                    this.st.status = ThreadStatus.STOPPING;
                } else {
                    return;
                }
            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }
}
