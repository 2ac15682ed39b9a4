package quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quest.Emulator.current;
import static quest.Emulator.enter;
import static quest.Emulator.keys;
import static quest.Emulator.pause;
import static quest.Emulator.waitFor;
import static quest.level.MapScene.addItem;
import static quest.level.MapScene.hasItem;

import org.junit.BeforeClass;
import org.junit.Test;

import quest.level.MapScene;
import quest.screens.MainMenu;

/** Doors, the pack and its triggers, the code panel, the hidden item, the ending. */
public class TriggerTest {
   private static final int FIRE = 53;
   private static final int RIGHT = 54;
   private static final int OTHER = 48;
   private static questMIDlet midlet;

   @BeforeClass
   public static void boot() {
      midlet = Emulator.start();
   }

   private static boolean introShown(MapScene scene) {
      return (Emulator.render(scene)[90 * GameConstants.screenWidth + 35] & 0xFFFFFF) == 0xFFFFDD;
   }

   @Test
   public void aDoorTakesThePlayerOnlyWithItsItems() {
      MapScene scene = Emulator.newGame(midlet);
      enter(scene, 4, 105, 220, 2);
      waitFor(() -> GameConstants.pendingPortal == 4);
      keys(FIRE);
      assertEquals(0, GameConstants.messageId);
      assertEquals(4, GameConstants.currentMap);
      assertFalse(GameConstants.inventoryOpen);
      keys(OTHER);
      addItem((byte) 1);
      keys(FIRE);
      waitFor(() -> GameConstants.currentMap == 6 && GameConstants.playerX == 100 && GameConstants.playerY == 60);
      assertEquals(2, GameConstants.direction);
   }

   @Test
   public void thePackPicksUpOnceSpeaksAndShowsTheSign() {
      MapScene scene = Emulator.newGame(midlet);
      enter(scene, 5, 175, 40, 2);
      waitFor(() -> GameConstants.pendingPortal == 3);
      keys(FIRE);
      assertTrue(GameConstants.inventoryOpen);
      keys(RIGHT);
      assertEquals(0, GameConstants.inventoryCursor);
      keys(FIRE);
      assertTrue(hasItem((byte) 1));
      assertEquals(1, GameConstants.messageId);
      keys(OTHER, FIRE, FIRE);
      assertEquals(2, GameConstants.messageId);
      assertEquals(2, GameConstants.itemCount);
      keys(OTHER, FIRE, RIGHT, RIGHT);
      assertEquals(1, GameConstants.inventoryCursor);
      keys(52, 52);
      assertEquals(0, GameConstants.inventoryCursor);
      keys(FIRE, OTHER);
      // The old man's line shows; the pad closes it and does not walk.
      enter(scene, 4, 55, 40, 2);
      keys(FIRE, FIRE);
      assertEquals(4, GameConstants.messageId);
      keys(RIGHT);
      assertEquals(-1, GameConstants.messageId);
      assertEquals(55, GameConstants.playerX);
      enter(scene, 4, 155, 20, 2);
      assertFalse(introShown(scene));
      keys(FIRE, FIRE);
      assertTrue(introShown(scene));
      keys(OTHER);
      assertFalse(introShown(scene));
   }

   @Test
   public void theRightCodeOpensTheChest() {
      MapScene scene = Emulator.newGame(midlet);
      enter(scene, 6, 35, 100, 2);
      keys(FIRE, FIRE, 49, 50, 51, 52);
      pause(1500);
      assertEquals(0, GameConstants.flags[19]);
      keys(FIRE, FIRE, 49, 57, 42);
      assertEquals(0, GameConstants.flags[19]);
      keys(FIRE);
      assertTrue(GameConstants.inventoryOpen);
      keys(FIRE, 49, 57, 49, 50);
      assertEquals(1, GameConstants.flags[19]);
      pause(1500);
      addItem((byte) 8);
      enter(scene, 6, 175, 100, 2);
      keys(FIRE, RIGHT, FIRE);
      assertTrue(hasItem((byte) 11));
      assertFalse(hasItem((byte) 8));
      assertEquals(6, GameConstants.messageId);
   }

   @Test
   public void theHiddenItemMovesOnOnlyOnceItLeavesThePack() {
      MapScene scene = Emulator.newGame(midlet);
      int map = GameConstants.hiddenItemMap;
      int order = map - 4;
      assertEquals(map, GameConstants.levelOrder[order]);
      int[][] spots = {{35, 180}, {175, 200}, {105, 210}};
      enter(scene, map, spots[order][0], spots[order][1], 2);
      assertEquals(0, GameConstants.flags[17]);
      keys(FIRE, FIRE, OTHER);
      assertTrue(hasItem((byte) 7));
      assertEquals(-1, GameConstants.hiddenItemMap);
      enter(scene, 5, 105, 180, 2);
      assertEquals(-1, GameConstants.hiddenItemMap);
      assertEquals(1, GameConstants.flags[17]);
      keys(FIRE, RIGHT, FIRE);
      assertFalse(hasItem((byte) 7));
      assertTrue(hasItem((byte) 8));
      assertEquals(1, GameConstants.flags[18]);
      enter(scene, 4, 110, 150, 2);
      assertEquals(GameConstants.levelOrder[(order + 1) % 3], GameConstants.hiddenItemMap);
   }

   @Test
   public void theEndingPlaysThroughAndAKeyReturnsToTheMenu() {
      MapScene scene = Emulator.newGame(midlet);
      addItem((byte) 11);
      GameConstants.flags[18] = 1;
      enter(scene, 4, 105, 10, 3);
      keys(FIRE, RIGHT, FIRE);
      assertEquals(7, GameConstants.messageId);
      assertFalse(GameConstants.ending);
      GameConstants.flags[19] = 1;
      keys(OTHER, FIRE, RIGHT, FIRE);
      assertTrue(GameConstants.ending);
      waitFor(() -> questMIDlet.images[1] != null && questMIDlet.images[1].getHeight() == 268);
      assertEquals(0, GameConstants.flags[18]);
      GameConstants.savedGame = "\u0004";
      keys(OTHER);
      assertTrue(current() instanceof MainMenu);
      assertEquals("", GameConstants.savedGame);
   }
}
