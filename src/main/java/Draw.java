/*
 * Static drawing and utility helpers for a 240x320 MIDP screen with Nokia DirectGraphics. They
 * load PNG resources, sort in place in descending order, return bounded random ints, wrap text by
 * pixel width, extract text between markers, and draw coloured primitives, text effects and images
 * with clipping and flip or rotate flags. Image strips are drawn piece by piece: drawNumber and
 * drawTile pick one frame from a single-row strip through drawFrame or drawImageRotatedClipped.
 * Those clip to the target rectangle and shift the image under it. The Random and the font are
 * shared static state, and the clipped draws reset the clip to the full 240x320 area after
 * drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//----------------------------------------------------------------------------------------------------
public final class Draw {

    /**
     * Created once when the class loads and shared by every randomInt call.
     */
    private static Random rnd           = new Random();
	public  static Font font  ;
	/**
	 * Initializing this constant also assigns font, the small plain system font, so font is set as
	 * soon as the class loads and fontHeight is that font's line height in pixels.
	 */
	public  static final int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();

    //----------------------------------------------------------------------------------------------------
    public static Image loadImage(String name) {

        // Stays null when the resource is missing or unreadable; the image draw helpers below skip
        // null images, so a failed load draws nothing instead of throwing.
        Image aImg = null;
        try {
            // Names are looked up from the jar root with a .png suffix, so loadImage("hero") reads
            // /hero.png.
            aImg = Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            System.out.println("Can't load image " + name);
        }
        return aImg;
    }

    //----------------------------------------------------------------------------------------------------
    public static void sortDescending(int var[])
    {
        int tmp = 0;
        // Insertion sort in place: each element moves left past smaller neighbours, so [3, 5, 1]
        // becomes [5, 3, 1]; an empty array is left as is.
        for(int i = 0; i < var.length; i++)
            for(int j = i; j > 0 && var[j - 1] < var[j]; j--)
            {
                tmp = var[j];
                var[j] = var[j - 1];
                var[j - 1] = tmp;
            }

    }

    //----------------------------------------------------------------------------------------------------
    public static void sortBytesDescending(byte var[], int start, int end)
    {
        byte tmp = 0;
        // Only indices start to end-1 are sorted, and the j > start bound keeps swaps from
        // touching elements before start; bytes compare as signed, so -1 sorts after 1.
        for(int i = start; i < end; i++)
            for(int j = i; j > start && var[j - 1] < var[j]; j--)
            {
                tmp = var[j];
                var[j] = var[j - 1];
                var[j - 1] = tmp;
            }

    }

    //----------------------------------------------------------------------------------------------------
    public static int randomInt(int bound) {

        // Clearing the sign bit gives a non-negative int, so the result lies in 0 to bound-1; a
        // bound of 0 throws ArithmeticException.
        return (rnd.nextInt() & Integer.MAX_VALUE) % bound;
    }

    //----------------------------------------------------------------------------------------------------
    public static String [] wrapText(String source, Font font, int width){
        // Breaks text into lines no wider than width pixels, cutting at any character rather than
        // only at spaces.
        Vector lines = new Vector();
        // i is the current guess for how many characters fit; it carries over from one line to the
        // next, so the search starts near the previous break length.
        int i = 1;
        int newline;

        while (!source.equals("")){
            // A newline after the first character ends the line there, but only if that part is
            // narrower than width; otherwise the text goes through the width search below and any
            // newline it keeps is removed by trim only where it sits at a line end.
            if ((newline = source.indexOf('\n')) > 0){
                if (font.stringWidth(source.substring(0,newline)) < width){
                    lines.addElement(source.substring(0, newline));
                    source = source.substring(newline + 1);
                    i = newline + 1;
                    continue;
                }
            }

            if (i >= source.length()){
                i = source.length();
            } else {
                // Shrink i until the prefix fits, or grow it while one more character still fits;
                // e.g. with 6-pixel characters and width 20, growing from 1 stops at i = 3 because
                // 4 characters measure 24.
                if (font.stringWidth(source.substring(0, i)) > width){
                    while ((i<source.length()) && (font.stringWidth(source.substring(0, i)) > width)){
                        --i;
                    }
                } else {
                    while ((i < source.length()) && (font.stringWidth(source.substring(0, i + 1)) <= width)){
                        ++i;
                    }
                }
            }

            lines.addElement(source.substring(0, i));
            source = source.substring(i);
        }

        String[] wrappedLines = new String[lines.size()];
        for (i = 0; i < wrappedLines.length; i++){
            // trim drops spaces left at the cut points and newline or carriage-return characters
            // at line ends.
            wrappedLines[i] = lines.elementAt(i).toString().trim();
        }

        return wrappedLines;
    }

    //----------------------------------------------------------------------------------------------------
    public static String between(String text, String startMark, String endMark, int freeSpace){
        // Returns the trimmed text after the first startMark and before the next endMark, with
        // freeSpace characters cut before endMark; an empty mark means the text start or end, and
        // a missing mark gives "". Example: between("a[xy]b", "[", "]", 0) finds 1 and 4 and
        // returns "xy".
        int startIdx = 0;
        int endIdx = text.length();
        String result = "";

        if (!startMark.equals("")) startIdx = text.indexOf(startMark);
        // The end mark is searched from the start mark's index, so an end mark that occurs only
        // earlier in the text is not matched.
        if (!endMark.equals("")) endIdx = text.indexOf(endMark, startIdx);

        if (startIdx != -1 && endIdx != -1) result = text.substring(startIdx + startMark.length(), endIdx - freeSpace);

        return result.trim();
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int c)
    {
        // Each of these primitives sets the colour first, and that colour stays on the Graphics
        // for later calls.
        g.setColor(c);
        g.drawLine(x1, y1, x2, y2);
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawRect(Graphics g, int x, int y, int w, int h, int c)
    {
        g.setColor(c);
        g.drawRect(x, y, w, h);
    }

    //----------------------------------------------------------------------------------------------------
    public static void fillRect(Graphics g, int x, int y, int w, int h, int c)
    {
        g.setColor(c);
        g.fillRect(x, y, w, h);
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawText(Graphics g, String txt, int x, int y, int clr, int anchor)
    {
        g.setColor(clr);
        g.drawString(txt, x, y, anchor);
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawTextAt(Graphics g, String txt, int x, int y, int w, int h, int front, int shadow, int width){

        // The shadow goes one pixel right and down first, then the front colour on top, both
        // centred horizontally on x with y as the top edge; w, h and width play no part in the
        // drawing.
        g.setColor(shadow);
        g.drawString(txt, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(front);
        g.drawString(txt, x, y, Graphics.TOP | Graphics.HCENTER);

    }

    //----------------------------------------------------------------------------------------------------
	public static void drawOutlinedText(Graphics g, String txt, int x, int y, int front, int back, int anchor){
		// Four copies in the back colour, shifted one pixel left, right, up and down, form an
		// outline under the front-coloured text.
		g.setColor(back);
		g.drawString(txt, x + 1, y, anchor);
		g.drawString(txt, x - 1, y, anchor);
		g.drawString(txt, x, y + 1, anchor);
		g.drawString(txt, x, y - 1, anchor);
		g.setColor(front);
		g.drawString(txt, x, y, anchor);
	}

    //----------------------------------------------------------------------------------------------------
    public static void drawImage2(Graphics g, Image img, int x, int y)
    {
        // MIDP treats anchor 0 as TOP|LEFT, so x, y is the image's top-left corner.
        if (img != null) g.drawImage(img, x, y, 0);
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawImageClipped(Graphics g, Image img, int x, int y, int clpX, int clpY, int clpW, int clpH)
    {
        if (img != null && clpW > 0 && clpH > 0)
        {
            // The clip is the destination rectangle, and the image is shifted by clpX, clpY so
            // only that source region shows; e.g. clpX 16 with clpW 8 shows image columns 16 to 23
            // at x. Resetting to 240x320 replaces any clip the caller had set.
            g.setClip(x, y, clpW, clpH);
            g.drawImage(img, x-clpX, y-clpY, 0);
            g.setClip(0,0, 240, 320);
        }
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawImageRotated(Graphics g, Image img, int x, int y, int manipulation)
    {
        if (img != null)
        {
            // DirectGraphics applies the manipulation flags (flips and rotations) to the whole
            // image, anchored at x, y.
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

            directGraphics.drawImage(img, x, y, 0, manipulation);
        }
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawImageRotatedClipped(Graphics g, Image img, int x, int y, int clpX, int clpY, int clpW, int clpH, int manipulation)
    {
        if (img != null && clpW > 0 && clpH > 0)
        {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

            // Clipping works as in drawImageClipped, but clpX and clpY address the transformed
            // image rather than the untransformed sheet.
            g.setClip(x, y, clpW, clpH);
            directGraphics.drawImage(img, x-clpX, y-clpY, 0, manipulation);
            g.setClip(0,0, 240, 320);
        }
    }

    //----------------------------------------------------------------------------------------------------
    // anchor: 0 = left, 1 = centered, 2 = right
    public static void drawNumber(Graphics g, Image img, int value, int x, int y, int frameW, int frameH, int half, boolean showSign, int anchor)
    {
        // Frames 0 to 9 of the strip are digits, 10 is plus and 11 minus. Example: value -42 with
        // showSign, anchor 1 and frameW 8 gives len 3 and offset 12, so drawing starts at x-12
        // with frames 11, 4 and 2.
        int offset = 0;
        int adjustedX = x;
        String strVal = Integer.toString(Math.abs(value));
        int len = strVal.length();
        if (showSign) len++;

        switch (anchor)
        {
            case 0:
                offset = 0;
                break;
            case 1:
                offset = len * frameW;
                offset >>= 1;
                adjustedX = x - offset;
                break;
            case 2:
                offset = len * frameW;
                adjustedX = x - offset;
                break;
        }

        if (showSign)
        {
            // Zero draws no sign, but its slot is still skipped, so zero keeps the same width as
            // signed values.
            if (value < 0)
            {
                drawFrame(g, img, adjustedX, y, frameW, frameH, 11);
            }
            else if (value > 0)
            {
                drawFrame(g, img, adjustedX, y, frameW, frameH, 10);
            }
            adjustedX+=frameW;
        }

        for (int i = 0; i < strVal.length(); i++)
        {
            // Each character minus '0' is its digit value, used directly as the frame index.
            drawFrame(g, img, adjustedX, y, frameW, frameH, (byte)(strVal.charAt(i)-'0'));
            adjustedX+=frameW;
        }
    }

    //----------------------------------------------------------------------------------------------------
    public static void drawFrame(Graphics g, Image img, int x, int y, int frameW, int frameH, int frame)
    {
        // Frame n sits at n*frameW in a single-row strip.
        drawImageClipped(g, img, x, y, frame*frameW, 0, frameW, frameH);
    }

    //----------------------------------------------------------------------------------------------------
    // tiles are 60x43 frames in a horizontal strip, drawn mirrored
    public static void drawTile(Graphics g, Image img, int x, int y, int frameW, int frameH, int frame, int manipulation)
    {
        // Frame n starts at column n*60 of the strip.
        drawImageRotatedClipped(g, img, x, y, frame*60, 0, 60, 43, DirectGraphics.FLIP_HORIZONTAL);
    }
}
//----------------------------------------------------------------------------------------------------
