package main;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
	private Display display;

	public static Graphics graphics;

	static GameState gameState;

	private Controller controller;

	static Entity[] entities;

	static ItemSprite[] items;

	static Effect[] effects;

	private Image arrowImage;

	private Image boardBottomImage;

	private Image extraImage;

	private Image[] frameImages;

	private Image dialogButtonImage;

	private Image backgroundImage4;

	private Image hudImage;

	public static Image[] images;

	private Image slotImage;

	private Image barImage;

	private Image deckImage;

	private Image bgImage;

	private Image imageIcon;

	private Image digitImages;

	private Image imageCheck;

	private Image imageBox;

	private Image avatarImage;

	private Image boxImage;

	private Image bombImage;

	private Image digitImage;

	private Image hintImage;

	private Image buttonImage;

	private Image auxImage;

	private Image headerImage;

	Image scratchImage;

	private Image enabledBarImage;

	private Image disabledBarImage;

	private Image[] cachedActorImages;

	private Image fontImage;

	private Image highlightImage2;

	private Image pointerImage;

	private int frameCounter;

	private int scrollY;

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

	private int[] cardIds;

	private int[] cardLevels;

	private int[] cardCounts;

	private int[] cardCosts;

	private int[] cardStates;

	private int[] handSlots;

	private int[] deckSlots;

	private int[] modeThreeEndY;

	private int[] menuOptions;

	private int[] menuAlign;

	private int[] modeThreeDeltaY;

	private int[] damageTable;

	private int[] busy;

	private int[] bonusTable;

	private int[] modeThreeStepY;

	private int[] flashTimes;

	private int selectedIndex = -1;

	private boolean hasScrollList = false;

	private String homeUrl = "http://studio.example";

	private int dialogIndex = 0;

	private Image labelB;

	private Image iconImage;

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

	static boolean drawEnabled = true;

	private void drawMainMenu() {
		if (gameState.showBoardPanels) {
			GraphicsUtil.drawImage(graphics, backgroundImage4, 0, 0);
			// Subtraction binds tighter than the shift, so this centres the image. For example, a
			// 200-pixel-wide HUD gives x = 20.
			GraphicsUtil.drawImage(graphics, hudImage, 240 - hudImage.getWidth() >> 1, 138);
			drawBoardPanels();
			// This early return also skips the full-screen effects and the soft keys at the end of
			// the method.
			return;
		}
		if (gameState.skillMenuOpen) {
			GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 346151);
			GraphicsUtil.drawImage(graphics, auxImage, 0, 0);
			GraphicsUtil.drawImage(graphics, boardBottomImage, 0, 225);
			GraphicsUtil.drawString(graphics, "\u8bf7\u9009\u62e9\u6280\u80fd", 120, 19 - (GraphicsUtil.lineHeight >> 1), 15856442, 8599592, 17);
			// Skill ids start at 1, so an id of 0 would index cachedActorImages at -1.
			int skill = gameState.players[0].skills[gameState.selectedSkill] - 1;
			GraphicsUtil.drawImage(graphics, headerImage, 5, 47);
			GraphicsUtil.drawImage(graphics, cachedActorImages[skill], 9, 55);
			// The bar is 76 pixels wide at energy 10. Energy 5 gives 38 pixels.
			GraphicsUtil.fillRect(graphics, 13, 169, gameState.players[0].energy * 76 / 10, 9, 11397375);
			for (int k = 0; k < gameState.players[0].tokenCount; ++k)
				GraphicsUtil.drawImage(graphics, buttonImage, 49 + (k << 4), 182);
			GraphicsUtil.drawImage(graphics, hintImage, 113, 63 + gameState.selectedSkill * 22);
			for (byte j = 0; j < gameState.players[0].skills.length; ++j) {
				if (gameState.canUseSkill((byte) 0, j))
					GraphicsUtil.drawRegion(graphics, enabledBarImage, 120, 69 + j * 22, 0, (gameState.players[0].skills[j] - 1) * 13, 54, 13);
				else
					GraphicsUtil.drawRegion(graphics, disabledBarImage, 120, 69 + j * 22, 0, (gameState.players[0].skills[j] - 1) * 13, 54, 13);
				GraphicsUtil.drawDigits(graphics, digitImages, gameState.players[0].skillLevels[j], 215, 71 + j * 22, 7, 9, 0, false, 2);
			}
			if (!gameState.skillUnlocked[gameState.selectedSkill]) {
				GraphicsUtil.drawString(graphics, "尚未获得此技能", gameState.infoTextX, gameState.infoTextY - (GraphicsUtil.lineHeight >> 1), 15856442, 8599592, 0);
			} else {
				// scroll arrow blinks while more description lines follow
				if (listScrollOffset + gameState.visibleLines * GraphicsUtil.lineHeight < (gameState.skillTexts[gameState.textIndex]).length * GraphicsUtil.lineHeight) {
					int i2 = 0;
					// Every fifth tick shows the second 14-pixel frame, which makes the arrow
					// blink.
					if (gameState.tick % 5 == 0)
						i2 = 14;
					GraphicsUtil.drawRegion(graphics, dialogButtonImage, 209, 276, i2, 0, 14, 14);
				}
				drawTextList(4);
			}
			drawDialog(150);
		} else {
			GraphicsUtil.drawImage(graphics, backgroundImage4, 0, 0);
			int left;
			int spacing;
			if (gameState.mode == 1) {
				left = 26;
				spacing = 25;
			} else {
				left = 6;
				spacing = 11;
			}
			GraphicsUtil.drawImage(graphics, deckImage, left, 0);
			GraphicsUtil.drawRegion(graphics, avatarImage, left + 25, 7, 0, 0, 26, 13);
			GraphicsUtil.drawRegion(graphics, avatarImage, left + 75, 7, 26, 0, 26, 13);
			GraphicsUtil.drawDigits(graphics, digitImages, gameState.baseStake, left + 53, 9, 7, 9, 1, false, 0);
			GraphicsUtil.drawDigits(graphics, digitImages, gameState.currentBid, left + 103, 9, 7, 9, 1, false, 0);
			switch (gameState.phase) {
				case 1:
				case 2:
				case 3:
					if (!gameState.bottomCardsRevealed) {
						for (int k = 0; k < (gameState.bottomCards).length; ++k)
							GraphicsUtil.drawImage(graphics, slotImage, left + 125 + k * spacing, 0);
						break;
					}
					for (int k = 0; k < (gameState.bottomCards).length; ++k)
						drawCard(gameState.bottomCards[k], left + 125 + k * spacing, 0);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					for (int k = 0; k < (gameState.bottomCards).length; ++k)
						drawCard(gameState.bottomCards[k], left + 125 + k * spacing, 0);
					break;
				default:
					break;
			}
			int ownCards;
			int rightCards;
			int leftCards;
			int topCards = 0;
			// While dealing, dealtCount is shown instead of cardCount, so the hand grows as cards
			// arrive.
			if (gameState.phase == 1) {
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
			GraphicsUtil.drawImage(graphics, hudImage, 240 - hudImage.getWidth() >> 1, 138);
			// Stack graphics only cover 20 cards. Larger counts are capped here, and the capped
			// value is also what the counters below display.
			if (rightCards > 20)
				rightCards = 20;
			if (leftCards > 20)
				leftCards = 20;
			if (rightCards > 0) {
				if (rightCards > 20)
					rightCards = 20;
				// The stack is 2 pixels tall per card plus 5. With 10 cards it is 25 pixels, and
				// half of that is lifted above the base line.
				int stackHeight = (rightCards << 1) + 5;
				int width = 24 + (rightCards - 1 << 1);
				int height = 7 + (rightCards - 1 << 1);
				// Up to 10 cards, a single image is cropped by (10 - n) * 2 pixels. For 4 cards
				// that means a 12-pixel offset, a 30-pixel width and a 13-pixel height. From 11 to
				// 20 cards, two full images are drawn, spread 2 pixels apart per card over ten.
				if (rightCards < 11) {
					GraphicsUtil.drawRegionAnchored(graphics, barImage, 168 - rightCards, 240 - (stackHeight >> 1) - 46, 10 - rightCards << 1, 10 - rightCards << 1, width, height, 8192);
				} else if (rightCards < 21) {
					GraphicsUtil.drawImageAnchored(graphics, barImage, 168 - (rightCards - 10 << 1) - (20 - rightCards), 240 - (stackHeight >> 1) - 46, 8192);
					GraphicsUtil.drawImageAnchored(graphics, barImage, 168 - (20 - rightCards), 240 - ((20 - rightCards << 1) + 5 >> 1) - 46, 8192);
				}
			}
			if (leftCards > 0) {
				if (leftCards > 20)
					leftCards = 20;
				int stackHeight = (leftCards << 1) + 5;
				int width = 24 + (leftCards - 1 << 1);
				int height = 7 + (leftCards - 1 << 1);
				if (leftCards < 11) {
					GraphicsUtil.drawRegion(graphics, barImage, 30 + (20 - leftCards), 240 - (stackHeight >> 1) - 46, 0, 10 - leftCards << 1, width, height);
				} else if (leftCards < 21) {
					GraphicsUtil.drawImage(graphics, barImage, 30 + (leftCards - 10 << 1) + (20 - leftCards), 240 - (stackHeight >> 1) - 46);
					GraphicsUtil.drawImage(graphics, barImage, 30 + (20 - leftCards), 240 - ((20 - leftCards << 1) + 5 >> 1) - 46);
				}
			}
			for (int k = 0; k <= (items).length - 1; ++k) {
				ItemSprite item;
				if ((item = items[k]) != null) {
					int x = item.x;
					int y = item.y;
					item.animation.draw(x, y, item.flags[0], item.flags[1], item.frame);
					item.update(false);
					int a = 0;
					// Status 2 draws a new 3-or-4 choice every frame. setAction runs whenever the
					// choice differs from the current action, so the animation can restart on any
					// such frame.
					switch (gameState.players[item.owner].status) {
						case 0:
							a = 1;
							break;
						case 1:
							a = 2;
							break;
						case 2:
							if (GraphicsUtil.random(1) == 0) {
								a = 3;
								break;
							}
							a = 4;
							break;
						case 3:
							a = 0;
							break;
						default:
							break;
					}
					if (item.action != a)
						item.setAction(a, 1);
				}
			}
			GraphicsUtil.drawImageAnchored(graphics, bgImage, 203, 26, 8192);
			GraphicsUtil.drawDigits(graphics, digitImages, rightCards, 220, 34, 7, 9, 1, false, 1);
			GraphicsUtil.drawRegion(graphics, avatarImage, 228, 34, 53, 2, 10, 9);
			GraphicsUtil.drawImage(graphics, bgImage, 0, 26);
			GraphicsUtil.drawDigits(graphics, digitImages, leftCards, 9, 34, 7, 9, 1, false, 1);
			GraphicsUtil.drawRegion(graphics, avatarImage, 17, 34, 53, 2, 10, 9);
			if (gameState.mode == 2) {
				int panelX = 240 - bgImage.getWidth();
				GraphicsUtil.drawImageAnchored(graphics, bgImage, panelX, 160, 8192);
				GraphicsUtil.drawDigits(graphics, digitImages, topCards, panelX + 19, 168, 7, 9, 1, false, 1);
				GraphicsUtil.drawRegion(graphics, avatarImage, panelX + 27, 168, 53, 2, 10, 9);
				if (gameState.showStatus)
					for (int k = 0; k < gameState.players[3].tokenCount; ++k)
						GraphicsUtil.drawImage(graphics, imageBox, panelX + 11 + k * 9, 185);
			}
			if (gameState.showStatus) {
				for (int k = 0; k < gameState.players[1].tokenCount; ++k)
					GraphicsUtil.drawImage(graphics, imageBox, 239 - imageBox.getWidth() - k * 9, 51);
				for (int k = 0; k < gameState.players[2].tokenCount; ++k)
					GraphicsUtil.drawImage(graphics, imageBox, 1 + k * 9, 51);
			}
			switch (gameState.phase) {
				case 1: {
					int deckX = 120 - boxImage.getWidth() / 2;
					int dx = 0;
					int dy = 0;
					int layers;
					if (gameState.mode == 1) {
						// The deck shows one extra layer per 10 units of scrollX in mode 1, or per
						// 20 otherwise. Each layer sits 2 pixels higher, so scrollX 54 in mode 1
						// draws 6 images.
						layers = scrollX / 10;
					} else {
						layers = scrollX / 20;
					}
					// scrollY2 picks the seat the card currently being dealt flies toward.
					switch (scrollY2) {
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
					GraphicsUtil.drawImage(graphics, boxImage, deckX + dx, dy + 192);
					for (int k = 0; k < layers + 1; ++k)
						GraphicsUtil.drawImage(graphics, boxImage, deckX, 192 - (k << 1));
					break;
				}
				case 3:
					if (!gameState.animating) {
						if (!gameState.bidFinished && gameState.currentTurn == 0) {
							// Buttons are 38 pixels wide but placed 37 apart, so neighbours
							// overlap by one pixel. Three options give a total width of 112,
							// centred on x = 100.
							int totalWidth = gameState.bidOptionCount * 38 + -(gameState.bidOptionCount - 1);
							int shown = 0;
							// option 0 is always offered, higher bids only above the current one
							for (int option = 0; option < 4; ++option) {
								if (option == 0 || option > gameState.currentBid) {
									int x = 100 - (totalWidth >> 1) + shown * 37;
									GraphicsUtil.drawImage(graphics, bombImage, x, 168);
									if (option > 0) {
										GraphicsUtil.drawRegion(graphics, digitImage, x + 6, 174, (option - 1) * 13, 0, 13, 13);
										GraphicsUtil.drawRegion(graphics, digitImage, x + 20, 174, 65, 0, 13, 13);
									} else {
										GraphicsUtil.drawRegion(graphics, digitImage, x + 6, 174, 39, 0, 26, 13);
									}
									if (gameState.cursor == option)
										GraphicsUtil.drawImage(graphics, arrowImage, x + 10, 152);
									++shown;
								}
							}
							// The player's own bid buttons replace the bid-choice slot for that
							// frame.
							break;
						}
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
				// The upper row is right-aligned to x = 237 and drawn first, so the lower row
				// overlaps it. Selected cards sit 5 pixels higher, at 260 instead of 265.
				for (int k = 20; k < ownCards; ++k) {
					int y;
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
				// The cursor must be a valid index into selectedCards whenever that array is set.
				if (gameState.selectedCards != null && gameState.selectedCards[gameState.cursor])
					lift = -5;
				if (!gameState.waiting && gameState.currentTurn == 0 && gameState.phase == 5 && !gameState.showResults) {
					// A cursor past 19 is on the upper row, so the arrow is raised 18 pixels to
					// match it.
					if (gameState.cursor > 19) {
						GraphicsUtil.drawImage(graphics, arrowImage, 237 - upperWidth + (gameState.cursor - 20) * 11 - 2, lift + 265 - 33);
					} else {
						GraphicsUtil.drawImage(graphics, arrowImage, 2 + gameState.cursor * 11 - 2, lift + 265 - 15);
					}
				}
			} else {
				// A single row is centred. With 17 cards the width is 202 and the first card
				// starts at x = 19.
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
				if (gameState.selectedCards != null && gameState.selectedCards[gameState.cursor])
					lift = -5;
				if (!gameState.waiting && gameState.currentTurn == 0 && gameState.phase == 5 && !gameState.showResults)
					GraphicsUtil.drawImage(graphics, arrowImage, (240 - handWidth >> 1) + gameState.cursor * 11 - 2, lift + 265 - 15);
			}
			switch (gameState.markedSeat) {
				case 0:
					GraphicsUtil.drawImage(graphics, imageIcon, 110, 303);
					break;
				case 1:
					GraphicsUtil.drawImage(graphics, imageIcon, 221, 53);
					break;
				case 2:
					GraphicsUtil.drawImage(graphics, imageIcon, 0, 53);
					break;
				case 3:
					GraphicsUtil.drawImage(graphics, imageIcon, 106, 32);
					break;
				default:
					break;
			}
			if (gameState.showStatus) {
				// A seat shows the check mark if it passed, or if everyone passed and it is not
				// the lead seat.
				if (gameState.players[0].passed || (gameState.allPassed && gameState.leadSeat != 0))
					GraphicsUtil.drawImage(graphics, imageCheck, 112, 220);
				if (gameState.players[1].passed || (gameState.allPassed && gameState.leadSeat != 1))
					GraphicsUtil.drawImage(graphics, imageCheck, 195, 150);
				if (gameState.players[2].passed || (gameState.allPassed && gameState.leadSeat != 2))
					GraphicsUtil.drawImage(graphics, imageCheck, 30, 150);
				if (gameState.mode == 2 && (
						gameState.players[3].passed || (gameState.allPassed && gameState.leadSeat != 3)))
					GraphicsUtil.drawImage(graphics, imageCheck, 112, 130);
			}
			if (gameState.playedSeat != -1 && gameState.playedCards != null) {
				int width = (gameState.playedCards).length * 11 + 15;
				int x = 0;
				int y = 0;
				switch (gameState.playedSeat) {
					case 0:
						x = 240 - width >> -29;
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
					GraphicsUtil.drawDigits(graphics, digitImages, gameState.playedValue, x, y - (gameState.valueOffset >> 1), 7, 9, 0, true, align);
				}
			}
			if (gameState.hintVisible && gameState.hintReady) {
				String[] strings = gameState.hintLines;
				byte seat = gameState.hintSeat;
				if (gameState.hintVisible && gameState.hintReady) {
					int x = 0;
					int baseY = 0;
					int height = strings.length * GraphicsUtil.lineHeight + 20;
					int pointerX = 0;
					int anchor = 0;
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
							anchor = 8192;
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
							anchor = 8192;
							break;
						default:
							break;
					}
					// Frame height is lines * lineHeight + 20, and the bottom sits 35 pixels below
					// baseY. With 3 lines of 12 pixels, the height is 56 and top = baseY - 21.
					int top = baseY - (height - 35);
					drawFrame(x, top, 92, height);
					for (int k = 0; k < strings.length; ++k)
						GraphicsUtil.drawText(graphics, strings[k], x + 10, top + 10 + k * GraphicsUtil.lineHeight, 0, 0);
					GraphicsUtil.drawImageAnchored(graphics, pointerImage, pointerX, top + height - 6, anchor);
				}
			}
			// Scene 9 passes 100 to drawDialog instead of 150.
			if (gameState.scene == 9) {
				drawDialog(100);
			} else {
				drawDialog(150);
			}
			if (gameState.effectPending) {
				switch (gameState.effectType) {
					case 1:
					case 2:
						// When an effect of type 1 or 2 is pending, every effects slot must be
						// non-null, because this scan reads type before any null check. Only the
						// first finished type-12 effect is reset and removed.
						for (int k = 0; k < (effects).length; ++k) {
							Effect effect;
							if (effects[k].type == 12 && (effect = effects[k]).finished) {
								effects[k].setAction(0, -1);
								gameState.clearEffect();
								removeActor12(12);
								break;
							}
						}
						break;
					default:
						break;
				}
			}
			if (gameState.animating) {
				int x;
				// actionCode 1 to 7 steps left 24 pixels from 213, so code 3 gives 165. Codes 8 to
				// 14 stay at 45, and codes above 14 move 50 pixels left per step. The actor image
				// is drawn only below code 11.
				if (actionCode <= 7) {
					x = 213 - (actionCode - 1) * 24;
				} else if (actionCode == 8) {
					x = 45;
				} else if (actionCode == 9) {
					x = 45;
				} else if (actionCode <= 14) {
					x = 45;
				} else {
					x = 40 - (actionCode - 14) * 50;
				}
				if (actionCode < 11)
					GraphicsUtil.drawImage(graphics, cachedActorImages[gameState.animatedRole - 1], x + 32 + cardIds[gameState.animatedRole - 1], 125 + cardLevels[gameState.animatedRole - 1]);
			}
			// difficulty acts as the results panel's offset from the right edge, so growing it
			// slides the panel in.
			int panelX = 240 - difficulty;
			if (gameState.showResults) {
				GraphicsUtil.drawImage(graphics, fontImage, panelX, 80);
				if (gameState.phase == 7) {
					if (gameState.winningSeat != 0 && (gameState.winningSeat == gameState.markedSeat || gameState.markedSeat == 0)) {
						GraphicsUtil.drawRegion(graphics, highlightImage2, panelX + 75, 68, 0, 32, 91, 32);
					} else {
						GraphicsUtil.drawRegion(graphics, highlightImage2, panelX + 75, 68, 0, 0, 91, 32);
					}
				}
				for (int k = 0; k < gameState.playerCount; ++k) {
					GraphicsUtil.drawRegion(graphics, frameImages[2], panelX + 16, 125 + k * 23, 0, (gameState.players[k].role - 1) * 13, 49, 13);
					GraphicsUtil.drawDigits(graphics, digitImages, gameState.players[k].baseScore, panelX + 92, 128 + k * 23, 7, 9, 0, false, 1);
					// A nonzero bonus always passes true to drawDigits, while the total passes
					// true only when negative.
					if (gameState.players[k].bonus != 0) {
						GraphicsUtil.drawDigits(graphics, digitImages, gameState.players[k].bonus, panelX + 144, 128 + k * 23, 7, 9, 0, true, 1);
					} else {
						GraphicsUtil.drawDigits(graphics, digitImages, gameState.players[k].bonus, panelX + 144, 128 + k * 23, 7, 9, 0, false, 1);
					}
					if (gameState.players[k].total < 0) {
						GraphicsUtil.drawDigits(graphics, digitImages, gameState.players[k].total, panelX + 195, 128 + k * 23, 7, 9, 0, true, 1);
					} else {
						GraphicsUtil.drawDigits(graphics, digitImages, gameState.players[k].total, panelX + 195, 128 + k * 23, 7, 9, 0, false, 1);
					}
				}
			}
		}
		// full-screen effects cover everything else and advance their own animation
		for (int i = 0; i <= (effects).length - 1; ++i) {
			Effect effect;
			if ((effect = effects[i]) != null && effect.flags[3]) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				int x = effect.x;
				int y = effect.y;
				// The animation data loads lazily the first time the effect is drawn.
				if (effect.animation.data == null)
					effect.animation.load(effect.type);
				effect.animation.draw(x, y, effect.flags[0], effect.flags[1], effect.frame);
				// A frame of -1 or a negative tick freezes the effect, so it never reaches
				// finished and stays on screen.
				if (effect.frame != -1 && effect.tick >= 0) {
					effect.tick++;
					if (effect.tick >= effect.animation.frameDuration(effect.action, effect.frameIndex)) {
						effect.frameIndex++;
						// The animation wraps to frame 0 and is marked finished after its last
						// frame. It keeps showing frame 0 until flags[3] is cleared below.
						if (effect.frameIndex >= effect.animation.frameCounts[effect.action]) {
							effect.frameIndex = 0;
							effect.finished = true;
						}
						// Masking with 0xFF keeps the frame number in 0..255 even if frameAt
						// yields a negative value.
						effect.frame = effect.animation.frameAt(effect.action, effect.frameIndex) & 0xFF;
						effect.tick = 0;
					}
				}
				if (effect.finished) {
					// Clearing flags[3] stops the full-screen pass from drawing this effect again
					// on the next frame.
					effect.flags[3] = false;
					// Types 11 and 12 end without onEffectEnd. A finished type 12 is instead
					// cleared through the effectPending branch above.
					if (effect.type != 12 && effect.type != 11)
						gameState.onEffectEnd();
				}
			}
		}
		// Soft keys are drawn last so they stay above full-screen effects.
		drawSoftKeys();
	}

}
