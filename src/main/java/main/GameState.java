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
    String[][] listTexts;
    int listIndex;
    int listCount;
    int listLinesPerPage;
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
    int topDialogX = 6;
    int topDialogY = 8;
    int topDialogWidth = 160;
    int topTextX = 10;
    int topTextY = 40;
    int narrationX = 8;
    int narrationY = 249;
    int narrationWidth = 224;
    int narrationTextX = 12;
    int narrationTextY = 281;
    int bottomDialogX = 72;
    int bottomDialogY = 249;
    int bottomDialogWidth = 162;
    int bottomTextX = 76;
    int bottomTextY = 281;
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
    int landlordSeat = -1;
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
    boolean speechVisible;
    boolean speechReady;
    String[] speechLines;
    byte speechSeat;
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
    int messageCursor;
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
    int skillId;
    int targetMaskIndex;
    boolean effectPlaying;
    int cutInSkill;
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
        messageShown = false;
        canvas.listScrollOffset = 0;
        switch (s) {
        case 4:
            confirming = false;
            confirmShown = false;
            setList(20, 226, 200, 3);
            loadTexts((byte) 5);
            listIndex = mode - 1;
            break;
        case 6:
            setList(20, 236, 200, 2);
            loadTexts((byte) 6);
            listIndex = characterIndex;
            break;
        case 5:
            subState = 0;
            stageIndex = (byte) Math.min(chapter, 7);
            stageList = new Stage[8];
            for (int i = 0; i < 8; i++) {
                stageList[i] = new Stage();
                stageList[i].unlocked = i <= chapter;
            }
            setList(24, 86, 192, 5);
            break;
        case 12:
            levelId = stageIndex;
            break;
        case 10:
        case 11:
            setList(20, 40, 200, 15);
            loadTexts(s);
            listCount = listTexts.length;
            listIndex = 0;
            break;
        }
    }

    private void setList(int x, int y, int width, int lines) {
        listX = x;
        listY = y;
        listWidth = width;
        listLinesPerPage = lines;
        pageHeight = lines * GraphicsUtil.lineHeight;
        listTextX = x + 4;
        // Lists drawn centred (all but help and about) centre their text on listTextY.
        listTextY = screen == 10 || screen == 11 ? y : y + (pageHeight >> 1);
    }

    /** Loads text set n into the text list, each entry wrapped to the list width. */
    public void loadTexts(byte n) {
        listTexts = readTexts(n);
        listIndex = 0;
        canvas.listScrollOffset = 0;
    }

    public void clearTexts() {
        listTexts = null;
    }

    /** Reads /text/n.txt: entries split by lines holding only "#", each wrapped to the list width. */
    String[][] readTexts(int n) {
        String[] entries = TextUtil.splitText(readText("/text/" + n + ".txt"), "\n#\n");
        String[][] pages = new String[entries.length][];
        int width = listWidth > 0 ? listWidth - 8 : 200;
        for (int i = 0; i < entries.length; i++) {
            pages[i] = TextUtil.wrapText(entries[i].trim(), GraphicsUtil.font, width);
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

    /** Nothing in this build raises noticePending, so no notice is ever shown. */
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
                storyScore = in.readInt();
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
                out.writeInt(storyScore);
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
    public void openRanking(byte n) {
        load((byte) 2);
        rankingItems = new int[] {storyHighScore, freeHighScore};
    }

    public void releaseRanking() {
        rankingItems = null;
    }

    // ---------------------------------------------------------------- modes and story

    private int storyScore;

    /** Continue: 2 = story from its saved stage, 3 = free mode. */
    public void startMode(byte n) {
        if (n == 2) {
            stageIndex = (byte) chapter;
        } else {
            stageIndex = 0;
        }
    }

    /** Restart: wipes the saved progress of the story (2) or the free-mode records (3). */
    public void resetMode(byte n) {
        if (n == 2) {
            chapter = 0;
            storyScore = 0;
            stageIndex = 0;
        } else {
            for (int i = 0; i < 11; i++) {
                roleWins[i] = roleLosses[i] = roleScores[i] = 0;
            }
            freeHighScore = 0;
        }
        store((byte) 2);
    }

    /** Loads the dialog of scene roundMode: 0 the opening, 6 the ending. */
    public void loadScene() {
        readDialog(roundMode == 6 ? 15 : 14);
    }

    /** Entering a scene screen: its dialog and the dialog boards are loaded and shown. */
    public void setRoundMode(byte n) {
        roundMode = n;
        loadScene();
        beginDialog();
    }

    /**
     * Reads a dialog: entries split by lines holding only "#", each "speaker|text", where speaker
     * 0 is narration, 1 the hero and any other number the character id. An entry starting with "!"
     * begins a new run: the first such run is the win dialog, the second the lose dialog.
     */
    private void readDialog(int n) {
        String[] entries = TextUtil.splitText(readText("/text/" + n + ".txt"), "\n#\n");
        dialogCount = entries.length;
        dialogSpeaker = new byte[dialogCount];
        dialogLines = new String[dialogCount][];
        dialogBreaks = new boolean[dialogCount];
        winDialogStart = loseDialogStart = 0;
        for (int i = 0; i < dialogCount; i++) {
            String e = entries[i].trim();
            dialogBreaks[i] = i == 0 || e.charAt(0) == '!';
            if (e.charAt(0) == '!') {
                e = e.substring(1);
                if (winDialogStart == 0) {
                    winDialogStart = i;
                } else {
                    loseDialogStart = i;
                }
            }
            int bar = e.indexOf('|');
            dialogSpeaker[i] = (byte) Integer.parseInt(e.substring(0, bar));
            int width = dialogSpeaker[i] == 0 ? narrationWidth : dialogSpeaker[i] == 1 ? bottomDialogWidth : topDialogWidth;
            dialogLines[i] = TextUtil.wrapText(e.substring(bar + 1), GraphicsUtil.font, width - 8);
        }
        dialogLinesPerPage = dialogHeight / GraphicsUtil.lineHeight;
        dialogLine = 0;
    }

    /** After a hand: a lost stage goes back to the map; a won one plays its win dialog first. */
    public boolean checkProgress() {
        return screen != 3 || !playerWon;
    }

    /** A won stage moves the progress on to the stage that stageIndex now names. */
    public void nextStage() {
        if (stageIndex > chapter) {
            chapter = stageIndex;
        }
    }

    /** The chapter text has been read: the stage map takes its place. */
    public void nextChapter() {
        subState = 4;
    }

    /** Closes the text or message shown without applying it. */
    public void advanceText() {
        messageShown = false;
    }

    /** The stage to play is the one the progress has reached. */
    public void resetStage() {
        stageIndex = (byte) chapter;
        phaseDone = false;
    }

    public void prepareStage(byte n) {
        stageMode = 1;
    }

    /** A story hand opens with its stage dialog. */
    public void enterStage(byte n) {
        if (stageMode == 1) {
            readDialog(20 + stageIndex);
            beginDialog();
        }
    }

    /** Builds the seats for the hand to come and loads their sprites in seat order. */
    public void setupSeats(int stage) {
        playerCount = mode + 2;
        players = new Player[playerCount];
        GameCanvas.items = null;
        boolean[] taken = new boolean[13];
        for (int i = 0; i < playerCount; i++) {
            int c;
            if (stageMode == 1) {
                // The hero (1) against the stage's characters.
                c = i == 0 ? 1 : 2 + (2 * stage + i - 1) % 11;
            } else if (i == 0 && characterIndex != 0) {
                c = characterIndex;
            } else {
                do {
                    c = GraphicsUtil.random(i == 0 ? 11 : 12) + 1;
                } while (taken[c]);
            }
            taken[c] = true;
            players[i] = new Player((byte) c);
            canvas.loadMapActor(c);
        }
        if (stageIndex == 0 && stageMode == 2) {
            stageIndex = (byte) (GraphicsUtil.random(5) + 1);
        }
        canvas.loadSpeakImages();
    }

    /** A story hand is about to be set up: its dialog has not been shown yet. */
    public void prepareBattle() {
        phaseDone = false;
        dialogActive = false;
    }

    /** Opens (false) or closes (true) the dialog at the midpoint of a transition. */
    public void showDialog(boolean end) {
        if (end) {
            endDialogPending = true;
        } else {
            beginDialogPending = true;
        }
        canvas.startTransition(GraphicsUtil.random(5) + 1, false);
    }

    public void beginDialog() {
        beginDialogPending = false;
        canvas.loadDialogImages();
        canvas.lowerDialogScroll = 0;
        canvas.upperDialogScroll = 0;
        dialogActive = true;
    }

    public void endDialog() {
        endDialogPending = false;
        dialogActive = false;
        if (screen == 3) {
            canvas.unloadDialogImages();
        }
    }

    public void setMenuState(byte n) {
        subState = n;
        canvas.animStep = 0;
    }

    /** The board has slid past: the chapter text shows in the message box. */
    public void showChapterText() {
        subState = 2;
        listTexts = readTexts(13);
        listIndex = Math.min(chapter, listTexts.length - 1);
        canvas.listScrollOffset = 0;
        showMessage((byte) 3);
    }

    /** Closes the short notices (types 4 and 5) on their own. */
    public void closeShortNotice() {
        messageShown = false;
        dialogType = 0;
    }

    // ---------------------------------------------------------------- the hand

    private int[] lastPlay;
    private int lastSeat;
    private int passCount;
    private int bidsMade;
    private int bidder;
    private int bombs;
    private int delay;
    private boolean scoreVoid;
    private int speechTicks;

    public void clearScene() {
        dialogActive = false;
    }

    /** Puts the hand back before its first phase, with no results and no auto play. */
    public static void resetBattle() {
        GameState g = instance;
        g.battlePhase = 0;
        g.turnIndex = 0;
        g.showResults = false;
        g.hasResult = false;
        g.autoPlay = false;
    }

    /** Sets the card encoding for the current deck mode: 4 or 8 suit columns, then the jokers. */
    public static void resetCards() {
        suitCount = 4 * instance.mode;
        firstSpecialCard = 13 * suitCount + 1;
    }

    public void clearRound() {
        playedSeat = -1;
        playedCards = null;
        lastPlay = null;
        landlordSeat = -1;
        showStatus = false;
        allPassed = false;
        biddingShown = false;
        bidsShown = false;
        speechVisible = false;
    }

    public void clearPlayers() {
        players = null;
        playerCount = 0;
    }

    public void clearDeck() {
        bottomCards = null;
        selectedCards = null;
    }

    /** Sets up the hand: the stake and an empty table. */
    public void startStage() {
        resetCards();
        resetBattle();
        clearRound();
        baseStake = 10;
        GameCanvas.resultPending = true;
        canvas.textWordImage = GameCanvas.loadImage("text_word");
    }

    /** Per frame: the pause before a seat acts, and the end of a skill's cut-in. */
    public void updateBattle() {
        if (delay > 0) {
            delay--;
        }
        if (effectPlaying && canvas.cutInFrame >= effectFrames) {
            applySkill();
        }
    }

    public void setBattlePhase(byte phase) {
        battlePhase = phase;
        turnIndex = 0;
        switch (phase) {
        case 1:
            deal();
            break;
        case 3:
            biddingShown = true;
            bidFinished = false;
            showBidChoice = false;
            currentBid = 0;
            bidOptionCount = 4;
            bidsMade = 0;
            bidder = -1;
            currentTurn = GraphicsUtil.random(playerCount);
            selectedSlot = 0;
            delay = 10;
            break;
        case 5:
            biddingShown = false;
            bidsShown = false;
            showStatus = true;
            currentTurn = landlordSeat;
            leadSeat = landlordSeat;
            lastPlay = null;
            lastSeat = landlordSeat;
            passCount = 0;
            selectedSlot = 0;
            selectedCards = new boolean[players[0].cardCount];
            delay = 10;
            break;
        case 7:
            hasResult = true;
            resultType = (byte) (playerWon ? 1 : 2);
            activeSeat = -1;
            waiting = true;
            if (stageMode == 1) {
                storyScore += players[0].total;
                if (storyScore > storyHighScore) {
                    storyHighScore = storyScore;
                }
            } else {
                int role = players[0].characterId - 1;
                if (playerWon) {
                    roleWins[role]++;
                } else {
                    roleLosses[role]++;
                }
                roleScores[role] += players[0].total;
                if (roleScores[role] > freeHighScore) {
                    freeHighScore = roleScores[role];
                }
            }
            store((byte) 2);
            break;
        }
    }

    /** Shuffles one or two decks and hands out 17 or 25 cards a seat, leaving 3 or 8 at the bottom. */
    private void deal() {
        int total = 54 * mode;
        int[] deck = new int[total];
        for (int i = 0; i < total; i++) {
            deck[i] = i + 1;
        }
        for (int i = total - 1; i > 0; i--) {
            int j = GraphicsUtil.random(i + 1);
            int t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
        int each = mode == 1 ? 17 : 25;
        for (int p = 0; p < playerCount; p++) {
            Player pl = players[p];
            pl.cards = new int[each];
            System.arraycopy(deck, p * each, pl.cards, 0, each);
            Rules.sort(pl.cards);
            pl.cardCount = each;
            pl.dealtCount = 0;
            pl.bid = -1;
            pl.passed = false;
            pl.status = 0;
        }
        bottomCards = new int[total - each * playerCount];
        System.arraycopy(deck, each * playerCount, bottomCards, 0, bottomCards.length);
        bottomCardsRevealed = false;
        selectedCards = new boolean[each + bottomCards.length];
        bombs = 0;
        scoreVoid = false;
        clearRound();
        giveSkills();
        canvas.cardsLeftToDeal = each * playerCount;
        canvas.dealSeat = playerCount - 1;
    }

    public int nextSeat(int seat) {
        return (seat + 1) % playerCount;
    }

    /** Runs once a seat in phases 2, 4 and 6. */
    public void processTurn() {
        Player p = players[turnIndex];
        if (battlePhase == 4 && turnIndex == landlordSeat) {
            // The landlord takes the bottom cards, which stay shown face up.
            int[] cards = new int[p.cardCount + bottomCards.length];
            System.arraycopy(p.cards, 0, cards, 0, p.cardCount);
            System.arraycopy(bottomCards, 0, cards, p.cardCount, bottomCards.length);
            Rules.sort(cards);
            p.cards = cards;
            p.cardCount = cards.length;
            p.dealtCount = cards.length;
            bottomCardsRevealed = true;
        } else if (battlePhase == 6) {
            // The base score is the stake times the bid; each bomb or rocket doubles it.
            int unit = scoreVoid ? 0 : baseStake * currentBid << bombs;
            boolean lordWon = winningSeat == landlordSeat;
            boolean won = (turnIndex == landlordSeat) == lordWon;
            p.baseScore = baseStake * currentBid;
            p.bonus = unit - p.baseScore;
            p.total = turnIndex == landlordSeat ? unit * (playerCount - 1) : unit;
            if (!won) {
                p.total = -p.total;
            }
            p.status = won ? 2 : 3;
            if (turnIndex == 0) {
                playerWon = won;
            }
        }
    }

    /** The seat whose turn it is acts: the computer bids or plays after a short pause. */
    public void updateTurn() {
        waiting = currentTurn != 0 || battlePhase == 7;
        if (battlePhase == 3 && !bidFinished) {
            if (showBidChoice) {
                if (delay == 0) {
                    showBidChoice = false;
                    nextBidder();
                }
            } else if (currentTurn != 0 && delay == 0 && !computerSkill(currentTurn)) {
                bid(currentTurn, Rules.chooseBid(players[currentTurn].cards, currentBid));
            }
        } else if (battlePhase == 5) {
            activeSeat = currentTurn != 0 && delay > 0 ? currentTurn : -1;
            if (delay > 0) {
                return;
            }
            Player p = players[currentTurn];
            if (p.mustPass > 0 && lastPlay != null && lastSeat != currentTurn) {
                p.mustPass--;
                pass(currentTurn);
            } else if (currentTurn != 0 && !computerSkill(currentTurn)) {
                computerPlay(currentTurn);
            }
        }
    }

    private void bid(int seat, int value) {
        players[seat].bid = value;
        if (value > currentBid) {
            currentBid = value;
            bidOptionCount = 4 - value;
            bidder = seat;
        }
        bidsMade++;
        showBidChoice = true;
        bidsShown = true;
        delay = 12;
    }

    private void nextBidder() {
        if (currentBid == 3 || bidsMade == playerCount) {
            bidFinished = true;
            landlordSeat = bidder;
            return;
        }
        currentTurn = nextSeat(currentTurn);
        selectedSlot = 0;
        delay = 10;
    }

    private void computerPlay(int seat) {
        int[] last = lastSeat == seat ? null : lastPlay;
        boolean partner = last != null && seat != landlordSeat && lastSeat != landlordSeat;
        int[] cards = Rules.choosePlay(players[seat].cards, last, partner);
        if (cards == null) {
            pass(seat);
        } else {
            play(seat, cards);
        }
    }

    /** Takes the cards from the seat's hand and puts them on the table. */
    private void play(int seat, int[] cards) {
        Player p = players[seat];
        give(p, cards, new int[0]);
        p.passed = false;
        p.status = 1;
        Rules.sort(cards);
        playedCards = cards;
        playedSeat = seat;
        lastPlay = cards;
        lastSeat = seat;
        passCount = 0;
        allPassed = false;
        addEnergy(p, cards.length);
        if (Rules.isBomb(cards)) {
            bombs++;
            playedValue = 1 << bombs;
            showPlayedValue = true;
            valueOffset = 0;
            // A bomb (1) or the rocket (2) plays the full-screen effect.
            effectType = Rules.classify(cards)[0] == Rules.ROCKET ? 2 : 1;
            effectPending = true;
            canvas.loadBombEffect(effectType);
            GameCanvas.effects[GameCanvas.effects.length - 1].flags[3] = true;
        }
        nextTurn();
    }

    private void pass(int seat) {
        players[seat].passed = true;
        passCount++;
        if (passCount == playerCount - 1) {
            // Everyone else passed: the last player leads again.
            allPassed = true;
            leadSeat = lastSeat;
            lastPlay = null;
            currentTurn = lastSeat;
            delay = 10;
            return;
        }
        nextTurn();
    }

    private void nextTurn() {
        if (players[lastSeat].cardCount == 0) {
            return;
        }
        currentTurn = nextSeat(currentTurn);
        players[currentTurn].passed = false;
        delay = 10;
    }

    /** Counts down the speech bubble. */
    public void updateSpeech() {
        if (speechVisible && --speechTicks <= 0) {
            speechVisible = false;
        }
    }

    /** Bidding ends with a landlord (or a new deal when all passed); a hand ends when a seat is empty. */
    public void checkBattleEnd() {
        if (battlePhase == 3 && bidFinished && delay == 0) {
            if (landlordSeat == -1) {
                setBattlePhase((byte) 1);
            } else {
                setBattlePhase((byte) 4);
            }
        } else if (battlePhase == 5) {
            for (int i = 0; i < playerCount; i++) {
                if (players[i].cardCount == 0) {
                    winningSeat = i;
                    setBattlePhase((byte) 6);
                    return;
                }
            }
        }
    }

    /** Idle chatter: kind 3 when the table has waited long, kind 4 at random. */
    public void startChatter(byte seat, int kind) {
        if (!speechEnabled || speechVisible) {
            return;
        }
        speechSeat = seat;
        speechLines = new String[] {kind == 3 ? "\u5feb\u70b9\u51fa\u724c\u5427\uff01" : "\u770b\u6211\u7684\uff01"};
        speechVisible = true;
        speechReady = true;
        speechTicks = 25;
    }

    /** Auto play: the computer acts for the player on the player's turn. */
    public void autoPlayTurn() {
        if (currentTurn != 0) {
            return;
        }
        if (battlePhase == 3 && !bidFinished && !showBidChoice) {
            bid(0, Rules.chooseBid(players[0].cards, currentBid));
        } else if (battlePhase == 5) {
            computerPlay(0);
        }
    }

    /** Select key: bid the chosen button in phase 3, play the raised cards in phase 5. */
    public void confirmAction() {
        if (currentTurn != 0) {
            return;
        }
        if (battlePhase == 3 && !bidFinished && !showBidChoice) {
            bid(0, selectedSlot);
        } else if (battlePhase == 5) {
            int n = 0;
            for (int i = 0; i < players[0].cardCount; i++) {
                if (selectedCards[i]) {
                    n++;
                }
            }
            int[] cards = new int[n];
            n = 0;
            for (int i = 0; i < players[0].cardCount; i++) {
                if (selectedCards[i]) {
                    cards[n++] = players[0].cards[i];
                }
            }
            if (Rules.beats(cards, lastSeat == 0 ? null : lastPlay)) {
                play(0, cards);
            } else if (speechEnabled) {
                speechSeat = 0;
                speechLines = new String[] {"\u4e0d\u80fd\u8fd9\u6837\u51fa\u724c"};
                speechVisible = speechReady = true;
                speechTicks = 25;
            }
        }
    }

    /** Key 9: pass, unless the player leads. */
    public void passTurn() {
        if (battlePhase == 5 && currentTurn == 0 && lastPlay != null && lastSeat != 0) {
            setRaisedCards(null);
            pass(0);
        }
    }

    /** Key 7: lowers every raised card. */
    public void setRaisedCards(boolean[] cards) {
        if (selectedCards != null) {
            selectedCards = cards != null ? cards : new boolean[selectedCards.length];
        }
    }

    /** Key 0: raises the cards the computer would play. */
    public void raiseSuggestedCards() {
        if (battlePhase != 5 || currentTurn != 0) {
            return;
        }
        int[] last = lastSeat == 0 ? null : lastPlay;
        int[] cards = Rules.choosePlay(players[0].cards, last, false);
        setRaisedCards(null);
        if (cards == null) {
            return;
        }
        boolean[] used = new boolean[players[0].cardCount];
        for (int j = 0; j < cards.length; j++) {
            for (int i = 0; i < used.length; i++) {
                if (!used[i] && players[0].cards[i] == cards[j]) {
                    used[i] = true;
                    break;
                }
            }
        }
        selectedCards = used;
    }

    public void startAutoPlay() {
        autoPlay = true;
    }

    public void stopAutoPlay() {
        autoPlay = false;
    }

    /** The results are closed: the next hand is dealt. */
    public void leaveBattle(byte n) {
        showResults = false;
        hasResult = false;
        if (scoreUiLoaded) {
            canvas.unloadScoreUi();
            scoreUiLoaded = false;
        }
        canvas.resultsPanelOffset = 0;
        GameCanvas.resultPending = true;
        for (int i = 0; i < playerCount; i++) {
            players[i].status = 0;
        }
        clearRound();
        setBattlePhase(n);
    }

    public void showMessage(byte type) {
        messageShown = true;
        dialogType = type;
        messageCursor = 0;
        if (type == 7 || type == 8) {
            askForSkill(type);
        }
    }

    /** Applies the answer of the message shown: use the skill, its target or its choice. */
    public void closeMessage() {
        messageShown = false;
        switch (dialogType) {
        case 6:
            if (messageCursor == 0) {
                cast((byte) 0, skillCursor);
            }
            break;
        case 7:
            byte target = (byte) (messageCursor + 1);
            if (!canTarget(players[0].targetMasks[targetMaskIndex], target)) {
                messageShown = true;
                break;
            }
            targetPlayer = target;
            closeSkillMenu();
            cast((byte) 0, skillCursor);
            break;
        case 8:
            castChoice = messageCursor;
            closeSkillMenu();
            cast((byte) 0, skillCursor);
            break;
        }
    }

    /** Slides the results panel in, once its images are loaded. */
    public static void showResult() {
        canvas.loadScoreUi();
        instance.showResults = true;
        instance.scoreUiLoaded = true;
        canvas.resultsPanelOffset = 0;
        canvas.resultsDelay = 0;
    }

    // ---------------------------------------------------------------- skills

    /** The three skills of each character, by character id - 1. */
    private static final byte[][] CHARACTER_SKILLS = {
        {1, 2, 13}, {4, 6, 8}, {5, 9, 15}, {2, 10, 3}, {7, 12, 13}, {1, 14, 11},
        {4, 8, 15}, {6, 2, 5}, {3, 9, 1}, {10, 7, 14}, {12, 11, 4}, {13, 5, 8}
    };
    /** Points each skill costs, by skill id - 1. */
    private static final int[] SKILL_COSTS = {1, 1, 2, 1, 2, 1, 1, 2, 2, 2, 3, 2, 2, 2, 2};
    private int castSeat;
    private int castChoice;

    /** Gives each seat its character's skills, its points and its targets at the start of a hand. */
    private void giveSkills() {
        for (int i = 0; i < playerCount; i++) {
            Player p = players[i];
            p.skills = CHARACTER_SKILLS[p.characterId - 1];
            p.skillCosts = new int[3];
            p.targetMasks = new int[3];
            for (int j = 0; j < 3; j++) {
                p.skillCosts[j] = SKILL_COSTS[p.skills[j] - 1];
                p.targetMasks[j] = (1 << playerCount) - 1 & ~(1 << i);
            }
            p.energy = 0;
            p.skillPoints = i == 0 && GameState2.skillsRecharged ? 3 : 1;
            p.mustPass = 0;
        }
        // The first skill is always had; the others come with the story's progress or the shop.
        skillUnlocked = new boolean[3];
        for (int j = 0; j < 3; j++) {
            skillUnlocked[j] = j == 0 || GameState2.skillsOpened || chapter >= 2 * j;
        }
    }

    /** Each card played fills the seat's energy; a full bar gives a skill point. */
    private void addEnergy(Player p, int cards) {
        p.energy += cards;
        while (p.energy >= 10) {
            p.energy -= 10;
            if (p.skillPoints < 3) {
                p.skillPoints++;
            }
        }
    }

    public void openSkillMenu() {
        skillCursor = 0;
        String[][] all = readTexts(12);
        listTexts = new String[3][];
        for (int j = 0; j < 3; j++) {
            listTexts[j] = all[players[0].skills[j] - 1];
        }
        listIndex = 0;
        setList(113, 236, 120, 3);
        listTextX = 10;
        canvas.listScrollOffset = 0;
        canvas.loadSkillUi();
        for (int j = 0; j < 3; j++) {
            canvas.loadSkillIcon(players[0].skills[j]);
        }
        skillMenuOpen = true;
    }

    public void closeSkillMenu() {
        skillMenuOpen = false;
        messageShown = false;
        canvas.unloadSkillUi();
        for (int j = 0; j < 3; j++) {
            if (players[0].skills[j] != cutInSkill || !effectPlaying) {
                canvas.unloadSkillIcon(players[0].skills[j]);
            }
        }
    }

    /** A skill can be used when it is had, its points are there and the hand is in its phase. */
    public boolean canUseSkill(byte seat, byte slot) {
        Player p = players[seat];
        int id = p.skills[slot];
        if (seat == 0 && !skillUnlocked[slot] || p.skillPoints < p.skillCosts[slot] || effectPlaying) {
            return false;
        }
        switch (id) {
        case 1:
        case 4:
        case 10:
        case 12:
            return battlePhase == 3 && !bidFinished;
        case 13:
            return battlePhase == 5 && lastPlay != null && lastSeat != seat;
        default:
            return battlePhase == 5;
        }
    }

    /** The player asks to use a skill (after the yes/no box); a computer seat uses it at once. */
    public void useSkill(byte seat, byte slot) {
        skillId = players[seat].skills[slot];
        if (seat == 0) {
            skillCursor = slot;
            showMessage((byte) 6);
            optionCount = 2;
            return;
        }
        cast(seat, slot);
    }

    /** Spends the points and starts the cut-in of the skill in the seat's slot. */
    private void cast(byte seat, byte slot) {
        skillId = players[seat].skills[slot];
        castSeat = seat;
        players[seat].skillPoints -= players[seat].skillCosts[slot];
        cutInSkill = skillId;
        canvas.cutInFrame = 0;
        canvas.loadSkillIcon((byte) cutInSkill);
        effectPlaying = true;
    }

    public boolean canTarget(int mask, byte seat) {
        return (mask >> seat & 1) != 0;
    }

    /** Opens the target list (7) or the two choices (8) over the skill menu. */
    private void askForSkill(byte type) {
        if (type == 7) {
            targetMaskIndex = skillCursor;
            optionCount = playerCount - 1;
            canvas.loadTextImage(3);
            canvas.loadTextImage(4);
        } else {
            optionCount = 2;
        }
    }

    /** The cut-in has run: the skill takes effect and its event box shows. */
    private void applySkill() {
        effectPlaying = false;
        if (!skillMenuOpen) {
            canvas.unloadSkillIcon((byte) cutInSkill);
        }
        Player p = players[castSeat];
        actingPlayer = castSeat;
        eventType = cutInSkill;
        switch (cutInSkill) {
        case 1:
            p.bid = 3;
            currentBid = 3;
            bidder = castSeat;
            bidFinished = true;
            landlordSeat = castSeat;
            break;
        case 2:
            eventCards = highest(players[targetPlayer], 3);
            break;
        case 3:
            scoreVoid = true;
            break;
        case 4:
            bottomCardsRevealed = true;
            break;
        case 5:
            if (castChoice == 0) {
                bombs++;
            } else if (baseStake > 1) {
                baseStake >>= 1;
            }
            break;
        case 6:
            eventCards = exchange(castSeat, nextSeat(castSeat), 1);
            break;
        case 7:
            eventCards = highest(players[nextSeat(castSeat)], 1);
            give(players[nextSeat(castSeat)], eventCards, new int[0]);
            give(p, new int[0], eventCards);
            break;
        case 8:
            for (int i = 0; i < playerCount; i++) {
                if (i != castSeat && (castSeat == landlordSeat || i == landlordSeat)) {
                    players[i].mustPass = 1;
                }
            }
            break;
        case 9:
            eventCards = exchange(castSeat, nextSeat(castSeat), 2);
            break;
        case 14:
            eventCards = exchange(castSeat, (castSeat + playerCount - 1) % playerCount, 3);
            break;
        case 10:
            otherEventCards = lowest(p, bottomCards.length);
            resultCards = bottomCards;
            bottomCards = otherEventCards;
            give(p, otherEventCards, resultCards);
            break;
        case 11:
        case 12:
            setBattlePhase((byte) 1);
            break;
        case 13:
            give(p, new int[0], lastPlay);
            playedCards = null;
            playedSeat = -1;
            lastPlay = null;
            lastSeat = castSeat;
            currentTurn = castSeat;
            passCount = 0;
            break;
        case 15:
            players[targetPlayer].mustPass = 2;
            break;
        }
        optionCount = 0;
        showMessage((byte) 9);
    }

    /** The n highest (or lowest) cards of a hand, which is kept sorted low to high. */
    private static int[] highest(Player p, int n) {
        n = Math.min(n, p.cardCount);
        int[] cards = new int[n];
        System.arraycopy(p.cards, p.cardCount - n, cards, 0, n);
        return cards;
    }

    private static int[] lowest(Player p, int n) {
        n = Math.min(n, p.cardCount);
        int[] cards = new int[n];
        System.arraycopy(p.cards, 0, cards, 0, n);
        return cards;
    }

    /**
     * Seat a gives its n lowest cards (otherEventCards) to seat b for as many of b's highest, n
     * being at most the smaller hand; returns the cards a received.
     */
    private int[] exchange(int a, int b, int n) {
        n = Math.min(n, Math.min(players[a].cardCount, players[b].cardCount));
        int[] given = otherEventCards = lowest(players[a], n);
        int[] taken = highest(players[b], n);
        give(players[a], given, taken);
        give(players[b], taken, given);
        return taken;
    }

    /** Replaces the cards out in p's hand with the cards in. */
    private void give(Player p, int[] out, int[] in) {
        int[] cards = new int[p.cardCount - out.length + in.length];
        boolean[] used = new boolean[out.length];
        int n = 0;
        for (int i = 0; i < p.cardCount; i++) {
            boolean gone = false;
            for (int j = 0; j < out.length && !gone; j++) {
                if (!used[j] && out[j] == p.cards[i]) {
                    used[j] = gone = true;
                }
            }
            if (!gone) {
                cards[n++] = p.cards[i];
            }
        }
        System.arraycopy(in, 0, cards, n, in.length);
        Rules.sort(cards);
        p.cards = cards;
        p.cardCount = cards.length;
        p.dealtCount = cards.length;
        if (p == players[0]) {
            // The canvas reads the slot under its cursor even once the hand is empty.
            selectedCards = new boolean[Math.max(cards.length, 1)];
            selectedSlot = 0;
        }
    }

    /** A computer seat sometimes uses a skill it can afford on its turn. */
    private boolean computerSkill(int seat) {
        if (GraphicsUtil.random(6) != 0) {
            return false;
        }
        for (byte j = 0; j < 3; j++) {
            if (canUseSkill((byte) seat, j)) {
                targetPlayer = seat == 0 ? 1 : 0;
                castChoice = 0;
                useSkill((byte) seat, j);
                return true;
            }
        }
        return false;
    }

    public void clearEffect() {
        effectPending = false;
    }

    /** Nothing waits on the end of the other full-screen effects. */
    public void onEffectEnd() {
    }
}
