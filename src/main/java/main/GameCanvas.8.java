package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageLoader;

/**
 * Full-screen canvas whose run loop reads one key per frame, sends it to the handler for the
 * current screen, then updates and repaints. Soft keys are -6 and -7 and the select key is -5.
 * Arrows are -1 to -4, and the keypad digits 0 to 9 arrive as character codes 48 to 57.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
    static GameState state;
    private Effect2 sprites[];
    static Level stages[];
    static ItemSprite items[];
    static Effect effects[];
    private static ActorSprite actors[];
    private Image arrowImage3;
    private Image boardBottomImage;
    private Image boardTopImage;
    private Image arrowImage;
    private Image imageStar;
    private Image imageShield;
    private Image arrowImage2;
    private Image backgroundImage2;
    private Image dimImage;
    private Image highlightImage;
    private Image frameImages[];
    private Image dialogButtonImage;
    private Image backgroundImage4;
    public static Image images[];
    private Image cardBodyImage;
    private Image cardIcons;
    private Image bgImage;
    private Image imageIcon;
    private Image digitImages;
    private Image imageCheck;
    private Image imageBox;
    private Image avatarImage;
    private Image boxImage;
    private Image digitImage;
    private Image hintImage;
    private Image auxImage;
    private Image enabledBarImage;
    private Image disabledBarImage;
    private Image cachedActorImages[];
    private int curveA[];
    private boolean leftPlayerActive;
    private boolean labels;
    private byte directionsA[];
    private int comboCount;
    private int cardIds[];
    private int cardLevels[];
    private int cardCounts[];
    private int bonusTable[];
    private int flashTimes[];
    private boolean hasScrollList = false;
    private boolean hasFixedList = false;
    private String homeUrl = "http://games.example";
    private int dialogIndex = 0;
    private Image cellWidth;
    private Image labelB;
    private Image iconImage;
    private Image helpImage;
    private Image hintImage2;
    private Image bannerImage;
    private Image iconY;
    private Image frameImage;
    private Image backgroundImage5;
    private String menuLabels[] = { "\u5f00\u542f\u6280\u80fd", "\u6280\u80fd\u5145\u80fd" };
    private int menuIndex = 0;
    private boolean isTransitioning;
    /**
     * Key codes are stored here by the event side and read and cleared by the run loop. Zero means
     * no pending key.
     */
    private static int lastKeyCode;
    private int lastKeyReleased;
    private boolean inputBlocked;
    private byte cursorDelay;
    public int scrollX;
    public int scrollY2;
    public byte actionCode;
    public int difficulty;
    public int frameCounter2;
    public int alignment;
    public byte animStep;
    public int frameLimit;
    public int listScrollB;
    public int listScrollOffset;
    /**
     * Holds the elapsed time of the current frame in milliseconds, measured from frameEndMillis.
     */
    private long frameStartMillis;
    private long frameEndMillis;
    private boolean hidden;

    public final void run()
    {
        while (cMIDlet.running)
        {
            frameEndMillis = System.currentTimeMillis();
            // While a reset is pending, neither pressed nor released keys are read or cleared. A
            // press made during that time is handled on the first frame after it ends. updateGame
            // and repaint still run every frame.
            if (!GameState2.resetPending)
            {
                // During a transition, presses and releases are thrown away rather than queued.
                // While hidden, keys still go to the wake-up branch so the player can resume.
                if (isTransitioning && !hidden)
                {
                    lastKeyCode = 0;
                    lastKeyReleased = 0;
                }
                else
                {
                    if (lastKeyCode != 0)
                    {
                        // While hidden, only the left soft key, the select key or 5 wake the game.
                        // Every other key is dropped. Music resumes only when sound is on and
                        // musicState is 1.
                        if (hidden)
                        {
                            switch (lastKeyCode)
                            {
                            case -6:
                            case -5:
                            case 53:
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
                                // The sound prompt takes keys only at step 0. The left soft key
                                // turns sound off and the right soft key turns it on and starts
                                // track 3.
                                if (state.soundPromptStep == 0)
                                {
                                    switch (lastKeyCode)
                                    {
                                    case -7:
                                        GameState.soundEnabled = false;
                                        state.soundPromptStep++;
                                        break;
                                    case -6:
                                        GameState.soundEnabled = true;
                                        state.loadMusic((byte)3);
                                        GameState.playMusic();
                                        state.soundPromptStep++;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                break;

                            case 1:
                                // Any key is enough here. Only the first actor of kind 14 is
                                // checked, and the screen moves on only when its status is 1.
                                for (short index = 0; index < actors.length; index++)
                                {
                                    if (actors[index].kind == 14)
                                    {
                                        if (actors[index].status == 1)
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
                                case 53:
                                    // The cursor is saved before leaving so the sub-screens can
                                    // restore it when they close.
                                    state.savedCursor = state.cursor;
                                    switch (state.cursor)
                                    {
                                    case 0:
                                        updateStage((byte)4);
                                        break;
                                    case 1:
                                        // Any exception from the platform request is ignored, so
                                        // the application always quits afterwards.
                                        try
                                        {
                                            ((MIDlet)cMIDlet.instance).platformRequest(homeUrl);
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
                                        // This screen is entered by setting screen directly rather
                                        // than through updateStage. The image loaded here is
                                        // dropped when the player backs out.
                                        backgroundImage5 = ImageLoader.loadImage("/bk.png");
                                        GameState.screen = 86;
                                        dialogIndex = 0;
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -4:
                                case 54:
                                    // Seven main-menu items, 0 to 6, which wrap at both ends.
                                    if (state.cursor < 6)
                                        state.cursor++;
                                    else
                                        state.cursor = 0;
                                    break;
                                case -3:
                                case 52:
                                    if (state.cursor > 0)
                                        state.cursor--;
                                    else
                                        state.cursor = 6;
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 3:
                                if (!inputBlocked)
                                {
                                    if (state.dialogActive)
                                    {
                                        switch (lastKeyCode)
                                        {
                                        case -6:
                                            updateStage((byte)8);
                                            break;
                                        case -5:
                                        case 53:
                                        {
                                            boolean dialogFinished = false;
                                            switch (state.dialogTypes[state.dialogLine])
                                            {
                                            case 0:
                                            case 1:
                                                // Select pages through a long line by one page
                                                // height. For example, with 4 lines per page, a line
                                                // height of 16 and a 10-line entry (160 px), the
                                                // offset goes 0, 64, 128. At 128 the next page would
                                                // reach 192, which is not below 160, so the next
                                                // press moves on to the next dialog line instead.
                                                if (listScrollB + state.dialogLinesPerPage * TextRenderer.lineHeight < state.dialogLines[state.dialogLine].length * TextRenderer.lineHeight)
                                                {
                                                    listScrollB += state.dialogLinesPerPage * TextRenderer.lineHeight;
                                                    break;
                                                }
                                                // A dialog line whose break flag is set ends the
                                                // current run. The next press then finishes the
                                                // dialog instead of advancing, and so does a press
                                                // on the last line.
                                                if (state.dialogLine < state.dialogCount - 1 && !state.dialogBreaks[state.dialogLine + 1])
                                                {
                                                    state.dialogLine++;
                                                    // Types 0 and 1 scroll with listScrollB and types 2
                                                    // to 11 scroll with frameLimit. Only the offset that
                                                    // matches the new line's type is reset, so the other
                                                    // one keeps its old value.
                                                    if (state.dialogTypes[state.dialogLine] != 0 && state.dialogTypes[state.dialogLine] != 1)
                                                    {
                                                        frameLimit = 0;
                                                        break;
                                                    }
                                                    listScrollB = 0;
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
                                                // frameLimit as the offset.
                                                if (frameLimit + state.dialogLinesPerPage * TextRenderer.lineHeight < state.dialogLines[state.dialogLine].length * TextRenderer.lineHeight)
                                                {
                                                    frameLimit += state.dialogLinesPerPage * TextRenderer.lineHeight;
                                                    break;
                                                }
                                                if (state.dialogLine < state.dialogCount - 1 && !state.dialogBreaks[state.dialogLine + 1])
                                                {
                                                    state.dialogLine++;
                                                    if (state.dialogTypes[state.dialogLine] != 1 && state.dialogTypes[state.dialogLine] != 0)
                                                    {
                                                        frameLimit = 0;
                                                        break;
                                                    }
                                                    listScrollB = 0;
                                                    break;
                                                }
                                                dialogFinished = true;
                                                break;
                                            default:
                                                break;
                                            }
                                            if (dialogFinished)
                                            {
                                                // The battle outcome is only applied when the dialog
                                                // finishes in game mode 1, phase 7, after phaseDone
                                                // is set. Any other finish shows the follow-up
                                                // dialog and sets phaseDone, so the next finish
                                                // takes this branch.
                                                if (state.gameMode == 1 && state.phase == 7 && state.phaseDone)
                                                {
                                                    state.prepareBattle();
                                                    // gameMode is read again after prepareBattle, so
                                                    // modes 14 and 15 skip both outcomes and also keep
                                                    // dialogLine and phaseDone as they are.
                                                    if (state.gameMode != 14 && state.gameMode != 15)
                                                    {
                                                        if (!state.playerWon)
                                                        {
                                                            state.waitFrames = 30;
                                                            // Player 0 is left out. Every other player is moved
                                                            // to the current stage's map before the progress is
                                                            // stored.
                                                            for (int player = 1; player < state.playerCount; player++)
                                                                state.players[player].mapId = state.stageList[state.stageIndex].mapId;
                                                            state.store((byte)2);
                                                            setState((byte)4);
                                                        }
                                                        else
                                                        {
                                                            // The state is set to 12 before stageIndex is
                                                            // increased. Chapters below 5 continue to the next
                                                            // stage and store progress. From chapter 5 on, the
                                                            // mode is reset and the scene reloaded instead.
                                                            setState((byte)12);
                                                            state.stageIndex++;
                                                            if (state.chapter < 5)
                                                            {
                                                                state.nextStage();
                                                                state.store((byte)2);
                                                            }
                                                            else
                                                            {
                                                                state.resetMode((byte)2);
                                                                state.loadScene();
                                                                setState((byte)15);
                                                            }
                                                        }
                                                        state.dialogLine = 0;
                                                        state.phaseDone = false;
                                                    }
                                                }
                                                else
                                                {
                                                    // Shows the closing dialog and marks the phase done,
                                                    // so a later finish goes through the outcome branch
                                                    // above.
                                                    state.showDialog(true);
                                                    state.phaseDone = true;
                                                }
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                        }
                                    }
                                    else if (state.skillMenuOpen)
                                    {
                                        boolean cursorMoved = false;
                                        boolean useSkill = false;
                                        switch (lastKeyCode)
                                        {
                                        // The left soft key closes the menu, or advances the text
                                        // when a message is shown.
                                        case -7:
                                            if (!state.messageShown)
                                            {
                                                state.closeSkillMenu();
                                                break;
                                            }
                                            state.advanceText();
                                            break;
                                        case -6:
                                            if (!state.messageShown)
                                            {
                                                useSkill = true;
                                                break;
                                            }
                                            state.closeMessage();
                                            break;
                                        case -5:
                                        case 53:
                                            if (!state.messageShown)
                                            {
                                                // Select pages through the skill help before using
                                                // the skill. The skill is used only from the last
                                                // page.
                                                if (listScrollOffset + state.helpLinesPerPage * TextRenderer.lineHeight < state.helpTexts[state.helpIndex].length * TextRenderer.lineHeight)
                                                {
                                                    listScrollOffset += state.helpLinesPerPage * TextRenderer.lineHeight;
                                                    break;
                                                }
                                                useSkill = true;
                                                break;
                                            }
                                            state.closeMessage();
                                            break;
                                        case -2:
                                        case 56:
                                            if (!state.messageShown)
                                            {
                                                // skillCursor wraps over players[0].skills, which is
                                                // assumed to hold at least one entry.
                                                if (state.skillCursor < state.players[0].skills.length - 1)
                                                    state.skillCursor++;
                                                else
                                                    state.skillCursor = 0;
                                                cursorMoved = true;
                                                break;
                                            }
                                            // While a message is shown, up and down scroll it
                                            // within 0 to messageLineCount - 1 instead of moving
                                            // the selection.
                                            if (state.messageScroll < state.messageLineCount - 1)
                                                state.messageScroll++;
                                            break;
                                        case -1:
                                        case 50:
                                            if (!state.messageShown)
                                            {
                                                if (state.skillCursor > 0)
                                                    state.skillCursor--;
                                                else
                                                    state.skillCursor = (byte)(state.players[0].skills.length - 1);
                                                cursorMoved = true;
                                                break;
                                            }
                                            if (state.messageScroll > 0)
                                                state.messageScroll--;
                                            break;
                                        default:
                                            break;
                                        }
                                        // Moving the skill cursor switches the help text to that
                                        // skill and shows it from the top.
                                        if (cursorMoved)
                                        {
                                            state.helpIndex = state.skillCursor;
                                            listScrollOffset = 0;
                                        }
                                        // A skill is used only if canUseSkill allows it. Skills 2
                                        // and 15 only show message 7, and skill 5 only shows
                                        // message 8. Any other skill closes the menu before it is
                                        // applied.
                                        if (useSkill && state.canUseSkill((byte)0, state.skillCursor))
                                        {
                                            if (state.players[0].skills[state.skillCursor] != 2 && state.players[0].skills[state.skillCursor] != 15)
                                            {
                                                if (state.players[0].skills[state.skillCursor] == 5)
                                                {
                                                    state.showMessage((byte)8);
                                                }
                                                else
                                                {
                                                    state.closeSkillMenu();
                                                    state.useSkill((byte)0, state.skillCursor);
                                                }
                                            }
                                            else
                                            {
                                                state.showMessage((byte)7);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        switch (lastKeyCode)
                                        {
                                        case -7:
                                            if (!state.messageShown)
                                            {
                                                // In phase 7, the left soft key settles the battle.
                                                // In mode 1, once phaseDone is set, passing
                                                // checkProgress resets a lost stage and goes to
                                                // state 5. Failing it opens the win or lose dialog.
                                                // Other modes leave the battle on a win or go to
                                                // state 6 on a loss.
                                                if (state.phase == 7)
                                                {
                                                    if (state.phaseDone)
                                                    {
                                                        if (state.gameMode == 1)
                                                        {
                                                            if (state.checkProgress())
                                                            {
                                                                if (!state.playerWon)
                                                                    state.resetStage();
                                                                setState((byte)5);
                                                            }
                                                            else
                                                            {
                                                                if (state.playerWon)
                                                                    state.dialogLine = state.winDialogStart;
                                                                else
                                                                    state.dialogLine = state.loseDialogStart;
                                                                state.showDialog(false);
                                                            }
                                                        }
                                                        else if (state.playerWon)
                                                        {
                                                            state.leaveBattle((byte)0);
                                                        }
                                                        else
                                                        {
                                                            setState((byte)6);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        state.leaveBattle((byte)0);
                                                    }
                                                }
                                                else if (state.skillMenuEnabled && !state.skillMenuOpen && !state.busy && state.phase != 0 && state.phase != 1)
                                                {
                                                    if (state.autoPlay)
                                                        state.stopAutoPlay();
                                                    state.openSkillMenu();
                                                }
                                            }
                                            break;
                                        case -6:
                                            updateStage((byte)8);
                                            break;
                                        case -5:
                                        case 53:
                                            if (!state.messageShown)
                                            {
                                                state.confirmAction();
                                                break;
                                            }
                                            state.closeMessage();
                                            break;
                                        case -4:
                                        case 54:
                                            switch (state.phase)
                                            {
                                            case 3:
                                            {
                                                // Steps to the next slot; leaves the selection unchanged past the last one
                                                int slot = state.selectedSlot + 1;
                                                while (true)
                                                {
                                                    if (slot >= 4)
                                                        break screenKeys;
                                                    // Slots 1 through slotLimit are skipped. Only slot 0
                                                    // or a slot above slotLimit can be selected. For
                                                    // example, with slotLimit 2, moving right from slot
                                                    // 0 lands on slot 3. With slotLimit 3, no slot is
                                                    // found before 4, and the labelled break leaves
                                                    // selectedSlot unchanged.
                                                    if (slot == 0 || slot > state.slotLimit)
                                                        break;
                                                    slot++;
                                                }
                                                state.selectedSlot = slot;
                                                break;
                                            }
                                            // In phase 5, right and left set the held direction
                                            // that a later key release clears.
                                            case 5:
                                                state.heldDirection = 4;
                                                moveSelection();
                                                break;
                                            default:
                                                break;
                                            }
                                            break;
                                        case -3:
                                        case 52:
                                            switch (state.phase)
                                            {
                                            case 3:
                                            {
                                                // Same skipping rule as moving right, going the
                                                // other way. From slot 3 with slotLimit 2, slots 2
                                                // and 1 are skipped and slot 0 is chosen. Going
                                                // below 0 leaves the selection unchanged.
                                                int slot = state.selectedSlot - 1;
                                                while (true)
                                                {
                                                    if (slot < 0)
                                                        break screenKeys;
                                                    if (slot == 0 || slot > state.slotLimit)
                                                        break;
                                                    slot--;
                                                }
                                                state.selectedSlot = slot;
                                                break;
                                            }
                                            case 5:
                                                state.heldDirection = 3;
                                                moveSelection();
                                                break;
                                            default:
                                                break;
                                            }
                                            break;
                                        case -2:
                                        case 56:
                                            if (!state.messageShown)
                                            {
                                                // Up and down set or clear the flag of the selected
                                                // slot, but only in phase 5 and with no message
                                                // shown.
                                                if (state.phase == 5)
                                                    state.slotFlags[state.selectedSlot] = false;
                                                break;
                                            }
                                            if (state.messageScroll < state.messageLineCount - 1)
                                                state.messageScroll++;
                                            break;
                                        case -1:
                                        case 50:
                                            if (!state.messageShown)
                                            {
                                                if (state.phase == 5)
                                                    state.slotFlags[state.selectedSlot] = true;
                                                break;
                                            }
                                            if (state.messageScroll > 0)
                                                state.messageScroll--;
                                            break;
                                        case 48:
                                            if (state.shortcutEnabled)
                                                state.useShortcut();
                                            break;
                                        case 49:
                                            // Key 1 toggles auto play. Starting it also sets
                                            // frameCounter2 to 10.
                                            if (!state.autoPlay)
                                            {
                                                state.startAutoPlay();
                                                frameCounter2 = 10;
                                                break;
                                            }
                                            state.stopAutoPlay();
                                            break;
                                        case 55:
                                            // Key 7 clears the target and puts the selection back
                                            // on slot 0.
                                            state.selectTarget(null);
                                            state.selectedSlot = 0;
                                            break;
                                        case 57:
                                            state.endTurn();
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    // While input is blocked, only pause and closing a message are
                                    // handled.
                                    switch (lastKeyCode)
                                    {
                                    case -6:
                                        updateStage((byte)8);
                                        break;
                                    case -5:
                                    case 53:
                                        if (state.messageShown)
                                            state.closeMessage();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                break;

                            case 4:
                            {
                                boolean flag = false;
                                boolean flag1 = false;
                                System.err.println(state.subState);
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // The left soft key closes the prompt first. Otherwise it
                                    // leaves the confirm step, or moves the cursor up, or, from
                                    // cursor 0, leaves the screen.
                                    if (state.confirmShown)
                                    {
                                        state.confirmShown = false;
                                        state.clearMessage();
                                        state.showPrompt((byte)5);
                                        flag = true;
                                        break;
                                    }
                                    if (!state.confirming)
                                    {
                                        if (state.cursor > 0)
                                        {
                                            state.cursor--;
                                            flag = true;
                                            break;
                                        }
                                        updateStage((byte)2);
                                        break;
                                    }
                                    state.confirming = false;
                                    flag = true;
                                    break;
                                case -6:
                                    // With the prompt raised, the right soft key resets the chosen
                                    // mode. Mode 1 reloads the scene and goes to state 14, and
                                    // mode 2 goes to state 6. Any other mode only clears the
                                    // prompt.
                                    if (state.confirmShown)
                                    {
                                        if (state.gameMode == 1)
                                        {
                                            state.resetMode((byte)2);
                                            state.loadScene();
                                            setState((byte)14);
                                        }
                                        else if (state.gameMode == 2)
                                        {
                                            state.resetMode((byte)3);
                                            setState((byte)6);
                                        }
                                        state.confirmShown = false;
                                        break;
                                    }
                                    if (!state.confirming)
                                    {
                                        state.confirming = true;
                                        state.cursor = 0;
                                        flag = true;
                                        break;
                                    }
                                    flag1 = true;
                                    break;
                                case -5:
                                case 53:
                                    if (listScrollOffset + state.helpLinesPerPage * TextRenderer.lineHeight < state.helpTexts[state.helpIndex].length * TextRenderer.lineHeight)
                                    {
                                        listScrollOffset += state.helpLinesPerPage * TextRenderer.lineHeight;
                                        break;
                                    }
                                    // Select pages through the help text first. After the last
                                    // page it moves the cursor down, and from cursor 1 it enters
                                    // the confirm step at cursor 0.
                                    if (!state.confirming)
                                    {
                                        if (state.cursor < 1)
                                        {
                                            state.cursor++;
                                        }
                                        else
                                        {
                                            state.confirming = true;
                                            state.cursor = 0;
                                        }
                                        flag = true;
                                        break;
                                    }
                                    flag1 = true;
                                    break;
                                case -4:
                                case -3:
                                case 52:
                                case 54:
                                    // Left and right only swap between 1 and 2. Any other
                                    // difficulty or gameMode value is left as it is. Both
                                    // directions do the same thing.
                                    if (!state.confirming)
                                    {
                                        if (state.cursor == 0)
                                        {
                                            if (state.difficulty == 1)
                                                state.difficulty = 2;
                                            else if (state.difficulty == 2)
                                                state.difficulty = 1;
                                        }
                                        else if (state.cursor == 1)
                                        {
                                            if (state.gameMode == 1)
                                                state.gameMode = 2;
                                            else if (state.gameMode == 2)
                                                state.gameMode = 1;
                                        }
                                    }
                                    flag = true;
                                    break;
                                case -2:
                                case 56:
                                    if (state.cursor < 1)
                                        state.cursor++;
                                    flag = true;
                                    break;
                                case -1:
                                case 50:
                                    if (state.cursor > 0)
                                        state.cursor--;
                                    flag = true;
                                    break;
                                default:
                                    break;
                                }
                                // helpIndex follows the highlighted choice. Outside the confirm
                                // step, cursor 0 maps difficulty 1 or 2 to help 0 or 1, and cursor
                                // 1 maps gameMode 1 or 2 to help 2 or 3. In the confirm step,
                                // cursor 0 and 1 map to help 4 and 5. The help scroll is always
                                // reset.
                                if (flag)
                                {
                                    if (!state.confirming)
                                    {
                                        if (state.cursor == 0)
                                            state.helpIndex = state.difficulty - 1;
                                        else if (state.cursor == 1)
                                            state.helpIndex = state.gameMode + 1;
                                    }
                                    else if (state.cursor == 0)
                                        state.helpIndex = 4;
                                    else if (state.cursor == 1)
                                        state.helpIndex = 5;
                                    listScrollOffset = 0;
                                }
                                // In the confirm step, cursor 0 starts play in the chosen mode.
                                // Cursor 1 only raises prompt 9 and sets confirmShown, so the
                                // right soft key must be pressed again to reset the mode.
                                if (flag1)
                                {
                                    if (state.cursor == 0)
                                    {
                                        if (state.gameMode == 1)
                                        {
                                            state.startMode((byte)2);
                                            setState((byte)12);
                                            state.prepareBattle();
                                            hasScrollList = false;
                                            hasFixedList = false;
                                            state.dialogLine = 0;
                                        }
                                        else if (state.gameMode == 2)
                                        {
                                            state.startMode((byte)3);
                                            setState((byte)6);
                                        }
                                    }
                                    else if (state.cursor == 1)
                                    {
                                        state.confirmShown = true;
                                        state.clearMessage();
                                        state.showPrompt((byte)9);
                                    }
                                }
                                break;
                            }

                            case 5:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    setState((byte)2);
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    switch (state.subState)
                                    {
                                    case 2:
                                        if (listScrollOffset + state.helpLinesPerPage * TextRenderer.lineHeight < state.helpTexts[state.helpIndex].length * TextRenderer.lineHeight)
                                        {
                                            listScrollOffset += state.helpLinesPerPage * TextRenderer.lineHeight;
                                            break;
                                        }
                                        // Chapters below 9 advance in place. After chapter 9 the
                                        // screen goes to state 4 and chapter is set back to 0.
                                        if (state.chapter < 9)
                                        {
                                            state.nextChapter();
                                        }
                                        else
                                        {
                                            setState((byte)4);
                                            state.chapter = 0;
                                        }
                                        listScrollOffset = 0;
                                        state.advanceText();
                                        break;
                                    case 4:
                                        if (state.dialogActive)
                                        {
                                            switch (state.dialogTypes[state.dialogLine])
                                            {
                                            case 0:
                                            case 1:
                                                if (listScrollB + state.dialogLinesPerPage * TextRenderer.lineHeight < state.dialogLines[state.dialogLine].length * TextRenderer.lineHeight)
                                                {
                                                    listScrollB += state.dialogLinesPerPage * TextRenderer.lineHeight;
                                                    break;
                                                }
                                                if (state.dialogLine < state.dialogCount - 1 && !state.dialogBreaks[state.dialogLine + 1])
                                                {
                                                    state.dialogLine++;
                                                    if (state.dialogTypes[state.dialogLine] != 0 && state.dialogTypes[state.dialogLine] != 1)
                                                    {
                                                        frameLimit = 0;
                                                        break;
                                                    }
                                                    listScrollB = 0;
                                                    break;
                                                }
                                                // After the last dialog line, chapters 4 and 5
                                                // remove two NPC sprites and start the next stage.
                                                // Chapter 7 rewinds the dialog and enters battle
                                                // state 12. Any other chapter stays where it is.
                                                if (state.chapter == 4)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(7);
                                                    state.nextStage();
                                                    state.startStage();
                                                    break;
                                                }
                                                if (state.chapter == 5)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    state.nextStage();
                                                    state.startStage();
                                                    break;
                                                }
                                                if (state.chapter == 7)
                                                {
                                                    state.dialogLine = 0;
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    state.prepareBattle();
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
                                                if (frameLimit + state.dialogLinesPerPage * TextRenderer.lineHeight < state.dialogLines[state.dialogLine].length * TextRenderer.lineHeight)
                                                {
                                                    frameLimit += state.dialogLinesPerPage * TextRenderer.lineHeight;
                                                    break;
                                                }
                                                if (state.dialogLine < state.dialogCount - 1 && !state.dialogBreaks[state.dialogLine + 1])
                                                {
                                                    state.dialogLine++;
                                                    if (state.dialogTypes[state.dialogLine] != 0 && state.dialogTypes[state.dialogLine] != 1)
                                                    {
                                                        frameLimit = 0;
                                                        break;
                                                    }
                                                    listScrollB = 0;
                                                    break;
                                                }
                                                if (state.chapter == 4)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(7);
                                                    state.nextStage();
                                                    state.startStage();
                                                    break;
                                                }
                                                if (state.chapter == 5)
                                                {
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    state.nextStage();
                                                    state.startStage();
                                                    break;
                                                }
                                                if (state.chapter == 7)
                                                {
                                                    state.dialogLine = 0;
                                                    removeNpcSprite(1);
                                                    removeNpcSprite(8);
                                                    state.prepareBattle();
                                                    setState((byte)12);
                                                }
                                                break;
                                            default:
                                                break;
                                            }
                                            break;
                                        }
                                        // Only a cleared stage can be entered. Stage index 2
                                        // reloads the scene when checkProgress fails and otherwise
                                        // does nothing. Index 6 reloads the scene on failure and
                                        // otherwise moves to state 12. Every other cleared stage
                                        // moves to state 12 directly.
                                        if (state.stageList[state.stageIndex].cleared)
                                        {
                                            if (state.stageIndex + 1 == 3)
                                            {
                                                if (!state.checkProgress())
                                                    state.loadScene();
                                                break;
                                            }
                                            if (state.stageIndex + 1 == 7)
                                            {
                                                if (!state.checkProgress())
                                                {
                                                    state.loadScene();
                                                    break;
                                                }
                                                setState((byte)12);
                                                break;
                                            }
                                            setState((byte)12);
                                            break;
                                        }
                                        // An uncleared stage shows message 4 and nothing else.
                                        state.showMessage((byte)4);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -4:
                                case 54:
                                    // Left and right, driven by the four if-else branches, step
                                    // stageIndex through one cycle of 0 to 7. Right goes
                                    // 0→5→1→6→2→7→3→4→0, and left walks the same cycle backwards.
                                    // This only applies on the stage map (subState 4) with no
                                    // dialog open.
                                    if (!state.dialogActive && state.subState == 4 && state.subState == 4)
                                    {
                                        if (state.stageIndex > 3)
                                            state.stageIndex -= 4;
                                        else if (state.stageIndex == 3)
                                            state.stageIndex = 4;
                                        else
                                            state.stageIndex += 5;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (!state.dialogActive && state.subState == 4 && state.subState == 4)
                                    {
                                        // Inverse of the right-key mapping: 0→4, 4→3, 3→7, 7→2,
                                        // and so on back round to 0.
                                        if (state.stageIndex < 4)
                                            state.stageIndex += 4;
                                        else if (state.stageIndex == 4)
                                            state.stageIndex = 3;
                                        else
                                            state.stageIndex -= 5;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    // Up steps through 0 to 4 and jumps to 0 from 4 or any higher
                                    // index.
                                    if (!state.dialogActive && state.subState == 4 && state.subState == 4)
                                    {
                                        if (state.stageIndex < 4)
                                            state.stageIndex++;
                                        else
                                            state.stageIndex = 0;
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (!state.dialogActive && state.subState == 4 && state.subState == 4)
                                    {
                                        // Down steps back by one and wraps from 0 to 4.
                                        if (state.stageIndex > 0)
                                            state.stageIndex--;
                                        else
                                            state.stageIndex = 4;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 6:
                            {
                                boolean flag = false;
                                boolean flag1 = false;
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // Moving the cursor back always restores the character help,
                                    // even when leaving the stage row.
                                    if (state.cursor > 0)
                                    {
                                        state.cursor--;
                                        state.helpIndex = state.characterIndex;
                                        listScrollOffset = 0;
                                        break;
                                    }
                                    setState(GameState.previousScreen);
                                    break;
                                case -6:
                                    flag1 = true;
                                    break;
                                case -5:
                                case 53:
                                    if (listScrollOffset + state.helpLinesPerPage * TextRenderer.lineHeight < state.helpTexts[state.helpIndex].length * TextRenderer.lineHeight)
                                    {
                                        listScrollOffset += state.helpLinesPerPage * TextRenderer.lineHeight;
                                        break;
                                    }
                                    if (state.cursor < 1)
                                    {
                                        state.cursor++;
                                        flag = true;
                                        break;
                                    }
                                    flag1 = true;
                                    break;
                                case -4:
                                case 54:
                                    // leftPlayerActive guards right and labels guards left. Once a
                                    // flag is set, that direction is ignored here, and confirming
                                    // (flag1) is held off while either flag stays true.
                                    // characterIndex wraps over 0 to 11 and stageIndex over 0 to
                                    // 5.
                                    if (!leftPlayerActive)
                                    {
                                        if (state.cursor == 0)
                                        {
                                            if (state.characterIndex < 11)
                                                state.characterIndex++;
                                            else
                                                state.characterIndex = 0;
                                            flag = true;
                                        }
                                        else if (state.cursor == 1)
                                        {
                                            if (state.stageIndex < 5)
                                                state.stageIndex++;
                                            else
                                                state.stageIndex = 0;
                                            flag = true;
                                        }
                                        leftPlayerActive = true;
                                        comboCount = 0;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (!labels)
                                    {
                                        if (state.cursor == 0)
                                        {
                                            if (state.characterIndex > 0)
                                                state.characterIndex--;
                                            else
                                                state.characterIndex = 11;
                                            flag = true;
                                        }
                                        else if (state.cursor == 1)
                                        {
                                            if (state.stageIndex > 0)
                                                state.stageIndex--;
                                            else
                                                state.stageIndex = 5;
                                            flag = true;
                                        }
                                        labels = true;
                                        comboCount = 0;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                // Cursor 0 shows help for characters 0 to 11. Cursor 1 shows help
                                // 12 to 17, for stages 0 to 5.
                                if (flag)
                                {
                                    if (state.cursor == 0)
                                        state.helpIndex = state.characterIndex;
                                    else if (state.cursor == 1)
                                        state.helpIndex = 12 + state.stageIndex;
                                    listScrollOffset = 0;
                                }
                                if (flag1 && !labels && !leftPlayerActive)
                                    setState((byte)12);
                                break;
                            }

                            case 8:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    updateStage((byte)3);
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    state.savedCursor = state.cursor;
                                    switch (state.cursor)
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
                                case 56:
                                    // Up and down keep the cursor within 1 to pauseItems.length -
                                    // 1, so item 0 is reachable only when the cursor is already 0
                                    // on entering this screen.
                                    if (state.cursor < state.pauseItems.length - 1)
                                        state.cursor++;
                                    else
                                        state.cursor = 1;
                                    break;
                                case -1:
                                case 50:
                                    if (state.cursor > 1)
                                        state.cursor--;
                                    else
                                        state.cursor = (byte)(state.pauseItems.length - 1);
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 9:
                                switch (lastKeyCode)
                                {
                                case -7:
                                    // Settings are stored before returning. The cursor is restored
                                    // after updateStage, so the saved position wins over any
                                    // cursor value set during the change.
                                    state.store((byte)1);
                                    updateStage(GameState.previousScreen);
                                    state.cursor = state.savedCursor;
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    switch (state.cursor)
                                    {
                                    case 0:
                                        GameState.soundEnabled = !GameState.soundEnabled;
                                        // Music starts or stops here only when this screen was
                                        // opened from the main menu (screen 2). Elsewhere the
                                        // toggle only changes the flag.
                                        if (GameState.previousScreen == 2)
                                        {
                                            if (GameState.soundEnabled)
                                            {
                                                state.loadMusic((byte)1);
                                                GameState.playMusic();
                                            }
                                            else
                                            {
                                                GameState.stopMusic();
                                            }
                                        }
                                        break;
                                    case 1:
                                        state.vibrationEnabled = !state.vibrationEnabled;
                                        break;
                                    case 2:
                                        state.shortcutEnabled = !state.shortcutEnabled;
                                        break;
                                    case 3:
                                        state.skillMenuEnabled = !state.skillMenuEnabled;
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    // Four options, 0 to 3, which wrap at both ends.
                                    if (state.cursor < 3)
                                        state.cursor++;
                                    else
                                        state.cursor = 0;
                                    break;
                                case -1:
                                case 50:
                                    if (state.cursor > 0)
                                        state.cursor--;
                                    else
                                        state.cursor = 3;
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
                                    state.cursor = state.savedCursor;
                                    break;
                                case -4:
                                case 54:
                                    // Left and right change the help page without wrapping and
                                    // start the new page from the top.
                                    if (state.helpIndex < state.helpCount - 1)
                                    {
                                        state.helpIndex++;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (state.helpIndex > 0)
                                    {
                                        state.helpIndex--;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    // Each page step is one line shorter than the page, so one
                                    // line repeats between pages. For example, a 160 px page with
                                    // 16 px lines scrolls by 144. Down is allowed while the offset
                                    // is below text height minus page height. Up uses the same
                                    // step, so paging back lands on 0 exactly.
                                    if (listScrollOffset < state.helpTexts[state.helpIndex].length * TextRenderer.lineHeight - state.pageHeight)
                                        listScrollOffset += state.pageHeight - TextRenderer.lineHeight;
                                    break;
                                case -1:
                                case 50:
                                    if (listScrollOffset > 0)
                                        listScrollOffset -= state.pageHeight - TextRenderer.lineHeight;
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
                                    state.cursor = state.savedCursor;
                                    break;
                                case -4:
                                case 54:
                                    if (state.helpIndex < state.helpCount - 1)
                                    {
                                        state.helpIndex++;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    if (state.helpIndex > 0)
                                    {
                                        state.helpIndex--;
                                        listScrollOffset = 0;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    if (listScrollOffset < state.helpTexts[state.helpIndex].length * TextRenderer.lineHeight - state.pageHeight)
                                        listScrollOffset += state.pageHeight - TextRenderer.lineHeight;
                                    break;
                                case -1:
                                case 50:
                                    if (listScrollOffset > 0)
                                        listScrollOffset -= state.pageHeight - TextRenderer.lineHeight;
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
                                    state.cursor = state.savedCursor;
                                    // Ranking data is released and the scroll reset when leaving.
                                    state.releaseRanking();
                                    listScrollOffset = 0;
                                    break;
                                case -2:
                                case 56:
                                    // Ranking entries wrap at both ends.
                                    if (state.cursor < state.rankingItems.length - 1)
                                        state.cursor++;
                                    else
                                        state.cursor = 0;
                                    break;
                                case -1:
                                case 50:
                                    if (state.cursor > 0)
                                        state.cursor--;
                                    else
                                        state.cursor = (byte)(state.rankingItems.length - 1);
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 14:
                                handleResultKeys();
                                break;

                            case 15:
                                handleResultKeys();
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
                                case 53:
                                    // Menu entry 0 activates 1 and entry 1 activates 2. The index
                                    // wraps over menuLabels.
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
                                case 56:
                                    if (menuIndex < menuLabels.length - 1)
                                        menuIndex++;
                                    else
                                        menuIndex = 0;
                                    break;
                                case -1:
                                case 50:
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
                                    state.cursor = state.savedCursor;
                                    break;
                                case -6:
                                    // The game is reset before returning to the main menu. Music 1
                                    // plays again only when sound is on.
                                    resetGame();
                                    setState((byte)2);
                                    if (GameState.soundEnabled)
                                    {
                                        state.loadMusic((byte)1);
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
                                    state.cursor = state.savedCursor;
                                    break;
                                case -6:
                                    cMIDlet.instance.quit();
                                    break;
                                default:
                                    break;
                                }
                                break;

                            case 86:
                                switch (dialogIndex)
                                {
                                case 0:
                                    switch (lastKeyCode)
                                    {
                                    case -7:
                                        updateStage((byte)2);
                                        state.cursor = state.savedCursor;
                                        backgroundImage5 = null;
                                        // The background image is released and a collection is
                                        // requested before returning to the menu.
                                        System.gc();
                                        break;
                                    case -6:
                                        // Step 0 asks for confirmation. Step 1 then either quits
                                        // or opens the link and quits.
                                        dialogIndex = 1;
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
                                        // Quits whether or not the platform request succeeds.
                                        try
                                        {
                                            ((MIDlet)cMIDlet.instance).platformRequest(homeUrl);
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
                                        state.cursor = state.savedCursor;
                                        backgroundImage5 = null;
                                        System.gc();
                                        break;
                                    case -6:
                                        try
                                        {
                                            ((MIDlet)cMIDlet.instance).platformRequest(homeUrl);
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
                            // Clears the key so each press is handled once. The labelled breaks
                            // above also end up here.
                            lastKeyCode = 0;
                        }
                    }
                    if (lastKeyReleased != 0)
                    {
                        // Releasing any key on the battle screen stops a held direction and resets
                        // the repeat delay.
                        if (GameState.screen == 3 && state.heldDirection != 0)
                        {
                            state.heldDirection = 0;
                            cursorDelay = 0;
                        }
                        lastKeyReleased = 0;
                    }
                }
            }
            updateGame();
            // Repaints the full 240×320 area every frame.
            repaint(0, 0, 240, 320);
            // Keeps each frame at least 80 ms long
            frameStartMillis = System.currentTimeMillis() - frameEndMillis;
            if (frameStartMillis < 80L)
            {
                try
                {
                    Thread.sleep(80L - frameStartMillis);
                }
                catch (Exception exception) { }
            }
        }
    }
}
