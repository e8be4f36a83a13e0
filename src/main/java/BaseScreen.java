/*
 * Shows a loading frame while a background thread loads resources for the next state, then
 * switches the screen into that state. setNextState puts the screen into state -1 and resets the
 * shared GameUtil load counters, so paint routes to drawLoading. drawLoading starts the loader
 * thread at load state 0 and animates the progress counter at load state 1. At load state 2, which
 * run sets when it finishes, it calls setState(nextState). The key helpers read and clear bits in
 * GameScreen's keyState and keyMask bitfields.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements Runnable {
    /**
     * The value -1 marks the loading phase: paint routes it to drawLoading, and every other value
     * goes to render.
     */
    protected byte state;
    GameScreen game = null;
    Thread loaderThread = null;
    protected final byte initialState;
    protected final byte noState;
    /**
     * Target state that drawLoading hands to setState once loading ends; loadResources
     * implementations can read it to decide what to load.
     */
    public byte nextState;
    /**
     * Once true, run skips loadResources on later loads of this screen.
     */
    public boolean resourcesLoaded;
    /**
     * drawLoading checks this flag on game.previousScreen, calls its onLeave, and then clears this
     * flag and that screen's ready flag.
     */
    public boolean restartRequested;
    /**
     * Caches the isReady result so run calls isReady only until it returns true.
     */
    private boolean ready;

    public BaseScreen(GameScreen game) {
        this.initialState = 0;
        this.noState = -1;
        this.nextState = 0;
        this.resourcesLoaded = false;
        this.restartRequested = false;
        this.ready = false;
        this.game = game;
        this.resourcesLoaded = false;
    }

    public abstract void releaseResources();

    public abstract void setState(byte newState);

    public void paint(Graphics g) {
        // Resets the clip to the full screen, because a render path such as the help page narrows
        // it.
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setFont(game.smallFont);
        if (state == -1) {
            this.drawLoading(g);
        } else {
            this.render(g);
        }

    }

    /**
     * Checks keys in array order and consumes only the first one found pressed, clearing it from
     * both keyState and keyMask. For example, with keys {4, 5} and bits 4 and 5 both set, only bit
     * 4 is cleared before returning true. The early keyState check skips the loop when nothing is
     * pressed.
     */
    public boolean consumeAnyKey(byte[] keys) {
        if (game.keyState != 0) {
            for (int i = 0; i < keys.length; ++i) {
                if (((game.keyState >>> keys[i]) & 1) == 1) {
                    game.keyState &= ~(1 << keys[i]);
                    game.keyMask &= ~(1 << keys[i]);
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    public final void clearKeys() {
        // Dropping both the pressed and the held bits keeps the key that caused a transition from
        // acting again on the next frame.
        game.keyState = game.keyMask = 0;
    }

    public void drawLoading(Graphics g) {
        switch (GameUtil.loadState) {
            case 0:
                // A screen flagged for restart gets onLeave, and its flags are reset so that its
                // next load rechecks readiness.
                if (game.previousScreen.restartRequested) {
                    game.previousScreen.onLeave();
                    game.previousScreen.restartRequested = false;
                    game.previousScreen.ready = false;
                }

                this.loaderThread = new Thread(this);
                // Loading frames run at a 50 ms delay, which case 2 restores to 100.
                game.frameDelay = 50;
                this.loaderThread.start();
                GameUtil.loadState = 1;
                // falls through to draw the first progress frame
            case 1:
                // The counter climbs 5 per frame but is capped by progressPercent, which stays 0
                // until run sets it to 100. It therefore holds at 0 during loading and then takes
                // 20 frames to reach 100.
                GameUtil.loadProgress += 5;
                if (GameUtil.loadProgress > GameUtil.progressPercent) {
                    GameUtil.loadProgress = GameUtil.progressPercent;
                }

                g.setColor(0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                g.setColor(14068480);
                g.drawString(GameUtil.loadProgress + "%", GameUtil.screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u52a0\u8f7d\u4e2d", GameUtil.screenWidth >> 1, 60, Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                game.frameDelay = 100;
                // The subclass's setState replaces the -1 state, so the next paint goes to render.
                this.setState(this.nextState);
                break;
        }

    }

    /**
     * A fresh press in keyState is consumed, but keyMask is left alone, so a held key keeps
     * reporting true on later calls, even within the same frame.
     */
    public boolean isKeyDown(byte key) {
        if (((game.keyState >>> key) & 1) == 1) {
            game.keyState &= ~(1 << key);
            return true;
        } else {
            return ((game.keyMask >>> key) & 1) == 1;
        }
    }

    public void onLeave() {
    }

    /**
     * Unlike isKeyDown, this needs a fresh press and clears both bits, so a key that is only held
     * returns false.
     */
    public boolean consumeKey(byte key) {
        if (((game.keyState >>> key) & 1) == 1) {
            game.keyState &= ~(1 << key);
            game.keyMask &= ~(1 << key);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the shared GameScreen sprite tables. The shot entries differ in frame count: slot 8
     * has one frame, 12 has three, 13 has four and 14 is null.
     */
    public void loadSprites() {
        game.fighterSprites[0] = new Sprite2("/plane.png", 3, 17, 11, true, -16, 0);
        game.fighterSprites[1] = new Sprite2("/robot.png", 3, 16, 18);
        game.fighterSprites[2] = new Sprite2("/transform.png", 4, 19, 17);
        game.fighterBlinkSprites[0] = new Sprite2("/superplane.png", 3, 17, 11, true, -16, 0);
        game.fighterBlinkSprites[1] = new Sprite2("/superrobot.png", 3, 16, 18);
        game.fighterBlinkSprites[2] = new Sprite2("/supertransform.png", 4, 19, 17);
        GameUtil.flames[0] = new Sprite2("/fire0.png", 3, 16, 2);
        GameUtil.flames[1] = new Sprite2("/fire1.png", 3, -1, 2);
        game.enemySprites[0] = new Sprite2("/enemy0.png", 1, 9, 7, true, 10, 2);
        game.enemySprites[1] = new Sprite2("/enemy1.png", 1, 18, 8, true, 11, 1);
        game.enemySprites[2] = new Sprite2("/enemy2.png", 1, 16, 7, true, 13, 2);
        game.enemySprites[3] = new Sprite2("/enemy3.png", 1, 11, 9, true, 9, 4);
        game.enemySprites[4] = new Sprite2("/enemy4.png", 1, 14, 8, true, 14, 1);
        game.enemySprites[5] = new Sprite2("/enemy5.png", 1, 14, 8, true, 10, 4);
        game.enemySprites[6] = new Sprite2("/enemy6.png", 1, 20, 13, true, 20, 3);
        game.enemySprites[7] = new Sprite2("/enemy7.png", 1, 19, 12, true, 15, 3);
        game.enemySprites[8] = new Sprite2("/enemy8.png", 1, 23, 16, true, 14, 0);
        game.enemySprites[9] = new Sprite2("/enemy9.png", 1, 28, 19, true, 23, 2);
        game.enemySprites[10] = new Sprite2("/enemy10.png", 1, 22, 16, true, 10, 0);
        game.shotSprites[0] = new Sprite2[2];
        game.shotSprites[0][0] = new Sprite2("/fire00.png", 1, 33, 7);
        game.shotSprites[0][1] = new Sprite2("/fire01.png", 1, 33, 7);
        game.shotSprites[1] = new Sprite2[2];
        game.shotSprites[1][0] = new Sprite2("/fire10.png", 1, 26, 11);
        game.shotSprites[1][1] = new Sprite2("/fire11.png", 1, 26, 11);
        game.shotSprites[2] = new Sprite2[2];
        game.shotSprites[2][0] = new Sprite2("/fire20.png", 1, 29, 16);
        game.shotSprites[2][1] = new Sprite2("/fire21.png", 1, 29, 16);
        game.shotSprites[3] = new Sprite2[2];
        game.shotSprites[3][0] = new Sprite2("/missile00.png", 1, 31, 3);
        game.shotSprites[3][1] = new Sprite2("/missile01.png", 1, 31, 3);
        game.shotSprites[4] = new Sprite2[2];
        game.shotSprites[4][0] = new Sprite2("/missile10.png", 1, 21, 5);
        game.shotSprites[4][1] = new Sprite2("/missile11.png", 1, 21, 5);
        game.shotSprites[5] = new Sprite2[2];
        game.shotSprites[5][0] = new Sprite2("/missile20.png", 1, 9, 4);
        game.shotSprites[5][1] = new Sprite2("/missile21.png", 1, 9, 4);
        game.shotSprites[6] = new Sprite2[2];
        game.shotSprites[6][0] = new Sprite2("/gun10.png", 1, 4, 4);
        game.shotSprites[6][1] = new Sprite2("/gun11.png", 1, 4, 4);
        game.shotSprites[7] = new Sprite2[2];
        game.shotSprites[7][0] = new Sprite2("/gun20.png", 1, 5, 5);
        game.shotSprites[7][1] = new Sprite2("/gun21.png", 1, 5, 5);
        game.shotSprites[8] = new Sprite2[1];
        game.shotSprites[8][0] = new Sprite2("/gun30.png", 1, 4, 4);
        game.shotSprites[9] = new Sprite2[2];
        game.shotSprites[9][0] = new Sprite2("/gun40.png", 1, 3, 3);
        game.shotSprites[9][1] = new Sprite2("/gun41.png", 1, 3, 3);
        game.shotSprites[10] = new Sprite2[2];
        game.shotSprites[10][0] = new Sprite2("/gun50.png", 1, 5, 5);
        game.shotSprites[10][1] = new Sprite2("/gun51.png", 1, 5, 5);
        game.shotSprites[11] = new Sprite2[2];
        game.shotSprites[11][0] = new Sprite2("/laser0.png", 1, 11, 2);
        game.shotSprites[11][1] = new Sprite2("/laser1.png", 1, 11, 2);
        game.shotSprites[12] = new Sprite2[3];
        game.shotSprites[12][0] = new Sprite2("/enemymissile0.png", 1, 6, 2);
        game.shotSprites[12][1] = new Sprite2("/enemymissile1.png", 1, 6, 2);
        game.shotSprites[12][2] = new Sprite2("/enemymissile2.png", 1, 6, 2);
        game.shotSprites[13] = new Sprite2[4];
        game.shotSprites[13][0] = new Sprite2("/light0.png", 1, 6, 6);
        game.shotSprites[13][1] = new Sprite2("/light1.png", 1, 6, 6);
        game.shotSprites[13][2] = new Sprite2("/light2.png", 1, 6, 6);
        game.shotSprites[13][3] = new Sprite2("/light3.png", 1, 6, 6);
        game.shotSprites[14] = null;
        game.itemSprites[0] = new Sprite2("/addhp.png", 2, 8, 8);
        game.itemSprites[1] = new Sprite2("/addbomb.png", 3, 4, 8);
        game.itemSprites[2] = new Sprite2("/addfire.png", 2, 7, 7);
        game.itemSprites[3] = new Sprite2("/addbigscore.png", 4, 7, 8);
        game.itemSprites[4] = new Sprite2("/addsmallscore.png", 4, 4, 4);
        game.burstSprite = new Sprite2("/burst.png", 5, 20, 20);
        game.hurtSprite = new Sprite2("/hurt.png", 4, 12, 12);
        game.bombSprite = new Sprite2("/bomb.png", 5, 32, 32);
        game.hpFrame = GameUtil.loadImage("/hpframe.png");
        game.bombIcon = GameUtil.loadImage("/havebomb.png");
    }

    public void setNextState(byte stateId) {
        // From the next paint on, drawLoading runs, and load state 0 makes it start a fresh loader
        // thread.
        this.state = -1;
        GameUtil.loadState = 0;
        this.nextState = stateId;
        GameUtil.progressPercent = GameUtil.loadProgress = 0;
    }

    public abstract void render(Graphics g);

    public abstract void onHide();

    public boolean isReady() {
        // The default never reports ready, so run calls it again on every load.
        return false;
    }

    public abstract boolean loadResources();

    @Override
    public void run() {
        if (!this.resourcesLoaded) {
            this.resourcesLoaded = this.loadResources();
        }

        if (!this.ready) {
            this.ready = this.isReady();
        }

        // Raising the cap lets drawLoading animate the counter up to 100.
        GameUtil.progressPercent = 100;
        // wait needs this object's monitor. The 50 ms timeout makes the loop recheck loadProgress
        // without depending on a notify; an interrupt ends the wait early.
        synchronized (this) {
            try {
                while (GameUtil.loadProgress < 100) {
                    this.wait(50L);
                }
            } catch (InterruptedException e) {
            }
        }

        this.loaderThread = null;
        // Load state 2 tells the next drawLoading call to switch into nextState.
        GameUtil.loadState = 2;
    }
}
