package main;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The layout assumes a 240 px wide screen. Drawing goes through the shared static graphics, and
 * game data is read from the static state.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
  private Image backBuffer;
  public static Graphics graphics;
  static GameState state;
  static Level[] stages;
  private Image[] frameImages;
  private Image cardBodyImage;
  private Image cardIcons;
  private Image deckImage;
  private Image bgImage;
  private Image avatarImage;
  private Image boxImage;
  private Image bombImage;
  private Image digitImage;
  private Image hintImage;
  private Image buttonImage;
  Image scratchImage;
  private Image disabledBarImage;
  private Image cornerImage;
  private Image edgeImage;
  private Image pointerImage;
  private int[] tempCardsN;
  private int[] heights;
  private int[] bottomCards;
  private int[] heightsRight;
  private int[] discardCards;
  private int[] cardCounts;
  private boolean hasScrollList = false;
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
  public int scrollX;
  public int scrollY2;
  public byte actionCode;

  // ========== 卡牌绘制 ==========
  private void drawCard(int card, int xNew, int yNew) {
    int rank = 0;
    int colorIdx = 0;
    int suit;
    // Card ids start at 1. Below firstSpecialCard the id packs suit and rank with suit changing
    // fastest: with suitCount 4, card 6 gives suit 1 and rank 1. colorIdx alternates with each id,
    // so it follows the parity of (card - 1) and not the suit.
    if (card < GameState.firstSpecialCard) {
      suit = (card - 1) % GameState.suitCount;
      rank = (card - 1) / GameState.suitCount;
      colorIdx = (card - 1) % 2;
    } else {
      // Special cards take the body columns right after the normal suits: firstSpecialCard maps to
      // column suitCount, the next id to suitCount + 1, and so on.
      suit = card - (GameState.firstSpecialCard - GameState.suitCount);
    }
    // In mode 2 the body sheet is narrower. Normal suits fold onto columns 0 to 3, and special
    // columns are halved, so two special ids share one column.
    if (state.gameMode == 2) {
      if (card < GameState.firstSpecialCard)
        suit %= 4;
      else
        suit >>= 1;
    }

    GraphicsUtil.drawRegion(GameCanvas.graphics, cardBodyImage, xNew, yNew, suit * 26, 0, 26, 37);
    if (card < GameState.firstSpecialCard) {
      // Only normal cards get the rank glyph. It comes from an 8x16 strip where the column is the
      // rank and the row is colorIdx.
      GraphicsUtil.drawRegion(GameCanvas.graphics, cardIcons, xNew + 2, yNew + 2, rank * 8, colorIdx * 16, 8, 16);
    }
  }

  // ========== 对话框绘制 ==========
  private void drawDialog(int yNew) {
    if (state.dialogShown == false) return;
    int w = 0, h = 0, x = 0;
    String content = "";

    // 计算显示区域尺寸
    switch (state.dialogType) {
      case 1: // 是否过牌
        content = "是否过牌？";
        w = GraphicsUtil.font.stringWidth(content) + 16;
        // 6 px top margin, the title line, one row of fontHeight + 6 per option, then a 6 px
        // bottom margin.
        h = 6 + GraphicsUtil.fontHeight + (4 + GraphicsUtil.fontHeight + 2) * state.optionCount + 6;
        // 240 is the screen width used throughout. Shifting right by one centers the box. The +16
        // on w leaves 8 px on each side of the text.
        x = (240 - w) >> 1;
        break;
      case 2: // 多行文字
        w = state.messageWidth + 16;
        h = 12 + state.messageLines[0].length * GraphicsUtil.fontHeight;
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
        // skillIndex is 1-based; 0 would index past the start of skillNames.
        content = "使用技能" + state.skillNames[state.skillIndex - 1] + "？";
        w = GraphicsUtil.font.stringWidth(content) + 16;
        h = 6 + GraphicsUtil.fontHeight + (4 + GraphicsUtil.fontHeight + 2) * state.optionCount + 6;
        x = (240 - w) >> 1;
        break;
      case 7: // 玩家列表
        w = 71;
        // One 17 px row per player except player 0, who never appears in the list.
        h = 6 + 6 + (state.playerCount - 1) * 17;
        x = 84;
        break;
      case 8:
        w = 71;
        h = 6 + 6 + (state.playerCount - 1) * 17;
        x = 84;
        break;
      case 9: // 事件提示
        switch (state.eventType) {
          case 1:
            // characterId is 1-based for both the name lists and the 13 px portrait rows.
            content = "" + state.characterNames[state.players[state.actingPlayer].characterId - 1] + "抢先叫分";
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
            content = "" + state.characterNames[state.players[state.actingPlayer].characterId - 1] + "查看底牌";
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
            content = "" + state.characterNames[state.players[state.actingPlayer].characterId - 1] + "的对手必须过牌";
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
            if (state.gameMode == 1) {
              w = 96;
              h = 128;
              x = 72;
              break;
            }
            if (state.gameMode == 2) {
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
            content = "" + state.characterNames[state.players[state.actingPlayer].characterId - 1] + "获得桌面上的牌";
            w = GraphicsUtil.font.stringWidth(content) + 16;
            h = 6 + 6 + GraphicsUtil.fontHeight;
            x = (240 - w) >> 1;
            break;
          case 15:
            content = "" + state.characterNames[state.players[state.targetPlayer].characterId - 1] + "必需过牌两次";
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
    GraphicsUtil.drawRect(GameCanvas.graphics, x, yNew, w, h, 4668981);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 1, yNew + 1, w - 1, h - 1, 15650671);
    GraphicsUtil.drawRect(GameCanvas.graphics, x + 3, yNew + 3, w - 6, h - 6, 11687213);
    GraphicsUtil.fillRect(GameCanvas.graphics, x + 4, yNew + 4, w - 7, h - 7, 13856585);

    // 绘制内容
    switch (state.dialogType) {
      case 1:
      case 6: {
        // Anchor 17 is HCENTER | TOP, so x = 120 centers the text on the 240 px screen.
        GraphicsUtil.drawString(GameCanvas.graphics, content, 120, yNew + 6, 15856442, 8599592, 17);
        int optionWidth = GraphicsUtil.font.stringWidth("是");
        int optionX = ((240 - optionWidth) >> 1) - 5;
        int optionY = yNew + 6 + GraphicsUtil.fontHeight + 2;
        // The highlight moves by fontHeight + 6 per option. This is the same step between the "是"
        // and "否" lines below, so the two must change together.
        int selectedOffset = state.selectedOption * (2 + GraphicsUtil.fontHeight + 2 + 2);
        // 选中项的高亮框
        GraphicsUtil.drawRect(GameCanvas.graphics, optionX, optionY + selectedOffset, optionWidth + 10, GraphicsUtil.fontHeight + 4, 15650671);
        GraphicsUtil.fillRect(GameCanvas.graphics, optionX + 1, optionY + 1 + selectedOffset, optionWidth + 10 - 1, GraphicsUtil.fontHeight + 4 - 1, 8599592);
        GraphicsUtil.drawString(GameCanvas.graphics, "是", 120, optionY + 2, 16777215, 8599592, 17);
        GraphicsUtil.drawString(GameCanvas.graphics, "否", 120, optionY + 2 + GraphicsUtil.fontHeight + 2 + 2 + 2, 16777215, 8599592, 17);
        return;
      }
      case 2:
        // Only messageLines[0] is shown, and the box height in the sizing pass uses the same
        // array.
        for (int i = 0; i < state.messageLines[0].length; i++) {
          GraphicsUtil.drawString(GameCanvas.graphics, state.messageLines[0][i], 120, yNew + 6 + i * GraphicsUtil.fontHeight, 15856442, 8599592, 17);
        }
        return;
      case 3:
        drawPanel(3);
        return;
      case 4:
      case 5:
        GraphicsUtil.drawString(GameCanvas.graphics, content, 120, yNew + 6, 15856442, 8599592, 17);
        return;
      case 7:
        GraphicsUtil.drawRect(GameCanvas.graphics, x + 6 + 3, yNew + 6 + state.selectedOption * 17, 53, 17, 15650671);
        GraphicsUtil.fillRect(GameCanvas.graphics, x + 6 + 3 + 1, yNew + 6 + state.selectedOption * 17 + 1, 52, 16, 8599592);
        // 可选的玩家与不可选的玩家使用不同的图片
        for (byte player = 1; player < state.playerCount; player++) {
          if (state.canTarget(state.players[0].targetMasks[state.targetMaskIndex], player)) {
            GraphicsUtil.drawRegion(GameCanvas.graphics, frameImages[2], x + 8 + 3, yNew + 6 + 2 + (player - 1) * 17, 0, (state.players[player].characterId - 1) * 13, 49, 13);
          } else {
            GraphicsUtil.drawRegion(GameCanvas.graphics, frameImages[3], x + 8 + 3, yNew + 6 + 2 + (player - 1) * 17, 0, (state.players[player].characterId - 1) * 13, 49, 13);
          }
        }
        return;
      case 8:
        GraphicsUtil.drawRect(GameCanvas.graphics, x + 6 + 3, yNew + 6 + state.selectedOption * 17, 53, 17, 15650671);
        GraphicsUtil.fillRect(GameCanvas.graphics, x + 6 + 3 + 1, yNew + 6 + state.selectedOption * 17 + 1, 52, 16, 8599592);
        for (int i = 0; i < 2; i++) {
          GraphicsUtil.drawRegion(GameCanvas.graphics, scratchImage, x + 8 + 3, yNew + 6 + 2 + i * 17, 0, i * 13, 49, 13);
        }
        return;
      case 9:
        // 标题图片
        switch (state.eventType) {
          case 2: {
            int labelRow;
            if (state.targetPlayer == 0) {
              labelRow = 4;
            } else {
              labelRow = 2;
            }
            GraphicsUtil.drawRegion(GameCanvas.graphics, scratchImage, 95, yNew + 5, 0, labelRow * 13, 49, 13);
            break;
          }
          case 6:
          case 7: {
            int labelRow;
            if (state.actingPlayer == 0) {
              labelRow = 4;
            } else {
              labelRow = 2;
            }
            GraphicsUtil.drawRegion(GameCanvas.graphics, scratchImage, 95, yNew + 5, 0, labelRow * 13, 49, 13);
            break;
          }
          case 9:
          case 10:
          case 14: {
            int topRow;
            int bottomRow;
            if (state.actingPlayer == 0) {
              topRow = 3;
              bottomRow = 4;
            } else {
              topRow = 5;
              bottomRow = 2;
            }
            GraphicsUtil.drawRegion(GameCanvas.graphics, scratchImage, 95, yNew + 5, 0, topRow * 13, 49, 13);
            GraphicsUtil.drawRegion(GameCanvas.graphics, scratchImage, 95, yNew + 68, 0, bottomRow * 13, 49, 13);
            break;
          }
          default:
            break;
        }
        switch (state.eventType) {
          case 1:
          case 3:
          case 4:
          case 5:
          case 8:
          case 11:
          case 12:
          case 13:
          case 15:
            GraphicsUtil.drawString(GameCanvas.graphics, content, 120, yNew + 6, 15856442, 8599592, 17);
            return;
          case 2:
          case 6:
          case 7: {
            // Cards are 26 wide with 3 px gaps, so the step is 29. For 3 cards the total is 3*26 +
            // 2*3 = 84, and the row starts at (240 - 84) / 2 = 78.
            int totalCards = state.eventCards.length * 26 + (state.eventCards.length - 1) * 3;
            for (int i = 0; i < state.eventCards.length; i++) {
              drawCard(state.eventCards[i], ((240 - totalCards) >> 1) + i * 29, yNew + 28);
            }
            return;
          }
          case 9:
          case 14: {
            // The loop length comes from otherEventCards, but it also reads eventCards[i].
            // eventCards must be at least as long.
            int totalCards = state.otherEventCards.length * 26 + (state.otherEventCards.length - 1) * 3;
            for (int i = 0; i < state.otherEventCards.length; i++) {
              drawCard(state.otherEventCards[i], ((240 - totalCards) >> 1) + i * 29, yNew + 20);
              drawCard(state.eventCards[i], ((240 - totalCards) >> 1) + i * 29, yNew + 83);
            }
            return;
          }
          case 10:
            if (state.gameMode == 1) {
              // The loop length comes from resultCards, but it also reads otherEventCards[i],
              // which must be at least as long.
              int totalCards = state.resultCards.length * 26 + (state.resultCards.length - 1) * 3;
              for (int i = 0; i < state.resultCards.length; i++) {
                drawCard(state.otherEventCards[i], ((240 - totalCards) >> 1) + i * 29, yNew + 20);
                drawCard(state.resultCards[i], ((240 - totalCards) >> 1) + i * 29, yNew + 83);
              }
              return;
            }
            if (state.gameMode == 2) {
              // 牌重叠排列
              int totalCards = state.resultCards.length * 11 + 15;
              for (int i = 0; i < state.resultCards.length; i++) {
                drawCard(state.otherEventCards[i], ((240 - totalCards) >> 1) + i * 11, yNew + 20);
                drawCard(state.resultCards[i], ((240 - totalCards) >> 1) + i * 11, yNew + 83);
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
  private void drawPlayerSlot(int slotIdx, int isFlipped) {
    // Slots are drawn only while bidding or bids are shown.
    if (state.biddingShown == false && state.bidsShown == false) return;

    int slotX = 0, slotY = 0, arrowX = 0;
    int transformFlags = 0;

    // 根据槽位确定坐标
    switch (slotIdx) {
      case 0: // 左下
        slotX = 70; slotY = 230; arrowX = 57;
        break;
      case 1: // 右上（翻转）
        // Right-hand slots pass 8192 as the transform. drawFrame uses the same value for its
        // right-hand corner pieces.
        slotX = 122; slotY = 77; arrowX = 160; transformFlags = 8192;
        break;
      case 2: // 左上
        slotX = 70; slotY = 77; arrowX = 57;
        break;
      case 3: // 右下（翻转）
        slotX = 122; slotY = 230; arrowX = 160; transformFlags = 8192;
        break;
      default:
        break;
    }

    // 绘制框架
    drawFrame(slotX, slotY, 48, 35);

    // 绘制标记或叫分
    if (isFlipped == 0) {
      GraphicsUtil.drawRegion(GameCanvas.graphics, avatarImage, slotX + 18, slotY + 12, 66, 0, 12, 13);
    } else if (state.players[state.bidPlayer].bid > 0) {
      // A positive bid draws a digit from column (bid - 1) * 13 followed by the fixed glyph at
      // column 65. Bids of 0 or below draw the 26 px glyph at column 39 instead.
      GraphicsUtil.drawRegion(GameCanvas.graphics, digitImage, slotX + 10, slotY + 11, (state.players[state.bidPlayer].bid - 1) * 13, 0, 13, 13);
      GraphicsUtil.drawRegion(GameCanvas.graphics, digitImage, slotX + 24, slotY + 11, 65, 0, 13, 13);
    } else {
      GraphicsUtil.drawRegion(GameCanvas.graphics, digitImage, slotX + 11, slotY + 11, 39, 0, 26, 13);
    }

    // 绘制箭头
    GraphicsUtil.drawImage(GameCanvas.graphics, pointerImage, arrowX, slotY + 35 - 6, transformFlags);
  }

  // ========== 框架绘制 ==========
  private void drawFrame(int idxNew, int yNew, int r, int t) {
    // Corners are 12 px, so r and t must be at least 24. For the 48x35 slot frame the inner area
    // is 24x11.
    int innerW = r - 24;
    int innerH = t - 24;

    GraphicsUtil.drawImage(GameCanvas.graphics, cornerImage, idxNew, yNew);
    GraphicsUtil.drawImage(GameCanvas.graphics, edgeImage, idxNew, yNew + 12 + innerH);
    GraphicsUtil.drawImage(GameCanvas.graphics, cornerImage, idxNew + 12 + innerW, yNew, 8192);
    GraphicsUtil.drawImage(GameCanvas.graphics, edgeImage, idxNew + 12 + innerW, yNew + 12 + innerH, 8192);
    // Each side gets a dark outer line and a light line just inside it.
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew, yNew + 12, idxNew, yNew + 12 + innerH - 1, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 1, yNew + 12, idxNew + 1, yNew + 12 + innerH - 1, 16634979);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 12 + innerW + 12 - 1, yNew + 12, idxNew + 12 + innerW + 12 - 1, yNew + 12 + innerH - 1, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 12 + innerW + 12 - 2, yNew + 12, idxNew + 12 + innerW + 12 - 2, yNew + 12 + innerH - 1, 16634979);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 12, yNew, idxNew + 12 + innerW - 1, yNew, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 12, yNew + 1, idxNew + 12 + innerW - 1, yNew + 1, 16634979);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 12, yNew + 12 + innerH + 12 - 1, idxNew + 12 + innerW - 1, yNew + 12 + innerH + 12 - 1, 1969408);
    GraphicsUtil.drawLine(GameCanvas.graphics, idxNew + 12, yNew + 12 + innerH + 12 - 2, idxNew + 12 + innerW - 1, yNew + 12 + innerH + 12 - 2, 16634979);

    GraphicsUtil.fillRect(GameCanvas.graphics, idxNew + 12, yNew + 12, innerW, innerH, 16314554);
    // The fill strips start 2 px in so they don't cover the two-pixel dark and light border lines
    // drawn above.
    GraphicsUtil.fillRect(GameCanvas.graphics, idxNew + 12, yNew + 2, innerW, 10, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, idxNew + 12, yNew + 12 + innerH, innerW, 10, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, idxNew + 2, yNew + 12, 10, innerH, 16314554);
    GraphicsUtil.fillRect(GameCanvas.graphics, idxNew + 12 + innerW, yNew + 12, 10, innerH, 16314554);
  }

  private void loadLogoImages() {
    // The first failing file stops the loading. That field and every field after it keep their
    // previous values, and no error reaches the caller.
    try {
      labelA = Image.createImage("/logo_m.png");
      cellWidth = Image.createImage("/logo_s.png");
      labelB = Image.createImage("/logo_c.png");
      iconImage = Image.createImage("/logo_bg.png");
      helpImage = Image.createImage("/logo_t1.png");
      hintImage2 = Image.createImage("/logo_t2.png");
      frameImage = Image.createImage("/logo_up.png");
      iconY = Image.createImage("/logo_middle.png");
      bannerImage = Image.createImage("/logo_down.png");
      backgroundImage5 = Image.createImage("/box.png");
      return;
    } catch (IOException e) {
      return;
    }
  }
}
