/**
 * A vehicle. Type 50 is driven by its angle (vars[1], degrees, 0 facing right, clockwise) and goes
 * forward on its own; type 51 moves in the direction the hero presses and turns its gun
 * (vars[3], a heading of 0, 2, 4 or 6). '#' beside either gets the hero in.
 */
final class Mount extends Entity {
    /**
     * The body box in 8.8 fixed point is 32 by 24 pixels centred on pos.
     */
    static final int[] bodyOffsets = new int[] { -16 << 8, -12 << 8, 16 << 8, 12 << 8 };
    int[] gunSlot;
    private int driveMode;

    Mount(int type, int x, int y, int[] params) {
        super(type, x, y, params);
        this.teamFlags = 0;
        this.gunSlot = Entity.newSlot(8);
        // 270 degrees, counted clockwise from facing right, means the vehicle starts facing up.
        this.vars[1] = 270;
        this.state = 6;
    }

    // soldiers near a noise turn their attention to it for a while
    static void alertAt(int[] at) {
        for (int i = 0; i < Entity.entityCount; i++) {
            Entity e = Entity.entities[i];
            // Only types 10 to 29 and types from 100 up are alerted, and only within 160 pixels.
            if (e.typeId >= 10 && e.typeId < 30 || e.typeId >= 100) {
                if (Game.withinRange(e.pos, at, 160 << 8)) {
                    e.vars[1] = 100;
                }
            }
        }
    }

    public void update() {
        Hero hero = Hero.instance;
        if (this.health <= 0) {
            this.die();
            return;
        }
        // 262144 is bit 18, the '#' key. The hero must be on foot, in state 0 and within 40
        // pixels.
        if (hero.mount == null && hero.state == 0 && Game.keyPressed(262144)
                && Entity.distance(this.pos[0], this.pos[1], hero.pos[0], hero.pos[1]) < 40 << 8) {
            hero.resetToIdle();
            hero.mount = this;
            // Clears the input so the same '#' press is not used again by the hero.
            Game.clearInput();
            if (this.typeId == 50) {
                hero.state = 8;
                hero.setFlag(536870912);
            } else {
                hero.state = 13;
                hero.setFlag(8388608 | 16384);
                hero.lockInput(2);
                this.vars[22] = 1;
                this.teamFlags = 4;
            }
            return;
        }
        // The gun slot ticks every frame, with or without a driver.
        Entity.tickSlot(this.gunSlot);
        if (this.typeId == 50) {
            if (hero.mount == this && hero.isDriving()) {
                // params[1] is the speed in pixels, turned into 8.8 and applied along the
                // vehicle's angle.
                Game.scaleVec(this.params[1] << 8, this.angleUnit(this.vars[1]), this.velocity);
            }
        } else if ((this.driveMode & 1) != 0) {
            this.state = 1;
        } else {
            this.state = 6;
            Game.clearVector(this.velocity);
        }
        this.driveMode &= ~1;
    }

    public void move() {
        super.move();
        // what the moving vehicle runs into is pushed aside
        if (this.velocity[0] != 0 || this.velocity[1] != 0) {
            int[] box = this.getHitBox();
            for (int i = 0; i < Entity.entityCount; i++) {
                Entity e = Entity.entities[i];
                // Both sides must accept the collision. Mount's canCollideWith leaves out the
                // hero.
                if (e != this && e.canCollideWith(this) && this.canCollideWith(e) && Entity.overlaps(box, e.getHitBox())) {
                    e.pushBack(1024, this.velocity);
                }
            }
        }
    }

    private int[] angleUnit(int angle) {
        double r = Math.toRadians(angle);
        // Gives a unit vector scaled by 256. For example, 270 gives (0, -256).
        return Game.point((int) (Math.cos(r) * 256), (int) (Math.sin(r) * 256));
    }

    public int[] getHitBox() {
        int[] box = new int[4];
        Game.offsetRect(bodyOffsets, box, this.pos);
        return box;
    }

    protected boolean canCollideWith(Entity other) {
        return other != Hero.instance && super.canCollideWith(other);
    }

    boolean blocks(Entity other, int mode) {
        return Hero.instance.mount != this && super.blocks(other, mode);
    }

    // where the vehicle would be after turning by amount degrees and going distance on
    void probeTurn(int[] out, int distance, int amount) {
        int[] unit = this.angleUnit(this.vars[1] + amount);
        // The unit is scaled by 256, so the shift by 8 keeps distance in its own units.
        out[0] = this.pos[0] + (unit[0] * distance >> 8);
        out[1] = this.pos[1] + (unit[1] * distance >> 8);
    }

    void turn(int amount) {
        // Adding 360 keeps the result non-negative for any amount down to -360.
        this.vars[1] = (this.vars[1] + amount + 360) % 360;
        // Converts to 16 headings with 0 facing up. Adding 180 rounds to the nearest step. For
        // example, angle 270 gives heading 0 and angle 0 gives heading 4.
        this.heading = (byte) (((this.vars[1] + 90) % 360 * 16 + 180) / 360 % 16);
    }

    // the seat's position; returns the heading the driver faces
    int getSeatPos(int[] seat) {
        Game.copyPos(seat, this.pos);
        // Converts to 8 headings, with 22 rounding to the nearest 45 degrees. For example, angle 0
        // gives (90 + 22) / 45 = 2.
        return ((this.vars[1] + 90) % 360 + 22) / 45 % 8;
    }

    void setDriveMode(int mode) {
        this.driveMode |= mode;
        // Bit 2 stops the vehicle at once.
        if ((mode & 2) != 0) {
            Game.clearVector(this.velocity);
            this.state = 6;
        }
    }

    void clearDriveMode(int mode) {
        this.driveMode &= ~mode;
    }

    // 1 forward, 2 back, 4 and 8 turn the gun clockwise and back, 16 fires; the rest is only recorded
    void pressControl(int control) {
        this.vars[5] |= control;
        if ((control & 3) != 0) {
            // Moves along the gun's heading, with the sign of 1024 giving forward or back.
            Game.scaleVec((control & 1) != 0 ? 1024 : -1024, Game.dirUnit[this.vars[3]], this.velocity);
            this.setDriveMode(1);
        } else if (control == 4) {
            // Adding 2 turns 90 degrees one way; adding 6 is the same as subtracting 2 modulo 8.
            this.vars[3] = (this.vars[3] + 2) % 8;
        } else if (control == 8) {
            this.vars[3] = (this.vars[3] + 6) % 8;
        } else if (control == 16 && Entity.consumeShot(this.gunSlot)) {
            this.heading = (byte) this.vars[3];
            Entity.spawnProjectile(8, this.getMuzzlePos(8), Game.dirUnit[this.vars[3]], 3, 0);
        }
    }

    void die() {
        Entity.spawnEffect(16, 9, -1, this.pos[0], this.pos[1], 2);
        this.remove();
    }
}
