/*
 * Shows a vertically scrolling list of wrapped text items with an optional title header, optional
 * per-item right images, per-item bottom soft-key labels, an options popup and a wait spinner. The
 * constructor validates arguments, lays out text through a TextPager and fills lineOffsets, the
 * top y of each item; paint recomputes those offsets and derives the scroll position from the
 * selected item. keyPressed moves the selection or scrolls inside an item taller than the
 * viewport, and forwards select, menu and back keys to the ItemListener or opens the options
 * popup. The popup reports back through onItemKey and onCancel, which close it and notify the
 * ShareController.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends BaseScreen implements ItemListener, MenuActions
{
/**
 * Static, so raising it to 45 for a wide screen also affects every instance created afterwards.
 */
private static int headerHeight = 33;

private Image titleImage;
private TextPager lineLayout;
private String emptyText;
/**
 * Top y of each item, starting at the header height; one extra slot beyond count + 1 repeats the
 * last bottom.
 */
private int[] lineOffsets;
private int selectedIndex;
private boolean initialized;
private ItemListener listener;
private ShareController controller;
private BaseScreen optionsMenu;
private BaseScreen spinner;
private Image[] rightImages;
private int[] rightImageHeights;
/**
 * Per-item option labels for the popup; must be given together with controller.
 */
private String[][] options;
/**
 * Per-item triple of bottom labels: left, center, right.
 */
private String[][] bottomLabels;
private int bottomBarHeight;
/**
 * Scroll within a single item taller than the viewport, between 0 and item height minus viewport
 * height.
 */
private int scrollOffset;
private int scrollStep;
private boolean selectionHidden;

protected MenuCanvas(Object title, String[] lines, ItemListener itemListener, String[][] optionLabels, ShareController viewController, int selectedLine, String[][] labels, Image[] imagesRight)
{
    titleImage = null;
    lineLayout = null;
    emptyText = StringTable.get(58);
    lineOffsets = null;
    selectedIndex = -1;
    initialized = false;
    listener = null;
    controller = null;
    optionsMenu = null;
    spinner = null;
    rightImages = null;
    options = null;
    bottomLabels = null;
    bottomBarHeight = 0;
    scrollOffset = 0;
    scrollStep = 0;
    selectionHidden = false;

    if (title != null)
    {
        if (!(title instanceof Image))
        {
            // A non-image title is drawn into an image no wider than the screen, so it can be
            // painted like an image title.
            int minTextWidth = Math.min(width, titleFont.stringWidth(title.toString()));
            titleImage = Image.createImage(minTextWidth, titleFont.getHeight() + 4);
            Graphics g = titleImage.getGraphics();
            g.setColor(0);
            g.setFont(titleFont);
            drawText(g, title.toString(), 0, 0, width, 20);
        }
        else
        {
            titleImage = (Image)title;
        }        
    }

    lineLayout = new TextPager(lines, 20, 10);

    listener = itemListener;
    lineOffsets = new int[lineLayout.getCount() + 2];  // +1 for computing height of last line

    rightImageHeights = new int[lineLayout.getCount()];
    selectedIndex = selectedLine;
    options = optionLabels;
    controller = viewController;
    
    bottomLabels = labels;
    rightImages = imagesRight;
    
    if(width > 280)
    {
        headerHeight = 45;
    }
    
    // A non-empty list needs a selection inside it; an empty list gets index 0 so later array
    // lookups stay in range.
    if (lines.length > 0 && (selectedLine < 0 | selectedLine >= lines.length))
    {
        throw new IllegalArgumentException("selectedLine " + selectedLine + " out of range [0," + lines.length + ")");
    }    
    if (lines.length == 0)
    {
        selectedLine = 0;
    }

    selectedIndex = selectedLine;
    
    if ((options == null) != (controller == null))
    {
        throw new IllegalArgumentException("options and optionsmenu must be defined both or neither");
    }             


    if (rightImages != null && rightImages.length != lines.length)
    {
        throw new IllegalArgumentException("imagesRight dimension:" + rightImages.length + " != " + lines.length);
    }

    if (bottomLabels != null)
    {
        bottomBarHeight = bottomFont.getHeight() + 4;
    }
    
    // Items start below the header.
    lineOffsets[0] = headerHeight;

    int maxImageWidthRight = 0;
    if (rightImages != null)
    {
        for (int i = 0; i < rightImages.length; i++)
        {
            maxImageWidthRight = Math.max(maxImageWidthRight, rightImages[i] == null ? 0 : rightImages[i].getWidth());
        }
    }
    int count = lineLayout.getCount();
    
    // Text width is the screen minus an 8 pixel margin, the widest right image, 4 pixels, a 4
    // pixel gap when any image exists and the scrollbar; width 240, image 32 and scrollbar 6 give
    // 186.
    int textWidth = width - 8 - maxImageWidthRight - 4 - (maxImageWidthRight > 0 ? 4 : 0) - scrollbarWidth();
    if (count > 0)
    {
        for (int i = 0; i < count; i++)
        {
            // Item height is 8 plus the larger of its wrapped text and its right image; two lines
            // at font height 16 give 34, and with a 20 pixel image the item is 42 high.
            int textHeight = (lineLayout.getLineCount(i) * font.getHeight()) + 2;
            rightImageHeights[i] = (rightImages == null || rightImages[i] == null) ? 0 : rightImages[i].getHeight();
            
            lineOffsets[i+1] = lineOffsets[i] + 8 + Math.max(textHeight, rightImageHeights[i]);
        }
        lineOffsets[count + 1] = lineOffsets[count];
        // When rightColumnWidth returns 0 the scrollbar width is given back to the text and the
        // offsets are computed again.
        if (rightColumnWidth(lineOffsets[0], height - bottomBarHeight, lineOffsets[count]) == 0)
        {
            textWidth += scrollbarWidth();
            for (int i = 0; i < count; i++)
            {
                int textHeight = (lineLayout.getLineCount(i) * font.getHeight()) + 2;
                rightImageHeights[i] = (rightImages == null || rightImages[i] == null) ? 0 : rightImages[i].getHeight();
                
                lineOffsets[i+1] = lineOffsets[i] + 8 + Math.max(textHeight, rightImageHeights[i]);
            }            
        }
    }    


    // Font and width are set after the offsets above, so paint recomputes lineOffsets on every
    // call to follow the final wrapping.
    lineLayout.setFont(font);
    lineLayout.setMaxWidth(textWidth);
    for (int i = 0; i < count; i++)
    {
	lineLayout.getLine(i, 0);  // result unused; called for its layout side effect
    }
    
    // One scroll step is a third of the list area; height 320, bottom bar 20 and header 33 give
    // 89.
    scrollStep = (height - bottomBarHeight - lineOffsets[0]) / 3;
}

public final void show()
{
    setSpinnerVisible(true, true);
}

public final void showQuietly()
{
    // Always throws; only show with a cancel option is available.
    throw new IllegalArgumentException("This type of waitcanvas not supported");
}

public final void hide()
{
    setSpinnerVisible(false, false);
}

/**
 * Creating or stopping the spinner is followed by relayout so it appears or disappears at once.
 */
private void setSpinnerVisible(boolean visible, boolean showCancel)
{
    if (visible)
    {
        spinner = ScreenFactory.createWaitPopup(this, showCancel);
    }
    else if (spinner != null)
    {
        ((LoadingSpinner) spinner).stop();
        spinner = null;
    }
    
    relayout();
}

public final synchronized void releaseImages()
{
    super.releaseImages();
    rightImages = null;
}
   
public final void hideSelection(boolean hide)
{
    selectionHidden = hide;
}

public final synchronized void paint(Graphics g)
{
    int scrollOfs = 0;

    if (title != null)
    {
            g.setClip(0, lineOffsets[0], width, height - bottomBarHeight);   
    }    

    g.setColor(0xf0f0f0);
    g.fillRect(0, lineOffsets[0], width, height);

    int count = lineLayout.getCount();
    for (int i = 0; i < count; i++)
    {
        int textHeight = lineLayout.getLineCount(i) * font.getHeight() + 2;  
        lineOffsets[i + 1] = lineOffsets[i] + 8 + Math.max(textHeight, rightImageHeights[i]);            
    }

    // Scrolling starts only when the selected item's bottom passes the bottom bar; if the item
    // fits in the viewport its bottom is aligned with the viewport bottom, otherwise its top is
    // aligned under the header and moved by scrollOffset.
    if (lineOffsets[selectedIndex + 1] >= height - bottomBarHeight)
    {
        if ((lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex]) < (height - bottomBarHeight - lineOffsets[0]))
        {
            // Example: height 320, bottom bar 20 and an item ending at 350 give 50, so the item
            // ends at y 300.
            scrollOfs = lineOffsets[selectedIndex + 1] - height + bottomBarHeight;
        }
        else
        {
            scrollOfs = lineOffsets[selectedIndex] - lineOffsets[0] + scrollOffset;
        }
    }

    
    g.setFont(font);
    for (int i = 0; i < count; i++)
    {
        // Items more than three font heights outside the visible band, judged by their unscrolled
        // offsets, are not drawn.
        if ((lineOffsets[i] < lineOffsets[0] - 3 * font.getHeight() && lineOffsets[i + 1] < lineOffsets[0] - 3 * font.getHeight()) ||
            (lineOffsets[i] > height-bottomBarHeight + 3*font.getHeight() && lineOffsets[i+1] < height-bottomBarHeight + 3 * font.getHeight()))
        {
            continue;
        }

        
        if (selectedIndex == i && hasFocus && !selectionHidden)
        {
            fillSelectionBar(g, 0, lineOffsets[i] - scrollOfs, width, lineOffsets[i + 1] - lineOffsets[i], 0xff, 0x95, 0xbe, 0xea, 0x34, 0x7a);
            g.setColor(0xffffff);
        }
        else
        {
            // normal item
            g.setColor(0x000000);
        }


        boolean done = false;
        // 24 is TOP | RIGHT and 20 is TOP | LEFT in Graphics, so right-to-left text is anchored at
        // the right edge.
        int textAnchor = rightToLeft ? 24 : 20;
        for (int p = 0; p < lineLayout.getLineCount(i); p++)
        {
            String str = lineLayout.getLine(i, p);
            int xPos = 0;
            // Text between pairs of char 1 markers is drawn in the small font; xPos advances past
            // each drawn piece so the next piece follows it on the same row.
            for(int begin,end;((begin = str.indexOf((char)1)) != -1) && ((end = str.indexOf((char)1, begin+1)) != -1);)
            {
                int textY = lineOffsets[i] + (p * font.getHeight() + 2) - scrollOfs;
                if(begin > 0)
                {
                    String part1 = str.substring(0 , begin);
                    g.drawString(part1 , rightToLeft ? width - 8 - xPos : xPos + 8, textY, textAnchor);
                    xPos += font.stringWidth(part1);
                }
                String par = str.substring(begin+1 , end);
                g.setFont(smallFont);
                if(textY > getHeight())
                    break;
                else if(textY > 0)
                    g.drawString(par , rightToLeft ? width - 8 - xPos : xPos + 8, textY, textAnchor);
                else if(textY < -3 * font.getHeight())
                    p += 3;
                xPos += smallFont.stringWidth(par);  
                str = str.substring(Math.min(end+1 , str.length()));
                g.setFont(font);
            }
            int textY = lineOffsets[i] + (p * font.getHeight() + 2) - scrollOfs;

            // Once a row falls below the canvas, done stops this item and the outer loop, since
            // later items lie lower still.
            if (textY > getHeight())
            {
                done = true;
                break;
            }
            else if(str.length() > 0 || textY > 0)
                g.drawString(str , rightToLeft ? width - 8 - xPos : xPos + 8, textY, textAnchor);
        }

        if (rightImages != null && rightImages[i] != null)
        {
            // Right images are placed by the column width for the whole list height and anchored
            // at their top right corner, 4 pixels below the item top.
            int rw = rightColumnWidth(lineOffsets[0], height - bottomBarHeight, lineOffsets[lineOffsets.length - 2] - lineOffsets[0]);
            int rx = rightToLeft ? rw + 4 : width - 4 - rw;
            g.drawImage(rightImages[i], rx, lineOffsets[i] + 4 - scrollOfs, Graphics.TOP | Graphics.RIGHT);
        }

        // The selected item gets no separator line, so its bar is not cut.
        if (selectedIndex != i)
        {
            // paint bottom line
            g.setColor(0xd0d0d0);
            g.drawLine(0, lineOffsets[i + 1] - scrollOfs, width, lineOffsets[i + 1] - scrollOfs);
        }

        if (done == true)
        {
            break;
        }
    }
    
    // The header is painted after the items so scrolled items never show through it.
    if (title == null && titleImage != null)
    {
        g.setFont(titleFont);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, lineOffsets[0]);
        g.setColor(0x000000);
        g.drawImage(titleImage, width / 2, headerHeight / 2 - titleImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    if (hasFocus && !hasOptions(bottomLabels))
    {
        g.setColor(0xffffff);  
        g.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
        g.setColor(0);

        g.setFont(bottomFont);
        // Labels come from the selected item: index 1 centered, 0 at the left and 2 at the right,
        // all on the bottom edge.
        g.drawString(bottomLabels[selectedIndex][1], width / 2 - bottomFont.stringWidth(bottomLabels[selectedIndex][1]) / 2, height, Graphics.BOTTOM | Graphics.LEFT);

        g.setFont(bottomSmallFont);
        g.drawString(bottomLabels[selectedIndex][0], 5, height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(bottomLabels[selectedIndex][2], width - 5, height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    if (count == 0)
    {
        g.setFont(titleFont);
        int w = titleFont.stringWidth(emptyText);
        g.setColor(0x000000);
        // The empty text is centered in the area between header and bottom bar.
        g.drawString(emptyText, width / 2 - w / 2, lineOffsets[0] + (height - bottomBarHeight - lineOffsets[0]) / 2 - titleFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }
    
    //scrollbar
    if (count > 0)
    {
        drawScrollbar(g, lineOffsets[0], scrollOfs, height-bottomBarHeight, lineOffsets[lineOffsets.length - 2] - lineOffsets[0]);
    }
    
    // A visible spinner is painted instead of the options menu, matching keyPressed, which blocks
    // keys while it shows.
    if (spinner != null)
    {
        spinner.paint(g);
    }
    else if (optionsMenu != null)
    {
        optionsMenu.paint(g);
    }    
}

protected final void sizeChanged(int newWidth, int newHeight)
{
    super.sizeChanged(newWidth, newHeight);
}

public final synchronized void keyPressed(int keyCode)
{
    try
    {
        // While the spinner is visible only the back key gets through.
        if (spinner != null && !isBackKey(keyCode))
        {
            return;
        }

        // An open options popup takes every key.
        if (optionsMenu != null)
        {
            optionsMenu.keyPressed(keyCode);
            return;
        }

    if (isDownKey(keyCode))
    {
        if (lineLayout.getCount() > 0)
        {
            // An item taller than the viewport is scrolled through by scrollStep before the
            // selection moves; with an item 400 high and a viewport of 267 the limit is 133, so
            // steps of 89 give 89 and then 133.
            if (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] > height - bottomBarHeight - lineOffsets[0]
                && scrollOffset < lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]))
            {
                scrollOffset += scrollStep;
                String o = "partialLineScroll: " + scrollOffset;
                Log.trace();
                o = "lineY[y+1]: " + lineOffsets[selectedIndex + 1];
                Log.trace();
                if (scrollOffset > lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]))
                {
                    scrollOffset = lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]);
                }
                relayout();
                return;
            }
            else if (selectedIndex < lineLayout.getCount() - 1)
            {
                selectedIndex++;
                scrollOffset = 0;
                // When the next item also fits on screen, there is no title and the bottom labels
                // do not change, only the two rows involved are repainted instead of the whole
                // screen.
                if (lineOffsets.length > selectedIndex + 2 && lineOffsets[selectedIndex + 2] < height) 
                {
                    if (title == null && (bottomLabels == null || bottomLabels[selectedIndex] == bottomLabels[selectedIndex - 1]))
                    {
                        repaintRegion(0, lineOffsets[selectedIndex - 1], width, lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex - 1] + 4);
                    }
                    else
                    {
                        relayout();
                    }
                }
                else
                {
                    relayout();
                }
            }
            else
            {//Selecting the last option cause selection cycles
                // Moving down past the last item wraps to the first.
                selectedIndex = 0;
                scrollOffset = 0;
                relayout();
            }
        }
    }

    
    if (isUpKey(keyCode))
    {
        if (lineLayout.getCount() > 0)
        {
            // Up first scrolls back inside a tall item, clamped at 0; the selection does not wrap
            // at the top.
            if (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] > height - bottomBarHeight - lineOffsets[0] && scrollOffset > 0)
            {
                scrollOffset -= scrollStep;
                if (scrollOffset < 0)
                {
                    scrollOffset = 0;
                }
                relayout();
                return;
            }
            else
            {
                if (selectedIndex > 0)
                {
                    scrollOffset = 0;
                    selectedIndex--;
                    // On entering a tall item from below, scrollOffset starts at its limit so its
                    // bottom part is shown first.
                    if (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] > height - bottomBarHeight-lineOffsets[0])
                    {
                        scrollOffset = lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] -(height - bottomBarHeight-lineOffsets[0]);
                    }
                    if (title == null && lineOffsets.length > selectedIndex + 3 && lineOffsets[selectedIndex + 3] < height) 
                    {
                        if (hasOptions(bottomLabels) || bottomLabels[selectedIndex] != bottomLabels[selectedIndex + 1])
                        {
                            relayout();
                        }
                        else
                        {
                            repaintRegion(0, lineOffsets[selectedIndex], width, lineOffsets[selectedIndex + 2] - lineOffsets[selectedIndex] + 4);
                        }
                    }
                    else
                    {
                        relayout();
                    }
                }
            }                
        }
    }


    if (isSelectKey(keyCode))
    {                                
        // An empty list reports index -1 to the listener.
        if (lineLayout == null || lineLayout.getCount() == 0)
        {
            listener.onItemKey(-1, keyCode);
        }
        else
        {
            listener.onItemKey(selectedIndex, keyCode);
        }
    }

    if (isMenuKey(keyCode))
    {        
        if (hasOptions(options))
        {
            if (lineLayout == null || lineLayout.getCount() == 0)
            {
                listener.onItemKey(-1, keyCode);
            }
            else
            {
                listener.onItemKey(selectedIndex, keyCode);
            }
        }
        else
        {
            // Opening is skipped while the controller is busy; the popup gets this canvas as
            // listener and owner, so its choices return through onItemKey and onCancel.
            if (!controller.isBusy())
            {
                controller.onOptionsOpened();            
                optionsMenu = ScreenFactory.createOptionsPopup(options[selectedIndex], this, this);
                optionsMenu.setOwner(this);
                relayout();
            }
            else
            {
                return;
            }
        }        
    }
    
    if (isBackKey(keyCode))
    {        
        // The back key still reaches here after the spinner check, so it cancels even while
        // loading.
        listener.onCancel();
    }        
}
catch(OutOfMemoryError e)
{
// With an error handler, out-of-memory is reported as 1 and runtime exceptions as 0; without one
// the error is rethrown.
if (errorHandler != null)
{
    errorHandler.reportError(1);
}
else
{
    throw e;
}
}        
catch(RuntimeException e)
{
if (errorHandler != null)
{
    errorHandler.reportError(0);
}
else
{
    throw e;
}
}
}

/**
 * Entering the list with the up key selects the last item, or 0 when the list is empty; the down
 * key selects the first.
 */
public final void onNavigate(boolean next, int keyCode)
{
    super.onNavigate(next, keyCode);
    if (isUpKey(keyCode))
    {
        selectedIndex = Math.max(0, lineLayout.getCount() - 1);
    }
    if (isDownKey(keyCode))
    {
        selectedIndex = 0;
    }
}

public final void onItemKey(int itemIndex, int keyCode)
{
    // Called by the options popup: itemIndex is the chosen option and selectedIndex the list item
    // it applies to; the popup is then closed.
    controller.onSoftKeyAction(itemIndex, selectedIndex);
    optionsMenu = null;
    relayout();
}

public final void onCancel()
{
    // The popup is cleared and repainted before the controller is told it closed.
    optionsMenu = null;
    relayout();    
    controller.onOptionsClosed();
}

public final Image getIcon(int index)
{
    return null;
}

public final int getSelectedIndex()
{
    return selectedIndex;
}
}
