package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable{

	private Display display;
	public static Graphics graphics;
	static GameState state;
	private Menu menu;
	
	private Effect2[] sprites;
	static Level[] stages;
	static ItemSprite[] items;

	private Image backgroundImage3;
	private Image scrollArrowImage;
	private Image boardBottomImage;
	private Image boardTopImage;
	private Image dialogCardImage;
	private Image cloudImage;
	private Image dialogButtonImage;
	public static Image images[];
	private Image hintImage;
	private Image buttonImage;
	private Image auxImage;
	private Image headerImage;
	private Image enabledBarImage;
	private Image disabledBarImage;
	private Image cachedActorImages[];
	private Image fontImage;
	private Image highlightImage2;

	// layout tables for stages 1, 2, 4 and 6
	private int heights[];
	private int bottomCards[];
	private int heightsRight[];
	private int discardCards[];
	private int leftYs[];
	private int rightXs[];
	private int bonusTimer[];
	private int cumulativeXs[];
	private int cumulativeYs[];
	private int curveA[];
	private int alarmFlag[];
	private byte directionsA[];
	private byte directionsB[];

	// layout tables for stage 3
	private int cardIds[];
	private int cardLevels[];
	private int cardCounts[];
	private int cardCosts[];
	private int cardStates[];
	private int handSlots[];
	private int deckSlots[];

	private int modeThreeEndY[];
	private int modeThreeSpanA[];
	private int menuOptions[];

	private int menuAlign[];

	private int modeThreeDeltaY[];
	private int enemyStats[];
	private int damageTable[];
	private int busy[];
	private int bonusTable[];

	private int modeThreeStepY[];
	private int flashTimes[];
	private int freeModeScores[];
	private int modeThreeStepDy[];

	private int selectedIndex = -1;
	private boolean hasScrollList = false;
	private boolean hasFixedList = false;

	public int scrollX;
	public int scrollY2;
	
	public byte actionCode;
	public int frameCounter2;
	public int alignment;
	public byte animStep;
	public int frameLimit;
	public int listScrollB;
	public int listScrollOffset;

	static boolean drawEnabled = true;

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

		// System.gc() runs before the images are allocated, so memory freed by earlier screens can
		// be reclaimed first.
		System.gc();

		inputstream = menu.openPackage("res_skill.bmi");

		// loadPackageImage takes no stream, so each call here stays between the openPackage and
		// closePackage of the file its name belongs to.
		hintImage = loadPackageImage("skill_ui_board");

		buttonImage = loadPackageImage("skill_ui_point");

		auxImage = loadPackageImage("skill_ui_side");

		headerImage = loadPackageImage("skill_ui_table");

		disabledBarImage = loadPackageImage("skill_ui_word_drak");

		enabledBarImage = loadPackageImage("skill_ui_word_light");

		menu.closePackage(inputstream);

		inputstream = menu.openPackage("res_else.bmi");

		boardBottomImage = loadPackageImage("else_board_bottom");

		boardTopImage = loadPackageImage("else_board_top");

		cloudImage = loadPackageImage("else_cloud");

		dialogButtonImage = loadPackageImage("else_dialog_button");
		dialogCardImage = loadPackageImage("else_dialog_card");

		menu.closePackage(inputstream);

	}

	/**
	 * Releases the images loaded by loadSkillUi.
	 */
	public final void unloadSkillUi() {
		hintImage = null;

		buttonImage = null;

		auxImage = null;

		headerImage = null;

		disabledBarImage = null;

		enabledBarImage = null;

		boardBottomImage = null;

		boardTopImage = null;

		cloudImage = null;

		dialogButtonImage = null;

		dialogCardImage = null;

		// Dropping every reference before System.gc() lets the images be reclaimed in this call.
		System.gc();
	}

	/**
	 * Opens and closes the package without reading any image from it.
	 */
	public final void preloadSkillRes(){
		DataInputStream dis;
		System.gc();
		dis = menu.openPackage("res_skill.bmi");
		menu.closePackage(dis);
	}

	public static void gc(){
		System.gc();
	}

	public final void loadSkillIcon(byte level) {

		System.gc();

		// Level is 1-based and lands in slot level - 1. Level 0, or a level above the array
		// length, throws ArrayIndexOutOfBoundsException.
		cachedActorImages[level - 1] = loadImage("skill_icon" + level);
	}

	public final void unloadSkillIcon(byte level) {
		System.gc();
		cachedActorImages[level - 1] = null;
	}

	public final void loadScoreUi() {
		DataInputStream inputstream;

		System.gc();

		inputstream = menu.openPackage("res_ui.bmi");

		fontImage = loadPackageImage("score_board");

		highlightImage2 = loadPackageImage("score_word");

		menu.closePackage(inputstream);

		loadTextImage(3);			
	}

	public final void unloadScoreUi() {
		fontImage = null;

		highlightImage2 = null;

		unloadTextImage(3);

		System.gc();
	}

	private void openSkillPanel(byte level){
		System.gc();
		sprites[level - 1] = new Effect2();
		sprites[level - 1].load(level);
	}

	private void closeSkillPanel(byte level){
		// Throws NullPointerException if the slot was never opened or is already closed. Calls
		// must pair with openSkillPanel for the same level.
		sprites[level - 1].release();
		sprites[level - 1] = null;
		System.gc();
	}

	/**
	 * Fills the layout tables used by the given stage.
	 */
	private void loadStageTables(byte stage) {
		switch (stage) {
		case 1:
		case 2:
		case 4:
		case 6:
			this.heights = new int[12];
			heights[0] = 34;
			heights[1] = 73;
			heights[2] = 64;
			heights[3] = 60;
			heights[4] = 68;
			heights[5] = 59;
			heights[6] = 57;
			heights[7] = 66;
			heights[8] = 69;
			heights[9] = 76;
			heights[10] = 96;
			heights[11] = 76;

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

			this.discardCards = new int[12];
			discardCards[0] = 0;
			discardCards[1] = -20;
			discardCards[2] = -10;
			discardCards[3] = -14;
			discardCards[4] = -14;
			discardCards[5] = -3;
			discardCards[6] = -15;
			discardCards[7] = -22;
			discardCards[8] = -6;
			discardCards[9] = -6;
			discardCards[10] = -6;
			discardCards[11] = -6;

			this.leftYs = new int[12];
			leftYs[0] = 31;
			leftYs[1] = 15;
			leftYs[2] = 19;
			leftYs[3] = -4;
			leftYs[4] = 10;
			leftYs[5] = 16;
			leftYs[6] = 11;
			leftYs[7] = 9;
			leftYs[8] = 5;
			leftYs[9] = 5;
			leftYs[10] = 5;
			leftYs[11] = 5;

			this.cumulativeXs = new int[12];
			cumulativeXs[0] = 0;
			cumulativeXs[1] = 34;
			cumulativeXs[2] = 107;
			cumulativeXs[3] = 176;
			cumulativeXs[4] = 242;
			cumulativeXs[5] = 312;
			cumulativeXs[6] = 371;
			cumulativeXs[7] = 428;
			cumulativeXs[8] = 493;
			cumulativeXs[9] = 561;
			cumulativeXs[10] = 637;
			cumulativeXs[11] = 733;

			this.heightsRight = new int[6];
			heightsRight[0] = 34;
			heightsRight[1] = 66;
			heightsRight[2] = 101;
			heightsRight[3] = 75;
			heightsRight[4] = 77;
			heightsRight[5] = 77;

			this.rightXs = new int[6];
			rightXs[0] = 201;
			rightXs[1] = 182;
			rightXs[2] = 168;
			rightXs[3] = 178;
			rightXs[4] = 184;
			rightXs[5] = 175;

			this.bonusTimer = new int[6];
			bonusTimer[0] = 30;
			bonusTimer[1] = 40;
			bonusTimer[2] = 33;
			bonusTimer[3] = 36;
			bonusTimer[4] = 39;
			bonusTimer[5] = 38;

			this.cumulativeYs = new int[6];
			cumulativeYs[0] = 0;
			cumulativeYs[1] = 34;
			cumulativeYs[2] = 100;
			cumulativeYs[3] = 196;
			cumulativeYs[4] = 270;
			cumulativeYs[5] = 346;

			this.curveA = new int[11];
			// Symmetric around index 5, where it peaks at 35. Entries i and 10 - i are equal.
			curveA[0] = -25;
			curveA[1] = -10;
			curveA[2] = 0;
			curveA[3] = 20;
			curveA[4] = 30;
			curveA[5] = 35;
			curveA[6] = 30;
			curveA[7] = 20;
			curveA[8] = 0;
			curveA[9] = -10;
			curveA[10] = -25;

			this.alarmFlag = new int[11];
			alarmFlag[0] = -8;
			alarmFlag[1] = 0;
			alarmFlag[2] = 0;
			alarmFlag[3] = 20;
			alarmFlag[4] = 40;
			alarmFlag[5] = 62;
			alarmFlag[6] = 82;
			alarmFlag[7] = 102;
			alarmFlag[8] = 122;
			alarmFlag[9] = 122;
			alarmFlag[10] = 130;

			this.directionsA = new byte[5];
			directionsA[0] = 2;
			directionsA[1] = 1;
			directionsA[2] = 0;
			directionsA[3] = 8;
			directionsA[4] = 7;
			// wrap into the range 0..11
			for (int i = 0; i < directionsA.length; i++) {
				if (directionsA[i] < 0)
					directionsA[i] += 12;
				else if (directionsA[i] > 11)
					directionsA[i] -= 12;
			}

			this.directionsB = new byte[5];
			directionsB[0] = 2;
			directionsB[1] = 1;
			directionsB[2] = 0;
			directionsB[3] = 8;
			directionsB[4] = 7;
			// wrap into the range 0..5
			for (int i = 0; i < directionsB.length; i++) {
				if (directionsB[i] < 0)
					directionsB[i] += 6;
				else if (directionsB[i] > 5)
					directionsB[i] -= 6;
			}
			break;
		case 3:
			cardIds = new int[15];
			cardIds[0] = 0;
			cardIds[1] = 9;
			cardIds[2] = 2;
			cardIds[3] = 3;
			cardIds[4] = 16;
			cardIds[5] = 15;
			cardIds[6] = 2;
			cardIds[7] = 12;
			cardIds[8] = 15;
			cardIds[9] = 10;
			cardIds[10] = 17;
			cardIds[11] = 9;
			cardIds[12] = 24;
			cardIds[13] = 15;
			cardIds[14] = 12;

			cardLevels = new int[15];
			cardLevels[0] = 0;
			cardLevels[1] = -14;
			cardLevels[2] = 9;
			cardLevels[3] = -9;
			cardLevels[4] = -4;
			cardLevels[5] = 2;
			cardLevels[6] = 4;
			cardLevels[7] = -8;
			cardLevels[8] = 2;
			cardLevels[9] = -12;
			cardLevels[10] = -2;
			cardLevels[11] = 9;
			cardLevels[12] = -5;
			cardLevels[13] = -6;
			cardLevels[14] = 0;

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
		// Stages other than 1 to 4 and 6 load no tables, and freeStageTables ignores them the same
		// way.
		default:
			break;
		}
	}

	/**
	 * Must receive the same stage value passed to loadStageTables. Otherwise the arrays of the
	 * other group stay allocated.
	 */
	private void freeStageTables(byte stage) {
		switch (stage) {
		case 1:
		case 2:
		case 4:
		case 6:
			this.heights = null;
			this.bottomCards = null;
			this.discardCards = null;
			this.leftYs = null;
			this.cumulativeXs = null;
			this.heightsRight = null;
			this.rightXs = null;
			this.bonusTimer = null;
			this.cumulativeYs = null;
			this.curveA = null;
			this.alarmFlag = null;
			this.directionsA = null;
			this.directionsB = null;
			break;

		case 3:
			this.cardIds = null;
			this.cardLevels = null;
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
		switch (GameState.currentScreen) {
		case 0:
			// Anchor 0 draws from the left at x 2, while anchor 24 (TOP | RIGHT) right-aligns the
			// label at x 238.
			GraphicsUtil.drawOutlinedText(graphics, "\u5f00\u542f", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			GraphicsUtil.drawOutlinedText(graphics, "\u5173\u95ed", 238, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 24);
			return;

		case 3:
			// break, not return: this case continues to the shared back label after the switch.
			if (state.canUse) {
				GraphicsUtil.drawOutlinedText(graphics, "\u4f7f\u7528", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
				break;
			}
			// Phase 7 draws both labels itself and returns, so it never reaches the shared back
			// label.
			if (state.phase == 7) {
				GraphicsUtil.drawOutlinedText(graphics, "\u83dc\u5355", 5, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 0);
				GraphicsUtil.drawOutlinedText(graphics, "\u7ee7\u7eed", 235, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 24);
				return;
			}
			// Phases 0 and 1 show no labels. Other phases show the left label always and the right
			// one only when skillAvailable.
			if (state.phase != 0 && state.phase != 1) {
				GraphicsUtil.drawOutlinedText(graphics, "\u83dc\u5355", 5, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 0);
				if (state.skillAvailable) {
					GraphicsUtil.drawOutlinedText(graphics, "\u6280\u80fd", 235, 320 - GraphicsUtil.lineHeight - 1, 0xffffff, 0x900000, 24);
					return;
				}
			}
			return;

		case 4: // '\004'
		case 8: // '\b'
			// The label is drawn three times, shifted by one pixel, then once more plainly on top
			// at the base position. The bordered copies form an outline around the final text.
			GraphicsUtil.drawBorderedText(graphics, "\u786e\u8ba4", 2, 320 - GraphicsUtil.lineHeight - 2 - 1, 0xffffff, 0xfec937, 
					2, 0);
			GraphicsUtil.drawBorderedText(graphics, "\u786e\u8ba4", 1, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 0);
			GraphicsUtil.drawBorderedText(graphics, "\u786e\u8ba4", 3, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 0);
			graphics.setColor(0x723825);
			// The full-screen clip is set again before drawString so the plain top copy is not cut
			// off.
			graphics.setClip(0, 0, 240, 320);
			graphics.drawString("\u786e\u8ba4", 2, 320 - GraphicsUtil.lineHeight - 2, 0);
			GraphicsUtil.drawBorderedText(graphics, "\u8fd4\u56de", 238, 320 - GraphicsUtil.lineHeight - 2 - 1, 0xffffff, 0xfec937, 
					2, 24);
			GraphicsUtil.drawBorderedText(graphics, "\u8fd4\u56de", 237, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 24);
			GraphicsUtil.drawBorderedText(graphics, "\u8fd4\u56de", 239, 320 - GraphicsUtil.lineHeight - 2, 0xffffff, 0xfec937, 
					2, 24);
			graphics.setColor(0x723825);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawString("\u8fd4\u56de", 238, 320 - GraphicsUtil.lineHeight - 2, 24);
			return;

		case 5:
			GraphicsUtil.drawOutlinedText(graphics, "\u56de\u4e3b\u83dc\u5355", 238, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 24);
			if (state.menuIndex == 4)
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
			// pageIndex is 0-based and shown 1-based. The first of 3 pages reads 1/3.
			GraphicsUtil.drawOutlinedText(graphics, new StringBuffer(String.valueOf(String.valueOf(state.pageIndex + 1))).append("/")
					.append(String.valueOf(state.pageCount)).toString(), 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			break;

		case 13: // '\r'
			break;

		case 16: // '\020'
			GraphicsUtil.drawOutlinedText(graphics, "\u5f00\u542f", 2, 320 - GraphicsUtil.lineHeight - 2, 0xf1f33a, 0x833828, 0);
			break;

		// Screens not listed draw no soft keys at all. Cases 0, 4/8 and 5 return before the shared
		// label.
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

		graphics.setClip(0 + state.listX, 0 + state.listY, state.listWidth,
				state.listHeight);
		int halfHeight;
		if(mode !=1 && mode != 2){
			// halfHeight centres the text block on listTextY, but never exceeds the visible line
			// count. With lineHeight 16 and 3 lines, halfHeight is 24 and the first line sits at
			// listTextY - 24.
			if (state.listPages[state.pageIndex].length > state.listVisibleLines) {
				halfHeight = GraphicsUtil.lineHeight * state.listVisibleLines
						>> 1;
			} else {
				halfHeight = GraphicsUtil.lineHeight * state.listPages[state.pageIndex].length >> 1;
			}
			for (int j = 0; j < state.listPages[state.pageIndex].length; j++) {
				int lineY;
				// A line is drawn only if it fits wholly inside the list box. Partly visible lines
				// are skipped, not clipped.
				if ((lineY = state.listTextY + GraphicsUtil.lineHeight
						* j - listScrollOffset - halfHeight) >= state.listY
						&& lineY <= (state.listY + state.listHeight)
								- GraphicsUtil.lineHeight) {
					GraphicsUtil.drawOutlinedText(graphics,
							state.listPages[state.pageIndex][j], state.listTextX, lineY, 0xf1f33a, 0x833828, 0);
				}
			}
		}else{
		
			// Modes 1 and 2 do not centre: the first line starts at listTextY minus the scroll
			// offset.
			for (int j = 0; j < state.listPages[state.pageIndex].length; j++) {
				int lineY;
				if ((lineY = state.listTextY + GraphicsUtil.lineHeight
						* j - listScrollOffset) >= state.listY
						&& lineY <= (state.listY + state.listHeight)
								- GraphicsUtil.lineHeight) {
					GraphicsUtil.drawText(graphics,
							state.listPages[state.pageIndex][j], state.listTextX, lineY, 0, 0);
				}
			}
			// An arrow appears when text is scrolled above the top.
			if (listScrollOffset > 0) {
				graphics.setClip(0, 0, 240, 320);
				GraphicsUtil.drawManipulatedImage(graphics,
						scrollArrowImage,
						120, 
						320 - scrollArrowImage.getHeight(), 180);
			}
			// An arrow appears while content height (lines * lineHeight) still exceeds listHeight
			// by more than the offset.
			if (listScrollOffset < (state.listPages[state.pageIndex].length * GraphicsUtil.lineHeight)
					- state.listHeight) {
				graphics.setClip(0, 0, 240, 320);
				GraphicsUtil.drawManipulatedImage(graphics,
						scrollArrowImage,
						120 - scrollArrowImage.getWidth(),
						320 - scrollArrowImage.getHeight(), 0);
			}
		}
		// Restores the full 240x320 clip so later drawing is not confined to the list box.
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the dialog boards: the upper one for speaking characters, the
	 * lower one for narration (speaker 0) or the player (speaker 1), and the
	 * blinking continue button.
	 */
	private void drawBoardPanels() {

		// Flags are cleared only when a new page starts. Otherwise they only get set, so the upper
		// board stays up while a narration or player line shows below it. Each board then shows
		// the latest line of its own kind.
		if (state.dialogNewPage[state.dialogIndex]) {
			hasScrollList = false;
			hasFixedList = false;

			if (state.dialogSpeaker[state.dialogIndex] != 0
					&& state.dialogSpeaker[state.dialogIndex] != 1) {
				hasScrollList = true;
				selectedIndex = state.dialogSpeaker[state.dialogIndex] - 1;
			} else {
				hasFixedList = true;
				selectedIndex = -1;
			}
		} else if (state.dialogSpeaker[state.dialogIndex] != 0
				&& state.dialogSpeaker[state.dialogIndex] != 1) {
			selectedIndex = state.dialogSpeaker[state.dialogIndex] - 1;
			hasScrollList = true;
		} else {
			hasFixedList = true;
		}
		if (hasScrollList) {
			GraphicsUtil.drawManipulatedImage(graphics, backgroundImage3, 0, 0, 8192);
			GraphicsUtil.drawManipulatedImage(graphics, dialogCardImage, 170, 21, 8192);

			graphics.setClip(0 + state.topDialogX,
					0 + state.topDialogY, state.topDialogWidth,
					state.dialogHeight);
			int halfHeight  = 0;
			int textIndex = 0;
			int found = 0;
			if (state.dialogSpeaker[state.dialogIndex] != 0
					&& state.dialogSpeaker[state.dialogIndex] != 1) {
				textIndex = state.dialogIndex;
				selectedIndex = state.dialogSpeaker[state.dialogIndex] - 1;
			} else {
				// find the last line spoken by the selected character
				for (int m = state.dialogIndex - 1; m > 0; m--) {
					if (state.dialogSpeaker[m]
							!= (selectedIndex + 1)) {
						continue;
					}
					textIndex = m;found = 1;
					break;
				}

			}

			// Same centring rule as the text list, capped at dialogVisibleLines.
			if (state.dialogLines[textIndex].length > state.dialogVisibleLines) {
				halfHeight = GraphicsUtil.lineHeight * state.dialogVisibleLines >> 1;
			} else {
				halfHeight = GraphicsUtil.lineHeight
						* state.dialogLines[textIndex].length >> 1;
			}

			// scrollX is recomputed only when an earlier line was found, and otherwise keeps its
			// last value. With dialogVisibleLines 2 and lineHeight 16, a 5-line text gives 2 * 32
			// = 64 and a 4-line text gives 1 * 32 = 32.
			if (found != 0) {
				scrollX = (state.dialogLines[textIndex].length % 2 != 0 ? state.dialogLines[textIndex].length >> 1
						: state.dialogLines[textIndex].length / 2 - 1)
						* (GraphicsUtil.lineHeight * state.dialogVisibleLines);
			}
			for (int line = 0; line < state.dialogLines[textIndex].length; line++) {
				int lineY;
				if ((lineY = state.topTextY + GraphicsUtil.lineHeight
						* line - scrollX - halfHeight) >= state.topDialogY
						&& lineY <= (state.topDialogY + state.dialogHeight)
								- GraphicsUtil.lineHeight) {
					GraphicsUtil.drawOutlinedText(graphics,
							state.dialogLines[textIndex][line], state.topTextX, lineY, 0xf1f33a, 0x833828, 0);
				}
			}

			if ((GameState.currentScreen == 3
					|| GameState.currentScreen == 14 || GameState.currentScreen == 15)
					&& selectedIndex != -1) {
				// Draws the first non-null item whose id equals the speaker index, and only on
				// screens 3, 14 and 15.
				for (int k = 0; k <= items.length - 1; k++) {
					ItemSprite item;
					if ((item = items[k]) != null
							&& item.id == selectedIndex) {
						item.draw(200, 100, true);
						break;
					}
				}

			}
			// Resets the clip before the lower board, which draws outside the upper dialog box.
			graphics.setClip(0, 0, 240, 320);
		}
		if (hasFixedList) {
			GraphicsUtil.drawImage(graphics, backgroundImage3, 0, 241);
			int halfHeight = 0;
			int textIndex = 0;
			if (state.dialogSpeaker[state.dialogIndex] != 0
					&& state.dialogSpeaker[state.dialogIndex] != 1) {
				// find the last narration or player line
				for (int m = state.dialogIndex - 1; m > 0; m--) {
					if (state.dialogSpeaker[m] == 0
							|| state.dialogSpeaker[m] == 1) {
						textIndex = m;
						break;
					}
				}
			} else {
				textIndex = state.dialogIndex;
			}

			// The lower board uses textIndex, not dialogIndex, to pick the speaker. Narration (0)
			// and player (1) get different boxes, and only the player gets the card and portrait.
			if (state.dialogSpeaker[textIndex] == 0) {
				graphics.setClip(0 + state.narrationX,
						0 + state.narrationY, state.narrationWidth,
						state.dialogHeight);
				if (state.dialogLines[textIndex].length > state.dialogVisibleLines) {
					halfHeight  = GraphicsUtil.lineHeight * state.dialogVisibleLines >> 1;
				} else {
					halfHeight  = GraphicsUtil.lineHeight
							* state.dialogLines[textIndex].length >> 1;
				}
				for (int line = 0; line < state.dialogLines[textIndex].length; line++) {
					int lineY;
					if ((lineY = state.narrationTextY + GraphicsUtil.lineHeight
							* line - listScrollB - halfHeight) >= state.narrationY
							&& lineY <= (state.narrationY + state.dialogHeight)
									- GraphicsUtil.lineHeight) {
						GraphicsUtil.drawOutlinedText(graphics,
								state.dialogLines[textIndex][line],
								state.narrationTextX, lineY, 0xf1f33a, 0x833828, 0);
					}
				}

			} else if (state.dialogSpeaker[textIndex] == 1) {
				GraphicsUtil.drawImage(graphics, dialogCardImage, 0, 228);
				graphics.setClip(0 + state.bottomDialogX,
						0 + state.bottomDialogY, state.bottomDialogWidth,
						state.dialogHeight);

				if (state.dialogLines[textIndex].length > state.dialogVisibleLines) {
					halfHeight = GraphicsUtil.lineHeight * state.dialogVisibleLines >> 1;
				} else {
					halfHeight = GraphicsUtil.lineHeight
							* state.dialogLines[textIndex].length >> 1;
				}

				for (int line = 0; line < state.dialogLines[textIndex].length; line++) {
					int lineY;
					if ((lineY = state.bottomTextY + GraphicsUtil.lineHeight
							* line - listScrollB - halfHeight) >= state.bottomDialogY
							&& lineY <= (state.bottomDialogY + state.dialogHeight)
									- GraphicsUtil.lineHeight) {
						GraphicsUtil.drawOutlinedText(graphics,
								state.dialogLines[textIndex][line],
								state.bottomTextX, lineY, 0xf1f33a, 0x833828, 0);
					}
				}

				if (GameState.currentScreen == 3
						|| GameState.currentScreen == 14 || GameState.currentScreen == 15) {
					// The player's item is the one with id 0.
					for (int k = 0; k <= items.length - 1; k++) {
						ItemSprite item;
						if ((item = items[k]) != null
								&& item.id == 0) {
							item.draw(40, 320, false);
							break;
						}
					}

				} else if (GameState.currentScreen == 5) {
					GraphicsUtil.drawImageRegion(graphics, images[0],
							-8, 204, 0, 0, 73, 89);
				}
			}
		}

		// The continue button lies outside every dialog clip, so the full screen is restored
		// first.
		graphics.setClip(0, 0, 240, 320);

		int dialogButtonX;
		int dialogButtonY;
		// The button follows the active board: bottom-right for narration or player lines, near
		// the top card otherwise.
		if(state.dialogSpeaker[state.dialogIndex] == 0 ||  state.dialogSpeaker[state.dialogIndex] == 1){
			dialogButtonX = 205;dialogButtonY = 272;
		}else{
			dialogButtonX = 157;dialogButtonY = 53;
		}
		// every fifth frame shows the second button frame
		int dialogButtonCol = 0;
		// On one frame in five the button shows its second 14x14 frame, the region starting at x
		// 14.
		if(state.frameCount%5 == 0){
			dialogButtonCol = 14;
		}
		
		GraphicsUtil.drawImageRegion(graphics, dialogButtonImage, dialogButtonX, dialogButtonY, dialogButtonCol, 0, 14, 14);
	}



}
