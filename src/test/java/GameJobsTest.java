/*
 * Drives each player-facing job from start to finish: every test boots a new emulator through
 * GameHarness, feeds key presses and paints frames by hand, then checks screen states and
 * GameUtil's static fields. A tap is always followed by one frame, so each assertion sees the key
 * already read. settle is needed after any step that sends a screen into its loading state -1.
 * GameUtil's fields are static, so a test sets whichever ones its outcome depends on instead of
 * relying on their values after boot.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, each on a newly started game. */
public class GameJobsTest {

    @Test
    public void startShowsThreeLogosLoadingCoverAndMenu() throws Exception {
        GameHarness h = GameHarness.boot();
        MainMenuScreen menu = h.game.menuScreen;
        assertSame(menu, h.screen());
        assertEquals(MainMenuScreen.STATE_LOGO, menu.state);
        // The first logo has to advance on its own within 20 frames. The two taps that follow show
        // that any key skips the second and third logos, and the third logo leads the menu into
        // loading state -1.
        assertTrue("first logo ends by itself", h.until(() -> GameUtil.logoIndex == 1, 20, false));
        h.tap(Canvas.KEY_NUM1);
        assertEquals("a key skips a logo", 2, GameUtil.logoIndex);
        h.tap(Canvas.KEY_NUM1);
        assertEquals("loading follows the third logo", -1, menu.state);
        // settle paints until loading ends, which lands on the cover; one more key and settle
        // reach the menu.
        h.settle();
        assertEquals(MainMenuScreen.STATE_COVER, menu.state);
        h.tap(Canvas.KEY_NUM1);
        h.settle();
        assertEquals(MainMenuScreen.STATE_MENU, menu.state);
    }

    @Test
    public void menuWrapsOverSixEntries() throws Exception {
        GameHarness h = GameHarness.boot().toMenu();
        assertEquals(0, h.game.menuScreen.menuIndex);
        // Up from entry 0 wraps to 5, so the indices run from 0 to 5; key 8 moves down and wraps 5
        // back to 0.
        h.tap(ScrollCanvas.KEY_UP);
        assertEquals(5, h.game.menuScreen.menuIndex);
        h.tap(Canvas.KEY_NUM8);
        assertEquals(0, h.game.menuScreen.menuIndex);
        h.tap(ScrollCanvas.KEY_DOWN);
        assertEquals(1, h.game.menuScreen.menuIndex);
    }

    @Test
    public void newGameShowsFirstChapterThenBattle() throws Exception {
        // level is set to 3 before boot to show that choosing a new game resets it to 0 instead of
        // keeping an earlier chapter.
        GameUtil.level = 3;
        GameHarness h = GameHarness.boot().toMenu();
        h.choose(0);
        assertSame(h.game.battleScreen, h.screen());
        assertEquals("chapter title", BattleScreen.CHAPTER_TITLE, h.screen().state);
        assertEquals("第1章", 0, GameUtil.level);
        // Ten frames take the battle past the chapter title into PLAYING while the fighter is
        // still in state 5; newGame waits further, for state 4.
        h.frames(10);
        assertEquals(BattleScreen.PLAYING, h.screen().state);
        assertEquals("the fighter flies in", 5, GameUtil.player.state);
    }

    @Test
    public void battleMovesFiresSpawnsAndScores() throws Exception {
        GameHarness h = GameHarness.boot();
        h.newGame();
        Enemy2 p = GameUtil.player;
        // Positions are fixed point with 128 units to a pixel, as painted turns p.x >> 7 into a
        // column; 5 px a step is 640 units, so two held frames of down add 1280 to y.
        int x = p.x, y = p.y;
        h.hold(ScrollCanvas.KEY_DOWN, 2);
        assertEquals("5 px a step", y + 2 * 640, p.y);
        h.hold(ScrollCanvas.KEY_RIGHT, 1);
        // Right adds the same 640 plus the fighter's own velocityX, and the assertions after it
        // show that shots come out with no fire key pressed.
        assertEquals(x + 640 + p.velocityX, p.x);
        assertTrue("fires", GameUtil.playerShotCount > 0);
        // Only columns more than 20 px right of the fighter's centre are searched for the shot
        // colour.
        assertTrue("its shots are drawn", h.painted(0xfff000, (p.x >> 7) + 20));
        // Sixty more frames of right push against the edge, and x still has to stay below
        // worldWidth.
        h.hold(ScrollCanvas.KEY_RIGHT, 60);
        assertTrue("stays on the screen", p.x < GameUtil.worldWidth);
        assertTrue("a wave spawns", h.until(() -> GameUtil.unitCount > 0, 50, false));

        // The target sits 40 px right of the fighter on its row, in the line of its shots. until
        // runs without kill here, so only the shots can move its state off 1. The score must rise
        // by at least killScore, and by more if wave units are hit as well.
        Enemy2 target = h.spawnAt(p.x + 40 * 128, p.y);
        int score = GameUtil.score;
        assertTrue("shot down", h.until(() -> target.state != 1, 30, false));
        assertTrue(GameUtil.score >= score + target.killScore);
    }

    @Test
    public void fiveTurnsPlaneToRobotAndBack() throws Exception {
        GameHarness h = GameHarness.boot();
        h.newGame();
        // Key 5 starts a change of form: 3 goes from plane to robot and 2 from robot to plane.
        // Each settles within 6 frames to 1 or 0, and the half width changes from 26 << 6 to 14 <<
        // 6 and back.
        h.tap(Canvas.KEY_NUM5);
        assertEquals("transforming", 3, GameUtil.playerForm);
        assertTrue(h.until(() -> GameUtil.playerForm == 1, 6, false));
        assertEquals("robot", 14 << 6, GameUtil.player.halfWidth);
        h.tap(Canvas.KEY_NUM5);
        assertEquals(2, GameUtil.playerForm);
        assertTrue(h.until(() -> GameUtil.playerForm == 0, 6, false));
        assertEquals("plane", 26 << 6, GameUtil.player.halfWidth);
    }

    @Test
    public void bombHurtsEveryUnitAndClearsShots() throws Exception {
        GameHarness h = GameHarness.boot();
        h.newGame();
        // The unit is placed 200 px across and 100 px below the fighter and made to fire, so at
        // least one enemy shot exists before the bomb goes off.
        Enemy2 unit = h.spawnAt(200 << 7, GameUtil.player.y + (100 << 7));
        unit.fireAt(180);
        assertTrue(GameUtil.enemyShotCount > 0);
        int bombs = GameUtil.bombStock, hp = unit.hp;
        // Key 9 uses one bomb, takes 5 hp from the unit, and empties every enemyShots slot as well
        // as enemyShotCount.
        h.tap(Canvas.KEY_NUM9);
        assertEquals(bombs - 1, GameUtil.bombStock);
        assertEquals(hp - 5, unit.hp);
        assertEquals(0, GameUtil.enemyShotCount);
        for (Enemy t : GameUtil.enemyShots) assertNull(t);

        h.frames(10);
        // With the stock forced to 0, key 9 must leave both bombTime and bombStock at 0.
        GameUtil.bombStock = 0;
        h.tap(Canvas.KEY_NUM9);
        assertEquals("no bomb left", 0, GameUtil.bombTime);
        assertEquals(0, GameUtil.bombStock);
    }

    @Test
    public void pickUpsGiveHpBombWeaponAndScore() throws Exception {
        GameHarness h = GameHarness.boot();
        h.newGame();
        Enemy2 p = GameUtil.player;
        // Each spawnItem drops an item of the given type and value on the fighter, and the next
        // frame collects it. Type 0 heals, but 15 + 10 is capped at 20; type 1 adds one bomb, type
        // 2 raises weaponLevel to 1, and type 3 adds its value, 700, to score.
        p.hp = 15;
        GameUtil.spawnItem(p.x, p.y, 0, 10);
        h.frame();
        assertEquals("HP capped", 20, p.hp);
        int bombs = GameUtil.bombStock;
        GameUtil.spawnItem(p.x, p.y, 1, 1);
        h.frame();
        assertEquals(bombs + 1, GameUtil.bombStock);
        GameUtil.spawnItem(p.x, p.y, 2, 0);
        h.frame();
        assertEquals(1, GameUtil.weaponLevel);
        int score = GameUtil.score;
        GameUtil.spawnItem(p.x, p.y, 3, 700);
        h.frame();
        assertEquals(score + 700, GameUtil.score);
    }

    @Test
    public void lostLifeRespawnsAndLastGivesGameOver() throws Exception {
        GameHarness h = GameHarness.boot();
        h.newGame();
        Enemy2 first = GameUtil.player;
        // bombStock is lowered to 1 so the respawn resetting it to startBombs can be seen.
        GameUtil.bombStock = 1;
        GameUtil.damagePlayer((byte) 100);
        // A respawn shows up as a different Enemy2 object in GameUtil.player and costs one life,
        // leaving 2 here.
        assertTrue(h.until(() -> GameUtil.player != first, 100, false));
        assertEquals(2, GameUtil.lives);
        assertEquals("the bomb stock comes back", GameUtil.startBombs, GameUtil.bombStock);
        // With one life left, the next death leads to GAME_OVER instead of a respawn.
        GameUtil.lives = 1;
        GameUtil.player.blinkTimer = 0;
        GameUtil.damagePlayer((byte) 100);
        assertTrue(h.until(() -> h.screen().state == BattleScreen.GAME_OVER, 100, false));
    }

    @Test
    public void clearingChaptersLeadsToNextAndLastToWin() throws Exception {
        GameHarness h = GameHarness.boot();
        BattleScreen battle = h.newGame();
        // With kill set, until finishes every shot-down unit on each frame, so the waves end
        // quickly. level turning 1 marks chapter 1 as cleared, and settle then reaches the next
        // chapter's title.
        assertTrue("chapter 1 cleared", h.until(() -> GameUtil.level == 1, 5000, true));
        h.settle();
        assertEquals("第2章", BattleScreen.CHAPTER_TITLE, battle.state);

        // Instead of playing chapters 2 to 4, level is set to 4 and the battle is restarted
        // through newState; ten frames pass the title as after a new game. Clearing that chapter
        // makes level 5 and leads to WIN instead of another title.
        GameUtil.level = 4;
        battle.newState((byte) 3);
        h.settle();
        h.frames(10);
        assertTrue("chapter 5 cleared", h.until(() -> GameUtil.level == 5, 5000, true));
        h.settle();
        assertEquals(BattleScreen.WIN, battle.state);
    }

    @Test
    public void pauseResumeMenuAndContinue() throws Exception {
        GameHarness h = GameHarness.boot();
        BattleScreen battle = h.newGame();
        Enemy2 p = GameUtil.player;
        // The right soft key toggles pause, and three frames painted while paused must leave the
        // state at PAUSED.
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        assertEquals(BattleScreen.PAUSED, battle.state);
        h.frames(3);
        assertEquals(BattleScreen.PAUSED, battle.state);
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        assertEquals(BattleScreen.PLAYING, battle.state);

        // A set score shows that a trip out to the menu with the left soft key and back keeps the
        // game. The menu opens on entry 1, and key 5 on it returns to the same battle, fighter
        // object and score.
        GameUtil.score = 1234;
        h.tap(ScrollCanvas.KEY_SOFT_LEFT);
        h.settle();
        assertSame(h.game.menuScreen, h.screen());
        assertEquals(1, h.game.menuScreen.menuIndex);
        h.tap(Canvas.KEY_NUM5);
        h.settle();
        assertSame(battle, h.screen());
        assertEquals(BattleScreen.PLAYING, battle.state);
        assertSame(p, GameUtil.player);
        assertEquals(1234, GameUtil.score);
    }

    @Test
    public void nameEntrySavesRanking() throws Exception {
        GameHarness h = GameHarness.boot();
        h.newGame();
        // A top score and one remaining life give a game over; twelve frames and a key then lead
        // to name entry on the menu screen.
        GameUtil.score = 99999;
        GameUtil.lives = 1;
        GameUtil.damagePlayer((byte) 100);
        assertTrue(h.until(() -> h.screen().state == BattleScreen.GAME_OVER, 100, false));
        h.frames(12);
        h.tap(Canvas.KEY_NUM1);
        h.settle();
        MainMenuScreen menu = h.game.menuScreen;
        assertSame(menu, h.screen());
        assertEquals(MainMenuScreen.STATE_NAME_ENTRY, menu.state);

        // Left from cell 1 reaches 27 through 0, and right from 27 wraps back to 0, so moving
        // across the grid wraps at both ends. The space cell leaves '_' in charBuffer.
        h.tap(Canvas.KEY_NUM5);                 // A
        h.tap(ScrollCanvas.KEY_RIGHT);
        h.tap(ScrollCanvas.KEY_FIRE);                // B
        h.tap(ScrollCanvas.KEY_LEFT);
        h.tap(ScrollCanvas.KEY_LEFT);                // cell 27: back
        h.tap(ScrollCanvas.KEY_SOFT_LEFT);
        h.tap(ScrollCanvas.KEY_RIGHT);
        h.tap(ScrollCanvas.KEY_RIGHT);
        h.tap(ScrollCanvas.KEY_RIGHT);               // cell 2: C over B
        h.tap(Canvas.KEY_NUM5);
        h.tap(ScrollCanvas.KEY_UP);                  // cell 23, then to 26: space
        h.tap(ScrollCanvas.KEY_RIGHT);
        h.tap(ScrollCanvas.KEY_RIGHT);
        h.tap(ScrollCanvas.KEY_RIGHT);
        h.tap(Canvas.KEY_NUM5);
        assertEquals("AC_", new String(h.game.charBuffer));
        // The right soft key stores the name and shows the ranking. A new GameScreen reads the
        // record store again: the name and score are at the top, and the former second default,
        // 20000, has moved to third.
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainMenuScreen.STATE_RANK, menu.state);

        GameScreen again = new GameScreen(h.midlet);
        assertEquals("AC_", again.rankNames[0]);
        assertEquals(99999, again.rankScores[0]);
        assertEquals(20000, again.rankScores[2]);
    }

    @Test
    public void rankingShowsDefaultsWhenStoreIsEmpty() throws Exception {
        GameHarness h = GameHarness.boot().toMenu();
        h.choose(2);
        assertEquals(MainMenuScreen.STATE_RANK, h.screen().state);
        // With an empty store, the six default scores run from 30000 down to 1000, and the fifth
        // entry is named AAA.
        assertArrayEquals(new int[] {30000, 20000, 10000, 5000, 2000, 1000}, h.game.rankScores);
        assertEquals("AAA", h.game.rankNames[4]);
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainMenuScreen.STATE_MENU, h.screen().state);
    }

    /**
     * SoundPlayer keeps its Player in a private field, so reflection reads it to get the Player's
     * state.
     */
    private static int playerState(GameScreen game) throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((Player) f.get(game.sound)).getState();
    }

    @Test
    public void soundOptionDecidesWhetherBattleStartsThePlayer() throws Exception {
        GameHarness h = GameHarness.boot().toMenu();
        h.choose(3);
        assertEquals(MainMenuScreen.STATE_OPTIONS, h.screen().state);
        // In options, right turns sound off and left turns it on. With sound off, a new battle
        // leaves the Player not STARTED; with sound on, resuming through menu entry 1 leaves it
        // STARTED.
        h.tap(ScrollCanvas.KEY_RIGHT);
        assertFalse("关", GameUtil.soundOn);
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        h.choose(0);
        h.frames(10);
        assertEquals(BattleScreen.PLAYING, h.screen().state);
        assertNotEquals(Player.STARTED, playerState(h.game));

        h.tap(ScrollCanvas.KEY_SOFT_LEFT);
        h.settle();
        h.choose(3);
        h.tap(ScrollCanvas.KEY_LEFT);
        assertTrue("开", GameUtil.soundOn);
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        h.choose(1);
        assertEquals(BattleScreen.PLAYING, h.screen().state);
        assertEquals(Player.STARTED, playerState(h.game));

        // A tune that could not be loaded: rewinding it and resuming the battle go on silently.
        h.game.sound = new SoundPlayer("/none.mid");
        h.game.sound.rewind();
        // Two right soft key taps pause and resume the battle, and it must end up PLAYING with the
        // unloaded tune.
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        assertEquals(BattleScreen.PLAYING, h.screen().state);
    }

    @Test
    public void helpShowsAndScrollsItsLines() throws Exception {
        GameHarness h = GameHarness.boot().toMenu();
        h.choose(4);
        MainMenuScreen menu = h.game.menuScreen;
        assertEquals(MainMenuScreen.STATE_HELP, menu.state);
        // loadTextLines gives the line count that sets the scroll limit.
        String[] lines = GameScreen.loadTextLines("/help.txt");
        assertTrue(lines.length > 13);
        // Scrolling moves 5 px a frame, so 3 frames give 15. It stops at lines * 20 - (320 - 50),
        // which puts the last 20 px line at the bottom of the screen less 50 px. With help.txt's
        // 16 lines, that is 320 - 270 = 50.
        h.hold(ScrollCanvas.KEY_DOWN, 3);
        assertEquals(15, menu.scrollY);
        h.hold(ScrollCanvas.KEY_DOWN, 100);
        assertEquals("stops at the last line", lines.length * 20 - (320 - 50), menu.scrollY);
        // Holding up returns the scroll to 0 and no further.
        h.hold(ScrollCanvas.KEY_UP, 100);
        assertEquals(0, menu.scrollY);
        h.tap(ScrollCanvas.KEY_SOFT_RIGHT);
        assertEquals(MainMenuScreen.STATE_MENU, menu.state);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        GameHarness h = GameHarness.boot().toMenu();
        assertNotNull(MIDletBridge.getMIDletContext(h.midlet));
        // Entry 5 destroys the MIDlet, after which MIDletBridge holds no context for it.
        h.choose(5);
        assertNull(MIDletBridge.getMIDletContext(h.midlet));
    }

    @Test
    public void hidingTheScreenInBattlePauses() throws Exception {
        GameHarness h = GameHarness.boot();
        BattleScreen battle = h.newGame();
        // Showing a Form hides the game canvas, and a running battle must then pause. The test
        // polls for up to 100 times 10 ms, since the pause is not assumed to have happened by the
        // time setCurrent returns.
        h.midlet.display.setCurrent(new Form("call"));
        for (int i = 0; i < 100 && battle.state != BattleScreen.PAUSED; i++) Thread.sleep(10);
        assertEquals(BattleScreen.PAUSED, battle.state);
    }
}
