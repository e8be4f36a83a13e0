import javax.microedition.lcdui.Graphics;

public class Enemy2 extends Sprite {

    /**
     * Picks the movement and firing routine in update. The first constructor stores flightPath
     * here. Values with no case in update, such as 11 to 20, get no movement and only the contact
     * check.
     */
    public byte pattern;

    public byte timesTargeted = 0;

    /**
     * A tick counter for this unit that update advances once per call. Negative values mark the
     * entry phase, and patterns 10, 21, 22 and 23 wrap it to restart their cycles.
     */
    public short patternTick = 0;

    /**
     * Shots this unit may still fire in patterns -1 to 9. Each random shot lowers it by one.
     */
    public byte shotsLeft;
    public byte blinkTimer;

    public byte shotLimit;

    public byte deathFrame;
    
    /**
     * Set only by the first constructor, at ten points per hit point. For example, hp 25 gives
     * 250.
     */
    public int killScore;

    public short hp;

    /**
     * Damage dealt to the player on contact in checkPlayerHit. In return, this unit takes
     * GameUtil.player.contactDamage.
     */
    public byte contactDamage;

    /**
     * Launch points relative to x, in the 128 scale, indexed by the num argument of the shot
     * methods. yOffsets always has the same length.
     */
    public short xOffsets[];

    public short yOffsets[];

    /**
     * Shot kinds built by loadParts. Each entry supplies type, level and speed for a shot, and
     * configureParts overwrites entries 0 and 1 according to form and weapon level.
     */
    Cell parts[];

    // Positions and velocities are fixed-point values scaled by 128 (<< 7).
    public Enemy2 ( int flightPath, byte type ) {
        pattern = (byte) flightPath;
        // type must be set before loadUnitData runs, because it looks up both unit data and shot
        // kinds by type.
        this.type = type;
        // checkPlayerHit acts only in state 1, and update skips units in state 0 or 6.
        state = 1;

        // Must run first: killScore and shotsLeft read hp and shotLimit, and the cases
        // below overwrite the velocityY it loads. loadUnitData always sets shotLimit to 1, so each
        // enemy starts with one shot.
        loadUnitData();
        killScore = hp * 10;
        shotsLeft = shotLimit;

        switch (flightPath) {
        case -1:
            // 40 * 64 is 2560, which is 20 pixels in the 128 scale beyond GameUtil.worldWidth.
            x = GameUtil.worldWidth + 40 * 64;
            // Picks a pixel row in the upper half and shifts it into the 128 scale. A velocityY of
            // 0 to 384 then drifts the unit toward larger y by up to 3 pixels per tick.
            y = GameUtil.randomRange(40, (GameUtil.screenHeight >> 1) - 10) << 7;
            velocityY = (short) GameUtil.randomRange(0, 3 * 128);
            return;
        case 0:
            x = GameUtil.worldWidth + 40 * 64;
            // Case 0 mirrors case -1: a row in the lower half that drifts toward smaller y. Here
            // the shift is written as * 128.
            y = GameUtil.randomRange((GameUtil.screenHeight >> 1) - 10, GameUtil.screenHeight - 30) * 128;
            velocityY = (short) GameUtil.randomRange(-3 * 128, 0);
            return;
        case 1:
            x = GameUtil.worldWidth + 40 * 64;
            y = GameUtil.randomRange(40, GameUtil.screenHeight - 30) << 7;
            // GameUtil.worldHeight is compared with y here and assigned to y in cases 21 to 23, so it
            // is in the same scaled units. velocityY is chosen to point toward the vertical middle.
            if (y > GameUtil.worldHeight >> 1) {
                velocityY = (short) GameUtil.randomRange(-3 * 128, 0);
            } else {
                velocityY = (short) GameUtil.randomRange(0, 3 * 128);
            }

            return;
        case 2:
            // Patterns 2 to 10 start halfWidth beyond GameUtil.worldWidth.
            x = GameUtil.worldWidth + halfWidth;
            // 1920 << 1 is 3840, which is 30 << 7, so this is pixel row 30. Cases 3 and 4 give
            // rows 60 and 90 the same way.
            y = 1920 << 1;
            return;
        case 3:
            x = GameUtil.worldWidth + halfWidth;
            y = 3840 << 1;
            return;
        case 4:
            x = GameUtil.worldWidth + halfWidth;
            y = 5760 << 1;
            return;
        case 5:
            x = GameUtil.worldWidth + halfWidth;
            y = 120 << 7;
            return;
        case 6:
            x = GameUtil.worldWidth + halfWidth;
            y = 150 << 7;
            return;
        case 7:
            x = GameUtil.worldWidth + halfWidth;
            y = 180 << 7;
            return;
        case 8:
            x = GameUtil.worldWidth + halfWidth;
            y = 200 << 7;
            return;
        case 9:
            x = GameUtil.worldWidth + halfWidth;
            y = 100 << 7;
            return;
        case 10:
            // A negative patternTick is an entry phase in which update moves x left 3 pixels per tick
            // until patternTick reaches 0. So -20 gives 60 pixels, and -16 in pattern 23 gives 48.
            patternTick = -20;
            x = GameUtil.worldWidth + halfWidth;
            y = GameUtil.randomRange(40, GameUtil.screenHeight - 30) << 7;
            return;
        case 21:
            patternTick = -20;
            x = GameUtil.worldWidth + 40 * 64;
            // worldHeight >> 1 is already in scaled units, so no shift follows, unlike the random
            // rows above.
            y = (GameUtil.worldHeight >> 1);
            return;
        case 22:
            patternTick = -20;
            x = GameUtil.worldWidth + 40 * 64;
            y = (GameUtil.worldHeight >> 1);
            return;
        case 23:
            patternTick = -16;
            x = GameUtil.worldWidth + 40 * 64;
            y = (GameUtil.worldHeight >> 1);
            return;
        }
    }
    /**
     * Builds a type 100 unit at a pixel position and resets the GameUtil player globals: form 0 at
     * transformFrame 3, weapon level 0, a full bomb stock and fresh fire timers. It uses state 5,
     * so checkPlayerHit, which needs state 1, does nothing for it.
     */
    public Enemy2 ( int pixelX, int pixelY ) {
        x = pixelX << 7;
        y = pixelY << 7;

        type = 100;
        // weaponLevel is cleared before loadUnitData. Even so, parts hold the type 100 shot kinds
        // until configureParts runs through selectFrame or increaseLevel.
        GameUtil.playerForm = 0;
        GameUtil.transformFrame = 3;
        GameUtil.weaponLevel = 0;

        loadUnitData();

        state = 5;
        GameUtil.animFrame = 0;
        // hp * 3 is cast to byte. For example, hp 20 gives 60.
        GameUtil.hpTrail = (byte) (hp * 3);
        GameUtil.bombStock = GameUtil.startBombs;
        GameUtil.respawnTimer = 20;
        blinkTimer = 40;

        // Countdowns start at 0, and the reloads 4 and 10 match the values that every
        // configureParts case writes.
        GameUtil.primaryCountdown = 0;
        GameUtil.primaryReload = 4;

        GameUtil.secondaryCountdown = 0;
        GameUtil.secondaryReload = 10;
    }
    /**
     * The x position always uses parts[0].type, whichever partIdx supplies the rest.
     */
    private int spawnShot ( int num, int angle, int i, int partIdx ) {
        // Scans GameUtil.playerShots from slot i for the first empty slot and returns the index it filled,
        // or playerShots.length when none is free. Chained calls pass that index back in, so the next
        // search starts on the slot just filled and skips it. Once the array is full, every later
        // call in the chain returns at once.
        for (; i < GameUtil.playerShots.length; i++) {

            // Only null slots are taken, so live shots are never replaced.
            if (GameUtil.playerShots[i] == null) {
                // The launch offset is added to x here but subtracted in spawnEnemyShot. The shot
                // is also built with true as its last argument, where enemy shots pass false.
                GameUtil.playerShots[i] = new Enemy(x + xOffsets[num] + launchOffset(parts[0].type),
                        y + yOffsets[num],
                        parts[partIdx].type,
                        parts[partIdx].level,
                        parts[partIdx].speed,
                        angle,
                        true);
                GameUtil.playerShotCount++;
                break;
            }
        }
        // After a break, i is the slot just filled. If the loop ran out, i equals
        // playerShots.length, so a chained call skips its search.
        return i;
    }
    /**
     * Fires one shot per angle from offset 0 with parts[0], each slot search continuing from the
     * slot the previous shot filled. Null angles give an eight-way ring.
     */
    private void fireSpread ( int[] angles ) {
        int j = 0;
        if (angles != null) {
            int idx = 0;
            for (; j < angles.length; j++) {
                idx = fire(angles[j], idx);
            }

        } else {
            // The innermost call runs first, so the ring fires at 0, then 45, and so on up to 315.
            fire(315, fire(270, fire(225, fire(180, fire(135, fire(90, fire(45, fire(0, 0))))))));
        }
    }

    /**
     * Works like fireSpread, but with a chosen launch offset num and parts entry partIdx.
     */
    private void fireSpreadAt ( int[] angles, int num, int partIdx ) {
        int i = 0;
        if (angles != null) {
            int idx = 0;
            for (; i < angles.length; i++) {
                idx = spawnEnemyShot(num, partIdx, angles[i], idx);
            }

        } else {
            spawnEnemyShot(num, partIdx, 315,
                    spawnEnemyShot(num, partIdx, 270,
                    spawnEnemyShot(num, partIdx, 225,
                    spawnEnemyShot(num, partIdx, 180,
                    spawnEnemyShot(num, partIdx, 135,
                    spawnEnemyShot(num, partIdx, 90,
                    spawnEnemyShot(num, partIdx, 45,
                    spawnEnemyShot(num, partIdx, 0, 0))))))));

        }

    }
    /**
     * Rewrites parts[0], parts[1] and the GameUtil reload times from the current form and weapon
     * level.
     */
    private void configureParts () {
        // weaponLevel holds two levels as decimal digits: the ones digit for playerForm 0 and the
        // tens digit for playerForm 1, each 0 to 2. For example, 21 gives ones 1 and tens 2.
        // playerForm 2 and 3 leave parts unchanged.
        switch (GameUtil.playerForm) {
        case 0:
            // A ones digit outside 0 to 2 matches no case and leaves parts as they were.
            switch (GameUtil.weaponLevel % 10) {
            case 0:
                parts[0].type = 3;
                parts[0].level = 10;
                // 24 << 6 equals 12 << 7, so this speed is 12 whole units in the 128 scale. The
                // other speeds read the same way: 26 << 6 is 13 and 30 << 6 is 15.
                parts[0].speed = 24 << 6;

                parts[1].type = 14;
                parts[1].level = 8;
                parts[1].speed = 20 << 6;
                GameUtil.primaryReload = 4;
                GameUtil.secondaryReload = 10;
                break;
            case 1:
                parts[0].type = 4;
                parts[0].level = 8;
                parts[0].speed = 26 << 6;

                parts[1].type = 14;
                parts[1].level = 8;
                parts[1].speed = 20 << 6;
                GameUtil.primaryReload = 4;
                GameUtil.secondaryReload = 10;
                break;
            case 2:
                parts[0].type = 5;
                parts[0].level = 6;
                parts[0].speed = 30 << 6;

                parts[1].type = 14;
                parts[1].level = 12;
                parts[1].speed = 24 << 6;
                GameUtil.primaryReload = 4;
                GameUtil.secondaryReload = 10;
                break;
            }
            break;
        case 1:
            switch (GameUtil.weaponLevel / 10) {
            case 0:
                parts[0].type = 0;
                parts[0].level = 15;
                parts[0].speed = 24 << 6;

                parts[1].type = 13;
                parts[1].level = 5;
                parts[1].speed = 20 << 6;
                GameUtil.primaryReload = 4;
                GameUtil.secondaryReload = 10;
                break;
            case 1:
                parts[0].type = 1;
                parts[0].level = 18;
                parts[0].speed = 24 << 6;

                parts[1].type = 13;
                parts[1].level = 7;
                parts[1].speed = 20 << 6;
                GameUtil.primaryReload = 4;
                GameUtil.secondaryReload = 10;
                break;
            case 2:
                parts[0].type = 2;
                parts[0].level = 20;
                parts[0].speed = 26 << 6;

                parts[1].type = 13;
                parts[1].level = 10;
                parts[1].speed = 20 << 6;
                GameUtil.primaryReload = 4;
                GameUtil.secondaryReload = 10;
                break;
            }

            break;
        case 2:
            break;
        }
    }
    private void aimAtPlayer ( int speed ) {
        // dx and dy run from this unit to the player, in the 128 scale.
        int dx = GameUtil.player.x - x;
        int dy = GameUtil.player.y - y;
        // A distance of zero, with the enemy exactly on the player, divides by zero.
        int distance = GameUtil.integerSqrt((long) dx * dx + (long) dy * dy);
        // Gives a speed of speed pixels per tick in 128-scale units along the line to the player.
        velocityX = (short) (dx * (speed << 7) / distance);
        // For example, dx 384, dy 512 and speed 5 give distance 640, velocityX 384 and velocityY
        // 512.
        velocityY = (short) ((speed << 7) * dy / distance);
    }
    /**
     * Launches from offset 0 with parts[0], searching enemyShots from idx, and returns the slot
     * used so calls can be chained.
     */
    public int fire ( int angle, int idx ) {
        return spawnEnemyShot(0, 0, angle, idx);
    }
    /**
     * Each call fires exactly one shot through fireAt, so the caller's tick spacing decides how
     * many shots a sweep has.
     */
    public void fireSweep ( int startAngle, boolean right, int increment, int start ) {
        // The angle moves by increment for each tick since start. For example, fireSweep(360,
        // false, 15, 200) at patternTick 204 fires at 360 - 4*15 = 300.
        fireAt((right) ? startAngle + (patternTick - start) * increment
                               : startAngle - (patternTick - start) * increment);
    }
    /**
     * Draws the unit at its pixel position (x >> 7, y >> 7). Type 100 chooses its look from the
     * global playerForm, and forms 2 and 3 also advance the transformation on every paint, so
     * painting changes game state.
     */
    @Override
    public void paint ( Graphics g, Sprite2 self ) {
        switch (type) {
        case 100:
            switch (GameUtil.playerForm) {
            case 0:
                // flames[0] is drawn first, at the sprite's flame offset, so the form 0 frame
                // covers it.
                GameUtil.flames[0].drawCycled(g, ((x >> 7) + self.flameX), ((y >> 7) + self.flameY));
                self.drawFrame(GameUtil.animFrame, g, x >> 7, y >> 7);
                break;
            case 2:
                self.drawFrame(GameUtil.transformFrame, g, x >> 7, y >> 7);
                // Form 2 raises transformFrame once per paint and hands over to form 0 after 3. Form 3
                // lowers it and hands over to form 1 below 0. The form changes before selectFrame
                // runs, so the out-of-range transformFrame (4 or -1) never reaches its switch.
                GameUtil.transformFrame++;
                if (GameUtil.transformFrame > 3) {
                    GameUtil.playerForm = 0;
                }
                // While the form is still 2, this only resizes the hit box for the new frame. Once
                // form 0 is set, selectFrame also loads the form 0 parts and resets animFrame.
                selectFrame();
                break;
            case 3:
                self.drawFrame(GameUtil.transformFrame, g, x >> 7, y >> 7);
                GameUtil.transformFrame--;
                if (GameUtil.transformFrame < 0) {
                    GameUtil.playerForm = 1;
                }
                selectFrame();
                break;
            default:
                // Form 1 has no case of its own and is drawn here with drawCycled.
                self.drawCycled(g, (x >> 7), (y >> 7));
                break;
            }

            break;

        default:
            if (self.hasFlame) {
                // Drawn before self, so flames[1] sits underneath.
                GameUtil.flames[1].drawCycled(g, ((x >> 7) + self.flameX), ((y >> 7) + self.flameY));

            }
            // Every type other than 100 draws through drawAnimated, with 2 as its last argument.
            self.drawAnimated(g, x >> 7, y >> 7, 2);
            break;

        }
    }
    /**
     * Sets the hit box half sizes in the 128 scale from the form; for example, 26 << 6 is 13 << 7,
     * a 13 pixel half width. Forms 0 and 1 also reload their parts. Other forms size by
     * transformFrame and leave the box unchanged for frames outside 0 to 3.
     */
    public void selectFrame () {
        switch (GameUtil.playerForm) {
        case 0:

            halfWidth = 26 << 6;
            halfHeight = 12 << 6;
            configureParts();
            GameUtil.animFrame = 0;
            break;
        case 1:

            halfWidth = 14 << 6;
            halfHeight = 30 << 6;
            configureParts();
            break;
        default:
            switch (GameUtil.transformFrame) {
            case 0:
                halfWidth = 24 << 6;
                halfHeight = 28 << 6;
                break;
            case 1:
                halfWidth = 28 << 6;
                halfHeight = 28 << 6;
                break;
            case 2:
                halfWidth = 26 << 6;
                halfHeight = 24 << 6;
                break;
            case 3:
                halfWidth = 24 << 6;
                halfHeight = 16 << 6;
                break;
            }
        }
    }
    public void increaseLevel () {

        // Forms 0 and 2 raise the ones digit and forms 1 and 3 the tens digit, each stopping at 2.
        // For example, weaponLevel 12 in form 1 becomes 22.
        switch (GameUtil.playerForm) {
        case 0:
        case 2:
            if (GameUtil.weaponLevel % 10 < 2) {
                GameUtil.weaponLevel++;
            }
            break;

        case 1:
        case 3:
            if (GameUtil.weaponLevel / 10 < 2) {
                GameUtil.weaponLevel += 10;
            }
            break;
        case 5:
            break;
        }
        // configureParts has no effect for forms 2, 3 or 5, so during a transformation the new
        // level takes effect only when selectFrame runs at its end.
        configureParts();
    }
    /**
     * Always starts the slot search at 0 and uses offset 0 and parts[0].
     */
    public int fireAt ( int angle ) {
        return spawnEnemyShot(0, 0, angle, 0);
    }
    public void loadUnitData () {
        // Any exception, such as unit data too short for the six header values, is caught and only
        // printed. Fields assigned before the failure keep their new values, and the rest keep
        // their old ones.
        try {

            // Unit data layout: half width, half height, velocityX, velocityY, contact damage, hit
            // points, then x/y offset pairs. All of these except damage and hit points are shifted into the
            // 128 scale. The integer division drops an odd trailing value.
            shotLimit = 1;
            deathFrame = 0;
            int[] unitData = getUnitData(type);
            halfWidth = (short) (unitData[0] << 7);
            halfHeight = (short) (unitData[1] << 7);
            velocityX = (short) (unitData[2] << 7);
            velocityY = (short) (unitData[3] << 7);
            contactDamage = (byte) unitData[4];
            hp = (short) unitData[5];
            // For example, 11 values give (11 - 6) / 2 = 2 offset pairs.
            int count = (unitData.length - 6) / 2;
            xOffsets = new short[count];
            yOffsets = new short[count];
            for (int k = 0; k < count; k++) {
                xOffsets[k] = (short) (unitData[6 + k * 2] << 7);
                yOffsets[k] = (short) (unitData[7 + k * 2] << 7);
            }

            // loadParts runs last, inside the same try, so a failure there is caught too.
            loadParts();
        } catch (Exception e) {
            System.out.println("Load unit data error.");
        }
    }
    /**
     * Fires the volley for the current form into playerShots. Route 0 uses parts[0], and any other
     * route uses parts[1]. Forms other than 0 and 1 fire nothing.
     */
    public void fireAttack ( int route ) {
        // cycleCounter runs from 0 to 11 and wraps: it is raised first and reset on reaching 12.
        if (++GameUtil.cycleCounter == 12) {
            GameUtil.cycleCounter = 0;
        }
        switch (GameUtil.playerForm) {
        case 0:
            if (route == 0) {
                switch (GameUtil.weaponLevel % 10) {
                case 0:
                    // Arguments are num, angle, start slot and partIdx. The inner call fires
                    // first, so this spawns angle 4 and then 356, a pair 4 degrees either side of
                    // 0.
                    spawnShot(0, 356, spawnShot(0, 4, 0, 0), 0);
                    break;

                case 1:

                    spawnShot(0, 352, spawnShot(0, 8, spawnShot(0, 0, 0, 0), 0), 0);
                    break;

                case 2:

                    // Six shots in mirrored pairs: 4 and 356, 12 and 348, then 20 and 340. Each
                    // search continues from the last filled slot.
                    spawnShot(0, 340, spawnShot(0, 20, spawnShot(0, 348, spawnShot(0, 12, spawnShot(0, 356, spawnShot(0, 4, 0, 0), 0), 0), 0), 0), 0);
                    break;
                }

            } else {
                switch (GameUtil.weaponLevel % 10) {
                case 0:
                    // The secondary fires from offset 3, so this unit's data must give at least
                    // four offset pairs.
                    spawnShot(3, 0, 0, 1);
                    break;

                case 1:

                    spawnShot(3, 353, spawnShot(3, 7, 0, 1), 1);
                    break;

                case 2:

                    spawnShot(3, 346, spawnShot(3, 14, spawnShot(3, 0, 0, 1), 1), 1);
                    break;
                }
            }
            break;
        case 1:
            if (route == 0) {
                // Form 1 fires a single shot per route, from offset 1 or offset 2.
                spawnShot(1, 0, 0, 0);
            } else {
                spawnShot(2, 0, 0, 1);
            }
            break;
        case 2:
            break;
        }
    }
    /**
     * Launches from offset num with parts[partIdx], starts the search at slot 0 and returns the
     * slot used.
     */
    public int spawnBulletAt ( int num, int partIdx, int angle ) {
        return spawnEnemyShot(num, partIdx, angle, 0);
    }
    /**
     * Same slot search as spawnShot, but over GameUtil.enemyShots. partIdx picks the parts
     * entry that supplies type, level and speed, and angle goes to the Enemy constructor. num picks
     * the offset pair, so it must be below xOffsets.length.
     */
    public int spawnEnemyShot ( int num, int partIdx, int angle, int i ) {
        for (; i < GameUtil.enemyShots.length; i++) {
            if (GameUtil.enemyShots[i] == null) {
                // Here the launch offset comes from parts[partIdx], not parts[0], and is
                // subtracted from x.
                GameUtil.enemyShots[i] = new Enemy(x + xOffsets[num] - launchOffset(parts[partIdx].type),
                        y + yOffsets[num],
                        parts[partIdx].type,
                        parts[partIdx].level,
                        parts[partIdx].speed,
                        angle, false);
                GameUtil.enemyShotCount++;
                break;
            }
        }
        // Returns enemyShots.length when every slot is taken, so any chained calls do nothing
        // more.
        return i;
    }
    @Override
    public void update () {
        // Units in state 0 or 6 neither move, fire nor check for contact.
        if (state != 6 && state != 0) {
            switch (pattern) {
            case 1:
            case 0:
            case -1:
                // velocityX is subtracted, so a positive velocityX from unit data moves the unit
                // left. The velocityY chosen in the constructor is added.
                x -= velocityX;
                y += velocityY;

                // A shot needs nextRandom() % 10 to be 0 and a shot still left. With shotLimit 1,
                // each unit fires at most once here.
                if ((GameUtil.nextRandom() % 10 == 0) && (shotsLeft > 0)) {
                    // Pattern 1 passes -1 as the angle, the value patterns 8, 9 and 10 also use.
                    // Patterns -1 and 0 fire at 180.
                    fireAt((pattern == 1) ? -1 : 180);
                    shotsLeft--;
                }

                // Setting state 0 stops all later updates of this unit, through the check at the
                // top of update.
                if (touchesEdges(7)) {
                    state = 0;
                }

                patternTick++;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // 6 * 64 is 384, which is 3 pixels per tick to the left. These patterns ignore
                // velocityX and velocityY.
                x -= 6 * 64;
                if ((GameUtil.nextRandom() % 10 == 0) && (shotsLeft > 0)) {
                    fireAt(180);
                    shotsLeft--;
                }
                if (touchesEdges(EDGE_LEFT)) {
                    state = 0;
                }
                patternTick++;
                break;
            case 8:
                // For the first 50 ticks the unit moves 2 pixels left and 3 pixels toward smaller
                // y per tick (4 << 6 is 256 and 6 << 6 is 384). After that it moves 3 left and 2
                // toward larger y. Pattern 9 mirrors this in y.
                if (patternTick < 50) {
                    x -= 4 << 6;
                    y -= 6 << 6;
                } else {
                    x -= 6 * 64;
                    y += 4 << 6;
                }
                if ((GameUtil.nextRandom() % 10 == 0) && (shotsLeft > 0)) {
                    fireAt(-1);
                    shotsLeft--;
                }
                if (touchesEdges(EDGE_LEFT)) {
                    state = 0;

                }
                patternTick++;
                break;
            case 9:
                if (patternTick < 50) {
                    x -= 4 << 6;
                    y += 6 << 6;
                } else {
                    x -= 6 * 64;
                    y -= 4 << 6;
                }
                if ((GameUtil.nextRandom() % 10 == 0) && (shotsLeft > 0)) {
                    fireAt(-1);
                    shotsLeft--;
                }
                if (touchesEdges(EDGE_LEFT)) {
                    state = 0;

                }
                patternTick++;
                break;
            case 10:
                if (patternTick < 0) {
                    x -= 6 << 6;
                } else {
                    // Follow the player vertically
                    if (patternTick % 10 == 0) {
                        if (y < GameUtil.player.y) {
                            velocityY = 4 << 6;
                        } else {
                            velocityY = -4 << 6;
                        }
                    }
                    y += velocityY;
                    // Every 12 ticks the type picks the attack. Types without a case here never
                    // fire in this pattern.
                    if (patternTick % 12 == 0) {
                        switch (type) {
                        case 6:
                            fireAt(-1);
                            break;
                        case 7:
                            fireAt(180);
                            break;
                        case 8:
                            fireSpread(new int[] { 180, 225, 135 });
                            break;
                        case 9:
                            fireSpread(new int[] { 180, 120, 240, 210, 150 });
                            break;
                        case 10:
                            if (GameUtil.nextRandom() % 2 == 0) {
                                fireSpread(new int[] { 180, 120, 240, 210, 150 });
                            } else {
                                // Fires at 180 from offset 1 with parts[1] first, then at -1 from
                                // offset 0 with parts[0]. The second search starts at the slot the
                                // first shot filled.
                                spawnEnemyShot(0, 0,
                                        -1,
                                        spawnBulletAt(1, 1, 180));
                            }
                            break;
                        }
                    }
                }

                // 120 is a multiple of both 10 and 12, so after the wrap, tick 0 again re-aims and
                // fires, and both rhythms stay steady.
                if (++patternTick == 120) {
                    patternTick = 0;
                }
                break;
            case 21:
                if (patternTick < 0) {
                    x -= 6 << 6;
                } else {
                    // Four 20-tick windows each fire a pair from offsets 1 and 2 on every third
                    // tick, at 185 and 175. The movement and the 15-tick volley below run only
                    // outside those windows.
                    if ((patternTick >= 35 && patternTick < 55) || (patternTick >= 90 && patternTick < 110) || (patternTick >= 145 && patternTick < 165)
                            || (patternTick >= 200 && patternTick < 220)) {
                        if (patternTick % 3 == 0) {
                            spawnBulletAt(1, 1, 185);
                            spawnBulletAt(2, 2, 175);
                        }
                    } else {

                        // For example, tick 30 fires this volley, while tick 45 falls inside a
                        // window and does not.
                        if (patternTick % 15 == 0) {
                            spawnBulletAt(1, 3, -1);
                            spawnBulletAt(2, 3, -1);
                            spawnBulletAt(0, 0, 180);
                        }

                        // Two 25-tick rises and two 25-tick drops of 300 units per tick give 7500
                        // units per stretch, so y returns to its start every cycle.
                        if ((patternTick >= 10 && patternTick < 35) || (patternTick >= 175 && patternTick < 200)) {
                            y -= 300;
                        } else if ((patternTick >= 65 && patternTick < 90) || (patternTick >= 120 && patternTick < 145)) {
                            y += 300;
                        } else if (patternTick >= 220) {
                            // Set to 0 and then incremented below, so patternTick is 0 only in the
                            // first cycle.
                            patternTick = 0;
                        }
                    }
                }

                patternTick++;
                break;
            case 22:
                if (patternTick < 0) {
                    x -= 6 << 6;
                } else {
                    // Phases by tick: rise from 5 to 24, fan between 90 and 180 from 25 to 79,
                    // idle from 80 to 89, drop from 90 to 129 with rapid fire in its second half,
                    // fan from 130 to 179, rise from 180 to 199. The two 20-tick rises equal the
                    // 40-tick drop, so y ends where it began.
                    if (patternTick >= 5 && patternTick < 25) {
                        y -= 6 << 6;
                        if (patternTick == 10 || patternTick == 20) {
                            spawnBulletAt(0, 2, 180);
                        }
                    } else if (patternTick >= 25 && patternTick < 80) {
                        // Ticks 30, 40, 50, 60 and 70 each fire a six-shot fan in 18 degree steps.
                        if (patternTick % 10 == 0) {
                            fireSpread(new int[] { 90, 108, 126, 144, 162, 180 });
                        }
                    } else if (patternTick >= 90 && patternTick < 110) {
                        y += 6 << 6;
                        if (patternTick == 95 || patternTick == 105) {
                            spawnBulletAt(0, 2, 180);
                        }
                    } else if (patternTick >= 110 && patternTick < 130) {
                        y += 6 << 6;
                        if (patternTick % 2 == 0) {
                            spawnBulletAt(0, 1, 180);
                        }
                    } else if (patternTick >= 130 && patternTick < 180) {

                        if (patternTick % 10 == 0) {
                            fireSpread(new int[] { 180, 198, 216, 234, 252, 270 });
                        }
                    } else if (patternTick >= 180 && patternTick < 200) {
                        y -= 6 << 6;
                        if (patternTick == 185 || patternTick == 195) {
                            spawnBulletAt(0, 2, 180);
                        }
                    } else if (patternTick == 200) {
                        // The reset is followed by the increment below, so later cycles start at
                        // tick 1.
                        patternTick = 0;
                    }
                }
                patternTick++;
                break;
            case 23:
                if (patternTick < 0) {
                    x -= 6 << 6;
                } else {
                    // The 20-tick rises starting at ticks 70 and 270 balance the 40-tick drop
                    // starting at 155, and 30 ticks left from 200 balance 30 ticks right from 230.
                    // Each cycle therefore ends at its starting position.
                    if (patternTick >= 10 && patternTick < 60) {
                        // Ticks 10 to 50 fire five seven-shot fans from offset 1 with parts[1].
                        if (patternTick % 10 == 0) {
                            fireSpreadAt(new int[] { 90, 120, 150, 180, 210, 240, 270 }, 1, 1);
                        }
                    } else if (patternTick >= 70 && patternTick < 90) {
                        y -= 6 << 6;
                        if (patternTick == 75 || patternTick == 85) {
                            spawnBulletAt(2, 2, 180);
                        }
                    } else if (patternTick >= 95 && patternTick < 150) {

                        // Aimed shots fire at ticks 96, 108, 120, 132 and 144.
                        if (patternTick % 12 == 0) {
                            fireAt(-1);
                        }
                    } else if (patternTick >= 155 && patternTick < 195) {
                        y += 6 << 6;
                        if (patternTick % 10 == 0) {
                            spawnBulletAt(2, 2, 180);
                        }
                    } else if (patternTick >= 200 && patternTick < 260) {
                        if (patternTick >= 200 && patternTick < 230) {
                            x -= 6 << 6;
                        } else if (patternTick >= 230 && patternTick < 260) {
                            x += 6 << 6;
                        }
                        // Each stretch restarts the sweep from its own start tick. For example,
                        // ticks 200 to 212 fire at 360, 330, 300, 270, 240, 210 and 180.
                        if (patternTick >= 200 && patternTick < 213) {
                            if (patternTick % 2 == 0) {
                                fireSweep(360, false, 15, 200);
                            }
                        } else if (patternTick >= 213 && patternTick < 225) {
                            if (patternTick % 2 == 0) {
                                fireSweep(195, true, 15, 213);
                            }
                        } else if (patternTick >= 225 && patternTick < 237) {
                            if (patternTick % 2 == 0) {
                                fireSweep(345, false, 15, 225);
                            }
                        } else if (patternTick >= 237 && patternTick < 249) {
                            if (patternTick % 2 == 0) {
                                fireSweep(195, true, 15, 237);
                            }
                        } else if (patternTick >= 249 && patternTick < 260) {
                            if (patternTick % 2 == 0) {
                                fireSweep(345, false, 15, 249);
                            }
                        }
                    } else if (patternTick >= 270 && patternTick < 290) {
                        y -= 6 << 6;
                        if (patternTick == 275 || patternTick == 285) {
                            spawnBulletAt(2, 2, 180);
                        }
                    } else if (patternTick == 295) {
                        // Same reset as the other cycles: the next pass starts at tick 1.
                        patternTick = 0;
                    }
                }
                patternTick++;
                break;

            }

            // Runs after movement, so contact is tested at the new position.
            checkPlayerHit();

        }

    }
    public void checkPlayerHit () {
        // Only state 1, which the first constructor sets, takes part in contact.
        if (state == 1) {
            if (GameUtil.player.state != 0 && GameUtil.player.state != 6 && collidesWith(GameUtil.player)) {
                // The player loses contactDamage only while its blinkTimer is 0. Separately, this
                // unit takes the player's contactDamage whenever bombTime is 0, whatever the blink
                // state.
                if (GameUtil.player.blinkTimer == 0) {

                    GameUtil.damagePlayer(contactDamage);

                }
                if (GameUtil.bombTime == 0) {
                    GameUtil.hurtUnit(this, GameUtil.player.contactDamage);
                }
            }
        }
    }
    public void loadParts () {
        // Each shot kind row must hold at least type, level and speed. configureParts writes parts[1]
        // and pattern 21 reads parts[3], so those units need that many rows.
        byte[][] kinds = getShotKinds(type);
        // parts is rebuilt on every load, so entries configureParts wrote earlier are replaced.
        parts = new Cell[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            parts[i] = new Cell(kinds[i][0], kinds[i][1], kinds[i][2]);
        }
    }
    /**
     * Reads the same digit that increaseLevel raises for each form: the ones digit for forms 0 and
     * 2, the tens digit for forms 1 and 3.
     */
    public int currentDigit () {
        // Returns the digit configureParts uses for the current form. Any other form gives 0.
        int n = 0;
        switch (GameUtil.playerForm) {
        case 0:
        case 2:
            n = GameUtil.weaponLevel % 10;
            break;
        case 1:
        case 3:
            n = GameUtil.weaponLevel / 10;
            break;
        }
        return n;
    }
}
