/*
 * Checks GameUtil's and GameScreen's rules directly, on one game booted once for the whole class.
 * roll replaces GameUtil's private static Random through reflection with one whose nextInt returns
 * a fixed value. After each test, restore puts the booted Random back and clears bombTime, because
 * every test shares these static fields.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class GameRulesTest {
    /**
     * The single harness, and the Random GameUtil held after boot, which restore puts back.
     */
    private static GameHarness h;
    private static Random original;

    @BeforeClass
    public static void start() throws Exception {
        h = GameHarness.boot();
        original = (Random) randomField().get(null);
    }

    private static Field randomField() throws Exception {
        Field f = GameUtil.class.getDeclaredField("random");
        f.setAccessible(true);
        return f;
    }

    /** Makes every GameUtil.nextRandom() give roll. */
    private static void roll(final int roll) throws Exception {
        // nextInt is the only method overridden, so the fixed value reaches nextRandom only
        // through nextInt.
        randomField().set(null, new Random() {
            @Override
            public int nextInt() {
                return roll;
            }
        });
    }

    @After
    public void restore() throws Exception {
        randomField().set(null, original);
        // bombTime is cleared because damagePlayer takes no hp while it is non-zero, as the shield
        // case shows.
        GameUtil.bombTime = 0;
    }

    private static void clearItems() {
        // items and itemCount are reset together, so each drop case counts only its own items.
        java.util.Arrays.fill(GameUtil.items, null);
        GameUtil.itemCount = 0;
    }

    private static String itemTypes() {
        StringBuilder s = new StringBuilder();
        // Joins the types of filled slots in array order, so "44" means two items of type 4.
        for (BounceItem e : GameUtil.items) if (e != null) s.append(e.type);
        return s.toString();
    }

    @Test
    public void sortRanksOrdersHighestFirstAndSaveDropsTheSixth() {
        GameScreen game = h.game;
        game.rankNames = new String[] {"E", "A", "F", "B", "D", "C"};
        game.rankScores = new int[] {5, 9, 1, 9, 3, 7};
        // Sorting indices 0 to 5 orders the scores from highest down, and the names move with
        // them: 7 takes C to index 2, and 1 takes F to the end.
        game.sortRanks(0, 5);
        assertArrayEquals(new int[] {9, 9, 7, 5, 3, 1}, game.rankScores);
        assertEquals("C", game.rankNames[2]);
        assertEquals("F", game.rankNames[5]);

        // saveRanks places 2500 fifth and keeps five entries. When a new GameScreen rereads the
        // store, the 1000 entry is gone and the sixth slot reads as 0 and null.
        game.rankNames = new String[] {"AAA", "AAA", "AAA", "AAA", "AAA", "NEW"};
        game.rankScores = new int[] {30000, 20000, 10000, 5000, 1000, 2500};
        game.saveRanks();
        GameScreen again = new GameScreen(h.midlet);
        assertArrayEquals(new int[] {30000, 20000, 10000, 5000, 2500, 0}, again.rankScores);
        assertEquals("NEW", again.rankNames[4]);
        assertNull(again.rankNames[5]);
    }

    @Test
    public void loadTextLinesReadsTheCountAndStopsAtHash() {
        // help.txt gives 16 lines with their line breaks removed. For short.txt the result has
        // length 5, and reading stops at '#', which leaves the last slot null.
        String[] help = GameScreen.loadTextLines("/help.txt");
        assertEquals(16, help.length);
        assertNotNull(help[15]);
        assertFalse(help[15].contains("\r") || help[15].contains("\n"));
        String[] lines = GameScreen.loadTextLines("/short.txt");
        assertArrayEquals(new String[] {"one", "two", "three", "", null}, lines);
    }

    @Test
    public void dropItemsFollowTheRollTiers() throws Exception {
        Enemy2 unit = new Enemy2(2, (byte) 2);
        // Each pair is a roll and the number of items a kind 2 unit drops. Rolls 5, 15, 35 and 45
        // give 1, 2, 4 and 5 items of type 4; roll 55 gives none; rolls 60, 77, 87 and 97 give one
        // item each, of type 3, 2, 1 and 0.
        int[][] cases = {{5, 1}, {15, 2}, {35, 4}, {45, 5}, {55, 0}, {60, 1}, {77, 1}, {87, 1}, {97, 1}};
        String[] types = {"4", "44", "4444", "44444", "", "3", "2", "1", "0"};
        for (int i = 0; i < cases.length; i++) {
            clearItems();
            roll(cases[i][0]);
            GameUtil.dropItems(unit);
            assertEquals("roll " + cases[i][0], cases[i][1], GameUtil.itemCount);
            assertEquals("roll " + cases[i][0], types[i], itemTypes());
        }
        clearItems();
        GameUtil.dropItems(new Enemy2(2, (byte) 7));
        assertEquals("kinds 6..10 always drop two", "13", itemTypes());
        clearItems();
        GameUtil.dropItems(new Enemy2(2, (byte) 11));
        assertEquals("bosses drop nothing", 0, GameUtil.itemCount);
    }

    @Test
    public void hurtUnitFlashesThenKillsAndScores() throws Exception {
        clearItems();
        // Roll 55 drops nothing, so the kill below leaves no items behind.
        roll(55);
        Enemy2 unit = new Enemy2(2, (byte) 0);
        int score = GameUtil.score;
        // A kind 0 unit starts at 20 hp. 5 damage leaves 15 and sets blinkTimer to 3 while state
        // stays 1; after another 5, a hit of 10 brings it to state 6 and adds killScore to the
        // score.
        GameUtil.hurtUnit(unit, (byte) 5);
        assertEquals(15, unit.hp);
        assertEquals("hit flash", 3, unit.blinkTimer);
        assertEquals(1, unit.state);
        unit.blinkTimer = 1;
        GameUtil.hurtUnit(unit, (byte) 5);
        assertEquals("a running flash is kept", 1, unit.blinkTimer);
        GameUtil.hurtUnit(unit, (byte) 10);
        assertEquals(6, unit.state);
        assertEquals(score + unit.killScore, GameUtil.score);
    }

    @Test
    public void damagePlayerRespectsShieldClampsAndKills() {
        // The fighter built here starts at 20 hp.
        Enemy2 p = new Enemy2(-20, 80);
        GameUtil.player = p;
        p.state = 4;
        GameUtil.playerAlive = true;
        // A non-zero bombTime shields the fighter, so 5 damage leaves 20. Without the shield, hp
        // falls to 15 and blinkTimer is set to 9. Damage of 100 stops hp at 0, sets state 6 and
        // clears playerAlive.
        GameUtil.bombTime = 3;
        GameUtil.damagePlayer((byte) 5);
        assertEquals("shielded", 20, p.hp);
        GameUtil.bombTime = 0;
        GameUtil.damagePlayer((byte) 5);
        assertEquals(15, p.hp);
        assertEquals(9, p.blinkTimer);
        GameUtil.damagePlayer((byte) 100);
        assertEquals("clamped at 0", 0, p.hp);
        assertEquals(6, p.state);
        assertFalse(GameUtil.playerAlive);
    }

    @Test
    public void sinAndCosAtTheQuadrantEdges() {
        // Angles are in degrees and results are fixed point with 16384 standing for 1. sin gives
        // 16384 at 0, and cos gives 16384 at 90 and 8192 at 30. The cases -90 and 450 show that
        // angles wrap by 360 in both directions.
        int[] angles = {0, 90, 180, 270, 360, -90, 450};
        int[] sin = {16384, 0, -16384, 0, 16384, 0, 0};
        int[] cos = {0, 16384, 0, -16384, 0, -16384, 16384};
        for (int i = 0; i < angles.length; i++) {
            assertEquals("sin " + angles[i], sin[i], GameUtil.sin(angles[i]));
            assertEquals("cos " + angles[i], cos[i], GameUtil.cos(angles[i]));
        }
        assertEquals(GameUtil.sin(330), GameUtil.sin(-30));
        assertEquals(8192, GameUtil.cos(30));
        assertEquals(-8192, GameUtil.cos(210));
    }

    @Test
    public void integerSqrtRoundsDown() {
        // The root is rounded down: 15 gives 3. (1 << 30) - 1 gives 32767, because 32768 squared
        // is exactly 1 << 30.
        assertEquals(0, GameUtil.integerSqrt(0));
        assertEquals(3, GameUtil.integerSqrt(15));
        assertEquals(4, GameUtil.integerSqrt(16));
        assertEquals(32767, GameUtil.integerSqrt((1 << 30) - 1));
    }

    @Test
    public void spriteEdgesAndCollision() {
        // a's box reaches 1024 units either side and 768 up and down. On the right, isOffScreen
        // turns true once the centre passes worldWidth. On the left, a centre at -1024 still
        // counts as on screen, and one unit further touches EDGE_LEFT. touchesEdges checks only
        // the edges named in its mask.
        Enemy2 a = new Enemy2(2, (byte) 0);
        a.halfWidth = 1024;
        a.halfHeight = 768;
        a.x = GameUtil.worldWidth;
        a.y = 100;
        assertFalse("centre on the right edge", a.isOffScreen());
        a.x++;
        assertTrue(a.isOffScreen());
        assertTrue(a.touchesEdges(Sprite.EDGE_RIGHT));
        assertFalse(a.touchesEdges(Sprite.EDGE_LEFT | Sprite.EDGE_TOP | Sprite.EDGE_BOTTOM));
        a.x = -1024;
        assertFalse("box still touches the left edge", a.isOffScreen());
        a.x--;
        assertTrue(a.touchesEdges(Sprite.EDGE_LEFT));
        a.x = 5000;
        a.y = GameUtil.worldHeight + 769;
        assertTrue(a.touchesEdges(Sprite.EDGE_BOTTOM));
        assertFalse(a.touchesEdges(Sprite.EDGE_TOP));

        // Centres 2048 apart with half widths of 1024 each only meet, and meeting is not a
        // collision; one unit closer they overlap. At 1536 apart vertically, twice halfHeight,
        // they only meet again.
        Enemy2 b = new Enemy2(2, (byte) 0);
        b.halfWidth = 1024;
        b.halfHeight = 768;
        b.x = a.x + 2048;
        b.y = a.y;
        assertFalse("touching edges do not collide", a.collidesWith(b));
        b.x--;
        assertTrue(a.collidesWith(b));
        b.y = a.y + 1536;
        assertFalse(a.collidesWith(b));
    }
}
