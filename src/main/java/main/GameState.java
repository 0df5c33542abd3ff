package main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

import unnamed.GraphicsUtil;
import unnamed.TextUtil;

/**
 * The game model: the current screen and its cursors, settings, texts, the story progress and the
 * hand being played. The canvas reads and writes these members directly.
 */
public final class GameState {
    static GameState instance;
    static GameCanvas canvas;

    // Screen flow.
    static byte screen;
    static byte previousScreen;
    static byte pendingState = -1;
    static boolean initialized;
    static boolean noticePending;
    int tick;
    byte subScreen;
    byte cursor;
    byte savedCursor;
    String[] pauseItems = {
        "\u5f00\u542f\u5b9d\u76d2", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"
    };
    int[] rankingItems;
    int storyHighScore;
    int freeHighScore;

    // Settings and music.
    static boolean soundEnabled;
    static int musicState;
    private static javax.microedition.media.Player music;
    boolean speechEnabled = true;
    boolean hintsEnabled = true;
    boolean skillsEnabled = true;

    // Mode screen and free mode.
    byte mode = 1;
    byte stageMode = 1;
    boolean confirming;
    boolean confirmShown;
    byte characterIndex;
    byte stageIndex;
    String[] roleNames;
    int[] roleWins = new int[11];
    int[] roleLosses = new int[11];
    int[] roleScores = new int[11];
    String[] sceneNames;

    // Text lists.
    String[][] helpTexts;
    int helpIndex;
    int helpCount;
    int helpLinesPerPage;
    int pageHeight;
    int listX;
    int listY;
    int listWidth;
    int listTextX;
    int listTextY;

    // Story dialog boards.
    boolean dialogActive;
    int dialogLine;
    byte[] dialogSpeaker;
    String[][] dialogLines;
    boolean[] dialogBreaks;
    int dialogCount;
    int dialogLinesPerPage;
    boolean beginDialogPending;
    boolean endDialogPending;
    int winDialogStart;
    int loseDialogStart;
    String[] roundHistory;
    int topDialogX = 4;
    int topDialogY = 24;
    int topDialogWidth = 162;
    int topTextX = 8;
    int topTextY = 28;
    int narrationX = 10;
    int narrationY = 245;
    int narrationWidth = 220;
    int narrationTextX = 12;
    int narrationTextY = 249;
    int bottomDialogX = 74;
    int bottomDialogY = 245;
    int bottomDialogWidth = 162;
    int bottomTextX = 78;
    int bottomTextY = 249;
    int dialogHeight = 64;
    boolean phaseDone;

    // Story map.
    byte subState;
    int menuDelay = 21;
    Stage[] stageList;
    int chapter;
    byte roundMode;
    int levelId;
    boolean playerWon;
    int waitFrames;
    boolean sceneActive;

    // The hand.
    static int suitCount = 4;
    static int firstSpecialCard = 53;
    Player[] players;
    int playerCount;
    byte battlePhase;
    int turnIndex;
    int selectedSlot;
    byte heldDirection;
    boolean messageShown;
    int[] bottomCards;
    boolean bottomCardsRevealed;
    int baseStake;
    int currentBid;
    boolean bidFinished;
    int currentTurn;
    int bidOptionCount;
    boolean showBidChoice;
    boolean biddingShown;
    boolean bidsShown;
    int markedSeat = -1;
    boolean showStatus;
    boolean allPassed;
    int leadSeat;
    int activeSeat = -1;
    int playedSeat = -1;
    int[] playedCards;
    boolean showPlayedValue;
    int playedValue;
    int valueOffset;
    boolean[] selectedCards;
    boolean waiting;
    boolean autoPlay;
    boolean hintVisible;
    boolean hintReady;
    String[] hintLines;
    byte hintSeat;
    int selectedIndex = -1;
    int activeEvents;
    boolean hasResult;
    byte resultType;
    boolean showResults;
    int winningSeat;
    boolean scoreUiLoaded;

    // Message boxes and event notices.
    int dialogType;
    int optionCount;
    int messageScroll;
    String[][] messageLines;
    int messageWidth = 200;
    int eventType;
    int actingPlayer;
    int targetPlayer;
    int[] eventCards;
    int[] otherEventCards;
    int[] resultCards;
    String[] characterNames;

    // Skills.
    boolean skillMenuOpen;
    byte skillCursor;
    boolean[] skillUnlocked;
    String[] skillNames;
    int skillIndex;
    int targetMaskIndex;
    boolean effectPlaying;
    int animatedRole;
    int effectFrames = 16;
    boolean effectPending;
    int effectType;

    GameState() {
        instance = this;
        String[] names = TextUtil.splitText(readText("/text/names.txt"), "\n");
        characterNames = TextUtil.splitText(names[0], ",");
        roleNames = characterNames;
        sceneNames = TextUtil.splitText(names[1], ",");
        skillNames = TextUtil.splitText(names[2], ",");
        load((byte) 1);
        load((byte) 2);
    }

    // ---------------------------------------------------------------- screen flow

    /** The last step of every screen switch. */
    public void changeState(byte s) {
        previousScreen = screen;
        screen = s;
        pendingState = -1;
        tick = 0;
        cursor = 0;
        canvas.listScrollOffset = 0;
        switch (s) {
        case 4:
            confirming = false;
            confirmShown = false;
            setList(20, 226, 200, 3);
            showPrompt((byte) 5);
            helpIndex = mode - 1;
            break;
        case 6:
            setList(20, 236, 200, 2);
            showPrompt((byte) 6);
            helpIndex = cursor == 0 ? characterIndex : 12 + stageIndex;
            break;
        case 10:
        case 11:
            setList(20, 40, 200, 15);
            showPrompt(s);
            helpCount = helpTexts.length;
            helpIndex = 0;
            break;
        }
    }

    private void setList(int x, int y, int width, int lines) {
        listX = x;
        listY = y;
        listWidth = width;
        helpLinesPerPage = lines;
        pageHeight = lines * GraphicsUtil.lineHeight;
        listTextX = x + 4;
        // Lists drawn centred (all but help and about) centre their text on listTextY.
        listTextY = screen == 10 || screen == 11 ? y : y + (pageHeight >> 1);
    }

    /** Loads text set n into the text list, each entry wrapped to the list width. */
    public void showPrompt(byte n) {
        helpTexts = readTexts(n);
        canvas.listScrollOffset = 0;
    }

    public void clearMessage() {
        helpTexts = null;
    }

    /** Reads /text/n.txt: entries split by lines holding only "#", each wrapped to the list width. */
    String[][] readTexts(int n) {
        String[] entries = TextUtil.splitText(readText("/text/" + n + ".txt"), "\n#\n");
        String[][] pages = new String[entries.length][];
        int width = listWidth > 0 ? listWidth - 8 : 200;
        for (int i = 0; i < entries.length; i++) {
            pages[i] = TextUtil.wrapText(entries[i], GraphicsUtil.font, width);
        }
        return pages;
    }

    private static String readText(String name) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream in = GameState.class.getResourceAsStream(name);
            Reader reader = new InputStreamReader(in, "UTF-8");
            for (int c = reader.read(); c != -1; c = reader.read()) {
                sb.append((char) c);
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("Can't read " + name);
        }
        return sb.toString();
    }

    public void showNotice(byte n) {
    }

    public static void clearNotice() {
        noticePending = false;
    }

    // ---------------------------------------------------------------- music

    /** Loads track n without starting it. */
    public void loadMusic(byte n) {
        stopMusic();
        music = null;
        try {
            music = Manager.createPlayer(GameState.class.getResourceAsStream("/music/" + n + ".mid"), "audio/midi");
            music.realize();
            music.prefetch();
            music.setLoopCount(-1);
        } catch (Exception e) {
            music = null;
        }
    }

    /** Starts the loaded track while sound is on. */
    public static void playMusic() {
        if (!soundEnabled || music == null) {
            return;
        }
        try {
            music.start();
            musicState = 1;
        } catch (Exception e) {
        }
    }

    public void playMusic(byte n) {
        loadMusic(n);
        playMusic();
    }

    public static void stopMusic() {
        musicState = 0;
        pauseMusic();
    }

    private static void pauseMusic() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception e) {
        }
    }

    /** The MIDlet was hidden: the music pauses, and musicState keeps whether to resume it. */
    public static void onHide() {
        pauseMusic();
    }

    // ---------------------------------------------------------------- storage

    /** Reads record set n: 1 = settings, 2 = story progress and scores. */
    void load(byte n) {
        try {
            RecordStore rs = RecordStore.openRecordStore("save" + n, false);
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
            if (n == 1) {
                speechEnabled = in.readBoolean();
                hintsEnabled = in.readBoolean();
                skillsEnabled = in.readBoolean();
            } else {
                chapter = in.readInt();
                storyHighScore = in.readInt();
                freeHighScore = in.readInt();
                for (int i = 0; i < 11; i++) {
                    roleWins[i] = in.readInt();
                    roleLosses[i] = in.readInt();
                    roleScores[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Writes record set n: 1 = settings, 2 = story progress and scores. */
    public void store(byte n) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (n == 1) {
                out.writeBoolean(speechEnabled);
                out.writeBoolean(hintsEnabled);
                out.writeBoolean(skillsEnabled);
            } else {
                out.writeInt(chapter);
                out.writeInt(storyHighScore);
                out.writeInt(freeHighScore);
                for (int i = 0; i < 11; i++) {
                    out.writeInt(roleWins[i]);
                    out.writeInt(roleLosses[i]);
                    out.writeInt(roleScores[i]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("save" + n, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Entering the ranking: the high scores are read back from the store. */
    public void openPanel(byte n) {
        load((byte) 2);
        rankingItems = new int[] {storyHighScore, freeHighScore};
    }

    public void releaseRanking() {
        rankingItems = null;
    }

    // ---------------------------------------------------------------- modes and story

    public void startMode(byte n) {
    }

    public void resetMode(byte n) {
    }

    public void loadScene() {
    }

    public void setRoundMode(byte n) {
    }

    public boolean checkProgress() {
        return true;
    }

    public void nextStage() {
    }

    public void startStage() {
    }

    public void nextChapter() {
    }

    public void advanceText() {
    }

    public void resetStage() {
    }

    public void prepareStage(byte n) {
    }

    public void enterStage(byte n) {
    }

    public void loadData(int id) {
    }

    public void prepareBattle() {
    }

    public void showDialog(boolean end) {
    }

    public void beginDialog() {
        beginDialogPending = false;
        dialogActive = true;
    }

    public void endDialog() {
        endDialogPending = false;
        dialogActive = false;
    }

    public void setMenuState(byte n) {
        subState = n;
        canvas.animStep = 0;
    }

    public void advanceMenu() {
        subState = 4;
    }

    public void scrollOption() {
        messageShown = false;
        dialogType = 0;
    }

    // ---------------------------------------------------------------- the hand

    public void clearScene() {
    }

    public static void resetBattle() {
    }

    public static void resetCards() {
    }

    public void clearRound() {
    }

    public void clearPlayers() {
        players = null;
        playerCount = 0;
    }

    public void clearDeck() {
    }

    public void updateBattle() {
    }

    public void setBattlePhase(byte phase) {
        battlePhase = phase;
    }

    public int nextFighter(int seat) {
        return (seat + 1) % playerCount;
    }

    public void processTurn() {
    }

    public void updateCards() {
    }

    public void updateDamage() {
    }

    public void checkBattleEnd() {
    }

    public void triggerEvent(byte seat, int kind) {
    }

    public void onTimer() {
    }

    public void confirmAction() {
    }

    public void endTurn() {
    }

    public void selectTarget(boolean[] cards) {
    }

    public void useShortcut() {
    }

    public void startAutoPlay() {
        autoPlay = true;
    }

    public void stopAutoPlay() {
        autoPlay = false;
    }

    public void leaveBattle(byte n) {
    }

    public void showMessage(byte type) {
        messageShown = true;
        dialogType = type;
        messageScroll = 0;
    }

    public void closeMessage() {
        messageShown = false;
    }

    public static void showResult() {
    }

    // ---------------------------------------------------------------- skills

    public void openSkillMenu() {
    }

    public void closeSkillMenu() {
        skillMenuOpen = false;
    }

    public boolean canUseSkill(byte seat, byte slot) {
        return false;
    }

    public void useSkill(byte seat, byte slot) {
    }

    public boolean canTarget(int mask, byte seat) {
        return false;
    }

    public void clearEffect() {
        effectPending = false;
    }

    public void onEffectEnd() {
    }
}
