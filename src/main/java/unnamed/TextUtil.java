/*
 * Breaks text into lines that fit a pixel width, splits strings on a delimiter, and draws outlined
 * strings in GraphicsUtil's font on a 240x320 screen. wrapText walks the string once, cutting a
 * line whenever the next character would overflow and rewriting control characters in place.
 * drawFooter uses drawOutlinedText to place two labels on the bottom edge.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

    private static boolean enableWrapping = false;
    private static String[][] lastTextLines;
    private static boolean enabledComment;

    public static void clearCache(boolean restoreRing) {
        lastTextLines = null;
        enabledComment = false;
    }

    public static final String[] wrapText(String text, Font font, int width) {
        if (text == null) return null;
        // A width below one full-width character is raised to it; otherwise such a character would
        // never fit, and the overflow branch would add empty lines forever.
        if (width < font.charWidth('\u54c8')) width = font.charWidth('\u54c8');
        int lineW = 0;
        Vector lines = new Vector();
        // i indexes the remaining text and lineW is the width of text before i; each finished line
        // is cut off the front and i restarts at 0.
        for (int i = 0; text.length() > i; ) {
            StringBuffer newText;
            switch (text.charAt(i)) {
            case '\n':
            	/* 保留手動換行 */
                lines.addElement(text.substring(0, i));
                text = text.substring(i + 1);
                lineW = 0;
                i = 0;
                continue;
            // The deleting cases continue without advancing i, so the character that slides into
            // position i is examined next.
            case '\r': // 删除CR字符
                newText = new StringBuffer(text);
                newText.deleteCharAt(i);
                text = newText.toString();
                continue;
            case '\t': // 处理tab字符
                newText = new StringBuffer(text);
                newText.deleteCharAt(i);
                // A tab becomes two full-width spaces, measured afterwards like any other
                // character.
                newText.insert(i, "\u3000\u3000");
                text = newText.toString();
                continue;
            case '\b': // 删除\b字符
                newText = new StringBuffer(text);
                newText.deleteCharAt(i);
                text = newText.toString();
                continue;
            case '\f': // 处理换页字符
                newText = new StringBuffer(text);
                newText.deleteCharAt(i);
                text = newText.toString();
                // The form feed is removed and the marker line is appended at once, ahead of the
                // characters already scanned on the current line.
                lines.addElement("下一页");
                continue;
            default:
                // With width 40 and 16px glyphs, two glyphs give lineW 32 and a third would make
                // 48, so the first two become a line and the third starts the next.
                if (lineW + font.charWidth(text.charAt(i)) > width) {
                    lines.addElement(text.substring(0, i));
                    text = text.substring(i);
                    lineW = 0;
                    i = 0;
                    continue;
                }
                if (text.charAt(i) == '&' || text.charAt(i) == '^') { /* '&' and '^' add no width */
                } else {
                    lineW += font.charWidth(text.charAt(i));
                }
                i++;
            }
        }

        // Whatever remains, empty after a trailing newline, becomes the last line.
        lines.addElement(text);
        String[] lineArr = new String[lines.size()];
        lines.copyInto(lineArr);
        return lineArr;
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int fillColor, int outlineColor, int anchor) {
        // With 100px of text, x is (240 - 100) / 2 = 70.
        if (x == -1) x = (240 - GraphicsUtil.font.stringWidth(text)) / 2;   // centre on the 240px screen

        g.setFont(GraphicsUtil.font);
        g.setClip(0, 0, 240, 320);   // x,y=0, w=240, h=320

        // A negative outlineColor skips the four offset copies and draws plain text.
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, 20);
            g.drawString(text, x - 1, y, 20);
            g.drawString(text, x, y + 1, 20);
            g.drawString(text, x, y - 1, 20);
        }
        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    public static void drawFooter(Graphics g, String leftText, String rightText) {
        // Bottom-left text.
        drawOutlinedText(g, leftText, 3, 320 - GraphicsUtil.fontHeight, 15597476, 6362880, 20);
        // Bottom-right text, right-aligned with a 2px margin.
        int anchorX = 240 - GraphicsUtil.font.stringWidth(rightText) - 2;   // clipW - textW - 2
        drawOutlinedText(g, rightText, anchorX, 320 - GraphicsUtil.fontHeight, 15597476, 6362880, 20);
    }

    // Fully splits text by a delimiter (also flushes the tail piece).
    public static final String[] splitText(String text, String delimiter) {
        Vector parts = new Vector();
        int pos = 0;
        int len = text.length();
        // Once fewer than delimiter-length characters remain, the tail after pos is added, so
        // "a,b," split on "," gives "a", "b" and ""; delimiter must not be empty, since a match
        // advances i by its length.
        for (int i = 0; len >= i; ) {
            if (i + delimiter.length() > len) {
                parts.addElement(text.substring(pos));
                break;
            }
            if (text.substring(i, i + delimiter.length()).equals(delimiter)) {
                parts.addElement(text.substring(pos, i));
                pos = i + delimiter.length();
                i = pos;
                continue;
            }
            i++;
        }

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
