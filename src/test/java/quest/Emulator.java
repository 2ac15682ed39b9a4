package quest;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import quest.level.MapScene;
import quest.screen.MainScreen;
import quest.screens.MainMenu;

/** Starts the game in MicroEmulator's headless host and plays keys into it. */
public final class Emulator {
   private Emulator() {
   }

   /** Boots the host, with the game's classes shared with the tests, and waits for the title. */
   public static questMIDlet start() {
      // A system class loader shares GameConstants' statics between the game and the tests.
      Headless.main(new String[]{"--appclassloader", "system", "quest.questMIDlet"});
      waitFor(() -> current() != null);
      return (questMIDlet) MIDletBridge.getCurrentMIDlet();
   }

   public static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   public static Displayable current() {
      // No MIDlet is running before the host starts or after one ends, and then this is null.
      return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
   }

   /** Presses and releases each key in turn, leaving the screen a few frames after each. */
   public static void keys(int... codes) {
      for (int code : codes) {
         // The same display gets the release even when the press ended the MIDlet.
         DisplayAccess display = display();
         display.keyPressed(code);
         display.keyReleased(code);
         // The game's frames need time to react to each key before the next one.
         pause(250);
      }
   }

   /** Holds a key until the condition holds, then releases it. */
   public static void hold(int code, java.util.function.BooleanSupplier until) {
      display().keyPressed(code);
      try {
         waitFor(until);
      } finally {
         // The release is in finally, so a timeout does not leave the key held for later tests.
         display().keyReleased(code);
      }
   }

   /** A new main menu shown as TitleScreen shows it. */
   public static MainMenu menu(questMIDlet midlet) {
      MainMenu menu = new MainMenu(midlet, true, true, false);
      midlet.setScreen(menu);
      waitFor(() -> current() == menu);
      return menu;
   }

   /** New Game from a new menu, with the intro frame closed. */
   public static MapScene newGame(questMIDlet midlet) {
      GameConstants.savedGame = "";
      menu(midlet);
      // 53 is key 5, which picks the first row.
      keys(53);
      waitFor(() -> current() instanceof MapScene);
      // 48 is key 0, which closes the intro frame.
      keys(48);
      return (MapScene) current();
   }

   /** Places the player as a door does and waits until it stands there. */
   public static void enter(MapScene scene, int map, int x, int y, int direction) {
      GameConstants.currentMap = map;
      scene.enterAt(x, y, direction);
      // The test goes on only once the player stands at the new place.
      waitFor(() -> GameConstants.playerX == x && GameConstants.playerY == y);
      pause(250);
   }

   /** One frame of a screen, as RGB pixels. */
   public static int[] render(MainScreen screen) {
      // A mutable offscreen image, so the frame can be read back as pixels.
      Image image = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight);
      screen.paintContent(image.getGraphics());
      int[] pixels = new int[GameConstants.screenWidth * GameConstants.screenHeight];
      image.getRGB(pixels, 0, GameConstants.screenWidth, 0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
      return pixels;
   }

   public static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   /** Waits up to ten seconds for a condition that frames or keys bring about. */
   public static void waitFor(java.util.function.BooleanSupplier condition) {
      // Polls every 20 ms and fails with an AssertionError after ten seconds.
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         pause(20);
      }
   }
}
