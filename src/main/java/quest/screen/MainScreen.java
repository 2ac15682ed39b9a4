package quest.screen;

import javax.microedition.lcdui.Graphics;

/** A full screen whose paint hands over to paintContent. */
public abstract class MainScreen extends BaseCanvas {
   protected void paint(Graphics graphics) {
      this.paintContent(graphics);
   }

   /**
    * Takes any Graphics, so the tests can paint a frame into an image.
    */
   public abstract void paintContent(Graphics graphics);

   /** Called when another screen replaces this one. */
   public void onLeave() {
   }
}
