package main;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as a player would, and drives it with keys.
 * Each test class runs in a fresh JVM (see the pom), so each starts at the sound prompt.
 */
public abstract class GameTestBase {
    static GameCanvas canvas;
    static GameState state;
    private static Graphics screen;

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "main.cMIDlet"});
        while (GameState.canvas == null) {
            Thread.sleep(20);
        }
        canvas = GameState.canvas;
        state = GameState.instance;
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** Lets n frames of the game loop pass; the host paints each one as the game asks it to. */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(80L * n);
    }

    /**
     * Lets n frames pass and paints each once more through the canvas, on the host's event
     * thread behind its own paints, so that a paint that throws fails the test (the host would
     * log and swallow it).
     */
    static void paintedFrames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Thread.sleep(80);
            FutureTask<Void> paint = new FutureTask<Void>(() -> canvas.paint(screen), null);
            Display.getDisplay(cMIDlet.instance).callSerially(paint);
            try {
                paint.get(10, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw e;
            }
        }
    }

    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        frames(2);
        canvas.keyReleased(key);
        frames(1);
    }

    /** Waits until the game shows screen s, up to about ten seconds. */
    static void waitScreen(int s) throws InterruptedException {
        for (int i = 0; i < 120 && GameState.screen != s; i++) {
            frames(1);
        }
        frames(20);
    }

    /** Answers the sound prompt with sound off, if it is still asked, and waits for the main menu. */
    static void toMainMenu() throws InterruptedException {
        if (GameState.screen == 0) {
            frames(3);
            press(-7);
        }
        waitScreen(2);
    }

    /** Starts a free-mode hand with one deck and the given role, unless a hand is already on. */
    static void toFreeModeHand(int role) throws InterruptedException {
        if (GameState.screen == 3) {
            return;
        }
        toMainMenu();
        press(GameCanvas.KEY_NUM5);
        waitScreen(4);
        press(-2);
        press(-4);
        press(GameCanvas.KEY_NUM5);
        press(GameCanvas.KEY_NUM5);
        waitScreen(6);
        for (int i = 0; i < role; i++) {
            press(-4);
            frames(4);
        }
        press(-6);
        waitScreen(3);
    }

    /** Moves the main-menu cursor to entry n and selects it. */
    static void openMenuEntry(int n) throws InterruptedException {
        toMainMenu();
        while (state.cursor != n) {
            press(-4);
        }
        press(GameCanvas.KEY_NUM5);
        frames(3);
    }
}
