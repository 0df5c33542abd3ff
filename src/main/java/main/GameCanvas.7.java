package main;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
  private Display display;

  private Image backBuffer;

  static GameState state;
  private Menu menu;
  private Effect2[] sprites;
  static Level[] stages;
  static Effect[] effects;

  private static ActorSprite[] actors;
  private Image bgImage;
  private Image dialogCardImage;
  private Image hudImage;
  private Image cardImage;
  private Image cloudImage;
  private Image cardBodyImage;
  public static Image[] images;
  private Image boardImage;
  private Image iconImage;
  private Image boxImage;
  private Image digitImage;
  private Image boardTopImage;
  private Image barImage;
  private Image pointerImage;
  private Image boardBottomImage;
  private Image[] frameImages;
  private Image overlayImage;

  private int frameCounter;
  private int scrollY;

  private int[] leftYs;
  private int[] bonusTimer;

  private int[] cumulativeXs;
  private int[] cumulativeYs;
  private int[] alarmFlag;

  private boolean leftPlayerActive;
  private boolean labels;
  private byte[] directionsA;
  private byte[] directionsB;
  private int comboCount;

  private int[] cardCounts;
  private int[] modeThreeSpanA;

  private int[] modeThreeDeltaY;
  private int[] busy;
  private int[] flashTimes;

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

  private byte cursorDelay;

  static boolean drawEnabled = true;

  /**
   * Only the fields a type lists are set here; the rest keep their values from the previous
   * transition. Type 6 sets only its duration.
   */
  public final void startTransition(int type, boolean gameOver) {
    this.transitionType = (byte) type;
    this.isGameOver = gameOver;
    this.isTransitioning = true;
    this.keyDelay = 0;

    // The transition holds for transitionInTicks + 1 updates, so type 1 (8 ticks) acts on the
    // tenth update after it starts.
    switch (type) {
      case 1:
        this.transitionInTicks = 8;
        this.comboCount2 = 16;
        this.lastKey = 2;
        this.pressFrames = 0;
        break;

      case 2:
        this.transitionInTicks = 8;
        this.scoreValue = 16;
        this.stripHeight = 2;
        this.pressFrames = 0;
        break;

      case 3:
        this.transitionInTicks = 13;
        this.comboCount2 = 32;
        this.lastKey = 8;
        this.pressFrames = 0;
        break;

      case 4:
        this.transitionInTicks = 12;
        this.scoreValue = 30;
        this.stripHeight = 6;
        this.pressFrames = 0;
        break;

      case 5:
        this.transitionInTicks = 10;
        this.scoreValue = 24;
        this.stripHeight = 3;
        this.comboCount2 = 32;
        this.lastKey = 4;
        this.pressFrames = 0;
        break;

      case 6:
        this.transitionInTicks = 15;
        this.pressFrames = 0;
        break;
    }
  }

  public final void setPaused(boolean paused) {
    inputBlocked = paused;
  }

  // The confirm key scrolls the current page, opens the next unlocked page, or leaves after the last one.
  private void handleMoveInput() {
    boolean canceled = false;
    switch (lastKeyCode) {
      case -5:
      case '5':
        switch (state.pageTypes[state.pageIndex]) {
          case 0:
          case 1:
            // One press moves by one screen. With 5 lines per screen and lineHeight 12 the step is
            // 60 px, so a 12-line page (144 px) scrolls 0, 60, 120 and the next press leaves it.
            if (listScrollB + state.linesPerScreen * GraphicsUtil.lineHeight < state.pageLines[state.pageIndex].length * GraphicsUtil.lineHeight) {
              listScrollB += state.linesPerScreen * GraphicsUtil.lineHeight;
            } else {
              if (state.pageIndex >= state.pageCount - 1) {
                canceled = true;
                // This break leaves only the page-type switch, so the canceled check below still
                // runs.
                break;
              }

              if (!state.pageLocked[state.pageIndex + 1]) {
                state.pageIndex++;
                // Types 0 and 1 scroll with listScrollB and types 2 to 11 with frameLimit, so only
                // the scroll the new page uses is reset.
                if (state.pageTypes[state.pageIndex] == 0 || state.pageTypes[state.pageIndex] == 1) {
                  listScrollB = 0;
                } else {
                  frameLimit = 0;
                }
              } else {
                canceled = true;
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
            if (frameLimit + state.linesPerScreen * GraphicsUtil.lineHeight < state.pageLines[state.pageIndex].length * GraphicsUtil.lineHeight) {
              frameLimit += state.linesPerScreen * GraphicsUtil.lineHeight;
            } else {
              if (state.pageIndex < state.pageCount - 1 && !state.pageLocked[state.pageIndex + 1]) {
                state.pageIndex++;
                if (state.pageTypes[state.pageIndex] == 1 || state.pageTypes[state.pageIndex] == 0) {
                  listScrollB = 0;
                } else {
                  frameLimit = 0;
                }
                break;
              }
              canceled = true;
            }
            break;
        }

        // Page types above 11 never set canceled, so confirm does nothing on them.
        if (!canceled) {
          break;
        }
        // Leaving from state 14 reloads stage 2 through loading state 12. Every other state
        // returns to state 2.
        if (GameState.currentState == 14) {
          state.prepareStage((byte) 2);
          state.resetStage();
          setState((byte) 12);
        } else {
          setState((byte) 2);
        }
        state.endDialog();
        break;
    }
  }

  protected final void keyPressed(int key) {
    // Only the latest code is kept, so several presses between updates count as one.
    lastKeyCode = key;
  }

  private int lastKeyReleased;

  private boolean inputBlocked;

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

  protected final void keyReleased(int key) {
    lastKeyReleased = key;
  }

  /**
   * Runs only in battle phase 5. Key 3 steps left and key 4 steps right, wrapping at both ends
   * over fighters[0].capacity slots. A capacity of 0 would leave the index at -1.
   */
  private static void wrapCursor() {
    if (state.battlePhase != 5) {
      return;
    }
    switch (state.cursorKey) {
      case 3:
        if (state.cursorIndex > 0) {
          state.cursorIndex--;
          break;
        }
        state.cursorIndex = state.fighters[0].capacity - 1;
        break;

      case 4:
        if (state.cursorIndex < state.fighters[0].capacity - 1) {
          state.cursorIndex++;
        } else {
          state.cursorIndex = 0;
        }
        break;
    }
  }

  public int frameLimit;

  public int listScrollB;

  private final void updateGame() {
    // The first call only marks the game initialized and does no update.
    if (!GameState.initialized) {
      GameState.initialized = true;
      return;
    }
    if (GameState2.resetPending) {
      return;
    }
    if (this.hidden) {
      if (GameState.currentState == 13) {
        return;
      }
      return;
    }

    // While a transition runs, no state logic runs, so every state is frozen until it ends.
    if (!this.isTransitioning) {
      switch (GameState.currentState) {
        case 0:
          if (state.phase < 3) {
            state.tick++;
            if (state.tick == 10) {
              state.phase++;
              state.tick = 0;
            }
          }
          break;

        case 1:
          int sp_i = 0;

          while (true) {
            // Only the first actor of type 14 is checked. The loop stops there whether or not it
            // is active.
            if (sp_i < actors.length) {
              if (actors[sp_i].type != 14) {
                sp_i++;
                continue;
              }
              if (!actors[sp_i].active) {
                break;
              }
              actors[sp_i].setAction(1, -1);
              break;
            }
            break;
          }
          break;

        case 2:
          state.tick++;

          this.sprites[5].update();
          this.sprites[0].update();
          break;

        case 3:
          // The battle only advances when neither paused nor an overlay is shown. The break below
          // skips state.tick++, so tick counts only those frozen frames.
          if (!state.paused && !state.overlayShown) {
            for (int i = 0; i < state.fighterCount; i++) {
              state.fighters[i].update();
            }

            state.updateBattle();

            switch (state.battlePhase) {
              case 0:
                if (this.isTransitioning) {
                  break;
                }

                if (!state.animating) {
                  state.setBattlePhase((byte) 1);
                }
                break;

              case 1:
                // Each tick fills one slot of the next fighter in turn until scrollX reaches 0. A
                // full fighter still uses up the tick.
                if (this.scrollX > 0) {
                  this.scrollX--;
                  this.scrollY2 = state.nextFighter(this.scrollY2);
                  if (state.fighters[this.scrollY2].filled < state.fighters[this.scrollY2].capacity) {
                    state.fighters[this.scrollY2].filled++;
                  }
                  break;
                }
                state.setBattlePhase((byte) 2);
                break;

              case 2:
              case 4:
              case 6:
                if (!state.animating && !state.effectPlaying) {
                  // processTurn runs once per fighter, then the phase moves from 2, 4 or 6 to 3, 5
                  // or 7 and turnIndex starts again at 0.
                  state.processTurn();
                  if (state.turnIndex < state.fighterCount - 1) {
                    state.turnIndex++;
                  } else {
                    if (state.battlePhase == 2) {
                      state.setBattlePhase((byte) 3);
                    } else if (state.battlePhase == 4) {
                      state.setBattlePhase((byte) 5);
                    } else if (state.battlePhase == 6) {
                      state.setBattlePhase((byte) 7);
                    }

                    state.turnIndex = 0;
                  }
                }
                break;

              case 3:
              case 5:
              case 7:
                if (state.animating || state.effectPlaying) {
                  break;
                }
                state.updateCards();
                state.updateDamage();
                state.checkBattleEnd();
                break;
            }

            if (state.cursorKey != 0) {
              // The cursor waits 5 frames after a key before it starts moving, then moves every
              // frame.
              if (this.cursorDelay > 4) {
                wrapCursor();
              } else {
                this.cursorDelay++;
              }
            }

            if (state.battlePhase == 5) {
              if (state.selectedIndex == -1) {
                if (state.activeEvents == 0) {
                  // Counting from 0, the event fires on the 102nd idle frame.
                  if (this.alignment <= 100) {
                    this.alignment++;
                  } else {
                    // The +1 moves this pick one above the range that the type-4 event below draws
                    // from.
                    state.triggerEvent((byte) (GraphicsUtil.random(state.fighterCount - 1) + 1), 3);
                    this.alignment = 0;
                  }
                }

                // A check every 52 frames fires the type-4 event on about half of its rolls
                // (random(10) < 5).
                if (this.loadProgress <= 50) {
                  this.loadProgress++;
                } else {
                  int rand = GraphicsUtil.random(10);

                  if (rand < 5) {
                    state.triggerEvent((byte) GraphicsUtil.random(state.fighterCount), 4);
                  }
                  this.loadProgress = 0;
                }
              }
            }

            if (state.timerRunning) {
              // onTimer fires every 22 frames while the timer runs.
              if (this.alarmTicks <= 20) {
                this.alarmTicks++;
              } else {
                state.onTimer();
                this.alarmTicks = 0;
              }
            }

            if (state.hasResult) {
              // drawEnabled is static, so the result is shown once until it is set true again.
              if (drawEnabled) {
                switch (state.resultType) {
                  case 1:
                    GameState.showResult();
                    break;
                  case 2:
                    GameState.showResult();
                    break;
                }
                drawEnabled = false;
              }
            }
            if (state.flashing) {
              if (state.flashTicks < 10) {
                state.flashTicks++;
              } else {
                state.flashing = false;
              }
            }

            if (state.effectPlaying && this.actionCode < state.effectFrames) {
              this.actionCode++;
            }

            if (state.showSummary) {
              if (this.frameCounter2 < 10) {
                this.frameCounter2++;
              } else if (this.difficulty < 240) {
                this.difficulty += 24;
              } else {
                this.difficulty = 240;
              }
            }

            break;
          }
          state.tick++;
          break;

        case 4:
          state.tick++;
          break;

        case 5:
          state.tick++;
          int newelapse = state.tick;

          if (0 == 0) {
            this.frameCounter++;
          }

          if (newelapse % 2 == 0) {
            this.scrollY++;
          }

          // The two counters wrap below zero so their objects restart off screen. scrollY moves at
          // half speed.
          if (this.frameCounter > 240) {
            this.frameCounter = -100;
          }

          if (this.scrollY > 240) {
            this.scrollY = -50;
          }

          switch (state.menuState) {
            case 0:
              if (state.tick > 10) {
                state.setMenuState((byte) 1);
              }
              break;

            case 1:
              if (this.animStep < state.menuDelay) {
                this.animStep++;
              } else {
                state.advanceMenu();
                this.animStep = 0;
              }
              break;

            case 4:
              if (state.animating && state.selectedOption == 4 || state.selectedOption == 5) {
                if (this.attackTicks <= 10) {
                  this.attackTicks++;
                } else {
                  this.attackTicks = 0;
                  state.scrollOption();
                }
              }
          }
          break;

        case 6:
          state.tick++;

          if (state.phase == 0) {
            if (!this.leftPlayerActive && !this.labels) {
              break;
            }
            if (this.comboCount < 3) {
              this.comboCount++;
              if (this.comboCount == 3) {
                // After 3 frames this fills five entries centred on itemIndex and wraps them into
                // 0..11. For example, itemIndex 0 gives 2, 1, 0, 11, 10. A single wrap is enough
                // only while itemIndex is already in 0..11.
                this.directionsA[0] = (byte) (state.itemIndex + 2);
                this.directionsA[1] = (byte) (state.itemIndex + 1);
                this.directionsA[2] = state.itemIndex;
                this.directionsA[3] = (byte) (state.itemIndex - 1);
                this.directionsA[4] = (byte) (state.itemIndex - 2);

                for (int k = 0; k < this.directionsA.length; k++) {
                  if (this.directionsA[k] < 0) {
                    this.directionsA[k] = (byte) (this.directionsA[k] + 12);
                  } else if (this.directionsA[k] > 11) {
                    this.directionsA[k] = (byte) (this.directionsA[k] - 12);
                  }
                }
              }
              break;
            }
            this.leftPlayerActive = false;
            this.labels = false;
            this.comboCount = 0;
            break;
          }
          if (state.phase != 1 || !this.leftPlayerActive && !this.labels) {
            break;
          }
          if (this.comboCount < 3) {
            this.comboCount++;

            if (this.comboCount == 3) {
              // Same as above with 6 entries: stageIndex 5 gives 1, 0, 5, 4, 3.
              this.directionsB[0] = (byte) (state.stageIndex + 2);
              this.directionsB[1] = (byte) (state.stageIndex + 1);
              this.directionsB[2] = state.stageIndex;
              this.directionsB[3] = (byte) (state.stageIndex - 1);
              this.directionsB[4] = (byte) (state.stageIndex - 2);

              for (int k = 0; k < this.directionsB.length; k++) {
                if (this.directionsB[k] < 0) {
                  this.directionsB[k] = (byte) (this.directionsB[k] + 6);
                } else if (this.directionsB[k] > 5) {
                  this.directionsB[k] = (byte) (this.directionsB[k] - 6);
                }
              }
            }
            break;
          }
          this.leftPlayerActive = false;
          this.labels = false;
          this.comboCount = 0;
          break;

        case 12:
          // Loading is spread over ticks 2, 6, 10 and 14 so each heavy step gets its own frame.
          switch (state.tick) {
            case 2:
              state.loadData(state.levelId);
              break;

            case 6:
              loadUiImages();
              loadCardImages();

              int one = 1;
              // Collecting between the image loads and the skill preload frees memory before the
              // next allocation.
              System.gc();

              int two = 2;
              System.gc();

              preloadSkillRes();
              break;

            case 10:
              loadMapImages(state.stageIndex + 1);
              break;

            case 14:
              state.enterStage((byte) 2);
              state.startStage();
              break;
          }

          // A tick of 1 is held, so loading waits until something else moves tick on.
          if (state.tick != 1) {
            state.tick++;
          }
          break;
      }
    }

    if (this.isTransitioning) {
      if (this.keyDelay <= this.transitionInTicks) {
        this.keyDelay++;

        return;
      }

      // When gameOver is set, the transition just ends and all its fields go back to 0.
      if (this.isGameOver) {
        this.isTransitioning = false;
        this.keyDelay = 0;
        this.transitionInTicks = 0;
        this.scoreValue = 0;
        this.comboCount2 = 0;
        this.stripHeight = 0;
        this.lastKey = 0;
        this.pressFrames = 0;

        return;
      }

      // Otherwise the screen changes at the midpoint, and the same type is restarted with gameOver
      // true to play the second half.
      if (GameState.pendingState != -1) {
        switchToState(GameState.pendingState);
      } else if (state.beginDialogPending) {
        state.beginDialog();
      } else if (state.endDialogPending) {
        state.endDialog();
      }

      startTransition(this.transitionType, true);
    }
  }
  private boolean hidden;

  protected final void hideNotify() {
    System.gc();

    GameState.onHide();

    // While hidden is set, updateGame returns before any logic runs.
    this.hidden = true;
  }

}
