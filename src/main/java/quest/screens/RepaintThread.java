/*
 * Repaints a canvas at a steady pace: run redraws the whole screen and then waits out the
 * remainder of frameDelay milliseconds, looping for as long as the running thread is still the one
 * start stored. stop clears that field, so the loop exits once the current frame ends. frameDelay
 * is static, so every instance shares the last value set.
 */
package quest.screens;

import javax.microedition.lcdui.Canvas;

import quest.GameConstants;

public class RepaintThread implements Runnable {
   private volatile Thread thread = null;
   private final Canvas canvas;
   public static int frameDelay;

   public RepaintThread(Canvas canvas, int frameDelay) {
      RepaintThread.frameDelay = frameDelay;
      this.canvas = canvas;
   }

   public void setFrameDelay(int frameDelay) {
      RepaintThread.frameDelay = frameDelay;
   }

   public synchronized void start() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   public synchronized void stop() {
      this.thread = null;
   }

   public void run() {
      Thread current = Thread.currentThread();

      try {
         while(current == this.thread) {
            long started = System.currentTimeMillis();
            repaintCanvas(this.canvas);
            long elapsed = System.currentTimeMillis() - started;
            // For example a 100 ms delay and a 30 ms repaint leave a 70 ms wait; a frame slower
            // than the delay is followed by no wait.
            if (elapsed < frameDelay) {
               synchronized(this) {
                  this.wait(frameDelay - elapsed);
               }
            }
         }
      } catch (InterruptedException e) {
      }

   }

   public static void repaintCanvas(Canvas canvas) {
      canvas.repaint(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
      // serviceRepaints blocks until the pending paint is done, so elapsed in run includes the
      // painting time.
      canvas.serviceRepaints();
   }
}
