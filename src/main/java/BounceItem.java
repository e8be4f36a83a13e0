/*
 * Runs one collectible item that moves each frame, reflects off the world edges until its bounce
 * allowance runs out, and applies an effect when it overlaps the player. The constructor picks
 * size, speed and exit edges from the type. update moves the item, handles bounces, calls
 * applyEffect, and then checks touchesEdges to end it. Types 3 and 4 drift left without bouncing
 * and add to the score. When collected, they switch to state 2 and show their amount as flashing
 * text for ten frames before setting state 0.
 */
import javax.microedition.lcdui.Graphics;

public class BounceItem extends Sprite {
    /**
     * While the item moves, this counts the wall bounces left; in state 2 it is reused as a frame
     * countdown for the score text.
     */
    byte bounceCount = 0;
    /**
     * The bit mask passed to touchesEdges: 15 sets all four edge bits, so once the bounces run out
     * the item ends after leaving past any edge.
     */
    int edgeMask;
    int amount;

    public BounceItem(int x, int y, int type, int amount) {
        this.x = x;
        this.y = y;
        this.edgeMask = 15;
        this.state = 1;
        // Items spawned right of the world centre start moving left, and all others start moving
        // right, at 300 units per frame.
        this.velocityX = x > (GameUtil.worldWidth >> 1) ? (short) -300 : (short) 300;
        this.velocityY = GameUtil.nextRandom() % 2 == 0 ? (short) -300 : (short) 300;
        this.bounceCount = 6;
        this.amount = amount;
        this.type = (byte) type;
        switch (type) {
            case 0:
                this.halfWidth = 896;
                this.halfHeight = 896;
                break;
            case 1:
                this.halfWidth = 512;
                this.halfHeight = 896;
                break;
            case 2:
                this.halfWidth = 768;
                this.halfHeight = 768;
                break;
            case 3:
                this.halfWidth = 768;
                this.halfHeight = 768;
                // Types 3 and 4 drift straight left at 256 units per frame (2 pixels), never
                // bounce, and end only past the left edge.
                this.velocityX = -256;
                this.velocityY = 0;
                this.bounceCount = 0;
                this.edgeMask = EDGE_LEFT;
                break;
            case 4:
                this.halfWidth = 512;
                this.halfHeight = 384;
                this.velocityX = -256;
                this.velocityY = 0;
                this.bounceCount = 0;
                this.edgeMask = EDGE_LEFT;
                break;
        }
    }

    private boolean applyEffect() {
        boolean applied = false;
        if (GameUtil.player.state == 0 || GameUtil.player.state == 6) {
            return false;
        }
        if (super.collidesWith(GameUtil.player)) {
            switch (this.type) {
                case 3:
                case 4:
                    GameUtil.score += this.amount;
                    break;
                case 0:
                    GameUtil.player.hp += this.amount;
                    // Health is capped at 20 after the amount is added.
                    if (GameUtil.player.hp > 20) {
                        GameUtil.player.hp = 20;
                    }
                    GameUtil.hpTrail = (byte) GameUtil.player.hp;
                    break;
                case 1:
                    // The check comes before the addition, so the bomb stock can end above 100. For
                    // example, 95 + 10 gives 105.
                    if (GameUtil.bombStock < 100) {
                        GameUtil.bombStock += this.amount;
                        break;
                    }
                    break;
                case 2:
                    GameUtil.player.increaseLevel();
                    break;
            }
            // Reached on any overlap, so a bomb item is used up even when the stock is already at
            // 100 or more and nothing is added.
            applied = true;
        }
        return applied;
    }

    @Override
    public void paint(Graphics g, Sprite2 itemSprite) {
        if (this.state == 2) {
            // Positions are in 1/128 pixel units, hence >> 7. The clip is a 50 by 20 pixel box at
            // the text anchor. The anchor 20 is TOP|LEFT, and the colour switches between red and
            // yellow on alternate ticks.
            g.setClip(this.x >> 7, (this.y - this.halfHeight) >> 7, 50, 20);
            g.setColor(GameUtil.tick % 2 == 0 ? 16711680 : 16776960);
            g.drawString(this.amount + "", this.x >> 7, (this.y - this.halfHeight) >> 7, 20);
            return;
        }
        itemSprite.drawCycled(g, this.x >> 7, this.y >> 7);
    }

    @Override
    public void update() {
        if (this.state == 2) {
            // The score text stays still and lasts 10 frames before the item sets state 0.
            this.bounceCount--;
            if (this.bounceCount == 0) {
                this.state = 0;
                return;
            }
            return;
        }
        this.x += this.velocityX;
        this.y += this.velocityY;
        // Math.abs forces the velocity to point back inside, so an item that is still past a wall
        // on the next frame is not flipped outward again. A corner hit can use up two bounces in
        // one frame.
        if (this.bounceCount > 0) {
            if (this.x - this.halfWidth <= 0) {
                this.velocityX = (short) Math.abs(this.velocityX);
                this.bounceCount--;
            }
            if (this.x + this.halfWidth >= GameUtil.worldWidth) {
                this.velocityX = (short) (-Math.abs(this.velocityX));
                this.bounceCount--;
            }
            // The top limit is 2560 units (20 pixels) and the bottom margin is 1280 units (10
            // pixels), regardless of halfHeight.
            if (this.y - 2560 <= 0) {
                this.velocityY = (short) Math.abs(this.velocityY);
                this.bounceCount--;
            }
            if (this.y + 1280 >= GameUtil.worldHeight) {
                this.velocityY = (short) (-Math.abs(this.velocityY));
                this.bounceCount--;
            }
        }
        if (applyEffect()) {
            if (this.type == 3 || this.type == 4) {
                this.state = 2;
                this.bounceCount = 10;
            } else {
                this.state = 0;
            }
        }
        if (touchesEdges(this.edgeMask)) {
            this.state = 0;
        }
    }
}
