/*
 * Drives a MIDP game canvas. It runs a frame loop on its own thread, turns key events into a bit
 * mask, and hands painting and hiding to whichever BaseScreen is current (the main menu at first,
 * or the battle screen). It also keeps a six-entry high-score table in a record store named
 * "rank", and it reads counted text resources. The thread started by start() keeps looping until
 * stop() clears the volatile thread field. The rank arrays are filled in the constructor, either
 * from storage or from defaults, before anything sorts or saves them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

public class GameScreen
    extends ScrollCanvas
    implements Runnable {

    public static final byte PLAYER_LIMIT = 3;
    public static final byte MAX_TIER = 20;

    /**
     * The loop compares itself against this field each frame, so volatile makes a null or
     * replacement written by stop() or start() visible to the running thread.
     */
    private volatile Thread thread;

    GameMIDlet20100906122806109 midlet = null;
    long frameElapsed;
    /**
     * This is the target frame length in milliseconds that run() waits out after each repaint.
     */
    public int frameDelay = 100;
    /**
     * Holds one bit per key, set in keyPressed and cleared in keyReleased. Digit keys 2, 4, 6 and
     * 8 also set the bits of UP, LEFT, RIGHT and DOWN, so either key moves the player.
     */
    int keyMask = 0;
    /**
     * Only keyPressed writes this copy, so it keeps the bits of released keys until the next
     * press.
     */
    int keyState = 0;
    MainMenuScreen menuScreen = null;
    BattleScreen battleScreen = null;
	BaseScreen currentScreen = null;
    BaseScreen previousScreen = null;

    public boolean started = false;



    public Sprite2 burstSprite;
    public Sprite2 hurtSprite;
    public Sprite2 bombSprite;
    public Image hpFrame;
    public Image bombIcon;

    public Sprite2 fighterSprites[] = new Sprite2[3];
    public Sprite2 fighterBlinkSprites[] = new Sprite2[3];
    public Sprite2 enemySprites[] = new Sprite2[16];
    public Sprite2 shotSprites[][] = new Sprite2[15][];
    public Sprite2 itemSprites[] = new Sprite2[5];

    byte nameSlot;
    byte selectedCell;
    char[] charBuffer;

    /**
     * These are parallel arrays, with name i belonging to score i, and sortRanks swaps both
     * together.
     */
    protected String[] rankNames = null;
    protected int[] rankScores = null;



    Font largeFont;
	Font smallFont;

    SoundPlayer sound = null;

    public GameScreen(GameMIDlet20100906122806109 midlet) {
        this.midlet = midlet;

        menuScreen = new MainMenuScreen(this);
        battleScreen = new BattleScreen(this);
        currentScreen = menuScreen;

        largeFont = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_LARGE);
        smallFont = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);

        // When no saved table exists, six default entries are used, already in descending order.
        if (! loadRanks()) {
            rankNames  = new String[] {"AAA", "AAA", "AAA", "AAA", "AAA", "AAA"};
            rankScores = new int[]    {30000,  20000,  10000,  5000,   2000,   1000 };
        }

        sound = new SoundPlayer("/sound.mid");
    }

    // read true reads record 1; read false replaces the store with newValue
    public static final byte[] accessRecordStore(boolean read, byte[] newValue, String dbName) {
        byte[] result = null;

        // A write needs data. With nothing to write, the store is left untouched and null is
        // returned.
        if (newValue == null && !read) {
            return result;
        }
        if (! read) {

            try {
                // A write deletes the whole store first, so the reopened store is empty and
                // addRecord below creates record 1 afresh.
                RecordStore.deleteRecordStore(dbName);
            }
            catch (Exception ignored) {}
        }

        RecordStore db = null;
        try {

            db = RecordStore.openRecordStore(dbName, true);

            // Reading an empty store leaves result null, which callers such as loadRanks treat as
            // no saved data.
            if (db.getNumRecords() == 0) {
                if (! read) {

                    db.addRecord(newValue, 0, newValue.length);
                }
            }

            else {
                if (read) {

                    result = db.getRecord(1);
                }

                else {

                    db.setRecord(1, newValue, 0, newValue.length);
                }
            }
        }
        catch (Exception _ex) {
            result = null;
        }
        try {
            db.closeRecordStore();
        }
        catch (Exception igored) {}
        return result;
    }

    public static String[] loadTextLines(String path) {
        DataInputStream stream = openResourceStream(path);
        String[] lines = null;
        try {
            // the first two characters hold the line count as decimal digits
            lines = new String[(stream.readChar() - '0') * 10 + (stream.readChar() - '0')];

            // These two chars after the count are skipped, just as each line's terminator is.
            stream.readChar();

            stream.readChar();

            for (int index = 0; index < lines.length; index++) {

                lines[index] = "";
                while (true) {

                    char ch;
                    // A line ends at '\r'. The char right after it is read and dropped.
                    if ((ch = stream.readChar()) == '\r') {

                        stream.readChar();
                        break;
                    }

                    // '#' ends the whole text
                    if (ch == '#') {
                        // The lines not reached yet are left null in the returned array.
                        return lines;
                    }

                    lines[index] = lines[index] + ch;
                }
            }
        }
        catch (Exception ex) {

            GameUtil.logMessage("text:" + path + " is load failed.");
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ignored) {}
        }
        return lines;
    }

    public static DataInputStream openResourceStream(String path) {
        InputStream in = MIDletBridge.getResourceAsStream(new Object().getClass(), path);
        DataInputStream stream = new DataInputStream(in);
        // One leading char is consumed here, so callers start reading after it.
        try {
            stream.readChar();
        }
        catch (Exception _ex) {}
        return stream;
    }

    /**
     * Quicksorts rankScores[l..r] into descending order, using the score at l as the pivot. Names
     * move in step with their scores. For example, scores {5, 9, 1} with pivot 5 stop at p=0 and
     * q=1, swap to {9, 5, 1}, and then recurse on each side.
     */
    protected void sortRanks(int l, int r) {
        int x = rankScores[l];
        int p = l;
        int q = r;
        while (p < q) {
            for(; rankScores[p] > x; p++);
            for(; rankScores[q] < x; q--);

            if(p <= q) {
                int i = rankScores[p];
                rankScores[p] = rankScores[q];
                rankScores[q] = i;

                String s = rankNames[p];
                rankNames[p] = rankNames[q];
                rankNames[q] = s;
                p++;
                q--;
            }
        }
        if(q > l) {
            sortRanks(l, q);
        }
        if(p < r) {
            sortRanks(p, r);
        }
    }

    /**
     * The outgoing screen is saved as previousScreen, and the new screen receives the state to
     * enter.
     */
    public void setScreen(BaseScreen screen, byte state) {
        previousScreen = currentScreen;
        currentScreen = screen;
        currentScreen.setNextState(state);
    }
    /**
     * Each call starts a fresh thread and stores it in thread. A loop already running then sees a
     * different thread and exits.
     */
    public synchronized void start() {
        thread = new Thread(this);

        thread.start();
    }
    protected boolean loadRanks() {

        byte[] data = accessRecordStore(true, null, "rank");
        if(data != null) {
            rankNames = new String[6];
            rankScores = new int[6];
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Only five name and score pairs are stored, so index 5 keeps a null name and a
                // zero score after loading.
                for(int i = 0; i < rankNames.length - 1; i++) {
                    rankNames[i] = dis.readUTF();
                    rankScores[i] = dis.readInt();
                }

                bais.close();
                dis.close();
            }
            catch(Exception _ex) {}
            // True is returned whenever a record existed, even if decoding stopped part way
            // through.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void hideNotify() {
        currentScreen.onHide();
    }

    protected void saveRanks() {

        // All six entries are sorted and only the top five are written, so the lowest score is
        // dropped. A new score placed at index 5 survives only if the sort moves it up.
        sortRanks(0, rankNames.length - 1);

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for(int j = 0; j < rankNames.length - 1; j++) {
                dos.writeUTF(rankNames[j]);
                dos.writeInt(rankScores[j]);
            }

            accessRecordStore(false, baos.toByteArray(), "rank");
            dos.close();
            baos.close();
        }
        catch(Exception _ex) {}
    }

    public void resetGame() {
        GameUtil.score = 0;
        // A new game starts at the first chapter, level 0.
        GameUtil.level = 0;
        started = true;
        GameUtil.player = new Enemy2(-20, 80);
        GameUtil.lives = GameUtil.startLives;
    }

    @Override
    protected void keyPressed(int keyCode) {
        switch(keyCode) {
        case KEY_NUM0:
            keyMask |= 1;
            break;

        case KEY_NUM1:
            keyMask |= 2;
            break;

        case KEY_NUM2:
            keyMask |= 4;
            keyMask |= 0x800;
            break;

        case KEY_NUM4:
            keyMask |= 0x10;
            keyMask |= 0x400;
            break;

        case KEY_NUM3:
            keyMask |= 8;
            break;

        case KEY_NUM5:
            keyMask |= 0x20;
            break;

        case KEY_NUM6:
            keyMask |= 0x40;
            keyMask |= 0x1000;
            break;

        case KEY_NUM7:
            keyMask |= 0x80;
            break;

        case KEY_NUM8:
            keyMask |= 0x100;
            keyMask |= 0x2000;
            break;

        case KEY_NUM9:
            keyMask |= 0x200;
            break;

        case KEY_STAR:
            keyMask |= 0x8000;
            break;

        case KEY_POUND:
            keyMask |= 0x10000;
            break;

        case KEY_SOFT_RIGHT:
            keyMask |= 0x40000;
            break;

        case KEY_BACK:
            keyMask |= 0x80000;
            break;

        case KEY_RIGHT:
            keyMask |= 0x1000;
            break;

        case KEY_FIRE:
            keyMask |= 0x4000;
            break;

        case KEY_LEFT:
            keyMask |= 0x400;
            break;

        case KEY_UP:
            keyMask |= 0x800;
            break;

        case KEY_DOWN:
            keyMask |= 0x2000;
            break;

        case KEY_SOFT_LEFT:
            keyMask |= 0x20000;
            break;

        }
        // keyState now holds the mask as it stood after this press.
        keyState = keyMask;
    }

    @Override
    protected void keyReleased(int keyCode) {
        switch(keyCode) {
        case KEY_NUM0:
            keyMask &= 0xfffffffe;
            break;

        case KEY_NUM1:
            keyMask &= 0xfffffffd;
            break;

        case KEY_NUM2:
            // Releasing 2 clears the UP bit as well, even while the UP key itself is still held.
            keyMask &= 0xfffffffb;
            keyMask &= 0xfffff7ff;
            break;

        case KEY_NUM4:
            keyMask &= 0xffffffef;
            keyMask &= 0xfffffbff;
            break;

        case KEY_NUM3:
            keyMask &= 0xfffffff7;
            break;

        case KEY_NUM5:
            keyMask &= 0xffffffdf;
            break;

        case KEY_NUM6:
            keyMask &= 0xffffffbf;
            keyMask &= 0xffffefff;
            break;

        case KEY_NUM7:
            keyMask &= 0xffffff7f;
            break;

        case KEY_NUM8:
            keyMask &= 0xfffffeff;
            keyMask &= 0xffffdfff;
            break;

        case KEY_NUM9:
            keyMask &= 0xfffffdff;
            break;

        case KEY_STAR:
            keyMask &= 0xffff7fff;
            break;

        case KEY_POUND:
            keyMask &= 0xfffeffff;
            break;

        case KEY_SOFT_RIGHT:
            keyMask &= 0xfffbffff;
            break;

        case KEY_BACK:
            keyMask &= 0xfff7ffff;
            break;

        case KEY_RIGHT:
            keyMask &= 0xffffefff;
            break;

        case KEY_FIRE:
            keyMask &= 0xffffbfff;
            break;

        case KEY_LEFT:
            keyMask &= 0xfffffbff;
            break;

        case KEY_UP:
            keyMask &= 0xfffff7ff;
            break;

        case KEY_DOWN:
            keyMask &= 0xffffdfff;
            break;

        case KEY_SOFT_LEFT:
            keyMask &= 0xfffdffff;
            break;

        }
    }

    /**
     * Clearing thread makes run() leave its loop after the current frame.
     */
    public synchronized void stop() {
        thread = null;
    }
    @Override
    protected void paint(Graphics g) {
        currentScreen.paint(g);
    }

    @Override
    public void run() {

        Thread currentThread = Thread.currentThread();

        while (currentThread == thread) {
            try {
                // tick counts 0 to 119 and then wraps to 0.
                if (++GameUtil.tick == 120) GameUtil.tick = 0;
                frameElapsed = System.currentTimeMillis();

                // Frames are only painted while the canvas is visible. serviceRepaints blocks
                // until paint has run, so frameElapsed includes the drawing time.
                if(isShown()) {
                    repaint();
                    serviceRepaints();
                }

                frameElapsed = System.currentTimeMillis() - frameElapsed;
                // The wait pads the frame to frameDelay. For example, a 30 ms paint with a delay
                // of 100 waits 70 ms, while a frame slower than the delay only yields.
                if (frameElapsed < frameDelay) {

                    // wait needs the monitor, which start and stop also lock.
                    synchronized (this) {
                        wait(frameDelay - frameElapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
            catch (Exception ignored) {}

        }
    }
}
