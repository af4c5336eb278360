/*
 * Draws a scrollable list of text rows on a canvas, with optional sub-labels, left and right
 * icons, a button row, a centred image row, a per-row footer, a logo header, an options popup and
 * a loading spinner. The constructor checks its arguments and precomputes rowY, the row edges that
 * scrollTo shifts and paint reads to place every row, keeping the selected row above the footer.
 * keyPressed moves the selection, wraps at both ends (handing focus to a parent when one is set),
 * and reports fire and soft keys to the MenuListener. An open spinner or options popup takes input
 * first, and the popup answers through selectMenuItem and cancelMenu, which forward to the
 * OptionsMenuListener.
 */
package unnamed;

import java.util.Vector;

import com.nokia.mid.appl.shareonovi.OviModel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionMenu extends BaseCanvas implements MenuListener, SpinnerView
{
	public static int topMargin = 33; // margin at the top of the list in pixels
	/**
	 * Drawn centred when the list has no rows, and reloaded from the string table by every
	 * constructor call.
	 */
	private static String emptyMessage = StringTable.getString(72);
	private Image logoImage = null;
	/**
	 * Both itemHeight and fontHeight are set to baseFont's height by the constructor.
	 */
	private int itemHeight = -1;
	private int fontHeight = -1;
	/**
	 * Widest label among all rows except the button row; the sub-label column starts 8 pixels to
	 * the right of it.
	 */
	private int maxLabelWidth = 0;
	/**
	 * Left inset of labels. With left icons it becomes the widest icon plus 12, for example a 16
	 * pixel icon gives 16 + 8 + 4 = 28.
	 */
	private int leftPadding = 8;
	private String[] lines = null;
	private String[] subLines = null;
	private Image buttonNotSelectedImage = null;
	private Image buttonSelectedImage = null;
	/**
	 * -1 means no button row; the constructor forces -1 when the selected button image is null.
	 */
	private int buttonLine = -1;
	private int firstWrappedLine = -1;	
	private boolean skipButtonLine = false;
	private Image rowImage = null;
	private int rowImageLine = -1;
	/**
	 * rowY[i] is the top of row i and rowY[i + 1] its bottom. The table has lines.length + 2
	 * entries because the layout loop writes one entry past the last row.
	 */
	private int[] rowY = null;
	/**
	 * 120000 means no row is selected; key handling then ignores up, down and fire.
	 */
	private int selectedLine = -1;
	private boolean fullScreenList = false;
	private boolean relayoutPending = false;
	private int secondWrappedLine = -1;
	/**
	 * When set, the selected row grows by subLabelHeight to show its sub-label and its right
	 * image, and the rows below it move down.
	 */
	private boolean scrollWithSelection = false;
	/**
	 * Stays 0 unless scrollWithSelection or wrapAllLines is set, in which case it is one baseFont
	 * height.
	 */
	private int subLabelHeight = 0;
	public MenuListener listener = null;
	private OptionsMenuListener controller = null;
	/**
	 * Non-null while the options popup is open; keys then go to it and paint draws it on top.
	 */
	private BaseCanvas optionsMenu = null;
	/**
	 * Non-null while a spinner is open; paint draws it instead of the options popup.
	 */
	private BaseCanvas spinner = null;
	private Image[] rightImages = null;
	private Image[] leftImages = null;
	private String[][] options = null;
	private String[][] footerTexts = null;
	/**
	 * 0 without footer texts, otherwise titleFont height + 4; paint keeps the selected row above
	 * this band.
	 */
	private int footerHeight = 0;
	private Font wrapFont = BaseCanvas.smallFont;
	/**
	 * Wrapped pieces of the firstWrappedLine row, built once in the constructor and drawn one
	 * wrapFont line each.
	 */
	private Vector firstWrappedLines = null;
	private Vector secondWrappedLines = null;
	private boolean wrapAllLines = false;
	/**
	 * When set, the selected row's right image is asked of the listener on every paint instead of
	 * being cached.
	 */
	private boolean fetchRightImages = false;
	
	/**
	 * The trailing byte only selects this overload. Title, leftIcons, firstWrappedLine and variant are not
	 * passed on, so this list has no left icons and no wrapped row.
	 */
	protected SelectionMenu(String[] rows, MenuListener listener, String[][] options, OptionsMenuListener controller, String title, int selectedItem, boolean fullscreen, String[] subrows, Image normalButton, Image selectedButton, int buttonItem, Image centerImage, int centerItem, String[][] footer, Image[] leftIcons, Image[] rightIcons, boolean followSelection, int firstWrappedLine, boolean skipButton, byte variant)
	{
		this(rows, listener, options, controller, null, selectedItem, fullscreen, subrows, normalButton, selectedButton, buttonItem, centerImage, centerItem, footer, null, rightIcons, followSelection, -1, skipButton);
	}
	
	/**
	 * Only rows, listener, selection, button images, footer, left icons, firstWrappedLine, skip flag and
	 * secondWrappedLine reach the list. Options, sub-rows, centre image and right icons are dropped, and
	 * the list is never fullscreen.
	 */
	protected SelectionMenu(String[] rows, MenuListener listener, String[][] options, OptionsMenuListener controller, String title, int selectedItem, boolean fullscreen, String[] subrows, Image normalButton, Image selectedButton, int buttonItem, Image centerImage, int centerItem, String[][] footer, Image[] leftIcons, Image[] rightIcons, boolean followSelection, int firstWrappedLine, boolean skipButton, int secondWrappedLine)
	{
		this(rows, listener, null, null, selectedItem, false, null, normalButton, selectedButton, buttonItem, null, -1, footer, leftIcons, null, false, firstWrappedLine, skipButton, false, false, secondWrappedLine);
	}
	
	/**
	 * Builds a list that follows the selection and has fetchImages set, so the selected row's right image
	 * comes from listener.getImage on every paint. It has no options, button or centre image.
	 */
	protected SelectionMenu(String[] rows, MenuListener listener, String[][] options, OptionsMenuListener controller, String title, int selectedItem, boolean fullscreen, String[] subrows, Image normalButton, Image selectedButton, int buttonItem, Image centerImage, int centerItem, String[][] footer, Image[] leftIcons, boolean followSelection, int firstWrappedLine, boolean skipButton)
	{
		this(rows, listener, null, null, selectedItem, false, subrows, null, null, -1, null, -1, footer, leftIcons, null, true, -1, false, false, true, -1);
		Log.trace();
	}
	
	protected SelectionMenu(String[] rows, MenuListener listener, String[][] options, OptionsMenuListener controller, String title, int selectedItem, boolean fullscreen, String[] subrows, Image normalButton, Image selectedButton, int buttonItem, Image centerImage, int centerItem, String[][] footer, Image[] leftIcons, Image[] rightIcons, boolean followSelection, int firstWrappedLine, boolean skipButton)
	{
		// Passes staticContents and fetchImages as false and secondWrappedLine as -1.
		this(rows, listener, options, controller, selectedItem, fullscreen, subrows, normalButton, selectedButton, buttonItem, centerImage, centerItem, footer, leftIcons, rightIcons, followSelection, firstWrappedLine, skipButton, false, false, -1);
	}
	
	/**
	 * Rules: rows must not be null. selectedItem must be a row index or 120000. Options and
	 * controller must be given together, as must the two button images, which must also share a
	 * height. Icon arrays need one entry per row.
	 */
	private SelectionMenu(String[] rows, MenuListener listener, String[][] options, OptionsMenuListener controller, int selectedItem, boolean fullscreen, String[] subrows, Image normalButton, Image selectedButton, int buttonItem, Image centerImage, int centerItem, String[][] footer, Image[] leftIcons, Image[] rightIcons, boolean followSelection, int firstWrappedLine, boolean skipButton, boolean staticContents, boolean fetchImages, int secondWrappedLine)
	{
		emptyMessage = StringTable.getString(72);
		this.listener = listener;
		this.lines = rows;
		// Sized before any check, so a null rows array fails here with a NullPointerException.
		rowY = new int[this.lines.length + 2];
		selectedLine = selectedItem;
		this.fullScreenList = fullscreen;
		this.options = options;
		this.controller = controller;
		wrapAllLines = false;
		this.firstWrappedLine = firstWrappedLine;
		this.secondWrappedLine = secondWrappedLine;
		skipButtonLine = skipButton;
		this.subLines = subrows;
		buttonNotSelectedImage = normalButton;
		this.buttonSelectedImage = selectedButton;
		buttonLine = buttonItem;
		rowImage = centerImage;
		rowImageLine = centerItem;
		fetchRightImages = fetchImages;
		// An image row or button row without its image is cleared to -1, so layout and paint treat
		// the list as having none.
		if (rowImage == null) rowImageLine = -1;
		if (buttonSelectedImage == null) buttonLine = -1;
		// topMargin is static, so this raises the top margin for every list built afterwards,
		// and nothing here lowers it back to 33.
		if (width > 280) topMargin = 45;
		footerTexts = footer;
		// With wrapAllLines false as set above, wrapped rows use smallFont.
		wrapFont = wrapAllLines ? BaseCanvas.baseFont : BaseCanvas.smallFont;
		leftImages = leftIcons;
		rightImages = rightIcons;
		scrollWithSelection = followSelection;
		// 120000 marks a list without selection
		if ((lines.length > 0 && selectedLine >= lines.length && selectedLine != 120000) || (selectedLine < 0 && lines.length > 0))
		{
			throw new IllegalArgumentException("selectedLine " + selectedLine + " out of range [0," + lines.length + ")");
		}
		// Compares only null-ness, so both present or both absent pass and a lone options array or
		// lone controller throws.
		if (((this.options == null) ? (1) : (0)) != ((this.controller == null) ? (1) : (0)))
		{
			throw new IllegalArgumentException("options and optionsmenu must be defined both or neither");
		}
		if (((buttonSelectedImage == null) ? 1 : 0) != ((buttonNotSelectedImage == null) ? 1 : 0))
		{
			throw new IllegalArgumentException("ButtonSelected and ButtonNotSelected must be defined both or neither");
		}
		if (buttonSelectedImage != null && buttonSelectedImage.getHeight() != buttonNotSelectedImage.getHeight())
		{
			throw new IllegalArgumentException("buttonHeigths are not equal");
		}
		// A buttonLine of -1 passes this check; negative indexes are not rejected.
		if (buttonNotSelectedImage != null && buttonLine >= lines.length)
		{
			throw new IllegalArgumentException("tried to set button in line " + buttonLine + " possible[0," + lines.length + ")");
		}
		// rowImageLine may equal lines.length, since the layout loop also visits that extra index
		// and adds the image height there.
		if (rowImage != null && rowImageLine > lines.length)
		{
			throw new IllegalArgumentException("tried to set image in line " + rowImageLine + " possible[0," + lines.length + "]");
		}
		if (leftImages != null && leftImages.length != lines.length)
		{
			throw new IllegalArgumentException("imagesLeft dimension:" + leftImages.length + " != " + lines.length);
		}
		if (rightImages != null && rightImages.length != lines.length)
		{
			throw new IllegalArgumentException("imagesRight dimension:" + rightImages.length + " != " + lines.length);
		}
		
		if (leftImages != null)
		{
			leftPadding = 0;
			for (int i = 0; i < leftImages.length; i++)
			{
				if (leftImages[i] != null) leftPadding = Math.max(leftImages[i].getWidth() + 8 + 4, leftPadding);
			}
		}
		
		// Only non-fullscreen lists show the Ovi logo header, which paint draws above rowY[0].
		if (!fullScreenList)
		{
			final int width = getWidth();
			getHeight();
			logoImage = OviModel.loadImage("/ovi_logo.png", width);
		}
		itemHeight = baseFont.getHeight();
		fontHeight = baseFont.getHeight();
		
		// Reserves room for a sub-label under the selected row, or under every row when
		// wrapAllLines is set.
		if (scrollWithSelection || wrapAllLines)
		{
			subLabelHeight = fontHeight;
		}
		
		if (!isEmpty(footerTexts))
		{
			footerHeight = (titleFont.getHeight() + 4);
		}
		
		// The button row is left out because its label is drawn centred over the button image, not
		// in the label column.
		for (int i = 0; i < lines.length; i++)
		{
			final int width = baseFont.stringWidth(lines[i]);
			if (i != buttonItem)
			{
				maxLabelWidth = (width > maxLabelWidth ? width : maxLabelWidth);
			}
		}
		
		// Fullscreen lists are bottom-aligned. For example, height 320, five rows of itemHeight 16
		// and no footer give rowY[0] = 320 - 5 * 20 = 220.
		if (!fullScreenList)
		{
			rowY[0] = topMargin;
		}
		else rowY[0] = height - (lines.length) * (itemHeight + 4) - footerHeight;
		// Runs to i = lines.length so rowY[lines.length + 1] is filled too. Each row adds its
		// height plus 4 pixels of spacing.
		for (int i = 0; i < (lines.length + 1); i++)
		{
			if (buttonLine == i)
			{
				// A button row is 4 pixels above and below the button image, whatever the font
				// height.
				rowY[i + 1] = rowY[i] + 4 + buttonNotSelectedImage.getHeight() + 4;
			}
			else
				if (wrapAllLines && i < lines.length - 1)
				{
					firstWrappedLines = BaseCanvas.wrapText(lines[i], wrapFont, width - leftPadding);
					rowY[i + 1] = rowY[i] + (wrapFont.getHeight() * firstWrappedLines.size()) + 4 + subLabelHeight;
				}
				else if (firstWrappedLine == i)
				{
					// The wrapped row's height is one wrapFont line per wrapped piece plus 4. For
					// example, three pieces of a 12 pixel font give 40.
					firstWrappedLines = BaseCanvas.wrapText(lines[i], wrapFont, width - leftPadding);
					rowY[i + 1] = rowY[i] + (wrapFont.getHeight() * firstWrappedLines.size()) + 4;
				}
				else if (secondWrappedLine == i)
				{
					secondWrappedLines = BaseCanvas.wrapText(lines[i], wrapFont, width - leftPadding);
					rowY[i + 1] = rowY[i] + (wrapFont.getHeight() * secondWrappedLines.size()) + 4;					
				}
				else
				{
					rowY[i + 1] = rowY[i] + itemHeight + 4;
				}
			
			// The centre image adds its height to the row it sits in, so later rows move down by
			// it.
			if (rowImage != null && rowImageLine == i)
			{
				rowY[i + 1] += rowImage.getHeight();
			}
		}
	}
	
	public final synchronized void discard()
	{
		super.discard();
		// Icons are dropped when the canvas is discarded, and paint draws none until new arrays are set.
		rightImages = null;
		leftImages = null;
	}
	
	private void setLogo(Image logoImage)
	{
		if (logoImage != null)
		{
			// Moves the list so it starts below the logo, 8 pixels past its height, or at the top
			// of the canvas without a logo.
			scrollTo(logoImage.getHeight() + 8);
		}
		else
			scrollTo(0);
		
		/* Set new image */
		this.logoImage = logoImage;
	}
	
	/**
	 * Renders the title into an image and shows it as the logo; null removes the logo and moves
	 * the list to the top.
	 */
	public final void setTitle(String title)
	{
		if (title == null)
		{
			setLogo(null);
		}
		else
		{
			// The image is as wide as the title, but at most the screen width, and baseFont height
			// + 4 tall; text beyond it is cut off by the image bounds.
			final Image image = Image.createImage(Math.min(width, baseFont.stringWidth(title)), baseFont.getHeight() + 4);
			final Graphics titleGraphics = image.getGraphics();
			titleGraphics.setColor(0);
			titleGraphics.setFont(baseFont);
			drawTruncatedString(titleGraphics, title, 0, 0, width, Graphics.TOP | Graphics.LEFT);
			setLogo(image);
		}
	}
	
	/**
	 * Uses the same one-icon-per-row rule as the constructor, but leftPadding keeps its
	 * constructor value.
	 */
	public final void setLeftImages(Image[] imagesLeft)
	{
		if (imagesLeft != null && imagesLeft.length != lines.length)
		{
			throw new IllegalArgumentException("imagesLeft dimension:" + imagesLeft.length + " != " + lines.length);
		}
		this.leftImages = imagesLeft;
		repaintAll();
	}
	
	public final void setSkipButtonLine(boolean skipButtonLine)
	{
		this.skipButtonLine = skipButtonLine;
	}
	
	/**
	 * footerHeight keeps the value the constructor derived and nothing is repainted here, so a
	 * list built without footer texts reserves no footer band.
	 */
	public final void setFooterTexts(String[][] footerTexts)
	{
		this.footerTexts = footerTexts;
	}
	
	public final void showSpinnerWithCancel()
	{
		setSpinnerVisible(true, true);
	}
	
	public final void showSpinner()
	{
		setSpinnerVisible(true, false);
	}
	
	public final void hideSpinner()
	{
		setSpinnerVisible(false, false);
	}
	
	/**
	 * Both paint and keyPressed cast the spinner to LoadingSpinner, so createSpinner must return one.
	 */
	private void setSpinnerVisible(boolean visible, boolean showCancel)
	{
		// opens a new spinner panel, or closes the current one
		if (visible)
		{
			spinner = FileEntry.createSpinner(this, showCancel);
		}
		else
		{
			if (spinner != null)
			{
				((LoadingSpinner) spinner).stop();
				spinner = null;
			}
		}
		repaintAll();
	}
	
	/**
	 * Shifts every entry by the same amount so rowY[0] becomes item. For example, rowY[0] = 33 and
	 * item 0 move all rows up by 33 pixels.
	 */
	public final void scrollTo(int item)
	{
		final int dy = item - rowY[0];
		for (int i = 0; i < rowY.length; i++)
		{
			rowY[i] += dy;
		}
	}
	
	public final synchronized void paint(Graphics g)
	{
		// Nothing is drawn while the canvas is marked discarded.
		if (discarded)
		{
			Log.trace();
			return;
		}
		// A fullscreen list fills its rows white and then draws the canvas background.
		if (fullScreenList)
		{
			g.setColor(0xffffff);
			g.fillRect(0, rowY[0], width, rowY[rowY.length - 1] - rowY[0]);
			drawBackground(g);
		}
		// clear screen
		g.setFont(baseFont);
		g.setColor(0xf0f0f0);
		g.fillRect(0, rowY[0], width, height);
		// scroll so that the selected line stays above the footer
		final int offset;
		{
			int offset1 = 0;
			// offset lifts all rows so the selected row's bottom, plus its sub-label room, ends at
			// the footer. For example, bottom 300, subLabelHeight 0, height 320 and footer 30 give
			// 300 >= 290, so offset is 10.
			if (selectedLine != 120000)
			{
				if (rowY[selectedLine + 1] + subLabelHeight >= height - footerHeight)
				{
					offset1 = rowY[selectedLine + 1] + subLabelHeight - height + footerHeight;
				}
			}
			offset = offset1;
		}
		// The header line is drawn only while the list is enabled and has a parent.
		if (enabled && parent != null)
		{
			// draw line under header
			g.setColor(0xd0d0d0);
			g.drawLine(0, rowY[0], width, rowY[0]);
		}
		// draw the texts of selection
		final int viewMargin = 3 * (baseFont.getHeight());
		// With the scrollbar on the left, labels are right-anchored and mirrored to the right
		// edge.
		final int labelAnchor = scrollbarOnLeft ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT;
		for (int i = 0; i < lines.length; i++)
		{
			if (rowY[i] - offset >= rowY[0] - viewMargin && rowY[i] - offset <= height - footerHeight + viewMargin)
			{
				// Rows below the selected one move down by subLabelHeight to make room for the
				// selected row's sub-label.
				final int rowShift = scrollWithSelection && (i > selectedLine) ? this.subLabelHeight : 0;
				// draw line image if set
				int imageOffset = 0;
				// The centre image sits in its row's top part, and the label below it is pushed
				// down by imageOffset.
				if (rowImageLine == i)
				{
					imageOffset = rowImage.getHeight() + 4;
					g.drawImage(rowImage, width / 2, rowY[i] - offset + 4 + rowShift, Graphics.TOP | Graphics.HCENTER);
				}
				// draw selection
				if (selectedLine == i && enabled)
				{
					// The highlight covers the whole selected row, including the extra sub-label
					// room when the row is expanded.
					if (i != buttonLine)
						drawGradient(g, 0, rowY[i] - offset + imageOffset, width, rowY[selectedLine + 1] - rowY[selectedLine] + (scrollWithSelection && selectedLine == i ? this.subLabelHeight : 0), 0xff, 0x95, 0xbe, 0xea, 0x34, 0x7a);
					else
						g.drawImage(buttonSelectedImage, width / 2, rowY[i] - offset + imageOffset + 4, Graphics.TOP | Graphics.HCENTER);
					// set the color of the label
					g.setColor(0xffffff);
				}
				else
				{
					// set the color of the label
					if (i != buttonLine)
						g.setColor(0);
					else
					{
						g.drawImage(buttonNotSelectedImage, width / 2, rowY[i] - offset + imageOffset + rowShift + 4, Graphics.TOP | Graphics.HCENTER);
						g.setColor(skipButtonLine ? 0xa0a0a0 : 0);
					}
				}
				// Ordinary rows get icons and labels here; the button row only gets its label
				// centred over the button.
				if (i != buttonLine)
				{
					// Left icons are centred vertically on the row's midpoint, shifted like the
					// label.
					final int leftImageY = (rowY[i] + rowY[i + 1]) / 2;
					Image rightImage = null;
					if (leftImages != null && leftImages[i] != null)
					{
						final int leftImageX;
						final int leftImageAnchor;
						
						if (scrollbarOnLeft)
						{
							leftImageX = width - 8;
							leftImageAnchor = Graphics.RIGHT | Graphics.VCENTER;
						}
						else
						{
							leftImageX = 8;
							leftImageAnchor = Graphics.LEFT | Graphics.VCENTER;
						}
						g.drawImage(leftImages[i], leftImageX, leftImageY - offset + imageOffset + rowShift, leftImageAnchor);
					}
					// While a spinner is open no right image is shown. Without fetchImages, an image fetched
					// once is cached in rightImages and reused.
					if (scrollWithSelection)
					{
						// only the selected line shows its right image
						if (i == selectedLine && spinner == null)
						{
							if (fetchRightImages) rightImage = listener.getImage(i);
							else if (rightImages != null)
							{
								if (rightImages[i] == null) rightImages[i] = listener.getImage(i);
								rightImage = rightImages[i];
							}
						}
					}
					else if (rightImages != null)
					{
						rightImage = rightImages[i];
					}
					// The scrollbar spans the content from rowY[0] to the bottom of the last row,
					// plus the sub-label room.
					final int scrollWidth = getScrollbarWidth(rowY[0], height - footerHeight, rowY[rowY.length - 2] - rowY[0] + this.subLabelHeight);
					final int labelX;
					
					if (scrollbarOnLeft)
					{
						labelX = width - leftPadding;
					}
					else labelX = leftPadding;
					
					// The right image, plus 4 pixels of spacing, is taken out of the label's width
					// along with the left padding and scrollbar.
					final int imageWidth = rightImage != null ? (rightImage.getWidth() + 4) : 0;
					final int labelWidth = (width - leftPadding - scrollWidth - imageWidth);
					
					// The two wrapped rows draw their precomputed pieces in wrapFont; every other
					// row draws one truncated line in baseFont.
					if (i != firstWrappedLine && i != secondWrappedLine)
					{
						g.setFont(baseFont);
						drawTruncatedString(g, lines[i], labelX, rowY[i] - offset + imageOffset + rowShift, labelWidth, labelAnchor);
					}
					else if (i == firstWrappedLine)
					{
						g.setFont(wrapFont);
						for (int p = 0; p < firstWrappedLines.size(); p++)
							drawTruncatedString(g, firstWrappedLines.elementAt(p).toString(), labelX, rowY[i] - offset + imageOffset + rowShift + p * wrapFont.getHeight(), labelWidth, labelAnchor);
						g.setFont(baseFont);
					}
					else if (i == secondWrappedLine)
					{
						g.setFont(wrapFont);
						for (int p = 0; p < secondWrappedLines.size(); p++)
							drawTruncatedString(g, secondWrappedLines.elementAt(p).toString(), labelX, rowY[i] - offset + imageOffset + rowShift + p * wrapFont.getHeight(), labelWidth, labelAnchor);
						g.setFont(baseFont);
					}
					
					// The sub-label column is used only when rows do not expand; its width is what
					// remains after the widest label.
					if (subLines != null && !scrollWithSelection && !wrapAllLines)
					{
						final int subLabelX;
						final int subLabelAnchor;
						
						if (scrollbarOnLeft)
						{
							subLabelX = width - leftPadding - maxLabelWidth - 8;
							subLabelAnchor = Graphics.TOP | Graphics.RIGHT;
						}
						else
						{
							subLabelX = leftPadding + maxLabelWidth + 8;
							subLabelAnchor = Graphics.TOP | Graphics.LEFT;
						}
						drawTruncatedString(g, subLines[i], subLabelX, rowY[i] - offset + imageOffset + rowShift, labelWidth - maxLabelWidth - 8, subLabelAnchor);
					}
					// && binds tighter than ||. The sub-label sits one itemHeight below the label,
					// in the room reserved by subLabelHeight.
					if (scrollWithSelection && selectedLine == i && subLines != null || wrapAllLines && subLines != null)
					{
						g.setFont(wrapFont);
						final int subLabelX;
						if (scrollbarOnLeft)
						{
							subLabelX = width - leftPadding;
						}
						else subLabelX = leftPadding;
						drawTruncatedString(g, subLines[i], subLabelX, rowY[i] - offset + imageOffset + itemHeight, labelWidth, labelAnchor);
						g.setFont(baseFont);
					}
					if (rightImage != null)
					{
						final int imageX;
						final int imageAnchor;
						
						if (scrollbarOnLeft)
						{
							imageX = scrollWidth + 4;
							imageAnchor = Graphics.TOP | Graphics.LEFT;
						}
						else
						{
							imageX = width - scrollWidth - 4;
							imageAnchor = Graphics.TOP | Graphics.RIGHT;
						}
						// Centres the right image in itemHeight + subLabelHeight. For example, 20
						// + 20 and a 24 pixel image give 20 - 12 = 8 below the row top.
						g.drawImage(rightImage, imageX, rowY[i] - offset + imageOffset + ((itemHeight + this.subLabelHeight) / 2 - rightImage.getHeight() / 2), imageAnchor);
					}
				}
				else
				{
					// Centres the button label horizontally and, within the row minus the image
					// height, vertically.
					g.drawString(lines[i], (width - baseFont.stringWidth(lines[i])) / 2, rowY[i] + ((rowY[i + 1] - imageOffset - rowY[i]) / 2) - itemHeight / 2 - offset + imageOffset + rowShift, Graphics.TOP | Graphics.LEFT);
				}

				// draw line
				if ((selectedLine != i || !enabled) && i != buttonLine)
				{
					g.setColor(0xd0d0d0);
					g.drawLine(0, rowY[i + 1] - offset + rowShift, width, rowY[i + 1] - offset + rowShift);
				}
			}
		}
		// Show logo at top
		if (!fullScreenList && parent == null && logoImage != null)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, rowY[0]);
			g.setClip(0, 0, getWidth(), topMargin);
			final int x = width / 2;
			final int y = topMargin / 2 - logoImage.getHeight() / 2;
			g.drawImage(logoImage, x, y, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, getWidth(), getHeight());
		}
		// Each footer entry holds three texts for the selected row: [0] is drawn on the left, [1]
		// centred and [2] on the right. With no selection row 0's entry is used.
		if (enabled && !isEmpty(footerTexts))
		{
			final int selectedLine = this.selectedLine != 120000 ? this.selectedLine : 0;
			g.setColor(0xFFFFFF);
			g.fillRect(0, height - footerHeight, width, footerHeight);
			g.setColor(0);
			g.setFont(titleFont);
			String sizeText = footerTexts[selectedLine][1];
			g.drawString(sizeText, width / 2 - titleFont.stringWidth(sizeText) / 2, height, Graphics.BOTTOM | Graphics.LEFT);
			g.setFont(headerFont);
			g.drawString(footerTexts[selectedLine][0], 5, height, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(footerTexts[selectedLine][2], width - 5, height, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// The empty message sits just above the middle of the space below the centre image, if one
		// is set.
		if (lines.length == 0)
		{
			g.setFont(baseFont);
			int imageTop = 0;
			if (rowImage != null)
			{
				imageTop = rowImage.getHeight();
			}
			final int textWidth = baseFont.stringWidth(emptyMessage);
			g.setColor(0);
			g.drawString(emptyMessage, width / 2 - textWidth / 2, imageTop + (height - imageTop) / 2 - baseFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		// Draw the scroll bar for the list
		drawScrollbar(g, rowY[0], offset, height - footerHeight, rowY[rowY.length - 2] - rowY[0] + subLabelHeight);
		// Draw the options
		if (spinner != null)
		{
			spinner.paint(g);
		}
		else if (optionsMenu != null)
		{
			optionsMenu.paint(g);
		}
	}
	
	public final synchronized void keyPressed(int keyCode)
	{
		try
		{
			if (discarded)
			{
				Log.trace();
				return;
			}
			// An open spinner swallows every key except the right soft key.
			if (spinner != null && !isRightSoftKey(keyCode))
			{
				return;
			}
			// While the popup is open, every key goes to it and this list does not move.
			if (optionsMenu != null)
			{
				// Send command through
				optionsMenu.keyPressed(keyCode);
				return;
			}
			if (isDownKey(keyCode) && selectedLine != 120000)
			{
				if (selectedLine < lines.length - 1)
				{
					selectedLine++;
					// Landing on a skipped button row re-sends the key, so the recursive call
					// moves the selection one row further.
					if (selectedLine == buttonLine && skipButtonLine)
					{
						keyPressed(keyCode);
						repaintAll();
						return;
					}
					// A full repaint is needed when the next row reaches the screen bottom, since
					// paint's scroll offset then changes.
					if (rowY.length <= selectedLine + 2 || rowY[selectedLine + 2] + subLabelHeight >= height)
					{
						repaintAll();
					}
					else if (parent == null && (footerTexts == null || footerTexts[selectedLine] == footerTexts[selectedLine - 1]))
					{
						// only repaint these 2*itemHeight since the others will
						// still be the same
						repaintRegion(0, rowY[selectedLine - 1], width, rowY[selectedLine + 1] - rowY[selectedLine - 1] + 4 + subLabelHeight);
					}
					else
					{
						repaintAll();
					}
				}
				else
				{
					// from the last item to first item
					if (parent != null && !fullScreenList)
					{
						parent.setEnabled(true, keyCode);
						setEnabled(false);
					}
					selectedLine = 0;
					if (selectedLine == buttonLine && skipButtonLine)
					{
						keyPressed(keyCode);
						repaintAll();
						return;
					}
					repaintAll();
				}
			}
			if (isUpKey(keyCode) && selectedLine != 120000)
			{
				if (selectedLine > 0)
				{
					selectedLine--;
					if (selectedLine == buttonLine && skipButtonLine)
					{
						keyPressed(keyCode);
						repaintAll();
						return;
					}
					// With a parent set, every up move repaints the whole list.
					if (parent != null || rowY.length <= selectedLine + 3 || rowY[selectedLine + 3] + subLabelHeight >= height)
					{
						repaintAll();
					}
					else if (!isEmpty(footerTexts) && footerTexts[selectedLine] == footerTexts[selectedLine + 1])
					{
						// only repaint these 2*itemHeight since the others will
						// still be the
						// same
						repaintRegion(0, rowY[selectedLine], width, rowY[selectedLine + 2] - rowY[selectedLine] + 4 + subLabelHeight);
					}
					else
					{
						repaintAll();
					}
				}
				else
				{
					if (parent != null && !fullScreenList)
					{
						parent.setEnabled(true, keyCode);
						setEnabled(false);
					}
					// Wraps to the last row; Math.max keeps the index at 0 for an empty list.
					selectedLine = Math.max(0, lines.length - 1);
					if (selectedLine == buttonLine && skipButtonLine)
					{
						keyPressed(keyCode);
						repaintAll();
						return;
					}
					repaintAll();
				}
			}
			if (isFireKey(keyCode) && selectedLine != 120000)
			{
				// An empty list reports -1 instead of a row index.
				if (isEmpty(lines))
				{
					listener.selectMenuItem(-1, keyCode);
				}
				else
				{
					listener.selectMenuItem(selectedLine, keyCode);
				}
			}
			if (isLeftSoftKey(keyCode))
			{
				Log.trace();
				// With no selection, the options and footer of row 0 are used.
				final int selectedLine = this.selectedLine != 120000 ? this.selectedLine : 0;
				if (!fullScreenList && !isEmpty(options))
				{
					// While the options menu is busy the key is ignored. The listener is told when
					// the form opens, and cancelMenu tells it the form closed.
					if (controller.isBusy()) return;
					// A row whose options entry is null opens no popup.
					if (options[selectedLine] != null)
					{
						controller.onOptionsOpened();
						// The popup calls back this list's selectMenuItem or cancelMenu when an
						// option is chosen or the popup is dismissed.
						optionsMenu = FileEntry.createPopupMenu(options[selectedLine], this, this);
						optionsMenu.setParent(this);
						repaintAll();
					}
				}
				else if (!fullScreenList && !isEmpty(footerTexts) && footerTexts[selectedLine][0] != null && !footerTexts[selectedLine][0].equals(""))
				{
					listener.selectMenuItem(selectedLine, keyCode);
				}
			}
			if (isRightSoftKey(keyCode))
			{
				// A spinner that is not dismissable blocks cancelMenu.
				if (spinner == null || ((LoadingSpinner) spinner).isDismissable())
				{
					listener.cancelMenu();
				}
			}
		}
		catch (final OutOfMemoryError e)
		{
			if (navigator != null) navigator.handleError(1);
			else throw e;
		}
		catch (final java.lang.RuntimeException e)
		{
			if (navigator != null)
			{
				e.printStackTrace();
				navigator.handleError(0);
			}
			else throw e;
		}
	}
	
	/*
	 * Callback from children
	 */
	public final void setEnabled(boolean enabled, int keyCode)
	{
		super.setEnabled(enabled, keyCode);
		if (isUpKey(keyCode))
		{
			selectedLine = Math.max(0, lines.length - 1);
			if (selectedLine == buttonLine && skipButtonLine) selectedLine--;
		}
		if (isDownKey(keyCode))
		{
			selectedLine = 0;
		}
	}
	
	/**
	 * The chosen option index and the current row both go to the controller before the popup is
	 * cleared.
	 */
	public final void selectMenuItem(int index, int keyCode)
	{
		// Called back by the options popup with the chosen option. The current row is passed along
		// and the popup is closed.
		controller.onOptionSelected(index, selectedLine);
		
		optionsMenu = null;
		repaintAll();
	}
	
	public final void cancelMenu()
	{
		optionsMenu = null;
		repaintAll();
		controller.onOptionsClosed();
	}
	
	public final Image getImage(int index)
	{
		return null;
	}
	
	/**
	 * Returns 120000 when the list has no selection.
	 */
	public final int getSelectedIndex()
	{
		return selectedLine;
	}
}
