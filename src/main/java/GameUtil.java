/*
 * Holds the game's shared static state and helpers: constants, counters, fixed-size arrays of
 * units, shots and items, table-based trigonometry, random numbers, image loading with a
 * loading-bar counter, damage and drop rules, and outline and lightning drawing. hurtUnit and
 * damagePlayer lower hit points, and a lethal hit sets state 6 in both. For a unit, a kill also
 * adds killScore through addScore and rolls drops in dropItems, which places each drop through
 * spawnItem into the first free slot of items. Both image loaders advance progressPercent through
 * addProgress, which caps it at 99. drawJaggedLine uses integerSqrt and randomRange to place
 * jittered points and joins them with drawThickLine.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;
    public static final byte MODE_4 = 4;
    public static final byte STATE_5 = 5;

    public static final byte STATE_11 = 11;
    public static final byte STATE_1 = 1;

    public static final byte STATE_10 = 10;
    public static final byte STATE_0 = 0;

    public static final byte STATE_9 = 9;
    public static final byte STATE_8 = 8;
    public static final byte MODE_1 = 1;
    public static final byte STATE_7 = 7;
    public static final byte STATE_6 = 6;
    public static final short maxFrameRate = 300;
    public static byte hpTrail;
    public static byte respawnTimer;
    public static Enemy2 player;
    public static final byte LAYER_2 = 2;
    public static final byte KIND_0 = 0;
    public static byte playerForm;
    public static final byte LAYER_13 = 13;
    static final int LIGHTNING_STEP = 12;
    public static final byte LAYER_1 = 1;
    public static final byte LAYER_3 = 3;
    public static byte primaryReload;
    public static final byte LAYER_15 = 15;
    public static final byte LEVEL_2 = 2;
    public static final byte LEVEL_1 = 1;
    public static final byte SLOT_0 = 0;
    public static final byte LAYER_0 = 0;
    public static final byte LEVEL_100 = 100;
    public static final byte LEVEL_3 = 3;
    public static final int LIMIT_100 = 100;
    public static final int LIMIT_5 = 5;
    static final int LIGHTNING_JITTER = 10;
    public static final byte LEVEL_6 = 6;

    public static byte bonus;
    public static byte difficulty;
    public static final byte LAYER_14 = 14;
    public static final byte LEVEL_0 = 0;
    public static final byte LAYER_12 = 12;
    public static final byte LAYER_5 = 5;
    public static final byte LAYER_10 = 10;
    public static final byte LEVEL_10 = 10;
    public static final byte STAGE_1 = 1;
    public static final byte STAGE_2 = 2;
    public static int playerStep = 640;
    public static final byte LAYER_16 = 16;
    public static final byte STAGE_3 = 3;
    public static final byte LAYER_4 = 4;
    public static final byte STAGE_0 = 0;
    public static final byte LAYER_6 = 6;
    public static final byte PHASE_0 = 0;

    public static final boolean DEBUG = false;


    public static byte weaponLevel;
    public static final byte TYPE_11 = 11;
    public static final byte PHASE_1 = 1;

    public static final byte TYPE_10 = 10;
    public static final byte PHASE_2 = 2;
    public static final byte TYPE_9 = 9;
    public static int screenWidth;
    public static final boolean TRACE = false;
    public static final byte PHASE_15 = 15;
    public static byte powerLevel;
    public static final byte TYPE_8 = 8;

    public static final byte PHASE_14 = 14;
    public static int screenHeight;
    public static final byte TYPE_7 = 7;
    public static final byte SLOT_1 = 1;
    public static final byte PHASE_5 = 5;
    public static final byte TYPE_6 = 6;


    public static final byte TYPE_5 = 5;
    public static final byte PHASE_13 = 13;

    public static final byte MODE_0 = 0;
    public static final byte TYPE_4 = 4;
    public static final byte KIND_1 = 1;
    public static final byte PHASE_3 = 3;
    public static final byte TYPE_3 = 3;
    public static final boolean VERBOSE = false;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_0 = 0;


    public static final byte KIND_5 = 5;
    public static final byte MODE_2 = 2;
    public static final byte PHASE_12 = 12;
    public static int worldHeight;

    public static final byte MODE_5 = 5;
    public static final byte KIND_2 = 2;
    public static final byte KIND_4 = 4;
    public static byte[][][] waves;
    public static byte secondaryReload;
    public static byte rank;
    public static byte round;
    /**
     * A byte, so it wraps to -128 after 127; Sprite2 reads it to choose animation frames.
     */
    public static byte tick = 0;
    public static byte startLives = 3;
    public static byte bombStock = 6;
    public static byte startBombs = 5;
    public static byte continues = 1;
    public static boolean soundOn = true;
    public static int score = 0;
    public static byte level = 0;
    public static int logoIndex = 0;
    public static int logoTimer = 0;
    public static int elapsedTicks = 0;
    public static byte menuIndex = 0;
    public static short worldWidth;
    public static byte pauseFlag = 0;
    public static byte cursor;
    public static byte page;
    public static Sprite2[] flames = new Sprite2[2];
    public static byte soundFlag = 0;
    public static byte bombTime = 0;
    public static boolean playerAlive = false;
    public static Enemy2[] units = new Enemy2[20];
    public static Enemy[] playerShots = new Enemy[30];
    public static Enemy[] enemyShots = new Enemy[40];
    /**
     * Fixed capacity of 10; spawnItem drops a new item without notice once every slot is
     * taken.
     */
    public static BounceItem[] items = new BounceItem[10];
    /**
     * Raised only when spawnItem finds a free slot, so it counts placed items, not requests.
     */
    public static byte itemCount = 0;
    /**
     * Raised by spawnUnit only after a unit lands in a slot.
     */
    public static byte unitCount = 0;
    /**
     * Read only through getString and lookupStrings; the valid indexes run from 0 to 28.
     */
    private static final String[] texts = new String[]{"请输入姓名", "声音", "开", "关",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", ""};

    /**
     * The result depends only on flightPath: -1 or 0 give 20, 1 gives 12, anything else gives 9.
     */
    public static byte pickStep(int curStep, int flightPath) {
        switch (flightPath) {
            case -1:
            case 0:
                curStep = 20;
                break;
            case 1:
                curStep = 12;
                break;
            default:
                curStep = 9;
        }
        return (byte) curStep;
    }

    public static byte progressPercent = 0;
    public static byte loadStep = 0;
    public static byte loadState = 0;
    public static byte loadProgress = 0;
    public static final byte levelCount = 5;
    public static byte transformFrame;
    public static byte lives;
    public static byte cycleCounter;
    public static byte animFrame;
    public static byte primaryCountdown;
    public static byte secondaryCountdown;
    public static byte playerShotCount = 0;
    public static byte enemyShotCount = 0;
    public static byte hintIndex = 0;
    /**
     * One shared generator feeds nextRandom, and through it every random choice in this class.
     */
    private static Random random = new Random();

    /**
     * Shifting left and then logically right clears the sign bit, so the result lies in
     * 0..Integer.MAX_VALUE; for example nextInt() = -5 becomes 2147483643. This keeps the % in
     * randomRange, spawnUnit and dropItems from giving negative values.
     */
    public static int nextRandom() {
        return random.nextInt() << 1 >>> 1;
    }

    // sine of 0..90 degrees, scaled by 16384
    public static final short[] sinTable = new short[]{
            0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562,
            2844, 3126, 3406, 3684, 3963, 4240, 4515, 4790, 5062, 5332,
            5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942,
            8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310,
            10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174, 12365,
            12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044,
            14188, 14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296,
            15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025, 16082,
            16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380,
            16384};

    /**
     * Any failure in createImage is swallowed and null is returned, yet progress still advances by
     * one, so the loading bar moves the same whether or not the image exists.
     */
    public static final Image loadImage(String name) {
        Image retval = null;

        try {
            retval = Image.createImage(name);
        } catch (Exception e) {
        }

        addProgress(1);
        return retval;
    }

    /**
     * A non-null image is returned as is, with nothing loaded; either way progressPercent grows by
     * weight, so a reused image still counts toward the loading bar.
     */
    public static final Image loadImageOrReuse(String name, Image image, int weight) {
        Image retval = image;

        try {
            if (retval == null) {
                retval = Image.createImage(name);
            }
        } catch (Exception e) {
        }

        addProgress(weight);
        return retval;
    }

    /**
     * Angles above 360 are reduced mod 360, and negative ones are mapped into 1..360 (-30 becomes
     * 330, -360 becomes 360); 360 itself is kept. Every branch then indexes the table within
     * 0..90. Traced values: 0 gives 16384, 90 gives 0, 180 gives -16384 and 270 gives 0.
     */
    public static final short sin(int angle) {
        if (angle > 360) {
            angle %= 360;
        } else if (angle < 0) {
            angle = 360 - -angle % 360;
        }

        return (short) (angle < 180 ? (angle < 90 ? sinTable[90 - angle] : -sinTable[angle - 90]) : (angle < 270 ? -sinTable[270 - angle] : sinTable[angle - 270]));
    }

    /**
     * Uses the same angle reduction as sin, but reads the table the other way; traced values: 0
     * gives 0, 90 gives 16384, 180 gives 0, 270 gives -16384 and 360 gives 0.
     */
    public static final short cos(int angle) {
        if (angle > 360) {
            angle %= 360;
        } else if (angle < 0) {
            angle = 360 - -angle % 360;
        }
        if (angle < 180) {
            if (angle < 90) {
                return sinTable[angle];
            } else {
                return sinTable[180 - angle];
            }
        } else {
            if (angle < 270) {
                return (short) -sinTable[angle - 180];
            } else {
                return (short) -sinTable[360 - angle];
            }
        }
    }

    /**
     * Has no effect while bombTime is positive.
     */
    public static void damagePlayer(byte damage) {
        // A surviving player gets blinkTimer 9. A lethal hit clamps hp to 0, sets state 6 (the
        // same state hurtUnit gives a killed unit) and clears playerAlive.
        if (bombTime <= 0) {
            player.hp -= damage;
            if (player.hp > 0) {
                player.blinkTimer = 9;
            } else {
                player.hp = 0;
                player.state = 6;
                playerAlive = false;
            }

        }
    }

    public static void spawnUnit(int flightPath, byte type) {
        // A flight path below 1 picks a random type 0..5 in place of the given one.
        byte newType = flightPath < 1 ? (byte) (nextRandom() % 6) : type;

        // Fills the lowest null slot and passes flightPath on unchanged; with all 20 slots taken,
        // nothing is created and unitCount stays as it was.
        for (int i = 0; i < units.length; ++i) {
            if (units[i] == null) {
                units[i] = new Enemy2(flightPath, newType);
                ++unitCount;
                break;
            }
        }

    }

    public static void spawnItem(int x, int y, int type, int amount) {
        // The search starts at index 0, so a freed slot is reused before any later one.
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null) {
                items[i] = new BounceItem(x, y, type, amount);
                ++itemCount;
                break;
            }
        }

    }

    /**
     * Units of type 0 to 5 roll 0..99. The values 60/70/80/90, 76-79, 86-89 and 96-99 each give
     * one fixed drop, 4% per group. Values 0..49 give one to five type-4 drops, and the remaining
     * 34 values give nothing. Types 6 to 10 request two drops, and any other type gets none.
     */
    public static void dropItems(Enemy2 target) {
        drop:
        switch (target.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                int i = nextRandom() % 100;
                switch (i) {
                    case 60:
                    case 70:
                    case 80:
                    case 90:
                        // The amount grows with kind, e.g. kind 2 gives 2 * 200 + 500 = 900.
                        spawnItem(target.x, target.y, 3, target.type * 200 + 500);
                        break;
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                        spawnItem(target.x, target.y, 2, 0);
                        break;
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                        spawnItem(target.x, target.y, 1, 1);
                        break;
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                        spawnItem(target.x, target.y, 0, 10);
                        break;
                    default:
                        // each tier falls through to the lower ones, adding one drop around the centre
                        switch (i / 10) {
                            // Rolls 0..9 only leave the inner switch, so just the centre drop
                            // below follows.
                            case 0:
                                break;
                            // For example a roll of 42 enters here and falls through all four
                            // offset drops; the centre drop below makes five. A type-3 unit gives
                            // each of them an amount of 3 * 10 + 50 = 80.
                            case 4:
                                spawnItem(target.x - 1152, target.y - 1152, 4, target.type * 10 + 50);
                            case 3:
                                spawnItem(target.x + 1152, target.y - 1152, 4, target.type * 10 + 50);
                            case 2:
                                spawnItem(target.x - 1152, target.y + 1152, 4, target.type * 10 + 50);
                            case 1:
                                spawnItem(target.x + 1152, target.y + 1152, 4, target.type * 10 + 50);
                                break;
                            // Tiers 5 to 9, apart from the values caught above, leave the labelled
                            // switch at once and drop nothing.
                            default:
                                break drop;
                        }
                        // Reached from every tier 0 to 4, including the case 0 break, which only
                        // exits the inner switch.
                        spawnItem(target.x, target.y, 4, target.type * 10 + 50);
                        break;
                }
                break;
            case 6:
                spawnItem(target.x, target.y, 0, 10);
                // Here the type-3 amount is 6 * 200 + 500 = 1700.
                spawnItem(target.x, target.y, 3, target.type * 200 + 500);
                break;
            case 7:
                spawnItem(target.x, target.y, 1, 1);
                spawnItem(target.x, target.y, 3, target.type * 200 + 500);
                break;
            case 8:
            case 9:
            case 10:
                spawnItem(target.x, target.y, 2, 0);
                spawnItem(target.x, target.y, 3, target.type * 200 + 500);
        }

    }

    /**
     * On a kill the unit's killScore is added as score before the drops are rolled.
     */
    public static void hurtUnit(Enemy2 target, byte damage) {
        target.hp -= damage;
        if (target.hp <= 0) {
            addScore(target.killScore);
            target.state = 6;

            dropItems(target);
        } else {
            // A surviving unit starts a blink of 3 only when blinkTimer is 0, so a hit during a
            // blink does not restart it.
            if (target.blinkTimer == 0) {
                target.blinkTimer = 3;
            }

        }
    }

    /**
     * Draws the text four times in bodyColor, shifted one pixel each way, then once in foreColor
     * on top, which gives a one-pixel outline; the Graphics is left set to foreColor.
     */
    public static void drawOutlinedString(String text, int x, int y, Graphics g, int foreColor, int bodyColor, int anchor) {
        g.setColor(bodyColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(foreColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Coincident end points give a length of 0, a count of 2 and no interior points, so the
     * division below never runs with a zero length.
     */
    public static void drawJaggedLine(Graphics g, int startX, int startY, int endX, int endY, int color) {
        int dx = endX - startX;
        int dy = endY - startY;
        // For a line from (0,0) to (30,40) this gives 50, so pointCount is 50 / 12 + 2 = 6.
        int length = integerSqrt(dx * dx + dy * dy);
        // one point every 12 pixels plus both ends
        int pointCount = length / LIGHTNING_STEP + 2;

        int[][] points = new int[pointCount][2];
        for (int i = 1; i < pointCount - 1; ++i) {
            // Interior point i sits i * 12 pixels along the line, shifted by up to 10 either way.
            // In the 30,40 example the points before jitter are (7,9), (14,19), (21,28) and
            // (28,38).
            points[i][0] = i * LIGHTNING_STEP * dx / length + startX + randomRange(-LIGHTNING_JITTER, LIGHTNING_JITTER);
            points[i][1] = i * LIGHTNING_STEP * dy / length + startY + randomRange(-LIGHTNING_JITTER, LIGHTNING_JITTER);
        }

        // The ends are set after the loop, so they stay exact and free of jitter.
        points[0][0] = startX;
        points[0][1] = startY;
        points[pointCount - 1][0] = endX;
        points[pointCount - 1][1] = endY;

        // Joins each point to the next, pointCount - 1 segments in all, each drawn three lines
        // wide by drawThickLine with thickness 1.
        for (int i = 0; i < points.length; ++i) {
            if (i < points.length - 1) {
                drawThickLine(g, points[i][0], points[i][1], points[i + 1][0], points[i + 1][1], color, 1);
            }
        }
    }

    /**
     * Each offset adds a pair of lines shifted across the main direction: in y when the line is
     * more horizontal, in x otherwise. The centre line is then drawn in 16777215 (0xFFFFFF, white)
     * over them. Thickness 1 therefore gives a white line between two coloured ones, and thickness
     * 0 or less gives only the white line.
     */
    public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int color, int thickness) {
        g.setColor(color);

        for (byte offset = 1; offset <= thickness; ++offset) {
            if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                g.drawLine(x2, y2 + offset, x1, y1 + offset);
                g.drawLine(x2, y2 - offset, x1, y1 - offset);
            } else {
                g.drawLine(x2 + offset, y2, x1 + offset, y1);
                g.drawLine(x2 - offset, y2, x1 - offset, y1);
            }
        }

        g.setColor(16777215);
        g.drawLine(x2, y2, x1, y1);
    }

    /**
     * A null array gives null. Otherwise each signed byte is used as a texts index, so a negative
     * byte or one above 28 throws ArrayIndexOutOfBoundsException from getString.
     */
    public static final String[] lookupStrings(byte[] indexes) {
        if (indexes == null) {
            return null;
        } else {
            String[] retval = new String[indexes.length];

            for (int i = 0; i < indexes.length; ++i) {
                retval[i] = getString(indexes[i]);
            }

            return retval;
        }
    }

    public static final String getString(int index) {
        return texts[index];
    }

    /**
     * The sum is cut to a byte and capped at 99: 95 + 10 = 105 becomes 99, and a sum that wraps
     * negative in the byte cast also becomes 99.
     */
    public static void addProgress(int weight) {
        progressPercent = (byte) (progressPercent + weight);
        if (progressPercent > 99 || progressPercent < 0) {
            progressPercent = 99;
        }

    }

    /**
     * Both ends are inclusive because nextRandom is never negative: (-10, 10) takes a value mod
     * 21, giving 0..20, then subtracts 10. Needs max >= min; max = min - 1 divides by zero.
     */
    public static int randomRange(int min, int max) {
        return nextRandom() % (max - min + 1) + min;
    }

    public static void logMessage(String message) {
        System.out.println(message);
    }

    /**
     * Levels 0 to 4 each build a new nine-group table, so a caller can change its copy without
     * affecting later calls; any other level returns null. Every group opens with a one-element
     * array, followed by rows of three or four bytes.
     */
    public static byte[][][] getLevelData(int level) {
        byte[][][] retval = null;
        switch (level) {
            case 0:
                retval = new byte[][][]{
                        {{10}, {0, 5, 0}, {-1, 5, 0, 1}},
                        {{10}, {10, 1, 8}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2}, {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 8}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {21, 1, 11}}
                };
                break;
            case 1:
                retval = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 9}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2}, {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 9}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {22, 1, 12}}
                };
                break;
            case 2:
                retval = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 10}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2}, {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 10}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {23, 1, 13}}
                };
                break;
            case 3:
                retval = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 10}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2}, {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 10}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {23, 1, 14}}
                };
                break;
            case 4:
                retval = new byte[][][]{
                        {{10}, {0, 10, 0}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 10}},
                        {{10}, {1, 5, 3}},
                        {{10}, {10, 1, 7}},
                        {{10}, {2, 1, 5}, {3, 1, 5, 1}, {4, 1, 5, 2}, {5, 1, 5, 3}, {6, 1, 5, 4}, {7, 1, 5, 5}},
                        {{10}, {10, 1, 10}},
                        {{10}, {0, 10, 4}, {-1, 10, 0, 1}},
                        {{10}, {10, 1, 6}},
                        {{20}, {23, 1, 15}}
                };
        }

        return retval;


    }

    public static void addScore(int score1) {
        score += score1;
    }

    // bit-by-bit integer square root
    public static int integerSqrt(long value) {
        // Builds the result from bit 15 down. remainder holds root squared, and r2 is (root +
        // testDivisor) squared, expanded as root << (counter + 1) plus remainder plus testDivisor
        // << counter, since + binds tighter than <<. A bit is kept only while that square stays at
        // or below value. The result is the floor of the square root, so 2500 gives 50 and 2499
        // gives 49, and it never exceeds 65535.
        int root = 0;
        long remainder = 0;

        int testDivisor = 32768;

        for (int counter = 15; counter >= 0; --counter) {
            long r2 = ((long) root << counter + 1) + remainder + ((long) testDivisor << counter);
            if (r2 <= value) {
                root |= testDivisor;
                remainder = r2;
            }

            testDivisor >>= 1;
        }

        return root;
    }


}
