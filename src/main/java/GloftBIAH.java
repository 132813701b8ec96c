import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftBIAH extends MIDlet {
    private static GameCanvas gameCanvas;
    static GloftBIAH instance;

    public static int loadState;
    public static int startCount;

    public void startApp() {
        if (startCount == 0) {
            SplashCanvas splash = new SplashCanvas(this);
            splash.startThread();
            startCount++;
        } else {
            startGame();
        }
    }

    public void pauseApp() {
        GameCanvas.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        gameCanvas = null;
        notifyDestroyed();
    }

    public void storeInstance() {
        instance = this;
    }

    public void startGame() {
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas(this);
            gameCanvas.setFullScreenMode(true);
            gameCanvas.display = Display.getDisplay(GameCanvas.midlet);
            gameCanvas.display.setCurrent(gameCanvas);

            if (GameCanvas.paused) {
                GameCanvas.paused = false;
            }

            new Thread(gameCanvas).start();
        } else {
            GameCanvas.paused = false;
        }
    }

    public void initInstance() {
        storeInstance();
    }

    public void resumeGame() {
        startGame();
    }
}
