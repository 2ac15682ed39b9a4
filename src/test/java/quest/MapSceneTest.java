/*
 * Drives one booted emulator through new games and checks the start state, walking into walls with
 * the camera stopping at the map's edges, the zone marker in pendingPortal, the idle hint, pausing
 * with # and resuming, and a small map's last tile. Each test starts its own New Game through
 * Emulator, so the tests share the MIDlet and the static GameConstants but not a scene. Key codes
 * are the MIDP digit codes: 48 is 0, 50 is 2, 52 is 4, 53 is 5, 54 is 6, 56 is 8 and 35 is #.
 */
package quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static quest.Emulator.current;
import static quest.Emulator.hold;
import static quest.Emulator.keys;
import static quest.Emulator.pause;
import static quest.Emulator.waitFor;

import org.junit.BeforeClass;
import org.junit.Test;

import quest.level.Dialog;
import quest.level.MapScene;
import quest.screens.MainMenu;

/** A new game, walking, the zone highlight, the hint, pause. */
public class MapSceneTest {
   /**
    * Booted once for the class; every test reuses it and the state GameConstants keeps between
    * tests.
    */
   private static questMIDlet midlet;

   @BeforeClass
   public static void boot() {
      midlet = Emulator.start();
   }

   /** Waits until the player has stood still for a few frames. */
   private static void settle() {
      int x;
      int y;
      // Samples the position 300 ms apart and returns once two samples agree, so a player still
      // walking keeps it looping.
      do {
         x = GameConstants.playerX;
         y = GameConstants.playerY;
         pause(300);
      } while (x != GameConstants.playerX || y != GameConstants.playerY);
   }

   @Test
   public void newGameStartsOnMap4UnderTheIntroEvenAfterAPlayedGame() {
      // The second pass runs after the first has moved to map 5, set flag 1 and added item 1, so
      // it checks that New Game resets that progress.
      for (int game = 0; game < 2; game++) {
         GameConstants.savedGame = "";
         Emulator.menu(midlet);
         // With savedGame empty, key 5 picks New Game.
         keys(53);
         waitFor(() -> current() instanceof MapScene);
         assertEquals(4, GameConstants.currentMap);
         assertEquals(1, GameConstants.itemCount);
         assertEquals(0, GameConstants.inventory[0]);
         assertEquals(0, GameConstants.flags[1]);
         // The intro frame takes the first key: the player does not move.
         keys(54);
         assertEquals(110, GameConstants.playerX);
         assertEquals(150, GameConstants.playerY);
         // Play on: another map, a flag, an item.
         Emulator.enter((MapScene) current(), 5, 40, 130, 0);
         GameConstants.flags[1] = 1;
         MapScene.addItem((byte) 1);
      }
   }

   @Test
   public void walkingTurnsMovesStopsAtWallsAndScrolls() {
      Emulator.newGame(midlet);
      hold(54, () -> GameConstants.playerX > 130);
      assertEquals(0, GameConstants.direction);
      settle();
      int x = GameConstants.playerX;
      // Once released and settled, a further pause must not move the player.
      pause(300);
      assertEquals(x, GameConstants.playerX);
      // Right to the wall: the camera stops at the map's right edge.
      hold(54, () -> GameConstants.cameraX == GameConstants.mapPixelWidth - GameConstants.screenWidth);
      hold(54, () -> GameConstants.playerX > 195);
      holdFor(54, 1000);
      // The player's frame is 20 wide, so its right edge must stay at x 224 or less after a second
      // more of pushing right.
      assertTrue(GameConstants.playerX + 20 <= 224);
      // Down to the bottom wall.
      hold(56, () -> GameConstants.direction == 2 && GameConstants.playerY > 200);
      holdFor(56, 1000);
      assertTrue(GameConstants.playerY + 34 <= 260);
      // With the player at the bottom, the camera must rest at the lowest scroll the map allows.
      assertEquals(GameConstants.mapPixelHeight - GameConstants.screenHeight, GameConstants.cameraY);
      hold(52, () -> GameConstants.direction == 1 && GameConstants.playerX < 150);
      hold(50, () -> GameConstants.direction == 3 && GameConstants.playerY < 150);
   }

   /** Holds a key for a while. */
   private static void holdFor(int key, long millis) {
      Emulator.display().keyPressed(key);
      pause(millis);
      Emulator.display().keyReleased(key);
      settle();
   }

   @Test
   public void standingOnAZoneShowsTheHighlightAndLeavingClearsIt() {
      MapScene scene = Emulator.newGame(midlet);
      Emulator.enter(scene, 4, 185, 160, 0);
      // Off every zone the marker is -1.
      assertEquals(-1, GameConstants.pendingPortal);
      hold(50, () -> GameConstants.pendingPortal == 2);
      settle();
      pause(300);
      // The marker stays at 2 while the player stands still; walking down off the zone sets it
      // back to -1.
      assertEquals(2, GameConstants.pendingPortal);
      hold(56, () -> GameConstants.pendingPortal == -1);
   }

   @Test
   public void idleShowsTheMapsHintAndAKeyClearsIt() {
      Emulator.newGame(midlet);
      // An idle player on map 4 gets hint 44 + 4 = 48, and key 0 clears it.
      waitFor(() -> GameConstants.messageId == 44 + 4);
      keys(48);
      assertEquals(-1, GameConstants.messageId);
   }

   @Test
   public void poundPausesAndContinueReturnsToTheSameGame() {
      MapScene scene = Emulator.newGame(midlet);
      hold(54, () -> GameConstants.playerX > 130);
      settle();
      int x = GameConstants.playerX;
      keys(35);
      // The # key leaves for the menu and fills savedGame; key 5 then must show the very same
      // scene object with the player where it stood.
      assertTrue(current() instanceof MainMenu);
      assertFalse(GameConstants.savedGame.length() == 0);
      keys(53);
      assertSame(scene, current());
      assertEquals(x, GameConstants.playerX);
   }

   @Test
   public void aMapOfOddSizeLoadsItsLastTile() {
      // level9.bin: 3 by 3 tiles, all 0 but the last, 3, whose attribute is 2.
      assertEquals(2, new Dialog(8).tileAttribute(2, 2));
   }
}
