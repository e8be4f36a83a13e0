/*
 * A full-screen Canvas base that fixes the screen at 240 by 320, derives the world size from it
 * and draws three horizontally scrolling background layers. loadBackgroundImages picks per-level
 * positions and speeds for the layers and loads their images. drawScrolling then moves and draws
 * the layers from that state each frame, so it must run only after loadBackgroundImages has set
 * scrollOffsets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollCanvas extends Canvas {
    public static final byte BIT_NUM3 = 3;
    public static final byte BIT_NUM8 = 8;
    public static final byte BIT_NUM2 = 2;
    public static final byte KEY_SOFT_RIGHT = -7;
    public static final byte BIT_NUM7 = 7;

    public static final byte BIT_NUM1 = 1;
    public static final byte BIT_NUM0 = 0;
    public static final byte BIT_LEFT = 10;
    public static final byte BIT_DOWN = 13;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_LEFT = -3;
    public static final byte BIT_STAR = 15;
    public static final byte BIT_NUM9 = 9;
    public static final byte BIT_UP = 11;

    public static final byte KEY_RIGHT = -4;
    public static final byte BIT_NUM6 = 6;

    public static final byte KEY_DOWN = -2;
    public static final byte BIT_FIRE = 14;
    public static final byte BIT_RIGHT = 12;
    public static final byte BIT_NUM5 = 5;
    public static final byte BIT_BACK = 19;
    public static final byte KEY_BACK = -11;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_UP = -1;
    public static final byte BIT_POUND = 16;
    public static final boolean FULL_SCREEN = true;
    public static final byte BIT_SOFT_RIGHT = 18;
    public static final byte BIT_NUM4 = 4;
    public static final byte BIT_SOFT_LEFT = 17;
    /**
     * These arrays hold BIT_ values, not the negative KEY_ codes.
     */
    public static final byte[] confirmKeys = new byte[]{BIT_NUM5, BIT_SOFT_LEFT, BIT_FIRE};
    public static final byte[] backKeys = new byte[]{BIT_SOFT_RIGHT};
    public static final byte[] pauseKeys = new byte[]{BIT_SOFT_RIGHT};
    public static final byte[] quitKeys = new byte[]{BIT_SOFT_LEFT};
    public final int cellWidth = 32;
    public final int cellHeight = 40;
    int[] scrollOffsets = null;

    public ScrollCanvas() {
        this.setFullScreenMode(FULL_SCREEN);
        GameUtil.screenWidth = 240;
        GameUtil.screenHeight = 320;
        // Shifting by 7 scales by 128: 240 gives 30720, which still fits in a short, and 320 gives
        // 40960.
        GameUtil.worldWidth = (short) (GameUtil.screenWidth << 7);
        GameUtil.worldHeight = GameUtil.screenHeight << 7;
    }

    // offsets holds x positions [0..2], scroll speeds [3..5] and y positions [6..8] of the three layers
    public void drawScrolling(Graphics g, Image[] backgrounds) {
        for (int i = 0; i < 3; ++i) {
            // Each layer moves left by its speed and wraps by screenWidth; speed 6 from 0 gives
            // -6, which becomes 234. A second copy is drawn one screenWidth further left so the
            // two cover the screen together, and a layer with speed 0 stays put. Anchor 20 is TOP
            // | LEFT.
            this.scrollOffsets[i] -= this.scrollOffsets[i + 3];
            if (this.scrollOffsets[i] < 0) {
                this.scrollOffsets[i] += GameUtil.screenWidth;
            }

            g.drawImage(backgrounds[i], this.scrollOffsets[i], this.scrollOffsets[i + 6], 20);
            g.drawImage(backgrounds[i], this.scrollOffsets[i] - GameUtil.screenWidth, this.scrollOffsets[i + 6], 20);
        }

    }

    public Image[] loadBackgroundImages() {
        // A level outside 0..4 keeps the previous scrollOffsets, which stays null if none was set
        // before.
        switch (GameUtil.level) {
            case 0:
                this.scrollOffsets = new int[]{0, 0, 0, 0, 4, 6, 0, 88, 0};
                break;
            case 1:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 0, 0};
                break;
            case 2:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 0, 0};
                break;
            case 3:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 106, 0};
                break;
            case 4:
                this.scrollOffsets = new int[]{0, 0, 0, 2, 4, 6, 0, 152, 0};
        }

        Image[] returnvalue = new Image[3];

        for (int i = 0; i < returnvalue.length; ++i) {
            // Names join the level and layer digits, so level 2 layer 1 loads /map21.png. Each
            // load advances progress by one, and a missing file leaves a null entry.
            returnvalue[i] = GameUtil.loadImage("/map" + GameUtil.level + i + ".png");
        }

        return returnvalue;
    }
}
