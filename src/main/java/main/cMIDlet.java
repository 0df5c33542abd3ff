package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game model and the canvas, starts the canvas thread and ends the app.
 */
public final class cMIDlet extends MIDlet {
    static cMIDlet instance;
    static boolean running;
    private GameCanvas canvas;

    public cMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas != null) {
            return;
        }
        running = true;
        GameState gameState = new GameState();
        canvas = new GameCanvas();
        GameState.canvas = canvas;
        // init enters screen 0, which already goes through the model.
        GameCanvas.gameState = gameState;
        canvas.init();
        canvas.start(gameState, Display.getDisplay(this));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        GameState.stopMusic();
    }

    /** Ends the app. */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
