package main;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas with a fixed 240x320 layout. paint picks what to draw from GameState.screen
 * and then lays any active transition overlay on top.
 */
public final class GameCanvas
		extends FullCanvas
		implements Runnable {
    private Display display;
    private Image backBuffer;
	public static Graphics graphics;
	static GameState state;
	private Menu menu;
	private Effect2[] sprites;
	static Level[] stages;
	static Effect[] effects;
	private static ActorSprite[] actors;
	private Image arrowImage3, boardBottomImage, boardTopImage, cloudImage, menuBackground, arrowImage, backgroundImage, imageStar, imageShield, frameImages[], backgroundImage3, dialogButtonImage;
	public static Image[] images;
	private Image cardBodyImage;
	private Image cardIcons;
	private Image avatarImage;
	private Image auxImage;
	private int curveA[];
	private int freeModeScores[];
	private int modeThreeStepDy[];
	private boolean hasScrollList = false;
	private int dialogIndex = 0;
	private int animFrame = -5;
	private Image labelA;
	private Image cellWidth;
	private Image labelB;
	private Image iconImage;
	private Image helpImage;
	private Image hintImage2;
	private Image bannerImage;
	private Image iconY;
	private Image frameImage;
	private Image backgroundImage5;
	private Image extraImage;
	private String menuLabels[] = {"\u5f00\u542f\u6280\u80fd", "\u6280\u80fd\u5145\u80fd"};
	private int menuIndex = 0;
	private byte transitionType;
	private boolean isTransitioning;
	private boolean isGameOver;
	private int transitionInTicks;
	private int scoreValue;
	private int comboCount2;
	private int stripHeight;
	private int lastKey;
	private int keyDelay;
	public int scrollX;
	public int scrollY2;
	public byte actionCode;
	public int difficulty;
	public int frameCounter2;
	public int alignment;
	public byte animStep;
	public int listScrollB;
	public int listScrollOffset;
	static boolean drawEnabled = true;
	private boolean hidden;

    public final void paint(Graphics screen) {
        screen.setColor(0);
        screen.fillRect(0, 0, 240, 320);
        // The back buffer goes to the screen first. Everything after this draws into the static
        // graphics context, not into screen.
        screen.drawImage(this.backBuffer, 0, 0, 0);
		Graphics graphics = GameCanvas.graphics;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // When isUnlocked returns true, the context is only cleared to black and nothing else is
        // drawn.
        if (!GameState2.isUnlocked()) {
            if (this.hidden) {
                GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                // 320 - fontHeight >> 1 parses as (320 - fontHeight) / 2. With fontHeight 16 the
                // text sits at y = 152, centred vertically.
                GraphicsUtil.drawText(graphics, "\u6682\u505c\u4e2d\uff0c5\u952e\u7ee7\u7eed", 120, 320 - GraphicsUtil.fontHeight >> 1, 0, 0, 15856442, 8599592, 17);
            } else {
                switch (GameState.screen) {
                    case 0: {
                        // Screen 0 steps through subScreen. 0 draws a prompt with soft keys, 1
                        // runs the frame-counted intro, and 4 moves on to screen 1.
                        switch (state.subScreen) {
                            case 0: {
                                unnamed.ScreenPainter.drawBackground(graphics, this.backgroundImage5, 0, 0);
                                GraphicsUtil.drawText(graphics, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 276, 15856442, 8599592, 17);
                                drawSoftKeys();
                                break;
                            }
                            case 1: {
                                GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0);
								int textY = 131;
                                GraphicsUtil.drawImage(graphics, this.iconImage, 0, 0);
                                // Intro sequence keyed on animFrame, which starts at -5. Frames -5
                                // to 4 draw three images together at textY. textY is 131 except on
                                // frames 2, 3 and 4, where it drops to 133, 143 and 146. On frame
                                // 5 only the icon drawn above appears. Later frames swap among the
                                // pieces at fixed positions.
                                if (this.animFrame < 5) {
                                    if (this.animFrame == 2) {
										textY = 133;
                                    } else if (this.animFrame == 3) {
										textY = 143;
                                    } else if (this.animFrame == 4) {
										textY = 146;
                                    }
                                    GraphicsUtil.drawImage(graphics, this.labelA, 44, textY);
                                    GraphicsUtil.drawImage(graphics, this.helpImage, 97, textY + 7);
                                    GraphicsUtil.drawImage(graphics, this.hintImage2, 148, textY + 7);
                                } else if (this.animFrame > 5) {
                                    if (this.animFrame != 6 && this.animFrame != 10) {
                                        if (this.animFrame == 7) {
                                            GraphicsUtil.drawImage(graphics, this.iconY, 95, 122);
                                        } else if (this.animFrame == 8) {
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 95, 123);
                                        } else if (this.animFrame == 11) {
                                            GraphicsUtil.drawImage(graphics, this.iconY, 95, 122);
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 147, 123);
                                        } else if (this.animFrame == 12) {
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 95, 122);
                                            GraphicsUtil.drawImage(graphics, this.iconY, 147, 123);
                                        } else if (this.animFrame == 13) {
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 147, 123);
                                        } else if (this.animFrame == 14) {
                                            GraphicsUtil.drawImage(graphics, this.iconY, 43, 122);
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 95, 123);
                                        } else if (this.animFrame == 15) {
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.iconY, 95, 122);
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 147, 123);
                                        } else if (this.animFrame == 16) {
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 95, 123);
                                            GraphicsUtil.drawImage(graphics, this.iconY, 147, 122);
                                        } else if (this.animFrame == 17) {
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 147, 123);
                                        } else if (this.animFrame == 18) {
                                            GraphicsUtil.drawImage(graphics, this.iconY, 43, 122);
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 95, 123);
                                        } else if (this.animFrame == 19) {
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 141);
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 147, 123);
                                        } else if (this.animFrame == 20) {
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 138);
                                            GraphicsUtil.drawImage(graphics, this.iconY, 147, 122);
                                        } else if (this.animFrame == 21) {
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 134);
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 147, 123);
                                        } else if (this.animFrame == 22) {
                                            GraphicsUtil.drawImage(graphics, this.iconY, 43, 122);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                        } else if (this.animFrame == 23) {
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 43, 123);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 147, 123);
                                        } else if (this.animFrame == 24) {
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 129);
                                            GraphicsUtil.drawImage(graphics, this.iconY, 147, 122);
                                        } else if (this.animFrame == 25) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 146);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 147, 123);
                                        } else if (this.animFrame == 26) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 143);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                        } else if (this.animFrame == 27) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 133);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.bannerImage, 147, 123);
                                        } else if (this.animFrame == 28) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.iconY, 147, 122);
                                        } else if (this.animFrame == 29) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 127);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.frameImage, 147, 123);
                                        } else if (this.animFrame == 30) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 129);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                        } else if (this.animFrame == 31) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.cellWidth, 149, 151);
                                        } else if (this.animFrame == 32) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.cellWidth, 149, 148);
                                        } else if (this.animFrame == 33) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.cellWidth, 149, 141);
                                        } else if (this.animFrame == 34) {
											// prepareScreen is called on frame 34 only.
											GameState.prepareScreen();
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.cellWidth, 149, 134);
                                        } else if (this.animFrame < 40) {
                                            GraphicsUtil.drawImage(graphics, this.labelB, 44, 131);
                                            GraphicsUtil.drawImage(graphics, this.labelA, 97, 131);
                                            GraphicsUtil.drawImage(graphics, this.cellWidth, 149, 136);
                                        } else {
                                            // At frame 40 the sequence resets to 0 and hands over
                                            // to subScreen 4. The increment below then leaves
                                            // animFrame at 1, so a rerun would skip frames -5 to
                                            // 0.
                                            this.animFrame = 0;
                                            state.subScreen = 4;
                                        }
                                    } else {
                                        GraphicsUtil.drawImage(graphics, this.bannerImage, 95, 123);
                                    }
                                }
                                this.animFrame++;
                                break;
                            }
                            case 4: {
                                // subScreen is reset first so that a later return to screen 0
                                // starts at its first prompt again. The switch to screen 1 sits
                                // between prepareScreen and commitScreen, in that order.
                                state.subScreen = 0;
								this.updateStage((byte) 2);
								this.setState(6, true);
								GameState.prepareScreen();
								state.changeScreen((byte) 1);
								GameState.commitScreen();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        updateActors();
						for (int i = 0; i < actors.length; i++) {
							// Only the first actor of type 14 is checked. The loop stops there
							// whatever its phase, and the prompt shows only while that actor is in
							// phase 1.
							if (actors[i].type == 14) {
								if (actors[i].phase == 1) {
                                    // The clip goes back to the full screen so the prompt is not
                                    // cut by a clip set earlier in the frame.
                                    graphics.setClip(0, 0, 240, 320);
                                    GraphicsUtil.drawTextOutline(graphics, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f", 120, 275, 16776959, 2, 17);
                                    GraphicsUtil.drawText(graphics, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f", 120, 275, 15292160, 16567134, 4, 17);
								}
								break;
							}
						}
						break;
                    }
                    case 2: {
                        GraphicsUtil.drawImage(graphics, this.backgroundImage, 0, 0);
                        int offsetX = 0;
                        // Every fifth tick both arrows shift 2 px outward, giving a small pulse.
                        if (state.frameTick % 5 == 0) {
                            offsetX = 2;
                        }
                        GraphicsUtil.fillRect(graphics, 0, 272, 240, 22, 0);
                        GraphicsUtil.drawImage(graphics, this.arrowImage, 65 - offsetX, 275, 90);
                        GraphicsUtil.drawImage(graphics, this.arrowImage, offsetX + 156, 275, 270);
                        String[] gameMenu = {"\u5f00\u59cb\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u8bbe\u7f6e\u6e38\u620f", "\u79ef\u5206\u6392\u884c", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
                        // Outline pass first, then the fill at the same spot. Because >> binds
                        // looser than -, 272 + (22 - fontHeight >> 1) centres the text in the 22
                        // px strip. With fontHeight 16 that is y = 275. selection must stay within
                        // the seven entries.
                        GraphicsUtil.drawTextOutline(graphics, gameMenu[state.selection], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 16776959, 2, 17);
                        // Entry 1 is drawn with 16711680, pure red, for both colours, unlike the
                        // other entries.
                        if (state.selection == 1) {
                            GraphicsUtil.drawText(graphics, gameMenu[state.selection], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 16711680, 16711680, 4, 17);
                        } else {
                            GraphicsUtil.drawText(graphics, gameMenu[state.selection], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 12806667, 7946760, 4, 17);
                        }
						graphics.setClip(0, 0, 240, 320);
                        break;
                    }
                    case 3: {
                        this.drawMainMenu();
                        break;
                    }
                    case 4: {
                        if (state.showText) {
                            for (int i = 0; i < state.textPages[0].length; i++) {
                                // The block of lines ends one line plus 10 px above the vertical
                                // centre. With fontHeight 16 and three lines, the rows land at y =
                                // 78, 94 and 110.
                                GraphicsUtil.drawText(graphics, state.textPages[0][i], 120, (320 - GraphicsUtil.fontHeight >> 1) - 10 - GraphicsUtil.fontHeight - state.textPages[0].length * GraphicsUtil.fontHeight + i * GraphicsUtil.fontHeight, 12698378, 17);
                            }
                            drawSoftKeys();
                        } else {
                            GraphicsUtil.drawImage(graphics, this.backgroundImage, 0, 0);
                            // Anchor 17 is HCENTER | TOP, so the shield is centred horizontally.
                            // It is drawn before boardTopImage so the top board overlaps it. The
                            // bottom board is then placed so its lower edge lines up with the
                            // shield's.
                            graphics.drawImage(this.imageShield, 120, this.boardTopImage.getHeight() + 5, 17);
                            GraphicsUtil.drawImage(graphics, this.boardTopImage, 0, 0);
                            GraphicsUtil.drawImage(graphics, this.boardBottomImage, 0, this.boardTopImage.getHeight() + 5 + this.imageShield.getHeight() - this.boardBottomImage.getHeight());
                            GraphicsUtil.drawImage(graphics, this.cloudImage, 0, 320 - this.cloudImage.getHeight());
                            GraphicsUtil.drawImage(graphics, this.cloudImage, 240 - this.cloudImage.getWidth(), 320 - this.cloudImage.getHeight(), 8192);
                            // The title is drawn twice. The first copy, 2 px right and 3 px lower
                            // in colour 0, acts as a shadow under the second.
                            GraphicsUtil.drawText(graphics, "\u9009\u62e9\u6a21\u5f0f", 122, this.boardTopImage.getHeight() / 2 - (GraphicsUtil.fontHeight >> 1), 0, 17);
                            GraphicsUtil.drawText(graphics, "\u9009\u62e9\u6a21\u5f0f", 120, this.boardTopImage.getHeight() / 2 - (GraphicsUtil.fontHeight >> 1) - 3, 16766571, 3943168, 17);
                            int dx, dy, dx2, dy2, leftTransform, rightTransform;
                            // swapLayout mirrors the two rows: the star images change sides and
                            // the left and right arrow transforms swap.
                            if (!state.swapLayout) {
                                dx = 240 - (240 - this.imageShield.getWidth()) / 2 - this.imageStar.getWidth();
                                dy = this.boardTopImage.getHeight() + 5 + (this.imageShield.getHeight() - this.boardBottomImage.getHeight()) / 5;
                                dx2 = (240 - this.imageShield.getWidth()) / 2;
                                // The division happens before the multiply. With a height
                                // difference of 52, the rows sit 10 and 30 px into the space, not
                                // 10 and 31.
                                dy2 = this.boardTopImage.getHeight() + 5 + (this.imageShield.getHeight() - this.boardBottomImage.getHeight()) / 5 * 3;
                                leftTransform = 270;
                                rightTransform = 90;
                            } else {
                                dx = (240 - this.imageShield.getWidth()) / 2;
                                dy = this.boardTopImage.getHeight() + 5 + (this.imageShield.getHeight() - this.boardBottomImage.getHeight()) / 5;
                                dx2 = 240 - (240 - this.imageShield.getWidth()) / 2 - this.imageStar.getWidth();
                                dy2 = this.boardTopImage.getHeight() + 5 + (this.imageShield.getHeight() - this.boardBottomImage.getHeight()) / 5 * 3;
                                rightTransform = 270;
                                leftTransform = 90;
                            }
                            String[] menuItems = {"\u5355\u5e45\u6a21\u5f0f", "\u53cc\u5e45\u6a21\u5f0f", "\u5267\u60c5\u6a21\u5f0f", "\u81ea\u7531\u6a21\u5f0f", "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb"};
                            GraphicsUtil.drawImage(graphics, this.imageStar, dx, dy);
                            graphics.setFont(GraphicsUtil.font);
                            // Without swapLayout, modeIndex picks item 0 or 1 and stageMode picks
                            // item 2 or 3, so both must be 1 or 2. With swapLayout, the fixed
                            // items 4 and 5 are shown instead.
                            GraphicsUtil.drawText(graphics, menuItems[!state.swapLayout ? state.modeIndex - 1 : 4], dx + 30, dy + this.imageStar.getHeight() / 2 - GraphicsUtil.font.getHeight() / 2, 16777215, 0, 0);
                            GraphicsUtil.drawImage(graphics, this.imageStar, dx2, dy2, 8192);
                            GraphicsUtil.drawText(graphics, menuItems[!state.swapLayout ? state.stageMode - 1 + 2 : 5], dx2 + 30, dy2 + this.imageStar.getHeight() / 2 - GraphicsUtil.font.getHeight() / 2, 16777215, 0, 0);
                            // The arrows mark the row chosen by selection. Any selection other
                            // than 0 or 1 leaves them based at 0, 0.
                            int offsetX = 0;
                            int offsetY = 0;
                            int blink = 0;
                            if (state.selection == 0) {
                                offsetX = dx;
                                offsetY = dy;
                            } else if (state.selection == 1) {
                                offsetX = dx2;
                                offsetY = dy2;
                            }
                            if (state.frameTick % 5 == 0) {
                                blink = 2;
                            }
                            if (state.selection == 0) {
                                GraphicsUtil.drawImage(graphics, this.arrowImage3, offsetX + 24 - blink - 10, offsetY + this.imageStar.getHeight() / 2 - this.arrowImage3.getHeight() / 2, leftTransform);
                                // The right arrow's x is the character count of the label shown on
                                // the second row times the width of one reference character. It
                                // assumes every character has that width.
                                GraphicsUtil.drawImage(graphics, this.arrowImage3, offsetX + 24 + blink - 10 + menuItems[!state.swapLayout ? state.stageMode - 1 + 2 : 5].length() * GraphicsUtil.font.stringWidth("\u738b") + this.arrowImage3.getWidth(), offsetY + this.imageStar.getHeight() / 2 - this.arrowImage3.getHeight() / 2, rightTransform);
                            } else {
                                GraphicsUtil.drawImage(graphics, this.arrowImage3, offsetX + 24 - blink - 10, offsetY + this.imageStar.getHeight() / 2 - this.arrowImage3.getHeight() / 2, leftTransform);
                                GraphicsUtil.drawImage(graphics, this.arrowImage3, offsetX + 24 + blink - 10 + menuItems[!state.swapLayout ? state.stageMode - 1 + 2 : 5].length() * GraphicsUtil.font.stringWidth("\u738b") + this.arrowImage3.getWidth(), offsetY + this.imageStar.getHeight() / 2 - this.arrowImage3.getHeight() / 2, rightTransform);
                            }
                            // more text below: blinking scroll marker
                            if (this.listScrollOffset + state.textLine * GraphicsUtil.fontHeight < state.textPages[state.textPage].length * GraphicsUtil.fontHeight) {
                                int scroll = 0;
                                if (state.frameTick % 5 == 0) {
                                    scroll = 14;
                                }
                                GraphicsUtil.drawImageRegion(graphics, this.dialogButtonImage, 207, 244, scroll, 0, 14, 14);
                            }
                            this.drawTextList(5);
                            drawSoftKeys();
                        }
                        break;
                    }
                    case 5: {
                        // Locked and unlocked slots come from different strips. Each slot is a
                        // 49x13 cell at y = slotIndex * 13 in its strip.
                        if (state.skillSlots[state.slotIndex].unlocked) {
                            GraphicsUtil.drawImageRegion(graphics, this.frameImages[0], 98, 292, 0, state.slotIndex * 13, 49, 13);
                        } else {
                            GraphicsUtil.drawImageRegion(graphics, this.frameImages[1], 98, 292, 0, state.slotIndex * 13, 49, 13);
                        }

                        switch (state.animMode) {
                            case 1: {
                                int y = -79;
                                if (this.animStep <= 4) {
                                    // Slide for backgroundImage3. Steps 0 to 4 move it down 40 px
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
                                GraphicsUtil.drawImage(graphics, this.backgroundImage3, 0, y);
                                break;
                            }
                            case 2: {
                                this.drawDialog(80);
                                int ay = 0;
                                if (state.frameTick % 5 == 0) {
                                    ay = 14;
                                }
                                GraphicsUtil.drawImageRegion(graphics, this.dialogButtonImage, 197, 162, ay, 0, 14, 14);
                                break;
                            }
                            case 4:
                                this.drawDialog(90);
                                break;
                            default:
                                break;
                        }
                        // When shouldExit is set, the board panels replace the soft keys.
                        if (state.shouldExit) {
                            this.drawBoardPanels();
                        } else {
                            drawSoftKeys();
                        }
                        break;
                    }
                    case 6: {
                        this.drawIntro();
                        break;
                    }
                    case 8: {
                        GraphicsUtil.drawImage(graphics, this.menuBackground, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawText(graphics, "\u4e3b\u83dc\u5355", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // Item 0 is never listed, so the height counts length - 1 rows of
                        // fontHeight + 10 each. With five items and fontHeight 16: (320 - 104) >>
                        // 1 = 108, plus 13 puts the first row at 121.
                        int top = (320 - (GraphicsUtil.fontHeight + 10) * (state.mainMenuItems.length - 1) >> 1) + 13;
                        // selection is clamped here during paint because item 0 is skipped, and a
                        // selection of 0 would highlight nothing.
                        if (state.selection < 1) {
                            state.selection = 1;
                        }
                        for (int i = 1; i < state.mainMenuItems.length; i++) {
                            int color;
                            int outline;
                            if (state.selection == i) {
                                color = 16777215;
                                outline = 0;
                            } else {
                                color = 15856442;
                                outline = 8599592;
                            }
                            GraphicsUtil.drawText(graphics, state.mainMenuItems[i], 120, top + (i - 1) * (GraphicsUtil.fontHeight + 10), color, outline, 17);
                        }
                        break;
                    }
                    case 9: {
                        GraphicsUtil.drawImage(graphics, this.menuBackground, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawText(graphics, "\u6e38\u620f\u8bbe\u7f6e", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        String[] labels = {"\u58f0\u97f3", "\u53d1\u8a00", "\u63d0\u793a", "\u6280\u80fd"};
                        // Every value starts as the same default text and is replaced only for the
                        // flags that are set.
                        String[] values = {"\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed"};
                        int top = (320 - (GraphicsUtil.fontHeight + 10) * labels.length >> 1) + 13;
                        if (GameState.soundEnabled) {
                            values[0] = "\u5f00\u542f";
                        }
                        if (state.speechEnabled) {
                            values[1] = "\u5f00\u542f";
                        }
                        if (state.hintsEnabled) {
                            values[2] = "\u5f00\u542f";
                        }
                        if (state.skillsEnabled) {
                            values[3] = "\u5f00\u542f";
                        }
                        for (int i = 0; i < 4; i++) {
                            int color;
                            int outline;
                            if (state.selection == i) {
                                color = 16777215;
                                outline = 0;
                            } else {
                                color = 15856442;
                                outline = 8599592;
                            }
                            // Labels use anchor 24 at x = 100 and values use anchor 0 at x = 140,
                            // so the two columns sit on either side of a 40 px gap.
                            GraphicsUtil.drawText(graphics, labels[i], 100, top + i * (GraphicsUtil.fontHeight + 10), color, outline, 24);
                            GraphicsUtil.drawText(graphics, values[i], 140, top + i * (GraphicsUtil.fontHeight + 10), color, outline, 0);
                        }
                        break;
                    }
                    case 10: {
                        GraphicsUtil.drawImage(graphics, this.menuBackground, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawText(graphics, "\u6e38\u620f\u5e2e\u52a9", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        this.drawTextList(1);
                        break;
                    }
                    case 11: {
                        GraphicsUtil.drawImage(graphics, this.menuBackground, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawText(graphics, "\u6e38\u620f\u5173\u4e8e", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        this.drawTextList(2);
                        break;
                    }
                    case 12: {
                        String loadingText = "";
                        // The dots cycle every three ticks. frameTick also drives the stage switch
                        // below.
                        switch (state.frameTick % 3) {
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
                        switch (state.frameTick) {
                            // Tick 1 waits for actors[0] to finish, then jumps straight to tick 2
                            // and loads animation 13.
                            case 1: {
                                updateActors();
                                if (actors[0].finished) {
                                    state.frameTick = 2;
                                    loadActorAnimation((short) 13);
                                }
                                break;
                            }
                            case 2:
                            case 6:
                            case 8:
                            case 10:
                            case 14:
                                this.drawDialog(100);
                                GraphicsUtil.drawText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 3:
                            case 7:
                            case 11:
                            case 12:
                            case 15:
                                this.drawDialog(100);
                                GraphicsUtil.drawText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 4:
                            case 5:
                            case 9:
                            case 13:
                                this.drawDialog(100);
                                GraphicsUtil.drawText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 16:
                            case 17:
                                this.drawDialog(100);
                                GraphicsUtil.drawText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            case 18:
                            case 19:
                                this.drawDialog(100);
                                GraphicsUtil.drawText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                break;
                            // Ticks 2 to 19 only redraw the dialog and the loading text. At tick
                            // 20 the type 3 transition starts, and the isTransitioning guard keeps
                            // later paints on tick 20 from restarting it.
                            case 20:
                                this.drawDialog(100);
                                GraphicsUtil.drawText(graphics, loadingText, 150, 260, 15856442, 8599592, 0);
                                if (!this.isTransitioning) {
                                    this.startTransition((byte) 3);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 13: {
                        GraphicsUtil.drawImage(graphics, this.menuBackground, 0, 0);
                        GraphicsUtil.drawText(graphics, "\u79ef\u5206\u6392\u884c", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        drawSoftKeys();
                        GraphicsUtil.drawText(graphics, "\u5267\u60c5\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 - (GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 255, 16777215, 17);
                        GraphicsUtil.drawText(graphics, String.valueOf(state.storyHighScore), 120, 160 - (GraphicsUtil.fontHeight >> 1), 255, 16777215, 17);
                        GraphicsUtil.drawText(graphics, "\u81ea\u7531\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 + GraphicsUtil.fontHeight, 255, 16777215, 17);
                        GraphicsUtil.drawText(graphics, String.valueOf(state.freeHighScore), 120, 160 + 2 * GraphicsUtil.fontHeight, 255, 16777215, 17);
                        break;
                    }
                    case 14:
                        this.drawInGameMenu();
                        break;
                    case 15:
                        this.drawInGameMenu();
                        break;
                    case 16: {
                        GraphicsUtil.drawImage(graphics, this.menuBackground, 0, 0);
                        drawSoftKeys();
                        GraphicsUtil.drawText(graphics, "\u5f00\u542f\u5b9d\u76d2", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // Same layout as the main menu, but the highlight follows menuIndex, a
                        // field of this canvas, rather than state.selection.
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
                            GraphicsUtil.drawText(graphics, this.menuLabels[i], 120, top + i * (GraphicsUtil.fontHeight + 10), color, outline, 17);
                        }
                        break;
                    }
                    case 17: {
                        // The image is loaded on first use and kept. Screens 17 and 18 share it.
                        if (this.extraImage == null) {
                            this.extraImage = GraphicsUtil.loadImage("wlb_Beck");
                        }
                        GraphicsUtil.drawImage(graphics, this.extraImage, 0, 0);
                        drawSoftKeys();
                        int textY = 160 - GraphicsUtil.fontHeight;
                        GraphicsUtil.drawText(graphics, "\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355?", 120, textY, 15856442, 8599592, 17);
                        GraphicsUtil.drawText(graphics, "\u786e\u5b9a", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
                        GraphicsUtil.drawText(graphics, "\u53d6\u6d88", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
                        break;
                    }
                    case 18: {
                        if (this.extraImage == null) {
                            this.extraImage = GraphicsUtil.loadImage("wlb_Beck");
                        }
                        GraphicsUtil.drawImage(graphics, this.extraImage, 0, 0);
                        drawSoftKeys();
                        int textY = 160 - GraphicsUtil.fontHeight;
                        GraphicsUtil.drawText(graphics, "\u786e\u8ba4\u9000\u51fa\u6e38\u620f?", 120, textY, 15856442, 8599592, 17);
                        GraphicsUtil.drawText(graphics, "\u786e\u5b9a", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
                        GraphicsUtil.drawText(graphics, "\u53d6\u6d88", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
                        break;
                    }
                    case 86: {
						unnamed.ScreenPainter.fillScreen(graphics, 0);
						GraphicsUtil.drawImage(graphics, this.backgroundImage5, 0, 0);
                        switch (this.dialogIndex) {
                            case 0: {
                                unnamed.DialogPainter.drawOutlinedText(graphics, "\u786e\u8ba4\u9000\u51fa\uff1f", -1, 320 - GraphicsUtil.fontHeight >> 1, 16777215, 0, 20);
                                unnamed.DialogPainter.drawFooter(graphics, "\u662f", "\u5426");
                                break;
                            }
                            case 1: {
								graphics.drawImage(this.backgroundImage5, 0, 0, 20);
								unnamed.DialogPainter.drawOutlinedText(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1, (320 - GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 16777215, 0, 20);
								unnamed.DialogPainter.drawOutlinedText(graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1, 320 - GraphicsUtil.fontHeight >> 1, 16777215, 0, 20);
								unnamed.DialogPainter.drawOutlinedText(graphics, "gamechannel.example", -1, (320 - GraphicsUtil.fontHeight >> 1) + GraphicsUtil.fontHeight, 16777215, 0, 20);
								unnamed.DialogPainter.drawFooter(graphics, "\u786e\u5b9a", "\u9000\u51fa");
                                break;
                            }
                            case 2: {
								unnamed.ScreenPainter.drawBackground(graphics, this.backgroundImage5, 0, 0);
								unnamed.DialogPainter.drawOutlinedText(graphics, "\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f", -1, (320 - GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 16777215, 0, 20);
								unnamed.DialogPainter.drawOutlinedText(graphics, "\u9891\u9053\u5e76\u9000\u51fa\u6e38", -1, 320 - GraphicsUtil.fontHeight >> 1, 16777215, 0, 20);
								unnamed.DialogPainter.drawOutlinedText(graphics, "\u620f\u5417\uff1f", -1, (320 - GraphicsUtil.fontHeight >> 1) + GraphicsUtil.fontHeight, 16777215, 0, 20);
								unnamed.DialogPainter.drawFooter(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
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
                    // switch above painted. Every pattern scales by keyDelay, and isGameOver picks
                    // the reversed ramp.
                    switch (this.transitionType) {
                        case 1: {
                            // Horizontal blinds. The screen splits into 320 / comboCount2 bands,
                            // so comboCount2 must be nonzero. Each band's height grows by lastKey
                            // per keyDelay step. With comboCount2 = 32, lastKey = 4 and keyDelay =
                            // 3 that gives 10 bands of 12 px. With isGameOver the height is
                            // comboCount2 minus that value, so the same steps shrink the bands
                            // instead of growing them.
                            int rows = 320 / this.comboCount2;
                            int h;
                            if (this.isGameOver) {
                                h = this.comboCount2 - this.keyDelay * this.lastKey;
                            } else {
                                h = this.keyDelay * this.lastKey;
                            }
                            for (int i = 0; i < rows; i++) {
                                GraphicsUtil.fillRect(graphics, 0, i * this.comboCount2, 240, h, 0);
                            }
                            break;
                        }
                        case 2: {
                            // Column version of the blinds: 240 / scoreValue columns whose width
                            // steps by stripHeight. scoreValue must be nonzero.
                            int cols = 240 / this.scoreValue;
                            int w;
                            if (this.isGameOver) {
                                w = this.scoreValue - this.keyDelay * this.stripHeight;
                            } else {
                                w = this.keyDelay * this.stripHeight;
                            }
                            for (int i = 0; i < cols; i++) {
                                GraphicsUtil.fillRect(graphics, i * this.scoreValue, 0, w, 320, 0);
                            }
                            break;
                        }
                        case 3: {
                            // Staggered bands. Band i only gets a positive height once keyDelay
                            // passes i, so the bands fill one after another. The shrinking branch
                            // counts from the top, with each centre comboCount2 / 2 past its band
                            // start.
                            int rows = 320 / this.comboCount2;
                            if (this.isGameOver) {
                                int base = this.comboCount2 / 2;
                                for (int i = 0; i < rows; i++) {
                                    int rh = this.comboCount2 - (this.keyDelay - i) * this.lastKey;
                                    GraphicsUtil.fillRect(graphics, 0, base + i * this.comboCount2 - rh / 2, 240, rh, 0);
                                }
                                break;
                            }
                            // The growing branch starts from the bottom band. With comboCount2 =
                            // 32 the first centre is y = 304, the next 272, and so on upward. Each
                            // rectangle is centred on its band by subtracting half its height.
                            int base = 320 - this.comboCount2 / 2;
                            for (int i = 0; i < rows; i++) {
                                int rh = (this.keyDelay - i) * this.lastKey;
                                GraphicsUtil.fillRect(graphics, 0, base - i * this.comboCount2 - rh / 2, 240, rh, 0);
                            }
                            break;
                        }
                        case 4: {
                            int cols = 240 / this.scoreValue;
                            if (this.isGameOver) {
                                int base = this.scoreValue / 2;
                                for (int i = 0; i < cols; i++) {
                                    int rw = this.scoreValue - (this.keyDelay - i) * this.stripHeight;
                                    GraphicsUtil.fillRect(graphics, base + i * this.scoreValue - rw / 2, 0, rw, 320, 0);
                                }
                                break;
                            }
                            // Same stagger for columns, starting at the rightmost column centre,
                            // 240 - scoreValue / 2, and moving left.
                            int base = 240 - this.scoreValue / 2;
                            for (int i = 0; i < cols; i++) {
                                int rw = (this.keyDelay - i) * this.stripHeight;
                                GraphicsUtil.fillRect(graphics, base - i * this.scoreValue - rw / 2, 0, rw, 320, 0);
                            }
                            break;
                        }
                        case 5: {
                            int cols = 240 / this.scoreValue;
                            int rows = 320 / this.comboCount2;
                            int colW;
                            int rowH;
                            if (this.isGameOver) {
                                colW = this.scoreValue - this.keyDelay * this.stripHeight;
                                rowH = this.comboCount2 - this.keyDelay * this.lastKey;
                            } else {
                                colW = this.keyDelay * this.stripHeight;
                                rowH = this.keyDelay * this.lastKey;
                            }
                            // One extra column and one extra row, each centred on a grid line that
                            // starts at -1. This way the strips cover both screen edges as well as
                            // every seam between cells.
                            for (int i = 0; i < cols + 1; i++) {
                                GraphicsUtil.fillRect(graphics, -1 + i * this.scoreValue - colW / 2, 0, colW, 320, 0);
                            }
                            for (int i = 0; i < rows + 1; i++) {
                                GraphicsUtil.fillRect(graphics, 0, -1 + i * this.comboCount2 - rowH / 2, 240, rowH, 0);
                            }
                            break;
                        }
                        case 6: {
                            int alpha;
                            if (this.isGameOver) {
                                // Fade overlay. The step is 255 / transitionInTicks in integer
                                // math, so with 10 ticks each tick adds 25 and the last tick
                                // reaches 250, not 255. transitionInTicks must be nonzero. Above
                                // 255 the step becomes 0 and the overlay stays clear. isGameOver
                                // runs the same ramp backwards.
                                alpha = (this.transitionInTicks - this.keyDelay) * (255 / this.transitionInTicks);
                            } else {
                                alpha = this.keyDelay * (255 / this.transitionInTicks);
                            }
                            // keyDelay can run past transitionInTicks, so the value is clamped to
                            // 0..255 before it is shifted into the alpha byte.
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            if (alpha > 255) {
                                alpha = 255;
                            }
                            // alpha << 24 gives an ARGB colour with black RGB, so only the top
                            // byte changes from tick to tick.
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
}
