/*
 * Builds the game's main menu as a list of action codes, draws each row from a glyph table, and
 * routes key presses either to the row cursor or to a paged text panel. showMenu rebuilds the list
 * for one of four modes, and paintContent, called on each tick of the RepaintThread started by the
 * constructor, paints either the text panel or the rows. keyPressed moves the cursor or turns
 * pages, and activateItem carries out the chosen action: starting or resuming a MapScene,
 * switching mode, flipping a setting in GameConstants, or saving and exiting. pendingSelection
 * remembers the row that opened a sub-mode so that returning to mode 0 puts the cursor back on it.
 * inputEnabled is cleared after each cursor move and set again by the next paint, so at most one
 * move counts per frame.
 */
package quest.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import quest.GameConstants;
import quest.questMIDlet;
import quest.level.MapScene;
import quest.screen.BaseCanvas;
import quest.screen.MainScreen;

public class MainMenu extends MainScreen {
   private questMIDlet midlet;
   private MapScene game;
   private String[] labels;
   private int selected;
   private boolean inputEnabled;
   /**
    * Action codes of the visible rows in display order; drawItem also uses each code as the row
    * index into labelData.
    */
   private int[] itemActions;
   private String[] itemLabels;
   private int itemCount;
   private boolean hasSave;
   private boolean inSubmenu;
   private boolean inSettings;
   public static final int MODE_NEW = 0;
   public static final int MODE_CONTINUE = 1;
   public static final int MODE_SETTINGS = 2;
   public static final int MODE_HELP = 3;
   private static final int ACTION_NEW_GAME = 0;
   private static final int ACTION_OPTIONS = 1;
   private static final int ACTION_HELP = 2;
   private static final int ACTION_LEVELS = 3;
   private static final int ACTION_QUIT = 4;
   private static final int ACTION_CONTINUE = 5;
   private static final int ACTION_TOGGLE_SOUND = 6;
   private static final int ACTION_TOGGLE_VIBRATION = 7;
   private static final int ACTION_BACK = 8;
   /**
    * Each inner array is one label as glyph indices for MapScene.drawText, indexed by action code;
    * rows 9 and 10 are reached only through the toggle codes 6 and 7 plus 3.
    */
   private static final byte[][] labelData = new byte[][]{{74, 38, 28, 26, 55, 75, 34, 29, 40, 26}, {38, 39, 46, 34, 34}, {39, 38, 37, 38, 49, 52}, {38, 75, 39, 40, 38, 29, 40, 26, 37, 37, 31}, {28, 51, 45, 38, 30}, {39, 40, 38, 30, 38, 36, 32, 34, 42, 52}, {33, 28, 43, 35, 75, 30, 26}, {28, 34, 27, 40, 26, 46, 34, 55, 75, 30, 26}, {74, 26, 33, 26, 30}, {33, 28, 43, 35, 75, 74, 31, 42}, {28, 34, 27, 40, 26, 46, 34, 55, 75, 74, 31, 42}};
   private RepaintThread repaintThread;
   private TextPanel subScreen = null;
   /**
    * Row that showMenu(0) restores; set to 0 when a game is started or resumed, otherwise to the
    * row that opened a sub-mode.
    */
   private int pendingSelection;
   /**
    * Static, so the menu and every TextPanel share one phase, and it flips on every
    * drawDecorations call from either.
    */
   private static int blinkPhase = 0;

   public MainMenu(questMIDlet midlet, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
      this.labels = new String[6];
      this.selected = 0;
      this.inputEnabled = true;
      this.itemCount = 0;
      this.hasSave = false;
      this.inSubmenu = false;
      this.inSettings = false;
      this.repaintThread = null;
      this.pendingSelection = 0;
      this.midlet = midlet;
      this.game = null;
      // Must run before the repaint thread starts, because resetItems allocates itemActions, which
      // paintContent indexes.
      this.showMenu(0);
      this.repaintThread = new RepaintThread(this, 100);
      this.repaintThread.start();
   }

   /**
    * Mode 0 is the main list, 1 the two setting toggles, and 2 and 3 text panels built from
    * infoTexts[1] and infoTexts[0]; any other value leaves an empty list and no panel.
    */
   public void showMenu(int mode) {
      this.resetItems();
      this.subScreen = null;
      this.hasSave = false;
      this.inSubmenu = false;
      this.inSettings = false;
      if (mode == 0) {
         // A running game that has asked for the menu counts as resumable even when savedGame is
         // still empty.
         if (this.game != null && this.game.isMenuRequested()) {
            this.hasSave = true;
         }

         if (this.hasSave || GameConstants.savedGame.length() > 0) {
            this.addItem(ACTION_CONTINUE);
         }

         this.addItem(ACTION_NEW_GAME);
         this.addItem(ACTION_OPTIONS);
         this.addItem(ACTION_HELP);
         this.addItem(ACTION_LEVELS);
         this.addItem(ACTION_QUIT);
         // resetItems has just set selected to 0, so only mode 0 restores the remembered row; the
         // other modes start on row 0.
         this.selected = this.pendingSelection;
      } else if (mode == 1) {
         this.inSettings = true;
         this.addItem(ACTION_TOGGLE_SOUND);
         this.addItem(ACTION_TOGGLE_VIBRATION);
      } else if (mode == 2) {
         this.inSubmenu = true;
         // The panel shows 8 lines per page with a 12-pixel line pitch.
         this.setSubScreen(new TextPanel(GameConstants.infoTexts[1], 8, 12));
      } else if (mode == 3) {
         this.inSubmenu = true;
         this.setSubScreen(new TextPanel(GameConstants.infoTexts[0], 9, 12));
      }

   }

   public void paintContent(Graphics graphics) {
      try {
         this.inputEnabled = true;
         questMIDlet.clearScreen(graphics, 0);
         graphics.setColor(16777215);
         if (this.subScreen != null) {
            this.subScreen.paint(graphics);
            return;
         }

         // Centres the rows vertically at 17 pixels each plus one extra 17-pixel row, e.g. a
         // 208-pixel screen with 6 items gives (208 - 102 - 17) / 2 = 44, and row 2's frame then
         // sits at 44 + 34 + 9 = 87.
         int top = (GameConstants.screenHeight - this.itemCount * 17 - 17) / 2;

         int row;
         for(row = 0; row < this.itemCount; ++row) {
            // Alternate rows use the frame pair 98/99 at x 15 or 30, and the selected row adds 2
            // to its frame number.
            int parity = row % 2;
            int offset = 0;
            if (this.selected == row) {
               BaseCanvas.drawFrame(graphics, 98 + parity + 2, offset, 15 + parity * 15, top + row * 17 + 8 + 1);
            } else {
               BaseCanvas.drawFrame(graphics, 98 + parity, offset, 15 + parity * 15, top + row * 17 + 8 + 1);
            }

            int action = this.itemActions[row];
            // settings items switch to their "off" label when the option is disabled
            if (action == ACTION_TOGGLE_SOUND) {
               // Sound off turns code 6 into 9, and vibration off turns 7 into 10.
               action = GameConstants.settings[0] ? action : action + 3;
            }

            if (action == ACTION_TOGGLE_VIBRATION) {
               action = GameConstants.settings[1] ? action : action + 3;
            }

            graphics.setColor(0);
            this.drawItem(graphics, action, parity, row, top, offset);
         }

         // Both decorations are drawn in settings mode, only the first in the main list.
         if (this.inSettings) {
            drawDecorations(graphics, true, true);
         } else {
            drawDecorations(graphics, true, false);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Odd rows start their text at x 34; even rows end it at x 97, so with textWidth 40 the text
    * starts at 57.
    */
   private void drawItem(Graphics graphics, int label, int parity, int row, int top, int offset) {
      byte[] glyphs = labelData[label];
      if (parity == 1) {
         MapScene.drawText(graphics, glyphs, 34 + offset, offset + top + row * 17 + 17 - 2, 80, true);
      } else {
         // This call with false comes before the read of GameConstants.textWidth that the
         // right-aligned x on the next line depends on.
         MapScene.drawText(graphics, glyphs, 90, 0, 80, false);
         MapScene.drawText(graphics, glyphs, 97 + offset - GameConstants.textWidth, offset + top + row * 17 + 17 - 2, 80, true);
      }

   }

   /**
    * Keys 5, -5 and * activate the row or turn the page forward, 2 or -1 move up or turn back, and
    * 8 or -2 move down or turn forward.
    */
   public void keyPressed(int keyCode) {
      if (this.inputEnabled) {
         // # returns to the main list from a panel or settings; it matches none of the codes
         // tested below, so nothing else happens for it.
         if (keyCode == Canvas.KEY_POUND && (this.subScreen != null || this.inSubmenu || this.inSettings)) {
            this.showMenu(0);
         }

         if (keyCode != Canvas.KEY_NUM5 && keyCode != -5 && keyCode != Canvas.KEY_STAR) {
            if (keyCode != Canvas.KEY_NUM2 && keyCode != -1) {
               if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                  if (this.subScreen != null) {
                     this.subScreen.nextPage();
                  } else {
                     // The cursor wraps, e.g. with 6 rows it goes from 5 back to 0.
                     ++this.selected;
                     if (this.selected >= this.itemCount) {
                        this.selected = 0;
                     }

                     this.inputEnabled = false;
                  }
               }
            } else if (this.subScreen != null) {
               this.subScreen.previousPage();
            } else {
               --this.selected;
               if (this.selected < 0) {
                  this.selected = this.itemCount - 1;
               }

               this.inputEnabled = false;
            }
         } else if (this.subScreen != null) {
            this.subScreen.nextPage();
         } else {
            this.activateItem(this.selected);
         }

      }
   }

   /**
    * Maps the row's action code to its effect; sub-modes are opened through showMenu, so the next
    * paint draws the new list.
    */
   private void activateItem(int item) {
      switch(this.itemActions[item]) {
      case ACTION_NEW_GAME:
         this.pendingSelection = 0;
         if (this.game != null) {
            // The previous scene is released before a fresh one replaces it.
            this.game.release();
         }

         this.game = null;
         GameConstants.activeEvent = -1;
         GameConstants.lives = 4;
         this.game = new MapScene(this.midlet, this);
         // ending is cleared only after resetGame, immediately before the new scene is shown.
         this.game.resetGame();
         GameConstants.ending = false;
         this.midlet.setScreen(this.game);
         break;
      case ACTION_OPTIONS:
         this.pendingSelection = this.selected;
         this.showMenu(1);
         break;
      case ACTION_HELP:
         this.pendingSelection = this.selected;
         this.showMenu(3);
         break;
      case ACTION_LEVELS:
         this.pendingSelection = this.selected;
         this.showMenu(2);
         break;
      case ACTION_QUIT:
         // savedGame is written out before notifyDestroyed ends the application.
         questMIDlet.saveGame(GameConstants.savedGame);
         this.midlet.notifyDestroyed();
         break;
      case ACTION_CONTINUE:
         this.pendingSelection = 0;
         if (this.game != null) {
            // A scene still held by the menu is resumed as it is; otherwise a new one is built
            // from savedGame.
            this.game.clearMenuRequest();
            this.midlet.setScreen(this.game);
         } else {
            this.game = new MapScene(this.midlet, this);
            MapScene.loadState(GameConstants.savedGame);
            // enterAt receives the position and direction read from GameConstants after loadState
            // has run.
            this.game.enterAt(GameConstants.playerX, GameConstants.playerY, GameConstants.direction);
            this.midlet.setScreen(this.game);
         }
         break;
      case ACTION_TOGGLE_SOUND:
         GameConstants.settings[0] = !GameConstants.settings[0];
         // Only the sound setting is followed by applySettings; vibration is just flipped.
         questMIDlet.applySettings();
         break;
      case ACTION_TOGGLE_VIBRATION:
         GameConstants.settings[1] = !GameConstants.settings[1];
         break;
      case ACTION_BACK:
         this.showMenu(0);
      }

   }

   public void onLeave() {
   }

   /**
    * There is no bounds check against the 7-slot arrays; mode 0 adds at most six items and mode 1
    * two.
    */
   private void addItem(int action) {
      this.itemActions[this.itemCount] = action;
      ++this.itemCount;
   }

   private void setSubScreen(TextPanel panel) {
      this.subScreen = panel;
   }

   /**
    * New arrays each time, so no action code from the previous mode survives.
    */
   private void resetItems() {
      this.itemCount = 0;
      this.itemLabels = new String[7];
      this.itemActions = new int[7];
      this.selected = 0;
   }

   public static void drawDecorations(Graphics graphics, boolean showLeft, boolean showRight) {
      // The left frame's y therefore alternates between screenHeight - 6 and screenHeight - 5 on
      // successive calls, giving a one-pixel bob.
      blinkPhase = 1 - blinkPhase;
      if (showLeft) {
         BaseCanvas.drawFrame(graphics, 102, 0, 9, GameConstants.screenHeight - 6 + blinkPhase);
      }

      if (showRight) {
         BaseCanvas.drawFrame(graphics, 103, 0, GameConstants.screenWidth - 15, GameConstants.screenHeight - 7);
      }

   }

   /**
    * Splits a '|'-separated text into formatted lines, at most 50 slots, and shows them a page at
    * a time.
    */
   public class TextPanel {
      private int lineCount;
      private int linesPerPage;
      private int pageCount;
      private int lineSpacing;
      private int pageIndex = 0;
      private byte ALIGN_LEFT = 0;
      private byte ALIGN_CENTER = 1;
      private byte ALIGN_RIGHT = 2;
      private byte STYLE_PLAIN = 0;
      private byte STYLE_BOLD = 1;
      public Font plainFont;
      public Font boldFont;
      private int maxLines = 50;
      private int lineHeight = 16;
      private String[] lines;
      private byte[] alignments;
      private byte[] styles;
      /**
       * Each entry holds STYLE_PLAIN or STYLE_BOLD and picks the font in paint.
       */
      private byte[] boldFlags;

      public TextPanel(String text, int linesPerPage, int lineSpacing) {
         this.lines = new String[this.maxLines];
         this.alignments = new byte[this.maxLines];
         this.boldFlags = new byte[this.maxLines];
         this.plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
         String rest = text;

         int indexOf;
         int count;
         // Entries are separated by '|'; an entry starting with '<' carries a four-character format prefix
         for(count = 0; (indexOf = rest.indexOf(124)) != -1 && count <= this.maxLines; rest = String.valueOf(rest.toCharArray(), indexOf + 1, rest.length() - indexOf - 1)) {
            if (rest.charAt(0) == '<') {
               // In a prefix, '-' at position 2 makes the entry a plain, left-aligned paragraph
               // that is wrapped by cutLine.
               if (rest.charAt(2) == '-') {
                  String remaining = String.valueOf(rest.toCharArray(), 4, indexOf - 4);
                  // wrap the entry over as many lines as it needs
                  do {
                     this.lines[count] = this.cutLine(remaining);
                     this.boldFlags[count] = this.STYLE_PLAIN;
                     this.alignments[count] = this.ALIGN_LEFT;
                     // Exactly the cut characters are dropped before the trim, so a space at the
                     // cut point leads the next piece and is trimmed there.
                     remaining = String.valueOf(remaining.toCharArray(), this.lines[count].length(), remaining.length() - this.lines[count].length());
                     this.lines[count] = this.lines[count].trim();
                     ++count;
                  } while (remaining.length() != 0);
               } else {
                  // For instance "<nc>Hello|" gives "Hello", centred by the 'c' at position 2 and
                  // plain by the 'n' at position 1; any other letter at position 1 makes it bold.
                  this.lines[count] = String.valueOf(rest.toCharArray(), 4, indexOf - 4);
                  if (rest.charAt(2) == 'c') {
                     this.alignments[count] = this.ALIGN_CENTER;
                  } else if (rest.charAt(1) == 'r') {
                     this.alignments[count] = this.ALIGN_RIGHT;
                  } else {
                     this.alignments[count] = this.ALIGN_LEFT;
                  }

                  if (rest.charAt(1) == 'n') {
                     this.boldFlags[count] = this.STYLE_PLAIN;
                  } else {
                     this.boldFlags[count] = this.STYLE_BOLD;
                  }

                  ++count;
               }
            } else {
               // An entry without '<' is stored whole as a plain, left-aligned line.
               this.lines[count] = String.valueOf(rest.toCharArray(), 0, indexOf);
               this.boldFlags[count] = this.STYLE_PLAIN;
               this.alignments[count] = this.ALIGN_LEFT;
               ++count;
            }
         }

         this.lineCount = count;
         this.linesPerPage = linesPerPage;
         // With 17 lines and 8 per page this gives 16 / 8 + 1 = 3 pages; 16 lines give 2.
         this.pageCount = (count - 1) / linesPerPage + 1;
         this.lineSpacing = lineSpacing;
         this.pageIndex = 0;
      }

      // Cuts at the last space within the first characters, or keeps the whole text if it fits or
      // there is no space
      private String cutLine(String text) {
         char[] chars = text.toCharArray();
         int cut = 0;
         int maxColumn = 18;

         // The scan stops after position 19, so only spaces at indices up to 19 can be cut points;
         // e.g. a 30-character text with spaces at 5 and 12 is cut to its first 12 characters.
         for(int pos = 0; pos < chars.length; ++pos) {
            if (chars[pos] == ' ') {
               cut = pos;
            }

            if (pos > maxColumn) {
               break;
            }
         }

         // A text of 19 characters or fewer has chars.length <= maxColumn + 1, and a space only at
         // index 0 leaves cut at 0.
         if (cut == 0 || chars.length <= maxColumn + 1) {
            // A text no longer than a cut line, or with no space in range, is kept whole, which also
            // ends the wrapping loop.
            cut = chars.length;
         }

         return String.valueOf(text.toCharArray(), 0, cut);
      }

      public void paint(Graphics graphics) {
         int first = this.pageIndex * this.linesPerPage;

         int index;
         for(int row = 0; row < this.linesPerPage; ++row) {
            index = row + first;
            if (index < this.lineCount) {
               if (this.boldFlags[index] == this.STYLE_PLAIN) {
                  graphics.setFont(this.plainFont);
               } else {
                  graphics.setFont(this.boldFont);
               }

               byte[] glyphs = this.toGlyphIndices(this.lines[index]);
               int x = 3;
               MapScene.drawText(graphics, glyphs, 0, 0, 160, false);
               if (this.alignments[index] == this.ALIGN_CENTER) {
                  // Centring uses the textWidth left by the drawText call with false above.
                  x = (GameConstants.screenWidth - GameConstants.textWidth) / 2;
               } else if (this.alignments[index] == this.ALIGN_RIGHT) {
                  x = GameConstants.screenWidth - GameConstants.textWidth - 3;
               }

               // The baseline is (row + 1) * lineSpacing, so with a pitch of 12 the first row sits
               // at y 12.
               MapScene.drawTextLines(graphics, glyphs, x, row * this.lineSpacing + this.lineSpacing, 160, true, 5);
            }
         }

         // The left decoration stays while later pages remain and is hidden on the last one.
         MainMenu.drawDecorations(graphics, this.pageIndex != this.pageCount - 1, true);
      }

      public byte[] toGlyphIndices(String text) {
         byte[] glyphs = new byte[text.length()];
         int length = text.length();

         for(int pos = 0; pos < length; ++pos) {
            char ch = text.charAt(pos);
            // A character missing from the charset gives indexOf -1, stored as the byte -1.
            glyphs[pos] = (byte)GameConstants.charset.indexOf(ch);
         }

         return glyphs;
      }

      /**
       * Paging is clamped at both ends rather than wrapping.
       */
      public void previousPage() {
         if (this.pageIndex != 0) {
            --this.pageIndex;
         }

      }

      public void nextPage() {
         if (this.pageIndex + 1 < this.pageCount) {
            ++this.pageIndex;
         }

      }
   }
}
