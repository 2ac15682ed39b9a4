package quest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quest.Emulator.current;
import static quest.Emulator.keys;
import static quest.Emulator.waitFor;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import quest.level.MapScene;
import quest.screens.MainMenu;
import quest.screens.SaveStore;
import quest.screens.TitleScreen;

/** The title, the main menu, options, help and level texts, quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
   private static questMIDlet midlet;

   @BeforeClass
   public static void boot() {
      midlet = Emulator.start();
   }

   /** The screen above the blinking markers of the bottom row. */
   private static int[] upper(MainMenu menu) {
      return Arrays.copyOf(Emulator.render(menu), GameConstants.screenWidth * 190);
   }

   @Test
   public void a_titleOpensTheMenuOnAnyKey() {
      assertTrue(current() instanceof TitleScreen);
      keys(49);
      waitFor(() -> current() instanceof MainMenu);
   }

   @Test
   public void b_menuWrapsAtBothEnds() {
      Emulator.menu(midlet);
      // Up from New Game wraps to Quit, down from Quit wraps back to New Game.
      keys(-1, 56, -5);
      waitFor(() -> current() instanceof MapScene);
   }

   @Test
   public void c_optionsToggleTheTuneAndVibration() {
      MainMenu menu = Emulator.menu(midlet);
      keys(56, 53);
      int[] soundOn = upper(menu);
      keys(53);
      assertFalse(GameConstants.settings[0]);
      assertTrue(questMIDlet.tune.getState() != Player.STARTED);
      assertFalse(Arrays.equals(soundOn, upper(menu)));
      keys(42);
      assertTrue(GameConstants.settings[0]);
      assertEquals(Player.STARTED, questMIDlet.tune.getState());
      assertArrayEquals(soundOn, upper(menu));
      keys(50, 53);
      assertFalse(GameConstants.settings[1]);
      keys(35, 50, 53);
      // Back on the main list, the first row is New Game.
      waitFor(() -> current() instanceof MapScene);
   }

   @Test
   public void d_helpAndLevelTextsPageAndReturn() {
      MainMenu menu = Emulator.menu(midlet);
      keys(56, 56, 53);
      int[] first = upper(menu);
      keys(56);
      int[] second = upper(menu);
      assertFalse(Arrays.equals(first, second));
      keys(50);
      assertArrayEquals(first, upper(menu));
      keys(35, 56, 53);
      assertFalse(Arrays.equals(first, upper(menu)));
      String levels = GameConstants.infoTexts[1];
      try {
         // 17 lines at 8 a page: the third page holds the last one.
         GameConstants.infoTexts[1] = "1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|";
         keys(35, 53, 56);
         int[] page2 = upper(menu);
         keys(56);
         assertFalse(Arrays.equals(page2, upper(menu)));
         // A wrapped entry that fits stays one line, so eight entries fill one page.
         GameConstants.infoTexts[1] = "<-- a b|2|3|4|5|6|7|8|";
         keys(35, 53);
         int[] only = upper(menu);
         keys(56);
         assertArrayEquals(only, upper(menu));
      } finally {
         GameConstants.infoTexts[1] = levels;
      }
   }

   @Test
   public void e_textWrapsAtTheWidth() {
      byte[] words = GameConstants.texts[4];
      assertEquals(1, MapScene.drawText(null, words, 0, 0, 1000, false));
      assertTrue(MapScene.drawText(null, words, 0, 0, 120, false) > 1);
   }

   @Test
   public void f_quitWritesTheSavedGameAndEnds() throws Exception {
      Emulator.menu(midlet);
      GameConstants.savedGame = "\u0005saved";
      keys(-1, 53);
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
      assertEquals("\u0005saved", SaveStore.getInstance().loadRecord(1));
   }
}
