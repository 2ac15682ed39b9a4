/*
 * Shows a centred title image, repainted every 50 ms, until any key is pressed. The key handler
 * stops the repaint thread, drops the image and makes a new MainMenu the current screen.
 * frameCount set to -1 marks the screen as left, so a paint arriving after that draws nothing. A
 * failed image load is swallowed, and the applySettings call after it is then skipped as well.
 */
package quest.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import quest.GameConstants;
import quest.questMIDlet;
import quest.screen.MainScreen;

public class TitleScreen extends MainScreen {
   private questMIDlet midlet;
   private Image titleImage;
   private RepaintThread repaintThread;
   private int frameCount = 0;

   public TitleScreen(questMIDlet midlet) {
      this.repaintThread = null;
      this.frameCount = 0;
      this.midlet = midlet;

      try {
         this.titleImage = Image.createImage("/title.png");
         // Reached only when the image loaded without an exception.
         questMIDlet.applySettings();
      } catch (Exception e) {
      }

      this.repaintThread = new RepaintThread(this, 50);
      this.repaintThread.start();
   }

   public void paintContent(Graphics graphics) {
      if (this.frameCount != -1) {
         ++this.frameCount;

         try {
            questMIDlet.clearScreen(graphics, 0);
            graphics.drawImage(this.titleImage, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         } catch (Exception e) {
         }

      }
   }

   protected void keyPressed(int keyCode) {
      this.startGame();
   }

   private void startGame() {
      // Set before the thread is stopped so that a paint already in progress or queued draws
      // nothing.
      this.frameCount = -1;
      this.repaintThread.stop();
      this.repaintThread = null;
      this.titleImage = null;
      this.midlet.setScreen(new MainMenu(this.midlet, true, true, false));
   }
}
