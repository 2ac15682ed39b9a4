/*
 * Runs one map of the adventure as a canvas screen. The constructor computes view metrics, builds
 * a Dialog for GameConstants.currentMap with its tile images, and starts a RepaintThread that
 * drives paintContent. keyPressed routes each key by mode: intro, code prompt, ending, menu key,
 * pack or dialog cursor, then map movement. The fire key goes through checkTriggers, which moves
 * between maps, gives and swaps items, shows text or opens a CodePanel. Game state lives mostly in
 * static GameConstants fields that Menu and Portal also read and write, and saveState and
 * loadState pack that state into a string of one char per byte.
 */
package quest.level;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import quest.CodePanel;
import quest.GameConstants;
import quest.questMIDlet;
import quest.screen.BaseCanvas;
import quest.screen.MainScreen;
import quest.screens.MainMenu;
import quest.screens.RepaintThread;

/**
 * The scene controller for the adventure: it loads the map data, tracks the
 * player's progress via game flags, manages the inventory interface, and
 * draws everything.
 */
public class MapScene extends MainScreen {

    private questMIDlet midlet = null;
    private MainMenu navigator = null;
    /**
     * Set by the pound key and cleared only through clearMenuRequest; isMenuRequested reports it.
     */
    private boolean menuRequested = false;
    private boolean active = false;
    private RepaintThread repaintThread;
    private Dialog dialog;
    /**
     * Allows one pack-cursor move per painted frame: a move clears it, and paintContent sets it
     * again before drawing the map.
     */
    private boolean keyAllowed = true;
    /**
     * Horizontal distance from the camera to the player; updateCamera eases it toward
     * GameConstants.startScroll[0] by 2 pixels per frame.
     */
    private int scrollX = GameConstants.startScroll[0];
    private CodePanel prompt = null;
    private boolean promptOpen = false;
    /**
     * While true, the intro frame is drawn on top and the next key press only dismisses it.
     */
    private boolean showIntro = true;
    private boolean endImageLoaded = false;
    /**
     * Counts painted frames once GameConstants.ending is set: frames 1 to 29 flash a circle over
     * the map, 31 to 60 show the closing text, and frames above 60 show the end image.
     */
    private int fadeFrame = 0;
    private int gridColumns = 3;
    private int stepX = 1;
    /**
     * Left panel position in the ending: it stays at -60 until frame 81, then gains 3 per frame
     * through frame 103, ending at -60 + 23 × 3 = 9.
     */
    private int slideOffset = -60;

    /**
     * Metrics come first and the thread is started last, so the first paintContent call already
     * finds a Dialog to draw.
     */
    public MapScene(questMIDlet midlet, MainMenu navigator) {
        this.midlet = midlet;
        this.navigator = navigator;
        initScreenMetrics();
        loadAssets();
        repaintThread = new RepaintThread(this, 70);
        repaintThread.start();
    }

    /**
     * Rebuilds the Dialog for GameConstants.currentMap and resets scrollX, then slices /t.png into
     * 20 by 20 frames, tilesPerRow to a row, using the new dialog's palette. If the image cannot
     * be loaded, the exception is swallowed and questMIDlet.tileImages keeps its earlier value.
     */
    private void loadAssets() {
        dialog = new Dialog(GameConstants.currentMap);
        scrollX = GameConstants.startScroll[0];
        try {
            questMIDlet.tileImages = splitFrames(
                    Image.createImage("/t.png"), GameConstants.tilesPerRow, 0, 0, 20, 20,
                    this.dialog.getTilePalette());
        } catch (Exception ignored) {
        }
    }

    /** Places the player at the given position and reloads the map. */
    public void enterAt(int x, int y, int direction) {
        // loading makes paintContent return at once and the thread is stopped, so no frame is
        // drawn from a half-built Dialog.
        GameConstants.loading = true;
        repaintThread.stop();
        showIntro = false;
        GameConstants.playerX = x;
        GameConstants.playerY = y;
        GameConstants.direction = direction;
        // useSavedPos is true only while loadAssets runs, so it is seen solely during construction
        // of the new Dialog.
        GameConstants.useSavedPos = true;
        loadAssets();
        GameConstants.useSavedPos = false;
        repaintThread.start();
        GameConstants.loading = false;
    }

    /**
     * Any key resets the idle counter, so the idle hint in paintContent appears only after 37
     * frames without input. The mode checks run in a fixed order, and each of the first three ends
     * handling of the key.
     */
    public void keyPressed(int key) {
        GameConstants.idleTimer = -1;
        if (showIntro) {
            showIntro = false;
            return;
        }
        if (promptOpen) {
            // handleKey returning true closes the prompt; false keeps it open for the next key.
            if (!prompt.handleKey(key)) return;
            prompt = null;
            promptOpen = false;
            return;
        }
        // Once the ending plays, any key releases this scene, clears the saved game and goes back
        // to the first menu page.
        if (GameConstants.ending) {
            release();
            GameConstants.savedGame = "";
            navigator.showMenu(0);
            midlet.setScreen(navigator);
            return;
        }

        // Remembers whether a message was already on screen: if so, it is cleared after this key,
        // while a message set by this key's triggers stays up to be drawn.
        int oldMessage = GameConstants.messageId;

        // The pound key flags the menu request and hands over to the navigator with the current
        // state stored in GameConstants.savedGame; the scene is not released here.
        if (key == Canvas.KEY_POUND) {
            menuRequested = true;
            navigator.showMenu(0);
            GameConstants.savedGame = saveState();
            midlet.setScreen(navigator);
            return;
        }

        if (GameConstants.inventoryOpen || dialog.isVisible()) {
            // While the pack or a dialog is open, the directional pad moves
            // the cursor/just confirms.
            if (keyAllowed && (key == Canvas.KEY_NUM4 || key == -3)) {
                // Moving left past slot 0 is undone, so the cursor stays within 0 to itemCount -
                // 1, and keyAllowed then blocks further moves until the next frame.
                GameConstants.inventoryCursor--;
                if (GameConstants.inventoryCursor < 0) {
                    GameConstants.inventoryCursor++;
                }
                keyAllowed = false;
            }
            if (keyAllowed && (key == Canvas.KEY_NUM6 || key == -4)) {
                GameConstants.inventoryCursor++;
                // With itemCount 3, a cursor at 2 moves to 3 and is set back to 2.
                if (GameConstants.inventoryCursor >= GameConstants.itemCount) {
                    GameConstants.inventoryCursor--;
                }
                keyAllowed = false;
            }
        } else {
            // Map navigation: translate the real key into a scene action.
            for (int k = 0; k < GameConstants.keyTable.length; k++) {
                if (key == GameConstants.keyTable[k][0]) {
                    GameConstants.keyAction = GameConstants.keyTable[k][1];
                    break;
                }
            }
        }

        // Fire is ignored while a message is up, so the first press only dismisses the message at
        // the end of this method.
        if ((key == Canvas.KEY_NUM5 || key == -5) && GameConstants.messageId == -1) {
            boolean handled = false;
            // With kind 0, only portal triggers for the pending target and current facing are
            // tried; when none answers, the pack opens with the cursor on slot 0.
            if (!GameConstants.inventoryOpen) {
                // Try to activate whatever trigger is currently under the
                // player first; only open the pack if nothing responded.
                handled = checkTriggers(GameConstants.currentMap,
                        GameConstants.pendingPortal, GameConstants.direction, 0);
            }
            if (!handled) {
                if (!GameConstants.inventoryOpen) {
                    GameConstants.inventoryCursor = 0;
                    GameConstants.inventoryOpen = true;
                } else {
                    // inventoryOpen is cleared before this call because pick-up, code-lock and
                    // item-use triggers are skipped while it is set; kind -1 then lets the
                    // selected item act on any matching trigger.
                    GameConstants.inventoryOpen = false;
                    checkTriggers(GameConstants.currentMap,
                            GameConstants.pendingPortal, GameConstants.direction, -1);
                }
            }
        }
        if (oldMessage != -1) {
            GameConstants.messageId = -1;
        }
    }

    /**
     * Ignores which key was released: each row is assigned in turn, so with a non-empty table
     * keyAction ends as the release action of the last keyTable row.
     */
    public void keyReleased(int key) {
        for (int k = 0; k < GameConstants.keyTable.length; k++) {
            GameConstants.keyAction = GameConstants.keyTable[k][2];
        }
    }

    public void leave() {
        midlet.setScreen(navigator);
    }

    public void clearMenuRequest() {
        menuRequested = false;
    }

    public boolean isMenuRequested() {
        return menuRequested;
    }

    /**
     * Draws one frame per RepaintThread tick in a fixed layer order: map, ending flash, sprites,
     * activation marker, message box, pack bar, code prompt, then intro frame. Any exception is
     * printed and the rest of the frame is skipped.
     */
    public void paintContent(Graphics g) {
        try {
            if (GameConstants.loading || questMIDlet.images[1] == null) return;

            // idleTimer counts frames since the last key; at 36 the hint text 44 + currentMap is
            // shown (text 48 on map 4), and counting starts again from -1.
            GameConstants.idleTimer++;
            if (!showIntro && !promptOpen && GameConstants.idleTimer > 35) {
                GameConstants.messageId = 44 + GameConstants.currentMap;
                GameConstants.idleTimer = -1;
            }

            // On the first ending frame the pack is closed and flags 18 and 19, the pair that
            // allowed the final item use in checkTriggers, are cleared.
            if (GameConstants.ending) {
                if (fadeFrame == 0) {
                    GameConstants.inventoryOpen = false;
                    GameConstants.flags[18] = 0;
                    GameConstants.flags[19] = 0;
                }
                fadeFrame++;
                // Frames 31 to 60 replace the whole scene with a white screen and text 56.
                if (fadeFrame > 30 && fadeFrame <= 60) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                    drawText(g, GameConstants.texts[56], 10, 50, 100, true);
                    return;
                }
                if (fadeFrame > 60) {
                    if (!endImageLoaded) {
                        // Both map image references are dropped before end.png is created, and
                        // endImageLoaded keeps that load to a single frame.
                        questMIDlet.images[1] = null;
                        questMIDlet.tileImages = null;
                        questMIDlet.images[1] = Image.createImage("/end.png");
                        endImageLoaded = true;
                    }
                    BaseCanvas.drawFrame(g, 88, 0, 0, 0);
                    if (fadeFrame > 80 && fadeFrame < 104) {
                        slideOffset += 3;
                    }
                    // The panels appear from frame 81; the right one mirrors the left, so at the
                    // final offset of 9 it sits at screenWidth - 62.
                    if (slideOffset != -60) {
                        BaseCanvas.drawFrame(g, 89, 0, slideOffset, 0x000F);
                        BaseCanvas.drawFrame(g, 89, 1, GameConstants.screenWidth - slideOffset - 53, 0x000F);
                    }
                    return;
                }
            }

            // Reopens the pack cursor for one move, matching the keyAllowed checks in keyPressed.
            keyAllowed = true;
            dialog.updateMenu();
            // The camera is updated before the map is drawn, so the map uses this frame's
            // position.
            updateCamera();
            dialog.drawMap(g, GameConstants.cameraX, GameConstants.cameraY);

            // During ending frames 1 to 29 a circle flashes, white on even frames and red on odd
            // ones, with a bar across it from frame 2; these frames still draw the map underneath.
            if (fadeFrame > 0 && fadeFrame < 30) {
                if (fadeFrame % 2 == 0) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0xFF0000);
                }
                g.fillArc(55, GameConstants.screenHeight / 2, 30, 30, 0, 360);
                if (fadeFrame > 1) {
                    g.fillRect(0, GameConstants.screenHeight / 2 + 12, 132, 8);
                }
            }

            dialog.paintSprites(g);

            // GameConstants.pendingPortal is set by Portal.answerContacts when a contact reporting
            // 1 in its second slot, as Menu.getContactData does, reaches a portal whose zone is
            // not 11.
            if (GameConstants.pendingPortal != -1) {
                // Highlight that something can be activated nearby.
                BaseCanvas.drawFrame(g, 45, 0, 1, -1);
            }

            if (GameConstants.messageId != -1) {
                // The first pass only measures: its wrapped line count sizes the box at lines × 8
                // + 2 pixels (26 for three lines) before the second pass draws the glyphs on top.
                int lines = drawText(g,
                        GameConstants.texts[GameConstants.messageId], 5, 5, 120, false);
                g.setColor(0xFFFFFF);
                g.fillRect(2, 2, GameConstants.screenWidth - 5, lines * 8 + 2);
                g.setColor(0x000000);
                g.drawRect(2, 2, GameConstants.screenWidth - 5, lines * 8 + 2);
                g.setFont(GameConstants.font);
                drawText(g,
                        GameConstants.texts[GameConstants.messageId], 5, 5, 120, true);
            }

            if (GameConstants.inventoryOpen) {
                drawItemBar(g, GameConstants.inventoryCursor);
            }

            if (promptOpen) {
                // prompt.paint returning true closes the prompt; false keeps it and skips the
                // intro frame for this paint.
                if (!prompt.paint(g)) return;
                promptOpen = false;
                prompt = null;
            }

            if (showIntro) {
                drawMenuFrame(g, 15, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses glyph style 4, the value placed in the first slot of the sprite array.
     */
    public static int drawText(Graphics g, byte[] text, int x, int y, int maxWidth, boolean draw) {
        return drawTextLines(g, text, x, y, maxWidth, draw, 4);
    }

    /** Draws a string glyph by glyph with word wrapping and returns the
     *  number of lines used. */
    public static int drawTextLines(Graphics g, byte[] text, int x, int y, int maxWidth, boolean draw, int style) {
        int lines = 1;
        // The array holds {style, 1, glyph index, 0, glyph width, 6}, and only slots 2 and 4
        // change per glyph; each drawn glyph advances the pen by its width plus 1.
        int[] sprite = {style, 1, 0, 0, 7, 6};
        int offsetX = 0;
        for (int index = 0; index < text.length; index++) {
            if (text[index] >= 75) {
                // A character with no glyph: a space. Measure the next word
                // and wrap to a new line if it would overflow the box.
                int wordWidth = 0;
                for (int j = index + 1; j < text.length; j++) {
                    wordWidth += GameConstants.glyphWidths[text[j]];
                    if (text[j] == 75) break;
                }
                if (wordWidth + offsetX > maxWidth) {
                    offsetX = 0;
                    y += 8;
                    lines++;
                } else {
                    offsetX += 3;
                }
            } else {
                sprite[2] = GameConstants.glyphIndex[text[index]];
                sprite[4] = GameConstants.glyphWidths[text[index]];
                if (draw) {
                    BaseCanvas.drawSprite(g, 94, 0, x + offsetX, y, sprite);
                }
                offsetX += sprite[4] + 1;
            }
        }
        // Leaves the pen offset of the last line in GameConstants.textWidth.
        GameConstants.textWidth = offsetX;
        return lines;
    }

    /**
     * Shows seven 16-pixel slots 18 pixels apart along the bottom edge. Once the selection passes
     * slot 6, the window scrolls so the selection stays in the last slot: selected 9 shows items 3
     * to 9. Empty entries (-1) draw only the box, and inventory must hold at least seven entries.
     */
    public void drawItemBar(Graphics g, int selected) {
        int offset = 0;
        if (selected > 6) {
            offset = selected - 6;
        }
        for (int slot = 0; slot < 7; slot++) {
            if (selected == slot + offset) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xEEEEEE);
            }
            g.fillRect(2 + slot * 18, GameConstants.screenHeight - 17, 16, 16);
            g.setColor(0x000000);
            g.drawRect(2 + slot * 18, GameConstants.screenHeight - 17, 15, 15);
            if (GameConstants.inventory[slot + offset] != -1) {
                BaseCanvas.drawFrame(g, 45, GameConstants.inventory[slot + offset],
                        4 + slot * 18, GameConstants.screenHeight - 16);
            }
        }
    }

    /**
     * Builds the intro panel from frame 61 on top, frames 62 and 92 as left and right pieces
     * stacked 47 apart, and frame 91 at the bottom, then fills the 71 by 94 inside. The three
     * texts are placed at fixed screen positions, not relative to x and y.
     */
    public void drawMenuFrame(Graphics g, int x, int y) {
        BaseCanvas.drawFrame(g, 61, 0, x, y);
        BaseCanvas.drawFrame(g, 62, 0, x, y + 11);
        BaseCanvas.drawFrame(g, 62, 0, x, y + 47 + 11);
        BaseCanvas.drawFrame(g, 92, 0, x + 85, y + 11);
        BaseCanvas.drawFrame(g, 92, 0, x + 85, y + 47 + 11);
        BaseCanvas.drawFrame(g, 91, 0, x, y + 47 + 47 + 11);
        g.setColor(0xFFFFDD);
        g.fillRect(14 + x, y + 11, 71, 94);
        drawText(g, GameConstants.texts[42], 49, 29, 80, true);
        drawText(g, GameConstants.texts[16], 29, 44, 80, true);
        drawText(g, GameConstants.texts[43], 55, 99, 80, true);
    }

    private void updateCamera() {
        int start = GameConstants.startScroll[0];
        // Eases scrollX toward its start value by 2 per frame and stops within 2 of it: with start
        // 60, a scrollX of 65 goes to 63, then 61, then stays.
        if (scrollX - start > 2) scrollX -= 2;
        if (scrollX - start < -2) scrollX += 2;
        GameConstants.cameraX = GameConstants.playerX - scrollX;
        // The player is kept 68 pixels below the top edge where the map allows.
        GameConstants.cameraY = GameConstants.playerY - 68;
        // The camera is clamped to the map. The upper limits are applied last, so a map narrower
        // than the screen gives a negative camera position.
        if (GameConstants.cameraX < 0) GameConstants.cameraX = 0;
        if (GameConstants.cameraY < 0) GameConstants.cameraY = 0;
        if (GameConstants.cameraX > GameConstants.mapPixelWidth - GameConstants.screenWidth) {
            GameConstants.cameraX = GameConstants.mapPixelWidth - GameConstants.screenWidth;
        }
        if (GameConstants.cameraY > GameConstants.mapPixelHeight - GameConstants.screenHeight) {
            GameConstants.cameraY = GameConstants.mapPixelHeight - GameConstants.screenHeight;
        }
    }

    /** Runs trigger activations against a map. Returns true if something
     *  responded. The kind argument filters to one trigger kind (-1 = any). */
    public boolean checkTriggers(int map, int target, int direction, int kind) {
        // Trigger rows start with {kind, target, direction, map}, where direction -1 matches any
        // facing. Every matching row is tried, and handled is true if any of them answered; kind 0
        // admits only portals, and -1 admits all kinds.
        boolean handled = false;
        for (int k = 0; k < GameConstants.triggers.length; k++) {
            int[] trigger = GameConstants.triggers[k];
            if (trigger[3] != map || trigger[1] != target) continue;
            if (trigger[2] != direction && trigger[2] != -1) continue;

            // Trigger kinds: 0 door/portal, 1 pick-up, 2 speech, 3 code lock,
            // 4 item use.
            if (trigger[0] == 0 && (trigger[0] == kind || kind == -1)) {
                // Activate a portal: optionally requires key items.
                int conditionsMet = 1;
                // Portal rows hold destination map, facing, x and y at 4 to 7, required items from
                // 8 to the second-last entry, and the refusal message last. A length of 11 means
                // items at 8 and 9 and message 10.
                if (trigger.length > 8) {
                    int conditionCount = trigger.length - 9;
                    for (int conditionIndex = 0; conditionIndex < conditionCount; conditionIndex++) {
                        if (!hasItem((byte) trigger[8 + conditionIndex])) {
                            conditionsMet = 0;
                            break;
                        }
                    }
                }
                if (conditionsMet != 0) {
                    GameConstants.currentMap = trigger[4];
                    // currentMap is set first because enterAt rebuilds the Dialog from it.
                    enterAt(trigger[6], trigger[7], trigger[5]);
                } else {
                    GameConstants.messageId = trigger[trigger.length - 1];
                }
                handled = true;
            } else if (trigger[0] == 1 && !GameConstants.inventoryOpen
                    && (trigger[0] == kind || kind == -1)) {
                // Pick up an item: only while item 0 is selected.
                if (GameConstants.inventory[GameConstants.inventoryCursor] == 0) {
                    // The first pick-up shows message [5], gives item [7] once and sets flag [4];
                    // later touches see the flag at 1 and show message [6]. Picking up item 7 also
                    // sets hiddenItemMap to -1.
                    int nextMessage = trigger[5];
                    if (trigger[4] != -1 && GameConstants.flags[trigger[4]] == 1) {
                        nextMessage = trigger[6];
                    }
                    if (trigger[4] != -1 && GameConstants.flags[trigger[4]] == 0 && trigger.length == 8) {
                        addItem((byte) trigger[7]);
                        GameConstants.flags[trigger[4]] = 1;
                        if (trigger[7] == 7) {
                            GameConstants.hiddenItemMap = -1;
                        }
                    }
                    GameConstants.messageId = nextMessage;
                }
                handled = true;
            } else if (trigger[0] == 3 && !GameConstants.inventoryOpen
                    && (trigger[0] == kind || kind == -1)) {
                // Code lock; without a required item it shows the intro frame.
                if (GameConstants.inventory[GameConstants.inventoryCursor] == trigger[4]) {
                    // Selecting the item named in [4] opens a CodePanel. A row with -1 there shows
                    // the intro frame when item 0 is selected; otherwise the row does not count as
                    // handled.
                    prompt = new CodePanel(0, this);
                    promptOpen = true;
                    handled = true;
                } else if (trigger[4] == -1 && GameConstants.inventory[GameConstants.inventoryCursor] == 0) {
                    showIntro = true;
                    handled = true;
                }
            } else if (trigger[0] == 2 && (trigger[0] == kind || kind == -1)) {
                // Passive object with a line of dialogue.
                dialog.show(trigger[4]);
                handled = true;
            } else if (trigger[0] == 4 && !GameConstants.inventoryOpen
                    && GameConstants.inventory[GameConstants.inventoryCursor] == trigger[4]
                    && (trigger[0] == kind || kind == -1)) {
                // Use an item on the scenery; uses can be gated by a flag,
                // and the final pairing completes the game.
                if (trigger[4] == 11 && trigger[5] == 11
                        && GameConstants.flags[18] == 1 && GameConstants.flags[19] == 1) {
                    GameConstants.ending = true;
                } else if (trigger.length > 9 && GameConstants.flags[trigger[8]] == trigger[9]
                        || trigger.length < 9) {
                    // Swap the used item for the result and set the flag.
                    removeItem((byte) trigger[4]);
                    addItem((byte) trigger[5]);
                    GameConstants.messageId = trigger[6];
                    // Flag 14 is a counter that each use raises, 0 to 1 to 2. Once it is 2, the
                    // method returns right after the item swap and message, without moving the
                    // cursor.
                    if (trigger[7] == 14) {
                        if (GameConstants.flags[trigger[7]] >= 2) {
                            return handled;
                        }
                        GameConstants.flags[trigger[7]]++;
                    } else if (trigger[7] != -1) {
                        GameConstants.flags[trigger[7]] = 1;
                    }
                    handled = true;
                    // addItem appends, so a newly added result is the last item and the cursor
                    // lands on it.
                    GameConstants.inventoryCursor = GameConstants.itemCount - 1;
                }
            }
        }
        return handled;
    }

    /**
     * View size in 20-pixel tiles plus 2 on each axis, so a width of 132 gives 8 columns.
     */
    private void initScreenMetrics() {
        GameConstants.centerX = GameConstants.screenWidth / 2;
        GameConstants.centerY = GameConstants.screenHeight / 2;
        GameConstants.viewCols = GameConstants.screenWidth / 20 + 2;
        GameConstants.viewRows = GameConstants.screenHeight / 20 + 2;
        GameConstants.idleTimer = -1;
    }

    public void release() {
        // A scene left at the ending is released again when New Game follows.
        if (repaintThread != null) {
            repaintThread.stop();
        }
        // With images[1] null, paintContent returns at once until that image is loaded again.
        questMIDlet.images[1] = null;
        dialog = null;
        repaintThread = null;
    }

    /** Resets progress for a new game, starting on map 4. */
    public void resetGame() {
        GameConstants.currentMap = 4;
        for (int i = 0; i < GameConstants.flags.length; i++) {
            GameConstants.flags[i] = 0;
        }
        // Flag 17 starts at 1 and every other flag at 0. The pack holds only item 0, the item that
        // pick-ups and the intro lock in checkTriggers require to be selected.
        GameConstants.flags[17] = 1;
        for (int i = 0; i < GameConstants.inventory.length; i++) {
            GameConstants.inventory[i] = -1;
        }
        GameConstants.inventory[0] = 0;
        GameConstants.itemCount = 1;
        GameConstants.inventoryOpen = false;
        GameConstants.messageId = -1;
        showIntro = true;
        // The map is built again, now that map 4 and the flags are set.
        loadAssets();
    }

    /** Packs the position, progress flags and inventory into a save string. */
    public String saveState() {
        if (GameConstants.ending) {
            return "";
        }
        // Layout is 4 header bytes (map, x/10, y/10, direction), one byte per flag, the item count,
        // then one byte per inventory slot; loadState reads the same order.
        byte[] data = new byte[4 + GameConstants.flags.length + 1 + GameConstants.inventory.length];
        int pos = 0;
        data[pos++] = (byte) GameConstants.currentMap;
        // Coordinates are stored in tens of pixels, so a playerX of 137 is saved as 13 and loaded
        // back as 136; quotients outside -128 to 127 wrap in the byte cast.
        data[pos++] = (byte) (GameConstants.playerX / 10);
        data[pos++] = (byte) (GameConstants.playerY / 10);
        data[pos++] = (byte) GameConstants.direction;
        for (int k = 0; k < GameConstants.flags.length; k++) {
            data[pos++] = GameConstants.flags[k];
        }
        data[pos++] = (byte) GameConstants.itemCount;
        for (int k = 0; k < GameConstants.inventory.length; k++) {
            data[pos++] = (byte) GameConstants.inventory[k];
        }
        // One char per byte, 0 to 255, whatever the platform's default encoding.
        char[] chars = new char[data.length];
        for (int k = 0; k < data.length; k++) {
            chars[k] = (char) (data[k] & 0xFF);
        }
        return new String(chars);
    }

    /** Reads back a save string produced by saveState(). */
    public static void loadState(String data) {
        // Each char holds one byte, so negative flags and -1 inventory slots come back unchanged.
        byte[] bytes = new byte[data.length()];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = (byte) data.charAt(k);
        }
        // The string must be at least as long as a saveState result; the empty string returned
        // during the ending has no header to read.
        int pos = 0;
        GameConstants.currentMap = bytes[pos++];
        // The +6 and +8 put the player back inside the 10-pixel cell that the save rounded down
        // to.
        GameConstants.playerX = bytes[pos++] * 10 + 6;
        GameConstants.playerY = bytes[pos++] * 10 + 8;
        GameConstants.direction = bytes[pos++];
        for (int k = 0; k < GameConstants.flags.length; k++) {
            GameConstants.flags[k] = bytes[pos++];
        }
        GameConstants.itemCount = bytes[pos++];
        for (int k = 0; k < GameConstants.inventory.length; k++) {
            GameConstants.inventory[k] = bytes[pos++];
        }
    }

    /**
     * Appends at itemCount only when the item is absent, so duplicates are ignored; the caller
     * must leave room in inventory.
     */
    public static void addItem(byte item) {
        if (!hasItem(item)) {
            GameConstants.inventory[GameConstants.itemCount++] = item;
        }
    }

    public static void removeItem(byte item) {
        // Scans downward from slot itemCount, just past the last item, so the last copy of the
        // item is removed, later entries shift left, and the freed slot gets -1. With {0, 5, 9,
        // -1} and count 3, removing 5 leaves {0, 9, -1, -1} and count 2; slot itemCount must
        // exist.
        int index = GameConstants.itemCount + 1;
        while (index > 0) {
            if (GameConstants.inventory[index - 1] == item) {
                for (int k = index - 1; k < GameConstants.itemCount; k++) {
                    GameConstants.inventory[k] = GameConstants.inventory[k + 1];
                }
                GameConstants.inventory[GameConstants.itemCount] = -1;
                GameConstants.itemCount--;
                break;
            }
            index--;
        }
    }

    /**
     * Only the first itemCount slots are searched.
     */
    public static boolean hasItem(byte item) {
        for (int i = 0; i < GameConstants.itemCount; i++) {
            if (GameConstants.inventory[i] == item) {
                return true;
            }
        }
        return false;
    }
}
