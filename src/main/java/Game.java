import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Game {
    // unit vectors of the eight headings in 1/256, 0 up and then clockwise
    static final int[][] dirUnit = new int[][] { { 0, -256 }, { 181, -181 }, { 256, 0 }, { 181, 181 }, { 0, 256 },
            { -181, 181 }, { -256, 0 }, { -181, -181 } };

    static int cheatFlags;
    static int frameTime = 50;
    static int frameCounter;
    static long timeTicks;
    static int gameMode = 1;
    static boolean inCutscene;
    static int tutorialStep;
    static boolean flashActive;
    static int flashPhase;
    static boolean grayscale;
    static boolean mirrored;
    static int layoutMode;
    static boolean tipShown;

    static String[] texts;
    static PackedSprite[] sprites = new PackedSprite[35];
    static PackedSprite font;
    static String timerText;
    static int[] redrawCounts = new int[5];
    static int[] shadowRect = new int[4];
    private static Player[] players = new Player[32];
    private static Random rng = new Random();

    // keys as bits: 0-9 number keys, 10 up, 11 down, 12 left, 13 right, 14 fire, 18 '#'
    static int keysPressed;
    static int keysHeld;
    static int keyMask = -1;
    static boolean inputLocked;
    static long lastKeyTime;
    static int pendingKeys;
    static int pendingKeyCount;

    static int mapWidth;
    static int mapHeight;
    private static byte[] tiles;
    private static byte[] tileFlags;
    static int[] camera = new int[2];
    static int[] viewRect = new int[4];
    static int[] edgeLocks = new int[4];
    int scrollMode;

    private static boolean restartPending;

    static boolean keyPressed(int mask) {
        return (keysPressed & mask & keyMask) != 0;
    }

    static boolean keyHeld(int mask) {
        return (keysHeld & mask & keyMask) != 0;
    }

    static boolean keyActive(int mask) {
        return keyPressed(mask) || keyHeld(mask);
    }

    static void clearInput() {
        keysPressed = 0;
        keysHeld = 0;
        GameCanvas.pressedKeys = 0;
        GameCanvas.heldKeys = 0;
    }

    static boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    static int absValue(int value) {
        return value < 0 ? -value : value;
    }

    static int random(int low, int high) {
        // Both bounds are included, and high must not be below low.
        return low + rng.nextInt(high - low + 1);
    }

    static int[] point(int x, int y) {
        return new int[] { x, y };
    }

    static int[] createSizeArray(int width, int height) {
        return new int[] { width, height };
    }

    static void applyScale(int scale, int[] size) {
        size[0] = size[0] * scale / 256;
        size[1] = size[1] * scale / 256;
    }

    static void add(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
    }

    static void sub(int[] a, int[] b, int[] out) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
    }

    static void copyPos(int[] to, int[] from) {
        // Copies only as many values as the shorter array holds.
        System.arraycopy(from, 0, to, 0, Math.min(to.length, from.length));
    }

    static void clearVector(int[] v) {
        for (int i = 0; i < v.length; i++) {
            v[i] = 0;
        }
    }

    static void scaleVec(int scale, int[] unit, int[] out) {
        // The arithmetic shift rounds toward negative infinity, so -1 * 1 >> 8 gives -1.
        out[0] = unit[0] * scale >> 8;
        out[1] = unit[1] * scale >> 8;
    }

    static int[] vectorBetween(int[] to, int[] from) {
        return new int[] { to[0] - from[0], to[1] - from[1] };
    }

    static int length(int[] v) {
        // Squares are taken in double so large 1/256 distances do not overflow int. The result is
        // truncated.
        return (int) Math.sqrt((double) v[0] * v[0] + (double) v[1] * v[1]);
    }

    static int fixedDiv(int a, int b) {
        // The result is in 1/256, and division by zero gives 0.
        return b == 0 ? 0 : (int) (((long) a << 8) / b);
    }

    static int dot(int[] a, int[] b) {
        return a[0] * b[0] + a[1] * b[1] >> 8;
    }

    static boolean withinRange(int[] a, int[] b, int range) {
        return length(vectorBetween(a, b)) <= range;
    }

    /**
     * The heading with the largest dot product wins, and ties go to the first. A zero vector gives
     * 0.
     */
    static int nearestDir(int[] v, int[][] table) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int i = 0; i < table.length; i++) {
            long d = (long) v[0] * table[i][0] + (long) v[1] * table[i][1];
            if (d > bestDot) {
                bestDot = d;
                best = i;
            }
        }
        return best;
    }

    // true when 'to' lies within range of 'from' and within half of angle degrees either side of dir
    static boolean inCone(int[] from, int[] to, int[] dir, int range, int angle) {
        int[] v = vectorBetween(to, from);
        int dist = length(v);
        if (dist > range) {
            return false;
        }
        if (dist == 0) {
            return true;
        }
        // v is normalized to 1/256 and compared with the cosine of half the angle. For example, 90
        // degrees needs a dot of at least 181. dir must be a 1/256 unit vector.
        return dot(dir, new int[] { fixedDiv(v[0], dist), fixedDiv(v[1], dist) }) >= (int) (Math.cos(Math.toRadians(angle / 2)) * 256);
    }

    static void offsetRect(int[] offsets, int[] rect, int[] at) {
        rect[0] = offsets[0] + at[0];
        rect[1] = offsets[1] + at[1];
        rect[2] = offsets[2] + at[0];
        rect[3] = offsets[3] + at[1];
    }

    // tile coordinates; outside the map every flag is set
    static boolean tileHas(int tx, int ty, int mask) {
        // Off the map every flag reads as set, so the border blocks movement and shots.
        if (tx < 0 || ty < 0 || tx >= mapWidth || ty >= mapHeight) {
            return true;
        }
        return (tileFlags[ty * mapWidth + tx] & mask) != 0;
    }

    // pixel coordinates
    static boolean tileFlag(int x, int y, int mask) {
        // Tiles are 20 pixels square. Pixels -19 to -1 truncate to tile 0.
        return tileHas(x / 20, y / 20, mask);
    }

    static boolean tileIs(int x, int y, int kind) {
        int tx = x / 20;
        int ty = y / 20;
        // Unlike tileHas, this is false outside the map.
        return tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight && (tiles[ty * mapWidth + tx] & 255) == kind;
    }

    // no tile with a flag of mask under a rect in 1/256 pixel
    static boolean rectFree(int[] rect, int mask, int[] hitTile) {
        // Right and bottom edges are exclusive, so a box ending exactly on a tile boundary does
        // not touch the next tile.
        for (int ty = rect[1] / 256 / 20; ty <= (rect[3] - 1) / 256 / 20; ty++) {
            for (int tx = rect[0] / 256 / 20; tx <= (rect[2] - 1) / 256 / 20; tx++) {
                if (tileHas(tx, ty, mask)) {
                    if (hitTile != null) {
                        hitTile[0] = tx;
                        hitTile[1] = ty;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    // pixel coordinates; steps along the line a few pixels at a time
    static boolean lineOfSight(int x0, int y0, int x1, int y1, int mask, int[] hitTile) {
        // The line is sampled at most every 4 pixels, including both ends. For example, 40 pixels
        // gives 11 steps and 12 samples.
        int steps = Math.max(absValue(x1 - x0), absValue(y1 - y0)) / 4 + 1;
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            if (tileFlag(x, y, mask)) {
                if (hitTile != null) {
                    hitTile[0] = x / 20;
                    hitTile[1] = y / 20;
                }
                return false;
            }
        }
        return true;
    }

    static boolean checkLine(int[] from, int[] to, int mask) {
        return lineOfSight(from[0] / 256, from[1] / 256, to[0] / 256, to[1] / 256, mask, null);
    }

    static boolean isFading() {
        return restartPending;
    }

    static void showTip(int text, int chance) {
        tipShown = true;
        Hero.showMessage(texts[text], chance * 100);
    }

    static void onExitVehicle() {
        Hero.instance.clearFlag(536870912);
    }

    static void onPlayerDeath() {
        for (int i = 0; i < players.length; i++) {
            stopSound(i, 0);
        }
    }

    static void endLevel() {
        restartPending = true;
    }

    static void playSfx(int id, int loops, boolean restart, int priority) {
        try {
            Player p = players[id];
            if (p == null) {
                // One Player per id, up to 32, each created on first use and realized once. Sound
                // errors are swallowed so a failing player never stops the game.
                p = players[id] = Manager.createPlayer(Game.class.getResourceAsStream("/sfx.wav"), "audio/x-wav");
                p.realize();
            }
            // Without restart, a sound already playing is left running.
            if (restart || p.getState() != Player.STARTED) {
                p.stop();
                p.setMediaTime(0);
                p.setLoopCount(loops);
                p.start();
            }
        } catch (Exception e) {
        }
    }

    static void playSound(int id, int loops) {
        playSfx(id, loops < 1 ? 1 : loops, true, 0);
    }

    static void stopSound(int id, int unused) {
        try {
            if (players[id] != null) {
                players[id].stop();
            }
        } catch (Exception e) {
        }
    }

    static byte[] readResource(String name) {
        try {
            InputStream in = Game.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Any failure, including a missing resource, gives null.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static PackedSprite loadSprite(String name) {
        PackedSprite sprite = new PackedSprite();
        sprite.load(readResource(name), 0, 0);
        sprite.buildImages(0, 0, 0, 0);
        sprite.scaleFactor = 256;
        return sprite;
    }

    static void loadResources() {
        // Every slot starts with the object sheet, and the named ones replace it; 10 and 11 share
        // one sheet, as do 12 and 13.
        PackedSprite objects = loadSprite("/obj.bin");
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = objects;
        }
        sprites[0] = loadSprite("/hero.bin");
        sprites[1] = loadSprite("/tiles.bin");
        sprites[10] = sprites[11] = loadSprite("/soldier.bin");
        sprites[12] = sprites[13] = loadSprite("/vehicle.bin");
        sprites[25] = loadSprite("/shadow.bin");
        font = loadSprite("/font.bin");
        PackedSprite.charMap = readResource("/charmap.bin");

        ByteReader in = new ByteReader(readResource("/glyphs.bin"));
        BitmapFont glyphs = new BitmapFont();
        glyphs.glyphSize = glyphs.glyphWidth = in.readByte();
        glyphs.chars = new char[in.readInt()];
        glyphs.intRows = new int[glyphs.chars.length * glyphs.glyphSize];
        for (int i = 0; i < glyphs.chars.length; i++) {
            glyphs.chars[i] = (char) (in.readByte() << 8 | in.readByte());
        }
        for (int i = 0; i < glyphs.intRows.length; i++) {
            glyphs.intRows[i] = in.readInt();
        }
        glyphs.pixelBuffer = new int[glyphs.glyphSize * glyphs.glyphSize];
        glyphs.loaded = true;
        PackedSprite.font = glyphs;

        in = new ByteReader(readResource("/texts.bin"));
        texts = new String[in.readInt()];
        StringTable.offsets[0] = new short[texts.length];
        for (int i = 0; i < texts.length; i++) {
            StringTable.offsets[0][i] = (short) (in.readByte() << 8 | in.readByte());
        }
        // Everything after the 16-bit offsets is string data.
        StringTable.data[0] = new byte[in.data.length - in.position];
        System.arraycopy(in.data, in.position, StringTable.data[0], 0, StringTable.data[0].length);
        for (int i = 0; i < texts.length; i++) {
            texts[i] = StringTable.getString(0, i);
        }
    }

    // map size, then kind and flags of each tile, the hero's start, and the entities with their params
    static void loadLevel() {
        ByteReader in = new ByteReader(readResource("/level.bin"));
        mapWidth = in.readByte();
        mapHeight = in.readByte();
        tiles = new byte[mapWidth * mapHeight];
        tileFlags = new byte[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = (byte) in.readByte();
            tileFlags[i] = (byte) in.readByte();
        }
        int startX = in.readInt() << 8;
        int startY = in.readInt() << 8;
        Entity.reset();
        Entity.world = new Game();
        Hero hero = new Hero(0, startX, startY, new int[] { 100, 0, 0, 3, 5, 0, 0, 0, 0, 0 });
        int count = in.readByte();
        int pickupCount = 0;
        Entity[] carried = new Entity[count];
        // Ids start at 1 so that 0 can mean no entity in byId.
        for (int id = 1; id <= count; id++) {
            int type = in.readByte();
            int x = in.readInt() << 8;
            int y = in.readInt() << 8;
            int[] params = new int[in.readByte()];
            for (int i = 0; i < params.length; i++) {
                params[i] = in.readInt();
            }
            // Types 50 to 59 become vehicles.
            Entity e = type >= 50 && type < 60 ? new Mount(type, x, y, params) : new Entity(type, x, y, params);
            e.id = id;
            Entity.byId[id] = e;
            Entity.addEntity(e);
            if (type == 47) {
                carried[pickupCount++] = e;
            }
        }
        // the hero moves last, so that a vehicle has moved when its driver takes his seat
        Entity.addEntity(hero);
        Entity.pickups = new Entity[pickupCount];
        System.arraycopy(carried, 0, Entity.pickups, 0, pickupCount);
        hero.resetToIdle();
        hero.updateBounds();
        timerText = null;
        Hero.message = null;
        restartPending = false;
        moveCamera();
    }

    // one frame of the game
    static void tick() {
        // A pending restart reloads the level before anything else ticks.
        if (restartPending) {
            loadLevel();
        }
        ActivationData.advanceCycle();
        if (ActivationData.completedSequence >= 0) {
            // Each completed sequence toggles its own bit.
            cheatFlags ^= 1 << ActivationData.completedSequence;
            ActivationData.completedSequence = -1;
        }
        // entityCount is read on every pass, so shots and effects added during this loop land at
        // the end and are ticked in the same frame. Removed entities stay in the array until
        // removeInactive below.
        for (int i = 0; i < Entity.entityCount; i++) {
            Entity e = Entity.entities[i];
            if (e.active) {
                e.tick();
            }
        }
        Entity.removeInactive();
        moveCamera();
        frameCounter++;
        timeTicks++;
    }

    static void moveCamera() {
        Hero hero = Hero.instance;
        // The view is 240 by 301 pixels. On a map smaller than the view, the max clamps the camera
        // to 0.
        int maxX = mapWidth * 20 - 240;
        int maxY = mapHeight * 20 - 301;
        // The hero is kept 120 pixels from the left and 150 from the top of the view.
        camera[0] = Math.max(0, Math.min(maxX, hero.pos[0] / 256 - 120));
        camera[1] = Math.max(0, Math.min(maxY, hero.pos[1] / 256 - 150));
        edgeLocks[0] = camera[0] == 0 ? 1 : 0;
        edgeLocks[1] = camera[1] == 0 ? 1 : 0;
        edgeLocks[2] = camera[0] == maxX ? 1 : 0;
        edgeLocks[3] = camera[1] == maxY ? 1 : 0;
        hero.clampToView();
    }

    static void draw(Graphics g) {
        g.setClip(0, 0, 240, 301);
        // Draws every tile touching the 240 by 301 view.
        for (int ty = camera[1] / 20; ty <= (camera[1] + 300) / 20 && ty < mapHeight; ty++) {
            for (int tx = camera[0] / 20; tx <= (camera[0] + 239) / 20 && tx < mapWidth; tx++) {
                sprites[1].drawFrameImage(g, tiles[ty * mapWidth + tx] & 255, tx * 20 - camera[0], ty * 20 - camera[1], 0);
            }
        }
        Entity.drawAll(g, camera[0], camera[1]);
        Hero hero = Hero.instance;
        if (Hero.message != null) {
            int height = font.getStringHeight(Hero.message);
            g.setColor(0x202020);
            g.fillRect(130, 297 - height, 108, height + 2);
            font.drawString(g, Hero.message, 134, 299 - height, 0);
        }
        // The bottom 19 pixels form the status bar.
        g.setClip(0, 301, 240, 19);
        g.setColor(0);
        g.fillRect(0, 301, 240, 19);
        g.setColor(0x802020);
        g.fillRect(2, 305, 60, 10);
        g.setColor(0xE04040);
        // The bar is 60 pixels wide; 50 health of 100 gives 30. The max keeps negative health from
        // giving a negative width.
        g.fillRect(2, 305, 60 * Math.max(0, hero.health) / hero.maxHealth, 10);
        font.drawString(g, hero.mainSlot[1] + "/" + hero.mainSlot[2] + " " + hero.altSlot[2], 68, 306, 0);
        if (timerText != null) {
            font.drawString(g, timerText, 222 - font.getStringWidth(timerText), 306, 0);
        }
        if (hero.hintIcon >= 0) {
            Entity.drawIcon(23, g, hero.hintIcon, 228, 318, 0);
            // The icon is shown for one frame only, unless it is set again.
            hero.hintIcon = -1;
        }
        g.setClip(0, 0, 240, 320);
    }
}
