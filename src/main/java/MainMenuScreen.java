/*
 * Runs the start-up flow and the menu pages: three logos, a cover, a six-entry menu, a rank table,
 * options, scrolling help and name entry. render dispatches on state. Each draw method reads and
 * consumes its own keys during painting, so input and drawing share one frame. loadResources uses
 * nextState to load either the menu image set, for STATE_MENU or STATE_NAME_ENTRY, or the game
 * sprites plus the cover, for STATE_COVER. The rank, options and help pages are reached through
 * setState alone and reuse the images loaded for the menu. Name entry writes the last rank slot
 * and saves the table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends BaseScreen {
    public final int frameLimit = 6;
    /**
     * Filled in the constructor and set to null once the last logo has been shown.
     */
    Image[] logoImages = null;
    Image backgroundImage = null;
    public static final byte STATE_LOGO = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_COVER = 3;
    public static final byte STATE_RANK = 4;
    public static final byte STATE_OPTIONS = 5;
    public static final byte STATE_HELP = 6;
    public static final byte STATE_NAME_ENTRY = 7;
    private Image wordImage = null;
    private Image selectImage = null;
    private Image rankImage = null;
    private Image optionImage = null;
    private Image coverImage = null;
    /**
     * Highlighted menu entry, kept in 0..5 by wrap-around in updateMenu.
     */
    protected byte menuIndex = 0;
    private String[] helpText = null;
    /**
     * Help scroll offset in pixels, reset to 0 whenever the help state is entered.
     */
    int scrollY = 0;
    /**
     * Horizontal offset of the scrolling background, kept in 0..screenWidth-1.
     */
    int scrollX = 0;

    /**
     * Loads logo_0 to logo_2 up front and starts in STATE_LOGO with the logo counters at 0. The
     * loop leaves through the return once i reaches 3.
     */
    public MainMenuScreen(GameScreen game) {
        super(game);
        logoImages = new Image[3];
        int i = 0;

        while (true) {
            if (i >= 3) {
                this.state = STATE_LOGO;
                GameUtil.logoIndex = GameUtil.logoTimer = 0;
                return;
            }

            logoImages[i] = GameUtil.loadImage("/logo_" + i + ".png");
            ++i;
        }
    }

    /**
     * Returns true only when confirm ran an entry other than index 1, which tells drawMenu to skip
     * drawing this frame. Up and down wrap: up at 0 gives 5, and down at 5 gives 0. The clearKeys
     * call at the end drops any other key pressed in the same frame.
     */
    private boolean updateMenu() {
        boolean acted = false;
        if (game.keyState == 0) {
            ;
        } else {
            if (consumeAnyKey(game.confirmKeys)) {
                executeMenuAction();
                // Index 1 only acts when game.started is true, but it always counts as not acted,
                // so the menu is still drawn this frame.
                acted = this.menuIndex != 1;
            } else if (isKeyDown(ScrollCanvas.BIT_UP)) {
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 5;
                }
            } else if (isKeyDown(ScrollCanvas.BIT_DOWN)) {
                ++this.menuIndex;
                if (this.menuIndex == 6) {
                    this.menuIndex = 0;
                }
            }

            clearKeys();
        }

        return acted;
    }

    /**
     * Index 0 resets the game and flags battleScreen for restart before switching to it, index 1
     * resumes play, 2 to 4 open menu pages, and 5 stops the game and exits.
     */
    private void executeMenuAction() {
        switch (this.menuIndex) {
            case 0:
                game.resetGame();
                game.battleScreen.restartRequested = true;
                game.setScreen(game.battleScreen, BattleScreen.CHAPTER_TITLE);
                break;
            case 1:
                if (game.started) {
                    game.setScreen(game.battleScreen, BattleScreen.PLAYING);
                }
                break;
            case 2:
                setState(STATE_RANK);
                break;
            case 3:
                setState(STATE_OPTIONS);
                break;
            case 4:
                setState(STATE_HELP);
                break;
            case 5:
                game.stop();
                game.midlet.exitApp();
        }

    }

    /**
     * Lines are 20 px apart inside a view that starts at y 20 and is 50 px shorter than the
     * screen. For 30 lines on a 320 px screen, the view is 270 and maxScroll is 600 - 270 = 330.
     * Down and up move 5 px with clamping, and confirm or back return to the menu.
     */
    private void drawHelp(Graphics g) {
        int viewHeight = GameUtil.screenHeight - 50;
        int maxScroll = this.helpText.length * 20 - viewHeight;
        if (isKeyDown(ScrollCanvas.BIT_DOWN)) {
            this.scrollY += 5;
            if (this.scrollY > maxScroll) {
                this.scrollY = maxScroll;
            }
        } else if (isKeyDown(ScrollCanvas.BIT_UP)) {
            this.scrollY -= 5;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        } else if (!consumeAnyKey(game.confirmKeys)) {
            if (consumeAnyKey(game.backKeys)) {
                setState(STATE_MENU);
            }
        } else {
            setState(STATE_MENU);
        }

        this.drawBackground(g, true);
        g.setClip(0, 20, GameUtil.screenWidth, viewHeight);
        // All lines share the x position centred on the width of the first line.
        int lineWidth = game.smallFont.stringWidth(this.helpText[0]);
        int lineX = (GameUtil.screenWidth - lineWidth) >> 1;
        // For example, with scrollY 45 and a 270 px view, firstLine is 2 and lastLine is 2 + 13 +
        // 1 = 16. endIndex clamps that to the last array index.
        int firstLine = this.scrollY / 20;
        int lastLine = firstLine + viewHeight / 20 + 1;
        int endIndex = lastLine >= this.helpText.length ? this.helpText.length - 1 : lastLine;
        g.setColor(0xFF0000);

        for (int i = firstLine; i <= endIndex; ++i) {
            GameUtil.drawOutlinedString(this.helpText[i], lineX, 20 + i * 20 - this.scrollY, g, 0xFF0000, 0xFFFF00, 20);
        }

    }

    @Override
    public void releaseResources() {
        // Drops the menu image set and help text; the cover and logo images are released in their
        // own draw methods.
        this.backgroundImage = null;
        this.wordImage = null;
        this.selectImage = null;
        this.optionImage = null;
        this.rankImage = null;
        this.helpText = null;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
        clearKeys();
        switch (state) {
            case STATE_HELP:
                scrollY = 0;
                break;
            case STATE_NAME_ENTRY:
                game.charBuffer = new char[]{'_', '_', '_'};
                game.nameSlot = 0;
                game.selectedCell = 0;
        }

    }

    protected void drawBackground(Graphics g, boolean scrolling) {
        // Two copies anchored left and right of scrollX tile the scrolling background.
        g.drawImage(this.backgroundImage, this.scrollX, 0, 20);
        g.drawImage(this.backgroundImage, this.scrollX, 0, Graphics.TOP | Graphics.RIGHT);
        // While scrolling, the offset moves 2 px per frame and wraps to 0 at the screen width.
        if (scrolling) {
            scrollX += 2;
            if (scrollX >= GameUtil.screenWidth) {
                scrollX = 0;
            }
        }

    }

    protected void drawRank(Graphics g) {
        this.drawBackground(g, true);
        // Soft keys or fire go back to the menu and skip drawing the table for this frame.
        if (isKeyDown(ScrollCanvas.BIT_SOFT_RIGHT) || isKeyDown(ScrollCanvas.BIT_SOFT_LEFT) || isKeyDown(ScrollCanvas.BIT_FIRE)) {
            this.setState(STATE_MENU);
            return;
        }

        g.drawImage(this.rankImage, 52, 50, 20);
        g.setColor(16777215);

        // Five rows start at y 105, 25 px apart, each with position, name and a right-aligned
        // score; this reads the first five entries of rankNames and rankScores.
        for (int i = 0; i < 5; ++i) {
            String info = i + 1 + "";
            int ypos = 105;
            g.drawString(info, 60, i * 25 + ypos, Graphics.TOP | Graphics.LEFT);
            info = game.rankNames[i];
            g.drawString(info, 89, i * 25 + ypos, Graphics.TOP | Graphics.LEFT);
            info = game.rankScores[i] + "";
            g.drawString(info, GameUtil.screenWidth - 20 - 32, i * 25 + ypos, Graphics.TOP | Graphics.RIGHT);
        }

    }

    public void drawCover(Graphics g) {
        g.drawImage(this.coverImage, 0, 0, 20);
        // The prompt is drawn only on even ticks, so it blinks.
        if (GameUtil.tick % 2 == 0) {
            g.setColor(16777215);
            g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameUtil.screenWidth >> 1, GameUtil.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
        }

        // Any pressed key moves to the menu. coverImage is released after the switch call, because
        // this frame has already drawn it.
        if (game.keyState != 0) {
            game.setScreen(this, STATE_MENU);
            this.coverImage = null;
        }

    }

    protected final void drawMenu(Graphics g) {
        this.drawBackground(g, true);
        // When an action ran, nothing is drawn over the background this frame.
        if (this.updateMenu()) {
            ;
        } else {
            g.drawImage(this.wordImage, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            // The selection bar sits at centre minus 65 plus 21 per entry; index 2, for example,
            // gives centre minus 23.
            g.drawImage(this.selectImage, GameUtil.screenWidth >> 1, (GameUtil.screenHeight >> 1) - 65 + this.menuIndex * 21, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Name entry on a 7 x 4 grid of 28 cells. Soft-left, fire and 5 apply the selected cell,
     * soft-right confirms, and the arrows move the selection. Returns true on confirm, so
     * drawNameEntry does not read the charBuffer that was just nulled.
     */
    protected boolean updateNameEntry() {
        boolean transitionStarted = false;
        if (game.keyState == 0) {
            ;
        } else {
            // Each isKeyDown call consumes a fresh press. The negated chain short-circuits, so
            // later keys are not examined once one matches.
            if (!isKeyDown(ScrollCanvas.BIT_SOFT_LEFT) && !isKeyDown(ScrollCanvas.BIT_FIRE) && !isKeyDown(ScrollCanvas.BIT_NUM5)) {
                if (isKeyDown(ScrollCanvas.BIT_SOFT_RIGHT)) {
                    setState(STATE_RANK);
                    // The entered name and GameUtil.score replace the last rank slot, and
                    // saveRanks runs afterwards. setState(STATE_RANK) does not touch charBuffer, so the
                    // buffer is still valid here.
                    game.rankNames[game.rankNames.length - 1] = String.valueOf(game.charBuffer);
                    game.rankScores[game.rankScores.length - 1] = GameUtil.score;
                    game.saveRanks();
                    game.charBuffer = null;
                    transitionStarted = true;
                } else if (isKeyDown(ScrollCanvas.BIT_LEFT)) {
                    // Left and right step one cell and wrap over 0..27.
                    --game.selectedCell;
                    if (game.selectedCell < 0) {
                        game.selectedCell = 27;
                    }
                } else if (isKeyDown(ScrollCanvas.BIT_RIGHT)) {
                    ++game.selectedCell;
                    if (game.selectedCell >= 28) {
                        game.selectedCell = 0;
                    }
                } else if (isKeyDown(ScrollCanvas.BIT_UP)) {
                    // Up and down move one row of 7 and wrap by 28. For example, cell 3 going up
                    // gives -4 + 28 = 24, which is the same column in the last row.
                    game.selectedCell -= 7;
                    if (game.selectedCell < 0) {
                        game.selectedCell += 28;
                    }
                } else if (isKeyDown(ScrollCanvas.BIT_DOWN)) {
                    game.selectedCell += 7;
                    if (game.selectedCell >= 28) {
                        game.selectedCell -= 28;
                    }
                }
            } else {
                // Grid cells: letters A-Z, then space (26) and backspace (27).
                switch (game.selectedCell) {
                    case 26:
                        // Writes a blank and advances. The slot stops at 2, so further entries
                        // overwrite the last character.
                        game.charBuffer[game.nameSlot] = '_';
                        if (game.nameSlot < 2) {
                            ++game.nameSlot;
                        }
                        break;
                    case 27:
                        // Moves back one slot without changing the character already there.
                        if (game.nameSlot > 0) {
                            --game.nameSlot;
                        }
                        break;
                    default:
                        // Cells 0..25 map to letters; cell 2, for example, gives 'C'.
                        game.charBuffer[game.nameSlot] = (char) ('A' + game.selectedCell);
                        if (game.nameSlot < 2) {
                            ++game.nameSlot;
                        }
                }
            }

            // Clears keys after handling so that one press makes only one move.
            this.clearKeys();
        }

        return transitionStarted;
    }

    protected final void drawLogo(Graphics g) {
        // A logo frame advances on any key or after 20 frames. logoTimer is incremented only while
        // no key is down.
        if (game.keyState == 0 && ++GameUtil.logoTimer < 20) {
            ;
        } else {
            clearKeys();
            GameUtil.logoTimer = 0;
            ++GameUtil.logoIndex;
            if (GameUtil.logoIndex >= 3) {
                // After the third logo the images are released and the screen moves to the cover.
                // The return avoids indexing the nulled array.
                logoImages = null;
                System.gc();
                game.setScreen(this, STATE_COVER);
                GameUtil.logoIndex = 0;
                return;
            }
        }

        // A null logo entry leaves this frame undrawn.
        if (logoImages[GameUtil.logoIndex] != null) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.drawImage(this.logoImages[GameUtil.logoIndex], GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }

    }

    /**
     * Draws nothing over the background on the frame in which the name is confirmed.
     */
    protected void drawNameEntry(Graphics g) {
        this.drawBackground(g, true);
        if (this.updateNameEntry()) {
            ;
        } else {
            g.setColor(49139);
            g.drawString(GameUtil.getString(0), 47, 55, Graphics.TOP | Graphics.LEFT);

            for (int slot = 0; slot < 3; ++slot) {
                // The character in the current slot is hidden on odd ticks, so the cursor blinks.
                if (slot != game.nameSlot || GameUtil.tick % 2 == 0) {
                    g.drawChar(game.charBuffer[slot], 142 + slot * 15, 55, Graphics.TOP | Graphics.LEFT);
                }
            }

            int columnWidth = 22;
            short rowHeight = 30;

            // Cell i is drawn at column i % 7 and row i / 7, at x 47 + 22 * column and y 90 + 30 *
            // row. Cell 26, for example, is at x 157, y 180. Cells before the selected one keep
            // the colour used for the name line.
            for (int i = 0; i < 28; ++i) {
                if (i == game.selectedCell) {
                    g.setColor(16777215);
                }

                switch (i) {
                    case 26:
                        g.drawChar('_', 47 + i % 7 * columnWidth, 90 + i / 7 * rowHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 27:
                        g.drawString("\u540e\u9000", 41 + i % 7 * columnWidth, 90 + i / 7 * rowHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        g.drawChar((char) ('A' + i), 47 + i % 7 * columnWidth, 90 + i / 7 * rowHeight, Graphics.TOP | Graphics.LEFT);
                }

                // After the highlighted cell, this colour is used for the highlight's replacement
                // and for every cell that follows.
                if (i == game.selectedCell) {
                    g.setColor(255, 157, 17);
                }
            }

            g.setColor(16776960);
            g.drawString("\u9009\u62e9", 12, GameUtil.screenHeight - 8, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u786e\u5b9a", GameUtil.screenWidth - 12, GameUtil.screenHeight - 8, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    @Override
    public void render(Graphics g) {
        // State -1 never reaches here, because paint sends it to drawLoading.
        switch (this.state) {
            case STATE_LOGO:
                this.drawLogo(g);
                break;
            case STATE_MENU:
                this.drawMenu(g);
                break;
            case STATE_COVER:
                this.drawCover(g);
                break;
            case STATE_RANK:
                this.drawRank(g);
                break;
            case STATE_OPTIONS:
                this.drawOptions(g);
                break;
            case STATE_HELP:
                this.drawHelp(g);
                break;
            case STATE_NAME_ENTRY:
                this.drawNameEntry(g);
                break;
            default:
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean loadResources() {
        // Returns true only for the menu set. The cover path returns false, so resourcesLoaded
        // stays false and the next load still runs loadResources to fetch the menu images.
        boolean loaded = false;
        switch (this.nextState) {
            case STATE_MENU:
            case STATE_NAME_ENTRY:
                this.backgroundImage = GameUtil.loadImage("/map10.png");
                this.wordImage = GameUtil.loadImage("/word.png");
                this.selectImage = GameUtil.loadImage("/select.png");
                this.optionImage = GameUtil.loadImage("/option.png");
                this.rankImage = GameUtil.loadImage("/rank.png");
                this.helpText = GameScreen.loadTextLines("/help.txt");
                loaded = true;
                break;
            case STATE_COVER:
                this.loadSprites();
                this.coverImage = GameUtil.loadImage("/cover.png");
        }

        return loaded;
    }

    protected final void drawOptions(Graphics g) {
        this.drawBackground(g, true);
        // Soft keys or fire return to the menu.
        if (!isKeyDown(ScrollCanvas.BIT_SOFT_LEFT) && !isKeyDown(ScrollCanvas.BIT_SOFT_RIGHT) && !isKeyDown(ScrollCanvas.BIT_FIRE)) {
            if (isKeyDown(ScrollCanvas.BIT_LEFT)) {
                // Left and right set GameUtil.soundOn on or off. The active label is white and the
                // other grey.
                GameUtil.soundOn = true;
            } else if (isKeyDown(ScrollCanvas.BIT_RIGHT)) {
                GameUtil.soundOn = false;
            }

            // Keys are cleared after the arrows are read. The two labels sit 30 px either side of
            // the centre.
            this.clearKeys();
            int centerX = GameUtil.screenWidth >> 1;
            int centerY = GameUtil.screenHeight >> 1;
            g.drawImage(this.optionImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(16776960);
            g.drawString(GameUtil.getString(1), centerX, centerY - 30, Graphics.TOP | Graphics.HCENTER);
            g.setColor(GameUtil.soundOn ? 16777215 : 8947848);
            g.drawString(GameUtil.getString(2), centerX - 30, centerY + 10, Graphics.TOP | Graphics.HCENTER);
            g.setColor(GameUtil.soundOn ? 8947848 : 16777215);
            g.drawString(GameUtil.getString(3), centerX + 30, centerY + 10, Graphics.TOP | Graphics.HCENTER);
        } else {
            this.setState(STATE_MENU);
        }

    }
}
