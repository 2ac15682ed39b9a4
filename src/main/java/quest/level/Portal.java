package quest.level;

import javax.microedition.lcdui.Graphics;

import quest.GameConstants;

public class Portal extends Sprite {
	private byte zone;
	private int variant;
    private byte contactLayer;

    /** A map object that marks a trigger zone. */
    public Portal(byte type, byte layer, byte width, byte height,
                  int x, int y, Dialog dialog, byte zone, int variant) {
        super(type, layer, width, height, x, y, dialog);
        this.zone = zone;
        this.variant = variant;
    }

	public boolean canTouch() {
		return !finished;
	}

    /** On contact, a portal of zone 11 picks its layer from the contact's
     *  vertical position; any other portal becomes the pending target. */
    public void answerContacts() {
        for (int i = 0; i < getContactCount(); i++) {
            int[] row = getContact(i);
            if (row != null && row[1] == 1) {
                if (zone == 11) {
                    // Contact below the portal's top gives layer 9, otherwise 2; getLayer
                    // returns it for zone-11 portals.
                    if (row[3] > y) {
                        contactLayer = 9;
                    } else {
                        contactLayer = 2;
                    }
                } else {
                    // Other portals publish their zone for MapScene's fire handling.
                    GameConstants.pendingPortal = zone;
                }
            }
        }
    }

    public int[] getContactData() {
        // Type, zone and variant are returned in that order.
        return new int[]{type, zone, variant};
    }

    public byte getLayer() {
        if (zone == 11) {
            return contactLayer;
        }
        return super.getLayer();
    }

    /** Only portals of zone 11 are drawn. */
	public void draw(Graphics g, int x, int y) {
		if (zone == 11) {
            super.draw(g, x, y);
		}
	}
}
