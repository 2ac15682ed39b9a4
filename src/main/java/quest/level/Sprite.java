package quest.level;

import javax.microedition.lcdui.Graphics;

import quest.GameConstants;
import quest.screen.BaseCanvas;

/**
 * A map object: a frame of its type drawn at its place, a script of steps that moves and animates
 * it, and the contacts it had this frame.
 */
public class Sprite {
   /**
    * Scripts as steps of x move, y move and frame: 0-1 walk right, 2 up, 3 down, 4-5 left (the
    * left frames are drawn 5 on), 6-11 turns, 12 the flicker of a looping object.
    */
   private static final byte[][] scripts = new byte[][]{
      {4, 0, 7},
      {4, 0, 9},
      {0, -2, 0, 0, -2, 1, 0, -2, 2, 0, -2, 1},
      {0, 2, 4, 0, 2, 5, 0, 2, 6, 0, 2, 5},
      {-4, 0, 7},
      {-4, 0, 9},
      {0, 0, 5, 0, 0, 8},
      {0, 0, 5},
      {0, 0, 1},
      {0, 0, 8},
      {0, 0, 8, 0, 0, 5},
      {0, 0, 8, 0, 0, 1},
      {0, 0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 1}};
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   protected int halfWidth;
   protected byte type;
   protected int frame;
   protected boolean finished;
   private byte layer;
   private Dialog dialog;
   private int script = -1;
   private int step;
   private int loops;
   private boolean looping;
   private int[][] contacts = new int[8][];
   private int contactCount;

   /** Type is the frame id it is drawn with; layer orders the drawing, higher first. */
   public Sprite(byte type, byte layer, byte width, byte height, int x, int y, Dialog dialog) {
      this.type = type;
      this.layer = layer;
      this.width = width;
      this.height = height;
      this.halfWidth = width / 2;
      this.x = x;
      this.y = y;
      this.dialog = dialog;
   }

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

   public byte getType() {
      return type;
   }

   public boolean isFinished() {
      return finished;
   }

   /** Within a tile of the view. */
   public boolean isNear() {
      // The margin of 20 pixels is one tile, the size getCell divides by.
      return x + width >= GameConstants.cameraX - 20 && x <= GameConstants.cameraX + GameConstants.screenWidth + 20
            && y + height >= GameConstants.cameraY - 20 && y <= GameConstants.cameraY + GameConstants.screenHeight + 20;
   }

   /** Only sprites that can touch meet each other. */
   public boolean canTouch() {
      return false;
   }

   public boolean collidesWith(Sprite other) {
      // The tests are strict, so sprites whose edges only meet do not collide.
      return x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
   }

   public void clearContacts() {
      contactCount = 0;
   }

   /** Adds a contact of this frame: the other sprite's getContactData. */
   public void addContact(int[] contact) {
      // Past eight contacts in a frame, further ones are dropped until clearContacts.
      if (contactCount < contacts.length) {
         contacts[contactCount++] = contact;
      }
   }

   public int getContactCount() {
      return contactCount;
   }

   public int[] getContact(int index) {
      return contacts[index];
   }

   /** Answers this frame's contacts. */
   public void answerContacts() {
      // The base sprite only remembers its place; the contacts themselves are not read here.
      savePosition();
   }

   /** Publishes the place as the remembered one. */
   public void savePosition() {
      GameConstants.savedX = x;
      GameConstants.savedY = y;
   }

   public int[] getContactData() {
      return new int[]{type, 0};
   }

   public byte getLayer() {
      return layer;
   }

   /** Plays one step of the script; at its end the script repeats while loops remain, else it
    *  stops and a sprite that does not loop is finished. */
   public void updateScript() {
      if (script == -1) {
         return;
      }
      byte[] steps = scripts[script];
      // step indexes bytes, three to a step, so a pass ends when it reaches the script's length.
      x += steps[step];
      y += steps[step + 1];
      frame = steps[step + 2];
      step += 3;
      if (step == steps.length) {
         step = 0;
         // With loops at -1 it is never counted down, so the script repeats for ever.
         if (loops == 0) {
            script = -1;
            // finished becomes true only when a script ends on a sprite that does not loop.
            finished = !looping;
         } else if (loops > 0) {
            loops--;
         }
      }
   }

   /** Starts a script once, unless it is already playing. */
   public void setScript(byte number) {
      // Setting the playing script again leaves its step as it is rather than restarting it.
      if (script != number) {
         setScriptLoop(number, 0);
      }
   }

   public boolean hasScript() {
      return script != -1;
   }

   /** Starts a script that repeats loops more times, or for ever with -1. */
   public void setScriptLoop(byte number, int loops) {
      script = number;
      step = 0;
      this.loops = loops;
   }

   /** A looping sprite stays when its script ends. */
   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   public void setFrame(byte frame) {
      this.frame = frame;
   }

   public int getFrame() {
      return frame;
   }

   /** The attribute of the tile under a pixel; 1 is walkable, and outside the map is not. */
   public int getCell(int px, int py) {
      // Outside the map counts as attribute 0, so the map's edges block like walls.
      if (px < 0 || py < 0 || px >= GameConstants.mapPixelWidth || py >= GameConstants.mapPixelHeight) {
         return 0;
      }
      // Tiles are 20 pixels square: pixel 45, 30 lies in tile 2, 1.
      return dialog.tileAttribute(px / 20, py / 20);
   }

   public void draw(Graphics g, int x, int y) {
      BaseCanvas.drawFrame(g, type, frame, x, y);
   }
}
