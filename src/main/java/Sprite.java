/*
 * Provides the shared state and helpers for every moving game object: a position and velocity, and
 * half-extents used for box collision. Positions are in units of 1/128 pixel, as the << 7
 * conversion of screen points shows. The helpers aim velocity at a point or a sprite, test
 * overlap, and test exits past the world bounds held in GameUtil. Lookup methods return per-type
 * launch offsets, unit data arrays and shot rows. Subclasses supply paint and the per-frame
 * update.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base class for all sprites in the game.
 * Each sprite has position, velocity, and dimension data for collision detection.
 */
public abstract class Sprite {
    /**
     * The sprite centre, in 1/128 pixel units.
     */
    int x;
    int y;
    short velocityX;
    short velocityY;
    /**
     * Half of the box size, measured from the centre; collidesWith and the edge tests use these
     * values.
     */
    short halfWidth;
    short halfHeight;
    byte type;
    byte state;
    byte damage;

    /**
     * The bit values match the shifts in touchesEdges: bit 0 left, bit 1 top, bit 2 bottom, bit 3
     * right. They can be ORed together.
     */
    public static final byte EDGE_LEFT = 1;
    public static final byte EDGE_TOP = 2;
    public static final byte EDGE_BOTTOM = 4;
    public static final byte EDGE_RIGHT = 8;

    /**
     * Returns how far from its gun a shot of the given type starts.
     */
    protected int launchOffset(int type) {
        // Types not listed give 0. For example, type 0 gives 12 * 100 = 1200.
        int offset = 0;
        switch (type) {
        case 0:
        case 1:
        case 2:
            offset = 12;
            break;
        case 3:
        case 4:
            offset = 10;
            break;
        case 5:
            offset = 4;
            break;
        case 6:
        case 7:
        case 8:
        case 10:
            offset = 4;
            break;
        case 9:
            offset = 3;
            break;
        case 11:
            offset = 10;
            break;
        case 12:
            offset = 5;
            break;
        }
        return offset * 100;
    }

    /**
     * Calculates the distance between the given point and another sprite.
     */
    public int distanceTo(int x, int y, Sprite other) {
        // This measures from the given point, not from this sprite's own position. The squares are
        // taken in long so that differences above about 46340 units do not overflow int.
        int dx = x - other.x;
        int dy = y - other.y;
        return GameUtil.integerSqrt((long) dx * dx + (long) dy * dy);
    }

    /**
     * Sets velocity toward the given screen point at the given speed.
     */
    public void setVelocityToPoint(int speed, int screenX, int screenY) {
        // Screen pixel coordinates are scaled by 128 into world units before the difference is
        // taken.
        int targetX = screenX << 7;
        int dx = targetX - this.x;
        int targetY = screenY << 7;
        int dy = targetY - this.y;
        int distance = GameUtil.integerSqrt((long) dx * dx + (long) dy * dy);
        // A target exactly on the sprite would divide by zero, so the sprite is sent left at full
        // speed instead.
        if (distance == 0) {
            this.velocityX = (short) (-speed);
            this.velocityY = 0;
            return;
        }
        // Each axis gets its share of speed along the line to the target. For example, dx 384, dy
        // 512 and speed 300 give distance 640, so velocityX is 180 and velocityY is 240. Integer
        // division truncates toward zero, so the result can be slightly slower than speed.
        this.velocityX = (short) (dx * speed / distance);
        this.velocityY = (short) (speed * dy / distance);
    }

    /**
     * Sets entity velocity toward another sprite at the given speed.
     */
    public void setVelocityToward(int speed, Sprite other) {
        // Works like setVelocityToPoint but aims at the other sprite's centre, with the same
        // leftward fallback at zero distance.
        int dx = other.x - this.x;
        int dy = other.y - this.y;
        int distance = GameUtil.integerSqrt((long) dx * dx + (long) dy * dy);
        if (distance == 0) {
            this.velocityX = (short) (-speed);
            this.velocityY = 0;
            return;
        }
        this.velocityX = (short) (dx * speed / distance);
        this.velocityY = (short) (speed * dy / distance);
    }

    /**
     * Draws the sprite.
     */
    public abstract void paint(Graphics g, Sprite2 sprite2);

    /**
     * Checks if this sprite has moved completely off-screen.
     */
    public boolean isOffScreen() {
        // On the left the whole box must be gone, but on the right the test passes once the centre
        // crosses worldWidth. Top and bottom both need the whole box past the edge.
        if (this.x + this.halfWidth < 0) {
            return true;
        }
        if (this.x > GameUtil.worldWidth) {
            return true;
        }
        if (this.y + this.halfHeight < 0) {
            return true;
        }
        if (this.y - this.halfHeight > GameUtil.worldHeight) {
            return true;
        }
        return false;
    }

    /**
     * Checks if this sprite's bounding box collides with another sprite.
     */
    public boolean collidesWith(Sprite other) {
        // Centre-to-centre gaps are compared against the summed half sizes with a strict
        // less-than, so boxes that only touch do not collide. For example, half widths 896 and 512
        // sum to 1408: a gap of 1407 collides, and 1408 does not.
        int xDiff = Math.abs(this.x - other.x);
        int yDiff = Math.abs(this.y - other.y);
        int combinedWidth = this.halfWidth + other.halfWidth;
        int combinedHeight = this.halfHeight + other.halfHeight;
        return xDiff < combinedWidth && yDiff < combinedHeight;
    }

    /**
     * Returns the unit data for a given type.
     */
    protected int[] getUnitData(byte type) {
        // A new array is built on each call, and unlisted types give null. Lengths differ by type
        // (8, 10, 12 or 14 entries), so callers must handle null and check the length.
        int[] shape = null;
        switch (type) {
        case 0:
            shape = new int[] { 8, 6, 4, 0, 2, 20, -8, 4 };
            break;
        case 1:
            shape = new int[] { 14, 6, 4, 0, 5, 30, -11, 2 };
            break;
        case 2:
            shape = new int[] { 12, 5, 4, 0, 5, 30, -10, 3 };
            break;
        case 3:
            shape = new int[] { 8, 7, 4, 0, 5, 30, -10, 5 };
            break;
        case 4:
            shape = new int[] { 12, 6, 4, 0, 5, 60, -10, 3 };
            break;
        case 5:
            shape = new int[] { 10, 6, 4, 0, 5, 40, -6, 5 };
            break;
        case 6:
            shape = new int[] { 15, 9, 3, 0, 5, 300, -16, 2 };
            break;
        case 7:
            shape = new int[] { 14, 9, 3, 0, 5, 300, -15, 1 };
            break;
        case 8:
            shape = new int[] { 17, 15, 3, 0, 5, 400, 0, -2 };
            break;
        case 9:
            shape = new int[] { 21, 13, 3, 0, 5, 450, -20, 11 };
            break;
        case 10:
            shape = new int[] { 10, 13, 3, 0, 5, 500, -16, 12, -10, -9 };
            break;
        case 11:
            shape = new int[] { 16, 28, 3, 0, 5, 1600, -2, -24, -8, -13, -20, -13 };
            break;
        case 12:
            shape = new int[] { 16, 24, 3, 0, 5, 2000, -29, -7 };
            break;
        case 13:
            shape = new int[] { 14, 20, 3, 0, 5, 3000, -8, -18, -21, -7, -13, -5 };
            break;
        case 14:
            shape = new int[] { 18, 25, 3, 0, 5, 4000, -10, -13, -10, -13, -37, -18 };
            break;
        case 15:
            shape = new int[] { 15, 28, 3, 0, 5, 5000, -9, -24, -9, -24, -30, -10 };
            break;
        case 100:
            shape = new int[] { 13, 6, 2, 0, 5, 20, 12, 4, 16, -6, -16, -10, -3, -8 };
            break;
        }
        return shape;
    }

    /**
     * Updates the sprite state, called once per frame.
     */
    public abstract void update();

    /**
     * Checks if sprite has left the screen past any of the specified edges.
     */
    public boolean touchesEdges(int edgeFlags) {
        // Each bit is tested in order, and the first edge that the sprite has passed returns true.
        // The tests match isOffScreen edge for edge, so a mask of 15 gives the same result as
        // isOffScreen, while EDGE_LEFT alone ignores the other three sides.
        if ((edgeFlags & 1) == 1 // left
                        &&
                        this.x + this.halfWidth < 0) {
            return true;
        }
        if ((edgeFlags >>> 1 & 1) == 1 // top
                        &&
                        this.y + this.halfHeight < 0) {
            return true;
        }
        if ((edgeFlags >>> 2 & 1) == 1 // bottom
                        &&
                        this.y - this.halfHeight > GameUtil.worldHeight) {
            return true;
        }
        if ((edgeFlags >>> 3 & 1) == 1 // right
                        &&
                        this.x > GameUtil.worldWidth) {
            return true;
        }
        return false;
    }

    /**
     * Returns the shot kinds (type, level, speed) of a given unit type.
     */
    protected byte[][] getShotKinds(byte type) {
        // Each row holds three values, and a new array is built per call. Types 13 to 15 share one
        // set, and types not listed return null.
        byte[][] kinds = null;
        switch (type) {
        case 0:
            kinds = new byte[][] { {
                                    11, 3, 6
            } };
            break;
        case 1:
            kinds = new byte[][] { {
                                    9, 2, 6
            } };
            break;
        case 2:
            kinds = new byte[][] { {
                                    12, 5, 5
            } };
            break;
        case 3:
            kinds = new byte[][] { {
                                    8, 2, 6
            } };
            break;
        case 4:
            kinds = new byte[][] { {
                                    11, 3, 6
            } };
            break;
        case 5:
            kinds = new byte[][] { {
                                    12, 3, 5
            } };
            break;
        case 6:
            kinds = new byte[][] { {
                                    10, 3, 6
            } };
            break;
        case 7:
            kinds = new byte[][] { {
                                    11, 3, 6
            } };
            break;
        case 8:
            kinds = new byte[][] { {
                                    9, 3, 6
            } };
            break;
        case 9:
            kinds = new byte[][] { {
                                    8, 3, 6
            } };
            break;
        case 10:
            // Types 10, 11, 12, 13 to 15 and 100 return several rows, from two up to four for type
            // 11.
            kinds = new byte[][] { {
                                    10, 3, 6
            }, {
                11, 3, 7
            } };
            break;
        case 11:
            kinds = new byte[][] { {
                                    11, 5, 12
            }, {
                6, 2, 11
            }, {
                7, 2, 11
            }, {
                10, 3, 6
            } };
            break;
        case 12:
            kinds = new byte[][] { {
                                    10, 3, 8
            }, {
                12, 4, 8
            }, {
                11, 4, 12
            } };
            break;
        case 13:
        case 14:
        case 15:
            kinds = new byte[][] { {
                                    10, 3, 8
            }, {
                8, 5, 8
            }, {
                11, 6, 12
            } };
            break;

        case 100:
            kinds = new byte[][] { {
                                    3, 10, 12
            }, {
                14, 10, 10
            } };
            break;
        }
        // Row counts run from one to four, so callers should loop over the array length rather
        // than assume one row.
        return kinds;
    }
}
