package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws into an off-screen buffer and swaps per-state resources in and
 * out. Sprites live in three growable arrays (actors, items, effects). A level's image is dropped
 * only when none of them still uses that type.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private Display display;
    private Image backBuffer;
    public static Graphics graphics;
    static GameState gameState;
    private Menu menu;
    private Effect2[] sprites;

    static Level[] stages;
    static ItemSprite[] items;
    static Effect[] effects;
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
    private Image coinImage;
    private Image bankImage;
    private Image score0Image;
    private Image score1Image;
    Image score2Image;
    private Image pointerImage;
    private Image buttonImage2;
    private Image[] monsterImages;
    private Image windowImage;
    private Image maskImage;
    private Image speakTopImage;
    private Image speakBottomImage;
    private Image speakArrowImage;
    private int frameCounter;
    private int scrollY;
    private int[] heights;
    private int[] bottomCards;
    private int[] heightsRight;
    private int[] discardCards;
    private int[] leftYs;
    private int[] rightXs;
    private int[] bonusTimer;
    private int[] cumulativeXs;
    private int[] cumulativeYs;
    private int[] curveA;
    private int[] alarmFlag;
    private boolean leftPlayerActive;
    private boolean labels;
    private byte[] directionsA;
    private byte[] directionsB;
    private int comboCount;
    private int[] cardIds;
    private int[] cardLevels;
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
    private int selectedIndex = -1;
    private boolean hasScrollList = false;
    private boolean hasFixedList = false;
    private String homeUrl = "http://www.developer.example";
    private int dialogIndex = 0;
    private int animFrame = -5;
    private int menuPage = 0;

    private Image imageSelHead;
    private Image imageSel;
    private Image imageSelInfo;
    private Image imageSelFlag;
    private Image modeArrowImage;
    private Image modeBoardImage;
    private Image cursorImage;
    private Image tableImage;
    private Image failImage;
    private Image aptitudeBarImage;
    private Image contentVImage;
    private String[] menuLabels;
    private int menuIndex;
    private byte transitionType;
    private boolean isTransitioning;
    private boolean isGameOver;
    private int transitionInTicks;
    private int scoreValue;
    private int comboCount2;
    private int stripHeight;
    private int lastKey;
    private int pressFrames;
    private int keyDelay;
    private static int lastKeyCode;
    private int lastKeyReleased;
    private boolean inputBlocked;
    private byte cursorDelay;
    public int scrollX;
    public int scrollY2;
    public byte actionCode;
    public int difficulty;
    public int frameCounter2;
    public int alarmTicks;
    private int loadProgress;
    public int alignment;
    public byte animStep;
    private byte attackTicks;
    public int frameLimit;
    public int listScrollB;
    public int listScrollOffset;
    static boolean drawEnabled = true;
    private long frameStartMillis;
    private long frameEndMillis;
    private boolean hidden;

    public GameCanvas() {
        menuIndex = 0;
        menuLabels = (new String[] {
            "\u5F00\u542F\u6280\u80FD", "\u6280\u80FD\u5145\u80FD"
        });
        // The buffer is fixed at 240x320. Every sprite is created at (120, 160), the centre of
        // this buffer.
        backBuffer = Image.createImage(240, 320);
        graphics = backBuffer.getGraphics();
        graphics.setFont(GraphicsUtil.font);
        menu = new Menu();
    }

    public final void init() {
        GameCanvas _this = this;
        try {
            // Level i is read from "/anim/i.anim" for i = 0..14, and a sprite's type indexes this
            // array. A single try wraps the whole loop, so the first failure stops it and leaves
            // every later entry null.
            stages = new Level[15];
            for (int i = 0; i < 15; i++) {
                DataInputStream dis = new DataInputStream(_this.getClass().getResourceAsStream((new StringBuffer(
                        "/anim/")).append(i).append(".anim").toString()));
                Level level = new Level();
                stages[i] = level;
                ((Level) (level)).load(dis, i);
                dis.close();
            }

        } catch (Exception exception) {
            System.out.println("Anim_err");
        }
        sprites = new Effect2[11];
        // Sized 15 to match stages, since images is indexed by the same sprite type.
        images = new Image[15];
        monsterImages = new Image[15];
        nameTextImages = new Image[4];
        // Runs the entry into state 0 before the canvas is shown.
        updateStage((byte) 0);
    }

    public final void start(GameState gameState1, Display display1) {
        gameState = gameState1;
        display = display1;
        display.setCurrent(this);
        // Makes the canvas current before its thread starts.
        new Thread(this).start();
    }

    /**
     * Same as loadImage: returns null and logs when the file cannot be read, so callers must
     * tolerate a null image.
     */
    private static Image loadImage2(String s) {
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
     * Builds "/" + name + ".png", so "else_arrow" becomes "/else_arrow.png". Returns null on
     * IOException.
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
     * Tears down a game round. Each NPC is released and its sprite removed before its slot is
     * nulled. Both UI and card images are unloaded, because cardDealImage is cleared by both sets.
     */
    private void resetGame() {
        unloadMapImages();
        if (gameState.npcs != null) {
            for (int i = 0; i < gameState.npcCount; i++) {
                gameState.npcs[i].release();
                // removeNpcSprite takes a one-based id and removes type actorId - 1.
                removeNpcSprite((int) gameState.npcs[i].actorId);
                gameState.npcs[i] = null;
            }

            gameState.npcs = null;
        }
        unloadSpeakImages();
        unloadUiImages();
        unloadCardImages();
        // Collecting more than once gives the freed images a better chance of actually being
        // reclaimed.
        System.gc();
        System.gc();
        // Removes the effects of type 12 added by loadActor12, and frees that level's image if
        // nothing else uses it.
        removeActor12(12);
        System.gc();
        gameState.clearScene();
        gameState.sceneActive = false;
        GameState.resetBattle();
        GameState.resetCards();
        if (gameState.scoreUiLoaded) {
            unloadScoreUi();
        }
        gameState.clearRound();
        gameState.clearPlayers();
        gameState.clearDeck();
    }

    public final void a(byte byte0) {
        // The mode must be stored before the state switch reads it.
        GameState.selectedMode = byte0;
        setState((GraphicsUtil.random(5) + 1), false);
    }

    // Frees the resources of the current state, then loads those of the state byte0.
    private void updateStage(byte byte0) {
        switch (GameState.state) {
        case 0: // '\0'
            gameState.stopMusic();
            break;

        case 3: // '\003'
            // Leaving state 3 for 8 only drops the map and the type-12 effect. Leaving it for 4, 5
            // or 15 resets the whole round.
            if (byte0 == 8) {
                unloadMapImages();
                System.gc();
                System.gc();
                removeActor12(12);
            } else if (byte0 == 5) {
                resetGame();
            } else if (byte0 == 15) {
                resetGame();
            } else if (byte0 == 4) {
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
            if (byte0 == 2) {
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
        switch (GameState.state) {
        case 0: // '\0'
            imageSelHead = null;
            imageSel = null;
            imageSelInfo = null;
            imageSelFlag = null;
            modeArrowImage = null;
            modeBoardImage = null;
            failImage = null;
            tableImage = null;
            cursorImage = null;
            aptitudeBarImage = null;
            System.gc();
            break;

        case 1: // '\001'
            for (short word0 = 0; word0 < actors.length; word0++) {
                // Removes every type-14 actor, which are the ones added on entry to state 1.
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
            // Inside this case the state is 2, so all five panels are always closed.
            switch (GameState.state) {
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
            freeStageTables(GameState.state);
            break;

        case 3: // '\003'
            freeStageTables(GameState.state);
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
            freeStageTables(GameState.state);
            break;

        case 5: // '\005'
            unloadTextImage(1);
            unloadTextImage(2);
            // Clears the three dialog images loaded by advanceFrame on entry to state 5.
            handleInput();
            break;

        case 6: // '\006'
            dialogButtonImage = null;
            freeArrowImage = null;
            freeBackgroundImage = null;
            freeMapImage = null;
            freeRoleImage = null;
            freeStageTables(GameState.state);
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

        case 14: // '\016'
        case 15: // '\017'
            // Undoes the loadMapActor(1) and loadMapActor(2) calls made on entry to 14 or 15,
            // including their effects.
            removeNpcSprite(1);
            removeNpcSprite(2);
            gameState.roundData = null;
            gameState.roundPlayers = null;
            gameState.roundCards = null;
            gameState.roundCardCount = 0;
            gameState.roundHistory = null;
            mapBackgroundImage = null;
            mapDeskImage = null;
            // Only leaving state 14 sets round mode 1. Leaving 15 keeps the mode.
            if (GameState.state == 14) {
                gameState.roundMode = 1;
            }
            break;

        case 17: // '\021'
        case 18: // '\022'
            contentVImage = null;
            break;
        }
        System.gc();
        switch (byte0) {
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
            // The map is loaded here only when arriving from state 8, which mirrors the unload
            // done when state 3 goes to 8.
            if (GameState.state == 8) {
                // Map files are numbered from 1, so mapIndex 0 loads "map_background1" and
                // "map_desk1".
                loadMapImages(gameState.mapIndex + 1);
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
            gameState.openPanel((byte) 5);
            break;

        case 14: // '\016'
        case 15: // '\017'
            // Picks round mode 0 for state 14 and 6 for state 15. The field and setRoundMode are
            // both set to the same value.
            if (byte0 == 14) {
                gameState.roundMode = 0;
                gameState.setRoundMode((byte) 0);
            } else {
                gameState.roundMode = 6;
                gameState.setRoundMode((byte) 6);
            }
            // Starts the item list empty, so the two map actors added next get indexes 0 and 1.
            items = null;
            loadMapActor(1);
            loadMapActor(2);
            gameState.playMusic((byte) 10);
            loadMapImages(1);
            break;
        }
        byte byte1 = byte0;
        GameCanvas _this = this;
        System.gc();
        switch (byte1) {
        case 0: // '\0'
            _this.loadLogoImages();
            break;

        case 1: // '\001'
            // The sheet is held in images[14] only while addActor runs and is cleared right after.
            // The slot keeps no reference once the actor is built.
            images[14] = loadImage("mapActor/mapActor14");
            _this.addActor(120, 160, (short) 14, (short) 0, false, true);
            images[14] = null;
            break;

        case 2: // '\002'
            DataInputStream dataStream = _this.menu.openPack("res_cover.bmi");
            String s[];
            // The name list depends on whether the cover pack opened, but only s[0] is loaded.
            if (dataStream == null) {
                s = (new String[] {
                    "else_arrow", "cg_pak", "cg_back_cloud", "cg_title"
                });
            } else {
                s = (new String[] {
                    "cover_arrow", "cover_clew", "cover_cloud", "cover_title"
                });
            }
            // Images named inside a pack are loaded between its openPack and closePack.
            _this.coverArrowImage = loadImage2(s[0]);
            _this.menuBackImage = loadImage2("menuback");
            _this.menu.closePack(dataStream);
            DataInputStream dataStream2 = _this.menu.openPack("res_select.bmi");
            _this.menu.closePack(dataStream2);
            byte byte2 = byte1;
            GameCanvas _this3 = _this;
            System.gc();
            // Here byte2 is 2, so all five panels are always opened.
            switch (byte2) {
            case 1: // '\001'
            case 2: // '\002'
                _this3.openSkillPanel((byte) 1);
                _this3.openSkillPanel((byte) 5);
                _this3.openSkillPanel((byte) 6);
                _this3.openSkillPanel((byte) 7);
                _this3.openSkillPanel((byte) 8);
                break;
            }
            _this.loadStageTables(byte1);
            break;

        case 3: // '\003'
            _this.loadStageTables(byte1);
            break;

        case 4: // '\004'
            // Loaded with loadImage, outside any pack.
            _this.menuBackImage = loadImage("cover_background");
            DataInputStream dataStream3 = _this.menu.openPack("res_else.bmi");
            _this.arrowImage = loadImage2("else_arrow");
            _this.boardBottomImage = loadImage2("else_board_bottom");
            _this.boardTopImage = loadImage2("else_board_top");
            _this.cloudImage = loadImage2("else_cloud");
            _this.dialogButtonImage = loadImage2("else_dialog_button");
            _this.dialogCardImage = loadImage2("else_dialog_card");
            _this.menu.closePack(dataStream3);
            DataInputStream dataStream4 = _this.menu.openPack("res_select.bmi");
            _this.selectModeBoardImage = loadImage2("select_mode_board");
            _this.modeWordImage = loadImage2("select_mode_word");
            _this.menu.closePack(dataStream4);
            _this.loadStageTables(byte1);
            break;

        case 5: // '\005'
            DataInputStream dataStream1 = _this.menu.openPack("res_select.bmi");
            _this.menu.closePack(dataStream1);
            _this.loadTextImage(1);
            _this.loadTextImage(2);
            // Loads the dialog board, button and card images used while in state 5.
            _this.advanceFrame();
            break;

        case 6: // '\006'
            _this.dialogButtonImage = loadImage("else_dialog_button");
            DataInputStream dataStream5 = _this.menu.openPack("res_select.bmi");
            _this.freeArrowImage = loadImage2("select_free_arrow");
            _this.freeBackgroundImage = loadImage2("select_free_background");
            _this.freeMapImage = loadImage2("select_free_map");
            _this.freeRoleImage = loadImage2("select_free_role");
            _this.menu.closePack(dataStream5);
            _this.loadStageTables(byte1);
            break;

        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 13: // '\r'
        case 16: // '\020'
            _this.arrowImage = loadImage("else_arrow");
            _this.elseTableImage = loadImage("else_table");
            break;

        case 12: // '\f'
            images[13] = loadImage("mapActor/mapActor13");
            _this.addActor(120, 160, (short) 13, (short) 0, false, true);
            images[13] = null;
            break;
        }
        // Commits the new state only after all teardown and loading are done.
        gameState.changeState(byte0);
    }

    public final void advanceFrame() {
        System.gc();
        DataInputStream dis = menu.openPack("res_else.bmi");
        dialogBoardImage = loadImage2("else_dialog_board");
        dialogButtonImage = loadImage2("else_dialog_button");
        dialogCardImage = loadImage2("else_dialog_card");
        menu.closePack(dis);
    }

    public final void handleInput() {
        dialogBoardImage = null;
        dialogButtonImage = null;
        dialogCardImage = null;
        System.gc();
    }

    public final void loadMapImages(int i) {
        System.gc();
        DataInputStream dis = menu.openPack("res_map.bmi");
        mapBackgroundImage = loadImage2((new StringBuffer("map_background"))
          .append(i).toString());

        mapDeskImage = loadImage2((new StringBuffer("map_desk"))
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
    	ActorSprite actorSprite1;
        for (int i = 0; i <= actors.length - 1; i++) {
        	if((actorSprite1 = actors[i]) != null  && actorSprite1.flags[3]) {
            actorSprite1.anim.draw(((ActorSprite) (actorSprite1)).x, ((ActorSprite) (actorSprite1)).y, actorSprite1.flags[0], actorSprite1.flags[1], actorSprite1.frame);

            actorSprite1 = actors[i];
            if (actorSprite1.frame == -1 || ((ActorSprite) (actorSprite1)).tick < 0) {

            } else {
                actorSprite1.tick++;
                // The step advances once tick reaches the step's duration, then tick restarts at
                // 0.
                if (actorSprite1.tick < ((ActorSprite) (actorSprite1)).anim.getDuration(actorSprite1.action,actorSprite1.step)) {

                } else {
                    actorSprite1.step++;
                    // Past the last step the animation wraps to step 0 and marks the sprite
                    // finished. It keeps looping after that.
                    if (actorSprite1.step >= actorSprite1.anim.stepCounts[actorSprite1.action]) {
                        actorSprite1.step = 0;
                        actorSprite1.finished = true;
                    }
                    // The mask reads the frame as unsigned, so a stored byte of -56 yields frame
                    // 200.
                    actorSprite1.frame = actorSprite1.anim.getFrame(actorSprite1.action,actorSprite1.step) & 0xff;
                    actorSprite1.tick = 0;
                }
            }
        }

    }
    }

    /**
     * i is one-based and the sprite type is i - 1, so loadMapActor(1) loads "mapActor/mapActor0".
     * It adds one item and one effect of that type.
     */
    public final void loadMapActor(int i) {
        System.gc();
        images[i - 1] = loadImage((new StringBuffer("mapActor/mapActor")).append(i - 1).toString());
        addNpcSprite(120, 160, (short)(i - 1), (short)0, false);
        addEffectSprite(120, 160, (short)(i - 1), (short)0, false);
        stages[i - 1].loadImage();
        images[i - 1] = null;
    }

    /**
     * The argument is not used. This always adds an effect of type 12.
     */
    public final void loadActor12(int i) {
        images[12] = loadImage((new StringBuffer("mapActor/mapActor")).append(12).toString());
        addEffectSprite(120, 160, (short)12, (short)0, false);
        stages[12].loadImage();
        images[12] = null;
    }

    private static void removeActor12(int i) {
        images[12] = null;
        playEffect((short)12);
        System.gc();
    }

    /**
     * The position and flag arguments are not used. The new item is passed its own array index.
     */
    private static void addNpcSprite(int i, int j, short word0, short word1, boolean flag) {
       
        if(items == null){
       	 items = new ItemSprite[1];
       	 items[0] = new ItemSprite();
   		items[0].init(120, 160, word0, (short)0, false, 0);
        }else{
       	 // Grows the array by exactly one, copying the existing entries in order, so earlier
       	 // indexes stay valid.
       	 ItemSprite[] npcSprite1 = new ItemSprite[items.length + 1];
       	 for (int k = 0; k < items.length; k++)
           {
               npcSprite1[k] = items[k];
           }
       	 items = null;
       	 npcSprite1[npcSprite1.length - 1] = new ItemSprite();
       	 items = npcSprite1;
    		items[items.length - 1].init(120, 160, word0, (short)0, false, items.length - 1);
        }
    }

    private static void addEffectSprite(int i, int j, short word0, short word1, boolean flag) {
        if(effects == null){
       	 effects = new Effect[1];
       	 effects[0] = new Effect();
   		effects[0].init(120, 160, word0, (short)0, false, 0);
        }else{
       	 // Grows by one, and the new effect gets index effects.length - 1.
       	 Effect[] effectSprite1 = new Effect[effects.length + 1];
       	 for (int k = 0; k < effects.length; k++)
           {
       		effectSprite1[k] = effects[k];
           }
       	 effects = null;
       	 effectSprite1[effectSprite1.length - 1] = new Effect();
       	 effects = effectSprite1;
       	 effects[effects.length - 1].init(120, 160, word0, (short)0, false, effects.length - 1);
       	 }
    }

    // Removes the effects of the given type; frees its animation image once nothing uses it.
    private static void playEffect(short word0) {
        // effects must be non-null here. Matching effects are filtered into a full-size scratch
        // array, then copied into one trimmed to the kept count.
        Effect[] effectSprite = new Effect[effects.length];
        int i = 0;
        for (int j = 0; j < effects.length; j++)
            if (effects[j].type != word0)
            {
            	effectSprite[i] = effects[j];
                i++;
            }

        effects = null;
        Effect[] effectSprite1 = new Effect[i];
        for (int j = 0; j < i; j++)
        	effectSprite1[j] = effectSprite[j];

        effects = effectSprite1;
        // The level image is shared across actors, items and effects of the same type. It is freed
        // only if none of the three lists still holds that type.
        boolean flag = true;
        if (actors != null)
        {
            for (int j = 0; j < actors.length; j++)
                if (actors[j].type == word0)
                    flag = false;

        }
        if (items != null)
        {
            for (int j = 0; j < items.length; j++)
                if (items[j].type == word0)
                    flag = false;

        }
        if (effects != null)
        {
            for (int j = 0; j < effects.length; j++)
                if (effects[j].type == word0)
                    flag = false;

        }
        if(flag){
        	stages[word0].image = null;
        }
    }

    /**
     * i is one-based and removes type i - 1.
     */
    private static void removeNpcSprite(int i) {
        images[i - 1] = null;
        short word0 = (short)(i - 1);
        // The new array has exactly one slot fewer, so exactly one item of that type must be
        // present.
        ItemSprite[] npcSprite = new ItemSprite[items.length - 1];
        int j = 0;
        for (int k = 0; k < items.length; k++)
            if (items[k].type != word0)
            {
            	npcSprite[j] = items[k];
            	// Kept items are renumbered to their new positions so index always matches the
            	// array slot.
            	npcSprite[j].index = j;
                j++;
            }

        items = null;
        items = npcSprite;
        boolean flag = true;
        if (actors != null)
        {
            for (int l1 = 0; l1 < actors.length; l1++)
                if (actors[l1].type == word0)
                    flag = false;

        }
        if (items != null)
        {
            for (int l1 = 0; l1 < items.length; l1++)
                if (items[l1].type == word0)
                    flag = false;

        }
        if (effects != null)
        {
            for (int l1 = 0; l1 < effects.length; l1++)
                if (effects[l1].type == word0)
                    flag = false;

        }
        if(flag){
        	stages[word0].image = null;
        }
        // Also removes the effects of the same type added alongside the item by loadMapActor.
        playEffect((short)(i - 1));
        System.gc();
    }

    /**
     * The position and flag arguments are not used. The new actor gets index actors.length - 1,
     * and the level image for its type is loaded.
     */
    private static void addActor(int i, int j, short word0, short word1, boolean flag, boolean flag1) {
        if (actors != null)
        {
        	ActorSprite actorSprite[] = new ActorSprite[actors.length + 1];
            for (int k = 0; k < actors.length; k++)
                actorSprite[k] = actors[k];

            actors = null;
            actorSprite[actorSprite.length - 1] = new ActorSprite();
            actors = actorSprite;
            actors[actors.length - 1].init(120, 160, word0, (short)0, false, true, actors.length - 1);
        } else
        {
            actors = new ActorSprite[1];
            actors[0] = new ActorSprite();
            actors[0].init(120, 160, word0, (short)0, false, true, 0);
        }
        stages[word0].loadImage();
    }

    /**
     * Removes every actor of the given type and clears images[word0].
     */
    private static void removeActor(short word0) {
        images[word0] = null;
        ActorSprite actorSprite[] = new ActorSprite[actors.length];
        int i = 0;
        for (int j = 0; j < actors.length; j++)
            if (actors[j].type != word0)
            {
                actorSprite[i] = actors[j];
                i++;
            }

        actors = null;
        // Compacts into an array sized to the number of actors kept, so the array is empty, not
        // null, when all are removed.
        ActorSprite actorSprite1[] = new ActorSprite[i];
        for (int k = 0; k < i; k++)
            actorSprite1[k] = actorSprite[k];

        actors = actorSprite1;
        boolean flag = true;
        if (actors != null)
        {
            for (int l1 = 0; l1 < actors.length; l1++)
                if (actors[l1].type == word0)
                    flag = false;

        }
        if (items != null)
        {
            for (int l1 = 0; l1 < items.length; l1++)
                if (items[l1].type == word0)
                    flag = false;

        }
        if (effects != null)
        {
            for (int l1 = 0; l1 < effects.length; l1++)
                if (effects[l1].type == word0)
                    flag = false;

        }
        if(flag){
        	System.out.println((new StringBuffer(String.valueOf(word0))).append("Type").toString());
        	stages[word0].image = null;
        }
    }

    public final void loadTextImage(int i) {
        System.gc();
        // i is one-based: loadTextImage(1) fills slot 0 from "text_name1".
        nameTextImages[i - 1] = loadImage((new StringBuffer("text_name")).append(i).toString());
    }

    public final void unloadTextImage(int i) {
        nameTextImages[i - 1] = null;
        System.gc();
    }

    public final void loadUiImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_ui.bmi");
        cardBodyImage = loadImage2("card_body");
        cardNpcImage = loadImage2("card_npc");
        cardValueImage = loadImage2("card_value");
        uiBoard1Image = loadImage2("ui_board1");
        uiBoard2Image = loadImage2("ui_board2");
        lordImage = loadImage2("ui_lord");
        numberImage = loadImage2("ui_number");
        skillBanImage = loadImage2("ui_skill_ban");
        skillPointImage = loadImage2("ui_skill_point");
        uiWord1Image = loadImage2("ui_word1");
        menu.closePack(dis);
        // Loaded outside the pack with loadImage. unloadUiImages clears it along with the rest.
        arrowImage = loadImage("else_arrow");
    }

    public final void unloadUiImages() {
        cardBodyImage = null;
        // Also clears the card-deal image, which is loaded by loadCardImages rather than
        // loadUiImages.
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

    public final void loadSpeakImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_ui.bmi");
        speakArrowImage = loadImage2("speak_arrow");
        speakBottomImage = loadImage2("speak_bottom");
        speakTopImage = loadImage2("speak_top");
        menu.closePack(dis);
    }

    public final void unloadSpeakImages() {
        speakArrowImage = null;
        speakBottomImage = null;
        speakTopImage = null;
        System.gc();
    }

    public final void loadCardImages() {
        System.gc();
        DataInputStream dis = menu.openPack("res_ui.bmi");
        cardBackImage = loadImage2("card_back");
        cardDealImage = loadImage2("card_deal");
        uiBoard3Image = loadImage2("ui_board3");
        uiWord2Image = loadImage2("ui_word2");
        menu.closePack(dis);
    }

    public final void unloadCardImages() {
        cardBackImage = null;
        cardDealImage = null;
        uiBoard3Image = null;
        uiWord2Image = null;
        System.gc();
    }
}
