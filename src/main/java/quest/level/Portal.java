package quest.level;

import javax.microedition.lcdui.Graphics;

import quest.GameConstants;

public class Portal extends Sprite {
	private byte targetMap;
	private int variant;
    private byte contactLayer;

    /** A map object that carries the map it leads to. */
    public Portal(byte type, byte layer, byte width, byte height,
                  int x, int y, Dialog dialog, byte targetMap, int variant) {
        super(type, layer, width, height, x, y, dialog);
        this.targetMap = targetMap;
        this.variant = variant;
    }

	public boolean isStatic() {
		return !finished;
	}

    /** On contact, a portal to map 11 picks its layer from the contact's
     *  vertical position; any other portal becomes the pending target. */
    public void rememberPosition() {
        for (int i = 0; i < getRowCount(); i++) {
            int[] row = getRow(i);
            if (row != null && row[1] == 1) {
                if (targetMap == 11) {
                    // Contact below the portal's top gives layer 9, otherwise 2; getLayer
                    // returns it for map-11 portals.
                    if (row[3] > y) {
                        contactLayer = 9;
                    } else {
                        contactLayer = 2;
                    }
                } else {
                    // Other portals publish their destination for MapScene's fire handling.
                    GameConstants.pendingPortal = targetMap;
                }
            }
        }
    }

    public int[] getExtraData() {
        // Type, target map and variant are returned in that order.
        return new int[]{type, targetMap, variant};
    }

    public byte getLayer() {
        if (targetMap == 11) {
            return contactLayer;
        }
        return super.getLayer();
    }

    /** Only portals to map 11 are drawn. */
	public void draw(Graphics g, int x, int y) {
		if (targetMap == 11) {
            super.draw(g, x, y);
		}
	}
}
