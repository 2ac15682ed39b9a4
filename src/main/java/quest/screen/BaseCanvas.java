package quest.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import quest.questMIDlet;

/** The full-screen canvas under every screen, and the drawing of framed images by id. */
public abstract class BaseCanvas extends Canvas {
   /**
    * Rows of id, image (an index into questMIDlet.images), x, y, width and height of frame 0;
    * frame n lies n widths to the right. Image 0 is the interface sheet, image 1 the map sheet
    * or, at the ending, the end picture, image 2 the font, image 3 the selected menu rows.
    */
   private static final short[][] frames = new short[][]{
      {45, 0, 0, 0, 12, 12},
      {61, 0, 0, 12, 99, 11},
      {91, 0, 0, 23, 99, 11},
      {62, 0, 0, 34, 14, 47},
      {92, 0, 14, 34, 14, 47},
      {90, 0, 28, 34, 12, 4},
      {102, 0, 40, 34, 6, 5},
      {103, 0, 46, 34, 10, 6},
      {98, 0, 0, 81, 130, 16},
      {99, 0, 0, 97, 130, 16},
      {100, 3, 0, 0, 130, 16},
      {101, 3, 0, 16, 130, 16},
      {94, 2, 0, 0, 7, 6},
      {1, 1, 0, 0, 20, 34},
      {11, 1, 0, 34, 20, 20},
      {12, 1, 0, 54, 20, 20},
      {13, 1, 0, 74, 20, 20},
      {88, 1, 0, 0, 176, 208},
      {89, 1, 0, 208, 53, 60}};

   protected BaseCanvas() {
      // Full screen, so the canvas covers the whole screen.
      this.setFullScreenMode(true);
   }

   /** Cuts the w by h tiles that used names from a sheet of perRow tiles a row starting at x, y;
    *  the result is indexed by tile number. */
   public Image[] splitFrames(Image sheet, int perRow, int x, int y, int w, int h, byte[] used) {
      int count = 0;
      for (int i = 0; i < used.length; i++) {
         // count is the largest tile number plus one, so tiles are indexed by number: used 0, 3, 3
         // gives four slots with 1 and 2 null.
         count = Math.max(count, used[i] + 1);
      }
      Image[] tiles = new Image[count];
      for (int i = 0; i < used.length; i++) {
         int tile = used[i];
         // A tile named more than once is cut only once.
         if (tiles[tile] == null) {
            // With 4 tiles a row and 20-pixel tiles, tile 5 is cut at x + 20, y + 20.
            tiles[tile] = Image.createImage(sheet, x + tile % perRow * w, y + tile / perRow * h, w, h, 0);
         }
      }
      return tiles;
   }

   private static short[] frameRow(int id) {
      for (int i = 0; i < frames.length; i++) {
         if (frames[i][0] == id) {
            return frames[i];
         }
      }
      // An unknown id gives null, and both drawing methods then draw nothing.
      return null;
   }

   /** Draws frame number frame of id with its top left corner at x, y. */
   public static void drawFrame(Graphics graphics, int id, int frame, int x, int y) {
      short[] row = frameRow(id);
      if (row != null) {
         // Anchor 20 is TOP | LEFT. Frame n starts n widths right: frame 1 of id 62 (14 wide)
         // starts at 14, where id 92 lies.
         graphics.drawRegion(questMIDlet.images[row[1]], row[2] + frame * row[4], row[3], row[4], row[5], 0, x, y, 20);
      }
   }

   /**
    * Draws a part of id's sheet: rect is {cell row, rows, cell column, x offset, width, row
    * height}; the part starts cell row row heights down and cell column plus frame of id's frame
    * widths across.
    */
   public static void drawSprite(Graphics graphics, int id, int frame, int x, int y, int[] rect) {
      short[] row = frameRow(id);
      if (row != null) {
         graphics.drawRegion(questMIDlet.images[row[1]], row[2] + (rect[2] + frame) * row[4] + rect[3],
               row[3] + rect[0] * rect[5], rect[4], rect[1] * rect[5], 0, x, y, 20);
      }
   }
}
