package quest;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import quest.screen.MainScreen;
import quest.screens.SaveStore;
import quest.screens.TitleScreen;

/**
 * The MIDlet: loads the interface sheet and the saved game, shows the title screen, switches
 * screens, plays the tune and writes the saved game.
 */
public class questMIDlet extends MIDlet {
   /** images[0] is the interface sheet /i.png, images[1] the map sheet or, at the ending, /end.png,
    *  images[2] the font /f.png, images[3] the selected menu rows /s.png. */
   public static Image[] images = new Image[4];
   /** Tiles cut from /t.png, indexed by the tile palette's values. */
   public static Image[] tileImages;
   static Player tune;

   protected void startApp() {
      // A resumed MIDlet keeps the screen it had.
      if (Display.getDisplay(this).getCurrent() != null) {
         return;
      }
      // One try covers all three images, so if one fails the ones after it are not loaded and stay
      // null.
      try {
         images[0] = Image.createImage("/i.png");
         images[2] = Image.createImage("/f.png");
         images[3] = Image.createImage("/s.png");
      } catch (IOException e) {
      }
      try {
         // If the record store fails, savedGame keeps the value it had.
         GameConstants.savedGame = SaveStore.getInstance().loadRecord(1);
      } catch (RecordStoreException e) {
      }
      this.setScreen(new TitleScreen(this));
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      if (tune != null) {
         tune.close();
         // Cleared so that a later applySettings makes a new player.
         tune = null;
      }
   }

   /** Shows a TitleScreen, MainMenu or MapScene; the screen that was shown is told it is left. */
   public void setScreen(Displayable screen) {
      Displayable shown = Display.getDisplay(this).getCurrent();
      // Setting the screen already shown does not call its onLeave.
      if (shown instanceof MainScreen && shown != screen) {
         ((MainScreen) shown).onLeave();
      }
      Display.getDisplay(this).setCurrent(screen);
   }

   public static void clearScreen(Graphics graphics, int colour) {
      graphics.setColor(colour);
      graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
   }

   /** Starts the looping tune when sound is on and stops it when it is off. */
   public static void applySettings() {
      try {
         if (tune == null) {
            // The player is made once and kept; a loop count of -1 repeats the tune for ever.
            tune = Manager.createPlayer(questMIDlet.class.getResourceAsStream("/tune.mid"), "audio/midi");
            tune.setLoopCount(-1);
         }
         if (GameConstants.settings[0]) {
            tune.start();
         } else {
            tune.stop();
         }
      } catch (Exception e) {
      }
   }

   /** Writes the save string to record 1. */
   public static void saveGame(String game) {
      try {
         SaveStore.getInstance().saveRecord(1, game);
      } catch (RecordStoreException e) {
      }
   }
}
