package quest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The game's shared state and data tables: screen metrics, settings, texts, trigger rows and the
 * progress that the save string holds.
 */
public class GameConstants {
   public static int screenWidth = 176;
   public static int screenHeight = 208;
   public static int centerX;
   public static int centerY;
   public static int viewCols;
   public static int viewRows;
   /** Sound and vibration. */
   public static boolean[] settings = new boolean[]{true, true};

   /** Glyph codes are indices into charset; the space, 75, is the word break. */
   public static final String charset = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,!?:;'-()/*# ";
   public static byte[] glyphWidths = new byte[charset.length()];
   /** The font cell of each code: lower case shares the upper-case cells. */
   public static byte[] glyphIndex = new byte[charset.length()];
   public static int textWidth;
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

   /** Help and level texts for MainMenu.TextPanel. */
   public static String[] infoTexts = new String[]{
      "<bc HELP|<-- Walk with 2, 4, 6, 8 or the pad.|<-- A hand in the corner marks a spot to use. Fire or 5 there opens a door; elsewhere it opens the pack.|<-- In the pack 4 and 6 choose an item; fire uses it on the spot. The hand picks up, talks and presses.|<-- # pauses. Quit keeps the game for Continue.|",
      "<bc LEVELS|<nc The hall|<-- Your start. The old man, a sign, the throne and the cellar door.|<nc The garden|<-- A key in the grass and an old well.|<nc The cellar|<-- A keypad and a chest.|"};

   /** Messages, lines and hints, as glyph codes: 16, 42 and 43 are the intro frame, 44 + map the
    *  map's hint, 56 the ending. */
   public static byte[][] texts = new byte[57][];
   /**
    * 48, 49 and 50 are 44 plus maps 4, 5 and 6, the maps' hints.
    */
   private static final int[] textPlaces = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 16, 42, 43, 48, 49, 50, 56};
   private static final String[] textSource = new String[]{
      "The cellar door is locked.", "You found a key.", "Nothing more here.", "A shining gem!",
      "Old man: the cellar code is 1912. Bring the crown to the throne.",
      "The well takes the gem and gives a coin.", "The chest opens: a crown!", "The throne waits.",
      "The chest is locked.", "Bring the crown to the throne of the hall.", "QUEST", "Press a key",
      "Try the doors.", "Look about the garden.", "The old man knows the code.", "The End. Well done!"};

   /**
    * Trigger rows: kind, zone, direction (-1 any), map, then by kind: door (0) map, direction, x,
    * y, required items, message; pick-up (1) flag, message, message once taken, item; speech (2)
    * line; code lock (3) item, -1 for the sign; item use (4) item, result, message, flag, gate
    * flag, gate value.
    */
   public static int[][] triggers = new int[][]{
      {0, 2, 0, 4, 5, 0, 40, 130},
      {0, 4, -1, 4, 6, 2, 100, 60, 1, 0},
      {2, 3, -1, 4, 4},
      {3, 6, -1, 4, -1},
      {1, 5, -1, 4, 17, 3, 2, 7},
      {4, 7, -1, 4, 11, 11, 7, -1},
      {0, 2, -1, 5, 4, 1, 170, 130},
      {1, 3, -1, 5, 1, 1, 2, 1},
      {1, 5, -1, 5, 17, 3, 2, 7},
      {4, 4, -1, 5, 7, 8, 5, 18},
      {0, 2, -1, 6, 4, 3, 100, 190},
      {3, 3, -1, 6, 0},
      {1, 5, -1, 6, 17, 3, 2, 7},
      {4, 4, -1, 6, 8, 11, 6, -1, 19, 1},
      {4, 4, -1, 6, 8, 8, 8, -1, 19, 0}};

   /** Key, press action, release action: 1 left, 2 right, 3 up, 4 down. */
   public static int[][] keyTable = new int[][]{
      {Canvas.KEY_NUM4, 1, 0}, {Canvas.KEY_NUM6, 2, 0}, {Canvas.KEY_NUM2, 3, 0}, {Canvas.KEY_NUM8, 4, 0},
      {-3, 1, 0}, {-4, 2, 0}, {-1, 3, 0}, {-2, 4, 0}};
   public static int keyAction;

   public static String savedGame = "";
   public static int activeEvent = -1;
   public static int lives;
   public static boolean ending;
   public static boolean loading;
   /**
    * Map 4 is the first of levelOrder and the map a new game starts on.
    */
   public static int currentMap = 4;
   /** The map that holds item 7 now, -1 once it is taken; picked in turn from levelOrder. */
   public static int hiddenItemMap = -1;
   public static int[] levelOrder = new int[]{4, 5, 6};
   public static int levelOrderIndex;
   /**
    * CodePanel sets flag 19 on a right code; the last two item-use rows of map 6 are gated on it
    * being 1 or 0.
    */
   public static byte[] flags = new byte[20];
   public static byte[] inventory = new byte[12];
   public static int itemCount;
   public static int inventoryCursor;
   public static boolean inventoryOpen;
   public static int messageId = -1;
   public static int idleTimer = -1;
   public static int pendingPortal = -1;
   public static int playerX;
   public static int playerY;
   /** The player's direction: 0 right, 1 left, 2 down, 3 up. */
   public static int direction;
   public static boolean useSavedPos;
   public static int savedX;
   public static int savedY;
   public static int cameraX;
   public static int cameraY;
   public static int mapPixelWidth;
   public static int mapPixelHeight;
   /** How far right of the view's left edge the player stands. */
   public static int[] startScroll = new int[]{78};
   public static int tilesPerRow = 4;

   static {
      for (int code = 0; code < charset.length(); code++) {
         // Codes 0 to 35 are digits and upper case. From 36 on, 26 is taken off, so 'a' (36) uses
         // cell 10 with 'A', and '.' (62) uses cell 36.
         glyphIndex[code] = (byte) (code < 36 ? code : code - 26);
         // Narrow punctuation is 2 pixels wide, the space 3, every other glyph 5.
         glyphWidths[code] = (byte) (".,!:;'".indexOf(charset.charAt(code)) >= 0 ? 2 : code == 75 ? 3 : 5);
      }
      // Every text starts empty, so an id no source string fills draws nothing.
      for (int i = 0; i < texts.length; i++) {
         texts[i] = new byte[0];
      }
      // textPlaces and textSource run in step: the i-th string goes to text id textPlaces[i], so
      // both must keep the same length.
      for (int i = 0; i < textPlaces.length; i++) {
         String text = textSource[i];
         texts[textPlaces[i]] = new byte[text.length()];
         for (int pos = 0; pos < text.length(); pos++) {
            // A character missing from charset gets indexOf's -1 as its code.
            texts[textPlaces[i]][pos] = (byte) charset.indexOf(text.charAt(pos));
         }
      }
   }
}
