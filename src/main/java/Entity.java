import javax.microedition.lcdui.Graphics;

/**
 * Everything in the level. typeId: 0 the hero, 1 a shot, 2 a thrown object, 4 an object (a charge
 * with a fuse, or an ammunition box), 10 and up a soldier (100 and up a large one), 16 an effect,
 * 17 a carrier of the ride, 30 a trigger area, 47 an object the hero can carry, 50 and 51 vehicles.
 */
public class Entity {
    static Entity[] entities;
    static int entityCount;
    static Entity[] byId;
    static Entity[] pickups;
    static int[] blockerIds = new int[10];
    static int[] tmpPos = new int[2];
    static Game world;
    // a point 12 pixels ahead for each heading, as x, y pairs
    static final int[][] dirTable = new int[][] { { 0, -12, 8, -8, 12, 0, 8, 8, 0, 12, -8, 8, -12, 0, -8, -8 } };
    // per weapon: damage, clip, ammunition, frames between shots, frames to reload, speed in pixels,
    // frames between reload messages, range in frames
    static final int[][] weaponTable = new int[][] { {}, {}, { 100, 0, 5, 0, 0, 0, 0, 0 }, {},
            { 100, 0, 0, 0, 0, 0, 0, 0 }, {}, { 10, 6, 30, 3, 20, 12, 20, 0 }, { 10, 0, 0, 20, 0, 8, 0, 0 },
            { 50, 0, 20, 10, 0, 10, 0, 0 } };
    /**
     * The hit box spans 8 pixels either side in x and 5 either side in y around pos, in 1/256
     * pixel.
     */
    private static final int[] footOffsets = new int[] { -8 << 8, -5 << 8, 8 << 8, 5 << 8 };
    private static Entity[] queued = new Entity[16];
    private static int queuedCount;

    int typeId;
    int id;
    int[] pos = new int[2];
    int[] velocity = new int[3];
    int[] bounds = new int[4];
    int state;
    byte heading;
    int health;
    int maxHealth;
    int[] params;
    int[] vars = new int[24];
    PackedSprite sprite;
    int animId;
    int frame;
    int frameTick;
    int drawFlags;
    int blinkMode;
    int teamFlags;
    int hitMask;
    int speed;
    int invulnTimer;
    boolean persistent;
    boolean active = true;
    boolean wasHit;
    int faction;
    int worldMode;
    int heightOffset;
    Entity attached;
    private int layer;
    private int depth;
    /**
     * -1 means no countdown.
     */
    private int life = -1;
    private int knockTimer;

    Entity() {
    }

    // position in 1/256 pixel; params as the level gives them
    Entity(int type, int x, int y, int[] params) {
        this.typeId = type;
        this.pos[0] = x;
        this.pos[1] = y;
        this.params = params;
        this.setup();
    }

    Entity(int type, int spriteId, int[] at, int anim, int layer, byte heading) {
        this(type, spriteId, at[0], at[1], heading, (byte) anim);
        this.layer = layer;
    }

    Entity(int type, int spriteId, int x, int y, byte heading, byte anim) {
        this.typeId = type;
        this.sprite = Game.sprites[spriteId];
        this.pos[0] = x;
        this.pos[1] = y;
        this.heading = heading;
        this.animId = anim;
    }

    final void setup() {
        // Areas use params[8] for other data, so they never take a sprite from it.
        if (this.params.length > 8 && this.typeId != 30) {
            this.sprite = Game.sprites[this.params[8]];
            this.animId = this.params[4];
        }
        // For type 4, params[0] is the fuse in the unit of Game.frameTime. For example, 1000 at a
        // frameTime of 50 gives 20 frames.
        if (this.typeId == 4) {
            // a fuse shorter than a frame: an object that never goes off
            this.vars[0] = this.params[0] / Game.frameTime;
        } else if (this.typeId == 47) {
            this.state = 1;
            this.worldMode = 1;
            this.vars[5] = this.params[0];
            this.attached = new Entity(16, 23, this.pos, 46, 0, (byte) 0);
        } else if (this.typeId == 0 || this.typeId >= 10 && this.typeId != 30) {
            this.health = this.maxHealth = this.params[0];
            this.teamFlags = 1;
            this.worldMode = 1;
        }
        // Must run after sprite and animId are set, because the bounds come from the current
        // frame.
        this.updateBounds();
    }

    static void reset() {
        entities = new Entity[64];
        byId = new Entity[64];
        entityCount = 0;
        pickups = null;
        queuedCount = 0;
        for (int i = 0; i < blockerIds.length; i++) {
            blockerIds[i] = 0;
        }
    }

    static void addEntity(Entity e) {
        if (entityCount == entities.length) {
            Entity[] grown = new Entity[entityCount * 2];
            System.arraycopy(entities, 0, grown, 0, entityCount);
            entities = grown;
        }
        entities[entityCount++] = e;
    }

    /**
     * Compaction keeps the list order, which fixes the update order, such as the hero moving last.
     */
    static void removeInactive() {
        int kept = 0;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].active) {
                entities[kept++] = entities[i];
            }
        }
        for (int i = kept; i < entityCount; i++) {
            entities[i] = null;
        }
        entityCount = kept;
    }

    final void remove() {
        this.active = false;
    }

    final void setFlag(int flag) {
        this.drawFlags |= flag;
    }

    final void clearFlag(int flag) {
        this.drawFlags &= ~flag;
    }

    final boolean hasFlag(int flag) {
        return (this.drawFlags & flag) != 0;
    }

    final boolean hasMode(int mode) {
        return Game.gameMode == mode;
    }

    final boolean isBusy() {
        return Game.inCutscene;
    }

    final boolean isFalling() {
        return Game.tileFlag(this.pos[0] / 256, this.pos[1] / 256, 16);
    }

    final boolean isSliding() {
        return blockerIds[0] != 0;
    }

    final boolean isHostile() {
        return (this.teamFlags & 3) != 0;
    }

    final boolean isVisible() {
        return this.bounds[2] / 256 > Game.camera[0] && this.bounds[0] / 256 < Game.camera[0] + 240
                && this.bounds[3] / 256 > Game.camera[1] && this.bounds[1] / 256 < Game.camera[1] + 301;
    }

    final void tick() {
        this.update();
        // The decrement runs only for a positive timer. When it reaches zero, the velocity is
        // cleared and recover returns to state 0.
        if (this.knockTimer > 0 && --this.knockTimer == 0) {
            Game.clearVector(this.velocity);
            this.recover();
        }
        this.move();
    }

    // ---- animation ----

    final void playAnimation(int anim, boolean loop) {
        this.animId = anim;
        this.frame = 0;
        this.frameTick = 0;
    }

    // headings 5 to 7 play the variant of 3 to 1 mirrored
    final void playAction(int base, boolean loop) {
        // A negative heading plays variant 0. For example, heading 6 plays base + 2 with the
        // mirror flag 1 set.
        int variant = this.heading < 0 ? 0 : this.heading;
        if (variant > 4) {
            variant = 8 - variant;
            this.setFlag(1);
        } else {
            this.clearFlag(1);
        }
        this.playAnimation(base + variant, loop);
    }

    final void updateAnimation() {
        if (this.sprite != null && !this.animFinished()) {
            this.frame++;
        }
    }

    final boolean animFinished() {
        // The last frame index is the frame count less one. An entity with no sprite counts as
        // finished at once.
        return this.sprite == null || this.frame >= this.sprite.getFlag(this.animId) - 1;
    }

    // ---- geometry ----

    static int offsetX(int x, byte dir, int distance) {
        // dirUnit is in 1/256, so the shift keeps distance in its own unit. For example, heading 2
        // with 512 adds 512.
        return x + (Game.dirUnit[dir][0] * distance >> 8);
    }

    static int offsetY(int y, byte dir, int distance) {
        return y + (Game.dirUnit[dir][1] * distance >> 8);
    }

    static int distance(int x0, int y0, int x1, int y1) {
        return Game.length(new int[] { x1 - x0, y1 - y0 });
    }

    static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[2] && a[2] > b[0] && a[1] < b[3] && a[3] > b[1];
    }

    final byte directionTo(int x, int y, boolean eight) {
        int dir = Game.nearestDir(new int[] { x - this.pos[0], y - this.pos[1] }, Game.dirUnit);
        // Four-way mode clears bit 0, so each diagonal drops to the heading before it: 1 to 0, 3
        // to 2, 5 to 4 and 7 to 6.
        return (byte) (eight ? dir : dir & 6);
    }

    void updateBounds() {
        if (this.sprite == null) {
            Game.copyPos(this.bounds, this.getHitBox());
            return;
        }
        this.sprite.transformPart(this.bounds, this.animId, this.frame, this.pos[0], this.pos[1], this.drawFlags | 0x20, 0, 0);
    }

    final void layout() {
        // The layer sits above bit 20 and the bottom edge in pixels below it. Any higher layer
        // draws over every lower one, and within a layer a lower bottom edge draws later, in
        // front. The bottom edge must stay under 2^20 pixels.
        this.depth = (this.layer << 20) + this.bounds[3] / 256;
    }

    public int[] getHitBox() {
        int[] box = new int[4];
        Game.offsetRect(footOffsets, box, this.pos);
        return box;
    }

    public int[] getActiveHitBox() {
        return this.getHitBox();
    }

    final int[] getMuzzlePos(int weapon) {
        // Index into dirTable's x, y pairs. The point is 12 pixels ahead and raised 12 pixels;
        // heading 2 gives pos + (3072, -3072).
        int dir = (this.heading & 7) << 1;
        return new int[] { this.pos[0] + (dirTable[0][dir] << 8), this.pos[1] + (dirTable[0][dir + 1] - 12 << 8) };
    }

    protected int getTargetHeight() {
        return 30 << 8;
    }

    // ---- movement and collision ----

    boolean blocks(Entity other, int mode) {
        return this != other && this.active && this.worldMode == mode;
    }

    protected boolean canCollideWith(Entity other) {
        return other.worldMode != 0;
    }

    /**
     * The box is shifted by the difference between the target (at plus dx, dy) and the current
     * position, so the hit box can be built at pos and moved. The negative-coordinate test is
     * needed because integer division truncates toward zero, so a box edge between -5119 and -1
     * would otherwise read tile 0 inside the map.
     */
    final boolean canPlaceAt(int[] at, int dx, int dy, int solidMode, boolean entitiesBlock, boolean viewBlocks) {
        int[] box = this.getHitBox();
        int shiftX = at[0] + dx - this.pos[0];
        int shiftY = at[1] + dy - this.pos[1];
        box[0] += shiftX;
        box[2] += shiftX;
        box[1] += shiftY;
        box[3] += shiftY;
        if (box[0] < 0 || box[1] < 0 || !Game.rectFree(box, 8, null)) {
            return false;
        }
        if (viewBlocks && (box[0] / 256 < Game.viewRect[0] || box[2] / 256 > Game.viewRect[2]
                || box[1] / 256 < Game.viewRect[1] || box[3] / 256 > Game.viewRect[3])) {
            return false;
        }
        if (entitiesBlock) {
            for (int i = 0; i < entityCount; i++) {
                Entity other = entities[i];
                if (other.blocks(this, solidMode) && this.canCollideWith(other) && overlaps(box, other.getHitBox())) {
                    return false;
                }
            }
        }
        return true;
    }

    final boolean isFree(int[] at, int dx, int dy) {
        return this.canPlaceAt(at, dx, dy, 1, true, false);
    }

    final void moveTo(int[] at) {
        this.pos[0] = at[0];
        this.pos[1] = at[1];
    }

    final void applySpeed(int amount) {
        this.speed = amount;
        // Velocity is in 1/256 pixel per frame. For example, 256 along heading 1 gives (181,
        // -181).
        Game.scaleVec(amount, Game.dirUnit[this.heading & 7], this.velocity);
    }

    // solid things slide along what stops them; the rest fly through
    final void defaultMove() {
        // A solid mover tries the full step, then x alone, then y alone, and stays put if all
        // three are blocked.
        if (this.velocity[0] == 0 && this.velocity[1] == 0) {
            return;
        }
        int[] to = new int[] { this.pos[0] + this.velocity[0], this.pos[1] + this.velocity[1] };
        if (this.worldMode == 1 && !this.isFree(to, 0, 0)) {
            to[1] = this.pos[1];
            if (!this.isFree(to, 0, 0)) {
                to[0] = this.pos[0];
                to[1] = this.pos[1] + this.velocity[1];
                if (!this.isFree(to, 0, 0)) {
                    return;
                }
            }
        }
        this.moveTo(to);
    }

    public void move() {
        this.defaultMove();
        this.updateBounds();
    }

    final void knockBack(int force, int duration) {
        Game.scaleVec(-force, Game.dirUnit[this.heading & 7], this.velocity);
        // duration is in 1/256 frame, so 2560 gives 10 frames. The force pushes against the
        // heading.
        this.knockTimer = duration >> 8;
    }

    final void knockBackBy(int force, int frames) {
        Game.scaleVec(force, Game.dirUnit[Game.random(0, 7)], this.velocity);
        this.knockTimer = frames;
    }

    final void bounce() {
        this.velocity[0] = -this.velocity[0];
        this.velocity[1] = -this.velocity[1];
        // Two frames reversed, then tick clears the velocity and recovers.
        this.knockTimer = 2;
    }

    public void pushBack(int force, int[] offset) {
        Game.add(this.pos, offset, this.pos);
        this.updateBounds();
    }

    public void pushBackRandom(int[] offset) {
        this.pushBack(0, offset);
    }

    // ---- damage ----

    public void applyHit(int damage) {
        this.health -= damage;
        if (this.health < 0) {
            this.health = 0;
        }
        this.wasHit = true;
    }

    final void applyDamage(int damage, int[] dir) {
        this.applyHit(damage);
    }

    protected boolean canBeHit(int damage) {
        return this.health > 0;
    }

    protected boolean takeDamage(int damage, int[] dir) {
        this.applyDamage(damage, dir);
        if (this.health <= 0) {
            return false;
        }
        // State 2 holds a soldier in updateSoldier until animation 2 ends.
        this.state = 2;
        this.playAnimation(2, false);
        return true;
    }

    public void onHit(int damage, int source, int[] dir) {
        if (this.canBeHit(damage)) {
            this.takeDamage(damage, dir);
        }
    }

    public void recover() {
        this.state = 0;
        this.playAnimation(0, false);
    }

    protected boolean isTargetable() {
        return this.health > 0;
    }

    protected boolean isPlayer() {
        return false;
    }

    public boolean isDriving() {
        return false;
    }

    static boolean isShootable(Entity e) {
        return e.state >= 0 && e.isVisible();
    }

    static boolean isLarge(int id) {
        // Level ids start at 1 and must stay below 64, the size of byId.
        return id > 0 && byId[id] != null && byId[id].typeId >= 100;
    }

    // damages what of the teams in mask stands within radius of at
    static void blast(int[] at, int radius, int damage, int mask) {
        for (int i = 0; i < entityCount; i++) {
            Entity e = entities[i];
            // The blast distance is taken from the bottom middle of the bounds, not from pos.
            int[] center = Game.point((e.bounds[0] + e.bounds[2]) / 2, e.bounds[3]);
            if (e.active && (e.teamFlags & mask) != 0 && Game.withinRange(center, at, radius) && e.canBeHit(damage)) {
                int[] dir = Game.vectorBetween(center, at);
                if (e.takeDamage(damage, dir)) {
                    // len is at least 1 so a center exactly at the blast point does not divide by
                    // zero. The push is 1024 / 256 = 4 pixels away from the blast.
                    int len = Math.max(1, Game.length(dir));
                    e.pushBackRandom(new int[] { (dir[0] << 10) / len, (dir[1] << 10) / len });
                }
            }
        }
        // The effect is spawned whether or not anything was hit.
        spawnEffect(16, 9, -1, at[0], at[1], 2);
    }

    // ---- weapon slots: type, rounds in the clip (-1 without a clip), rounds in all, frames to the
    // next shot, frames of reloading, unused, unused, range ----

    static int[] newSlot(int type) {
        int[] slot = new int[8];
        slot[0] = type;
        refill(slot);
        // slot[1] starts at 0, so refill fills the clip. Weapon 6 gives a clip of 6 and 30 rounds.
        slot[7] = weaponTable[type][7];
        return slot;
    }

    // -1 marks a slot without a clip; n above 0 takes n rounds from it
    static void setSlotFlag(int[] slot, int flag) {
        if (flag < 0) {
            slot[1] = -1;
        } else {
            slot[2] = Math.max(0, slot[2] - flag);
        }
    }

    static void refill(int[] slot) {
        slot[2] = weaponTable[slot[0]][2];
        // A clip never holds more than the rounds left, and a clipless slot keeps -1.
        if (slot[1] >= 0) {
            slot[1] = Math.min(weaponTable[slot[0]][1], slot[2]);
        }
        slot[4] = 0;
    }

    static void addToSlot(int[] slot, int amount) {
        slot[2] += amount;
    }

    static boolean isEmpty(int[] slot) {
        return slot[2] <= 0;
    }

    static boolean needsReload(int[] slot) {
        return slot[1] == 0 && slot[2] > 0;
    }

    static boolean isReloading(int[] slot) {
        return slot[4] > 0;
    }

    static void reload(int[] slot) {
        slot[4] = weaponTable[slot[0]][4];
    }

    static boolean canFire(int[] slot) {
        // A clip of -1 passes the slot[1] != 0 test, so a clipless slot fires until slot[2] runs
        // out.
        return slot[3] == 0 && slot[4] == 0 && slot[1] != 0 && slot[2] > 0;
    }

    static boolean consumeShot(int[] slot) {
        if (!canFire(slot)) {
            return false;
        }
        if (slot[1] > 0) {
            slot[1]--;
        }
        slot[2]--;
        slot[3] = weaponTable[slot[0]][3];
        return true;
    }

    static void tickSlot(int[] slot) {
        if (slot[3] > 0) {
            slot[3]--;
        }
        // When reloading ends, the clip fills up to the rounds left; 4 rounds with clip size 6
        // gives 4.
        if (slot[4] > 0 && --slot[4] == 0) {
            slot[1] = Math.min(weaponTable[slot[0]][1], slot[2]);
        }
    }

    // ---- things that are spawned ----

    static Entity spawnProjectile(int weapon, int[] from, int[] dir, int mask, int range) {
        Entity shot = new Entity(1, 2, from[0], from[1], (byte) 0, (byte) 7);
        int len = Math.max(1, Game.length(dir));
        int speed = weaponTable[weapon][5] << 8;
        // The long keeps the product of a 1/256-pixel distance and a 1/256-pixel speed from
        // overflowing int.
        shot.velocity[0] = (int) ((long) dir[0] * speed / len);
        shot.velocity[1] = (int) ((long) dir[1] * speed / len);
        shot.velocity[2] = 64;
        shot.heightOffset = 0;
        shot.hitMask = mask;
        shot.vars[0] = weaponTable[weapon][0];
        // A range above 30 frames is used as given; anything else, including the 0 soldiers pass,
        // gives 20 frames. At weapon 7's 8 pixels per frame, that is 160 pixels.
        shot.life = range > 30 ? range : 20;
        addEntity(shot);
        return shot;
    }

    static Entity spawnEffectEx(int spriteId, int anim, int life, int x, int y, int vx, int vy, int rise, int layer) {
        Entity effect = new Entity(16, spriteId, new int[] { x, y }, anim, layer, (byte) 0);
        effect.life = life;
        effect.velocity[0] = vx;
        effect.velocity[1] = vy;
        effect.velocity[2] = rise;
        effect.updateBounds();
        addEntity(effect);
        return effect;
    }

    static Entity spawnEffect(int spriteId, int anim, int life, int x, int y, int layer) {
        return spawnEffectEx(spriteId, anim, life, x, y, 0, 0, 0, layer);
    }

    final void spawnFlash(int[] at) {
        spawnEffect(16, 8, 2, at[0], at[1], 2);
    }

    // flies from 'from' to 'to' in an arc as high as height and blows up where it lands
    private static void launch(int[] from, int[] to, int height, int mask, int damage, int arc, int anim, int radius, int sound) {
        Entity thrown = new Entity(2, 3, from[0], from[1], (byte) 0, (byte) anim);
        thrown.drawFlags = arc;
        thrown.hitMask = mask;
        // Twelve frames of flight, and the velocity covers from-to in those frames. The blast
        // falls on the frame life reaches 1, and the entity goes on the next.
        thrown.life = 12;
        // The blast radius is radius * 8 pixels in 1/256, so radius 3 gives 24 pixels. A negative
        // sound plays nothing.
        thrown.params = new int[] { damage, radius * 8 << 8, height, sound };
        thrown.velocity[0] = (to[0] - from[0]) / thrown.life;
        thrown.velocity[1] = (to[1] - from[1]) / thrown.life;
        addEntity(thrown);
    }

    static void throwAt(int[] from, int[] to, int mask, int damage, int arc, int anim, int radius, int sound) {
        launch(from, to, 20 << 8, mask, damage, arc, anim, radius, sound);
    }

    static void throwToward(int[] from, int[] dir, int distance, int height, int mask, int damage, int arc, int anim, int radius, int sound) {
        launch(from, new int[] { from[0] + dir[0] * distance, from[1] + dir[1] * distance }, height, mask, damage, arc, anim, radius, sound);
    }

    // a path: progress, step, end
    static int[] buildPath(int start, int step, int[] area, int end) {
        return new int[] { start, step, end };
    }

    static void advancePath(int[] path) {
        path[0] += path[1];
    }

    static boolean pathDone(int[] path) {
        return path[0] >= path[2];
    }

    // path: x, y pairs; state: index of the next point, then the position reached; 1 once past the last point
    static int stepAlongPath(int[] path, int step, int[] state, int[] next) {
        // state[0] indexes pairs, so index n reads path[2n] and path[2n + 1]. A point closer than
        // step is snapped to and the index advances. A zero-length delta also snaps.
        if (path == null || state[0] * 2 >= path.length) {
            return 1;
        }
        int[] target = Game.point(path[state[0] * 2], path[state[0] * 2 + 1]);
        int[] delta = Game.vectorBetween(target, Game.point(state[1], state[2]));
        int len = Game.length(delta);
        if (len <= step) {
            Game.copyPos(next, target);
            state[0]++;
        } else {
            // long for the same overflow reason as in spawnProjectile.
            next[0] = state[1] + (int) ((long) delta[0] * step / len);
            next[1] = state[2] + (int) ((long) delta[1] * step / len);
        }
        state[1] = next[0];
        state[2] = next[1];
        return 0;
    }

    // ---- behaviour ----

    public void update() {
        this.updateAnimation();
        // A positive life counts down and removes at zero. A life of -1 removes an effect (type
        // 16) only when its animation ends. Other types with -1 live until removed.
        if (this.life > 0 && --this.life == 0 || this.life < 0 && this.typeId == 16 && this.animFinished()) {
            this.remove();
            return;
        }
        switch (this.typeId) {
        case 1:
            this.updateShot();
            break;
        case 2:
            // The arc is height * 4 * life * (12 - life) / 144. It is 0 at life 12 and 0, and
            // peaks at life 6 with exactly height. For example, 20 << 8 gives a 20-pixel peak.
            this.heightOffset = this.params[2] * 4 * this.life * (12 - this.life) / 144;
            if (this.life == 1) {
                blast(this.pos, this.params[1], this.params[0], this.hitMask);
                if (this.params[3] >= 0) {
                    Game.playSfx(this.params[3], 1, true, 1);
                }
            }
            break;
        case 4:
            this.updateObject();
            break;
        case 16:
        case 17:
            this.heightOffset += this.velocity[2];
            break;
        case 30:
            this.updateArea();
            break;
        case 47:
            break;
        default:
            if (this.typeId >= 10) {
                this.updateSoldier();
            }
        }
    }

    private void updateShot() {
        this.heightOffset -= this.velocity[2];
        // Tile flag 8 stops a shot, and off the map every flag counts as set, so a shot leaving
        // the map is removed too.
        if (Game.tileFlag(this.pos[0] / 256, this.pos[1] / 256, 8)) {
            this.remove();
            return;
        }
        for (int i = 0; i < entityCount; i++) {
            Entity e = entities[i];
            // The point test includes the left and top edges and excludes the right and bottom.
            // Only the first match in list order is hit, then the shot goes.
            if (e.active && e.health > 0 && (e.teamFlags & this.hitMask) != 0 && this.pos[0] >= e.bounds[0]
                    && this.pos[0] < e.bounds[2] && this.pos[1] >= e.bounds[1] && this.pos[1] < e.bounds[3]) {
                e.onHit(this.vars[0], this.typeId, this.velocity);
                this.remove();
                return;
            }
        }
    }

    private void updateObject() {
        if (this.vars[0] > 0) {
            if (--this.vars[0] == 0) {
                // params[2] is an entity id; 0 or any id without an entity skips this. 99999
                // brings any health to 0, since applyHit clamps there.
                Entity target = byId[this.params[2]];
                if (target != null) {
                    target.applyHit(99999);
                }
                // The radius is 60 pixels for params[1] == 2 and 30 otherwise, with damage 200 to
                // teams 1 and 2.
                blast(this.pos, this.params[1] == 2 ? 60 << 8 : 30 << 8, 200, 3);
                this.remove();
            }
            return;
        }
        // Only an object with no fuse left gets here, so it acts as a box picked up on touch.
        Hero hero = Hero.instance;
        if (hero.isPlayer() && overlaps(this.bounds, hero.getActiveHitBox())) {
            hero.addAmmo(this.params[3], this.params[1], this.params[6] == 1);
            this.remove();
        }
    }

    private void updateSoldier() {
        // Dying sets state -1 once and plays animation 3. The soldier is removed only when that
        // animation ends, and isShootable already rejects state -1.
        if (this.health <= 0) {
            if (this.state != -1) {
                this.state = -1;
                this.playAnimation(3, false);
            } else if (this.animFinished()) {
                this.remove();
            }
            return;
        }
        if (this.state == 2) {
            if (this.animFinished()) {
                this.recover();
            }
            return;
        }
        if (this.vars[0] > 0) {
            this.vars[0]--;
        }
        if (this.vars[1] > 0) {
            this.vars[1]--;
        }
        Hero hero = Hero.instance;
        int[] box = hero.getActiveHitBox();
        int[] aim = Game.point((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
        // params[1] is the range in pixels, doubled while vars[1] counts down. For example, 80
        // gives 80 pixels, or 160 pixels while alert.
        int range = this.params[1] << (this.vars[1] > 0 ? 9 : 8);
        if (hero.isTargetable() && Game.withinRange(aim, this.pos, range)
                && Game.lineOfSight(this.pos[0] / 256, this.pos[1] / 256, aim[0] / 256, aim[1] / 256, 8, null)) {
            this.heading = this.directionTo(aim[0], aim[1], true);
            this.state = 1;
            if (this.vars[0] == 0) {
                this.vars[0] = this.params[2];
                this.playAnimation(1, false);
                int[] muzzle = this.getMuzzlePos(7);
                // Mask 4 lets the shot hit only entities with team bit 4 set.
                Entity shot = spawnProjectile(7, muzzle, Game.vectorBetween(aim, muzzle), 4, 0);
                shot.heightOffset = hero.getTargetHeight() / 2;
            }
        } else {
            this.state = 0;
        }
    }

    // an area of params[1] x params[2] pixels that runs action params[0] while the hero is inside
    private void updateArea() {
        Hero hero = Hero.instance;
        int[] p = this.params;
        // Once action 4 has started and the hero is in state 14, the area only waits for him to
        // come within 1 pixel of (p[6], p[7]).
        if (p[0] == 4 && this.vars[0] == 1 && hero.state == 14) {
            // the skill ends where it was headed
            if (Game.withinRange(hero.pos, Game.point(p[6] << 8, p[7] << 8), 1 << 8)) {
                hero.startSkill(10, -1, 0, 0, 0);
                this.remove();
            }
            return;
        }
        int x = hero.pos[0] - this.pos[0];
        int y = hero.pos[1] - this.pos[1];
        // x and y are measured from the area's top-left corner. Leaving the area or dying clears
        // vars[0], so action 4 can start again on the next entry.
        if (x < 0 || y < 0 || x >= this.params[1] << 8 || y >= this.params[2] << 8 || hero.health <= 0) {
            this.vars[0] = 0;
            return;
        }
        switch (p[0]) {
        case 1:
        case 2:
        case 3:
            // Actions 1 to 3 return before remove, so they repeat every frame while the hero stays
            // inside. Every later action removes the area after one use.
            hero.queueEvent(p[0], p[3], this);
            return;
        case 4:
            if (this.vars[0] == 0) {
                this.vars[0] = 1;
                hero.startSkill(p[3], p[4], p[5], p[6], p[7]);
            }
            return;
        case 5:
            Hero.walkPath = new int[p.length - 3];
            for (int i = 3; i < p.length; i++) {
                Hero.walkPath[i - 3] = p[i] << 8;
            }
            Hero.walkState[0] = 0;
            Hero.walkState[1] = hero.pos[0];
            Hero.walkState[2] = hero.pos[1];
            // walkPath holds p.length - 3 values, so these indices are its last x, y pair. For
            // example, 9 params give 6 values, and indices 4 and 5.
            Hero.walkState[5] = Hero.walkPath[p.length - 5];
            Hero.walkState[6] = Hero.walkPath[p.length - 4];
            hero.resetToIdle();
            hero.state = 11;
            break;
        case 6:
            Hero.pushHeading = p[3];
            Hero.pushCenter = Game.point(p[4] << 8, p[5] << 8);
            Hero.pushRange = p[6] << 8;
            Hero.pushSpeed = p[7];
            Hero.pushFrames = p[8];
            Hero.pushEndAnim = p[9];
            Hero.pushAnim = p[10];
            Hero.pushEndSound = p[11];
            Hero.pushPhase = 0;
            hero.resetToIdle();
            hero.state = 17;
            break;
        case 7:
            Hero.carriers = new Entity[2];
            for (int i = 0; i < 2; i++) {
                Entity carrier = new Entity(17, 16, hero.pos, 4, 1, (byte) 0);
                carrier.velocity[0] = p[5] << 8;
                // The shift binds after the addition, so this is (p[6] + i) << 8. The second
                // carrier moves one pixel per frame more in y.
                carrier.velocity[1] = p[6] + i << 8;
                carrier.life = p[7];
                Hero.carriers[i] = carrier;
            }
            Hero.carrierIndex = 0;
            Hero.castSkill = p[3];
            Hero.castTimer = p[4];
            hero.resetToIdle();
            hero.state = 18;
            hero.setFlag(16384);
            hero.lockInput(2);
            break;
        case 8:
            hero.stun();
            break;
        case 9:
            hero.timeLeft = p[3];
            Game.timerText = "";
            break;
        }
        this.remove();
    }

    // ---- drawing ----

    final void queueDraw() {
        // At most 16 draws are queued per frame; further calls are dropped.
        if (queuedCount < queued.length) {
            queued[queuedCount++] = this;
        }
    }

    static void drawIcon(int spriteId, Graphics g, int anim, int x, int y, int flags) {
        Game.sprites[spriteId].drawFrame(g, anim, 0, x, y, flags, 0, 0);
    }

    final void drawBody(Graphics g, int x, int y) {
        if (this.sprite != null && this.blinkMode != 1) {
            this.sprite.drawFrame(g, this.animId, this.frame, x, y - this.heightOffset / 256, this.drawFlags, 0, 0);
        }
    }

    final void drawOverlay(Graphics g, int offsetX, int offsetY) {
        if (this.attached != null) {
            this.attached.drawBody(g, this.pos[0] / 256 - offsetX, this.bounds[1] / 256 - offsetY);
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        this.drawBody(g, this.pos[0] / 256 - offsetX, this.pos[1] / 256 - offsetY);
        this.drawOverlay(g, offsetX, offsetY);
    }

    // what was queued last frame lies on the ground under the rest, which is drawn from back to front
    static void drawAll(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < queuedCount; i++) {
            queued[i].draw(g, offsetX, offsetY);
        }
        queuedCount = 0;
        Entity[] order = new Entity[entityCount];
        for (int i = 0; i < entityCount; i++) {
            Entity e = entities[i];
            e.layout();
            int j = i;
            // This is an insertion sort, so entities of equal depth keep their list order.
            // Inactive ones are sorted too but skipped when drawn.
            while (j > 0 && order[j - 1].depth > e.depth) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = e;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i].active) {
                order[i].draw(g, offsetX, offsetY);
            }
        }
    }
}
