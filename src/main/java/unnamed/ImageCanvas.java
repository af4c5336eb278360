/*
 * Shows one image under a centred title, with a three-label soft key bar along the bottom. Keys go
 * first to a loading spinner or the options popup when either is showing, and otherwise to the
 * listener, which hears fire and left/right presses and right soft key cancels. The canvas is the
 * listener of its own popup, so a chosen option goes to the controller and the popup then closes.
 * Only one overlay is drawn at a time: the spinner, or the popup when no spinner shows.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.OviModel;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas extends BaseCanvas
        implements MenuListener, SpinnerView {
    private String title = null;
    /**
     * Non-null only while the options popup is open, and keys and painting go to it then.
     */
    private BaseCanvas optionsMenu = null;
    /**
     * Non-null while busy, and it blocks every key but the right soft key.
     */
    private BaseCanvas spinner = null;
    private String[] softKeyLabels = null;
    private OptionsMenuListener controller;
    private Image image = null;
    private String[] options = null;
    private Font font;
    private int fontHeight = -1;
    private MenuListener listener;
    /**
     * Top-left image position, fixed at construction.
     */
    private int imageX;
    private int imageY;

    public ImageCanvas(String title, Object image,
                       String[] softKeyLabels,
                       String[] options, OptionsMenuListener controller,
                       MenuListener listener, double xDivisor, double yDivisor) {

        // A string is taken as a location and loaded at the screen width.
        if (image instanceof String) {
            String uri = image.toString();
            int width = this.getWidth();
            int height = this.getHeight();
            image = OviModel.loadImage(uri, width);
        }

        this.title = title;
        this.image = (Image) image;

        this.options = options;
        this.softKeyLabels = softKeyLabels;
        this.controller = controller;
        // The labels are the left, centre and right soft keys, so exactly three are needed; null
        // means no soft key bar.
        if (this.softKeyLabels != null) {
            if (this.softKeyLabels.length != 3)
                throw new IllegalArgumentException("cba[3] is only correct choise");
        }
        this.listener = listener;

        font = Font.getDefaultFont();
        fontHeight = font.getHeight();

        width = this.getWidth();
        height = this.getHeight();

        // A divisor of zero or more places the edge at a fraction of the screen, e.g. width 240
        // and divisor 4 give 60. A negative one centres the image, e.g. a 100-pixel image on a
        // 240-pixel screen gives 70.
        if (xDivisor >= 0) {
            this.imageX = (int) (width / xDivisor);
        } else
            this.imageX = width / 2 - this.image.getWidth() / 2;

        if (yDivisor >= 0) {
            this.imageY = (int) (height / yDivisor);
        } else
            this.imageY = height / 2 - this.image.getHeight() / 2;
    }

    public final void showSpinnerWithCancel() {

        setSpinnerVisible(true, true);
    }

    public final void showSpinner() {
        setSpinnerVisible(true, false);
    }

    public final void hideSpinner() {
        setSpinnerVisible(false, false);
    }

    // back from an alert: the busy spinner of the request that led to it goes
    public final void resetView() {
        setSpinnerVisible(false, false);
    }

    private void setSpinnerVisible(boolean visible, boolean showCancel) {
        if (visible) {
            // Each show builds a new spinner parented to this canvas; hiding stops it before
            // dropping it.
            spinner = FileEntry.createSpinner(this, showCancel);
        } else {
            if (spinner != null) {
                ((LoadingSpinner) spinner).stop();
                spinner = null;
            }
        }
        this.repaintAll();
    }

    public final synchronized void keyPressed(int keyCode) {
        try {

            // While a spinner shows, only the right soft key gets through.
            if (spinner != null && isRightSoftKey(keyCode) == false)
                return;

            if (optionsMenu != null) {
                // Keys meant for the popup are dropped while the controller is busy.
                if (controller.isBusy()) return;
                optionsMenu.keyPressed(keyCode);
            } else {
                // Fire returns at once, while left and right go on to the soft key checks below.
                if (isFireKey(keyCode) && listener != null) {
                    listener.selectMenuItem(-1, keyCode);
                    return;
                }

                if ((isLeftKey(keyCode) || isRightKey(keyCode)) && listener != null)
                    listener.selectMenuItem(-1, keyCode);

                // The cancel is refused while a spinner shows that is not dismissable.
                if (isRightSoftKey(keyCode) && listener != null
                        && (spinner == null || ((LoadingSpinner) spinner).isDismissable())) {
                    listener.cancelMenu();
                    return;
                }
                if (isLeftSoftKey(keyCode) && this.options != null) {
                    // The popup reports back to this canvas through selectMenuItem and cancelMenu.
                    optionsMenu = FileEntry.createPopupMenu(options, this, this, 0);
                    optionsMenu.setParent(this);
                    repaintAll();
                }
            }
        } catch (OutOfMemoryError oome) {
            // 1: out of memory
            if (navigator != null)
                navigator.onError(1);
            else throw oome;
        } catch (RuntimeException re) {
            // 0: unexpected error
            if (navigator != null)
                navigator.onError(0);
            else throw re;
        }
    }

    public final synchronized void discard() {
        super.discard();
        image = null;
    }

    public final synchronized void paint(Graphics g) {

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(baseFont);

        if (title != null)
            drawTruncatedString(g, title, width / 2, 0, width,
                    Graphics.HCENTER | Graphics.TOP);

        if (image != null)
            g.drawImage(image, this.imageX, this.imageY,
                    Graphics.TOP | Graphics.LEFT);

        // The bar is drawn only while enabled, and its height is the title font height plus 4.
        if (enabled && softKeyLabels != null) {

            g.setColor(0xFFFFFF);
            int barHeight = titleFont.getHeight() + 4;
            g.fillRect(0, height - barHeight, width, barHeight);
            g.setColor(0);

            int y = height;

            g.setFont(titleFont);

            // The centre label is centred in the title font; the side labels use the header font,
            // inset 5 pixels from each edge.
            int x = width / 2 -
                titleFont.stringWidth(softKeyLabels[1]) / 2;

            g.drawString(softKeyLabels[1], x, y,
                Graphics.BOTTOM | Graphics.LEFT);

            g.setFont(headerFont);
            g.drawString(softKeyLabels[0], 5, y,
                Graphics.BOTTOM | Graphics.LEFT);

            g.drawString(softKeyLabels[2], width - 5, y,
                Graphics.BOTTOM | Graphics.RIGHT);

        }
        // The spinner wins over the popup, which stays open but is not drawn until the spinner
        // goes.
        if (spinner != null)
            spinner.paint(g);
        else
            if (optionsMenu != null)
                optionsMenu.paint(g);
    }

    public final void selectMenuItem(int itemIndex, int keyCode) {
        // The popup's row index goes to the controller with 0 as the second argument, and then the
        // popup closes.
        controller.onOptionSelected(itemIndex, 0);
        this.optionsMenu = null;
        repaintAll();
    }

    public final void cancelMenu() {
        // The popup is dropped before the controller hears of the close.
        this.optionsMenu = null;
        this.repaintAll();
        controller.onOptionsClosed();
    }

    /**
     * There are no indexed images here, so this is always null and the selected index is always 0.
     */
    public final Image getImage(int index) {
        return null;
    }

    public final int getSelectedIndex() {
        return 0;
    }
}
