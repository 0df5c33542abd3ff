package main;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    private Display display;
    public static Graphics graphics;
    static GameState gameState;
    private Actor[] actors;
    private static Stage[] stages;
    private Image arrowImage;
    private Image backgroundImage;
    private Image separatorImage;
    private Image indicatorImage;
    private Image controlImageC;
    private Image backgroundImage4;
    private Image hudImage;
    // Frame widths of the role and scene thumbnails
    private int[] roleFrameWidths;
    private int[] sceneFrameWidths;
    private int[] panelXOffsets;
    private int[] panelYOffsets;
    private int[] scenePanelXOffsets;
    private int[] scenePanelYOffsets;
    // Source x of each thumbnail inside its strip image
    private int[] roleFrameX;
    private int[] sceneFrameX;
    // Position offsets of the carousel slots, including the in-between slide steps
    private int[] slideOffsetsX;
    private int[] slideOffsetsY;
    private boolean selectedDifficulty;
    private boolean enterNamePage;
    /**
     * Indices into the role tables for each carousel slot. Entry 2 is the centre, 1 and 3 are the
     * sides, and 0 or 4 is the slot that slides in. Entry 4 is read only while enterNamePage is
     * set, and entry 0 only while selectedDifficulty is set.
     */
    private byte[] selectedDirSet;
    /**
     * Same slot layout as selectedDirSet, but indexing the scene tables.
     */
    private byte[] selectedSceneSet;
    private int selectedCooperation;
    public int keyState;
    public int keyCode;
    public int showInputHistory;
    static boolean running = true;

    // Draws the role or scene selection screen
    private void drawIntro() {
        GraphicsUtil.drawImage(graphics, backgroundImage, 0, 0);
        int introWpos = 0;
        if (gameState.selectPage == 0) {
            introWpos = 0;
            // Subtracting half the font height centres the title on y 19. A font height of 16 puts
            // it at 11.
            GraphicsUtil.drawOutlinedString(graphics, "请选择角色", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A, 0x833828, 17);
            // Slide offsets come in strides of three. Entries 2, 5 and 8 are the resting positions
            // of the three visible slots. Entries 0/3/6/9 and 1/4/7/10 are the two sets of four
            // positions used while a slide is in progress, when a fourth slot is on screen.
            if (!selectedDifficulty && !enterNamePage) {
                int k = selectedDirSet[1];
                GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[2], panelYOffsets[k] + slideOffsetsY[2], roleFrameX[k], 0, roleFrameWidths[k], 110);
                k = selectedDirSet[3];
                GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[8], panelYOffsets[k] + slideOffsetsY[8], roleFrameX[k], 0, roleFrameWidths[k], 110);
                k = selectedDirSet[2];
                // At rest, role entry 0 in the centre slot comes from separatorImage at height 71,
                // not from indicatorImage at height 110. While sliding, entry 0 is always taken
                // from indicatorImage.
                if (k == 0) {
                    GraphicsUtil.drawRegion(graphics, separatorImage, panelXOffsets[k] + slideOffsetsX[5], panelYOffsets[k] + slideOffsetsY[5], roleFrameX[k], 0, roleFrameWidths[k], 71);
                } else {
                    GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[5], panelYOffsets[k] + slideOffsetsY[5], roleFrameX[k], 0, roleFrameWidths[k], 110);
                }
            } else {
                // While selectedDifficulty is set, set entries 0 to 3 go to the first slide
                // positions. Cooperation 1 uses the 0/3/6/9 positions and cooperation 2 uses
                // 1/4/7/10. Cooperation 3 falls back to the resting positions.
                if (selectedDifficulty) {
                    if (selectedCooperation == 1) {
                        int k = selectedDirSet[0];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[0], panelYOffsets[k] + slideOffsetsY[0], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[1];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[3], panelYOffsets[k] + slideOffsetsY[3], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[3];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[9], panelYOffsets[k] + slideOffsetsY[9], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[2];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[6], panelYOffsets[k] + slideOffsetsY[6], roleFrameX[k], 0, roleFrameWidths[k], 110);
                    } else if (selectedCooperation == 2) {
                        int k = selectedDirSet[0];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[1], panelYOffsets[k] + slideOffsetsY[1], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[1];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[4], panelYOffsets[k] + slideOffsetsY[4], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[3];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[10], panelYOffsets[k] + slideOffsetsY[10], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[2];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[7], panelYOffsets[k] + slideOffsetsY[7], roleFrameX[k], 0, roleFrameWidths[k], 110);
                    } else if (selectedCooperation == 3) {
                        int k = selectedDirSet[1];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[2], panelYOffsets[k] + slideOffsetsY[2], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[3];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[8], panelYOffsets[k] + slideOffsetsY[8], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[2];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[5], panelYOffsets[k] + slideOffsetsY[5], roleFrameX[k], 0, roleFrameWidths[k], 110);
                    }
                }
                // While enterNamePage is set, set entries 1 to 4 are drawn instead, and the two
                // in-between position sets are swapped compared with the selectedDifficulty
                // branch. If both flags are set, both blocks draw.
                if (enterNamePage) {
                    if (selectedCooperation == 1) {
                        int k = selectedDirSet[1];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[1], panelYOffsets[k] + slideOffsetsY[1], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[2];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[4], panelYOffsets[k] + slideOffsetsY[4], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[4];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[10], panelYOffsets[k] + slideOffsetsY[10], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[3];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[7], panelYOffsets[k] + slideOffsetsY[7], roleFrameX[k], 0, roleFrameWidths[k], 110);
                    } else if (selectedCooperation == 2) {
                        int k = selectedDirSet[1];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[0], panelYOffsets[k] + slideOffsetsY[0], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[2];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[3], panelYOffsets[k] + slideOffsetsY[3], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[4];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[9], panelYOffsets[k] + slideOffsetsY[9], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[3];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[6], panelYOffsets[k] + slideOffsetsY[6], roleFrameX[k], 0, roleFrameWidths[k], 110);
                    } else if (selectedCooperation == 3) {
                        int k = selectedDirSet[1];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[2], panelYOffsets[k] + slideOffsetsY[2], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[3];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[8], panelYOffsets[k] + slideOffsetsY[8], roleFrameX[k], 0, roleFrameWidths[k], 110);
                        k = selectedDirSet[2];
                        GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[5], panelYOffsets[k] + slideOffsetsY[5], roleFrameX[k], 0, roleFrameWidths[k], 110);
                    }
                }
            }
            // The scene carousel is drawn here only at its resting positions, because on the role
            // page it never slides.
            int k = selectedSceneSet[1];
            // Scene panels subtract the x offset where role panels add it, so the scene carousel
            // moves mirrored horizontally.
            GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[2], scenePanelYOffsets[k] + slideOffsetsY[2], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
            k = selectedSceneSet[3];
            GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[8], scenePanelYOffsets[k] + slideOffsetsY[8], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
            k = selectedSceneSet[2];
            // The centre scene slot reads the strip row at y 0, and the side slots read the row at
            // y 71.
            GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[5], scenePanelYOffsets[k] + slideOffsetsY[5], sceneFrameX[k], 0, sceneFrameWidths[k], 71);
            // selectedRole is 1-based; 0 means no role is chosen and no stats line is drawn.
            if (gameState.selectedRole != 0) {
                int role = gameState.selectedRole - 1;
                GraphicsUtil.drawOutlinedString(graphics, String.valueOf(gameState.roleNames[role]) + "  " + gameState.roleWins[role]
                        + "胜  " + gameState.roleLosses[role] + "负  " + gameState.roleScores[role]
                        + "分", 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A, 0x833828, 17);
            }
        } else if (gameState.selectPage == 1) {
            // Moves the arrows onto the scene carousel's half of the screen. On the role page they
            // sit at x 6 and 92 from the left edge.
            introWpos = 124;
            GraphicsUtil.drawOutlinedString(graphics, "请选择场景", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A, 0x833828, 17);
            if (!selectedDifficulty && !enterNamePage) {
                int k = selectedSceneSet[1];
                GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[2], scenePanelYOffsets[k] + slideOffsetsY[2], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                k = selectedSceneSet[3];
                GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[8], scenePanelYOffsets[k] + slideOffsetsY[8], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                k = selectedSceneSet[2];
                GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[5], scenePanelYOffsets[k] + slideOffsetsY[5], sceneFrameX[k], 0, sceneFrameWidths[k], 71);
            } else {
                if (selectedDifficulty) {
                    if (selectedCooperation == 1) {
                        int k = selectedSceneSet[0];
                        // During a scene slide every slot, including the centre, reads the strip
                        // row at y 71.
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[0], scenePanelYOffsets[k] + slideOffsetsY[0], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[1];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[3], scenePanelYOffsets[k] + slideOffsetsY[3], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[3];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[9], scenePanelYOffsets[k] + slideOffsetsY[9], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[2];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[6], scenePanelYOffsets[k] + slideOffsetsY[6], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                    } else if (selectedCooperation == 2) {
                        int k = selectedSceneSet[0];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[1], scenePanelYOffsets[k] + slideOffsetsY[1], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[1];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[4], scenePanelYOffsets[k] + slideOffsetsY[4], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[3];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[10], scenePanelYOffsets[k] + slideOffsetsY[10], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[2];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[7], scenePanelYOffsets[k] + slideOffsetsY[7], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                    } else if (selectedCooperation == 3) {
                        int k = selectedSceneSet[1];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[2], scenePanelYOffsets[k] + slideOffsetsY[2], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[3];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[8], scenePanelYOffsets[k] + slideOffsetsY[8], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[2];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[5], scenePanelYOffsets[k] + slideOffsetsY[5], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                    }
                }
                if (enterNamePage) {
                    if (selectedCooperation == 1) {
                        int k = selectedSceneSet[1];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[1], scenePanelYOffsets[k] + slideOffsetsY[1], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[2];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[4], scenePanelYOffsets[k] + slideOffsetsY[4], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[4];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[10], scenePanelYOffsets[k] + slideOffsetsY[10], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[3];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[7], scenePanelYOffsets[k] + slideOffsetsY[7], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                    } else if (selectedCooperation == 2) {
                        int k = selectedSceneSet[1];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[0], scenePanelYOffsets[k] + slideOffsetsY[0], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[2];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[3], scenePanelYOffsets[k] + slideOffsetsY[3], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[4];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[9], scenePanelYOffsets[k] + slideOffsetsY[9], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[3];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[6], scenePanelYOffsets[k] + slideOffsetsY[6], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                    } else if (selectedCooperation == 3) {
                        int k = selectedSceneSet[1];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[2], scenePanelYOffsets[k] + slideOffsetsY[2], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[3];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[8], scenePanelYOffsets[k] + slideOffsetsY[8], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                        k = selectedSceneSet[2];
                        GraphicsUtil.drawRegion(graphics, separatorImage, scenePanelXOffsets[k] - slideOffsetsX[5], scenePanelYOffsets[k] + slideOffsetsY[5], sceneFrameX[k], 71, sceneFrameWidths[k], 71);
                    }
                }
            }
            // On the scene page the role carousel is drawn only at rest, with the same entry-0
            // special case as on the role page.
            int k = selectedDirSet[1];
            GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[2], panelYOffsets[k] + slideOffsetsY[2], roleFrameX[k], 0, roleFrameWidths[k], 110);
            k = selectedDirSet[3];
            GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[8], panelYOffsets[k] + slideOffsetsY[8], roleFrameX[k], 0, roleFrameWidths[k], 110);
            k = selectedDirSet[2];
            if (k == 0) {
                GraphicsUtil.drawRegion(graphics, separatorImage, panelXOffsets[k] + slideOffsetsX[5], panelYOffsets[k] + slideOffsetsY[5], roleFrameX[k], 0, roleFrameWidths[k], 71);
            } else {
                GraphicsUtil.drawRegion(graphics, indicatorImage, panelXOffsets[k] + slideOffsetsX[5], panelYOffsets[k] + slideOffsetsY[5], roleFrameX[k], 0, roleFrameWidths[k], 110);
            }
            // selectedScene is 1-based; 0 means nothing is shown under the carousel.
            if (gameState.selectedScene != 0) {
                GraphicsUtil.drawOutlinedString(graphics, gameState.sceneNames[gameState.selectedScene - 1], 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A, 0x833828, 17);
            }
        }
        // Every fifth tick both arrows are pushed 2 pixels outward: the left one moves left and
        // the right one moves right.
        int arrowShift = 0;
        if (gameState.tick % 5 == 0) {
            arrowShift = 2;
        }
        // The left arrow reuses arrowImage through a transform. The right arrow is drawn
        // untransformed.
        GraphicsUtil.drawImageTransformed(graphics, arrowImage, introWpos + 6 - arrowShift, 122, 8192);
        GraphicsUtil.drawImage(graphics, arrowImage, introWpos + 92 + arrowShift, 122);
        // The scroll marker shows only while text remains below the visible lines. With a font
        // height of 16, 6 visible lines and a 10-line page, it shows at offset 0 (96 < 160) and
        // disappears at offset 64 (160 < 160 is false).
        if (showInputHistory + gameState.visibleLines * GraphicsUtil.fontHeight < gameState.textPages[gameState.textPageIndex].length * GraphicsUtil.fontHeight) {
            int frameX = 0;
            // Alternates between the two 14-pixel frames at x 0 and x 14 of controlImageC.
            if (gameState.tick % 5 == 0) {
                frameX = 14;
            }
            GraphicsUtil.drawRegion(graphics, controlImageC, 207, 274, frameX, 0, 14, 14);
        }
        drawTextList(6);
        drawSoftKeys();
    }

    /**
     * Draws backgroundImage4 full screen, centres hudImage horizontally at y 138, then draws the
     * board panels over both.
     */
    private void drawExitDialog() {
        GraphicsUtil.drawImage(graphics, backgroundImage4, 0, 0);
        // Subtraction binds tighter than the shift, so this is (240 - width) >> 1, which centres
        // the image on a 240-pixel-wide screen. For a 200-pixel image that gives 20.
        GraphicsUtil.drawImage(graphics, hudImage, 240 - hudImage.getWidth() >> 1, 138);
        drawBoardPanels();
    }
}
