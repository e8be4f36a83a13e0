/*
 * Draws one image that holds animation frames stacked top to bottom, placed by an anchor offset
 * from the given point. The constructors load the image and set the frame size, by default the
 * full width and the height divided by the frame count. The drawing methods clip to one frame and
 * shift the image up so the chosen frame shows, taking the frame from an index or from
 * GameUtil.tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {
    public byte frameCount;
    public short width;
    public short height;
    public boolean hasFlame;
    public byte flameX;
    public byte flameY;
    private Image image;
    private byte anchorX;
    private byte anchorY;

    public Sprite2(String imageName, int initialFrameCount, int anchorX, int anchorY) {
        this.initImage(imageName, initialFrameCount, anchorX, anchorY);
        this.width = (short) this.image.getWidth();
        // A 64-pixel-tall image with 4 frames gives height 16.
        this.height = (short) (this.image.getHeight() / initialFrameCount);
    }

    public Sprite2(String imageName, int initialFrameCount, int anchorX, int anchorY, int frameWidth, int frameHeight) {
        this.initImage(imageName, initialFrameCount, anchorX, anchorY);
        this.width = (short) frameWidth;
        this.height = (short) frameHeight;
    }

    public Sprite2(String imageName, int initialFrameCount, int anchorX, int anchorY, boolean hasFlame, int flameX, int flameY) {
        // initImage clears hasFlame, so it must run before the flame values are stored.
        this.initImage(imageName, initialFrameCount, anchorX, anchorY);
        this.hasFlame = hasFlame;
        this.flameX = (byte) flameX;
        this.flameY = (byte) flameY;
        this.width = (short) this.image.getWidth();
        this.height = (short) (this.image.getHeight() / initialFrameCount);
    }

    private void initImage(String imageName, int initialFrameCount, int anchorX, int anchorY) {
        this.image = GameUtil.loadImage(imageName);
        this.anchorX = (byte) anchorX;
        this.anchorY = (byte) anchorY;
        this.frameCount = (byte) initialFrameCount;
        this.hasFlame = false;
    }

    public void drawFrame(int frameIndex, Graphics g, int x, int y) {
        // The clip stays set after the call. Drawing the image height * frameIndex higher puts
        // that frame inside the clip, so frame 2 of 16-pixel frames is shifted up 32. Anchor 20 is
        // TOP | LEFT.
        g.setClip(x - this.anchorX, y - this.anchorY, this.width, this.height);
        g.drawImage(this.image, x - this.anchorX, y - this.anchorY - this.height * frameIndex, 20);
    }

    public void draw(Graphics g, int x, int y) {
        // No clip is set here, so every frame of the strip is drawn.
        g.drawImage(this.image, x - this.anchorX, y - this.anchorY, 20);
    }

    public void drawAnimated(Graphics g, int x, int y, int frameSpeed) {
        g.setClip(x - this.anchorX, y - this.anchorY, this.width, this.height);
        switch (this.frameCount) {
            case 1:
                g.drawImage(this.image, x - this.anchorX, y - this.anchorY, 20);
                break;
            default:
                // tick / frameSpeed % frameCount picks the frame: tick 10 with frameSpeed 2 and 3
                // frames gives 5 % 3 = 2.
                g.drawImage(this.image, x - this.anchorX, y - this.anchorY - GameUtil.tick / frameSpeed % this.frameCount * this.height, 20);
        }
    }

    public void drawCycled(Graphics g, int x, int y) {
        g.setClip(x - this.anchorX, y - this.anchorY, this.width, this.height);
        switch (this.frameCount) {
            case 1:
                g.drawImage(this.image, x - this.anchorX, y - this.anchorY, 20);
                break;
            default:
                // Steps one frame per tick value; tick 7 with 3 frames shows frame 1.
                g.drawImage(this.image, x - this.anchorX, y - this.anchorY - GameUtil.tick % this.frameCount * this.height, 20);
        }
    }
}
