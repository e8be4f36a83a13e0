import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as MicroEmulator does, stops its frame thread and paints frames one by one into
 * an off-screen image, so that no test hangs on timing.
 */
final class GameHarness {
    GameMIDlet20100906122806109 midlet;
    GameScreen game;
    final Image image = Image.createImage(240, 320);
    private final Graphics g = image.getGraphics();

    private GameHarness(GameMIDlet20100906122806109 midlet) {
        this.midlet = midlet;
        this.game = (GameScreen) midlet.display.getCurrent();
    }

    /** A new MIDlet on a new emulator with an empty record store, stopped on its first logo. */
    static GameHarness boot() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet20100906122806109"});
        GameMIDlet20100906122806109 midlet = (GameMIDlet20100906122806109) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && !(midlet.display.getCurrent() instanceof GameScreen); i++) {
            Thread.sleep(10);
        }
        GameHarness h = new GameHarness(midlet);
        h.game.stop();
        Thread.sleep(250);
        return h;
    }

    BaseScreen screen() {
        return game.currentScreen;
    }

    /** One frame as GameScreen.run paints it. */
    void frame() {
        if (++GameUtil.tick == 120) GameUtil.tick = 0;
        game.paint(g);
    }

    /** Whether the last frame has a pixel of this colour right of x. */
    boolean painted(int rgb, int x) {
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++) {
            if (i % 240 > x && (pixels[i] & 0xffffff) == rgb) return true;
        }
        return false;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Paints until the current screen has finished loading. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 500 && screen().state == -1; i++) {
            frame();
            Thread.sleep(5);
        }
    }

    /** A press and release, then the frame that reads it. */
    void tap(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frame();
    }

    void hold(int keyCode, int frames) {
        game.keyPressed(keyCode);
        frames(frames);
        game.keyReleased(keyCode);
    }

    /** From the logos through the cover to the menu. */
    GameHarness toMenu() throws InterruptedException {
        for (int i = 0; i < 20 && !(screen() == game.menuScreen && screen().state == MainMenuScreen.STATE_MENU); i++) {
            tap(Canvas.KEY_NUM5);
            settle();
        }
        return this;
    }

    /** Chooses a menu entry by moving down from the first. */
    void choose(int entry) throws InterruptedException {
        game.menuScreen.menuIndex = 0;
        for (int i = 0; i < entry; i++) tap(ScrollCanvas.KEY_DOWN);
        tap(Canvas.KEY_NUM5);
        settle();
    }

    /** A new game from the menu, played until the fighter has flown in. */
    BattleScreen newGame() throws InterruptedException {
        toMenu().choose(0);
        BattleScreen battle = game.battleScreen;
        for (int i = 0; i < 100 && !(battle.state == BattleScreen.PLAYING && GameUtil.player.state == 4); i++) frame();
        return battle;
    }

    /** Spawns a type 0 unit through GameUtil.spawnUnit (flight path 2) and places it at x, y. */
    Enemy2 spawnAt(int x, int y) {
        GameUtil.spawnUnit(2, (byte) 0);
        Enemy2 unit = null;
        for (Enemy2 u : GameUtil.units) if (u != null && u.pattern == 2) unit = u;
        unit.x = x;
        unit.y = y;
        return unit;
    }

    /** Paints until cond holds, at most max frames; shot-down units are killed if kill is set. */
    boolean until(java.util.function.BooleanSupplier cond, int max, boolean kill) throws InterruptedException {
        for (int i = 0; i < max; i++) {
            if (cond.getAsBoolean()) return true;
            if (screen().state == -1) settle(); else frame();
            if (kill) {
                for (Enemy2 u : GameUtil.units) {
                    while (u != null && u.state == 1) GameUtil.hurtUnit(u, (byte) 127);
                }
            }
        }
        return cond.getAsBoolean();
    }
}
