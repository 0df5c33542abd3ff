/*
 * Runs a 240x320 card game on a full-screen canvas. start shows the canvas and launches a thread.
 * Its run loop hands the last pressed key to the current GameState.screen, calls updateGame to
 * advance timers, battle phases and transitions, then repaints and sleeps to fill 80 ms. paint
 * draws each screen into an off-screen buffer through the static graphics and copies the previous
 * buffer to the display. setState starts a covering transition; at its midpoint updateGame calls
 * updateStage, which frees the old screen's images and tables, loads the new ones and ends with
 * gameState.changeState. Static actor, item and effect arrays hold animated sprites, and a type's
 * level image is dropped once no sprite of that type remains.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.GraphicsUtil;
import unnamed.ImageLoader;
import unnamed.TextUtil;

/**
 * Implements Runnable so that start can run the game loop on its own thread, while the platform
 * calls paint, keyPressed and keyReleased separately.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Kept from start, where it makes this canvas the current displayable.
     */
    private Display display;
    /**
     * Off-screen 240x320 image. paint copies it to the screen first and then redraws it, so the
     * display always shows the frame drawn during the previous paint call.
     */
    private Image backBuffer;
    /**
     * Graphics of backBuffer, held statically so that static helpers in this class such as
     * drawSoftKeys and updateActors can draw into the same buffer as the instance methods.
     */
    public static Graphics graphics;
    /**
     * Set by start. updateStage, paint, updateGame and the key handling all read and write its
     * fields, so start must run before init or any frame.
     */
    static GameState gameState;
    private Menu menu;
    private SkillPanel[] skillPanels;

    /**
     * Fifteen animation levels loaded by init from /anim/0.anim to /anim/14.anim. They are indexed
     * by sprite type, and each level carries the image shared by every sprite of that type.
     */
    static Level[] levels;
    /**
     * Sprites with a player link, grown one slot at a time by addNpcSprite and compacted by
     * removeNpcSprite. The field is null until the first sprite is added, and updateStage resets
     * it to null on entry to states 14 and 15.
     */
    static ItemSprite[] items;
    /**
     * Effect sprites grown by addEffectSprite and compacted by removeEffects. drawBattleScreen
     * draws them full screen on top of everything else.
     */
    static Effect[] effects;
    /**
     * Animated actors added by addActor and removed by type with removeActor. updateActors draws
     * them, and screens 1 and 12 watch them to know when an intro animation has finished.
     */
    private static ActorSprite[] actors;

    private Image arrowImage;
    private Image boardBottomImage;
    private Image boardTopImage;
    private Image dialogCardImage;
    private Image cloudImage;
    private Image elseTableImage;
    private Image coverArrowImage;
    private Image menuBackImage;
    private Image selectModeBoardImage;
    private Image modeWordImage;
    private Image freeArrowImage;
    private Image freeBackgroundImage;
    private Image freeMapImage;
    private Image freeRoleImage;
    private Image[] nameTextImages;
    private Image dialogBoardImage;
    private Image dialogButtonImage;
    private Image mapBackgroundImage;
    private Image mapDeskImage;
    /**
     * Per-type image slot, filled just before the sprites and level image of that type are created
     * and set back to null right after. It therefore holds an image only during those calls.
     */
    public static Image[] images;
    private Image cardBackImage;
    private Image cardBodyImage;
    private Image cardNpcImage;
    private Image cardValueImage;
    private Image uiBoard1Image;
    private Image uiBoard2Image;
    private Image lordImage;
    private Image numberImage;
    private Image skillBanImage;
    private Image skillPointImage;
    private Image uiWord1Image;
    private Image cardDealImage;
    private Image uiBoard3Image;
    private Image uiWord2Image;
    private Image[] skillIconImages;
    private Image speakTopImage;
    private Image speakBottomImage;
    private Image speakArrowImage;
    /**
     * frameCounter and scrollY advance only on screen 5. frameCounter wraps to -100 once it passes
     * 240, and scrollY grows every second tick and wraps to -50 past 240.
     */
    private int frameCounter;
    private int scrollY;
    /**
     * This and the following int arrays are layout tables that loadScreenTables fills and
     * freeScreenTables nulls. An array is null while its screen group is not loaded.
     */
    private int[] roleWidths;
    private int[] bottomCards;
    private int[] sceneWidths;
    private int[] roleOffsetX;
    private int[] roleOffsetY;
    private int[] sceneBaseX;
    private int[] sceneBaseY;
    private int[] roleSrcX;
    private int[] sceneSrcX;
    private int[] slotOffsetX;
    private int[] slotOffsetY;
    /**
     * slidingNext and slidingPrev are set on screen 6 by right and left. While either is set,
     * paint draws the carousel at its in-between positions, and updateGame clears both one frame
     * after slideStep reaches 3.
     */
    private boolean slidingNext;
    private boolean slidingPrev;
    /**
     * Five carousel entries around the chosen role, wrapped into 0..11. Entry 2 is the chosen
     * role, drawn in the middle, and entries 1 and 3 sit above and below it.
     */
    private byte[] roleSlots;
    /**
     * Five carousel entries around the chosen scene, wrapped into 0..5. The layout is the same as
     * roleSlots.
     */
    private byte[] sceneSlots;
    /**
     * Counts 0 to 3 while a slide runs. Steps 1 and 2 select the two in-between position sets, and
     * step 3 draws the resting layout.
     */
    private int slideStep;
    private int[] skillIconOffsetX;
    private int[] skillIconOffsetY;
    private int[] cardCounts;
    private int[] cardCosts;
    private int[] cardStates;
    private int[] handSlots;
    private int[] deckSlots;
    private int[] modeThreeEndY;
    private int[] modeThreeSpanA;
    private int[] menuOptions;
    private int[] menuAlign;
    private int[] modeThreeDeltaY;
    private int[] enemyStats;
    private int[] damageTable;
    private int[] busy;
    private int[] bonusTable;
    private int[] modeThreeStepY;
    private int[] flashTimes;
    private int[] freeModeScores;
    private int[] modeThreeStepDy;
    /**
     * Speaker code minus one of the text shown on the upper board, or -1 while narration or the
     * player holds the board. drawDialogBoards matches it against item.type to pick the portrait.
     */
    private int upperSpeaker = -1;
    /**
     * The two board flags persist between frames. drawDialogBoards clears both only at a break
     * line, so between breaks the upper and lower boards can be on screen together.
     */
    private boolean upperBoardShown = false;
    private boolean lowerBoardShown = false;
    /**
     * Passed to the platform request made from main menu entry 1 and from the exit prompt, before
     * the application quits.
     */
    private String homeUrl = "http://www.developer.example";
    /**
     * Step of the exit prompt on screen 86. Key handling and paint both switch on it: 0 asks for
     * confirmation and 1 shows the closing notice.
     */
    private int exitDialogStep = 0;
    /**
     * Intro frame counter for screen 0 step 1. Starting at -5 gives ten frames, -5 to 4, of the
     * first pose before the sequence moves on. It is reset to 0 once the intro passes frame 39.
     */
    private int animFrame = -5;

    private Image logoMImage;
    private Image logoSImage;
    private Image logoCImage;
    private Image logoBackgroundImage;
    private Image logoT1Image;
    private Image logoT2Image;
    private Image logoDownImage;
    private Image logoMiddleImage;
    private Image logoUpImage;
    private Image backdropImage;
    private Image confirmBackgroundImage;
    /**
     * The two labels listed on screen 16. menuIndex selects one, wrapping at both ends.
     */
    private String[] menuLabels;
    private int menuIndex;
    /**
     * Overlay pattern 1 to 6 that paint draws while isTransitioning is set. 1 and 3 are row bands,
     * 2 and 4 are columns, 5 is a grid and 6 is a fade.
     */
    private byte transitionType;
    private boolean isTransitioning;
    /**
     * False during the covering half of a transition and true during the uncovering half, which
     * reverses every pattern's size ramp.
     */
    private boolean revealing;
    /**
     * Length of one transition half. transitionTick counts from 0 up to this value plus one before
     * the half ends.
     */
    private int transitionInTicks;
    /**
     * Column and band sizes and their per-tick growth, set per pattern by startTransition and
     * zeroed when a transition finishes. The patterns divide the screen size by columnWidth and
     * bandHeight.
     */
    private int columnWidth;
    private int bandHeight;
    private int columnStep;
    private int bandStep;
    private int pressFrames;
    private int transitionTick;
    /**
     * Static and written by keyPressed on the platform's thread, then read and cleared by run on
     * the game thread. Only the latest press between two frames is kept.
     */
    private static int lastKeyCode;
    /**
     * Any nonzero release ends held-direction repeat in battle. run clears it every frame.
     */
    private int lastKeyReleased;
    /**
     * Set through setPaused. While true, the battle screen accepts only the pause key and message
     * closing.
     */
    private boolean inputBlocked;
    /**
     * Frames counted while a direction is held in battle phase 5. Auto-repeat starts only after it
     * exceeds 4, and a key release resets it.
     */
    private byte cursorDelay;
    /**
     * Counted down by one per frame in battle phase 1. Each decrement deals one card, and the
     * value also sets the height of the deck drawn in that phase.
     */
    public int cardsLeftToDeal;
    /**
     * Seat that received the latest dealt card. gameState.nextSeat moves it on each deal, and
     * paint offsets the flying card toward that seat.
     */
    public int dealSeat;
    /**
     * Cut-in animation frame, raised each frame up to gameState.effectFrames while an effect
     * plays. paint turns it into the slide position of the skill icon.
     */
    public byte cutInFrame;
    /**
     * Distance the results panel has slid in from the right edge, from 0 to 240. paint draws the
     * panel at 240 minus this value.
     */
    public int resultsPanelOffset;
    /**
     * Frames waited before the results panel starts sliding. Starting auto play sets it to 10 so
     * the panel slides at once.
     */
    public int resultsDelay;
    /**
     * Frame counter between auto-play moves while gameState.autoPlay is set.
     */
    public int autoPlayTicks;
    /**
     * chatterTicks and hurryTicks time the random remarks made while the player is choosing cards
     * in battle phase 5.
     */
    private int chatterTicks;
    public int hurryTicks;
    /**
     * Frame counter of the chapter board slide on screen 5. It runs to gameState.menuDelay, then
     * the chapter text is shown and it restarts from 0.
     */
    public byte animStep;
    /**
     * Frames a short notice on screen 5 stays up before closeShortNotice runs.
     */
    private byte noticeTicks;
    /**
     * upperDialogScroll and lowerDialogScroll are pixel offsets into the text of the upper and
     * lower dialog boards. Confirm raises them by one page, and they return to 0 when a new line
     * of their kind begins.
     */
    public int upperDialogScroll;
    public int lowerDialogScroll;
    /**
     * Pixel offset into the current list page. Confirm on several screens raises it by one page of
     * listLinesPerPage lines before moving on.
     */
    public int listScrollOffset;
    /**
     * Static gate that lets updateGame show a battle result once. Nothing shown here sets it true
     * again.
     */
    static boolean resultPending = true;
    /**
     * frameElapsedMillis and frameStartMillis measure the work of one loop pass so that run can
     * sleep for the rest of the 80 ms frame.
     */
    private long frameElapsedMillis;
    private long frameStartMillis;
    /**
     * Set by hideNotify. While true, updateGame does nothing and paint shows the pause text, until
     * the left soft key, select or 5 clears it.
     */
    private boolean hidden;
	private Image skillCursorImage;
	private Image skillUiPointImage;
	private Image skillSideImage;
	private Image skillTableImage;
	private Image enabledBarImage;
	private Image disabledBarImage;
	private Image scoreBoardImage;
	private Image scoreWordImage;
  Image textWordImage;

    /**
     * Creates the back buffer and points the static graphics at it, so constructing a second
     * canvas would redirect all drawing to the new buffer. Images and levels are loaded later by
     * init.
     */
    public GameCanvas() {
        menuIndex = 0;
        menuLabels = (new String[] {
            "\u5F00\u542F\u6280\u80FD", "\u6280\u80FD\u5145\u80FD"
        });
        backBuffer = Image.createImage(240, 320);
        // The font is set once on the buffer's Graphics, and every text helper drawing through
        // graphics inherits it.
        graphics = backBuffer.getGraphics();
        graphics.setFont(GraphicsUtil.font);
        menu = new Menu();
    }

    /**
     * Loads the animation levels, allocates the image and panel tables, and enters state 0.
     * updateStage reads gameState, so start must have been called first.
     */
    public final void init() {
        // A single try covers the whole loop. If one file fails to load, the loop stops there,
        // that level and every later one stay null, and the failure is only logged.
        try {
            levels = new Level[15];
            for (int i = 0; i < 15; i++) {
                DataInputStream dis = new DataInputStream(getClass().getResourceAsStream((new StringBuffer(
                        "/anim/")).append(i).append(".anim").toString()));
                Level level = new Level();
                levels[i] = level;
                // Each level is told its own index, which matches the sprite type that uses it.
                level.load(dis, i);
                dis.close();
            }

        } catch (Exception exception) {
            System.out.println("Anim_err");
        }
        // Eleven slots, indexed by panel level minus one. Entering state 2 opens levels 1, 5, 6, 7
        // and 8.
        skillPanels = new SkillPanel[11];
        // Sized 15 to match levels, since images is indexed by the same sprite type.
        images = new Image[15];
        skillIconImages = new Image[15];
        // Four name strips, filled by loadTextImage(1..4) into slots 0 to 3.
        nameTextImages = new Image[4];
        // Enters the first state directly, without a transition.
        updateStage((byte) 0);
    }

    /**
     * Stores the shared state, makes this canvas current and starts the game thread on run. The
     * thread reads gameState, so it is stored before the thread starts.
     */
    public final void start(GameState state, Display display) {
        gameState = state;
        this.display = display;
        display.setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Loads an image named inside the pack that is open. Same as loadImage: returns null and logs
     * when the file cannot be read, so callers must tolerate a null image.
     */
    private static Image loadPackageImage(String s) {
        Image image = null;
        try {
            image = Image.createImage((new StringBuffer("/")).append(s).append(
              ".png").toString());

        } catch (IOException ioexception) {
            System.out.println((new StringBuffer("Can't load image ")).append(s)
              .toString());
        }
        return image;
    }

    /**
     * Loads /name.png from the jar root. On IOException it logs the name and returns null, so
     * callers must cope with a null image.
     */
    static Image loadImage(String s) {
        Image image = null;
        try {
            image = Image.createImage((new StringBuffer("/")).append(s).append(
              ".png").toString());

        } catch (IOException ioexception) {
            System.out.println((new StringBuffer("Can't load image ")).append(s)
              .toString());
        }
        return image;
    }

    /**
     * Tears down a battle completely. It drops the map images, releases each player and removes
     * its sprite, frees the speech, UI and card images and the bomb effect, then clears every
     * scene, battle, card, score, round, player and deck field in GameState.
     */
    private void resetGame() {
        unloadMapImages();
        if (gameState.players != null) {
            // Player i's sprite is removed with removeNpcSprite(characterId), which deletes items
            // of type characterId - 1. That method sizes its result one slot smaller, so exactly
            // one item of that type has to exist.
            for (int i = 0; i < gameState.playerCount; i++) {
                gameState.players[i].release();
                removeNpcSprite(gameState.players[i].characterId);
                gameState.players[i] = null;
            }

            // players is nulled last, so the loop above still sees every entry.
            gameState.players = null;
        }
        unloadSpeakImages();
        unloadUiImages();
        unloadCardImages();
        System.gc();
        System.gc();
        // Removes the effects of type 12 added by loadBombEffect, and frees that level's image if
        // nothing else uses it.
        removeBombEffect(12);
        System.gc();
        gameState.clearScene();
        gameState.sceneActive = false;
        GameState.resetBattle();
        GameState.resetCards();
        // The score UI images are freed only when GameState reports them loaded.
        if (gameState.scoreUiLoaded) {
            unloadScoreUi();
        }
        gameState.clearRound();
        gameState.clearPlayers();
        gameState.clearDeck();
    }

    /**
     * Stores the target state and starts a covering transition of type random(5) + 1. When that
     * half ends, updateGame passes pendingState to updateStage and plays the uncovering half.
     */
    public final void setState(byte state) {
        GameState.pendingState = state;
        startTransition((GraphicsUtil.random(5) + 1), false);
    }

    // Frees the resources of the current state, then loads those of the given state.
    private void updateStage(byte state) {
        // First pass, keyed on the screen being left. Most screens stop their music. Leaving
        // battle (3) for the pause menu (8) frees only the map images and bomb effect, so the
        // battle can resume. Leaving battle for 4, 5 or 15 runs a full resetGame, and so does
        // leaving the pause menu for 2.
        switch (GameState.screen) {
        case 0: // '\0'
            gameState.stopMusic();
            break;

        case 3: // '\003'
            if (state == 8) {
                unloadMapImages();
                System.gc();
                System.gc();
                removeBombEffect(12);
            } else if (state == 5) {
                resetGame();
            } else if (state == 15) {
                resetGame();
            } else if (state == 4) {
                resetGame();
            }
            break;

        case 4: // '\004'
            gameState.stopMusic();
            break;

        case 6: // '\006'
            gameState.stopMusic();
            break;

        case 8: // '\b'
            if (state == 2) {
                resetGame();
            }
            break;

        case 10: // '\n'
            gameState.stopMusic();
            break;

        case 11: // '\013'
            gameState.stopMusic();
            break;

        case 12: // '\f'
            gameState.stopMusic();
            break;

        case 14: 
        case 15: 
            gameState.stopMusic();
            break;
        }
        // Second pass frees the images and tables owned by the screen being left. GameState.screen
        // still names that screen here, because changeState runs only at the end.
        switch (GameState.screen) {
        case 0: // '\0'
            logoMImage = null;
            logoSImage = null;
            logoCImage = null;
            logoBackgroundImage = null;
            logoT1Image = null;
            logoT2Image = null;
            logoUpImage = null;
            logoMiddleImage = null;
            logoDownImage = null;
            backdropImage = null;
            System.gc();
            break;

        case 1: // '\001'
            // Finds the first actor of type 14. removeActor then deletes every actor of that type
            // and clears its image.
            for (short word0 = 0; word0 < actors.length; word0++) {
                if (actors[word0].type != 14) {
                    continue;
                }
                removeActor((short) actors[word0].type);
                break;
            }

            break;

        case 2: // '\002'
            coverArrowImage = null;
            menuBackImage = null;
            freeRoleImage = null;
            // GameState.screen is 2 inside this branch, so the five panels opened on entry are
            // always closed here.
            switch (GameState.screen) {
            case 1: // '\001'
            case 2: // '\002'
                closeSkillPanel((byte) 1);
                closeSkillPanel((byte) 5);
                closeSkillPanel((byte) 6);
                closeSkillPanel((byte) 7);
                closeSkillPanel((byte) 8);
                break;
            }
            System.gc();
            // Frees the carousel tables that loadScreenTables(2) created on entry.
            freeScreenTables(GameState.screen);
            break;

        case 3: // '\003'
            freeScreenTables(GameState.screen);
            break;

        case 4: // '\004'
            menuBackImage = null;
            arrowImage = null;
            boardBottomImage = null;
            boardTopImage = null;
            cloudImage = null;
            dialogButtonImage = null;
            dialogCardImage = null;
            selectModeBoardImage = null;
            modeWordImage = null;
            freeScreenTables(GameState.screen);
            break;

        case 5: // '\005'
            unloadTextImage(1);
            unloadTextImage(2);
            // Clears the three dialog images loaded by loadDialogImages on entry to state 5.
            unloadDialogImages();
            break;

        case 6: // '\006'
            dialogButtonImage = null;
            freeArrowImage = null;
            freeBackgroundImage = null;
            freeMapImage = null;
            freeRoleImage = null;
            freeScreenTables(GameState.screen);
            break;

        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 13: // '\r'
        case 16: // '\020'
            elseTableImage = null;
            break;

        case 12: // '\f'
            GameState2.netBusy = false;
            break;

        // Leaving a story scene removes the two map actor sprites added on entry and drops the
        // dialog data, so the next scene loads its own.
        case 14: // '\016'
        case 15: // '\017'
            removeNpcSprite(1);
            removeNpcSprite(2);
            gameState.dialogLines = null;
            gameState.dialogSpeaker = null;
            gameState.dialogBreaks = null;
            gameState.dialogCount = 0;
            gameState.roundHistory = null;
            mapBackgroundImage = null;
            mapDeskImage = null;
            if (GameState.screen == 14) {
                gameState.roundMode = 1;
            }
            break;

        case 17: // '\021'
        case 18: // '\022'
            confirmBackgroundImage = null;
            break;
        }
        System.gc();
        // Third pass, keyed on the new state: starts that state's music, shows a pending notice,
        // or reloads data that the new state needs.
        switch (state) {
        case 0: // '\0'
            gameState.playMusic((byte) 8);
            break;

        case 2: // '\002'
            if (GameState.noticePending) {
                gameState.showNotice((byte) 1);
                GameState.clearNotice();
            }
            break;

        case 3: // '\003'
            // Returning to battle from the pause menu reloads the map images that were freed on
            // the way out. On the normal path into battle, screen 12 loads them at its tick 10.
            if (GameState.screen == 8) {
                loadMapImages(gameState.stageIndex + 1);
                System.gc();
                System.gc();
            }
            break;

        case 4: // '\004'
            gameState.playMusic((byte) 5);
            break;

        case 6: // '\006'
            gameState.playMusic((byte) 6);
            break;

        case 10: // '\n'
            gameState.playMusic((byte) 1);
            break;

        case 11: // '\013'
            gameState.playMusic((byte) 2);
            break;

        case 12: // '\f'
            gameState.playMusic((byte) 7);
            break;

        case 13: // '\r'
            gameState.openRanking((byte) 5);
            break;

        case 14: // '\016'
        case 15: // '\017'
            // State 14 runs round mode 0 and state 15 round mode 6. Both also set the gameState
            // field before calling setRoundMode.
            if (state == 14) {
                gameState.roundMode = 0;
                gameState.setRoundMode((byte) 0);
            } else {
                gameState.roundMode = 6;
                gameState.setRoundMode((byte) 6);
            }
            // Clearing items first makes the two map actors added next land at indices 0 and 1,
            // which match the player seats that item.index is used for.
            items = null;
            loadMapActor(1);
            loadMapActor(2);
            gameState.playMusic((byte) 10);
            loadMapImages(1);
            break;
        }
        System.gc();
        // Fourth pass loads the images and layout tables of the new state.
        switch (state) {
        case 0: // '\0'
            loadLogoImages();
            break;

        case 1: // '\001'
            // images[14] holds the raw actor image only while addActor runs. addActor also loads
            // levels[14]'s image, and the slot is cleared straight after.
            images[14] = loadImage("mapActor/mapActor14");
            addActor(120, 160, (short) 14, (short) 0, false, true);
            images[14] = null;
            break;

        case 2: // '\002'
            // Which set of names is chosen depends on whether res_cover.bmi opens. s[0] then
            // becomes coverArrowImage.
            DataInputStream dataStream = menu.openPack("res_cover.bmi");
            String s[];
            if (dataStream == null) {
                s = (new String[] {
                    "else_arrow", "cg_pak", "cg_back_cloud", "cg_title"
                });
            } else {
                s = (new String[] {
                    "cover_arrow", "cover_clew", "cover_cloud", "cover_title"
                });
            }
            coverArrowImage = loadPackageImage(s[0]);
            menuBackImage = loadPackageImage("menuback");
            menu.closePack(dataStream);
            DataInputStream dataStream2 = menu.openPack("res_select.bmi");
            menu.closePack(dataStream2);
            System.gc();
            // Here the state is 2, so all five panels are always opened.
            switch (state) {
            case 1: // '\001'
            case 2: // '\002'
                openSkillPanel((byte) 1);
                openSkillPanel((byte) 5);
                openSkillPanel((byte) 6);
                openSkillPanel((byte) 7);
                openSkillPanel((byte) 8);
                break;
            }
            loadScreenTables(state);
            break;

        case 3: // '\003'
            loadScreenTables(state);
            break;

        case 4: // '\004'
            // Uses the plain loader, outside any pack.
            menuBackImage = loadImage("cover_background");
            DataInputStream dataStream3 = menu.openPack("res_else.bmi");
            arrowImage = loadPackageImage("else_arrow");
            boardBottomImage = loadPackageImage("else_board_bottom");
            boardTopImage = loadPackageImage("else_board_top");
            cloudImage = loadPackageImage("else_cloud");
            dialogButtonImage = loadPackageImage("else_dialog_button");
            dialogCardImage = loadPackageImage("else_dialog_card");
            menu.closePack(dataStream3);
            DataInputStream dataStream4 = menu.openPack("res_select.bmi");
            selectModeBoardImage = loadPackageImage("select_mode_board");
            modeWordImage = loadPackageImage("select_mode_word");
            menu.closePack(dataStream4);
            loadScreenTables(state);
            break;

        case 5: // '\005'
            DataInputStream dataStream1 = menu.openPack("res_select.bmi");
            menu.closePack(dataStream1);
            // Name strips 1 and 2 serve the stage map. Which of the two is drawn depends on
            // whether a stage is unlocked.
            loadTextImage(1);
            loadTextImage(2);
            loadDialogImages();
            break;

        case 6: // '\006'
            dialogButtonImage = loadImage("else_dialog_button");
            DataInputStream dataStream5 = menu.openPack("res_select.bmi");
            freeArrowImage = loadPackageImage("select_free_arrow");
            freeBackgroundImage = loadPackageImage("select_free_background");
            freeMapImage = loadPackageImage("select_free_map");
            freeRoleImage = loadPackageImage("select_free_role");
            menu.closePack(dataStream5);
            loadScreenTables(state);
            break;

        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 13: // '\r'
        case 16: // '\020'
            // The list-style screens share the arrow and the table background.
            arrowImage = loadImage("else_arrow");
            elseTableImage = loadImage("else_table");
            break;

        case 12: // '\f'
            // Same single-actor pattern as state 1, with type 13 driving the loading animation
            // that screen 12 waits on at its tick 1.
            images[13] = loadImage("mapActor/mapActor13");
            addActor(120, 160, (short) 13, (short) 0, false, true);
            images[13] = null;
            break;
        }
        // Runs last, after every image for the new state is loaded. That is why the passes above
        // can still test GameState.screen for the old screen.
        gameState.changeState(state);
    }

    /**
     * Loads the board, button and card images that drawDialogBoards needs. It is called on entry
     * to state 5 and paired with unloadDialogImages on leaving it.
     */
    public final void loadDialogImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_else.bmi");
        dialogBoardImage = loadPackageImage("else_dialog_board");
        dialogButtonImage = loadPackageImage("else_dialog_button");
        dialogCardImage = loadPackageImage("else_dialog_card");
        menu.closePack(dis);
    }

    public final void unloadDialogImages() {
        dialogBoardImage = null;
        dialogButtonImage = null;
        dialogCardImage = null;
        System.gc();
    }

    /**
     * Loads map_background{i} and map_desk{i}, so i = 3 loads map_background3 and map_desk3.
     * Battle passes stageIndex + 1, and the story scenes pass 1.
     */
    public final void loadMapImages(int i) {
        System.gc();
        DataInputStream dis = menu.openPack("res_map.bmi");
        mapBackgroundImage = loadPackageImage((new StringBuffer("map_background"))
          .append(i).toString());

        mapDeskImage = loadPackageImage((new StringBuffer("map_desk"))
          .append(i).toString());
        menu.closePack(dis);
    }

    public final void unloadMapImages() {
        mapBackgroundImage = null;
        mapDeskImage = null;
        System.gc();
    }

    // Draws each visible actor and steps its animation.
    private static void updateActors() {
    	ActorSprite actor;
        // Only actors whose flags[3] is set are drawn and advanced. Null slots are skipped.
        for (int i = 0; i <= actors.length - 1; i++) {
        	if((actor = actors[i]) != null  && actor.flags[3]) {
            actor.anim.draw(actor.x, actor.y, actor.flags[0], actor.flags[1], actor.frame);

            actor = actors[i];
            // A frame of -1 or a negative tick freezes the actor on its current frame.
            if (actor.frame == -1 || actor.tick < 0) {

            } else {
                actor.tick++;
                // tick counts frames within the current step. When it reaches the step's duration
                // the step advances. Past the last step of the action it wraps to 0 and sets
                // finished, so the action keeps looping while finished stays true.
                if (actor.tick < actor.anim.getDuration(actor.action,actor.step)) {

                } else {
                    actor.step++;
                    if (actor.step >= actor.anim.stepCounts[actor.action]) {
                        actor.step = 0;
                        actor.finished = true;
                    }
                    // Masking with 0xff turns a signed byte frame number into 0..255.
                    actor.frame = actor.anim.getFrame(actor.action,actor.step) & 0xff;
                    actor.tick = 0;
                }
            }
        }

    }
    }

    /**
     * Takes a 1-based id and adds both an item sprite and an effect sprite of type id - 1. For
     * example, loadMapActor(2) puts mapActor/mapActor1 into images[1], adds type-1 sprites to
     * items and effects, loads levels[1]'s image and clears images[1].
     */
    public final void loadMapActor(int i) {
        System.gc();
        images[i - 1] = loadImage((new StringBuffer("mapActor/mapActor")).append(i - 1).toString());
        addNpcSprite(120, 160, (short)(i - 1), (short)0, false);
        addEffectSprite(120, 160, (short)(i - 1), (short)0, false);
        levels[i - 1].loadImage();
        images[i - 1] = null;
    }

    /**
     * Ignores i and always works on type 12. It adds one type-12 effect and loads levels[12]'s
     * image through the images[12] slot.
     */
    public final void loadBombEffect(int i) {
        images[12] = loadImage((new StringBuffer("mapActor/mapActor")).append(12).toString());
        addEffectSprite(120, 160, (short)12, (short)0, false);
        levels[12].loadImage();
        images[12] = null;
    }

    /**
     * Ignores i. It removes every type-12 effect and frees levels[12]'s image once nothing else
     * uses type 12.
     */
    private static void removeBombEffect(int i) {
        images[12] = null;
        removeEffects((short)12);
        System.gc();
    }

    /**
     * The position, action and flip arguments are not used. The new item is passed its own array index.
     */
    private static void addNpcSprite(int x, int y, short type, short action, boolean flip) {
       
        // Growing copies the old array into one a slot longer, so every existing index stays the
        // same and only the new sprite gets the last index.
        if(items == null){
       	 items = new ItemSprite[1];
       	 items[0] = new ItemSprite();
   		items[0].init(120, 160, type, (short)0, false, 0);
        }else{
       	 ItemSprite[] grown = new ItemSprite[items.length + 1];
       	 for (int k = 0; k < items.length; k++)
           {
               grown[k] = items[k];
           }
       	 items = null;
       	 grown[grown.length - 1] = new ItemSprite();
       	 items = grown;
    		// The index passed to init is the sprite's array position. drawBattleScreen uses
    		// item.index to look up the matching player, and removeNpcSprite renumbers after
    		// compaction so the two stay aligned.
    		items[items.length - 1].init(120, 160, type, (short)0, false, items.length - 1);
        }
    }

    /**
     * Appends an effect of the given type the same way addNpcSprite appends items. Position,
     * action and flip are ignored. Unlike items, effects are not renumbered when others are
     * removed.
     */
    private static void addEffectSprite(int x, int y, short type, short action, boolean flip) {
        if(effects == null){
       	 effects = new Effect[1];
       	 effects[0] = new Effect();
   		effects[0].init(120, 160, type, (short)0, false, 0);
        }else{
       	 Effect[] grown = new Effect[effects.length + 1];
       	 for (int k = 0; k < effects.length; k++)
           {
       		grown[k] = effects[k];
           }
       	 effects = null;
       	 grown[grown.length - 1] = new Effect();
       	 effects = grown;
       	 effects[effects.length - 1].init(120, 160, type, (short)0, false, effects.length - 1);
       	 }
    }

    // Removes the effects of the given type; frees its animation image once nothing uses it.
    private static void removeEffects(short type) {
        // Keeps the other effects in a full-length scratch array, then copies them into an
        // exact-size array, so effects never holds null slots.
        Effect[] effectSprite = new Effect[effects.length];
        int i = 0;
        for (int j = 0; j < effects.length; j++)
            if (effects[j].type != type)
            {
            	effectSprite[i] = effects[j];
                i++;
            }

        effects = null;
        Effect[] kept = new Effect[i];
        for (int j = 0; j < i; j++)
        	kept[j] = effectSprite[j];

        effects = kept;
        // The level image is freed only when no actor, item or effect of this type remains. Each
        // array is checked only when it is not null.
        boolean unused = true;
        if (actors != null)
        {
            for (int j = 0; j < actors.length; j++)
                if (actors[j].type == type)
                    unused = false;

        }
        if (items != null)
        {
            for (int j = 0; j < items.length; j++)
                if (items[j].type == type)
                    unused = false;

        }
        if (effects != null)
        {
            for (int j = 0; j < effects.length; j++)
                if (effects[j].type == type)
                    unused = false;

        }
        if(unused){
        	levels[type].image = null;
        }
    }

    /**
     * Takes a 1-based id and removes the items of type id - 1, renumbering the rest. For example,
     * with items of types 0, 1 and 6, removeNpcSprite(2) keeps types 0 and 6 at indices 0 and 1.
     * The new array is one slot shorter, so exactly one item of that type must exist.
     */
    private static void removeNpcSprite(int i) {
        images[i - 1] = null;
        short type = (short)(i - 1);
        ItemSprite[] npcSprite = new ItemSprite[items.length - 1];
        int j = 0;
        for (int k = 0; k < items.length; k++)
            if (items[k].type != type)
            {
            	npcSprite[j] = items[k];
            	npcSprite[j].index = j;
                j++;
            }

        items = null;
        items = npcSprite;
        // The effects of the same type still exist at this point, so this check usually finds the
        // type in use and keeps the image.
        boolean unused = true;
        if (actors != null)
        {
            for (int k = 0; k < actors.length; k++)
                if (actors[k].type == type)
                    unused = false;

        }
        if (items != null)
        {
            for (int k = 0; k < items.length; k++)
                if (items[k].type == type)
                    unused = false;

        }
        if (effects != null)
        {
            for (int k = 0; k < effects.length; k++)
                if (effects[k].type == type)
                    unused = false;

        }
        if(unused){
        	levels[type].image = null;
        }
        // removeEffects drops the matching effects and repeats the usage check, so the level image
        // is freed here once the paired effect is gone too.
        removeEffects((short)(i - 1));
        System.gc();
    }

    /**
     * The position, action and flip arguments are not used. The new actor gets index actors.length - 1,
     * and the level image for its type is loaded.
     */
    private static void addActor(int x, int y, short type, short action, boolean flip, boolean visible) {
        if (actors != null)
        {
        	ActorSprite actorSprite[] = new ActorSprite[actors.length + 1];
            for (int k = 0; k < actors.length; k++)
                actorSprite[k] = actors[k];

            actors = null;
            actorSprite[actorSprite.length - 1] = new ActorSprite();
            actors = actorSprite;
            actors[actors.length - 1].init(120, 160, type, (short)0, false, true, actors.length - 1);
        } else
        {
            actors = new ActorSprite[1];
            actors[0] = new ActorSprite();
            actors[0].init(120, 160, type, (short)0, false, true, 0);
        }
        // The level image is loaded after the actor exists. Callers place the raw image in
        // images[type] before calling and clear it afterwards.
        levels[type].loadImage();
    }

    /**
     * Removes every actor of the given type and clears images[type].
     */
    private static void removeActor(short type) {
        images[type] = null;
        ActorSprite actorSprite[] = new ActorSprite[actors.length];
        int i = 0;
        for (int j = 0; j < actors.length; j++)
            if (actors[j].type != type)
            {
                actorSprite[i] = actors[j];
                i++;
            }

        actors = null;
        ActorSprite kept[] = new ActorSprite[i];
        for (int k = 0; k < i; k++)
            kept[k] = actorSprite[k];

        actors = kept;
        // No actor of this type survives the compaction, so only items and effects can still keep
        // the level image alive.
        boolean unused = true;
        if (actors != null)
        {
            for (int j = 0; j < actors.length; j++)
                if (actors[j].type == type)
                    unused = false;

        }
        if (items != null)
        {
            for (int j = 0; j < items.length; j++)
                if (items[j].type == type)
                    unused = false;

        }
        if (effects != null)
        {
            for (int j = 0; j < effects.length; j++)
                if (effects[j].type == type)
                    unused = false;

        }
        if(unused){
        	System.out.println(type + "Type");
        	levels[type].image = null;
        }
    }

    /**
     * Loads text_name{i} into nameTextImages[i - 1], so ids 1 to 4 fill the four slots. Id 3 is
     * loaded by loadScoreUi and read as nameTextImages[2] for the player names in the results and
     * target lists.
     */
    public final void loadTextImage(int i) {
        System.gc();
        nameTextImages[i - 1] = loadImage((new StringBuffer("text_name")).append(i).toString());
    }

    public final void unloadTextImage(int i) {
        nameTextImages[i - 1] = null;
        System.gc();
    }

    /**
     * Loads the battle HUD images used by drawBattleScreen and drawCard. The card back, dealt
     * card, bid board and bid glyphs come from loadCardImages, and both must be loaded before
     * battle frames are drawn.
     */
    public final void loadUiImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_ui.bmi");
        cardBodyImage = loadPackageImage("card_body");
        cardNpcImage = loadPackageImage("card_npc");
        cardValueImage = loadPackageImage("card_value");
        uiBoard1Image = loadPackageImage("ui_board1");
        uiBoard2Image = loadPackageImage("ui_board2");
        lordImage = loadPackageImage("ui_lord");
        numberImage = loadPackageImage("ui_number");
        skillBanImage = loadPackageImage("ui_skill_ban");
        skillPointImage = loadPackageImage("ui_skill_point");
        uiWord1Image = loadPackageImage("ui_word1");
        menu.closePack(dis);
        // The selection arrow is loaded as a plain image, outside the UI pack.
        arrowImage = loadImage("else_arrow");
    }

    /**
     * Clears cardDealImage as well, although loadCardImages is the method that loads it.
     * unloadCardImages clears it again.
     */
    public final void unloadUiImages() {
        cardBodyImage = null;
        cardDealImage = null;
        cardNpcImage = null;
        cardValueImage = null;
        uiBoard1Image = null;
        uiBoard2Image = null;
        lordImage = null;
        numberImage = null;
        skillBanImage = null;
        skillPointImage = null;
        uiWord1Image = null;
        arrowImage = null;
        System.gc();
    }

    /**
     * Loads the speech frame pieces that drawFrame tiles and the pointer that drawPlayerSlot and
     * the speech bubbles place under a frame.
     */
    public final void loadSpeakImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_ui.bmi");
        speakArrowImage = loadPackageImage("speak_arrow");
        speakBottomImage = loadPackageImage("speak_bottom");
        speakTopImage = loadPackageImage("speak_top");
        menu.closePack(dis);
    }

    public final void unloadSpeakImages() {
        speakArrowImage = null;
        speakBottomImage = null;
        speakTopImage = null;
        System.gc();
    }

    /**
     * Loads the card back shown before the bottom cards are revealed, the dealing deck, and the
     * bid button board and glyphs.
     */
    public final void loadCardImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_ui.bmi");
        cardBackImage = loadPackageImage("card_back");
        cardDealImage = loadPackageImage("card_deal");
        uiBoard3Image = loadPackageImage("ui_board3");
        uiWord2Image = loadPackageImage("ui_word2");
        menu.closePack(dis);
    }

    public final void unloadCardImages() {
        cardBackImage = null;
        cardDealImage = null;
        uiBoard3Image = null;
        uiWord2Image = null;
        System.gc();
    }

	/**
	 * Both helpers ignore their argument and only request a garbage collection.
	 */
	public static void gcBeforeLoad(byte i) {

		System.gc();
	}

	public static void gcAfterUnload(byte i) {
		System.gc();

	}

	/**
	 * Loads the skill screen images and the dialog decorations.
	 */
	public final void loadSkillUi() {
		DataInputStream inputstream;

		System.gc();

		inputstream = menu.openPack("res_skill.bmi");

		// skill_ui_board goes into skillCursorImage, which drawBattleScreen draws as the moving
		// row highlight at y 63 + skillCursor * 22.
		skillCursorImage = loadPackageImage("skill_ui_board");

		skillUiPointImage = loadPackageImage("skill_ui_point");

		skillSideImage = loadPackageImage("skill_ui_side");

		skillTableImage = loadPackageImage("skill_ui_table");

		// The dark word strip is drawn for skills that canUseSkill rejects and the light one for
		// the rest. Both are 13-px rows indexed by skill id - 1.
		disabledBarImage = loadPackageImage("skill_ui_word_drak");

		enabledBarImage = loadPackageImage("skill_ui_word_light");

		menu.closePack(inputstream);

		// The board, cloud and dialog pieces are reloaded from res_else.bmi. unloadSkillUi clears
		// them together with the skill images.
		inputstream = menu.openPack("res_else.bmi");

		boardBottomImage = loadPackageImage("else_board_bottom");

		boardTopImage = loadPackageImage("else_board_top");

		cloudImage = loadPackageImage("else_cloud");

		dialogButtonImage = loadPackageImage("else_dialog_button");
		dialogCardImage = loadPackageImage("else_dialog_card");

		menu.closePack(inputstream);

	}

	/**
	 * Releases the images loaded by loadSkillUi.
	 */
	public final void unloadSkillUi() {
		skillCursorImage = null;

		skillUiPointImage = null;

		skillSideImage = null;

		skillTableImage = null;

		disabledBarImage = null;

		enabledBarImage = null;

		boardBottomImage = null;

		boardTopImage = null;

		cloudImage = null;

		dialogButtonImage = null;

		dialogCardImage = null;

		System.gc();
	}

	/**
	 * Only opens and closes the skill pack, with a collection requested first. It is called at
	 * tick 6 of the loading screen.
	 */
	public final void preloadSkillRes(){
		DataInputStream dis;
		System.gc();
		dis = menu.openPack("res_skill.bmi");
		menu.closePack(dis);
	}

	public static void gc(){
		System.gc();
	}

	/**
	 * Loads skill_icon{level} into slot level - 1. For example, level 3 loads skill_icon3 into
	 * skillIconImages[2], which the skill menu and the cut-in draw for skill id 3.
	 */
	public final void loadSkillIcon(byte level) {

		System.gc();

		skillIconImages[level - 1] = loadImage("skill_icon" + level);
	}

	public final void unloadSkillIcon(byte level) {
		System.gc();
		skillIconImages[level - 1] = null;
	}

	/**
	 * Loads the results panel board and words, plus name strip 3, which the results table and the
	 * target list both read as nameTextImages[2].
	 */
	public final void loadScoreUi() {
		DataInputStream inputstream;

		System.gc();

		inputstream = menu.openPack("res_ui.bmi");

		scoreBoardImage = loadPackageImage("score_board");

		scoreWordImage = loadPackageImage("score_word");

		menu.closePack(inputstream);

		loadTextImage(3);			
	}

	/**
	 * resetGame calls this only while gameState.scoreUiLoaded is set.
	 */
	public final void unloadScoreUi() {
		scoreBoardImage = null;

		scoreWordImage = null;

		unloadTextImage(3);

		System.gc();
	}

	/**
	 * Creates and loads the panel of the given level in slot level - 1. updateGame on screen 2
	 * updates slots 5 and 0, the panels of levels 6 and 1.
	 */
	private void openSkillPanel(byte level){
		System.gc();
		skillPanels[level - 1] = new SkillPanel();
		skillPanels[level - 1].load(level);
	}

	/**
	 * The panel must still be open, because release is called on the slot before it is cleared.
	 */
	private void closeSkillPanel(byte level){
		skillPanels[level - 1].release();
		skillPanels[level - 1] = null;
		System.gc();
	}

	/**
	 * Fills the layout tables used by the given screen.
	 */
	private void loadScreenTables(byte screen) {
		// Screens 1, 2, 4 and 6 share the carousel tables that drawFreeModeSelect reads. Screen 3
		// gets the skill-icon and battle tables.
		switch (screen) {
		case 1:
		case 2:
		case 4:
		case 6:
			// roleWidths, roleSrcX, roleOffsetX and roleOffsetY are indexed by role 0..11. They
			// give the width and source x of the role's slice in freeRoleImage and the offset
			// added to a carousel position.
			this.roleWidths = new int[12];
			roleWidths[0] = 34;
			roleWidths[1] = 73;
			roleWidths[2] = 64;
			roleWidths[3] = 60;
			roleWidths[4] = 68;
			roleWidths[5] = 59;
			roleWidths[6] = 57;
			roleWidths[7] = 66;
			roleWidths[8] = 69;
			roleWidths[9] = 76;
			roleWidths[10] = 96;
			roleWidths[11] = 76;

			this.bottomCards = new int[12];
			bottomCards[0] = 34;
			bottomCards[1] = 89;
			bottomCards[2] = 86;
			bottomCards[3] = 110;
			bottomCards[4] = 96;
			bottomCards[5] = 100;
			bottomCards[6] = 102;
			bottomCards[7] = 102;
			bottomCards[8] = 103;
			bottomCards[9] = 103;
			bottomCards[10] = 103;
			bottomCards[11] = 103;

			this.roleOffsetX = new int[12];
			roleOffsetX[0] = 0;
			roleOffsetX[1] = -20;
			roleOffsetX[2] = -10;
			roleOffsetX[3] = -14;
			roleOffsetX[4] = -14;
			roleOffsetX[5] = -3;
			roleOffsetX[6] = -15;
			roleOffsetX[7] = -22;
			roleOffsetX[8] = -6;
			roleOffsetX[9] = -6;
			roleOffsetX[10] = -6;
			roleOffsetX[11] = -6;

			this.roleOffsetY = new int[12];
			roleOffsetY[0] = 31;
			roleOffsetY[1] = 15;
			roleOffsetY[2] = 19;
			roleOffsetY[3] = -4;
			roleOffsetY[4] = 10;
			roleOffsetY[5] = 16;
			roleOffsetY[6] = 11;
			roleOffsetY[7] = 9;
			roleOffsetY[8] = 5;
			roleOffsetY[9] = 5;
			roleOffsetY[10] = 5;
			roleOffsetY[11] = 5;

			this.roleSrcX = new int[12];
			roleSrcX[0] = 0;
			roleSrcX[1] = 34;
			roleSrcX[2] = 107;
			roleSrcX[3] = 176;
			roleSrcX[4] = 242;
			roleSrcX[5] = 312;
			roleSrcX[6] = 371;
			roleSrcX[7] = 428;
			roleSrcX[8] = 493;
			roleSrcX[9] = 561;
			roleSrcX[10] = 637;
			roleSrcX[11] = 733;

			// Scene tables indexed 0..5 for freeMapImage. drawFreeModeSelect subtracts slotOffsetX
			// from sceneBaseX, so the scene column moves in the mirror direction of the role
			// column.
			this.sceneWidths = new int[6];
			sceneWidths[0] = 34;
			sceneWidths[1] = 66;
			sceneWidths[2] = 101;
			sceneWidths[3] = 75;
			sceneWidths[4] = 77;
			sceneWidths[5] = 77;

			this.sceneBaseX = new int[6];
			sceneBaseX[0] = 201;
			sceneBaseX[1] = 182;
			sceneBaseX[2] = 168;
			sceneBaseX[3] = 178;
			sceneBaseX[4] = 184;
			sceneBaseX[5] = 175;

			this.sceneBaseY = new int[6];
			sceneBaseY[0] = 30;
			sceneBaseY[1] = 40;
			sceneBaseY[2] = 33;
			sceneBaseY[3] = 36;
			sceneBaseY[4] = 39;
			sceneBaseY[5] = 38;

			this.sceneSrcX = new int[6];
			sceneSrcX[0] = 0;
			sceneSrcX[1] = 34;
			sceneSrcX[2] = 100;
			sceneSrcX[3] = 196;
			sceneSrcX[4] = 270;
			sceneSrcX[5] = 346;

			// Eleven positions along the carousel. 2, 5 and 8 are the resting upper, middle and
			// lower spots, 0/3/6/9 serve slide step 1 and 1/4/7/10 slide step 2. For example, role
			// 1 in the middle is drawn at x -20 + 35 = 15 and y 15 + 62 = 77.
			this.slotOffsetX = new int[11];
			slotOffsetX[0] = -25;
			slotOffsetX[1] = -10;
			slotOffsetX[2] = 0;
			slotOffsetX[3] = 20;
			slotOffsetX[4] = 30;
			slotOffsetX[5] = 35;
			slotOffsetX[6] = 30;
			slotOffsetX[7] = 20;
			slotOffsetX[8] = 0;
			slotOffsetX[9] = -10;
			slotOffsetX[10] = -25;

			this.slotOffsetY = new int[11];
			slotOffsetY[0] = -8;
			slotOffsetY[1] = 0;
			slotOffsetY[2] = 0;
			slotOffsetY[3] = 20;
			slotOffsetY[4] = 40;
			slotOffsetY[5] = 62;
			slotOffsetY[6] = 82;
			slotOffsetY[7] = 102;
			slotOffsetY[8] = 122;
			slotOffsetY[9] = 122;
			slotOffsetY[10] = 130;

			// The starting entries 2, 1, 0, 8 and 7 are already inside 0..11, so the wrap loop
			// below leaves them unchanged.
			this.roleSlots = new byte[5];
			roleSlots[0] = 2;
			roleSlots[1] = 1;
			roleSlots[2] = 0;
			roleSlots[3] = 8;
			roleSlots[4] = 7;
			// wrap into the range 0..11
			for (int i = 0; i < roleSlots.length; i++) {
				if (roleSlots[i] < 0)
					roleSlots[i] += 12;
				else if (roleSlots[i] > 11)
					roleSlots[i] -= 12;
			}

			// The same starting values exceed 5 for entries 3 and 4, so the loop turns 8 and 7
			// into 2 and 1, giving 2, 1, 0, 2, 1.
			this.sceneSlots = new byte[5];
			sceneSlots[0] = 2;
			sceneSlots[1] = 1;
			sceneSlots[2] = 0;
			sceneSlots[3] = 8;
			sceneSlots[4] = 7;
			// wrap into the range 0..5
			for (int i = 0; i < sceneSlots.length; i++) {
				if (sceneSlots[i] < 0)
					sceneSlots[i] += 6;
				else if (sceneSlots[i] > 5)
					sceneSlots[i] -= 6;
			}
			break;
		case 3:
			// Per-skill offsets of the cut-in icon, indexed by skill id - 1. drawBattleScreen adds
			// them to x + 32 and y 125.
			skillIconOffsetX = new int[15];
			skillIconOffsetX[0] = 0;
			skillIconOffsetX[1] = 9;
			skillIconOffsetX[2] = 2;
			skillIconOffsetX[3] = 3;
			skillIconOffsetX[4] = 16;
			skillIconOffsetX[5] = 15;
			skillIconOffsetX[6] = 2;
			skillIconOffsetX[7] = 12;
			skillIconOffsetX[8] = 15;
			skillIconOffsetX[9] = 10;
			skillIconOffsetX[10] = 17;
			skillIconOffsetX[11] = 9;
			skillIconOffsetX[12] = 24;
			skillIconOffsetX[13] = 15;
			skillIconOffsetX[14] = 12;

			skillIconOffsetY = new int[15];
			skillIconOffsetY[0] = 0;
			skillIconOffsetY[1] = -14;
			skillIconOffsetY[2] = 9;
			skillIconOffsetY[3] = -9;
			skillIconOffsetY[4] = -4;
			skillIconOffsetY[5] = 2;
			skillIconOffsetY[6] = 4;
			skillIconOffsetY[7] = -8;
			skillIconOffsetY[8] = 2;
			skillIconOffsetY[9] = -12;
			skillIconOffsetY[10] = -2;
			skillIconOffsetY[11] = 9;
			skillIconOffsetY[12] = -5;
			skillIconOffsetY[13] = -6;
			skillIconOffsetY[14] = 0;

			cardCounts = new int[5];
			cardCounts[0] = 0;
			cardCounts[1] = 0;
			cardCounts[2] = 79;
			cardCounts[3] = 153;
			cardCounts[4] = 204;

			cardCosts = new int[5];
			cardCosts[0] = 0;
			cardCosts[1] = 29;
			cardCosts[2] = 0;
			cardCosts[3] = 0;
			cardCosts[4] = 0;

			deckSlots = new int[5];
			deckSlots[0] = 61;
			deckSlots[1] = 79;
			deckSlots[2] = 74;
			deckSlots[3] = 51;
			deckSlots[4] = 47;

			modeThreeEndY = new int[5];
			modeThreeEndY[0] = 29;
			modeThreeEndY[1] = 42;
			modeThreeEndY[2] = 84;
			modeThreeEndY[3] = 94;
			modeThreeEndY[4] = 69;

			menuAlign = new int[5];
			menuAlign[0] = 0;
			menuAlign[1] = -9;
			menuAlign[2] = -7;
			menuAlign[3] = 1;
			menuAlign[4] = 2;

			modeThreeDeltaY = new int[5];
			modeThreeDeltaY[0] = 0;
			modeThreeDeltaY[1] = -4;
			modeThreeDeltaY[2] = -49;
			modeThreeDeltaY[3] = -63;
			modeThreeDeltaY[4] = -69;
			
			cardStates = new int[2];
			cardStates[0] = 62;
			cardStates[1] = 62;

			handSlots = new int[2];
			handSlots[0] = 0;
			handSlots[1] = 12;
			
			modeThreeSpanA = new int[2];
			modeThreeSpanA[0] = 11;
			modeThreeSpanA[1] = 15;
			
			menuOptions = new int[2];
			menuOptions[0] = 12;
			menuOptions[1] = 13;
			
			enemyStats  = new int[2];
			enemyStats[0] = 56;
			enemyStats[1] = 53;
			
			damageTable = new int[2];
			damageTable[0] = 65;
			damageTable[1] = 62;
			
			busy = new int[4];
			busy[0] = 0;
			busy[1] = 43;
			busy[2] = 126;
			busy[3] = 205;
			
			bonusTable = new int[4];
			bonusTable[0] = 13;
			bonusTable[1] = 6;
			bonusTable[2] = 0;
			bonusTable[3] = 0;

			modeThreeStepY = new int[4];
			modeThreeStepY[0] = 43;
			modeThreeStepY[1] = 83;
			modeThreeStepY[2] = 79;
			modeThreeStepY[3] = 77;

			flashTimes = new int[4];
			flashTimes[0] = 29;
			flashTimes[1] = 46;
			flashTimes[2] = 56;
			flashTimes[3] = 56;

			freeModeScores = new int[4];
			freeModeScores[0] = 0;
			freeModeScores[1] = -18;
			freeModeScores[2] = -20;
			freeModeScores[3] = -18;

			modeThreeStepDy = new int[4];
			modeThreeStepDy[0] = 0;
			modeThreeStepDy[1] = -10;
			modeThreeStepDy[2] = -17;
			modeThreeStepDy[3] = -21;
			break;
		// Screens other than 1 to 4 and 6 load no tables, and freeScreenTables ignores them the same
		// way.
		default:
			break;
		}
	}

	/**
	 * Must receive the same screen value passed to loadScreenTables. Otherwise the arrays of the
	 * other group stay allocated.
	 */
	private void freeScreenTables(byte screen) {
		switch (screen) {
		case 1:
		case 2:
		case 4:
		case 6:
			this.roleWidths = null;
			this.bottomCards = null;
			this.roleOffsetX = null;
			this.roleOffsetY = null;
			this.roleSrcX = null;
			this.sceneWidths = null;
			this.sceneBaseX = null;
			this.sceneBaseY = null;
			this.sceneSrcX = null;
			this.slotOffsetX = null;
			this.slotOffsetY = null;
			this.roleSlots = null;
			this.sceneSlots = null;
			break;

		case 3:
			this.skillIconOffsetX = null;
			this.skillIconOffsetY = null;
			this.cardCounts = null;
			this.cardCosts = null;
			this.deckSlots = null;
			this.modeThreeEndY = null;
			this.menuAlign = null;
			this.modeThreeDeltaY = null;

			this.cardStates = null;

			this.handSlots = null;
			this.modeThreeSpanA = null;
			this.menuOptions = null;
			this.enemyStats = null;
			this.damageTable = null;
			this.busy = null;
			this.bonusTable = null;

			this.modeThreeStepY = null;
			this.flashTimes = null;
			this.freeModeScores = null;
			this.modeThreeStepDy = null;
			break;
		default:
			break;
		}

	}

	/**
	 * Draws the soft key labels for the current screen.
	 */
	private static void drawSoftKeys() {
		switch (GameState.screen) {
		case 0:
			// Left labels are anchored at x 2 and right labels at x 238, two pixels above the
			// bottom line of text.
			GraphicsUtil.drawOutlinedText(graphics, "\u5f00\u542f", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			GraphicsUtil.drawOutlinedText(graphics, "\u5173\u95ed", 238, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 24);
			return;

		case 3:
			// With the skill menu open, only the left label is drawn here. The break then reaches
			// the back label drawn after the switch.
			if (gameState.skillMenuOpen) {
				GraphicsUtil.drawOutlinedText(graphics, "\u4f7f\u7528", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
				break;
			}
			if (gameState.battlePhase == 7) {
				GraphicsUtil.drawOutlinedText(graphics, "\u83dc\u5355", 5, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 0);
				GraphicsUtil.drawOutlinedText(graphics, "\u7ee7\u7eed", 235, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 24);
				return;
			}
			// Phases 0 and 1 show no labels. Other phases show the left label always and the right
			// one only when skillsEnabled.
			if (gameState.battlePhase != 0 && gameState.battlePhase != 1) {
				GraphicsUtil.drawOutlinedText(graphics, "\u83dc\u5355", 5, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 0);
				if (gameState.skillsEnabled) {
					GraphicsUtil.drawOutlinedText(graphics, "\u6280\u80fd", 235, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 24);
					return;
				}
			}
			return;

		case 4: // '\004'
		case 8: // '\b'
			// Three shaded copies, one pixel up, left and right, with the plain string drawn over
			// them in 0x723825, give this label its outline.
			GraphicsUtil.drawShadedText(graphics, "\u786e\u8ba4", 2, 320 - GraphicsUtil.lineHeight - 2 - 1, 0xffffff, 0xfec937, 
					2, 0);
			GraphicsUtil.drawShadedText(graphics, "\u786e\u8ba4", 1, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 0);
			GraphicsUtil.drawShadedText(graphics, "\u786e\u8ba4", 3, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 0);
			graphics.setColor(0x723825);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawString("\u786e\u8ba4", 2, 320 - GraphicsUtil.lineHeight - 2, 0);
			GraphicsUtil.drawShadedText(graphics, "\u8fd4\u56de", 238, 320 - GraphicsUtil.lineHeight - 2 - 1, 0xffffff, 0xfec937, 
					2, 24);
			GraphicsUtil.drawShadedText(graphics, "\u8fd4\u56de", 237, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 24);
			GraphicsUtil.drawShadedText(graphics, "\u8fd4\u56de", 239, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 24);
			graphics.setColor(0x723825);
			graphics.setClip(0, 0, 240, 320);
			// Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the right label ends at x 238.
			graphics.drawString("\u8fd4\u56de", 238, 320 - GraphicsUtil.lineHeight - 2, 24);
			return;

		case 5:
			GraphicsUtil.drawOutlinedText(graphics, "\u56de\u4e3b\u83dc\u5355", 238, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 24);
			// The left action label appears only in sub-state 4, where the stage map takes input.
			if (gameState.subState == 4)
				GraphicsUtil.drawOutlinedText(graphics, "\u8fdb\u5165", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			return;

		case 6: // '\006'
			GraphicsUtil.drawOutlinedText(graphics, "\u5f00\u59cb", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			break;

		case 9: // '\t'
			GraphicsUtil.drawOutlinedText(graphics, "\u53d8\u66f4", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			break;

		case 10: // '\n'
		case 11: // '\013'
			// listIndex is 0-based and shown 1-based. The first of 3 pages reads 1/3.
			GraphicsUtil.drawOutlinedText(graphics, (gameState.listIndex + 1) + "/" + gameState.listCount, 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			break;

		case 13: // '\r'
			break;

		case 16: // '\020'
			GraphicsUtil.drawOutlinedText(graphics, "\u5f00\u542f", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			break;

		default:
			return;
		}
		// screens that leave the switch get a back label on the right
		GraphicsUtil.drawOutlinedText(graphics, "\u8fd4\u56de", 238, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 24);
	}

	/**
	 * Draws the current page of the text list; modes 1 and 2 draw it
	 * unframed with scroll arrows.
	 */
	private void drawTextList(int mode) {

		// Clips to the list box so lines partly outside it are cut. The clip goes back to the full
		// screen at the end.
		graphics.setClip(gameState.listX, gameState.listY, gameState.listWidth,
				gameState.pageHeight);
		int halfHeight;
		if(mode !=1 && mode != 2){
			if (gameState.listTexts[gameState.listIndex].length > gameState.listLinesPerPage) {
				halfHeight = GraphicsUtil.lineHeight * gameState.listLinesPerPage
						>> 1;
			} else {
				halfHeight = GraphicsUtil.lineHeight * gameState.listTexts[gameState.listIndex].length >> 1;
			}
			for (int j = 0; j < gameState.listTexts[gameState.listIndex].length; j++) {
				int lineY;
				// A line is drawn only when it fits wholly inside the box: its top at or below
				// listY and its bottom at or above the box's bottom edge.
				if ((lineY = gameState.listTextY + GraphicsUtil.lineHeight
						* j - listScrollOffset - halfHeight) >= gameState.listY
						&& lineY <= (gameState.listY + gameState.pageHeight)
								- GraphicsUtil.lineHeight) {
					GraphicsUtil.drawOutlinedText(graphics,
							gameState.listTexts[gameState.listIndex][j], gameState.listTextX, lineY, 0xf1f33a, 0x833828, 0);
				}
			}
		}else{
		
			for (int j = 0; j < gameState.listTexts[gameState.listIndex].length; j++) {
				int lineY;
				// Modes 1 and 2 start at listTextY without centring and draw in plain text instead
				// of outlined text.
				if ((lineY = gameState.listTextY + GraphicsUtil.lineHeight
						* j - listScrollOffset) >= gameState.listY
						&& lineY <= (gameState.listY + gameState.pageHeight)
								- GraphicsUtil.lineHeight) {
					GraphicsUtil.drawText(graphics,
							gameState.listTexts[gameState.listIndex][j], gameState.listTextX, lineY, 0, 0);
				}
			}
			// The first arrow marks that the page has been scrolled. It is drawn at x 120 with
			// transform 180, and the second arrow is drawn to its left.
			if (listScrollOffset > 0) {
				graphics.setClip(0, 0, 240, 320);
				GraphicsUtil.drawImage(graphics,
						arrowImage,
						120, 
						320 - arrowImage.getHeight(), 180);
			}
			// An arrow appears while content height (lines * lineHeight) still exceeds pageHeight
			// by more than the offset.
			if (listScrollOffset < (gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight)
					- gameState.pageHeight) {
				graphics.setClip(0, 0, 240, 320);
				GraphicsUtil.drawImage(graphics,
						arrowImage,
						120 - arrowImage.getWidth(),
						320 - arrowImage.getHeight(), 0);
			}
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the dialog boards: the upper one for speaking characters, the
	 * lower one for narration (speaker 0) or the player (speaker 1), and the
	 * blinking continue button.
	 */
	private void drawDialogBoards() {

		// A break line clears both flags, so only the board of the current speaker shows. Between
		// breaks a flag stays set once raised, letting both boards show at the same time.
		if (gameState.dialogBreaks[gameState.dialogLine]) {
			upperBoardShown = false;
			lowerBoardShown = false;

			if (gameState.dialogSpeaker[gameState.dialogLine] != 0
					&& gameState.dialogSpeaker[gameState.dialogLine] != 1) {
				upperBoardShown = true;
				// upperSpeaker is the speaker code minus one, which is the item.type of that
				// character's portrait. For example, speaker 3 is drawn with the type-2 sprite.
				upperSpeaker = gameState.dialogSpeaker[gameState.dialogLine] - 1;
			} else {
				lowerBoardShown = true;
				upperSpeaker = -1;
			}
		} else if (gameState.dialogSpeaker[gameState.dialogLine] != 0
				&& gameState.dialogSpeaker[gameState.dialogLine] != 1) {
			upperSpeaker = gameState.dialogSpeaker[gameState.dialogLine] - 1;
			upperBoardShown = true;
		} else {
			lowerBoardShown = true;
		}
		if (upperBoardShown) {
			// The board and card are drawn with transform 8192, the same transform this class uses
			// for the right-hand mirrored images.
			GraphicsUtil.drawImage(graphics, dialogBoardImage, 0, 0, 8192);
			GraphicsUtil.drawImage(graphics, dialogCardImage, 170, 21, 8192);

			graphics.setClip(gameState.topDialogX,
					gameState.topDialogY, gameState.topDialogWidth,
					gameState.dialogHeight);
			int halfHeight  = 0;
			int textIndex = 0;
			int found = 0;
			if (gameState.dialogSpeaker[gameState.dialogLine] != 0
					&& gameState.dialogSpeaker[gameState.dialogLine] != 1) {
				textIndex = gameState.dialogLine;
				upperSpeaker = gameState.dialogSpeaker[gameState.dialogLine] - 1;
			} else {
				// find the last line spoken by the selected character
				for (int m = gameState.dialogLine - 1; m > 0; m--) {
					if (gameState.dialogSpeaker[m]
							!= (upperSpeaker + 1)) {
						continue;
					}
					textIndex = m;found = 1;
					break;
				}

			}

			// Same centring rule as the text list, capped at dialogLinesPerPage.
			if (gameState.dialogLines[textIndex].length > gameState.dialogLinesPerPage) {
				halfHeight = GraphicsUtil.lineHeight * gameState.dialogLinesPerPage >> 1;
			} else {
				halfHeight = GraphicsUtil.lineHeight
						* gameState.dialogLines[textIndex].length >> 1;
			}

			// upperDialogScroll is recomputed only when an earlier line was found, and otherwise keeps its
			// last value. With dialogLinesPerPage 2 and lineHeight 16, a 5-line text gives 2 * 32
			// = 64 and a 4-line text gives 1 * 32 = 32.
			if (found != 0) {
				upperDialogScroll = (gameState.dialogLines[textIndex].length % 2 != 0 ? gameState.dialogLines[textIndex].length >> 1
						: gameState.dialogLines[textIndex].length / 2 - 1)
						* (GraphicsUtil.lineHeight * gameState.dialogLinesPerPage);
			}
			for (int line = 0; line < gameState.dialogLines[textIndex].length; line++) {
				int lineY;
				if ((lineY = gameState.topTextY + GraphicsUtil.lineHeight
						* line - upperDialogScroll - halfHeight) >= gameState.topDialogY
						&& lineY <= (gameState.topDialogY + gameState.dialogHeight)
								- GraphicsUtil.lineHeight) {
					GraphicsUtil.drawOutlinedText(graphics,
							gameState.dialogLines[textIndex][line], gameState.topTextX, lineY, 0xf1f33a, 0x833828, 0);
				}
			}

			// The portrait is drawn only on the battle and story-scene screens, using the first
			// item whose type matches the speaker.
			if ((GameState.screen == 3
					|| GameState.screen == 14 || GameState.screen == 15)
					&& upperSpeaker != -1) {
				for (int k = 0; k <= items.length - 1; k++) {
					ItemSprite item;
					if ((item = items[k]) != null
							&& item.type == upperSpeaker) {
						item.draw(200, 100, true);
						break;
					}
				}

			}
			graphics.setClip(0, 0, 240, 320);
		}
		if (lowerBoardShown) {
			// The lower board sits at y 241, with no transform.
			GraphicsUtil.drawImage(graphics, dialogBoardImage, 0, 241);
			int halfHeight = 0;
			int textIndex = 0;
			if (gameState.dialogSpeaker[gameState.dialogLine] != 0
					&& gameState.dialogSpeaker[gameState.dialogLine] != 1) {
				// find the last narration or player line
				for (int m = gameState.dialogLine - 1; m > 0; m--) {
					if (gameState.dialogSpeaker[m] == 0
							|| gameState.dialogSpeaker[m] == 1) {
						textIndex = m;
						break;
					}
				}
			} else {
				textIndex = gameState.dialogLine;
			}

			// The lower board uses textIndex, not exitDialogStep, to pick the speaker. Narration (0)
			// and player (1) get different boxes, and only the player gets the card and portrait.
			if (gameState.dialogSpeaker[textIndex] == 0) {
				graphics.setClip(gameState.narrationX,
						gameState.narrationY, gameState.narrationWidth,
						gameState.dialogHeight);
				if (gameState.dialogLines[textIndex].length > gameState.dialogLinesPerPage) {
					halfHeight  = GraphicsUtil.lineHeight * gameState.dialogLinesPerPage >> 1;
				} else {
					halfHeight  = GraphicsUtil.lineHeight
							* gameState.dialogLines[textIndex].length >> 1;
				}
				for (int line = 0; line < gameState.dialogLines[textIndex].length; line++) {
					int lineY;
					if ((lineY = gameState.narrationTextY + GraphicsUtil.lineHeight
							* line - lowerDialogScroll - halfHeight) >= gameState.narrationY
							&& lineY <= (gameState.narrationY + gameState.dialogHeight)
									- GraphicsUtil.lineHeight) {
						GraphicsUtil.drawOutlinedText(graphics,
								gameState.dialogLines[textIndex][line],
								gameState.narrationTextX, lineY, 0xf1f33a, 0x833828, 0);
					}
				}

			} else if (gameState.dialogSpeaker[textIndex] == 1) {
				GraphicsUtil.drawImage(graphics, dialogCardImage, 0, 228);
				graphics.setClip(gameState.bottomDialogX,
						gameState.bottomDialogY, gameState.bottomDialogWidth,
						gameState.dialogHeight);

				if (gameState.dialogLines[textIndex].length > gameState.dialogLinesPerPage) {
					halfHeight = GraphicsUtil.lineHeight * gameState.dialogLinesPerPage >> 1;
				} else {
					halfHeight = GraphicsUtil.lineHeight
							* gameState.dialogLines[textIndex].length >> 1;
				}

				for (int line = 0; line < gameState.dialogLines[textIndex].length; line++) {
					int lineY;
					if ((lineY = gameState.bottomTextY + GraphicsUtil.lineHeight
							* line - lowerDialogScroll - halfHeight) >= gameState.bottomDialogY
							&& lineY <= (gameState.bottomDialogY + gameState.dialogHeight)
									- GraphicsUtil.lineHeight) {
						GraphicsUtil.drawOutlinedText(graphics,
								gameState.dialogLines[textIndex][line],
								gameState.bottomTextX, lineY, 0xf1f33a, 0x833828, 0);
					}
				}

				if (GameState.screen == 3
						|| GameState.screen == 14 || GameState.screen == 15) {
					for (int k = 0; k <= items.length - 1; k++) {
						ItemSprite item;
						if ((item = items[k]) != null
								&& item.type == 0) {
							item.draw(40, 320, false);
							break;
						}
					}

				} else if (GameState.screen == 5) {
					// On the stage map (screen 5), the player's picture is cut directly from
					// images[0] instead of from an item sprite.
					GraphicsUtil.drawRegion(graphics, images[0],
							-8, 204, 0, 0, 73, 89);
				}
			}
		}

		graphics.setClip(0, 0, 240, 320);

		int dialogButtonX;
		int dialogButtonY;
		// The continue button sits at the bottom right for narration and player lines, and beside
		// the upper board for other speakers.
		if(gameState.dialogSpeaker[gameState.dialogLine] == 0 ||  gameState.dialogSpeaker[gameState.dialogLine] == 1){
			dialogButtonX = 205;dialogButtonY = 272;
		}else{
			dialogButtonX = 157;dialogButtonY = 53;
		}
		// every fifth frame shows the second button frame
		int dialogButtonCol = 0;
		// One frame in five switches to the second 14-px frame, which makes the button blink.
		if(gameState.tick%5 == 0){
			dialogButtonCol = 14;
		}
		
		GraphicsUtil.drawRegion(graphics, dialogButtonImage, dialogButtonX, dialogButtonY, dialogButtonCol, 0, 14, 14);
	}

  // ========== 卡牌绘制 ==========
  private void drawCard(int card, int xNew, int yNew) {
    int rank = 0;
    int colorIdx = 0;
    int suit;
    // Normal cards are numbered from 1. Card - 1 divided by suitCount gives the rank, the
    // remainder gives the suit, and parity gives colorIdx. With suitCount 4, card 10 yields suit
    // 1, rank 2 and colorIdx 1. Special cards take body columns from suitCount upward.
    if (card < GameState.firstSpecialCard) {
      suit = (card - 1) % GameState.suitCount;
      rank = (card - 1) / GameState.suitCount;
      colorIdx = (card - 1) % 2;
    } else {
      suit = card - (GameState.firstSpecialCard - GameState.suitCount);
    }
    // Mode 2 folds normal suits into columns 0..3 and halves special indices, so two special
    // numbers share each body column.
    if (gameState.mode == 2) {
      if (card < GameState.firstSpecialCard)
        suit %= 4;
      else
        suit >>= 1;
    }

    // Bodies are 26-px columns in a single row. Values are 8x16 cells, with rank selecting the
    // column and colorIdx the row, drawn 2 px inside the body.
    GraphicsUtil.drawRegion(GameCanvas.graphics, cardBodyImage, xNew, yNew, suit * 26, 0, 26, 37);
    if (card < GameState.firstSpecialCard) {
      GraphicsUtil.drawRegion(GameCanvas.graphics, cardValueImage, xNew + 2, yNew + 2, rank * 8, colorIdx * 16, 8, 16);
    }
  }

  // ========== 对话框绘制 ==========
  private void drawDialog(int y) {
    if (!gameState.messageShown) return;
    int w = 0, h = 0, x = 0;
    String content = "";

    // 计算显示区域尺寸
    switch (gameState.dialogType) {
      case 1: // 是否过牌
        content = "是否过牌？";
        w = GraphicsUtil.font.stringWidth(content) + 16;
        // Yes/no height is a 6-px margin, the title line, one row of 4 + fontHeight + 2 per option
        // and 6 more. With fontHeight 16 and two options that is 6 + 16 + 44 + 6 = 72.
        h = 6 + GraphicsUtil.fontHeight + (4 + GraphicsUtil.fontHeight + 2) * gameState.optionCount + 6;
        x = (240 - w) >> 1;
        break;
      case 2: // 多行文字
        w = gameState.messageWidth + 16;
        // Message text comes from the first entry of messageLines, one fontHeight per line plus 12
        // px of margin.
        h = 12 + gameState.messageLines[0].length * GraphicsUtil.fontHeight;
        x = (240 - w) >> 1;
        break;
      case 3:
        w = 200;
        h = 100;
        x = 20;
        break;
      case 4: // 还不能进入
        content = "还不能进入";
        w = GraphicsUtil.font.stringWidth(content) + 16;
        h = 6 + 6 + GraphicsUtil.fontHeight;
        x = (240 - w) >> 1;
        break;
      case 5: // 分数增加到30
        content = "分数增加到30";
        w = GraphicsUtil.font.stringWidth(content) + 16;
        h = 6 + 6 + GraphicsUtil.fontHeight;
        x = (240 - w) >> 1;
        break;
      case 6: // 使用技能
        // skillId is 1-based; 0 would index past the start of skillNames.
        content = "使用技能" + gameState.skillNames[gameState.skillId - 1] + "？";
        w = GraphicsUtil.font.stringWidth(content) + 16;
        h = 6 + GraphicsUtil.fontHeight + (4 + GraphicsUtil.fontHeight + 2) * gameState.optionCount + 6;
        x = (240 - w) >> 1;
        break;
      case 7: // 玩家列表
        w = 71;
        // One 17-px row for each opponent. With 4 players that is 12 + 3 * 17 = 63.
        h = 6 + 6 + (gameState.playerCount - 1) * 17;
        x = 84;
        break;
      case 8:
        w = 71;
        h = 6 + 6 + (gameState.playerCount - 1) * 17;
        x = 84;
        break;
      case 9: // 事件提示
        switch (gameState.eventType) {
          case 1:
            // Event texts that name a character look it up through the acting or target player's
            // characterId minus one.
            content = gameState.characterNames[gameState.players[gameState.actingPlayer].characterId - 1] + "抢先叫分";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 2:
          case 6:
          case 7:
            w = 96;
            h = 74;
            x = 72;
            break;
          case 3:
            content = "本局分数无效";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 4:
            content = gameState.characterNames[gameState.players[gameState.actingPlayer].characterId - 1] + "查看底牌";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 5:
            content = "倍数已被改变";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 8:
            content = gameState.characterNames[gameState.players[gameState.actingPlayer].characterId - 1] + "的对手必须过牌";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 9:
          case 14:
            w = 96;
            h = 125;
            x = 72;
            break;
          case 10:
            // The result event is 96 px wide in mode 1 and 120 px wide in mode 2, where the
            // overlapped cards need the extra room.
            if (gameState.mode == 1) {
              w = 96;
              h = 128;
              x = 72;
              break;
            }
            if (gameState.mode == 2) {
              w = 120;
              h = 128;
              x = 60;
            }
            break;
          case 11:
            content = "重新开始本局";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 12:
            content = "重新洗牌";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 13:
            content = gameState.characterNames[gameState.players[gameState.actingPlayer].characterId - 1] + "获得桌面上的牌";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 15:
            content = gameState.characterNames[gameState.players[gameState.targetPlayer].characterId - 1] + "必需过牌两次";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }

    // 绘制对话框
    GraphicsUtil.drawRect(GameCanvas.graphics, x, y, w, h, 4668981);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 1, y + 1, w - 1, h - 1, 15650671);
    GraphicsUtil.drawRect(GameCanvas.graphics, x + 3, y + 3, w - 6, h - 6, 11687213);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 4, y + 4, w - 7, h - 7, 13856585);

    // 绘制内容
    switch (gameState.dialogType) {
      case 1:
      case 6: {
        GraphicsUtil.drawOutlinedText(GameCanvas.graphics, content, 120, y + 6, 15856442, 8599592, 17);
        int optionWidth = GraphicsUtil.font.stringWidth("是");
        int optionX = ((240 - optionWidth) >> 1) - 5;
        int optionY = y + 6 + GraphicsUtil.fontHeight + 2;
        // The highlight moves down one option row of fontHeight + 6 per cursor step. Its width is
        // the width of the first option plus 10.
        int selectedOffset = gameState.messageCursor * (2 + GraphicsUtil.fontHeight + 2 + 2);
        // 选中项的高亮框
        GraphicsUtil.drawRect(GameCanvas.graphics, optionX, optionY + selectedOffset, optionWidth + 10, GraphicsUtil.fontHeight + 4, 15650671);
        GraphicsUtil.fillRect(GameCanvas.graphics, optionX + 1, optionY + 1 + selectedOffset, optionWidth + 10 - 1, GraphicsUtil.fontHeight + 4 - 1, 8599592);
        GraphicsUtil.drawOutlinedText(GameCanvas.graphics, "是", 120, optionY + 2, 16777215, 8599592, 17);
        GraphicsUtil.drawOutlinedText(GameCanvas.graphics, "否", 120, optionY + 2 + GraphicsUtil.fontHeight + 2 + 2 + 2, 16777215, 8599592, 17);
        return;
      }
      case 2:
        for (int i = 0; i < gameState.messageLines[0].length; i++) {
          GraphicsUtil.drawOutlinedText(GameCanvas.graphics, gameState.messageLines[0][i], 120, y + 6 + i * GraphicsUtil.fontHeight, 15856442, 8599592, 17);
        }
        return;
      case 3:
        drawTextList(3);
        return;
      case 4:
      case 5:
        GraphicsUtil.drawOutlinedText(GameCanvas.graphics, content, 120, y + 6, 15856442, 8599592, 17);
        return;
      case 7:
        // The highlight row follows messageCursor in 17-px steps, the same pitch as the name rows
        // below.
        GraphicsUtil.drawRect(GameCanvas.graphics, x + 6 + 3, y + 6 + gameState.messageCursor * 17, 53, 17, 15650671);
        GraphicsUtil.fillRect(GameCanvas.graphics, x + 6 + 3 + 1, y + 6 + gameState.messageCursor * 17 + 1, 52, 16, 8599592);
        // 可选的玩家与不可选的玩家使用不同的图片
        for (byte player = 1; player < gameState.playerCount; player++) {
          // Each opponent's name is cut from a 13-px row at characterId - 1. canTarget decides
          // between the strip in slot 2 and the one in slot 3, using player 0's mask at
          // targetMaskIndex.
          if (gameState.canTarget(gameState.players[0].targetMasks[gameState.targetMaskIndex], player)) {
            GraphicsUtil.drawRegion(GameCanvas.graphics, nameTextImages[2], x + 8 + 3, y + 6 + 2 + (player - 1) * 17, 0, (gameState.players[player].characterId - 1) * 13, 49, 13);
          } else {
            GraphicsUtil.drawRegion(GameCanvas.graphics, nameTextImages[3], x + 8 + 3, y + 6 + 2 + (player - 1) * 17, 0, (gameState.players[player].characterId - 1) * 13, 49, 13);
          }
        }
        return;
      case 8:
        GraphicsUtil.drawRect(GameCanvas.graphics, x + 6 + 3, y + 6 + gameState.messageCursor * 17, 53, 17, 15650671);
        GraphicsUtil.fillRect(GameCanvas.graphics, x + 6 + 3 + 1, y + 6 + gameState.messageCursor * 17 + 1, 52, 16, 8599592);
        for (int i = 0; i < 2; i++) {
          GraphicsUtil.drawRegion(GameCanvas.graphics, textWordImage, x + 8 + 3, y + 6 + 2 + i * 17, 0, i * 13, 49, 13);
        }
        return;
      case 9:
        // 标题图片
        switch (gameState.eventType) {
          case 2: {
            int labelRow;
            // Title rows 2 to 5 of textWordImage are chosen by whether the player (seat 0) is the
            // one involved.
            if (gameState.targetPlayer == 0) {
              labelRow = 4;
            } else {
              labelRow = 2;
            }
            GraphicsUtil.drawRegion(GameCanvas.graphics, textWordImage, 95, y + 5, 0, labelRow * 13, 49, 13);
            break;
          }
          case 6:
          case 7: {
            int labelRow;
            if (gameState.actingPlayer == 0) {
              labelRow = 4;
            } else {
              labelRow = 2;
            }
            GraphicsUtil.drawRegion(GameCanvas.graphics, textWordImage, 95, y + 5, 0, labelRow * 13, 49, 13);
            break;
          }
          case 9:
          case 10:
          case 14: {
            int topRow;
            int bottomRow;
            if (gameState.actingPlayer == 0) {
              topRow = 3;
              bottomRow = 4;
            } else {
              topRow = 5;
              bottomRow = 2;
            }
            GraphicsUtil.drawRegion(GameCanvas.graphics, textWordImage, 95, y + 5, 0, topRow * 13, 49, 13);
            GraphicsUtil.drawRegion(GameCanvas.graphics, textWordImage, 95, y + 68, 0, bottomRow * 13, 49, 13);
            break;
          }
          default:
            break;
        }
        switch (gameState.eventType) {
          case 1:
          case 3:
          case 4:
          case 5:
          case 8:
          case 11:
          case 12:
          case 13:
          case 15:
            GraphicsUtil.drawOutlinedText(GameCanvas.graphics, content, 120, y + 6, 15856442, 8599592, 17);
            return;
          case 2:
          case 6:
          case 7: {
            // Cards are 26 px wide with 3-px gaps, so n cards span 29n - 3. For example, 3 cards
            // span 84 and start at x 78.
            int rowWidth = gameState.eventCards.length * 26 + (gameState.eventCards.length - 1) * 3;
            for (int i = 0; i < gameState.eventCards.length; i++) {
              drawCard(gameState.eventCards[i], ((240 - rowWidth) >> 1) + i * 29, y + 28);
            }
            return;
          }
          case 9:
          case 14: {
            // Two rows are drawn: the other side's cards at y + 20 and eventCards at y + 83.
            // eventCards must be at least as long as otherEventCards.
            int rowWidth = gameState.otherEventCards.length * 26 + (gameState.otherEventCards.length - 1) * 3;
            for (int i = 0; i < gameState.otherEventCards.length; i++) {
              drawCard(gameState.otherEventCards[i], ((240 - rowWidth) >> 1) + i * 29, y + 20);
              drawCard(gameState.eventCards[i], ((240 - rowWidth) >> 1) + i * 29, y + 83);
            }
            return;
          }
          case 10:
            if (gameState.mode == 1) {
              int rowWidth = gameState.resultCards.length * 26 + (gameState.resultCards.length - 1) * 3;
              for (int i = 0; i < gameState.resultCards.length; i++) {
                drawCard(gameState.otherEventCards[i], ((240 - rowWidth) >> 1) + i * 29, y + 20);
                drawCard(gameState.resultCards[i], ((240 - rowWidth) >> 1) + i * 29, y + 83);
              }
              return;
            }
            if (gameState.mode == 2) {
              // 牌重叠排列
              int rowWidth = gameState.resultCards.length * 11 + 15;
              for (int i = 0; i < gameState.resultCards.length; i++) {
                drawCard(gameState.otherEventCards[i], ((240 - rowWidth) >> 1) + i * 11, y + 20);
                drawCard(gameState.resultCards[i], ((240 - rowWidth) >> 1) + i * 11, y + 83);
              }
            }
            return;
          default:
            return;
        }
      default:
        break;
    }
  }


  // ========== 玩家槽位绘制 ==========
  private void drawPlayerSlot(int seat, int showBid) {
    if (!gameState.biddingShown && !gameState.bidsShown) return;

    int slotX = 0, slotY = 0, arrowX = 0;
    int transform = 0;

    // 根据槽位确定坐标
    switch (seat) {
      case 0: // 左下
        slotX = 70; slotY = 230; arrowX = 57;
        break;
      case 1: // 右上（翻转）
        // Right-hand seats use transform 8192 for the pointer and place it at x 160. Left-hand
        // seats use x 57.
        slotX = 122; slotY = 77; arrowX = 160; transform = 8192;
        break;
      case 2: // 左上
        slotX = 70; slotY = 77; arrowX = 57;
        break;
      case 3: // 右下（翻转）
        slotX = 122; slotY = 230; arrowX = 160; transform = 8192;
        break;
      default:
        break;
    }

    // 绘制框架
    drawFrame(slotX, slotY, 48, 35);

    // 绘制标记或叫分
    if (showBid == 0) {
      GraphicsUtil.drawRegion(GameCanvas.graphics, uiWord1Image, slotX + 18, slotY + 12, 66, 0, 12, 13);
    } else if (gameState.players[gameState.currentTurn].bid > 0) {
      GraphicsUtil.drawRegion(GameCanvas.graphics, uiWord2Image, slotX + 10, slotY + 11, (gameState.players[gameState.currentTurn].bid - 1) * 13, 0, 13, 13);
      GraphicsUtil.drawRegion(GameCanvas.graphics, uiWord2Image, slotX + 24, slotY + 11, 65, 0, 13, 13);
    } else {
      GraphicsUtil.drawRegion(GameCanvas.graphics, uiWord2Image, slotX + 11, slotY + 11, 39, 0, 26, 13);
    }

    // 绘制箭头
    GraphicsUtil.drawImage(GameCanvas.graphics, speakArrowImage, arrowX, slotY + 35 - 6, transform);
  }

  // ========== 框架绘制 ==========
  private void drawFrame(int x, int y, int width, int height) {
    // Corners are 12 px, so width and height must be at least 24. For the 48x35 slot frame the inner area
    // is 24x11.
    int innerW = width - 24;
    int innerH = height - 24;

    // The corners come from the top and bottom speech pieces, mirrored by 8192 on the right. Each
    // edge is a dark outer line with a light line inside it, and five fills cover the centre and
    // the edge bands.
    GraphicsUtil.drawImage(GameCanvas.graphics, speakTopImage, x, y);
    GraphicsUtil.drawImage(GameCanvas.graphics, speakBottomImage, x, y + 12 + innerH);
    GraphicsUtil.drawImage(GameCanvas.graphics, speakTopImage, x + 12 + innerW, y, 8192);
    GraphicsUtil.drawImage(GameCanvas.graphics, speakBottomImage, x + 12 + innerW, y + 12 + innerH, 8192);
    GraphicsUtil.drawLine(GameCanvas.graphics, x, y + 12, x, y + 12 + innerH - 1, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 1, y + 12, x + 1, y + 12 + innerH - 1, 16634979);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 12 + innerW + 12 - 1, y + 12, x + 12 + innerW + 12 - 1, y + 12 + innerH - 1, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 12 + innerW + 12 - 2, y + 12, x + 12 + innerW + 12 - 2, y + 12 + innerH - 1, 16634979);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 12, y, x + 12 + innerW - 1, y, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 12, y + 1, x + 12 + innerW - 1, y + 1, 16634979);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 12, y + 12 + innerH + 12 - 1, x + 12 + innerW - 1, y + 12 + innerH + 12 - 1, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, x + 12, y + 12 + innerH + 12 - 2, x + 12 + innerW - 1, y + 12 + innerH + 12 - 2, 16634979);

    GraphicsUtil.fillRect(GameCanvas.graphics, x + 12, y + 12, innerW, innerH, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 12, y + 2, innerW, 10, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 12, y + 12 + innerH, innerW, 10, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 2, y + 12, 10, innerH, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 12 + innerW, y + 12, 10, innerH, 16314554);
  }

  /**
   * Loads the intro and prompt images. An IOException stops at the failing file and leaves it and
   * every later image null.
   */
  private void loadLogoImages() {
    try {
      logoMImage = Image.createImage("/logo_m.png");
      logoSImage = Image.createImage("/logo_s.png");
      logoCImage = Image.createImage("/logo_c.png");
      logoBackgroundImage = Image.createImage("/logo_bg.png");
      logoT1Image = Image.createImage("/logo_t1.png");
      logoT2Image = Image.createImage("/logo_t2.png");
      logoUpImage = Image.createImage("/logo_up.png");
      logoMiddleImage = Image.createImage("/logo_middle.png");
      logoDownImage = Image.createImage("/logo_down.png");
      backdropImage = Image.createImage("/box.png");
      return;
    } catch (IOException e) {
      return;
    }
  }

	/**
	 * Draws screen 3. An active dialog shows the scene and boards and returns early. The open
	 * skill menu shows the skill list. Otherwise the table, cards, sprites, markers, speech,
	 * dialogs, cut-in and results are drawn. Full-screen effects and soft keys then go on top.
	 */
	private void drawBattleScreen() {
		if (gameState.dialogActive) {
			GraphicsUtil.drawImage(graphics, mapBackgroundImage, 0, 0);
			// Subtraction binds tighter than the shift, so this centres the image. For example, a
			// 200-pixel-wide desk gives x = 20.
			GraphicsUtil.drawImage(graphics, mapDeskImage, 240 - mapDeskImage.getWidth() >> 1, 138);
			drawDialogBoards();
			return;
		}
		if (gameState.skillMenuOpen) {
			GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 346151);
			GraphicsUtil.drawImage(graphics, skillSideImage, 0, 0);
			GraphicsUtil.drawImage(graphics, boardBottomImage, 0, 225);
			GraphicsUtil.drawOutlinedText(graphics, "\u8bf7\u9009\u62e9\u6280\u80fd", 120, 19 - (GraphicsUtil.lineHeight >> 1), 15856442, 8599592, 17);
			// Skill ids start at 1, so an id of 0 would index skillIconImages at -1.
			int skill = gameState.players[0].skills[gameState.skillCursor] - 1;
			GraphicsUtil.drawImage(graphics, skillTableImage, 5, 47);
			GraphicsUtil.drawImage(graphics, skillIconImages[skill], 9, 55);
			// The energy bar is energy * 76 / 10 px wide, so energy 10 fills 76 px and energy 5
			// fills 38.
			GraphicsUtil.fillRect(graphics, 13, 169, gameState.players[0].energy * 76 / 10, 9, 11397375);
			for (int k = 0; k < gameState.players[0].skillPoints; ++k)
				GraphicsUtil.drawImage(graphics, skillUiPointImage, 49 + (k << 4), 182);
			GraphicsUtil.drawImage(graphics, skillCursorImage, 113, 63 + gameState.skillCursor * 22);
			for (byte j = 0; j < gameState.players[0].skills.length; ++j) {
				if (gameState.canUseSkill((byte) 0, j))
					GraphicsUtil.drawRegion(graphics, enabledBarImage, 120, 69 + j * 22, 0, (gameState.players[0].skills[j] - 1) * 13, 54, 13);
				else
					GraphicsUtil.drawRegion(graphics, disabledBarImage, 120, 69 + j * 22, 0, (gameState.players[0].skills[j] - 1) * 13, 54, 13);
				// Each row also shows the cost of that skill in two digits at the right edge, 22
				// px per row like the cursor.
				GraphicsUtil.drawDigits(graphics, numberImage, gameState.players[0].skillCosts[j], 215, 71 + j * 22, 7, 9, 0, false, 2);
			}
			// skillUnlocked is indexed by menu row (skillCursor), while the icons and word strips
			// are indexed by skill id.
			if (!gameState.skillUnlocked[gameState.skillCursor]) {
				GraphicsUtil.drawOutlinedText(graphics, "尚未获得此技能", gameState.listTextX, gameState.listTextY - (GraphicsUtil.lineHeight >> 1), 15856442, 8599592, 0);
			} else {
				// scroll arrow blinks while more description lines follow
				if (listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.lineHeight < (gameState.listTexts[gameState.listIndex]).length * GraphicsUtil.lineHeight) {
					int frameX = 0;
					if (gameState.tick % 5 == 0)
						frameX = 14;
					GraphicsUtil.drawRegion(graphics, dialogButtonImage, 209, 276, frameX, 0, 14, 14);
				}
				drawTextList(4);
			}
			drawDialog(150);
		} else {
			GraphicsUtil.drawImage(graphics, mapBackgroundImage, 0, 0);
			int left;
			int spacing;
			// Mode 1 places the HUD at x 26 and spaces the bottom cards 25 px apart. Mode 2 moves
			// it to x 6 and overlaps the bottom cards at 11 px.
			if (gameState.mode == 1) {
				left = 26;
				spacing = 25;
			} else {
				left = 6;
				spacing = 11;
			}
			GraphicsUtil.drawImage(graphics, uiBoard1Image, left, 0);
			GraphicsUtil.drawRegion(graphics, uiWord1Image, left + 25, 7, 0, 0, 26, 13);
			GraphicsUtil.drawRegion(graphics, uiWord1Image, left + 75, 7, 26, 0, 26, 13);
			GraphicsUtil.drawDigits(graphics, numberImage, gameState.baseStake, left + 53, 9, 7, 9, 1, false, 0);
			GraphicsUtil.drawDigits(graphics, numberImage, gameState.currentBid, left + 103, 9, 7, 9, 1, false, 0);
			// During phases 1 to 3 the bottom cards show their backs until bottomCardsRevealed is
			// set. From phase 4 on their faces are always shown.
			switch (gameState.battlePhase) {
				case 1:
				case 2:
				case 3:
					if (!gameState.bottomCardsRevealed) {
						for (int k = 0; k < gameState.bottomCards.length; ++k)
							GraphicsUtil.drawImage(graphics, cardBackImage, left + 125 + k * spacing, 0);
						break;
					}
					for (int k = 0; k < gameState.bottomCards.length; ++k)
						drawCard(gameState.bottomCards[k], left + 125 + k * spacing, 0);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					for (int k = 0; k < gameState.bottomCards.length; ++k)
						drawCard(gameState.bottomCards[k], left + 125 + k * spacing, 0);
					break;
				default:
					break;
			}
			int ownCards;
			int rightCards;
			int leftCards;
			int topCards = 0;
			// While dealing (phase 1), hand sizes come from dealtCount, so stacks and hands grow
			// card by card.
			if (gameState.battlePhase == 1) {
				ownCards = gameState.players[0].dealtCount;
				rightCards = gameState.players[1].dealtCount;
				leftCards = gameState.players[2].dealtCount;
				if (gameState.mode == 2)
					topCards = gameState.players[3].dealtCount;
			} else {
				ownCards = gameState.players[0].cardCount;
				rightCards = gameState.players[1].cardCount;
				leftCards = gameState.players[2].cardCount;
				if (gameState.mode == 2)
					topCards = gameState.players[3].cardCount;
			}
			GraphicsUtil.drawImage(graphics, mapDeskImage, 240 - mapDeskImage.getWidth() >> 1, 138);
			// Opponent counts are capped at 20 for both the stack picture and the numbers on the
			// side panels.
			if (rightCards > 20)
				rightCards = 20;
			if (leftCards > 20)
				leftCards = 20;
			if (rightCards > 0) {
				if (rightCards > 20)
					rightCards = 20;
				// Up to 10 cards, the stack is a slice of cardNpcImage that grows 2 px per card.
				// For example, 4 cards give a 30x13 slice at source offset 12, drawn at y 188.
				// From 11 to 20 cards, two whole images are overlapped.
				int stackHeight = (rightCards << 1) + 5;
				int width = 24 + (rightCards - 1 << 1);
				int height = 7 + (rightCards - 1 << 1);
				if (rightCards < 11) {
					GraphicsUtil.drawRegion(graphics, cardNpcImage, 168 - rightCards, 240 - (stackHeight >> 1) - 46, 10 - rightCards << 1, 10 - rightCards << 1, width, height, 8192);
				} else if (rightCards < 21) {
					GraphicsUtil.drawImage(graphics, cardNpcImage, 168 - (rightCards - 10 << 1) - (20 - rightCards), 240 - (stackHeight >> 1) - 46, 8192);
					GraphicsUtil.drawImage(graphics, cardNpcImage, 168 - (20 - rightCards), 240 - ((20 - rightCards << 1) + 5 >> 1) - 46, 8192);
				}
			}
			if (leftCards > 0) {
				if (leftCards > 20)
					leftCards = 20;
				int stackHeight = (leftCards << 1) + 5;
				int width = 24 + (leftCards - 1 << 1);
				int height = 7 + (leftCards - 1 << 1);
				if (leftCards < 11) {
					GraphicsUtil.drawRegion(graphics, cardNpcImage, 30 + (20 - leftCards), 240 - (stackHeight >> 1) - 46, 0, 10 - leftCards << 1, width, height);
				} else if (leftCards < 21) {
					GraphicsUtil.drawImage(graphics, cardNpcImage, 30 + (leftCards - 10 << 1) + (20 - leftCards), 240 - (stackHeight >> 1) - 46);
					GraphicsUtil.drawImage(graphics, cardNpcImage, 30 + (20 - leftCards), 240 - ((20 - leftCards << 1) + 5 >> 1) - 46);
				}
			}
			// Each item is drawn, stepped, and given the action matching its player's status: 0 →
			// 1, 1 → 2, 2 → 3 or 4 at random, 3 → 0. setAction runs only when the action differs
			// from the current one.
			for (int k = 0; k <= items.length - 1; ++k) {
				ItemSprite item;
				if ((item = items[k]) != null) {
					int x = item.x;
					int y = item.y;
					item.anim.draw(x, y, item.flags[0], item.flags[1], item.frame);
					item.update(false);
					int action = 0;
					switch (gameState.players[item.index].status) {
						case 0:
							action = 1;
							break;
						case 1:
							action = 2;
							break;
						case 2:
							if (GraphicsUtil.random(2) == 0) {
								action = 3;
								break;
							}
							action = 4;
							break;
						case 3:
							action = 0;
							break;
						default:
							break;
					}
					if (item.action != action)
						item.setAction(action, 1);
				}
			}
			GraphicsUtil.drawImage(graphics, uiBoard2Image, 203, 26, 8192);
			GraphicsUtil.drawDigits(graphics, numberImage, rightCards, 220, 34, 7, 9, 1, false, 1);
			GraphicsUtil.drawRegion(graphics, uiWord1Image, 228, 34, 53, 2, 10, 9);
			GraphicsUtil.drawImage(graphics, uiBoard2Image, 0, 26);
			GraphicsUtil.drawDigits(graphics, numberImage, leftCards, 9, 34, 7, 9, 1, false, 1);
			GraphicsUtil.drawRegion(graphics, uiWord1Image, 17, 34, 53, 2, 10, 9);
			if (gameState.mode == 2) {
				// Mode 2 adds a fourth panel on the right at y 160 for seat 3.
				int panelX = 240 - uiBoard2Image.getWidth();
				GraphicsUtil.drawImage(graphics, uiBoard2Image, panelX, 160, 8192);
				GraphicsUtil.drawDigits(graphics, numberImage, topCards, panelX + 19, 168, 7, 9, 1, false, 1);
				GraphicsUtil.drawRegion(graphics, uiWord1Image, panelX + 27, 168, 53, 2, 10, 9);
				if (gameState.showStatus)
					for (int k = 0; k < gameState.players[3].skillPoints; ++k)
						GraphicsUtil.drawImage(graphics, skillPointImage, panelX + 11 + k * 9, 185);
			}
			if (gameState.showStatus) {
				for (int k = 0; k < gameState.players[1].skillPoints; ++k)
					GraphicsUtil.drawImage(graphics, skillPointImage, 239 - skillPointImage.getWidth() - k * 9, 51);
				for (int k = 0; k < gameState.players[2].skillPoints; ++k)
					GraphicsUtil.drawImage(graphics, skillPointImage, 1 + k * 9, 51);
			}
			switch (gameState.battlePhase) {
				case 1: {
					int deckX = 120 - cardDealImage.getWidth() / 2;
					int dx = 0;
					int dy = 0;
					int layers;
					if (gameState.mode == 1) {
						// The deck shows one extra layer per 10 units of cardsLeftToDeal in mode 1, or per
						// 20 otherwise. Each layer sits 2 pixels higher, so cardsLeftToDeal 54 in mode 1
						// draws 6 images.
						layers = cardsLeftToDeal / 10;
					} else {
						layers = cardsLeftToDeal / 20;
					}
					// dealSeat picks the seat the card currently being dealt flies toward.
					switch (dealSeat) {
						case 0:
							dy = 30;
							dx = -10;
							break;
						case 1:
							dx = 45;
							break;
						case 2:
							dx = -45;
							break;
						case 3:
							dx = 45;
							dy = 30;
							break;
						default:
							break;
					}
					// The flying card is drawn at the deck base, shifted by the dealSeat offsets.
					// The loop then stacks layers + 1 deck images 2 px apart.
					GraphicsUtil.drawImage(graphics, cardDealImage, deckX + dx, dy + 192);
					for (int k = 0; k < layers + 1; ++k)
						GraphicsUtil.drawImage(graphics, cardDealImage, deckX, 192 - (k << 1));
					break;
				}
				case 3:
					if (!gameState.effectPlaying) {
						if (!gameState.bidFinished && gameState.currentTurn == 0) {
							// Bid buttons are 38 px wide and share a border, so n buttons span 37n
							// + 1 and start at 100 minus half of that. With currentBid 1, options
							// 0, 2 and 3 show, spanning 112 and starting at x 44.
							int totalWidth = gameState.bidOptionCount * 38 - (gameState.bidOptionCount - 1);
							int shown = 0;
							// option 0 is always offered, higher bids only above the current one
							for (int option = 0; option < 4; ++option) {
								if (option == 0 || option > gameState.currentBid) {
									int x = 100 - (totalWidth >> 1) + shown * 37;
									GraphicsUtil.drawImage(graphics, uiBoard3Image, x, 168);
									if (option > 0) {
										GraphicsUtil.drawRegion(graphics, uiWord2Image, x + 6, 174, (option - 1) * 13, 0, 13, 13);
										GraphicsUtil.drawRegion(graphics, uiWord2Image, x + 20, 174, 65, 0, 13, 13);
									} else {
										GraphicsUtil.drawRegion(graphics, uiWord2Image, x + 6, 174, 39, 0, 26, 13);
									}
									// The arrow sits above the button whose option equals
									// selectedSlot.
									if (gameState.selectedSlot == option)
										GraphicsUtil.drawImage(graphics, arrowImage, x + 10, 152);
									++shown;
								}
							}
							break;
						}
						// On another seat's turn, that seat's bid frame is drawn when
						// showBidChoice is set.
						if (gameState.showBidChoice)
							drawPlayerSlot(gameState.currentTurn, 1);
					}
					break;
				case 5:
					if (gameState.activeSeat != -1)
						drawPlayerSlot(gameState.activeSeat, 0);
					break;
				default:
					break;
			}
			if (ownCards > 20) {
				// hand is split into two rows, the upper one holds cards beyond the twentieth
				int upperWidth = (ownCards - 20) * 11 + 15;
				for (int k = 20; k < ownCards; ++k) {
					int y;
					// Selected cards are raised 5 px, to y 260 instead of 265.
					if (gameState.selectedCards != null && gameState.selectedCards[k]) {
						y = 260;
					} else {
						y = 265;
					}
					drawCard(gameState.players[0].cards[k], 237 - upperWidth + (k - 20) * 11, y - 18);
				}
				for (int k = 0; k < 20; ++k) {
					int y;
					if (gameState.selectedCards != null && gameState.selectedCards[k]) {
						y = 260;
					} else {
						y = 265;
					}
					drawCard(gameState.players[0].cards[k], 2 + k * 11, y);
				}
				int lift = 0;
				// The arrow rises 5 px more when the card under it is selected.
				if (gameState.selectedCards != null && gameState.selectedCards[gameState.selectedSlot])
					lift = -5;
				// The hand arrow shows only on the player's own turn in phase 5, while nothing is
				// waiting and the results are hidden.
				if (!gameState.waiting && gameState.currentTurn == 0 && gameState.battlePhase == 5 && !gameState.showResults) {
					if (gameState.selectedSlot > 19) {
						GraphicsUtil.drawImage(graphics, arrowImage, 237 - upperWidth + (gameState.selectedSlot - 20) * 11 - 2, lift + 265 - 33);
					} else {
						GraphicsUtil.drawImage(graphics, arrowImage, 2 + gameState.selectedSlot * 11 - 2, lift + 265 - 15);
					}
				}
			} else {
				// A single row is centred. For example, 17 cards span 17 * 11 + 15 = 202 and start
				// at x 19.
				int handWidth = ownCards * 11 + 15;
				for (int k = 0; k < ownCards; ++k) {
					int y;
					if (gameState.selectedCards != null && gameState.selectedCards[k]) {
						y = 260;
					} else {
						y = 265;
					}
					drawCard(gameState.players[0].cards[k], (240 - handWidth >> 1) + k * 11, y);
				}
				int lift = 0;
				if (gameState.selectedCards != null && gameState.selectedCards[gameState.selectedSlot])
					lift = -5;
				if (!gameState.waiting && gameState.currentTurn == 0 && gameState.battlePhase == 5 && !gameState.showResults)
					GraphicsUtil.drawImage(graphics, arrowImage, (240 - handWidth >> 1) + gameState.selectedSlot * 11 - 2, lift + 265 - 15);
			}
			switch (gameState.landlordSeat) {
				case 0:
					GraphicsUtil.drawImage(graphics, lordImage, 110, 303);
					break;
				case 1:
					GraphicsUtil.drawImage(graphics, lordImage, 221, 53);
					break;
				case 2:
					GraphicsUtil.drawImage(graphics, lordImage, 0, 53);
					break;
				case 3:
					GraphicsUtil.drawImage(graphics, lordImage, 106, 32);
					break;
				default:
					break;
			}
			if (gameState.showStatus) {
				// A pass mark shows for a seat that passed, and for every seat except leadSeat
				// once allPassed is set.
				if (gameState.players[0].passed || (gameState.allPassed && gameState.leadSeat != 0))
					GraphicsUtil.drawImage(graphics, skillBanImage, 112, 220);
				if (gameState.players[1].passed || (gameState.allPassed && gameState.leadSeat != 1))
					GraphicsUtil.drawImage(graphics, skillBanImage, 195, 150);
				if (gameState.players[2].passed || (gameState.allPassed && gameState.leadSeat != 2))
					GraphicsUtil.drawImage(graphics, skillBanImage, 30, 150);
				if (gameState.mode == 2 && (
						gameState.players[3].passed || (gameState.allPassed && gameState.leadSeat != 3)))
					GraphicsUtil.drawImage(graphics, skillBanImage, 112, 130);
			}
			if (gameState.playedSeat != -1 && gameState.playedCards != null) {
				// Played cards overlap at 11 px and are placed by seat: centred for seat 0,
				// right-aligned to 210 for seats 1 and 3, at x 30 for seat 2.
				int width = (gameState.playedCards).length * 11 + 15;
				int x = 0;
				int y = 0;
				switch (gameState.playedSeat) {
					case 0:
						x = 240 - width >> 1;
						y = 185;
						break;
					case 1:
						x = 210 - width;
						y = 150;
						break;
					case 2:
						x = 30;
						y = 150;
						break;
					case 3:
						x = 210 - width;
						y = 185;
						break;
					default:
						break;
				}
				for (int k = 0; k < (gameState.playedCards).length; ++k)
					drawCard(gameState.playedCards[k], x + k * 11, y);
				if (gameState.showPlayedValue) {
					int align = 0;
					switch (gameState.playedSeat) {
						case 0:
							x = 120;
							align = 1;
							break;
						case 1:
							x = 210;
							align = 2;
							break;
						case 2:
							x = 30;
							align = 0;
							break;
						case 3:
							x = 120;
							align = 1;
							break;
						default:
							break;
					}
					// The value floats upward as updateGame raises valueOffset to 10, by up to 5
					// px.
					GraphicsUtil.drawDigits(graphics, numberImage, gameState.playedValue, x, y - (gameState.valueOffset >> 1), 7, 9, 0, true, align);
				}
			}
			if (gameState.speechVisible && gameState.speechReady) {
				String[] lines = gameState.speechLines;
				byte seat = gameState.speechSeat;
				if (gameState.speechVisible && gameState.speechReady) {
					int x = 0;
					int baseY = 0;
					// The bubble is 20 px taller than its lines and grows upward from a bottom
					// edge fixed at baseY + 35. For example, 2 lines of 16 px give height 52 and
					// top = baseY - 17.
					int height = lines.length * GraphicsUtil.lineHeight + 20;
					int pointerX = 0;
					int transform = 0;
					switch (seat) {
						case 0:
							x = 70;
							baseY = 230;
							pointerX = 57;
							break;
						case 1:
							x = 78;
							baseY = 77;
							pointerX = 160;
							transform = 8192;
							break;
						case 2:
							x = 70;
							baseY = 77;
							pointerX = 57;
							break;
						case 3:
							x = 78;
							baseY = 230;
							pointerX = 160;
							transform = 8192;
							break;
						default:
							break;
					}
					int top = baseY - (height - 35);
					drawFrame(x, top, 92, height);
					for (int k = 0; k < lines.length; ++k)
						GraphicsUtil.drawText(graphics, lines[k], x + 10, top + 10 + k * GraphicsUtil.lineHeight, 0, 0);
					GraphicsUtil.drawImage(graphics, speakArrowImage, pointerX, top + height - 6, transform);
				}
			}
			// Event dialogs are drawn at y 100 and all other dialogs at y 150.
			if (gameState.dialogType == 9) {
				drawDialog(100);
			} else {
				drawDialog(150);
			}
			if (gameState.effectPending) {
				// A pending effect of type 1 or 2 ends once the bomb effect (type 12) finishes.
				// Its action is reset, GameState is told, and the bomb effect and its image are
				// removed before the loop stops.
				switch (gameState.effectType) {
					case 1:
					case 2:
						for (int k = 0; k < effects.length; ++k) {
							if (effects[k].type == 12 && effects[k].finished) {
								effects[k].setAction(0, -1);
								gameState.clearEffect();
								removeBombEffect(12);
								break;
							}
						}
						break;
					default:
						break;
				}
			}
			if (gameState.effectPlaying) {
				int x;
				// cutInFrame 1 to 7 steps left 24 pixels from 213, so code 3 gives 165. Codes 8 to
				// 14 stay at 45, and codes above 14 move 50 pixels left per step. The actor image
				// is drawn only below code 11.
				if (cutInFrame <= 7) {
					x = 213 - (cutInFrame - 1) * 24;
				} else if (cutInFrame == 8) {
					x = 45;
				} else if (cutInFrame == 9) {
					x = 45;
				} else if (cutInFrame <= 14) {
					x = 45;
				} else {
					x = 40 - (cutInFrame - 14) * 50;
				}
				// The icon and its offsets are looked up by cutInSkill - 1.
				if (cutInFrame < 11)
					GraphicsUtil.drawImage(graphics, skillIconImages[gameState.cutInSkill - 1], x + 32 + skillIconOffsetX[gameState.cutInSkill - 1], 125 + skillIconOffsetY[gameState.cutInSkill - 1]);
			}
			// resultsPanelOffset acts as the results panel's offset from the right edge, so growing it
			// slides the panel in.
			int panelX = 240 - resultsPanelOffset;
			if (gameState.showResults) {
				GraphicsUtil.drawImage(graphics, scoreBoardImage, panelX, 80);
				if (gameState.battlePhase == 7) {
					// Word row 32 is chosen when a seat other than 0 wins and that seat is the
					// landlord or the landlord is seat 0. Every other outcome uses row 0.
					if (gameState.winningSeat != 0 && (gameState.winningSeat == gameState.landlordSeat || gameState.landlordSeat == 0)) {
						GraphicsUtil.drawRegion(graphics, scoreWordImage, panelX + 75, 68, 0, 32, 91, 32);
					} else {
						GraphicsUtil.drawRegion(graphics, scoreWordImage, panelX + 75, 68, 0, 0, 91, 32);
					}
				}
				// One 23-px row per player: the name strip, then base score, bonus and total. A
				// nonzero bonus and a negative total are drawn with the sign flag.
				for (int k = 0; k < gameState.playerCount; ++k) {
					GraphicsUtil.drawRegion(graphics, nameTextImages[2], panelX + 16, 125 + k * 23, 0, (gameState.players[k].characterId - 1) * 13, 49, 13);
					GraphicsUtil.drawDigits(graphics, numberImage, gameState.players[k].baseScore, panelX + 92, 128 + k * 23, 7, 9, 0, false, 1);
					if (gameState.players[k].bonus != 0) {
						GraphicsUtil.drawDigits(graphics, numberImage, gameState.players[k].bonus, panelX + 144, 128 + k * 23, 7, 9, 0, true, 1);
					} else {
						GraphicsUtil.drawDigits(graphics, numberImage, gameState.players[k].bonus, panelX + 144, 128 + k * 23, 7, 9, 0, false, 1);
					}
					if (gameState.players[k].total < 0) {
						GraphicsUtil.drawDigits(graphics, numberImage, gameState.players[k].total, panelX + 195, 128 + k * 23, 7, 9, 0, true, 1);
					} else {
						GraphicsUtil.drawDigits(graphics, numberImage, gameState.players[k].total, panelX + 195, 128 + k * 23, 7, 9, 0, false, 1);
					}
				}
			}
		}
		// full-screen effects cover everything else and advance their own animation
		for (int i = 0; i <= effects.length - 1; ++i) {
			Effect effect;
			if ((effect = effects[i]) != null && effect.flags[3]) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				int x = effect.x;
				int y = effect.y;
				// An effect whose level image was dropped reloads it by type before it is drawn.
				if (effect.anim.image == null)
					effect.anim.reloadImage(effect.type);
				effect.anim.draw(x, y, effect.flags[0], effect.flags[1], effect.frame);
				if (effect.frame != -1 && effect.tick >= 0) {
					effect.tick++;
					if (effect.tick >= effect.anim.getDuration(effect.action, effect.step)) {
						effect.step++;
						if (effect.step >= effect.anim.stepCounts[effect.action]) {
							effect.step = 0;
							effect.finished = true;
						}
						// Masking with 0xFF keeps the frame number in 0..255 even if getFrame
						// yields a negative value.
						effect.frame = effect.anim.getFrame(effect.action, effect.step) & 0xFF;
						effect.tick = 0;
					}
				}
				// flags[3] is cleared first, so the end is handled once. Types 11 and 12 end
				// without a callback, and every other type calls onEffectEnd.
				if (effect.finished) {
					effect.flags[3] = false;
					if (effect.type != 12 && effect.type != 11)
						gameState.onEffectEnd();
				}
			}
		}
		drawSoftKeys();
	}

    // Draws the role or scene selection screen
    private void drawFreeModeSelect() {
        GraphicsUtil.drawImage(graphics, freeBackgroundImage, 0, 0);
        int arrowBaseX = 0;
        // Cursor 0 makes the role column active and cursor 1 the scene column. The inactive column
        // is still drawn at rest.
        if (gameState.cursor == 0) {
            arrowBaseX = 0;
            GraphicsUtil.drawOutlinedText(graphics, "请选择角色", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A, 0x833828, 17);
            if (!slidingNext && !slidingPrev) {
                // At rest, roleSlots[1] is drawn at the upper slot 2, roleSlots[3] at the lower
                // slot 8, and the chosen roleSlots[2] at the middle slot 5.
                int k = roleSlots[1];
                GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[2], roleOffsetY[k] + slotOffsetY[2], roleSrcX[k], 0, roleWidths[k], 110);
                k = roleSlots[3];
                GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[8], roleOffsetY[k] + slotOffsetY[8], roleSrcX[k], 0, roleWidths[k], 110);
                k = roleSlots[2];
                // At rest, role entry 0 in the centre slot comes from freeMapImage at height 71,
                // not from freeRoleImage at height 110. While sliding, entry 0 is always taken
                // from freeRoleImage.
                if (k == 0) {
                    GraphicsUtil.drawRegion(graphics, freeMapImage, roleOffsetX[k] + slotOffsetX[5], roleOffsetY[k] + slotOffsetY[5], roleSrcX[k], 0, roleWidths[k], 71);
                } else {
                    GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[5], roleOffsetY[k] + slotOffsetY[5], roleSrcX[k], 0, roleWidths[k], 110);
                }
            } else {
                // While slidingNext is set, set entries 0 to 3 go to the first slide
                // positions. Slide step 1 uses the 0/3/6/9 positions and slide step 2 uses
                // 1/4/7/10. Slide step 3 falls back to the resting positions.
                if (slidingNext) {
                    if (slideStep == 1) {
                        int k = roleSlots[0];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[0], roleOffsetY[k] + slotOffsetY[0], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[3], roleOffsetY[k] + slotOffsetY[3], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[9], roleOffsetY[k] + slotOffsetY[9], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[6], roleOffsetY[k] + slotOffsetY[6], roleSrcX[k], 0, roleWidths[k], 110);
                    } else if (slideStep == 2) {
                        int k = roleSlots[0];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[1], roleOffsetY[k] + slotOffsetY[1], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[4], roleOffsetY[k] + slotOffsetY[4], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[10], roleOffsetY[k] + slotOffsetY[10], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[7], roleOffsetY[k] + slotOffsetY[7], roleSrcX[k], 0, roleWidths[k], 110);
                    } else if (slideStep == 3) {
                        int k = roleSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[2], roleOffsetY[k] + slotOffsetY[2], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[8], roleOffsetY[k] + slotOffsetY[8], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[5], roleOffsetY[k] + slotOffsetY[5], roleSrcX[k], 0, roleWidths[k], 110);
                    }
                }
                // While slidingPrev is set, set entries 1 to 4 are drawn instead, and the two
                // in-between position sets are swapped compared with the slidingNext
                // branch. If both flags are set, both blocks draw.
                if (slidingPrev) {
                    if (slideStep == 1) {
                        int k = roleSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[1], roleOffsetY[k] + slotOffsetY[1], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[4], roleOffsetY[k] + slotOffsetY[4], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[4];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[10], roleOffsetY[k] + slotOffsetY[10], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[7], roleOffsetY[k] + slotOffsetY[7], roleSrcX[k], 0, roleWidths[k], 110);
                    } else if (slideStep == 2) {
                        int k = roleSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[0], roleOffsetY[k] + slotOffsetY[0], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[3], roleOffsetY[k] + slotOffsetY[3], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[4];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[9], roleOffsetY[k] + slotOffsetY[9], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[6], roleOffsetY[k] + slotOffsetY[6], roleSrcX[k], 0, roleWidths[k], 110);
                    } else if (slideStep == 3) {
                        int k = roleSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[2], roleOffsetY[k] + slotOffsetY[2], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[8], roleOffsetY[k] + slotOffsetY[8], roleSrcX[k], 0, roleWidths[k], 110);
                        k = roleSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[5], roleOffsetY[k] + slotOffsetY[5], roleSrcX[k], 0, roleWidths[k], 110);
                    }
                }
            }
            // Source row 71 of freeMapImage holds the scene pictures for the side slots and row 0
            // the one for the middle slot.
            int k = sceneSlots[1];
            GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[2], sceneBaseY[k] + slotOffsetY[2], sceneSrcX[k], 71, sceneWidths[k], 71);
            k = sceneSlots[3];
            GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[8], sceneBaseY[k] + slotOffsetY[8], sceneSrcX[k], 71, sceneWidths[k], 71);
            k = sceneSlots[2];
            GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[5], sceneBaseY[k] + slotOffsetY[5], sceneSrcX[k], 0, sceneWidths[k], 71);
            // characterIndex is 1-based; 0 means no role is chosen and no stats line is drawn.
            if (gameState.characterIndex != 0) {
                int role = gameState.characterIndex - 1;
                GraphicsUtil.drawOutlinedText(graphics, gameState.roleNames[role] + "  " + gameState.roleWins[role]
                        + "胜  " + gameState.roleLosses[role] + "负  " + gameState.roleScores[role]
                        + "分", 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A, 0x833828, 17);
            }
        } else if (gameState.cursor == 1) {
            // arrowBaseX 124 moves the blinking arrows beside the scene column.
            arrowBaseX = 124;
            GraphicsUtil.drawOutlinedText(graphics, "请选择场景", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A, 0x833828, 17);
            if (!slidingNext && !slidingPrev) {
                int k = sceneSlots[1];
                GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[2], sceneBaseY[k] + slotOffsetY[2], sceneSrcX[k], 71, sceneWidths[k], 71);
                k = sceneSlots[3];
                GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[8], sceneBaseY[k] + slotOffsetY[8], sceneSrcX[k], 71, sceneWidths[k], 71);
                k = sceneSlots[2];
                GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[5], sceneBaseY[k] + slotOffsetY[5], sceneSrcX[k], 0, sceneWidths[k], 71);
            } else {
                if (slidingNext) {
                    if (slideStep == 1) {
                        int k = sceneSlots[0];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[0], sceneBaseY[k] + slotOffsetY[0], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[3], sceneBaseY[k] + slotOffsetY[3], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[9], sceneBaseY[k] + slotOffsetY[9], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[6], sceneBaseY[k] + slotOffsetY[6], sceneSrcX[k], 71, sceneWidths[k], 71);
                    } else if (slideStep == 2) {
                        int k = sceneSlots[0];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[1], sceneBaseY[k] + slotOffsetY[1], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[4], sceneBaseY[k] + slotOffsetY[4], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[10], sceneBaseY[k] + slotOffsetY[10], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[7], sceneBaseY[k] + slotOffsetY[7], sceneSrcX[k], 71, sceneWidths[k], 71);
                    } else if (slideStep == 3) {
                        int k = sceneSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[2], sceneBaseY[k] + slotOffsetY[2], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[8], sceneBaseY[k] + slotOffsetY[8], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[5], sceneBaseY[k] + slotOffsetY[5], sceneSrcX[k], 71, sceneWidths[k], 71);
                    }
                }
                if (slidingPrev) {
                    if (slideStep == 1) {
                        int k = sceneSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[1], sceneBaseY[k] + slotOffsetY[1], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[4], sceneBaseY[k] + slotOffsetY[4], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[4];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[10], sceneBaseY[k] + slotOffsetY[10], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[7], sceneBaseY[k] + slotOffsetY[7], sceneSrcX[k], 71, sceneWidths[k], 71);
                    } else if (slideStep == 2) {
                        int k = sceneSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[0], sceneBaseY[k] + slotOffsetY[0], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[3], sceneBaseY[k] + slotOffsetY[3], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[4];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[9], sceneBaseY[k] + slotOffsetY[9], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[6], sceneBaseY[k] + slotOffsetY[6], sceneSrcX[k], 71, sceneWidths[k], 71);
                    } else if (slideStep == 3) {
                        int k = sceneSlots[1];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[2], sceneBaseY[k] + slotOffsetY[2], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[3];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[8], sceneBaseY[k] + slotOffsetY[8], sceneSrcX[k], 71, sceneWidths[k], 71);
                        k = sceneSlots[2];
                        GraphicsUtil.drawRegion(graphics, freeMapImage, sceneBaseX[k] - slotOffsetX[5], sceneBaseY[k] + slotOffsetY[5], sceneSrcX[k], 71, sceneWidths[k], 71);
                    }
                }
            }
            int k = roleSlots[1];
            GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[2], roleOffsetY[k] + slotOffsetY[2], roleSrcX[k], 0, roleWidths[k], 110);
            k = roleSlots[3];
            GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[8], roleOffsetY[k] + slotOffsetY[8], roleSrcX[k], 0, roleWidths[k], 110);
            k = roleSlots[2];
            if (k == 0) {
                GraphicsUtil.drawRegion(graphics, freeMapImage, roleOffsetX[k] + slotOffsetX[5], roleOffsetY[k] + slotOffsetY[5], roleSrcX[k], 0, roleWidths[k], 71);
            } else {
                GraphicsUtil.drawRegion(graphics, freeRoleImage, roleOffsetX[k] + slotOffsetX[5], roleOffsetY[k] + slotOffsetY[5], roleSrcX[k], 0, roleWidths[k], 110);
            }
            // stageIndex is 1-based; 0 means nothing is shown under the carousel.
            if (gameState.stageIndex != 0) {
                GraphicsUtil.drawOutlinedText(graphics, gameState.sceneNames[gameState.stageIndex - 1], 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A, 0x833828, 17);
            }
        }
        // The arrows move 2 px outward every fifth tick, on either side of the active column.
        int arrowShift = 0;
        if (gameState.tick % 5 == 0) {
            arrowShift = 2;
        }
        GraphicsUtil.drawImage(graphics, freeArrowImage, arrowBaseX + 6 - arrowShift, 122, 8192);
        GraphicsUtil.drawImage(graphics, freeArrowImage, arrowBaseX + 92 + arrowShift, 122);
        if (listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.fontHeight < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.fontHeight) {
            int frameX = 0;
            // Alternates between the two 14-pixel frames at x 0 and x 14 of dialogButtonImage.
            if (gameState.tick % 5 == 0) {
                frameX = 14;
            }
            GraphicsUtil.drawRegion(graphics, dialogButtonImage, 207, 274, frameX, 0, 14, 14);
        }
        drawTextList(6);
        drawSoftKeys();
    }

    /**
     * Draws mapBackgroundImage full screen, centres mapDeskImage horizontally at y 138, then draws the
     * board panels over both.
     */
    private void drawDialogScene() {
        GraphicsUtil.drawImage(graphics, mapBackgroundImage, 0, 0);
        GraphicsUtil.drawImage(graphics, mapDeskImage, 240 - mapDeskImage.getWidth() >> 1, 138);
        drawDialogBoards();
    }

    /**
     * Copies the buffer drawn on the previous call to the screen, then clears the buffer and draws
     * the current state into it. What appears therefore lags one repaint behind the state.
     */
    public final void paint(Graphics screen) {
        screen.setColor(0);
        screen.fillRect(0, 0, 240, 320);
        screen.drawImage(this.backBuffer, 0, 0, 0);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Screens are drawn only while GameState2.isUnlocked returns false. Otherwise the buffer
        // stays black after the clear above.
        if (!GameState2.isUnlocked()) {
            if (this.hidden) {
                GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                // Because - binds tighter than >>, (320 - fontHeight) >> 1 centres the single line
                // vertically.
                GraphicsUtil.drawOutlinedText(graphics, "\u6682\u505c\u4e2d\uff0c5\u952e\u7ee7\u7eed", 120, 320 - GraphicsUtil.fontHeight >> 1, 15856442, 8599592, 17);
            } else {
                switch (GameState.screen) {
                    case 0: {
                        // Screen 0 steps through subScreen. 0 draws a prompt with soft keys, 1
                        // runs the frame-counted intro, and 4 moves on to screen 2.
                        switch (gameState.subScreen) {
                            case 0: {
                                GraphicsUtil.drawBackground(graphics, this.backdropImage, 0, 0);
                                GraphicsUtil.drawOutlinedText(graphics, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 276, 15856442, 8599592, 17);
                                drawSoftKeys();
                                break;
                            }
                            case 1: {
                                GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0);
								int logoY = 131;
                                GraphicsUtil.drawImage(graphics, this.logoBackgroundImage, 0, 0);
                                // Intro sequence keyed on animFrame, which starts at -5. Frames -5
                                // to 4 draw three images together at logoY. logoY is 131 except on
                                // frames 2, 3 and 4, where it drops to 133, 143 and 146. On frame
                                // 5 only the icon drawn above appears. Later frames swap among the
                                // pieces at fixed positions.
                                if (this.animFrame < 5) {
                                    if (this.animFrame == 2) {
										logoY = 133;
                                    } else if (this.animFrame == 3) {
										logoY = 143;
                                    } else if (this.animFrame == 4) {
										logoY = 146;
                                    }
                                    GraphicsUtil.drawImage(graphics, this.logoMImage, 44, logoY);
                                    GraphicsUtil.drawImage(graphics, this.logoT1Image, 97, logoY + 7);
                                    GraphicsUtil.drawImage(graphics, this.logoT2Image, 148, logoY + 7);
                                } else if (this.animFrame > 5) {
                                    if (this.animFrame != 6 && this.animFrame != 10) {
                                        if (this.animFrame == 7) {
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 95, 122);
                                        } else if (this.animFrame == 8) {
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 95, 123);
                                        } else if (this.animFrame == 11) {
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 95, 122);
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 147, 123);
                                        } else if (this.animFrame == 12) {
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 95, 122);
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 147, 123);
                                        } else if (this.animFrame == 13) {
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 147, 123);
                                        } else if (this.animFrame == 14) {
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 43, 122);
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 95, 123);
                                        } else if (this.animFrame == 15) {
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 95, 122);
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 147, 123);
                                        } else if (this.animFrame == 16) {
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 95, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 147, 122);
                                        } else if (this.animFrame == 17) {
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 147, 123);
                                        } else if (this.animFrame == 18) {
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 43, 122);
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 95, 123);
                                        } else if (this.animFrame == 19) {
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 141);
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 147, 123);
                                        } else if (this.animFrame == 20) {
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 138);
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 147, 122);
                                        } else if (this.animFrame == 21) {
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 134);
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 147, 123);
                                        } else if (this.animFrame == 22) {
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 43, 122);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                        } else if (this.animFrame == 23) {
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 147, 123);
                                        } else if (this.animFrame == 24) {
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 129);
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 147, 122);
                                        } else if (this.animFrame == 25) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 146);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 147, 123);
                                        } else if (this.animFrame == 26) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 143);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                        } else if (this.animFrame == 27) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 133);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoDownImage, 147, 123);
                                        } else if (this.animFrame == 28) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMiddleImage, 147, 122);
                                        } else if (this.animFrame == 29) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 127);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoUpImage, 147, 123);
                                        } else if (this.animFrame == 30) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 129);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                        } else if (this.animFrame == 31) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoSImage, 149, 151);
                                        } else if (this.animFrame == 32) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoSImage, 149, 148);
                                        } else if (this.animFrame == 33) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoSImage, 149, 141);
                                        } else if (this.animFrame == 34) {
											// The music is stopped on frame 34 only.
											GameState.stopMusic();
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoSImage, 149, 134);
                                        } else if (this.animFrame < 40) {
                                            GraphicsUtil.drawImage(graphics, this.logoCImage, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoMImage, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.logoSImage, 149, 136);
                                        } else {
                                            // Past frame 39 the counter restarts at 0 and
                                            // sub-screen 4 takes over on the next paint.
                                            this.animFrame = 0;
                                            gameState.subScreen = 4;
                                        }
                                    } else {
                                        GraphicsUtil.drawImage(graphics, this.logoDownImage, 95, 123);
                                    }
                                }
                                // The intro advances one frame per paint, not per update.
                                this.animFrame++;
                                break;
                            }
                            case 4: {
                                // subScreen is reset first so that a later return to screen 0
                                // starts at its first prompt again. The switch to screen 2 comes
                                // before the transition starts and the music stops.
                                gameState.subScreen = 0;
								this.updateStage((byte) 2);
								this.startTransition(6, true);
								GameState.stopMusic();
								gameState.loadMusic((byte) 1);
								GameState.playMusic();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    // Steps the actors, then shows the prompt once the type-14 actor is in action
                    // 1. updateGame switches it to action 1 after its first run finishes.
                    case 1: {
                        updateActors();
						for (int i = 0; i < actors.length; i++) {
							if (actors[i].type == 14) {
								if (actors[i].action == 1) {
                                    graphics.setClip(0, 0, 240, 320);
                                    GraphicsUtil.drawTextOutline(graphics, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f", 120, 275, 16776959, 2, 17);
                                    GraphicsUtil.drawShadedText(graphics, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f", 120, 275, 15292160, 16567134, 4, 17);
								}
								break;
							}
						}
						break;
                    }
                    case 2: {
                        GraphicsUtil.drawImage(graphics, this.menuBackImage, 0, 0);
                        int offsetX = 0;
                        if (gameState.tick % 5 == 0) {
                            offsetX = 2;
                        }
                        GraphicsUtil.fillRect(graphics, 0, 272, 240, 22, 0);
                        // The two cover arrows use transforms 90 and 270 and move 2 px outward
                        // every fifth tick.
                        GraphicsUtil.drawImage(graphics, this.coverArrowImage, 65 - offsetX, 275, 90);
                        GraphicsUtil.drawImage(graphics, this.coverArrowImage, offsetX + 156, 275, 270);
                        String[] gameMenu = {"\u5f00\u59cb\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u8bbe\u7f6e\u6e38\u620f", "\u79ef\u5206\u6392\u884c", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
                        // Outline pass first, then the fill at the same spot. Because >> binds
                        // looser than -, 272 + (22 - fontHeight >> 1) centres the text in the 22
                        // px strip. With fontHeight 16 that is y = 275. cursor must stay within
                        // the seven entries.
                        GraphicsUtil.drawTextOutline(graphics, gameMenu[gameState.cursor], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 16776959, 2, 17);
                        // Entry 1 is shaded in a single colour, and every other entry in the
                        // two-colour shade.
                        if (gameState.cursor == 1) {
                            GraphicsUtil.drawShadedText(graphics, gameMenu[gameState.cursor], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 16711680, 16711680, 4, 17);
                        } else {
                            GraphicsUtil.drawShadedText(graphics, gameMenu[gameState.cursor], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 12806667, 7946760, 4, 17);
                        }
						graphics.setClip(0, 0, 240, 320);
                        break;
                    }
                    case 3: {
                        this.drawBattleScreen();
                        break;
                    }
                    case 4: {
                        if (gameState.confirmShown) {
                            for (int i = 0; i < gameState.listTexts[0].length; i++) {
                                // The text block ends fontHeight + 10 px above the vertical
                                // centre. Each line is centred at x 120.
                                GraphicsUtil.drawText(graphics, gameState.listTexts[0][i], 120, (320 - GraphicsUtil.fontHeight >> 1) - 10 - GraphicsUtil.fontHeight - gameState.listTexts[0].length * GraphicsUtil.fontHeight + i * GraphicsUtil.fontHeight, 12698378, 17);
                            }
                            drawSoftKeys();
                        } else {
                            GraphicsUtil.drawImage(graphics, this.menuBackImage, 0, 0);
                            // The mode word image is drawn before the top and bottom boards, so
                            // the boards cover its edges.
                            graphics.drawImage(this.modeWordImage, 120, this.boardTopImage.getHeight() + 5, 17);
                            GraphicsUtil.drawImage(graphics, this.boardTopImage, 0, 0);
                            GraphicsUtil.drawImage(graphics, this.boardBottomImage, 0, this.boardTopImage.getHeight() + 5 + this.modeWordImage.getHeight() - this.boardBottomImage.getHeight());
                            GraphicsUtil.drawImage(graphics, this.cloudImage, 0, 320 - this.cloudImage.getHeight());
                            GraphicsUtil.drawImage(graphics, this.cloudImage, 240 - this.cloudImage.getWidth(), 320 - this.cloudImage.getHeight(), 8192);
                            GraphicsUtil.drawText(graphics, "\u9009\u62e9\u6a21\u5f0f", 122, this.boardTopImage.getHeight() / 2 - (GraphicsUtil.fontHeight >> 1), 0, 17);
                            GraphicsUtil.drawOutlinedText(graphics, "\u9009\u62e9\u6a21\u5f0f", 120, this.boardTopImage.getHeight() / 2 - (GraphicsUtil.fontHeight >> 1) - 3, 16766571, 3943168, 17);
                            int dx, dy, dx2, dy2, leftTransform, rightTransform;
                            // confirming mirrors the two rows: the star images change sides and
                            // the left and right arrow transforms swap.
                            if (!gameState.confirming) {
                                // Row one's board is aligned to the right margin of the word image
                                // and row two's to its left margin. They sit one fifth and three
                                // fifths of the height difference below the top board, and
                                // confirming swaps the two x positions.
                                dx = 240 - (240 - this.modeWordImage.getWidth()) / 2 - this.selectModeBoardImage.getWidth();
                                dy = this.boardTopImage.getHeight() + 5 + (this.modeWordImage.getHeight() - this.boardBottomImage.getHeight()) / 5;
                                dx2 = (240 - this.modeWordImage.getWidth()) / 2;
                                dy2 = this.boardTopImage.getHeight() + 5 + (this.modeWordImage.getHeight() - this.boardBottomImage.getHeight()) / 5 * 3;
                                leftTransform = 270;
                                rightTransform = 90;
                            } else {
                                dx = (240 - this.modeWordImage.getWidth()) / 2;
                                dy = this.boardTopImage.getHeight() + 5 + (this.modeWordImage.getHeight() - this.boardBottomImage.getHeight()) / 5;
                                dx2 = 240 - (240 - this.modeWordImage.getWidth()) / 2 - this.selectModeBoardImage.getWidth();
                                dy2 = this.boardTopImage.getHeight() + 5 + (this.modeWordImage.getHeight() - this.boardBottomImage.getHeight()) / 5 * 3;
                                rightTransform = 270;
                                leftTransform = 90;
                            }
                            String[] menuItems = {"\u5355\u5e45\u6a21\u5f0f", "\u53cc\u5e45\u6a21\u5f0f", "\u5267\u60c5\u6a21\u5f0f", "\u81ea\u7531\u6a21\u5f0f", "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb"};
                            GraphicsUtil.drawImage(graphics, this.selectModeBoardImage, dx, dy);
                            graphics.setFont(GraphicsUtil.font);
                            // Without confirming, mode picks item 0 or 1 and stageMode picks
                            // item 2 or 3, so both must be 1 or 2. With confirming, the fixed
                            // items 4 and 5 are shown instead.
                            GraphicsUtil.drawOutlinedText(graphics, menuItems[!gameState.confirming ? gameState.mode - 1 : 4], dx + 30, dy + this.selectModeBoardImage.getHeight() / 2 - GraphicsUtil.font.getHeight() / 2, 16777215, 0, 0);
                            GraphicsUtil.drawImage(graphics, this.selectModeBoardImage, dx2, dy2, 8192);
                            GraphicsUtil.drawOutlinedText(graphics, menuItems[!gameState.confirming ? gameState.stageMode - 1 + 2 : 5], dx2 + 30, dy2 + this.selectModeBoardImage.getHeight() / 2 - GraphicsUtil.font.getHeight() / 2, 16777215, 0, 0);
                            // The arrows mark the row chosen by cursor. Any cursor other
                            // than 0 or 1 leaves them based at 0, 0.
                            int offsetX = 0;
                            int offsetY = 0;
                            int blink = 0;
                            if (gameState.cursor == 0) {
                                offsetX = dx;
                                offsetY = dy;
                            } else if (gameState.cursor == 1) {
                                offsetX = dx2;
                                offsetY = dy2;
                            }
                            if (gameState.tick % 5 == 0) {
                                blink = 2;
                            }
                            if (gameState.cursor == 0) {
                                GraphicsUtil.drawImage(graphics, this.arrowImage, offsetX + 24 - blink - 10, offsetY + this.selectModeBoardImage.getHeight() / 2 - this.arrowImage.getHeight() / 2, leftTransform);
                                // The right arrow's x adds the label's character count times the
                                // width of one wide glyph, plus the arrow width.
                                GraphicsUtil.drawImage(graphics, this.arrowImage, offsetX + 24 + blink - 10 + menuItems[!gameState.confirming ? gameState.stageMode - 1 + 2 : 5].length() * GraphicsUtil.font.stringWidth("\u738b") + this.arrowImage.getWidth(), offsetY + this.selectModeBoardImage.getHeight() / 2 - this.arrowImage.getHeight() / 2, rightTransform);
                            } else {
                                GraphicsUtil.drawImage(graphics, this.arrowImage, offsetX + 24 - blink - 10, offsetY + this.selectModeBoardImage.getHeight() / 2 - this.arrowImage.getHeight() / 2, leftTransform);
                                GraphicsUtil.drawImage(graphics, this.arrowImage, offsetX + 24 + blink - 10 + menuItems[!gameState.confirming ? gameState.stageMode - 1 + 2 : 5].length() * GraphicsUtil.font.stringWidth("\u738b") + this.arrowImage.getWidth(), offsetY + this.selectModeBoardImage.getHeight() / 2 - this.arrowImage.getHeight() / 2, rightTransform);
                            }
                            // more text below: blinking scroll marker
                            if (this.listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.fontHeight < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.fontHeight) {
                                int blinkX = 0;
                                if (gameState.tick % 5 == 0) {
                                    blinkX = 14;
                                }
                                GraphicsUtil.drawRegion(graphics, this.dialogButtonImage, 207, 244, blinkX, 0, 14, 14);
                            }
                            this.drawTextList(5);
                            drawSoftKeys();
                        }
                        break;
                    }
                    case 5: {
                        // Locked and unlocked slots come from different strips. Each slot is a
                        // 49x13 cell at y = stageIndex * 13 in its strip.
                        if (gameState.stageList[gameState.stageIndex].unlocked) {
                            GraphicsUtil.drawRegion(graphics, this.nameTextImages[0], 98, 292, 0, gameState.stageIndex * 13, 49, 13);
                        } else {
                            GraphicsUtil.drawRegion(graphics, this.nameTextImages[1], 98, 292, 0, gameState.stageIndex * 13, 49, 13);
                        }

                        switch (gameState.subState) {
                            case 1: {
                                int y = -79;
                                if (this.animStep <= 4) {
                                    // Slide for dialogBoardImage. Steps 0 to 4 move it down 40 px
                                    // each, from -79 to 81. Steps 5 and 17 hold at 81, and steps 6
                                    // to 16 sit at 90, a small dip. Steps 18 to 21 move it back up
                                    // through 81, 41, 1 and -39. Any later step leaves it at -79.
                                    y = -79 + this.animStep * 40;
                                } else if (this.animStep <= 17) {
                                    if (this.animStep != 5 && this.animStep != 17) {
                                        y = 90;
                                    } else {
                                        y = 81;
                                    }
                                } else if (this.animStep <= 21) {
                                    y = 81 - (this.animStep - 18) * 40;
                                }
                                GraphicsUtil.drawImage(graphics, this.dialogBoardImage, 0, y);
                                break;
                            }
                            case 2: {
                                // The chapter text dialog sits at y 80, with its blinking continue
                                // button at 197, 162.
                                this.drawDialog(80);
                                int blinkX = 0;
                                if (gameState.tick % 5 == 0) {
                                    blinkX = 14;
                                }
                                GraphicsUtil.drawRegion(graphics, this.dialogButtonImage, 197, 162, blinkX, 0, 14, 14);
                                break;
                            }
                            case 4:
                                this.drawDialog(90);
                                break;
                            default:
                                break;
                        }
                        // When dialogActive is set, the board panels replace the soft keys.
                        if (gameState.dialogActive) {
                            this.drawDialogBoards();
                        } else {
                            drawSoftKeys();
                        }
                        break;
                    }
                    case 6: {
                        this.drawFreeModeSelect();
                        break;
                    }
                    case 8: {
                        GraphicsUtil.drawImage(graphics, this.elseTableImage, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawOutlinedText(graphics, "\u4e3b\u83dc\u5355", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // Items from index 1 are centred vertically in rows fontHeight + 10 apart,
                        // plus 13. With 5 items and fontHeight 16 there are 4 rows and top = (320
                        // - 104 >> 1) + 13 = 121.
                        int top = (320 - (GraphicsUtil.fontHeight + 10) * (gameState.pauseItems.length - 1) >> 1) + 13;
                        // cursor is clamped here during paint because item 0 is skipped, and a
                        // cursor of 0 would highlight nothing.
                        if (gameState.cursor < 1) {
                            gameState.cursor = 1;
                        }
                        for (int i = 1; i < gameState.pauseItems.length; i++) {
                            int color;
                            int outline;
                            if (gameState.cursor == i) {
                                color = 16777215;
                                outline = 0;
                            } else {
                                color = 15856442;
                                outline = 8599592;
                            }
                            GraphicsUtil.drawOutlinedText(graphics, gameState.pauseItems[i], 120, top + (i - 1) * (GraphicsUtil.fontHeight + 10), color, outline, 17);
                        }
                        break;
                    }
                    case 9: {
                        GraphicsUtil.drawImage(graphics, this.elseTableImage, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawOutlinedText(graphics, "\u6e38\u620f\u8bbe\u7f6e", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        String[] labels = {"\u58f0\u97f3", "\u53d1\u8a00", "\u63d0\u793a", "\u6280\u80fd"};
                        String[] values = {"\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed"};
                        // Same layout for the four settings: with fontHeight 16 the first row is
                        // at 121. Labels are right-aligned at 100 and values left-aligned at 140.
                        int top = (320 - (GraphicsUtil.fontHeight + 10) * labels.length >> 1) + 13;
                        if (GameState.soundEnabled) {
                            values[0] = "\u5f00\u542f";
                        }
                        if (gameState.speechEnabled) {
                            values[1] = "\u5f00\u542f";
                        }
                        if (gameState.hintsEnabled) {
                            values[2] = "\u5f00\u542f";
                        }
                        if (gameState.skillsEnabled) {
                            values[3] = "\u5f00\u542f";
                        }
                        for (int i = 0; i < 4; i++) {
                            int color;
                            int outline;
                            if (gameState.cursor == i) {
                                color = 16777215;
                                outline = 0;
                            } else {
                                color = 15856442;
                                outline = 8599592;
                            }
                            GraphicsUtil.drawOutlinedText(graphics, labels[i], 100, top + i * (GraphicsUtil.fontHeight + 10), color, outline, 24);
                            GraphicsUtil.drawOutlinedText(graphics, values[i], 140, top + i * (GraphicsUtil.fontHeight + 10), color, outline, 0);
                        }
                        break;
                    }
                    case 10: {
                        GraphicsUtil.drawImage(graphics, this.elseTableImage, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawOutlinedText(graphics, "\u6e38\u620f\u5e2e\u52a9", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        this.drawTextList(1);
                        break;
                    }
                    case 11: {
                        GraphicsUtil.drawImage(graphics, this.elseTableImage, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawOutlinedText(graphics, "\u6e38\u620f\u5173\u4e8e", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        this.drawTextList(2);
                        break;
                    }
                    case 12: {
                        String loadingText = "";
                        // The dots cycle every three ticks. tick also drives the stage switch
                        // below.
                        switch (gameState.tick % 3) {
                            case 0:
                                loadingText = "\u8f7d\u5165\u4e2d.";
                                break;
                            case 1:
                                loadingText = "\u8f7d\u5165\u4e2d... .";
                                break;
                            case 2:
                                loadingText = "\u8f7d\u5165\u4e2d... ...";
                                break;
                            default:
                                break;
                        }
                        // Ticks 2 to 19 only redraw the loading dialog while updateGame does the
                        // loading work at ticks 2, 6, 10 and 14. At tick 20, battle state 3 is
                        // requested once no transition is running.
                        switch (gameState.tick) {
                            // Tick 1 waits for actors[0] to finish, then jumps straight to tick 2
                            // and removes the actors of type 13.
                            case 1: {
                                updateActors();
                                if (actors[0].finished) {
                                    gameState.tick = 2;
                                    removeActor((short) 13);
                                }
                                break;
                            }
                            case 2:
                            case 6:
                            case 8:
                            case 10:
                            case 14:
                                this.drawDialog(100);
                                GraphicsUtil.drawOutlinedText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 3:
                            case 7:
                            case 11:
                            case 12:
                            case 15:
                                this.drawDialog(100);
                                GraphicsUtil.drawOutlinedText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 4:
                            case 5:
                            case 9:
                            case 13:
                                this.drawDialog(100);
                                GraphicsUtil.drawOutlinedText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 16:
                            case 17:
                                this.drawDialog(100);
                                GraphicsUtil.drawOutlinedText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 18:
                            case 19:
                                this.drawDialog(100);
                                GraphicsUtil.drawOutlinedText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 20:
                                this.drawDialog(100);
                                GraphicsUtil.drawOutlinedText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                if (!this.isTransitioning) {
                                    this.setState((byte) 3);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 13: {
                        GraphicsUtil.drawImage(graphics, this.elseTableImage, 0, 0);
                        GraphicsUtil.drawOutlinedText(graphics, "\u79ef\u5206\u6392\u884c", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        drawSoftKeys();
                        // The two high scores are drawn around the vertical centre, each title one
                        // line above its value.
                        GraphicsUtil.drawOutlinedText(graphics, "\u5267\u60c5\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 - (GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 255, 16777215, 17);
                        GraphicsUtil.drawOutlinedText(graphics, String.valueOf(gameState.storyHighScore), 120, 160 - (GraphicsUtil.fontHeight >> 1), 255, 16777215, 17);
                        GraphicsUtil.drawOutlinedText(graphics, "\u81ea\u7531\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 + GraphicsUtil.fontHeight, 255, 16777215, 17);
                        GraphicsUtil.drawOutlinedText(graphics, String.valueOf(gameState.freeHighScore), 120, 160 + 2 * GraphicsUtil.fontHeight, 255, 16777215, 17);
                        break;
                    }
                    case 14:
                        this.drawDialogScene();
                        break;
                    case 15:
                        this.drawDialogScene();
                        break;
                    case 16: {
                        GraphicsUtil.drawImage(graphics, this.elseTableImage, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawOutlinedText(graphics, "\u5f00\u542f\u5b9d\u76d2", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // Same layout as the main menu, but the highlight follows menuIndex, a
                        // field of this canvas, rather than state.cursor.
                        int top = (320 - (GraphicsUtil.fontHeight + 10) * this.menuLabels.length >> 1) + 13;
                        for (int i = 0; i < this.menuLabels.length; i++) {
                            int color;
                            int outline;
                            if (this.menuIndex == i) {
                                color = 16777215;
                                outline = 0;
                            } else {
                                color = 15856442;
                                outline = 8599592;
                            }
                            GraphicsUtil.drawOutlinedText(graphics, this.menuLabels[i], 120, top + i * (GraphicsUtil.fontHeight + 10), color, outline, 17);
                        }
                        break;
                    }
                    case 17: {
                        // The background is loaded on first use and freed by updateStage when
                        // screen 17 or 18 is left.
                        if (this.confirmBackgroundImage == null) {
                            this.confirmBackgroundImage = GraphicsUtil.loadImage("wlb_Beck");
                        }
                        GraphicsUtil.drawImage(graphics, this.confirmBackgroundImage, 0, 0);
                        drawSoftKeys();
                        int textY = 160 - GraphicsUtil.fontHeight;
                        GraphicsUtil.drawOutlinedText(graphics, "\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355?", 120, textY, 15856442, 8599592, 17);
                        GraphicsUtil.drawOutlinedText(graphics, "\u786e\u5b9a", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
                        GraphicsUtil.drawOutlinedText(graphics, "\u53d6\u6d88", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
                        break;
                    }
                    case 18: {
                        if (this.confirmBackgroundImage == null) {
                            this.confirmBackgroundImage = GraphicsUtil.loadImage("wlb_Beck");
                        }
                        GraphicsUtil.drawImage(graphics, this.confirmBackgroundImage, 0, 0);
                        drawSoftKeys();
                        int textY = 160 - GraphicsUtil.fontHeight;
                        GraphicsUtil.drawOutlinedText(graphics, "\u786e\u8ba4\u9000\u51fa\u6e38\u620f?", 120, textY, 15856442, 8599592, 17);
                        GraphicsUtil.drawOutlinedText(graphics, "\u786e\u5b9a", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
                        GraphicsUtil.drawOutlinedText(graphics, "\u53d6\u6d88", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
                        break;
                    }
                    // The exit prompt screen, entered straight from main menu entry 6, which loads
                    // backdropImage from /bk.png.
                    case 86: {
						GraphicsUtil.fillScreen(graphics, 0);
						GraphicsUtil.drawImage(graphics, this.backdropImage, 0, 0);
                        switch (this.exitDialogStep) {
                            case 0: {
                                TextUtil.drawOutlinedText(graphics, "\u786e\u8ba4\u9000\u51fa\uff1f", -1, 320 - GraphicsUtil.fontHeight >> 1, 16777215, 0, 20);
                                TextUtil.drawFooter(graphics, "\u662f", "\u5426");
                                break;
                            }
                            case 1: {
								graphics.drawImage(this.backdropImage, 0, 0, 20);
								TextUtil.drawOutlinedText(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1, (320 - GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 16777215, 0, 20);
								TextUtil.drawOutlinedText(graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1, 320 - GraphicsUtil.fontHeight >> 1, 16777215, 0, 20);
								TextUtil.drawOutlinedText(graphics, "gamechannel.example", -1, (320 - GraphicsUtil.fontHeight >> 1) + GraphicsUtil.fontHeight, 16777215, 0, 20);
								TextUtil.drawFooter(graphics, "\u786e\u5b9a", "\u9000\u51fa");
                                break;
                            }
                            case 2: {
								GraphicsUtil.drawBackground(graphics, this.backdropImage, 0, 0);
								TextUtil.drawOutlinedText(graphics, "\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f", -1, (320 - GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 16777215, 0, 20);
								TextUtil.drawOutlinedText(graphics, "\u9891\u9053\u5e76\u9000\u51fa\u6e38", -1, 320 - GraphicsUtil.fontHeight >> 1, 16777215, 0, 20);
								TextUtil.drawOutlinedText(graphics, "\u620f\u5417\uff1f", -1, (320 - GraphicsUtil.fontHeight >> 1) + GraphicsUtil.fontHeight, 16777215, 0, 20);
								TextUtil.drawFooter(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // screen transition overlay
                if (this.isTransitioning) {
                    // The overlay is drawn after the screen content, so it covers whatever the
                    // switch above painted. Every pattern scales by transitionTick, and revealing picks
                    // the reversed ramp.
                    switch (this.transitionType) {
                        case 1: {
                            // Horizontal blinds. The screen splits into 320 / bandHeight bands,
                            // so bandHeight must be nonzero. Each band's height grows by bandStep
                            // per transitionTick step. With bandHeight = 32, bandStep = 4 and transitionTick =
                            // 3 that gives 10 bands of 12 px. With revealing the height is
                            // bandHeight minus that value, so the same steps shrink the bands
                            // instead of growing them.
                            int rows = 320 / this.bandHeight;
                            int h;
                            if (this.revealing) {
                                h = this.bandHeight - this.transitionTick * this.bandStep;
                            } else {
                                h = this.transitionTick * this.bandStep;
                            }
                            for (int i = 0; i < rows; i++) {
                                GraphicsUtil.fillRect(graphics, 0, i * this.bandHeight, 240, h, 0);
                            }
                            break;
                        }
                        case 2: {
                            // Column version of the blinds: 240 / columnWidth columns whose width
                            // steps by columnStep. columnWidth must be nonzero.
                            int cols = 240 / this.columnWidth;
                            int w;
                            if (this.revealing) {
                                w = this.columnWidth - this.transitionTick * this.columnStep;
                            } else {
                                w = this.transitionTick * this.columnStep;
                            }
                            for (int i = 0; i < cols; i++) {
                                GraphicsUtil.fillRect(graphics, i * this.columnWidth, 0, w, 320, 0);
                            }
                            break;
                        }
                        case 3: {
                            // Staggered bands. Band i only gets a positive height once transitionTick
                            // passes i, so the bands fill one after another. The shrinking branch
                            // counts from the top, with each centre bandHeight / 2 past its band
                            // start.
                            int rows = 320 / this.bandHeight;
                            if (this.revealing) {
                                int base = this.bandHeight / 2;
                                for (int i = 0; i < rows; i++) {
                                    int rh = this.bandHeight - (this.transitionTick - i) * this.bandStep;
                                    GraphicsUtil.fillRect(graphics, 0, base + i * this.bandHeight - rh / 2, 240, rh, 0);
                                }
                                break;
                            }
                            // The growing branch starts from the bottom band. With bandHeight =
                            // 32 the first centre is y = 304, the next 272, and so on upward. Each
                            // rectangle is centred on its band by subtracting half its height.
                            int base = 320 - this.bandHeight / 2;
                            for (int i = 0; i < rows; i++) {
                                int rh = (this.transitionTick - i) * this.bandStep;
                                GraphicsUtil.fillRect(graphics, 0, base - i * this.bandHeight - rh / 2, 240, rh, 0);
                            }
                            break;
                        }
                        case 4: {
                            int cols = 240 / this.columnWidth;
                            if (this.revealing) {
                                int base = this.columnWidth / 2;
                                for (int i = 0; i < cols; i++) {
                                    int rw = this.columnWidth - (this.transitionTick - i) * this.columnStep;
                                    GraphicsUtil.fillRect(graphics, base + i * this.columnWidth - rw / 2, 0, rw, 320, 0);
                                }
                                break;
                            }
                            // Same stagger for columns, starting at the rightmost column centre,
                            // 240 - columnWidth / 2, and moving left.
                            int base = 240 - this.columnWidth / 2;
                            for (int i = 0; i < cols; i++) {
                                int rw = (this.transitionTick - i) * this.columnStep;
                                GraphicsUtil.fillRect(graphics, base - i * this.columnWidth - rw / 2, 0, rw, 320, 0);
                            }
                            break;
                        }
                        case 5: {
                            int cols = 240 / this.columnWidth;
                            int rows = 320 / this.bandHeight;
                            int colW;
                            int rowH;
                            if (this.revealing) {
                                colW = this.columnWidth - this.transitionTick * this.columnStep;
                                rowH = this.bandHeight - this.transitionTick * this.bandStep;
                            } else {
                                colW = this.transitionTick * this.columnStep;
                                rowH = this.transitionTick * this.bandStep;
                            }
                            // Grid pattern: cols + 1 vertical and rows + 1 horizontal bars centred
                            // on the grid lines, so the outer edges are covered too. With
                            // transitionTick 5, columnStep 3 and bandStep 4 the bars are 15 and 20
                            // px thick.
                            for (int i = 0; i < cols + 1; i++) {
                                GraphicsUtil.fillRect(graphics, -1 + i * this.columnWidth - colW / 2, 0, colW, 320, 0);
                            }
                            for (int i = 0; i < rows + 1; i++) {
                                GraphicsUtil.fillRect(graphics, 0, -1 + i * this.bandHeight - rowH / 2, 240, rowH, 0);
                            }
                            break;
                        }
                        case 6: {
                            int alpha;
                            if (this.revealing) {
                                // Fade overlay. The step is 255 / transitionInTicks in integer
                                // math, so with 10 ticks each tick adds 25 and the last tick
                                // reaches 250, not 255. transitionInTicks must be nonzero. Above
                                // 255 the step becomes 0 and the overlay stays clear. revealing
                                // runs the same ramp backwards.
                                alpha = (this.transitionInTicks - this.transitionTick) * (255 / this.transitionInTicks);
                            } else {
                                alpha = this.transitionTick * (255 / this.transitionInTicks);
                            }
                            // transitionTick can run past transitionInTicks, so the value is clamped to
                            // 0..255 before it is shifted into the alpha byte.
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            if (alpha > 255) {
                                alpha = 255;
                            }
                            GraphicsUtil.fillRectAlpha(graphics, 0, 0, 240, 320, alpha << 24);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        screen.setColor(16711680);
    }

  /**
   * Starts one half of a transition and resets its tick. Each type sets its length and sizes. Type
   * 6 sets only the length, and unlisted types keep their old values.
   */
  public final void startTransition(int type, boolean reveal) {
    this.transitionType = (byte) type;
    this.revealing = reveal;
    this.isTransitioning = true;
    this.transitionTick = 0;

    switch (type) {
      case 1:
        this.transitionInTicks = 8;
        this.bandHeight = 16;
        this.bandStep = 2;
        this.pressFrames = 0;
        break;

      case 2:
        this.transitionInTicks = 8;
        this.columnWidth = 16;
        this.columnStep = 2;
        this.pressFrames = 0;
        break;

      // Type 3 uses 10 bands of 32 px that grow 8 px per tick in a stagger, so the last band, band
      // 9, is full by tick 13.
      case 3:
        this.transitionInTicks = 13;
        this.bandHeight = 32;
        this.bandStep = 8;
        this.pressFrames = 0;
        break;

      case 4:
        this.transitionInTicks = 12;
        this.columnWidth = 30;
        this.columnStep = 6;
        this.pressFrames = 0;
        break;

      case 5:
        this.transitionInTicks = 10;
        this.columnWidth = 24;
        this.columnStep = 3;
        this.bandHeight = 32;
        this.bandStep = 4;
        this.pressFrames = 0;
        break;

      case 6:
        this.transitionInTicks = 15;
        this.pressFrames = 0;
        break;
    }
  }

  /**
   * While paused, the battle screen handles only the pause key and message closing.
   */
  public final void setPaused(boolean paused) {
    inputBlocked = paused;
  }

  // The confirm key scrolls the current page, opens the next unlocked page, or leaves after the last one.
  private void handleSceneDialogKeys() {
    boolean dialogFinished = false;
    switch (lastKeyCode) {
      case -5:
      case KEY_NUM5:
        switch (gameState.dialogSpeaker[gameState.dialogLine]) {
          case 0:
          case 1:
            // While at least one more page of the current line remains, confirm scrolls down one
            // page. Otherwise the dialog moves to the next line unless that line starts a break or
            // none is left.
            if (lowerDialogScroll + gameState.dialogLinesPerPage * GraphicsUtil.lineHeight < gameState.dialogLines[gameState.dialogLine].length * GraphicsUtil.lineHeight) {
              lowerDialogScroll += gameState.dialogLinesPerPage * GraphicsUtil.lineHeight;
            } else {
              if (gameState.dialogLine >= gameState.dialogCount - 1) {
                dialogFinished = true;
                // This break leaves only the page-type switch, so the dialogFinished check below still
                // runs.
                break;
              }

              if (!gameState.dialogBreaks[gameState.dialogLine + 1]) {
                gameState.dialogLine++;
                // Types 0 and 1 scroll with lowerDialogScroll and types 2 to 11 with upperDialogScroll, so only
                // the scroll the new page uses is reset.
                if (gameState.dialogSpeaker[gameState.dialogLine] == 0 || gameState.dialogSpeaker[gameState.dialogLine] == 1) {
                  lowerDialogScroll = 0;
                } else {
                  upperDialogScroll = 0;
                }
              } else {
                dialogFinished = true;
              }
            }
            break;

          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
            if (upperDialogScroll + gameState.dialogLinesPerPage * GraphicsUtil.lineHeight < gameState.dialogLines[gameState.dialogLine].length * GraphicsUtil.lineHeight) {
              upperDialogScroll += gameState.dialogLinesPerPage * GraphicsUtil.lineHeight;
            } else {
              if (gameState.dialogLine < gameState.dialogCount - 1 && !gameState.dialogBreaks[gameState.dialogLine + 1]) {
                gameState.dialogLine++;
                if (gameState.dialogSpeaker[gameState.dialogLine] == 1 || gameState.dialogSpeaker[gameState.dialogLine] == 0) {
                  lowerDialogScroll = 0;
                } else {
                  upperDialogScroll = 0;
                }
                break;
              }
              dialogFinished = true;
            }
            break;
        }

        // Page types above 11 never set dialogFinished, so confirm does nothing on them.
        if (!dialogFinished) {
          break;
        }
        // Screen 14 ends by preparing stage 2 and loading it through state 12, and screen 15
        // returns to the main menu. endDialog runs after setState, whose transition applies the
        // new state later.
        if (GameState.screen == 14) {
          gameState.prepareStage((byte) 2);
          gameState.resetStage();
          setState((byte) 12);
        } else {
          setState((byte) 2);
        }
        gameState.endDialog();
        break;
    }
  }

  /**
   * Only records the key. run handles it on the next frame, so of two presses within one frame
   * only the later one counts.
   */
  protected final void keyPressed(int key) {
    lastKeyCode = key;
  }

  protected final void keyReleased(int key) {
    lastKeyReleased = key;
  }

  /**
   * Runs only in battle phase 5. Held direction 3 steps left and 4 steps right, wrapping at both ends
   * over players[0].cardCount slots. A card count of 0 would leave the index at -1.
   */
  private static void wrapCursor() {
    if (gameState.battlePhase != 5) {
      return;
    }
    switch (gameState.heldDirection) {
      case 3:
        if (gameState.selectedSlot > 0) {
          gameState.selectedSlot--;
          break;
        }
        gameState.selectedSlot = gameState.players[0].cardCount - 1;
        break;

      case 4:
        if (gameState.selectedSlot < gameState.players[0].cardCount - 1) {
          gameState.selectedSlot++;
        } else {
          gameState.selectedSlot = 0;
        }
        break;
    }
  }

  /**
   * Advances one frame: per-screen timers and battle logic while no transition runs, then the
   * transition clock. The very first call only sets GameState.initialized.
   */
  private final void updateGame() {
    if (!GameState.initialized) {
      GameState.initialized = true;
      return;
    }
    if (GameState2.resetPending) {
      return;
    }
    if (this.hidden) {
      if (GameState.screen == 13) {
        return;
      }
      return;
    }

    if (!this.isTransitioning) {
      switch (GameState.screen) {
        case 0:
          // On screen 0, tick counts to 10 and then raises cursor, up to 3, so cursor acts as a
          // slow timer here.
          if (gameState.cursor < 3) {
            gameState.tick++;
            if (gameState.tick == 10) {
              gameState.cursor++;
              gameState.tick = 0;
            }
          }
          break;

        case 1:
          // Finds the first type-14 actor. Once its first run has finished it switches to action
          // 1, which makes paint show the prompt and lets any key continue.
          int actorIndex = 0;

          while (true) {
            if (actorIndex < actors.length) {
              if (actors[actorIndex].type != 14) {
                actorIndex++;
                continue;
              }
              if (!actors[actorIndex].finished) {
                break;
              }
              actors[actorIndex].setAction(1, -1);
              break;
            }
            break;
          }
          break;

        case 2:
          gameState.tick++;

          // Panels 6 and 1 were opened on entry to state 2, so they exist here.
          this.skillPanels[5].update();
          this.skillPanels[0].update();
          break;

        case 3:
          // The battle only advances when neither the skill menu nor a dialog is shown. The break below
          // skips state.tick++, so tick counts only those frozen frames.
          if (!gameState.skillMenuOpen && !gameState.dialogActive) {
            for (int i = 0; i < gameState.playerCount; i++) {
              gameState.players[i].update();
            }

            gameState.updateBattle();

            switch (gameState.battlePhase) {
              case 0:
                if (this.isTransitioning) {
                  break;
                }

                if (!gameState.messageShown) {
                  gameState.setBattlePhase((byte) 1);
                }
                break;

              case 1:
                // Each tick fills one slot of the next fighter in turn until cardsLeftToDeal reaches 0. A
                // full fighter still uses up the tick.
                if (this.cardsLeftToDeal > 0) {
                  this.cardsLeftToDeal--;
                  this.dealSeat = gameState.nextSeat(this.dealSeat);
                  if (gameState.players[this.dealSeat].dealtCount < gameState.players[this.dealSeat].cardCount) {
                    gameState.players[this.dealSeat].dealtCount++;
                  }
                  break;
                }
                gameState.setBattlePhase((byte) 2);
                break;

              case 2:
              case 4:
              case 6:
                // Phases 2, 4 and 6 call processTurn once per seat per frame. After the last seat
                // they advance to 3, 5 or 7 and turnIndex returns to 0, so with 3 players each of
                // these phases takes 3 frames.
                if (!gameState.messageShown && !gameState.effectPlaying) {
                  gameState.processTurn();
                  if (gameState.turnIndex < gameState.playerCount - 1) {
                    gameState.turnIndex++;
                  } else {
                    if (gameState.battlePhase == 2) {
                      gameState.setBattlePhase((byte) 3);
                    } else if (gameState.battlePhase == 4) {
                      gameState.setBattlePhase((byte) 5);
                    } else if (gameState.battlePhase == 6) {
                      gameState.setBattlePhase((byte) 7);
                    }

                    gameState.turnIndex = 0;
                  }
                }
                break;

              case 3:
              case 5:
              case 7:
                // Phases 3, 5 and 7 run turns, speech and the end check, but only while no message
                // or effect is showing.
                if (gameState.messageShown || gameState.effectPlaying) {
                  break;
                }
                gameState.updateTurn();
                gameState.updateSpeech();
                gameState.checkBattleEnd();
                break;
            }

            // A held direction repeats: after the cursorDelay count exceeds 4, wrapCursor runs
            // every frame until a release resets the count.
            if (gameState.heldDirection != 0) {
              if (this.cursorDelay > 4) {
                wrapCursor();
              } else {
                this.cursorDelay++;
              }
            }

            // While no card is chosen in phase 5, hurryTicks counts 101 frames with no active
            // events, then prompts a random opponent with chatter code 3. chatterTicks counts 51
            // frames, then rolls random(10) and calls chatter code 4 when the roll is below 5.
            if (gameState.battlePhase == 5) {
              if (gameState.selectedIndex == -1) {
                if (gameState.activeEvents == 0) {
                  if (this.hurryTicks <= 100) {
                    this.hurryTicks++;
                  } else {
                    gameState.startChatter((byte) (GraphicsUtil.random(gameState.playerCount - 1) + 1), 3);
                    this.hurryTicks = 0;
                  }
                }

                if (this.chatterTicks <= 50) {
                  this.chatterTicks++;
                } else {
                  int rand = GraphicsUtil.random(10);

                  if (rand < 5) {
                    gameState.startChatter((byte) GraphicsUtil.random(gameState.playerCount), 4);
                  }
                  this.chatterTicks = 0;
                }
              }
            }

            if (gameState.autoPlay) {
              // autoPlayTurn fires every 22 frames while the timer runs.
              if (this.autoPlayTicks <= 20) {
                this.autoPlayTicks++;
              } else {
                gameState.autoPlayTurn();
                this.autoPlayTicks = 0;
              }
            }

            if (gameState.hasResult) {
              // resultPending is static, so the result is shown once until it is set true again.
              if (resultPending) {
                switch (gameState.resultType) {
                  case 1:
                    GameState.showResult();
                    break;
                  case 2:
                    GameState.showResult();
                    break;
                }
                resultPending = false;
              }
            }
            // valueOffset rises by one per frame to 10, then the played value is hidden.
            if (gameState.showPlayedValue) {
              if (gameState.valueOffset < 10) {
                gameState.valueOffset++;
              } else {
                gameState.showPlayedValue = false;
              }
            }

            if (gameState.effectPlaying && this.cutInFrame < gameState.effectFrames) {
              this.cutInFrame++;
            }

            // After a 10-frame delay the results panel moves 24 px per frame and reaches 240 in 10
            // frames, so paint's panelX goes from 240 to 0.
            if (gameState.showResults) {
              if (this.resultsDelay < 10) {
                this.resultsDelay++;
              } else if (this.resultsPanelOffset < 240) {
                this.resultsPanelOffset += 24;
              } else {
                this.resultsPanelOffset = 240;
              }
            }

            break;
          }
          gameState.tick++;
          break;

        case 4:
          gameState.tick++;
          break;

        case 5:
          gameState.tick++;
          this.frameCounter++;

          // scrollY advances every second tick, half the speed of frameCounter.
          if (gameState.tick % 2 == 0) {
            this.scrollY++;
          }

          if (this.frameCounter > 240) {
            this.frameCounter = -100;
          }

          if (this.scrollY > 240) {
            this.scrollY = -50;
          }

          switch (gameState.subState) {
            case 0:
              // Sub-state 0 waits 10 ticks, then opens sub-state 1.
              if (gameState.tick > 10) {
                gameState.setMenuState((byte) 1);
              }
              break;

            case 1:
              // animStep runs to menuDelay, driving the board slide in paint. Then the chapter
              // text is shown and the counter restarts.
              if (this.animStep < gameState.menuDelay) {
                this.animStep++;
              } else {
                gameState.showChapterText();
                this.animStep = 0;
              }
              break;

            case 4:
              if (gameState.messageShown && gameState.dialogType == 4 || gameState.dialogType == 5) {
                // A short notice closes after 12 frames, when noticeTicks passes 10.
                if (this.noticeTicks <= 10) {
                  this.noticeTicks++;
                } else {
                  this.noticeTicks = 0;
                  gameState.closeShortNotice();
                }
              }
          }
          break;

        case 6:
          gameState.tick++;

          if (gameState.cursor == 0) {
            if (!this.slidingNext && !this.slidingPrev) {
              break;
            }
            // slideStep counts 1, 2 and 3 while sliding. At 3 the slots are rebuilt, and the frame
            // after that clears the flags.
            if (this.slideStep < 3) {
              this.slideStep++;
              if (this.slideStep == 3) {
                // After 3 frames this fills five entries centred on characterIndex and wraps them into
                // 0..11. For example, characterIndex 0 gives 2, 1, 0, 11, 10. A single wrap is enough
                // only while characterIndex is already in 0..11.
                this.roleSlots[0] = (byte) (gameState.characterIndex + 2);
                this.roleSlots[1] = (byte) (gameState.characterIndex + 1);
                this.roleSlots[2] = gameState.characterIndex;
                this.roleSlots[3] = (byte) (gameState.characterIndex - 1);
                this.roleSlots[4] = (byte) (gameState.characterIndex - 2);

                for (int k = 0; k < this.roleSlots.length; k++) {
                  if (this.roleSlots[k] < 0) {
                    this.roleSlots[k] = (byte) (this.roleSlots[k] + 12);
                  } else if (this.roleSlots[k] > 11) {
                    this.roleSlots[k] = (byte) (this.roleSlots[k] - 12);
                  }
                }
              }
              break;
            }
            this.slidingNext = false;
            this.slidingPrev = false;
            this.slideStep = 0;
            break;
          }
          if (gameState.cursor != 1 || !this.slidingNext && !this.slidingPrev) {
            break;
          }
          if (this.slideStep < 3) {
            this.slideStep++;

            if (this.slideStep == 3) {
              // Scenes use the same five-entry layout wrapped into 0..5. stageIndex 5 gives 7, 6,
              // 5, 4, 3, which wraps to 1, 0, 5, 4, 3.
              this.sceneSlots[0] = (byte) (gameState.stageIndex + 2);
              this.sceneSlots[1] = (byte) (gameState.stageIndex + 1);
              this.sceneSlots[2] = gameState.stageIndex;
              this.sceneSlots[3] = (byte) (gameState.stageIndex - 1);
              this.sceneSlots[4] = (byte) (gameState.stageIndex - 2);

              for (int k = 0; k < this.sceneSlots.length; k++) {
                if (this.sceneSlots[k] < 0) {
                  this.sceneSlots[k] = (byte) (this.sceneSlots[k] + 6);
                } else if (this.sceneSlots[k] > 5) {
                  this.sceneSlots[k] = (byte) (this.sceneSlots[k] - 6);
                }
              }
            }
            break;
          }
          this.slidingNext = false;
          this.slidingPrev = false;
          this.slideStep = 0;
          break;

        case 12:
          // Screen 12 spreads the battle load over several ticks: seats at 2, images at 6, map at
          // 10, stage start at 14. paint requests state 3 at tick 20.
          switch (gameState.tick) {
            case 2:
              gameState.setupSeats(gameState.levelId);
              break;

            case 6:
              loadUiImages();
              loadCardImages();

              System.gc();

              System.gc();

              preloadSkillRes();
              break;

            case 10:
              loadMapImages(gameState.stageIndex + 1);
              break;

            case 14:
              gameState.enterStage((byte) 2);
              gameState.startStage();
              break;
          }

          // tick stays at 1 until paint's tick-1 branch sees actors[0] finished and moves it to 2.
          if (gameState.tick != 1) {
            gameState.tick++;
          }
          break;
      }
    }

    if (this.isTransitioning) {
      // Each half lasts until transitionTick exceeds transitionInTicks. For fade type 6 with 15
      // ticks, transitionTick climbs to 16 and reaches 272 before the clamp in paint, so the
      // overlay holds fully dark before the swap.
      if (this.transitionTick <= this.transitionInTicks) {
        this.transitionTick++;

        return;
      }

      // When revealing is set, the transition just ends and all its fields go back to 0.
      if (this.revealing) {
        this.isTransitioning = false;
        this.transitionTick = 0;
        this.transitionInTicks = 0;
        this.columnWidth = 0;
        this.bandHeight = 0;
        this.columnStep = 0;
        this.bandStep = 0;
        this.pressFrames = 0;

        return;
      }

      // Otherwise the screen changes at the midpoint, and the same type is restarted with revealing
      // true to play the second half.
      if (GameState.pendingState != -1) {
        // Only the first of pendingState, beginDialogPending and endDialogPending that applies is
        // acted on at each midpoint.
        updateStage(GameState.pendingState);
      } else if (gameState.beginDialogPending) {
        gameState.beginDialog();
      } else if (gameState.endDialogPending) {
        gameState.endDialog();
      }

      startTransition(this.transitionType, true);
    }
  }

  /**
   * Called when the canvas is hidden. Setting hidden stops updateGame and makes paint show the
   * pause text until a resume key arrives.
   */
  protected final void hideNotify() {
    System.gc();

    GameState.onHide();

    this.hidden = true;
  }

    /**
     * Game loop that runs while cMIDlet.running is true. Each pass handles at most one key,
     * updates, requests a repaint and sleeps to fill 80 ms. Keys that arrive during a transition
     * are discarded.
     */
    public final void run()
    {
        while (cMIDlet.running)
        {
            frameStartMillis = System.currentTimeMillis();
            if (!GameState2.resetPending)
            {
                if (isTransitioning && !hidden)
                {
                    lastKeyCode = 0;
                    lastKeyReleased = 0;
                }
                else
                {
                    if (lastKeyCode != 0)
                    {
                        // While hidden, only the left soft key, select or 5 resume. Music restarts
                        // if sound is on and musicState is 1, and other keys are dropped.
                        if (hidden)
                        {
                            switch (lastKeyCode)
                            {
                            case -6:
                            case -5:
                            case KEY_NUM5:
                                if (GameState.soundEnabled && GameState.musicState == 1)
                                    GameState.playMusic();
                                hidden = false;
                                break;
                            default:
                                break;
                            }
                            lastKeyCode = 0;
                        }
                        else
                        {
                            // Key handling depends on the screen currently shown
                            screenKeys:
                            switch (GameState.screen)
                            {
                            case 0:
                                // The sound prompt takes keys only at step 0. The right soft key
                                // turns sound off and the left soft key turns it on and starts
                                // track 3.
                                if (gameState.subScreen == 0)
                                {
                                    switch (lastKeyCode)
                                    {
                                    case -7:
                                        GameState.soundEnabled = false;
                                        gameState.subScreen++;
                                        break;
                                    case -6:
                                        GameState.soundEnabled = true;
                                        gameState.loadMusic((byte)3);
                                        GameState.playMusic();
                                        gameState.subScreen++;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                break;

                            case 1:
                                // Any key leaves the title once its type-14 actor has reached
                                // action 1.
                                for (short index = 0; index < actors.length; index++)
                                {
                                    if (actors[index].type == 14)
                                    {
                                        if (actors[index].action == 1)
                                            updateStage((byte)2);
                                        break;
                                    }
                                }
                                break;

                            case 2:
                                switch (lastKeyCode)
                                {
                                case -6:
                                case -5:
                                case KEY_NUM5:
                                    // The cursor is saved so the sub-screens opened here can
                                    // restore the menu position when they return.
                                    gameState.savedCursor = gameState.cursor;
                                    switch (gameState.cursor)
                                    {
                                    case 0:
                                        updateStage((byte)4);
                                        break;
                                    case 1:
                                        // Entry 1 asks the platform to open homeUrl, ignoring any
                                        // failure, and then quits.
                                        try
                                        {
                                            cMIDlet.instance.platformRequest(homeUrl);
                                        }
                                        catch (Exception exception) { }
                                        cMIDlet.instance.quit();
                                        break;
                                    case 2:
                                        updateStage((byte)9);
                                        break;
                                    case 3:
                                        updateStage((byte)13);
                                        break;
                                    case 4:
                                        updateStage((byte)10);
                                        break;
                                    case 5:
                                        updateStage((byte)11);
                                        break;
                                    case 6:
                                        // Entry 6 switches straight to screen 86, without
                                        // updateStage or a transition, and starts the prompt at
                                        // step 0.
                                        backdropImage = ImageLoader.loadImage("/bk.png");
                                        GameState.screen = 86;
                                        exitDialogStep = 0;
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                // Right and left wrap the cursor over the seven entries 0 to 6.
                                case -4:
                                case KEY_NUM6:
                                    if (gameState.cursor < 6)
                                        gameState.cursor++;
                                    else
                                        gameState.cursor = 0;
                                    break;
                                case -3:
                                case KEY_NUM4:
                                    if (gameState.cursor > 0)
                                        gameState.cursor--;
                                    else
                                        gameState.cursor = 6;
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 3:
                                if (!inputBlocked)
                                {
                                    if (gameState.dialogActive)
                                    {
                                        switch (lastKeyCode)
                                        {
                                        // The left soft key opens the pause menu through
                                        // updateStage, which frees the map images and bomb effect
                                        // but keeps the battle state.
                                        case -6:
                                            updateStage((byte)8);
                                            break;
                                        case -5:
                                        case KEY_NUM5:
                                        {
                                            boolean dialogFinished = false;
                                            switch (gameState.dialogSpeaker[gameState.dialogLine])
                                            {
                                            case 0:
                                            case 1:
                                                if (lowerDialogScroll + gameState.dialogLinesPerPage * GraphicsUtil.lineHeight < gameState.dialogLines[gameState.dialogLine].length * GraphicsUtil.lineHeight)
                                                {
                                                    lowerDialogScroll += gameState.dialogLinesPerPage * GraphicsUtil.lineHeight;
                                                    break;
                                                }
                                                if (gameState.dialogLine < gameState.dialogCount - 1 && !gameState.dialogBreaks[gameState.dialogLine + 1])
                                                {
                                                    gameState.dialogLine++;
                                                    // Types 0 and 1 scroll with lowerDialogScroll and types 2
                                                    // to 11 scroll with upperDialogScroll. Only the offset that
                                                    // matches the new line's type is reset, so the other
                                                    // one keeps its old value.
                                                    if (gameState.dialogSpeaker[gameState.dialogLine] != 0 && gameState.dialogSpeaker[gameState.dialogLine] != 1)
                                                    {
                                                        upperDialogScroll = 0;
                                                        break;
                                                    }
                                                    lowerDialogScroll = 0;
                                                    break;
                                                }
                                                dialogFinished = true;
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                                // Same paging rule as for types 0 and 1, but using
                                                // upperDialogScroll as the offset.
                                                if (upperDialogScroll + gameState.dialogLinesPerPage * GraphicsUtil.lineHeight < gameState.dialogLines[gameState.dialogLine].length * GraphicsUtil.lineHeight)
                                                {
                                                    upperDialogScroll += gameState.dialogLinesPerPage * GraphicsUtil.lineHeight;
                                                    break;
                                                }
                                                if (gameState.dialogLine < gameState.dialogCount - 1 && !gameState.dialogBreaks[gameState.dialogLine + 1])
                                                {
                                                    gameState.dialogLine++;
                                                    if (gameState.dialogSpeaker[gameState.dialogLine] != 1 && gameState.dialogSpeaker[gameState.dialogLine] != 0)
                                                    {
                                                        upperDialogScroll = 0;
                                                        break;
                                                    }
                                                    lowerDialogScroll = 0;
                                                    break;
                                                }
                                                dialogFinished = true;
                                                break;
                                            default:
                                                break;
                                            }
                                            // When a story battle (stageMode 1) is over (phase 7
                                            // with phaseDone), the outcome is applied. Otherwise
                                            // showDialog(true) runs and phaseDone is set, so the
                                            // next finished dialog applies it.
                                            if (dialogFinished)
                                            {
                                                if (gameState.stageMode == 1 && gameState.battlePhase == 7 && gameState.phaseDone)
                                                {
                                                    gameState.prepareBattle();
                                                    // stageMode is read again after prepareBattle, so
                                                    // modes 14 and 15 skip both outcomes and also keep
                                                    // dialogLine and phaseDone as they are.
                                                    if (gameState.stageMode != 14 && gameState.stageMode != 15)
                                                    {
                                                        if (!gameState.playerWon)
                                                        {
                                                            // On a loss: wait 30 frames, give each opponent the
                                                            // current stage's mapId, store progress and go to
                                                            // mode selection (4).
                                                            gameState.waitFrames = 30;
                                                            for (int player = 1; player < gameState.playerCount; player++)
                                                                gameState.players[player].mapId = gameState.stageList[gameState.stageIndex].mapId;
                                                            gameState.store((byte)2);
                                                            setState((byte)4);
                                                        }
                                                        else
                                                        {
                                                            // The state is set to 12 before stageIndex is
                                                            // increased. Stages before the last (index 5) continue
                                                            // to the next stage and store progress. After the last,
                                                            // the mode is reset and the scene reloaded instead.
                                                            setState((byte)12);
                                                            gameState.stageIndex++;
                                                            if (gameState.stageIndex < 6)
                                                            {
                                                                gameState.nextStage();
                                                                gameState.store((byte)2);
                                                            }
                                                            else
                                                            {
                                                                gameState.resetMode((byte)2);
                                                                gameState.loadScene();
                                                                setState((byte)15);
                                                            }
                                                        }
                                                        // Both outcomes rewind the dialog and clear
                                                        // phaseDone for the next battle.
                                                        gameState.dialogLine = 0;
                                                        gameState.phaseDone = false;
                                                    }
                                                }
                                                else
                                                {
                                                    gameState.showDialog(true);
                                                    gameState.phaseDone = true;
                                                }
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                        }
                                    }
                                    else if (gameState.skillMenuOpen)
                                    {
                                        boolean cursorMoved = false;
                                        boolean useSkill = false;
                                        switch (lastKeyCode)
                                        {
                                        // The right soft key closes the menu, or advances the text
                                        // when a message is shown.
                                        case -7:
                                            if (!gameState.messageShown)
                                            {
                                                gameState.closeSkillMenu();
                                                break;
                                            }
                                            gameState.advanceText();
                                            break;
                                        case -6:
                                            if (!gameState.messageShown)
                                            {
                                                useSkill = true;
                                                break;
                                            }
                                            gameState.closeMessage();
                                            break;
                                        case -5:
                                        case KEY_NUM5:
                                            if (!gameState.messageShown)
                                            {
                                                // Confirm first pages through the skill description
                                                // and counts as use only on its last page.
                                                if (listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.lineHeight < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight)
                                                {
                                                    listScrollOffset += gameState.listLinesPerPage * GraphicsUtil.lineHeight;
                                                    break;
                                                }
                                                useSkill = true;
                                                break;
                                            }
                                            gameState.closeMessage();
                                            break;
                                        case -2:
                                        case KEY_NUM8:
                                            if (!gameState.messageShown)
                                            {
                                                if (gameState.skillCursor < gameState.players[0].skills.length - 1)
                                                    gameState.skillCursor++;
                                                else
                                                    gameState.skillCursor = 0;
                                                cursorMoved = true;
                                                break;
                                            }
                                            // While a message is shown, up and down scroll it
                                            // within 0 to optionCount - 1 instead of moving
                                            // the selection.
                                            if (gameState.messageCursor < gameState.optionCount - 1)
                                                gameState.messageCursor++;
                                            break;
                                        case -1:
                                        case KEY_NUM2:
                                            if (!gameState.messageShown)
                                            {
                                                if (gameState.skillCursor > 0)
                                                    gameState.skillCursor--;
                                                else
                                                    gameState.skillCursor = (byte)(gameState.players[0].skills.length - 1);
                                                cursorMoved = true;
                                                break;
                                            }
                                            if (gameState.messageCursor > 0)
                                                gameState.messageCursor--;
                                            break;
                                        default:
                                            break;
                                        }
                                        // Moving the cursor shows that skill's description from
                                        // its top.
                                        if (cursorMoved)
                                        {
                                            gameState.listIndex = gameState.skillCursor;
                                            listScrollOffset = 0;
                                        }
                                        // A usable skill with id 2 or 15 raises message 7 and id 5
                                        // raises message 8. Any other usable skill closes the menu
                                        // and fires.
                                        if (useSkill && gameState.canUseSkill((byte)0, gameState.skillCursor))
                                        {
                                            if (gameState.players[0].skills[gameState.skillCursor] != 2 && gameState.players[0].skills[gameState.skillCursor] != 15)
                                            {
                                                if (gameState.players[0].skills[gameState.skillCursor] == 5)
                                                {
                                                    gameState.showMessage((byte)8);
                                                }
                                                else
                                                {
                                                    gameState.closeSkillMenu();
                                                    gameState.useSkill((byte)0, gameState.skillCursor);
                                                }
                                            }
                                            else
                                            {
                                                gameState.showMessage((byte)7);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        switch (lastKeyCode)
                                        {
                                        case -7:
                                            if (!gameState.messageShown)
                                            {
                                                // In phase 7, the right soft key settles the battle.
                                                // In mode 1, once phaseDone is set, passing
                                                // checkProgress resets a lost stage and goes to
                                                // state 5. Failing it opens the win or lose dialog.
                                                // Other modes leave the battle on a win or go to
                                                // state 6 on a loss.
                                                if (gameState.battlePhase == 7)
                                                {
                                                    if (gameState.phaseDone)
                                                    {
                                                        if (gameState.stageMode == 1)
                                                        {
                                                            if (gameState.checkProgress())
                                                            {
                                                                if (!gameState.playerWon)
                                                                    gameState.resetStage();
                                                                setState((byte)5);
                                                            }
                                                            else
                                                            {
                                                                if (gameState.playerWon)
                                                                    gameState.dialogLine = gameState.winDialogStart;
                                                                else
                                                                    gameState.dialogLine = gameState.loseDialogStart;
                                                                gameState.showDialog(false);
                                                            }
                                                        }
                                                        else if (gameState.playerWon)
                                                        {
                                                            gameState.leaveBattle((byte)0);
                                                        }
                                                        else
                                                        {
                                                            setState((byte)6);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        gameState.leaveBattle((byte)0);
                                                    }
                                                }
                                                else if (gameState.skillsEnabled && !gameState.skillMenuOpen && !gameState.waiting && gameState.battlePhase != 0 && gameState.battlePhase != 1)
                                                {
                                                    if (gameState.autoPlay)
                                                        gameState.stopAutoPlay();
                                                    gameState.openSkillMenu();
                                                }
                                            }
                                            break;
                                        case -6:
                                            updateStage((byte)8);
                                            break;
                                        case -5:
                                        case KEY_NUM5:
                                            if (!gameState.messageShown)
                                            {
                                                gameState.confirmAction();
                                                break;
                                            }
                                            gameState.closeMessage();
                                            break;
                                        case -4:
                                        case KEY_NUM6:
                                            switch (gameState.battlePhase)
                                            {
                                            case 3:
                                            {
                                                // Steps to the next slot; leaves the selection unchanged past the last one
                                                int slot = gameState.selectedSlot + 1;
                                                while (true)
                                                {
                                                    if (slot >= 4)
                                                        break screenKeys;
                                                    // Slots 1 through currentBid are skipped. Only slot 0
                                                    // or a slot above currentBid can be selected. For
                                                    // example, with currentBid 2, moving right from slot
                                                    // 0 lands on slot 3. With currentBid 3, no slot is
                                                    // found before 4, and the labelled break leaves
                                                    // selectedSlot unchanged.
                                                    if (slot == 0 || slot > gameState.currentBid)
                                                        break;
                                                    slot++;
                                                }
                                                gameState.selectedSlot = slot;
                                                break;
                                            }
                                            case 5:
                                                // In phase 5 the move happens at once, and
                                                // heldDirection lets updateGame repeat it while the
                                                // key stays down.
                                                gameState.heldDirection = 4;
                                                wrapCursor();
                                                break;
                                            default:
                                                break;
                                            }
                                            break;
                                        case -3:
                                        case KEY_NUM4:
                                            switch (gameState.battlePhase)
                                            {
                                            case 3:
                                            {
                                                // Same skipping rule as moving right, going the
                                                // other way. From slot 3 with currentBid 2, slots 2
                                                // and 1 are skipped and slot 0 is chosen. Going
                                                // below 0 leaves the selection unchanged.
                                                int slot = gameState.selectedSlot - 1;
                                                while (true)
                                                {
                                                    if (slot < 0)
                                                        break screenKeys;
                                                    if (slot == 0 || slot > gameState.currentBid)
                                                        break;
                                                    slot--;
                                                }
                                                gameState.selectedSlot = slot;
                                                break;
                                            }
                                            case 5:
                                                gameState.heldDirection = 3;
                                                wrapCursor();
                                                break;
                                            default:
                                                break;
                                            }
                                            break;
                                        case -2:
                                        case KEY_NUM8:
                                            // In phase 5, down lowers and up raises the card under
                                            // the cursor. With a message shown they move the
                                            // message cursor within 0 to optionCount - 1 instead.
                                            if (!gameState.messageShown)
                                            {
                                                if (gameState.battlePhase == 5)
                                                    gameState.selectedCards[gameState.selectedSlot] = false;
                                                break;
                                            }
                                            if (gameState.messageCursor < gameState.optionCount - 1)
                                                gameState.messageCursor++;
                                            break;
                                        case -1:
                                        case KEY_NUM2:
                                            if (!gameState.messageShown)
                                            {
                                                if (gameState.battlePhase == 5)
                                                    gameState.selectedCards[gameState.selectedSlot] = true;
                                                break;
                                            }
                                            if (gameState.messageCursor > 0)
                                                gameState.messageCursor--;
                                            break;
                                        // Key 0 raises the suggested cards, but only when hints
                                        // are enabled.
                                        case KEY_NUM0:
                                            if (gameState.hintsEnabled)
                                                gameState.raiseSuggestedCards();
                                            break;
                                        case KEY_NUM1:
                                            // Key 1 toggles auto play. Starting it also sets
                                            // resultsDelay to 10.
                                            if (!gameState.autoPlay)
                                            {
                                                gameState.startAutoPlay();
                                                resultsDelay = 10;
                                                break;
                                            }
                                            gameState.stopAutoPlay();
                                            break;
                                        case KEY_NUM7:
                                            // Key 7 lowers the raised cards and puts the selection back
                                            // on slot 0.
                                            gameState.setRaisedCards(null);
                                            gameState.selectedSlot = 0;
                                            break;
                                        case KEY_NUM9:
                                            // Key 9 passes the turn without any phase check here.
                                            gameState.passTurn();
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    // While paused, only the pause menu and message closing
                                    // respond.
                                    switch (lastKeyCode)
                                    {
                                    case -6:
                                        updateStage((byte)8);
                                        break;
                                    case -5:
                                    case KEY_NUM5:
                                        if (gameState.messageShown)
                                            gameState.closeMessage();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                break;

                            case 4:
                            {
                                boolean selectionChanged = false;
                                boolean confirmPressed = false;
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // The right soft key closes the prompt first. Otherwise it
                                    // leaves the confirm step, or moves the cursor up, or, from
                                    // cursor 0, leaves the screen.
                                    if (gameState.confirmShown)
                                    {
                                        gameState.confirmShown = false;
                                        gameState.clearTexts();
                                        gameState.loadTexts((byte)5);
                                        selectionChanged = true;
                                        break;
                                    }
                                    if (!gameState.confirming)
                                    {
                                        if (gameState.cursor > 0)
                                        {
                                            gameState.cursor--;
                                            selectionChanged = true;
                                            break;
                                        }
                                        updateStage((byte)2);
                                        break;
                                    }
                                    gameState.confirming = false;
                                    selectionChanged = true;
                                    break;
                                case -6:
                                    // With the prompt raised, the left soft key resets the chosen
                                    // mode. Mode 1 reloads the scene and goes to state 14, and
                                    // mode 2 goes to state 6. Any other mode only clears the
                                    // prompt.
                                    if (gameState.confirmShown)
                                    {
                                        if (gameState.stageMode == 1)
                                        {
                                            gameState.resetMode((byte)2);
                                            gameState.loadScene();
                                            setState((byte)14);
                                        }
                                        else if (gameState.stageMode == 2)
                                        {
                                            gameState.resetMode((byte)3);
                                            setState((byte)6);
                                        }
                                        gameState.confirmShown = false;
                                        break;
                                    }
                                    if (!gameState.confirming)
                                    {
                                        gameState.confirming = true;
                                        gameState.cursor = 0;
                                        selectionChanged = true;
                                        break;
                                    }
                                    confirmPressed = true;
                                    break;
                                case -5:
                                case KEY_NUM5:
                                    // Confirm pages through the help text first, then moves from
                                    // row 0 to row 1, and from row 1 into the confirm step at row
                                    // 0.
                                    if (listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.lineHeight < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight)
                                    {
                                        listScrollOffset += gameState.listLinesPerPage * GraphicsUtil.lineHeight;
                                        break;
                                    }
                                    if (!gameState.confirming)
                                    {
                                        if (gameState.cursor < 1)
                                        {
                                            gameState.cursor++;
                                        }
                                        else
                                        {
                                            gameState.confirming = true;
                                            gameState.cursor = 0;
                                        }
                                        selectionChanged = true;
                                        break;
                                    }
                                    confirmPressed = true;
                                    break;
                                case -4:
                                case -3:
                                case KEY_NUM4:
                                case KEY_NUM6:
                                    // Left and right only swap between 1 and 2. Any other
                                    // mode or stageMode value is left as it is. Both
                                    // directions do the same thing.
                                    if (!gameState.confirming)
                                    {
                                        if (gameState.cursor == 0)
                                        {
                                            if (gameState.mode == 1)
                                                gameState.mode = 2;
                                            else if (gameState.mode == 2)
                                                gameState.mode = 1;
                                        }
                                        else if (gameState.cursor == 1)
                                        {
                                            if (gameState.stageMode == 1)
                                                gameState.stageMode = 2;
                                            else if (gameState.stageMode == 2)
                                                gameState.stageMode = 1;
                                        }
                                    }
                                    selectionChanged = true;
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    // Down and up clamp the cursor to rows 0 and 1.
                                    if (gameState.cursor < 1)
                                        gameState.cursor++;
                                    selectionChanged = true;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (gameState.cursor > 0)
                                        gameState.cursor--;
                                    selectionChanged = true;
                                    break;
                                default:
                                    break;
                                }
                                // listIndex follows the highlighted choice. Outside the confirm
                                // step, cursor 0 maps mode 1 or 2 to help 0 or 1, and cursor
                                // 1 maps stageMode 1 or 2 to help 2 or 3. In the confirm step,
                                // cursor 0 and 1 map to help 4 and 5. The help scroll is always
                                // reset. While the prompt holds the help texts, listIndex stays.
                                if (selectionChanged && !gameState.confirmShown)
                                {
                                    if (!gameState.confirming)
                                    {
                                        if (gameState.cursor == 0)
                                            gameState.listIndex = gameState.mode - 1;
                                        else if (gameState.cursor == 1)
                                            gameState.listIndex = gameState.stageMode + 1;
                                    }
                                    else if (gameState.cursor == 0)
                                        gameState.listIndex = 4;
                                    else if (gameState.cursor == 1)
                                        gameState.listIndex = 5;
                                    listScrollOffset = 0;
                                }
                                // In the confirm step, cursor 0 starts play in the chosen mode.
                                // Cursor 1 only raises prompt 9 and sets confirmShown, so the
                                // left soft key must be pressed again to reset the mode.
                                if (confirmPressed)
                                {
                                    if (gameState.cursor == 0)
                                    {
                                        if (gameState.stageMode == 1)
                                        {
                                            gameState.startMode((byte)2);
                                            setState((byte)12);
                                            gameState.prepareBattle();
                                            upperBoardShown = false;
                                            lowerBoardShown = false;
                                            gameState.dialogLine = 0;
                                        }
                                        else if (gameState.stageMode == 2)
                                        {
                                            gameState.startMode((byte)3);
                                            setState((byte)6);
                                        }
                                    }
                                    else if (gameState.cursor == 1)
                                    {
                                        gameState.confirmShown = true;
                                        gameState.clearTexts();
                                        gameState.loadTexts((byte)9);
                                    }
                                }
                                break;
                            }

                            case 5:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // The right soft key always returns to the main menu through a
                                    // transition.
                                    setState((byte)2);
                                    break;
                                case -6:
                                case -5:
                                case KEY_NUM5:
                                    switch (gameState.subState)
                                    {
                                    // In sub-state 2, confirm pages the chapter text. At its end
                                    // it moves to the next chapter, or after chapter 9 goes to
                                    // mode selection and resets the chapter.
                                    case 2:
                                        if (listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.lineHeight < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight)
                                        {
                                            listScrollOffset += gameState.listLinesPerPage * GraphicsUtil.lineHeight;
                                            break;
                                        }
                                        if (gameState.chapter < 9)
                                        {
                                            gameState.nextChapter();
                                        }
                                        else
                                        {
                                            setState((byte)4);
                                            gameState.chapter = 0;
                                        }
                                        listScrollOffset = 0;
                                        gameState.advanceText();
                                        break;
                                    case 4:
                                        if (gameState.dialogActive)
                                        {
                                            switch (gameState.dialogSpeaker[gameState.dialogLine])
                                            {
                                            case 0:
                                            case 1:
                                                if (lowerDialogScroll + gameState.dialogLinesPerPage * GraphicsUtil.lineHeight < gameState.dialogLines[gameState.dialogLine].length * GraphicsUtil.lineHeight)
                                                {
                                                    lowerDialogScroll += gameState.dialogLinesPerPage * GraphicsUtil.lineHeight;
                                                    break;
                                                }
                                                if (gameState.dialogLine < gameState.dialogCount - 1 && !gameState.dialogBreaks[gameState.dialogLine + 1])
                                                {
                                                    gameState.dialogLine++;
                                                    if (gameState.dialogSpeaker[gameState.dialogLine] != 0 && gameState.dialogSpeaker[gameState.dialogLine] != 1)
                                                    {
                                                        upperDialogScroll = 0;
                                                        break;
                                                    }
                                                    lowerDialogScroll = 0;
                                                    break;
                                                }
                                                // After the last dialog line, chapters 4 and 5
                                                // remove two NPC skillPanels and start the next stage.
                                                // Chapter 7 rewinds the dialog and enters battle
                                                // state 12. Any other chapter stays where it is.
                                                if (gameState.chapter == 4)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(7);
                                                    gameState.nextStage();
                                                    gameState.startStage();
                                                    break;
                                                }
                                                if (gameState.chapter == 5)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    gameState.nextStage();
                                                    gameState.startStage();
                                                    break;
                                                }
                                                if (gameState.chapter == 7)
                                                {
                                                    gameState.dialogLine = 0;
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    gameState.prepareBattle();
                                                    setState((byte)12);
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                                if (upperDialogScroll + gameState.dialogLinesPerPage * GraphicsUtil.lineHeight < gameState.dialogLines[gameState.dialogLine].length * GraphicsUtil.lineHeight)
                                                {
                                                    upperDialogScroll += gameState.dialogLinesPerPage * GraphicsUtil.lineHeight;
                                                    break;
                                                }
                                                if (gameState.dialogLine < gameState.dialogCount - 1 && !gameState.dialogBreaks[gameState.dialogLine + 1])
                                                {
                                                    gameState.dialogLine++;
                                                    if (gameState.dialogSpeaker[gameState.dialogLine] != 0 && gameState.dialogSpeaker[gameState.dialogLine] != 1)
                                                    {
                                                        upperDialogScroll = 0;
                                                        break;
                                                    }
                                                    lowerDialogScroll = 0;
                                                    break;
                                                }
                                                if (gameState.chapter == 4)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(7);
                                                    gameState.nextStage();
                                                    gameState.startStage();
                                                    break;
                                                }
                                                if (gameState.chapter == 5)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    gameState.nextStage();
                                                    gameState.startStage();
                                                    break;
                                                }
                                                if (gameState.chapter == 7)
                                                {
                                                    gameState.dialogLine = 0;
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    gameState.prepareBattle();
                                                    setState((byte)12);
                                                }
                                                break;
                                            default:
                                                break;
                                            }
                                            break;
                                        }
                                        // Outside a dialog, confirm enters the highlighted stage
                                        // if it is unlocked and otherwise raises message 4. Stage
                                        // index 2 reloads the scene when checkProgress fails and
                                        // otherwise does nothing. Index 6 enters battle only when
                                        // checkProgress passes.
                                        if (gameState.stageList[gameState.stageIndex].unlocked)
                                        {
                                            if (gameState.stageIndex + 1 == 3)
                                            {
                                                if (!gameState.checkProgress())
                                                    gameState.loadScene();
                                                break;
                                            }
                                            if (gameState.stageIndex + 1 == 7)
                                            {
                                                if (!gameState.checkProgress())
                                                {
                                                    gameState.loadScene();
                                                    break;
                                                }
                                                setState((byte)12);
                                                break;
                                            }
                                            setState((byte)12);
                                            break;
                                        }
                                        gameState.showMessage((byte)4);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -4:
                                case KEY_NUM6:
                                    // Right maps 0, 1 and 2 to 5, 6 and 7, maps 3 to 4, and maps 4
                                    // to 7 to 0 to 3 by subtracting 4.
                                    if (!gameState.dialogActive && gameState.subState == 4)
                                    {
                                        if (gameState.stageIndex > 3)
                                            gameState.stageIndex -= 4;
                                        else if (gameState.stageIndex == 3)
                                            gameState.stageIndex = 4;
                                        else
                                            gameState.stageIndex += 5;
                                    }
                                    break;
                                case -3:
                                case KEY_NUM4:
                                    // Left maps 0 to 3 to 4 to 7, maps 4 to 3, and maps 5 to 7 to
                                    // 0 to 2 by subtracting 5.
                                    if (!gameState.dialogActive && gameState.subState == 4)
                                    {
                                        if (gameState.stageIndex < 4)
                                            gameState.stageIndex += 4;
                                        else if (gameState.stageIndex == 4)
                                            gameState.stageIndex = 3;
                                        else
                                            gameState.stageIndex -= 5;
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    // Down steps through 0 to 4 and jumps to 0 from 4 or any higher
                                    // index.
                                    if (!gameState.dialogActive && gameState.subState == 4)
                                    {
                                        if (gameState.stageIndex < 4)
                                            gameState.stageIndex++;
                                        else
                                            gameState.stageIndex = 0;
                                    }
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (!gameState.dialogActive && gameState.subState == 4)
                                    {
                                        // Up steps back by one and wraps from 0 to 4.
                                        if (gameState.stageIndex > 0)
                                            gameState.stageIndex--;
                                        else
                                            gameState.stageIndex = 4;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 6:
                            {
                                boolean selectionChanged = false;
                                boolean confirmPressed = false;
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // The right soft key steps back from the scene column to the
                                    // role column, or leaves the screen from the role column.
                                    if (gameState.cursor > 0)
                                    {
                                        gameState.cursor--;
                                        gameState.listIndex = gameState.characterIndex;
                                        listScrollOffset = 0;
                                        break;
                                    }
                                    setState(GameState.previousScreen);
                                    break;
                                case -6:
                                    confirmPressed = true;
                                    break;
                                case -5:
                                case KEY_NUM5:
                                    if (listScrollOffset + gameState.listLinesPerPage * GraphicsUtil.lineHeight < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight)
                                    {
                                        listScrollOffset += gameState.listLinesPerPage * GraphicsUtil.lineHeight;
                                        break;
                                    }
                                    if (gameState.cursor < 1)
                                    {
                                        gameState.cursor++;
                                        selectionChanged = true;
                                        break;
                                    }
                                    confirmPressed = true;
                                    break;
                                case -4:
                                case KEY_NUM6:
                                    // slidingNext guards right and slidingPrev guards left. Once a
                                    // flag is set, that direction is ignored here, and confirming
                                    // (confirmPressed) is held off while either selectionChanged stays true.
                                    // characterIndex wraps over 0 to 11 and stageIndex over 0 to
                                    // 5.
                                    if (!slidingNext)
                                    {
                                        if (gameState.cursor == 0)
                                        {
                                            if (gameState.characterIndex < 11)
                                                gameState.characterIndex++;
                                            else
                                                gameState.characterIndex = 0;
                                            selectionChanged = true;
                                        }
                                        else if (gameState.cursor == 1)
                                        {
                                            if (gameState.stageIndex < 5)
                                                gameState.stageIndex++;
                                            else
                                                gameState.stageIndex = 0;
                                            selectionChanged = true;
                                        }
                                        slidingNext = true;
                                        slideStep = 0;
                                    }
                                    break;
                                case -3:
                                case KEY_NUM4:
                                    if (!slidingPrev)
                                    {
                                        if (gameState.cursor == 0)
                                        {
                                            if (gameState.characterIndex > 0)
                                                gameState.characterIndex--;
                                            else
                                                gameState.characterIndex = 11;
                                            selectionChanged = true;
                                        }
                                        else if (gameState.cursor == 1)
                                        {
                                            if (gameState.stageIndex > 0)
                                                gameState.stageIndex--;
                                            else
                                                gameState.stageIndex = 5;
                                            selectionChanged = true;
                                        }
                                        slidingPrev = true;
                                        slideStep = 0;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                // listIndex shows role descriptions 0 to 11 or scene descriptions
                                // 12 to 17, with the scroll back at the top.
                                if (selectionChanged)
                                {
                                    if (gameState.cursor == 0)
                                        gameState.listIndex = gameState.characterIndex;
                                    else if (gameState.cursor == 1)
                                        gameState.listIndex = 12 + gameState.stageIndex;
                                    listScrollOffset = 0;
                                }
                                // Confirm is ignored while a slide is still running.
                                if (confirmPressed && !slidingPrev && !slidingNext)
                                    setState((byte)12);
                                break;
                            }

                            case 8:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // The right soft key and entry 1 both resume the battle
                                    // through updateStage(3), which reloads the map images.
                                    updateStage((byte)3);
                                    break;
                                case -6:
                                case -5:
                                case KEY_NUM5:
                                    gameState.savedCursor = gameState.cursor;
                                    switch (gameState.cursor)
                                    {
                                    case 0:
                                        updateStage((byte)16);
                                        break;
                                    case 1:
                                        updateStage((byte)3);
                                        break;
                                    case 2:
                                        updateStage((byte)9);
                                        break;
                                    case 3:
                                        updateStage((byte)10);
                                        break;
                                    case 4:
                                        updateStage((byte)17);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    // Up and down wrap over entries 1 to pauseItems.length - 1,
                                    // skipping item 0.
                                    if (gameState.cursor < gameState.pauseItems.length - 1)
                                        gameState.cursor++;
                                    else
                                        gameState.cursor = 1;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (gameState.cursor > 1)
                                        gameState.cursor--;
                                    else
                                        gameState.cursor = (byte)(gameState.pauseItems.length - 1);
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 9:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // Leaving settings stores them, returns to the previous screen
                                    // and restores its cursor.
                                    gameState.store((byte)1);
                                    updateStage(GameState.previousScreen);
                                    gameState.cursor = gameState.savedCursor;
                                    break;
                                case -6:
                                case -5:
                                case KEY_NUM5:
                                    switch (gameState.cursor)
                                    {
                                    case 0:
                                        GameState.soundEnabled = !GameState.soundEnabled;
                                        // A sound toggle takes effect at once only when settings
                                        // was opened from the main menu: it restarts track 1 or
                                        // stops the music.
                                        if (GameState.previousScreen == 2)
                                        {
                                            if (GameState.soundEnabled)
                                            {
                                                gameState.loadMusic((byte)1);
                                                GameState.playMusic();
                                            }
                                            else
                                            {
                                                GameState.stopMusic();
                                            }
                                        }
                                        break;
                                    case 1:
                                        gameState.speechEnabled = !gameState.speechEnabled;
                                        break;
                                    case 2:
                                        gameState.hintsEnabled = !gameState.hintsEnabled;
                                        break;
                                    case 3:
                                        gameState.skillsEnabled = !gameState.skillsEnabled;
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    if (gameState.cursor < 3)
                                        gameState.cursor++;
                                    else
                                        gameState.cursor = 0;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (gameState.cursor > 0)
                                        gameState.cursor--;
                                    else
                                        gameState.cursor = 3;
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 10:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage(GameState.previousScreen);
                                    gameState.cursor = gameState.savedCursor;
                                    break;
                                case -4:
                                case KEY_NUM6:
                                    if (gameState.listIndex < gameState.listCount - 1)
                                    {
                                        gameState.listIndex++;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -3:
                                case KEY_NUM4:
                                    if (gameState.listIndex > 0)
                                    {
                                        gameState.listIndex--;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    // Down scrolls by one page minus one line, so the last visible
                                    // line stays in view. With pageHeight 160 and lineHeight 16
                                    // the step is 144 px, and up goes back by the same step.
                                    if (listScrollOffset < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight - gameState.pageHeight)
                                        listScrollOffset += gameState.pageHeight - GraphicsUtil.lineHeight;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (listScrollOffset > 0)
                                        listScrollOffset -= gameState.pageHeight - GraphicsUtil.lineHeight;
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 11:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage(GameState.previousScreen);
                                    gameState.cursor = gameState.savedCursor;
                                    break;
                                case -4:
                                case KEY_NUM6:
                                    if (gameState.listIndex < gameState.listCount - 1)
                                    {
                                        gameState.listIndex++;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -3:
                                case KEY_NUM4:
                                    if (gameState.listIndex > 0)
                                    {
                                        gameState.listIndex--;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    if (listScrollOffset < gameState.listTexts[gameState.listIndex].length * GraphicsUtil.lineHeight - gameState.pageHeight)
                                        listScrollOffset += gameState.pageHeight - GraphicsUtil.lineHeight;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (listScrollOffset > 0)
                                        listScrollOffset -= gameState.pageHeight - GraphicsUtil.lineHeight;
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 13:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage(GameState.previousScreen);
                                    gameState.cursor = gameState.savedCursor;
                                    gameState.releaseRanking();
                                    listScrollOffset = 0;
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    // Up and down wrap over the ranking entries.
                                    if (gameState.cursor < gameState.rankingItems.length - 1)
                                        gameState.cursor++;
                                    else
                                        gameState.cursor = 0;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (gameState.cursor > 0)
                                        gameState.cursor--;
                                    else
                                        gameState.cursor = (byte)(gameState.rankingItems.length - 1);
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 14:
                                handleSceneDialogKeys();
                                break;

                            case 15:
                                handleSceneDialogKeys();
                                break;

                            case 16:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage(GameState.previousScreen);
                                    menuIndex = 0;
                                    break;
                                case -6:
                                case -5:
                                case KEY_NUM5:
                                    // Entries 0 and 1 call GameState2.activate with 1 or 2.
                                    switch (menuIndex)
                                    {
                                    case 0:
                                        GameState2.activate(1);
                                        break;
                                    case 1:
                                        GameState2.activate(2);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -2:
                                case KEY_NUM8:
                                    if (menuIndex < menuLabels.length - 1)
                                        menuIndex++;
                                    else
                                        menuIndex = 0;
                                    break;
                                case -1:
                                case KEY_NUM2:
                                    if (menuIndex > 0)
                                        menuIndex--;
                                    else
                                        menuIndex = menuLabels.length - 1;
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 17:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage(GameState.previousScreen);
                                    gameState.cursor = gameState.savedCursor;
                                    break;
                                case -6:
                                    // Confirming the return to the main menu tears down the battle
                                    // with resetGame before the transition, then restarts menu
                                    // music if sound is on.
                                    resetGame();
                                    setState((byte)2);
                                    if (GameState.soundEnabled)
                                    {
                                        gameState.loadMusic((byte)1);
                                        GameState.playMusic();
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 18:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage(GameState.previousScreen);
                                    gameState.cursor = gameState.savedCursor;
                                    break;
                                case -6:
                                    cMIDlet.instance.quit();
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 86:
                                // Step 0: the right soft key returns to the main menu and drops
                                // the backdrop, and the left goes to step 1. Step 1: the right
                                // quits, and the left asks to open homeUrl before quitting.
                                switch (exitDialogStep)
                                {
                                case 0:
                                    switch (lastKeyCode)
                                    {
                                    case -7:
                                        updateStage((byte)2);
                                        gameState.cursor = gameState.savedCursor;
                                        backdropImage = null;
                                        System.gc();
                                        break;
                                    case -6:
                                        exitDialogStep = 1;
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case 1:
                                    switch (lastKeyCode)
                                    {
                                    case -7:
                                        cMIDlet.instance.quit();
                                        break;
                                    case -6:
                                        try
                                        {
                                            cMIDlet.instance.platformRequest(homeUrl);
                                        }
                                        catch (Exception exception) { }
                                        cMIDlet.instance.quit();
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case 2:
                                    switch (lastKeyCode)
                                    {
                                    case -7:
                                        updateStage((byte)2);
                                        gameState.cursor = gameState.savedCursor;
                                        backdropImage = null;
                                        System.gc();
                                        break;
                                    case -6:
                                        try
                                        {
                                            cMIDlet.instance.platformRequest(homeUrl);
                                        }
                                        catch (Exception exception) { }
                                        cMIDlet.instance.quit();
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;

                            default:
                                break;
                            }
                            // A key is consumed after one dispatch, so holding a key does not
                            // repeat here. Repeats in battle come from heldDirection instead.
                            lastKeyCode = 0;
                        }
                    }
                    if (lastKeyReleased != 0)
                    {
                        // Any release in battle stops the held-direction repeat and resets its
                        // delay, whichever key was released.
                        if (GameState.screen == 3 && gameState.heldDirection != 0)
                        {
                            gameState.heldDirection = 0;
                            cursorDelay = 0;
                        }
                        lastKeyReleased = 0;
                    }
                }
            }
            // The update and repaint run every pass, even while GameState2.resetPending blocks key
            // handling.
            updateGame();
            repaint(0, 0, 240, 320);
            // Keeps each frame at least 80 ms long
            frameElapsedMillis = System.currentTimeMillis() - frameStartMillis;
            // A frame that already took 80 ms or more moves straight to the next one, so slow
            // frames are not made up.
            if (frameElapsedMillis < 80L)
            {
                try
                {
                    Thread.sleep(80L - frameElapsedMillis);
                }
                catch (Exception exception) { }
            }
        }
    }
}
