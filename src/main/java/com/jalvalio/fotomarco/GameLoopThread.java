/*
 * Redraws a GameView about ten times per second on a background thread that comenzar starts and
 * parar stops. run keeps looping only while the volatile hilo field still names the thread running
 * it. Clearing hilo and interrupting that thread therefore ends the loop after the current frame.
 */
package com.jalvalio.fotomarco;

import android.graphics.Canvas;

public class GameLoopThread extends Thread {

    private GameView view;
    private volatile Thread hilo = null;

    public GameLoopThread(GameView view) {
        this.view = view;
    }

    public synchronized void comenzar() {
        if (hilo == null) {
            // This object is passed in as the Runnable, so run executes on the new thread, not on
            // this Thread instance.
            hilo = new Thread(this);
            hilo.start();
        }
    }

    public synchronized void parar() {
        if (hilo != null) {
            Thread moribund = hilo;
            hilo = null;
            moribund.interrupt();
        }
    }

    @Override
    public void run() {
        long startTime;
        long sleepTime;
        long ticksPS = 100;

        Thread thisThread = Thread.currentThread();
        while (hilo == thisThread) {
            Canvas c = null;
            startTime = System.currentTimeMillis();
            try {
                c = view.getHolder().lockCanvas();
                synchronized (view.getHolder()) {
                    view.onDraw(c);
                }
            } finally {
                if (c != null) {
                    view.getHolder().unlockCanvasAndPost(c);
                }
            }
            // Targets 100 ms per frame. A frame that took 30 ms is followed by a 70 ms sleep; a
            // frame that took 100 ms or longer is still followed by a 12 ms sleep.
            sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
            try {
                if (sleepTime > 0)
                    sleep(sleepTime);
                else
                    sleep(12);
            } catch (Exception e) {
            }
        }
    }
}
