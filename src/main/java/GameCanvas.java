import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that runs the frame loop. While operationState is 0 or more it shows the
 * activation screens; when it is negative it runs the game.
 */
public class GameCanvas extends FullCn implements Runnable {
    static MIDlet midlet;
    static boolean paused;
    static boolean running;
    // key bits gathered between frames; 16 and 17 are the left and right soft keys
    static int pressedKeys;
    static int heldKeys;
    Display display;

    GameCanvas(MIDlet app) {
        midlet = app;
        ActivationData.text = app.getAppProperty("Order-Host");
        ActivationData.title = app.getAppProperty("Order-Sender");
        ActivationData.summary = app.getAppProperty("Order-Sender-Id");
        ActivationData.priceCode = app.getAppProperty("Order-Service-Id");
        ActivationData.detail = app.getAppProperty("Order-Channel-Id");
        ActivationData.loadData();
        // A nonzero first saved byte means the game was activated before, so it starts straight in
        // the game (-1); otherwise it opens on screen 0.
        ActivationData.operationState = ActivationData.recordData[0] == 0 ? 0 : -1;
    }

    public void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                // Runs under the canvas lock, so anything else holding that lock only changes
                // state between frames and never in the middle of one.
                synchronized (this) {
                    this.update();
                }
                this.repaint();
                this.serviceRepaints();
            }
            // The frame sleeps for whatever time is left, and always at least 1 ms so other
            // threads still get to run after a slow frame. For example, a frameTime of 80 with 30
            // ms of work sleeps 50.
            long left = Game.frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 1 ? left : 1);
            } catch (Exception e) {
            }
        }
    }

    private void update() {
        // Pressed bits are seen by one frame only and then cleared; held bits stay set until the
        // key is released.
        Game.keysPressed = pressedKeys;
        pressedKeys = 0;
        Game.keysHeld = heldKeys;
        if (ActivationData.operationState < 0) {
            // A null texts means resources are not loaded yet, so they are loaded on the first
            // game frame.
            if (Game.texts == null) {
                Game.loadResources();
                Game.loadLevel();
            }
            Game.tick();
            return;
        }
        // layout[0] is the message index, layout[1] the left soft key's command and layout[2] the
        // right one's; a negative value means no command.
        int[] layout = ActivationData.screenLayouts[ActivationData.operationState];
        // State 1 waits for OrderThread to set mode. Mode 6 goes to 3 if the saved byte is 2 and
        // to 4 otherwise; any other nonzero mode goes to the error screen 2.
        if (ActivationData.operationState == 1 && !ActivationData.activated && ActivationData.mode != 0) {
            ActivationData.operationState = ActivationData.mode == 6 ? (ActivationData.recordData[0] == 2 ? 3 : 4) : 2;
        } else if ((Game.keysPressed & 1 << 16) != 0 && layout[1] >= 0) {
            this.command(layout[1]);
        } else if ((Game.keysPressed & 1 << 17) != 0 && layout[2] >= 0) {
            this.command(layout[2]);
        }
    }

    // 0 OK, 1 Connect, 2 Exit
    private void command(int label) {
        ActivationData.selectedActionIndex = label;
        if (label == 0) {
            ActivationData.operationState = -1;
        } else if (label == 1) {
            ActivationData.operationState = 1;
            // mode is reset before the thread starts, so state 1 cannot act on an earlier result.
            ActivationData.mode = 0;
            new OrderThread().start();
        } else {
            ((GloftBIAH) midlet).destroyApp(true);
        }
    }

    protected void paint(Graphics g) {
        // Nothing is drawn until the first game frame has loaded the texts.
        if (ActivationData.operationState < 0) {
            if (Game.texts != null) {
                Game.draw(g);
            }
            return;
        }
        int[] layout = ActivationData.screenLayouts[ActivationData.operationState];
        StringBuffer text = new StringBuffer(ActivationData.messages[layout[0]]);
        if (ActivationData.operationState == 0) {
            ActivationData.appendPrice(text);
        } else if (ActivationData.operationState == 2) {
            text.append(ActivationData.index);
        }
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(ActivationData.font);
        // Width minus 20 leaves a 10-pixel margin on each side.
        String lines = TextWrapper.wrapTextWithFont(text.toString(), null, this.getWidth() - 20, false, ActivationData.font);
        int y = this.getHeight() / 3;
        // The loop runs while start is at most the length, so a last line with no newline is still
        // drawn. Empty text draws one empty line.
        for (int start = 0; start <= lines.length(); y += ActivationData.fontHeight) {
            int end = lines.indexOf('\n', start);
            if (end < 0) {
                end = lines.length();
            }
            g.drawString(lines.substring(start, end), 10, y, Graphics.TOP | Graphics.LEFT);
            start = end + 1;
        }
        if (layout[1] >= 0) {
            g.drawString(ActivationData.commandLabels[layout[1]], 2, this.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (layout[2] >= 0) {
            g.drawString(ActivationData.commandLabels[layout[2]], this.getWidth() - 2, this.getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private int keyBit(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            // Digits map to bits 0 to 9, the arrows and fire to bits 10 to 14, and '#' to bit 18.
            // Unknown keys give 0.
            return 1 << keyCode - '0';
        }
        if (keyCode == '#') {
            return 1 << 18;
        }
        if (keyCode == -6 || keyCode == -7) {
            // The soft key codes -6 and -7 give bits 16 and 17.
            return 1 << 10 - keyCode;
        }
        switch (this.getGameAction(keyCode)) {
        case UP:
            return 1 << 10;
        case DOWN:
            return 1 << 11;
        case LEFT:
            return 1 << 12;
        case RIGHT:
            return 1 << 13;
        case FIRE:
            return 1 << 14;
        default:
            return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int bit = this.keyBit(keyCode);
        pressedKeys |= bit;
        heldKeys |= bit;
        long now = System.currentTimeMillis();
        // Keys more than 300 ms apart start a new sequence, so pendingKeys only gathers keys
        // pressed in quick succession.
        if (now - Game.lastKeyTime > 300L) {
            Game.pendingKeys = 0;
            Game.pendingKeyCount = 0;
        }
        Game.pendingKeys |= bit;
        Game.pendingKeyCount++;
        Game.lastKeyTime = now;
    }

    protected void keyReleased(int keyCode) {
        // Only the held bit is cleared here; the pressed bit stays until the next frame, so a
        // quick tap is still seen.
        heldKeys &= ~this.keyBit(keyCode);
    }
}
