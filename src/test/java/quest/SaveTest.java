/*
 * Checks that a game paused and quit is written to the record store and rebuilt by Continue after
 * the emulator starts again, and that the save string round trip keeps a negative flag byte and
 * the inventory.
 */
package quest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quest.Emulator.current;
import static quest.Emulator.keys;
import static quest.Emulator.waitFor;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import quest.level.MapScene;

/** The save string, its write at Quit, and Continue after a restart. */
public class SaveTest {
   @Test
   public void quitStoresTheGameAndContinueAfterARestartRebuildsIt() {
      questMIDlet midlet = Emulator.start();
      MapScene scene = Emulator.newGame(midlet);
      Emulator.enter(scene, 5, 175, 40, 1);
      // Keys 5, 5 and 0 act on the spot there; the checks after the restart expect item 1 to be
      // held.
      keys(53, 53, 48);
      // Pausing fills savedGame, which is copied with the flags and inventory to compare after the
      // restart.
      keys(35);
      String saved = GameConstants.savedGame;
      byte[] flags = GameConstants.flags.clone();
      byte[] inventory = GameConstants.inventory.clone();
      // Continue, New Game, Options, Help, Levels, Quit: up wraps to Quit.
      keys(-1, 53);
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);

      // A new start: nothing of the game is left but the record store.
      GameConstants.savedGame = "";
      GameConstants.currentMap = 4;
      Arrays.fill(GameConstants.flags, (byte) 0);
      Arrays.fill(GameConstants.inventory, (byte) -1);
      GameConstants.itemCount = 0;
      Emulator.start();
      assertEquals(saved, GameConstants.savedGame);
      // Key 0 leaves the title and key 5 picks Continue, the first row while a save exists.
      keys(48, 53);
      waitFor(() -> current() instanceof MapScene);
      // Entered at 175, 40, the player comes back at 176, 48.
      waitFor(() -> GameConstants.playerX == 176 && GameConstants.playerY == 48);
      assertEquals(5, GameConstants.currentMap);
      assertEquals(1, GameConstants.direction);
      assertTrue(MapScene.hasItem((byte) 1));
      assertEquals(flags[1], GameConstants.flags[1]);
      assertArrayEquals(inventory, GameConstants.inventory);
   }

   @Test
   public void theSaveStringKeepsNegativeBytes() {
      Emulator.start();
      GameConstants.currentMap = 6;
      GameConstants.playerX = 123;
      GameConstants.playerY = 87;
      GameConstants.direction = 3;
      GameConstants.flags[3] = -2;
      byte[] inventory = new byte[]{0, 11, 8, -1, -1, -1, -1, -1, -1, -1, -1, -1};
      System.arraycopy(inventory, 0, GameConstants.inventory, 0, inventory.length);
      GameConstants.itemCount = 3;
      // The string is built from the shared state set above.
      String save = new MapScene(null, null).saveState();
      // Wiping these proves loadState restores them rather than finding them unchanged.
      GameConstants.flags[3] = 0;
      Arrays.fill(GameConstants.inventory, (byte) 0);
      MapScene.loadState(save);
      assertEquals(6, GameConstants.currentMap);
      // Saved at 123, 87, the player comes back at 126, 88, while the map, direction, flags and
      // inventory come back exactly.
      assertEquals(126, GameConstants.playerX);
      assertEquals(88, GameConstants.playerY);
      assertEquals(3, GameConstants.direction);
      assertEquals(-2, GameConstants.flags[3]);
      assertEquals(3, GameConstants.itemCount);
      assertArrayEquals(inventory, GameConstants.inventory);
   }
}
