/*
 * Loads one level's packed tile map and object placements from bundled resources, turns the
 * placements into sprites, and draws both every frame. The constructor runs loadGlobal and then
 * loadLevel to fill the type table, tile attributes, palette, tile grid and object records, and
 * only then calls createSprites, which reads them. The rawData buffer is shared between both
 * loaders and decodeTile, and each loader clears it when it succeeds. During play, drawMap paints
 * tiles under a pixel scroll position, paintSprites updates, collides and draws the nearby
 * sprites, and the small methods pass calls to sprite 0 or to message state in GameConstants.
 */
package quest.level;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import quest.GameConstants;
import quest.questMIDlet;

public class Dialog
{
    private int levelNo;
    private int mapWidth;
    private int mapHeight;
    private int objectCount;
    private byte[][] tiles;
    private int[] objectData;
    private byte[] tilePalette = new byte[16];
    private byte[] tileAttributes;
    private byte[][] objectTable;
    private byte[] rawData;
    private Sprite[] sprites;
    private int[] cellOffsets;
    private int[] screenX;
    private int[] screenY;

    public Dialog(int p_levelNo)
    {
	levelNo = p_levelNo;
	screenX = new int[GameConstants.viewCols];
	screenY = new int[GameConstants.viewRows];
	// Each entry is the pixel start of a 20-pixel cell, so entry 3 holds 60.
	cellOffsets = new int[GameConstants.viewRows];
	for (int i = 0; i < cellOffsets.length; i++)
	    cellOffsets[i] = i * 20;
	loadGlobal();
	loadLevel();
	GameConstants.mapPixelWidth = mapWidth * 20;
	GameConstants.mapPixelHeight = mapHeight * 20;
	sprites = createSprites();
	// A hidden map is chosen only while none is set and item 7 is not held. It comes from
	// levelOrder, and the index wraps after three entries.
	if (GameConstants.hiddenItemMap == -1 && !MapScene.hasItem((byte) 7))
	{
	    GameConstants.hiddenItemMap = GameConstants.levelOrder[GameConstants.levelOrderIndex++];
	    if (GameConstants.levelOrderIndex == 3)
		GameConstants.levelOrderIndex = 0;
	}
	// Flag 17 is 0 only on the chosen map and 1 on every other map.
	if (GameConstants.hiddenItemMap == p_levelNo)
	    GameConstants.flags[17] = 0;
	else
	    GameConstants.flags[17] = 1;
	// If the background image is missing, the exception is swallowed and images[1] keeps its
	// previous value.
	try
	{
	    String s = "/l" + (p_levelNo + 1) + ".png";
	    questMIDlet.images[1] = Image.createImage(s);
	}
	catch (Exception e)
	{
	}
    }

    // Loads the current level tile grid and the object records.
    private boolean loadLevel()
    {
	InputStream is = null;
	int i;
	int j;

	String s = "/level" + (levelNo + 1) + ".bin";
	try
	{
	    is = this.getClass().getResourceAsStream(s);
	    if (is == null)
		return false;
	    DataInputStream in = new DataInputStream(is);
	    byte header[] = new byte[19];
	    in.readFully(header);
	    // Header layout: width, height, object count, then the 16 palette entries at offsets 3 to
	    // 18.
	    mapWidth = header[0];
	    mapHeight = header[1];
	    objectCount = header[2];
	    for (i = 0; i < 16; i++)
		tilePalette[i] = header[i + 3];
	    // Two tiles per byte; an odd width times height leaves the last cell alone in a byte.
	    rawData = new byte[(mapWidth * mapHeight + 1) / 2];
	    in.readFully(rawData);
	    tiles = new byte[mapWidth][mapHeight];
	    for (i = 0; i < mapHeight; i++)
	    {
		for (j = 0; j < mapWidth; j++)
		    tiles[j][i] = decodeTile(j, i);
	    }
	    // Each object record is 5 bytes: type, x high, x low, y high, y low. The tile bytes are no
	    // longer needed, so the buffer is reused for them.
	    rawData = new byte[objectCount * 5];
	    objectData = new int[objectCount * 3];
	    in.readFully(rawData);
	    i = 0;
	    for (j = 0; j < objectCount; j++)
	    {
		objectData[i++] = rawData[j * 5 + 0];
		// Low bytes are made unsigned, but high bytes stay signed. For example, bytes 1 and -56
		// give x = 256 + 200 = 456.
		int k = rawData[j * 5 + 2];
		if (k < 0)
		    k += 256;
		int l = rawData[j * 5 + 4];
		if (l < 0)
		    l += 256;
		objectData[i++] = rawData[j * 5 + 1] * 256 + k;
		objectData[i++] = rawData[j * 5 + 3] * 256 + l;
	    }
	    is.close();
	    rawData = null;
	    return true;
	}
	catch (Exception e)
	{
	    return false;
	}
	finally
	{
	    // On success the stream is closed a second time here. On a missing resource or a read
	    // error, false is returned and the affected fields may be left partly filled.
	    if (is != null)
		try
		{
		    is.close();
		}
		catch (IOException localIOException)
		{
		}
	}
    }

    // Loads the shared object table and the tile attributes.
    private boolean loadGlobal()
    {
	InputStream is = null;
	int k = 0;
	String s = "/global.bin";
	try
	{
	    is = getClass().getResourceAsStream(s);
	    if (is == null)
		return false;
	    DataInputStream in = new DataInputStream(is);
	    byte header[] = new byte[2];
	    in.readFully(header);
	    byte typeCount = header[0];
	    byte attributeCount = header[1];
	    // Each type row holds four bytes, and byte 3 is the kind that createSprites switches on.
	    rawData = new byte[typeCount * 4];
	    in.readFully(rawData);
	    objectTable = new byte[typeCount][4];
	    for (int i = 0; i < typeCount; i++)
	    {
		for (int j = 0; j < 4; j++)
		    objectTable[i][j] = rawData[k++];
	    }
	    tileAttributes = new byte[attributeCount];
	    in.readFully(tileAttributes);
	    k = 0;
	    for (int i = 0; i < attributeCount; i++)
		tileAttributes[i] = tileAttributes[k++];
	    is.close();
	    rawData = null;
	    return true;
	}
	catch (Exception e)
	{
	    return false;
	}
	finally
	{
	    if (is != null)
		try
		{
		    is.close();
		}
		catch (IOException localIOException)
		{
		}
	}
    }

    // Reads one tile's 4-bit value from the packed map data.
    private byte decodeTile(int x, int y)
    {
	int i = (y * mapWidth + x) / 2;
	// An even cell index gives 2 passes and an odd one gives 1, so even cells read the high nibble
	// and odd cells read the low one. For a byte of 163, one pass gives 163 - 10*16 = 3, and a
	// second pass gives 10.
	int j = 2 - ((y * mapWidth + x) - i * 2);
	byte byte0 = 0;
	int k = rawData[i];
	if (k < 0)
	    k = 256 + k;
	for (int i1 = 0; i1 < j; i1++)
	{
	    byte0 = (byte) (k / 16);
	    byte b1 = (byte) (k - byte0 * 16);
	    k = byte0;
	    byte0 = b1;
	}
	return byte0;
    }

    // Draws the visible tiles of the level.
    public void drawMap(Graphics g, int x, int y)
    {
	// x and y are pixel scroll offsets. For x = 45, drawing starts at tile column 2 and shifts
	// every column 5 pixels left.
	int k = x / 20;
	int i1 = y / 20;
	int j2 = x - k * 20;
	int k2 = y - i1 * 20;
	for (int j1 = 0; j1 < GameConstants.viewCols; j1++)
	    screenX[j1] = cellOffsets[j1] - j2;
	for (int j1 = 0; j1 < GameConstants.viewRows; j1++)
	    screenY[j1] = cellOffsets[j1] - k2;
	for (int j1 = 0; j1 < GameConstants.viewCols; j1++)
	{
	    for (int i2 = 0; i2 < GameConstants.viewRows; i2++)
		try
		{
		    // Cells past the map edge throw out of bounds and are skipped by the empty catch.
		    g.drawImage(questMIDlet.tileImages[tilePalette[tiles[j1 + k][i2 + i1]]], screenX[j1], screenY[i2], Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e)
		{
		}
	}
    }

    // Instantiates menu, portal, or generic sprites for the current level.
    public Sprite[] createSprites()
    {
	Sprite[] sprites1 = new Sprite[objectCount];
	for (int i1 = 0; i1 < objectCount; i1++)
	{
	    // The record's type byte indexes objectTable directly, and the sprite receives it as a
	    // 1-based id (i2 + 1).
	    int i2 = objectData[i1 * 3];
	    if (objectTable[i2][3] == 1)
	    {
		int j = objectData[i1 * 3 + 1];
		int k = objectData[i1 * 3 + 2];
		int l = 2;
		// With a saved position, the player appears at the stored coordinates and facing instead
		// of the map's placement, which otherwise defaults to direction 2.
		if (GameConstants.useSavedPos)
		{
		    j = GameConstants.playerX;
		    k = GameConstants.playerY;
		    l = GameConstants.direction;
		}
		sprites1[i1] = new Menu((byte) (i2 + 1), objectTable[i2][0], objectTable[i2][1], objectTable[i2][2], j, k, this, l);
		// The camera starts on the player and 68 pixels above, and the position is recorded again
		// in savedX and savedY.
		GameConstants.savedX = j;
		GameConstants.savedY = k;
		GameConstants.cameraX = GameConstants.savedX;
		GameConstants.cameraY = GameConstants.savedY - 68;
	    }
	    else if (objectTable[i2][3] == 2 || objectTable[i2][3] == 3 || objectTable[i2][3] == 4 || objectTable[i2][3] == 5
		    || objectTable[i2][3] == 6 || objectTable[i2][3] == 7 || objectTable[i2][3] == 8 || objectTable[i2][3] == 9
		    || objectTable[i2][3] == 10 || objectTable[i2][3] == 11)
	    {
		// Kinds 2 to 11 become portals with a fixed 9 by 9 size. They also receive their kind and
		// their index in the object list.
		sprites1[i1] = new Portal((byte) (i2 + 1), objectTable[i2][0], objectTable[i2][1], objectTable[i2][2], objectData[i1 * 3 + 1], objectData[i1 * 3 + 2], this, objectTable[i2][3], i1);
		sprites1[i1].width = 9;
		sprites1[i1].height = 9;
	    }
	    else
	    {
		// Kind 12 builds the sprite with 1 in place of table byte 0. It then uses byte 0 as a
		// looping script and byte 2, when non-zero, as the start frame. Kind 13 uses byte 0 as a
		// frame.
		sprites1[i1] = new Sprite((byte) (i2 + 1),
			objectTable[i2][3] == 12 ? (byte) 1 : objectTable[i2][0], objectTable[i2][1],
			objectTable[i2][2], objectData[i1 * 3 + 1], objectData[i1 * 3 + 2], this);
		if (objectTable[i2][3] == 12)
		{
		    sprites1[i1].setScriptLoop(objectTable[i2][0], -1);
		    if (objectTable[i2][2] != 0)
			sprites1[i1].setFrame(objectTable[i2][2]);
		}
		if (objectTable[i2][3] == 13)
		    sprites1[i1].setFrame(objectTable[i2][0]);
	    }
	}
	return sprites1;
    }

    // Returns the attribute byte for one placed tile.
    public byte tileAttribute(int p_x, int p_y)
    {
	// Tile value maps through the palette to an attribute index, the same chain drawMap uses for
	// images.
	return tileAttributes[tilePalette[tiles[p_x][p_y]]];
    }

    // Updates the active sprites, handles collisions between them and paints the nearby ones sorted by layer.
    public void paintSprites(Graphics g)
    {
	// The pending portal is reset every frame, so only contacts from this frame can set it.
	GameConstants.pendingPortal = -1;
	byte[] abyte0 = new byte[20];
	int i = 0;
	byte[] abyte1 = new byte[20];
	int j = 0;
	for (int k = 0; k < sprites.length; k++)
	{
	    if (sprites[k].isFinished())
		continue;
	    sprites[k].clearContacts();
	    // Sprite 0 is skipped here; updateMenu drives its script separately.
	    if (k != 0)
		sprites[k].updateScript();
	    if (sprites[k].isNear())
		abyte0[i++] = (byte) k;
	}
	for (int l = 0; l < i; l++)
	{
	    for (int i1 = 0; i1 < i; i1++)
	    {
		// Only pairs where both sprites can touch and are distinct are tested. A sprite that collides
		// with several others is recorded once per hit.
		if (!sprites[abyte0[l]].canTouch()
			|| !sprites[abyte0[i1]].canTouch() || l == i1
			|| !sprites[abyte0[l]].collidesWith(sprites[abyte0[i1]]))
		    continue;
		sprites[abyte0[l]].addContact(sprites[abyte0[i1]].getContactData());
		abyte1[j++] = abyte0[l];
	    }
	}
	// Contacts were cleared in the first loop, so each sprite answers only this frame's hits.
	for (int j1 = 0; j1 < j; j1++)
	    sprites[abyte1[j1]].answerContacts();
	// The bubble sort puts higher layers first, so sprites with lower values are drawn later
	// and appear on top.
	for (int k1 = 0; k1 < i; k1++)
	{
	    for (int l1 = i - 1; l1 > k1; l1--)
	    {
		if (sprites[abyte0[l1 - 1]].getLayer() < sprites[abyte0[l1]].getLayer())
		{
		    byte byte0 = abyte0[l1 - 1];
		    abyte0[l1 - 1] = abyte0[l1];
		    abyte0[l1] = byte0;
		}
	    }
	}
	for (int i2 = 0; i2 < i; i2++)
	{
	    try
	    {
		Sprite spr = sprites[abyte0[i2]];
		// Positions are world pixels made relative to the camera, and a failure in one draw is
		// swallowed so the others still paint.
		spr.draw(g, spr.getX() - GameConstants.cameraX, spr.getY() - GameConstants.cameraY);
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    public void hide()
    {
    }

    // Shows a line in the message box; the next key closes it.
    public void show(int line)
    {
	// A value of -1 means no message, which isVisible checks.
	GameConstants.messageId = line;
    }

    public boolean isVisible()
    {
	return GameConstants.messageId != -1;
    }

    public void release()
    {
	// After this call, paintSprites and the menu methods no longer have sprites to work on.
	sprites = null;
    }

    public void updateMenu()
    {
	sprites[0].updateScript();
    }

    public boolean hasMenuScript()
    {
	return sprites[0].hasScript();
    }

    public void setMenuScript(int p_script)
    {
	sprites[0].setScript((byte) p_script);
    }

    public int getMenuChoice()
    {
	// The cast needs the level's first object record to be of kind 1, so sprite 0 is a Menu.
	return ((Menu) sprites[0]).getChoice();
    }

    public byte[] getTilePalette()
    {
	// The live array is returned, so changes by a caller alter the tiles that drawMap and
	// tileAttribute use.
	return tilePalette;
    }

}
