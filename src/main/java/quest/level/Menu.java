/*
 * Moves the player sprite from GameConstants.keyAction and publishes its position and facing back
 * to GameConstants on every update. Repeating the same action takes a step, starting a movement
 * script only where getCell reports 1 at probe points beside, above or below the sprite. A new
 * action first plays a turning script and changes choice, so a held key turns once and then walks.
 * A choice of 0 to 3 means right, left, down and up, tied to actions 2, 1, 4 and 3.
 */
package quest.level;

import javax.microedition.lcdui.Graphics;

import quest.GameConstants;
import quest.screen.BaseCanvas;

public class Menu extends Sprite {
	/**
	 * Facing from 0 to 3; it also indexes iconOffsets, so draw needs it in that range.
	 */
	private int choice = 1;
    /**
     * The action the sprite last answered: equal to keyAction means keep walking, different means
     * turn first.
     */
    private int lastInput = 1;
    private int cursorRow = 0;
    private int menuTop = 8;
    private int selected = 0;
    private int pageIndex = 0;
    private int hoverIndex = 0;
    private int animFrame = 0;
    /**
     * When true, draw uses frames 5 further on.
     */
    private boolean leftSide = false;
	/**
	 * Horizontal offset of marker frame 90 for each facing.
	 */
	private int[] iconOffsets = { 5, 0, 3, 3 };
    /**
     * Alternates between 0 and 1 on each horizontal step, choosing script 0 or 1 to the right and
     * 4 or 5 to the left.
     */
    private int toggle = 0;

	/** A sprite that turns and moves with the key actions; choice is one of
	 *  four directions. */
	public Menu(byte type, byte layer, byte width, byte height,
				int x, int y, Dialog dialog, int choice) {
		super(type, layer, width, height, x, y, dialog);
		this.choice = choice;
		setLooping(true);
		// applyChoice sets lastInput to the action for this facing, so the first update with that
		// action walks instead of turning.
		applyChoice();
	}

    /** Turns or steps according to the current key action and publishes the
     *  position and direction. */
    public void updateScript() {
        // Repeating the same action also resets the idle counter; turns do not.
        if (lastInput == GameConstants.keyAction) {
            GameConstants.idleTimer = -1;
            lastInput = GameConstants.keyAction;
            switch (GameConstants.keyAction) {
                case 1:
                    leftSide = true;
                    toggle = 1 - toggle;
                    // A left step probes one point at the left edge, 6 pixels above the bottom.
                    if (getCell(x, y + height - 6) == 1) {
                        setScript((byte) (4 + toggle));
                    }
                    break;
                case 2:
                    leftSide = false;
                    toggle = 1 - toggle;
                    if (getCell(x + width, y + height - 6) == 1) {
                        setScript((byte) toggle);
                    }
                    break;
                case 3:
                    leftSide = false;
                    // Up needs three clear probes 16 pixels above the bottom, at the centre and 4
                    // pixels in from each side; down probes the same columns 6 pixels below the
                    // bottom.
                    if (getCell(x + halfWidth, y + height - 16) == 1
                            && getCell(x + 4, y + height - 16) == 1
                            && getCell(x + width - 4, y + height - 16) == 1) {
                        setScript((byte) 2);
                    }
                    break;
                case 4:
                    leftSide = false;
                    if (getCell(x + halfWidth, y + height + 6) == 1
                            && getCell(x + 4, y + height + 6) == 1
                            && getCell(x + width - 4, y + height + 6) == 1) {
                        setScript((byte) 3);
                    }
                    break;
            }
        } else if (lastInput == 2 && GameConstants.keyAction == 1) {
            leftSide = true;
            setScript((byte) 6);
            lastInput = GameConstants.keyAction;
            choice = 1;
        } else if (lastInput == 1 && GameConstants.keyAction == 2) {
            leftSide = false;
            setScript((byte) 6);
            lastInput = GameConstants.keyAction;
            choice = 0;
        } else if ((lastInput == 1 || lastInput == 2) && GameConstants.keyAction == 4) {
            leftSide = false;
            setScript((byte) 7);
            lastInput = GameConstants.keyAction;
            choice = 2;
        } else if ((lastInput == 1 || lastInput == 2) && GameConstants.keyAction == 3) {
            leftSide = false;
            setScript((byte) 8);
            lastInput = GameConstants.keyAction;
            choice = 3;
        } else if ((lastInput == 3 || lastInput == 4) && GameConstants.keyAction == 1) {
            leftSide = true;
            setScript((byte) 9);
            lastInput = GameConstants.keyAction;
            choice = 1;
        } else if ((lastInput == 3 || lastInput == 4) && GameConstants.keyAction == 2) {
            leftSide = false;
            setScript((byte) 9);
            lastInput = GameConstants.keyAction;
            choice = 0;
        } else if (lastInput == 3 && GameConstants.keyAction == 4) {
            leftSide = false;
            setScript((byte) 10);
            lastInput = GameConstants.keyAction;
            choice = 2;
        } else if (lastInput == 4 && GameConstants.keyAction == 3) {
            leftSide = false;
            setScript((byte) 11);
            lastInput = GameConstants.keyAction;
            choice = 3;
        }
        // Published on every update, whether or not the sprite moved, before the base class
        // advances the script.
        GameConstants.playerX = x;
        GameConstants.playerY = y;
        GameConstants.direction = choice;
        super.updateScript();
    }

	public boolean canTouch() {
		return true;
	}

	public int[] getContactData() {
		// Portal.answerContacts treats 1 in the second slot as this sprite and compares the y in
		// the fourth slot with its own.
		return new int[] { type, 1, choice, y, height };
	}

	/** The current direction. */
	public int getChoice() {
		return choice;
	}

    /** Sets the mirror flag, last key action and frame for the current
     *  direction. */
	private void applyChoice() {
		// A choice outside 0 to 3 leaves lastInput and frame unchanged.
		leftSide = false;
		if (choice == 0) {
            lastInput = 2;
			frame = 8;
		} else if (choice == 1) {
			leftSide = true;
            lastInput = 1;
			frame = 8;
		} else if (choice == 2) {
            lastInput = 4;
			frame = 5;
		} else if (choice == 3) {
            lastInput = 3;
			frame = 1;
		}
	}

	public void draw(Graphics g, int x, int y) {
        // Left-facing frames are 5 past the current one; the marker is drawn first at y + 34, so
        // the sprite frame lies over it.
        int shown = getFrame();
		if (leftSide) {
            shown += 5;
		}
        BaseCanvas.drawFrame(g, 90, 0, x + this.iconOffsets[choice], y + 34);
		BaseCanvas.drawFrame(g, this.type, shown, x, y);
	}
}
