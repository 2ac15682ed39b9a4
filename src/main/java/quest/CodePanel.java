package quest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import quest.level.MapScene;

/**
 * The code lock's panel: four digits are keyed in and shown; a right code sets the lock's flag,
 * which the lock's item-use rows are gated on. * or # cancels.
 */
public class CodePanel {
   /** Each lock's code and the flag a right code sets. */
   private static final int[] codes = new int[]{1912};
   private static final int[] codeFlags = new int[]{19};
   private static final int DIGITS = 4;
   private int lock;
   private byte[] entered = new byte[DIGITS];
   private int count = 0;
   /** Frames the full code stays shown before the panel closes. */
   private int closingFrames = 8;

   /** The scene is the one whose lock opened the panel. */
   public CodePanel(int lock, MapScene scene) {
      this.lock = lock;
   }

   /** Returns true when the key closes the panel. */
   public boolean handleKey(int key) {
      if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
         return true;
      }
      // Digits after the fourth are ignored, so entered never overflows; keys other than 0 to 9, *
      // and # do nothing.
      if (count < DIGITS && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
         // A digit's glyph code is its value.
         entered[count++] = (byte) (key - Canvas.KEY_NUM0);
         if (count == DIGITS) {
            int value = 0;
            for (int i = 0; i < DIGITS; i++) {
               // The first digit keyed is the most significant: 1, 9, 1, 2 give 1912.
               value = value * 10 + entered[i];
            }
            if (value == codes[lock]) {
               // A wrong code sets nothing, but the panel still shows the four digits and closes
               // as a right one does.
               GameConstants.flags[codeFlags[lock]] = 1;
            }
         }
      }
      return false;
   }

   /** Draws the panel and the digits keyed in; returns true once a full code has been shown. */
   public boolean paint(Graphics g) {
      int left = (GameConstants.screenWidth - 60) / 2;
      g.setColor(0xFFFFDD);
      g.fillRect(left, 60, 60, 24);
      g.setColor(0x000000);
      g.drawRect(left, 60, 60, 24);
      // Only the digits keyed so far are drawn; with none the panel is empty.
      byte[] shown = new byte[count];
      System.arraycopy(entered, 0, shown, 0, count);
      MapScene.drawText(g, shown, left + 8, 69, 50, true);
      // The decrement starts only once all four digits are in; from 8 it first goes below 0 on the
      // ninth such paint.
      return count == DIGITS && --closingFrames < 0;
   }
}
