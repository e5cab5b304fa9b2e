/*
 * Moves, collides and draws the player character one tick at a time. Each update method picks a
 * horizontal amount (type) and a vertical amount (stepY) from the tile codes it probes in TileMap,
 * indexed as [y / 24][x / 24]. It then cuts those amounts at the scroll-zone start and the stage
 * edge and applies them to the position fields. It also shifts the shared GameScreen scroll offset
 * and draws a sprite-sheet region through GameScreen.draw or drawMirrored. The field mode is
 * rewritten by most updates, for example to 4, 6 or 7, and is read back through getState. Movement
 * comes before drawing within a call, so each pose shows the new position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player character. Movement amounts go in type (horizontal) and stepY (vertical). Tiles are 24
 * pixels square throughout.
 */
public final class Hero {

    // Les positions portent les noms de celles d'Actor, mais au sens du héros (voir placeAt).
    public int state, screenX, screenY, worldX, direction;
    /**
     * type and stepY hold this tick's horizontal and vertical step. hitsLeft counts the hits left
     * before playHitEffect sets mode 6. walkFrame, deathTicks and blinkCounter are counters for
     * their own animations.
     */
    public int mode, walkFrame, type, stepY, hitsLeft, lives, deathTicks, blinkCounter;
    /**
     * While blinkDone is false, tickBlink hides the sprite on alternate ticks. moveHeld adds the
     * 5-pixel horizontal step in jumps and falls. walking chooses mode 2 over mode 1 on landing.
     * ready is written by updateSwing.
     */
    public boolean blinkDone, moveHeld, walking, ready;

    /**
     * This field is static, so all instances share it. The scroll and clamp code treats stageWidth
     * * 24 (1704 pixels at 71 tiles) as the right end of the scroll zone.
     */
    public static int stageWidth = 0;
    /**
     * Tick of the current jump arc. prepareAction sets it to 0, and updateJump reads and advances
     * it.
     */
    private int animTick = 0;
    /**
     * Frame 0..7 of the updateSwing cycle, wrapped back to 0 after 7.
     */
    private int effectFrame = 0;
    /**
     * Tick 0 or 1 of updateBounce, reset to 0 once the hop ends.
     */
    private int dropPhase = 0;
    /**
     * Index 0 (65) is the sprite height: placeAt subtracts it to get the top edge. The walk code
     * also uses 65 / 3 = 21 as the height of the upper path probe above the feet.
     */
    public int[] frameSizes = new int[]{65, 65, 65, 65};
    /**
     * Horizontal probe offsets. Index 0 (20) places moveLeft's front open-ground probe, and index
     * 1 (32) places moveRight's path probes.
     */
    public int[] hitOffsets = new int[]{20, 32, 32, 10};
    /**
     * The screenY value from placeAt. The camera scrolls only while screenY lies between this
     * value and stageWidth * 24.
     */
    private int startX = 0;
    /**
     * Written by findBar with the probe's column offset inside the bar tile. The jump and fall
     * code subtracts or adds it to snap onto the bar.
     */
    public int tileOffsetX = 0;
    /**
     * Written by findBar with the probe's row offset inside the bar tile.
     */
    public int tileOffsetY = 0;
    /**
     * Ticks spent in handleFall. It reaches mode 6 after the eleventh tick and then resets.
     */
    public int fallTicks = 0;

    /**
     * Levels 1 to 3 all use a 71-tile stage. Any other level leaves the static stageWidth at
     * whatever it held before.
     */
    public Hero(int x, int y) {
        placeAt(x, y);
        if (GameScreen.level == 1) {
            stageWidth = 71;
            return;
        }
        if (GameScreen.level == 2) {
            stageWidth = 71;
            return;
        }
        if (GameScreen.level == 3) {
            stageWidth = 71;
        }
    }

    /**
     * Resets position and mode. x is the horizontal coordinate, and y feeds the vertical fields.
     */
    public final void placeAt(int x, int y) {
        // state is the x passed to the draw calls and screenX is the y, so the sprite's top sits
        // 65 pixels above y. For example, y 150 gives screenX 85.
        this.state = x;
        this.screenX = y - this.frameSizes[0];
        // Placement starts the whole-tile scroll count at 0, and scrollBy then moves it one tile
        // at a time.
        GameScreen.scrollTiles = 0;
        this.screenY = this.state;
        // The vertical world coordinate includes the base row. For example, baseRow 3 and y 100
        // give 3 * 24 + 100 = 172.
        this.worldX = GameScreen.baseRow * 24 + y;
        // startX holds the placement x as the left bound of the scroll zone until the next
        // placeAt.
        this.startX = this.screenY;
        // Four hits are allowed before playHitEffect switches to mode 6.
        this.hitsLeft = 4;
        this.direction = 1;
        this.mode = 1;
    }

    // Appels de GameLoop : chacun lit ou écrit le champ qu'il représente.
    public final void setMoving(boolean moving) {
        this.walking = moving;
    }

    /**
     * moveHeld is what gives updateJump and updateFall their 5-pixel horizontal step.
     */
    public final void setMomentum(boolean held) {
        this.moveHeld = held;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Returns mode, the same field that setState and trigger write.
     */
    public final int getState() {
        return this.mode;
    }

    public final void setState(int mode) {
        this.mode = mode;
    }

    /**
     * Has the same effect as setMomentum(false).
     */
    public final void stopRunning() {
        this.moveHeld = false;
    }

    // Sur la barre, le héros peut lâcher prise aux images que updateSwing marque.
    public final boolean isReady() {
        return this.ready;
    }

    /**
     * Writes mode exactly as setState does.
     */
    public final void trigger(int mode) {
        this.mode = mode;
    }

    /**
     * Only level 1 has these bar tiles. When one is found, the point's offset inside the tile is
     * stored so the caller can snap to it.
     */
    private boolean findBar(int x, int y) {
        boolean found = false;
        // The level test comes first, so TileMap.tiles is read only on level 1, and y > 0 keeps
        // the row index non-negative. For example, point (100, 170) is column 4, row 7, and stores
        // offsets 4 and 2.
        if (GameScreen.level == 1 && y > 0 && TileMap.tiles[y / 24][x / 24] == 1) {
            this.tileOffsetX = x % 24;
            this.tileOffsetY = y % 24;
            found = true;
        }
        return found;
    }

    // Returns true when no solid tile occupies the given point.
    private static boolean isOpenAt(int x, int y) {
        // A point counts as blocked when either the base layer (tiles) or the overlay holds any
        // code listed in GameScreen.solidTiles. The first match returns false, and an empty list
        // leaves every point open.
        for (int idx = 0; idx < GameScreen.solidTiles.length; idx++) {
            if (GameScreen.solidTiles[idx] == TileMap.tiles[y / 24][x / 24]
                    || GameScreen.solidTiles[idx] == TileMap.overlay[y / 24][x / 24]) {
                int rowTop = y / 24 * 24;
                int colLeft = x / 24 * 24;
                if (y >= rowTop && x >= colLeft && x <= colLeft + 24) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hazard codes depend on the level. Level 1 uses base-layer codes 7 through 12, and level 3
     * uses overlay codes 7, 20 and 34; any other level has no hazards.
     */
    private static boolean isHazardAt(int x, int y) {
        if (GameScreen.level == 1) {
            int rowTop = y / 24 * 24;
            int colLeft = x / 24 * 24;
            if ((TileMap.tiles[y / 24][x / 24] == 7
                    || TileMap.tiles[y / 24][x / 24] == 8
                    || TileMap.tiles[y / 24][x / 24] == 9
                    || TileMap.tiles[y / 24][x / 24] == 10
                    || TileMap.tiles[y / 24][x / 24] == 11
                    || TileMap.tiles[y / 24][x / 24] == 12)
                    && y >= rowTop - 14 && x >= colLeft && x <= colLeft + 24) {
                return true;
            }
        }
        if (GameScreen.level == 3) {
            int rowTop = y / 24 * 24;
            int colLeft = x / 24 * 24;
            if ((TileMap.overlay[y / 24][x / 24] == 7
                    || TileMap.overlay[y / 24][x / 24] == 20
                    || TileMap.overlay[y / 24][x / 24] == 34)
                    && y >= rowTop - 14 && x >= colLeft && x <= colLeft + 24) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only level 1 has traps, and they are marked by overlay code 33.
     */
    private static boolean isTrapAt(int x, int y) {
        if (GameScreen.level == 1) {
            int rowTop = y / 24 * 24;
            int colLeft = x / 24 * 24;
            if (TileMap.overlay[y / 24][x / 24] == 33
                    && y >= rowTop - 8 && x >= colLeft && x <= colLeft + 24) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before testing for solids, the probe is raised by the same amounts updateFall adds when
     * landing on these tiles: 14 for hazards and 8 for a level-1 trap. For example, y 100 on a
     * hazard cell is tested at 86, which is row 3 instead of row 4.
     */
    private static boolean isPathClear(int x, int y) {
        if (GameScreen.level == 1) {
            if (TileMap.tiles[y / 24][x / 24] == 7
                    || TileMap.tiles[y / 24][x / 24] == 8
                    || TileMap.tiles[y / 24][x / 24] == 9
                    || TileMap.tiles[y / 24][x / 24] == 10
                    || TileMap.tiles[y / 24][x / 24] == 11
                    || TileMap.tiles[y / 24][x / 24] == 12) {
                y -= 14;
            }
            // The trap test reads the possibly shifted y, so after a hazard shift it checks the
            // row that the 14-pixel shift reached.
            if (TileMap.overlay[y / 24][x / 24] == 33) {
                y -= 8;
            }
        } else if (GameScreen.level == 3
                && (TileMap.overlay[y / 24][x / 24] == 7
                || TileMap.overlay[y / 24][x / 24] == 20
                || TileMap.overlay[y / 24][x / 24] == 34)) {
            y -= 14;
        }
        // A solid code in either layer at the adjusted point blocks the path, without the extra
        // bounds test that isOpenAt makes.
        for (int idx = 0; idx < GameScreen.solidTiles.length; idx++) {
            if (GameScreen.solidTiles[idx] == TileMap.tiles[y / 24][x / 24]
                    || GameScreen.solidTiles[idx] == TileMap.overlay[y / 24][x / 24]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The camera offset moves opposite to the hero, and only inside the scroll zone. Callers move
     * screenY first, so the zone test uses the new position; facing right, the zone includes
     * stageWidth * 24 itself.
     */
    private void scrollBy(int amount) {
        if (this.direction == -1) {
            if (this.screenY > this.startX && this.screenY < stageWidth * 24) {
                GameScreen.scrollOffset += amount;
            }
        } else if (this.screenY > this.startX && this.screenY <= stageWidth * 24) {
            GameScreen.scrollOffset -= amount;
        }
        // Moves 24 pixels between scrollOffset and scrollTiles, at most once per call. For
        // example, offset -20 after a 5-pixel step right becomes -25, then -1, and scrollTiles
        // goes up by one.
        if (GameScreen.scrollOffset > 0) {
            GameScreen.scrollOffset -= 24;
            GameScreen.scrollTiles--;
        }
        // The tile count is only raised while it is below 71.
        if (GameScreen.scrollOffset <= -24 && GameScreen.scrollTiles < 71) {
            GameScreen.scrollOffset += 24;
            GameScreen.scrollTiles++;
        }
    }

    /**
     * While blinkDone is false, the sprite is hidden on the even counts 0..10, which is six of
     * eleven ticks; then blinkDone is set and the counter resets. Once done, the method returns
     * true. A new Hero starts with blinkDone false, so it blinks for its first eleven ticks.
     */
    private boolean tickBlink() {
        boolean visibleNow = true;
        if (!this.blinkDone) {
            if (this.blinkCounter % 2 == 0) {
                visibleNow = false;
            }
            this.blinkCounter++;
            if (this.blinkCounter > 10) {
                this.blinkDone = true;
                this.blinkCounter = 0;
            }
        }
        return visibleNow;
    }

    /**
     * The walk frame advances even on hidden ticks, so blinking does not slow the walk cycle.
     */
    private void renderWalk(Graphics graphics, Image image) {
        if (tickBlink()) {
            drawPose(graphics, image);
        }
        // The walk-cycle frame wraps 0..4 for drawPose.
        this.walkFrame++;
        if (this.walkFrame >= 5) {
            this.walkFrame = 0;
        }
    }

    /**
     * Walks left by up to 5 pixels per tick. When screenY is already negative, it only draws.
     */
    public final void moveLeft(Graphics graphics, Image image) {
        if (this.screenY >= 0) {
            // Mode 4 is set when neither the front nor the back probe, 5 pixels ahead, finds a
            // solid tile.
            if (isOpenAt(this.screenY + this.hitOffsets[0] - 2 - 5, this.worldX)
                    && isOpenAt(this.screenY + 3 - 5, this.worldX)) {
                this.mode = 4;
            } else {
                // If both probes 5 pixels ahead are clear, the full 5-pixel step is taken; one
                // probe sits 1 pixel above the feet and the other 21 pixels higher. Otherwise the
                // step only reaches the current column's left edge: screenY 50 gives 50 % 24 = 2,
                // and an aligned position gives 0.
                if (isPathClear(this.screenY - 5, this.worldX - 1)
                        && isPathClear(this.screenY - 5, this.worldX - 1 - this.frameSizes[0] / 3)) {
                    this.type = 5;
                } else {
                    this.type = this.screenY % 24;
                }
                // A step that crosses startX is cut so it ends on startX. For example, screenY 103
                // with startX 100 turns type 5 into 3. Starting exactly on startX keeps the step
                // at 5, and scrollOffset is reset to whole tiles.
                if (this.screenY >= this.startX
                        && this.screenY - this.type < this.startX) {
                    if (this.screenY == this.startX) {
                        this.type = 5;
                    } else {
                        this.type = this.screenY - this.startX;
                    }
                    GameScreen.scrollOffset = 0;
                }
                // The same cut applies at the stage edge, stageWidth * 24.
                if (this.screenY >= stageWidth * 24
                        && this.screenY - this.type < stageWidth * 24) {
                    if (this.screenY == stageWidth * 24) {
                        this.type = 5;
                    } else {
                        this.type = this.screenY - stageWidth * 24;
                    }
                }
                // The step never goes past 0: it shrinks to screenY itself.
                if (this.screenY - this.type < 0) {
                    this.type += this.screenY - this.type;
                }
                // state moves with the hero and is then moved back inside the scroll zone, where
                // the camera scrolls instead, so the sprite keeps its place on screen. For
                // example, inside the zone with type 5, state ends unchanged while scrollOffset
                // rises by 5.
                this.state -= this.type;
                this.screenY -= this.type;
                scrollBy(this.type);
                if (this.screenY >= this.startX && this.screenY < stageWidth * 24) {
                    this.state += this.type;
                }
            }
        }
        renderWalk(graphics, image);
    }

    private void renderWalkMirrored(Graphics graphics, Image image) {
        if (tickBlink()) {
            drawPoseMirrored(graphics, image);
        }
        this.walkFrame++;
        if (this.walkFrame >= 5) {
            this.walkFrame = 0;
        }
    }

    /**
     * Works like moveLeft in the other direction and is bounded by Game.STAGE_END instead of 0.
     * The open-ground probes sit 5 and 25 pixels right of screenY, and the path probes sit 37
     * pixels ahead (hitOffsets[1] + 5).
     */
    public final void moveRight(Graphics graphics, Image image) {
        if (this.screenY <= Game.STAGE_END) {
            if (isOpenAt(this.screenY + 5, this.worldX)
                    && isOpenAt(this.screenY + 20 + 5, this.worldX)) {
                this.mode = 4;
            } else {
                if (isPathClear(this.screenY + this.hitOffsets[1] + 5, this.worldX - 1)
                        && isPathClear(this.screenY + this.hitOffsets[1] + 5,
                        this.worldX - 1 - this.frameSizes[0] / 3)) {
                    this.type = 5;
                } else {
                    // Step that brings the right probe to the next column edge. For example,
                    // screenY 50 gives (24 - 82 % 24) % 24 = 14. The outer % 24 gives 0 when it is
                    // already aligned.
                    this.type = (24 - (this.screenY + this.hitOffsets[1]) % 24)
                            % 24;
                }
                // A step that crosses startX or the stage edge is cut to end on it, as in
                // moveLeft.
                if (this.screenY <= this.startX && this.screenY + this.type > this.startX) {
                    if (this.screenY == this.startX) {
                        this.type = 5;
                    } else {
                        this.type = this.startX - this.screenY;
                    }
                    GameScreen.scrollOffset = 0;
                }
                if (this.screenY <= stageWidth * 24
                        && this.screenY + this.type > stageWidth * 24) {
                    if (this.screenY == stageWidth * 24) {
                        this.type = 5;
                    } else {
                        this.type = stageWidth * 24 - this.screenY;
                    }
                }
                this.state += this.type;
                this.screenY += this.type;
                scrollBy(this.type);
                // The scroll-zone test here is startX < screenY <= stageWidth * 24, which matches
                // scrollBy's test for direction 1.
                if (this.screenY > this.startX && this.screenY <= stageWidth * 24) {
                    this.state -= this.type;
                }
            }
        }
        renderWalkMirrored(graphics, image);
    }

    /**
     * Zeroes both step amounts, so code that reads type or stepY sees no motion, then draws the
     * idle region (source x 0, 20 by 65).
     */
    public final void drawStill(Graphics graphics, Image image) {
        this.type = 0;
        this.stepY = 0;
        if (tickBlink()) {
            GameScreen.draw(graphics, this.state, this.screenX, image, 0, 0, 20, 65);
        }
    }

    public final void drawStillMirrored(Graphics graphics, Image image) {
        this.type = 0;
        this.stepY = 0;
        if (tickBlink()) {
            GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 0, 0, 20, 65);
        }
    }

    /**
     * Starts a jump arc at tick 0 in mode 3 and clears moveHeld. The jump has no horizontal step
     * unless setMomentum(true) follows.
     */
    public final void prepareAction() {
        this.animTick = 0;
        this.moveHeld = false;
        this.mode = 3;
    }

    /**
     * Runs one tick of the jump arc. The horizontal step is 5 while moveHeld is set, or 0 once
     * screenY is negative. The vertical step is -12 on ticks 0..5 (72 pixels of rise) and 0 on
     * tick 6.
     */
    public final void updateJump(Graphics graphics, Image image) {
        int hopped = 0;
        if (this.moveHeld) {
            if (this.screenY >= 0) {
                this.type = 5;
            } else {
                this.type = 0;
            }
        } else {
            this.type = 0;
        }
        if (this.animTick < 6) {
            this.stepY = -12;
        } else if (this.animTick == 6) {
            this.stepY = 0;
        } else {
            this.stepY = 12;
        }
        if (this.direction == 1) {
            // The probe sits 45 pixels above the next vertical position. Finding a bar tile
            // there switches to mode 7 and snaps to it using the stored in-tile offsets.
            if (findBar(this.screenY + 28 + this.type, this.worldX + this.stepY - 45)) {
                // Snaps onto the bar. For example, type 5 with tileOffsetX 10 gives 5 - 10 - 6 +
                // 43 = 32, and stepY -12 with tileOffsetY 20 gives -12 - 20 + 12 = -20.
                this.type = this.type - this.tileOffsetX - 6 + 43;
                this.stepY = this.stepY - this.tileOffsetY + 12;
                this.mode = 7;
                hopped = 1;
            }
            // Cancels the vertical step rather than let worldX go below 0.
            if (this.worldX + this.stepY < 0) {
                this.stepY = 0;
            }
            // The bar snap runs before these clamps, so near startX or the stage edge a clamp can
            // replace the snapped horizontal amount.
            if (this.moveHeld) {
                if (this.screenY <= this.startX && this.screenY + this.type > this.startX) {
                    if (this.screenY == this.startX) {
                        this.type = 5;
                    } else {
                        this.type = this.startX - this.screenY;
                    }
                    GameScreen.scrollOffset = 0;
                }
                if (this.screenY <= stageWidth * 24
                        && this.screenY + this.type > stageWidth * 24) {
                    if (this.screenY == stageWidth * 24) {
                        this.type = 5;
                    } else {
                        this.type = stageWidth * 24 - this.screenY;
                    }
                }
            }
            // state is applied and then restored inside the scroll zone, as in moveRight.
            this.state += this.type;
            this.screenX += this.stepY;
            this.screenY += this.type;
            this.worldX += this.stepY;
            scrollBy(this.type);
            if (this.screenY > this.startX && this.screenY <= stageWidth * 24) {
                this.state -= this.type;
            }
        } else if (this.direction == -1) {
            // Snaps onto the bar when facing left. For example, type 5 with tileOffsetX 10 gives 5
            // + 10 - 14 + 43 - 8 = 36.
            if (findBar(this.screenY - this.type + 3, this.worldX + this.stepY - 45)) {
                this.type = this.type + this.tileOffsetX - 14 + 43 - 8;
                this.stepY = this.stepY - this.tileOffsetY + 12;
                hopped = 1;
                this.mode = 7;
            }
            if (this.worldX + this.stepY < 0) {
                this.stepY = 0;
            }
            if (this.moveHeld) {
                if (this.screenY >= this.startX && this.screenY - this.type < this.startX) {
                    if (this.screenY == this.startX) {
                        this.type = 5;
                    } else {
                        this.type = this.screenY - this.startX;
                    }
                    GameScreen.scrollOffset = 0;
                }
                if (this.screenY >= stageWidth * 24
                        && this.screenY - this.type < stageWidth * 24) {
                    if (this.screenY == stageWidth * 24) {
                        this.type = 5;
                    } else {
                        this.type = this.screenY - stageWidth * 24;
                    }
                }
                if (this.screenY - this.type < 0) {
                    this.type += this.screenY - this.type;
                }
            }
            this.state -= this.type;
            this.screenX += this.stepY;
            this.screenY -= this.type;
            this.worldX += this.stepY;
            scrollBy(this.type);
            if (this.screenY >= this.startX && this.screenY < stageWidth * 24) {
                this.state += this.type;
            }
        }
        // Facing right draws the mirrored pose and facing left draws the plain one, the same as
        // the walk code.
        if (this.direction == 1) {
            if (tickBlink()) {
                drawRunPoseMirrored(graphics, image);
            }
        } else if (tickBlink()) {
            drawRunPose(graphics, image);
        }
        this.animTick++;
        // Catching a bar tile restarts the arc at tick 0 instead of ending it.
        if (hopped != 0) {
            this.animTick = 0;
            return;
        }
        // Tick 6 is the last one: it increments to 7, which resets the counter and ends the arc in
        // mode 4.
        if (this.animTick > 6) {
            this.animTick = 0;
            this.mode = 4;
        }
    }

    /**
     * True from tick 6 of a mode-3 arc, or whenever mode is 4.
     */
    public final boolean isAnimationDone() {
        return (this.mode == 3 && this.animTick >= 6) || this.mode == 4;
    }

    /**
     * walkFrame chooses the source region: 0 at x 20, 1 and 4 share x 51, 2 at x 80, and 3 at x
     * 109, all 65 pixels tall. Any other value draws nothing.
     */
    private void drawPoseMirrored(Graphics graphics, Image image) {
        if (this.walkFrame == 0) {
            GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 20, 0, 31, 65);
            return;
        }
        if (this.walkFrame != 1 && this.walkFrame != 4) {
            if (this.walkFrame == 2) {
                GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 80, 0, 29, 65);
                return;
            }
            if (this.walkFrame == 3) {
                GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 109, 0, 32, 65);
            }
            return;
        }
        GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 51, 0, 29, 65);
    }

    // Falls off the bottom of the screen; returns true while this is happening.
    private boolean handleFall(Graphics graphics, Image image) {
        // Starts when the next 12-pixel step would reach worldX 240. Only state and screenX
        // change, by 2 and 12 per tick, while worldX stays put, so the test keeps passing for 11
        // ticks until mode 6.
        if (this.worldX + 12 >= 240) {
            this.type = 5;
            this.stepY = 12;
            if (this.direction == -1) {
                this.state -= 2;
                this.screenX += this.stepY;
                drawFallPose(graphics, image);
            } else {
                this.state += 2;
                this.screenX += this.stepY;
                drawFallPoseMirrored(graphics, image);
            }
            this.fallTicks++;
            if (this.fallTicks > 10) {
                this.mode = 6;
                this.fallTicks = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Falling step. Mode 7 is set on reaching a bar tile. Otherwise, if a solid tile is below,
     * the fall is shortened to land on it, raised for hazards and traps.
     */
    public final void updateFall(Graphics graphics, Image image) {
        // The bottom-edge fall takes over the whole tick.
        if (handleFall(graphics, image)) {
            return;
        }
        if (this.moveHeld) {
            if (this.screenY >= 0) {
                this.type = 5;
            } else {
                this.type = 0;
            }
        } else {
            this.type = 0;
        }
        // The fall moves a constant 12 pixels per tick until a landing shortens it.
        this.stepY = 12;
        if (this.direction == 1) {
            if (findBar(this.screenY + 28 + this.type, this.worldX + this.stepY - 45)) {
                this.type = this.type - this.tileOffsetX - 6 + 43;
                this.stepY = this.stepY - this.tileOffsetY + 12;
                this.mode = 7;
            } else if (!isOpenAt(this.screenY + 32 - 12 + this.type, this.worldX + this.stepY)) {
                if (isHazardAt(this.screenY + 32 - 12 + this.type, this.worldX + this.stepY)) {
                    if (GameScreen.level == 3) {
                        // A level-3 hazard stops the fall 14 pixels past the next row edge. For
                        // example, worldX 100 gives (24 - 4) % 24 + 14 = 34, which lands at 134.
                        this.stepY = (24 - this.worldX % 24) % 24 + 14;
                    } else if (GameScreen.level == 1) {
                        // A level-1 hazard always lands at worldX 134, wherever the fall started.
                        // For example, worldX 110 gives a step of 24.
                        this.stepY = 134 - this.worldX;
                    }
                } else if (isTrapAt(this.screenY + 32 - 12 + this.type, this.worldX
                        + this.stepY)) {
                    // A trap stops the fall 8 pixels past the next row edge.
                    this.stepY = (24 - this.worldX % 24) % 24 + 8;
                } else {
                    // Plain ground ends the step on the row edge. For example, worldX 100 gives 20
                    // and lands at 120; an aligned position gives 0.
                    this.stepY = (24 - this.worldX % 24) % 24;
                }
                if (this.moveHeld && !isPathClear(this.screenY + 32 - 12 + this.type,
                        this.worldX + this.stepY)) {
                    // If the landing cell ahead is blocked while moving, the horizontal step is
                    // cut so it only reaches the next column edge.
                    this.type = (24 - (this.screenY + 32 - 12) % 24) % 24;
                }
                // On landing, mode becomes 2 if walking is set and 1 otherwise.
                if (this.walking) {
                    this.mode = 2;
                } else {
                    this.mode = 1;
                }
            }
            if (this.moveHeld) {
                if (this.screenY <= this.startX && this.screenY + this.type > this.startX) {
                    if (this.screenY == this.startX) {
                        this.type = 5;
                    } else {
                        this.type = this.startX - this.screenY;
                    }
                    GameScreen.scrollOffset = 0;
                }
                if (this.screenY <= stageWidth * 24
                        && this.screenY + this.type > stageWidth * 24) {
                    if (this.screenY == stageWidth * 24) {
                        this.type = 5;
                    } else {
                        this.type = stageWidth * 24 - this.screenY;
                    }
                }
            }
            this.state += this.type;
            this.screenX += this.stepY;
            this.screenY += this.type;
            this.worldX += this.stepY;
            scrollBy(this.type);
            if (this.screenY > this.startX && this.screenY <= stageWidth * 24) {
                this.state -= this.type;
            }
            if (tickBlink()) {
                drawFallPoseMirrored(graphics, image);
                return;
            }
        } else {
            if (findBar(this.screenY - this.type + 3, this.worldX + this.stepY - 45)) {
                this.type = this.type + this.tileOffsetX - 14 + 43 - 8;
                this.stepY = this.stepY - this.tileOffsetY + 12;
                this.mode = 7;
            } else if (!isOpenAt(this.screenY - this.type + 12, this.worldX + this.stepY)) {
                if (isHazardAt(this.screenY - this.type + 12, this.worldX + this.stepY)) {
                    if (GameScreen.level == 3) {
                        this.stepY = (24 - this.worldX % 24) % 24 + 14;
                    } else if (GameScreen.level == 1) {
                        this.stepY = 134 - this.worldX;
                    }
                } else if (isTrapAt(this.screenY - this.type + 12, this.worldX + this.stepY)) {
                    this.stepY = (24 - this.worldX % 24) % 24 + 8;
                } else {
                    this.stepY = (24 - this.worldX % 24) % 24;
                }
                if (this.moveHeld && !isPathClear(this.screenY - this.type, this.worldX + this.stepY)) {
                    this.type = 0;
                }
                if (this.walking) {
                    this.mode = 2;
                } else {
                    this.mode = 1;
                }
            }
            if (this.moveHeld) {
                if (this.screenY >= this.startX && this.screenY - this.type < this.startX) {
                    if (this.screenY == this.startX) {
                        this.type = 5;
                    } else {
                        this.type = this.screenY - this.startX;
                    }
                    GameScreen.scrollOffset = 0;
                }
                if (this.screenY >= stageWidth * 24
                        && this.screenY - this.type < stageWidth * 24) {
                    if (this.screenY == stageWidth * 24) {
                        this.type = 5;
                    } else {
                        this.type = this.screenY - stageWidth * 24;
                    }
                }
                if (this.screenY - this.type < 0) {
                    this.type += this.screenY - this.type;
                }
            }
            this.state -= this.type;
            this.screenX += this.stepY;
            this.screenY -= this.type;
            this.worldX += this.stepY;
            scrollBy(this.type);
            if (this.screenY >= this.startX && this.screenY < stageWidth * 24) {
                this.state += this.type;
            }
            if (tickBlink()) {
                drawFallPose(graphics, image);
            }
        }
    }

    /**
     * Knocks the hero 20 pixels back against its direction and takes one hit. The mode
     * becomes 6 when none are left and 4 otherwise. The hit-box arguments are not read, and the
     * result is always 0.
     */
    public final int playHitEffect(int hitLeft, int hitTop, int hitRight, int hitBottom,
            int hitWidth, int hitHeight, boolean flipX, boolean flipY, Graphics graphics,
            Image image) {
        this.type = 20;
        if (this.direction == -1) {
            this.state += this.type;
            this.screenY += this.type;
            // The camera follows the knock-back directly here rather than through scrollBy: a
            // single one-tile correction, and no 71-tile limit.
            if (this.screenY >= this.startX && this.screenY <= stageWidth * 24) {
                GameScreen.scrollOffset -= this.type;
                if (GameScreen.scrollOffset <= -24) {
                    GameScreen.scrollOffset += 24;
                    GameScreen.scrollTiles++;
                }
            }
            // The pose is drawn before state is restored, so inside the scroll zone this frame
            // shows the sprite 20 pixels over.
            drawHitPose(graphics, image);
            if (this.screenY >= this.startX && this.screenY <= stageWidth * 24) {
                this.state -= this.type;
            }
            // hitsLeft starts at 4 in placeAt, so the fourth hit reaches 0 and sets mode 6. Both
            // outcomes clear blinkDone to start a new blink.
            this.hitsLeft--;
            if (this.hitsLeft < 1) {
                this.blinkDone = false;
                this.mode = 6;
            } else {
                this.blinkDone = false;
                this.mode = 4;
            }
        } else {
            this.state -= this.type;
            this.screenY -= this.type;
            if (this.screenY >= this.startX && this.screenY <= stageWidth * 24) {
                GameScreen.scrollOffset += this.type;
                if (GameScreen.scrollOffset > 0) {
                    GameScreen.scrollOffset -= 24;
                    GameScreen.scrollTiles--;
                }
            }
            drawHitPoseMirrored(graphics, image);
            if (this.screenY >= this.startX && this.screenY <= stageWidth * 24) {
                this.state += this.type;
            }
            this.hitsLeft--;
            if (this.hitsLeft < 1) {
                this.blinkDone = false;
                this.mode = 6;
            } else {
                this.blinkDone = false;
                this.mode = 4;
            }
        }
        return 0;
    }

    /**
     * A two-tick hop: dropPhase 0 and 1 each move 25 pixels along direction and 24 pixels up
     * (stepY -24), 50 and 48 pixels in all. Then mode becomes 4.
     */
    public final void updateBounce(Graphics graphics, Image image) {
        if (this.direction == -1) {
            if (this.dropPhase == 0) {
                this.type = 25;
                this.stepY = -24;
            } else if (this.dropPhase == 1) {
                this.type = 25;
                this.stepY = -24;
            }
            this.state -= this.type;
            this.screenX += this.stepY;
            this.screenY -= this.type;
            this.worldX += this.stepY;
            scrollBy(this.type);
            // As in the walk code, state is restored only where the camera scrolls, up to the
            // stage edge.
            if (this.screenY >= this.startX && this.screenY < stageWidth * 24) {
                this.state += this.type;
            }
            drawJumpPose(graphics, image);
            this.dropPhase++;
            if (this.dropPhase > 1) {
                this.dropPhase = 0;
                this.mode = 4;
                return;
            }
        } else {
            if (this.dropPhase == 0) {
                this.type = 25;
                this.stepY = -24;
            } else if (this.dropPhase == 1) {
                this.type = 25;
                this.stepY = -24;
            }
            this.state += this.type;
            this.screenX += this.stepY;
            this.screenY += this.type;
            this.worldX += this.stepY;
            scrollBy(this.type);
            if (this.screenY >= this.startX && this.screenY <= stageWidth * 24) {
                this.state -= this.type;
            }
            drawJumpPoseMirrored(graphics, image);
            this.dropPhase++;
            if (this.dropPhase > 1) {
                this.dropPhase = 0;
                this.mode = 4;
            }
        }
    }

    /**
     * Eight-frame effect cycle with the ready flag set on frames 2..4. scrollBy(0) only normalises
     * the camera offset.
     */
    public final void updateSwing(Graphics graphics, Image image) {
        if (this.direction == -1) {
            scrollBy(0);
            if (this.effectFrame == 3 || this.effectFrame == 4
                    || this.effectFrame == 2) {
                this.ready = true;
            } else {
                this.ready = false;
            }
            // The pose is drawn before the frame advances, so ready and the drawn pose refer to
            // the same frame.
            drawSwingFrames(graphics, image);
            this.effectFrame++;
            if (this.effectFrame > 7) {
                this.effectFrame = 0;
                return;
            }
        } else {
            scrollBy(0);
            if (this.effectFrame == 3 || this.effectFrame == 4
                    || this.effectFrame == 2) {
                this.ready = true;
            } else {
                this.ready = false;
            }
            drawSwingFramesMirrored(graphics, image);
            this.effectFrame++;
            if (this.effectFrame > 7) {
                this.effectFrame = 0;
            }
        }
    }

    /**
     * Plays the death pose for 11 ticks, then clears GameScreen.heroDying and lowers lives
     * by one.
     */
    public final void updateDeath(Graphics graphics, Image image) {
        // Only the step amounts are computed here. No position field changes, so the death pose is
        // drawn where the hero stands.
        if (this.screenY >= 0) {
            this.type = 5;
        }
        this.stepY = 12;
        if (this.direction == -1) {
            this.type = (24 - (this.screenY + 32 - 12) % 24) % 24;
            drawDeathPose(graphics, image);
        } else {
            drawDeathPoseMirrored(graphics, image);
        }
        this.deathTicks++;
        if (this.deathTicks > 10) {
            GameScreen.heroDying = false;
            this.lives--;
            this.deathTicks = 0;
        }
    }

    public final void renderExtra(Graphics graphics, Image image) {
    }

    public final void renderSecondary(Graphics graphics, Image image) {
    }

    /**
     * Uses the same frame regions as drawPoseMirrored, drawn unmirrored.
     */
    private void drawPose(Graphics graphics, Image image) {
        if (this.walkFrame == 0) {
            GameScreen.draw(graphics, this.state, this.screenX, image, 20, 0, 31, 65);
            return;
        }
        if (this.walkFrame != 1 && this.walkFrame != 4) {
            if (this.walkFrame == 2) {
                GameScreen.draw(graphics, this.state, this.screenX, image, 80, 0, 29, 65);
                return;
            }
            if (this.walkFrame == 3) {
                GameScreen.draw(graphics, this.state, this.screenX, image, 109, 0, 32, 65);
            }
            return;
        }
        GameScreen.draw(graphics, this.state, this.screenX, image, 51, 0, 29, 65);
    }

    /**
     * animTick chooses the region: 0..2 at x 141, 3..6 at x 171, 7..10 at x 204, and 11..12 at x
     * 236. updateJump draws on ticks 0..6, so it shows the first two regions.
     */
    private void drawRunPose(Graphics graphics, Image image) {
        switch (this.animTick) {
            case 0:
            case 1:
            case 2:
                GameScreen.draw(graphics, this.state, this.screenX, image, 141, 0, 30, 65);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                GameScreen.draw(graphics, this.state, this.screenX, image, 171, 0, 33, 65);
                return;
            case 7:
            case 8:
            case 9:
            case 10:
                GameScreen.draw(graphics, this.state, this.screenX, image, 204, 0, 32, 65);
                return;
            case 11:
            case 12:
                GameScreen.draw(graphics, this.state, this.screenX, image, 236, 0, 32, 65);
            default:
                return;
        }
    }

    /**
     * Mirrored copy of drawRunPose's tick-to-region table.
     */
    private void drawRunPoseMirrored(Graphics graphics, Image image) {
        switch (this.animTick) {
            case 0:
            case 1:
            case 2:
                GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 141, 0, 30, 65);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 171, 0, 33, 65);
                return;
            case 7:
            case 8:
            case 9:
            case 10:
                GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 204, 0, 32, 65);
                return;
            case 11:
            case 12:
                GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 236, 0, 32, 65);
            default:
        }
    }

    /**
     * Reuses the last run-cycle region, at x 236.
     */
    private void drawFallPose(Graphics graphics, Image image) {
        GameScreen.draw(graphics, this.state, this.screenX, image, 236, 0, 32, 65);
    }

    private void drawFallPoseMirrored(Graphics graphics, Image image) {
        GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 236, 0, 32, 65);
    }

    private void drawHitPose(Graphics graphics, Image image) {
        GameScreen.draw(graphics, this.state, this.screenX, image, 494, 0, 24, 65);
    }

    private void drawHitPoseMirrored(Graphics graphics, Image image) {
        GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 494, 0, 24, 65);
    }

    private void drawDeathPose(Graphics graphics, Image image) {
        GameScreen.draw(graphics, this.state, this.screenX, image, 518, 0, 35, 65);
    }

    private void drawDeathPoseMirrored(Graphics graphics, Image image) {
        GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 518, 0, 35, 65);
    }

    /**
     * Frames play out and back: 0 and 6, 1 and 5, and 2 and 4 share regions, frame 3 peaks 37
     * pixels above screenX, and frame 7 uses a separate region 46 pixels above. Every x includes
     * 43 - 8 = 35, so frame 2 draws at state - 4.
     */
    private void drawSwingFrames(Graphics graphics, Image image) {
        switch (this.effectFrame) {
            case 0:
            case 6:
                GameScreen.draw(graphics, this.state + 43 - 8, this.screenX, image, 317, 0, 43, 65);
                return;
            case 1:
            case 5:
                GameScreen.draw(graphics, this.state - 3 + 43 - 8, this.screenX + 12, image, 360, 0, 14, 65);
                return;
            case 2:
            case 4:
                GameScreen.draw(graphics, this.state - 39 + 43 - 8, this.screenX - 22, image, 374, 0, 46, 65);
                return;
            case 3:
                GameScreen.draw(graphics, this.state - 40 + 43 - 8, this.screenX - 37, image, 420, 0, 46, 65);
                return;
            case 7:
                GameScreen.draw(graphics, this.state + 43 - 8, this.screenX - 46, image, 268, 0, 49, 65);
            default:
                return;
        }
    }

    /**
     * Mirrored counterpart whose offsets are measured from state - 43. For example, frame 2 draws
     * at state - 7.
     */
    private void drawSwingFramesMirrored(Graphics graphics, Image image) {
        switch (this.effectFrame) {
            case 0:
            case 6:
                GameScreen.drawMirrored(graphics, this.state - 43, this.screenX, image, 317, 0, 43, 65);
                return;
            case 1:
            case 5:
                GameScreen.drawMirrored(graphics, this.state + 32 - 43, this.screenX + 12, image, 360, 0, 14, 65);
                return;
            case 2:
            case 4:
                GameScreen.drawMirrored(graphics, this.state + 36 - 43, this.screenX - 22, image, 374, 0, 46, 65);
                return;
            case 3:
                GameScreen.drawMirrored(graphics, this.state + 37 - 43, this.screenX - 37, image, 420, 0, 46, 65);
                return;
            case 7:
                GameScreen.drawMirrored(graphics, this.state - 6 - 43, this.screenX - 46, image, 268, 0, 49, 65);
            default:
                return;
        }
    }

    /**
     * The region updateBounce draws: x 466, 28 pixels wide.
     */
    private void drawJumpPoseMirrored(Graphics graphics, Image image) {
        GameScreen.drawMirrored(graphics, this.state, this.screenX, image, 466, 0, 28, 65);
    }

    private void drawJumpPose(Graphics graphics, Image image) {
        GameScreen.draw(graphics, this.state, this.screenX, image, 466, 0, 28, 65);
    }
}
