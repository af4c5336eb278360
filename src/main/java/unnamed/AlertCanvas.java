package unnamed;

import com.nokia.mid.appl.shareonovi.OviModel;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertCanvas extends BaseCanvas
        implements IconSource, FolderListener {
    private String title = null;
    private BaseCanvas subScreen = null;
    private BaseCanvas dialog = null;
    private String[] softKeyLabels = null;
    private Controllable menuListener;
    private Image image = null;
    private String[] menuItems = null;
    private Font font;
    private int fontHeight = -1;
    private IconSource actionListener;
    private int imageX;
    private int imageY;

    public AlertCanvas(String title, Object image,
                       String[] softKeyLabels,
                       String[] menuItems, Controllable menuListener,
                       IconSource actionListener, double xDivisor, double yDivisor) {

        if (image instanceof String) {
            String uri = image.toString();
            int width = this.getWidth();
            int height = this.getHeight();
            image = OviModel.loadImage(uri, width);
        }

        this.title = title;
        this.image = (Image) image;

        this.menuItems = menuItems;
        this.softKeyLabels = softKeyLabels;
        this.menuListener = menuListener;
        if (this.softKeyLabels != null) {
            if (this.softKeyLabels.length != 3)
                throw new IllegalArgumentException("cba[3] is only correct choise");
        }
        this.actionListener = actionListener;

        font = Font.getDefaultFont();
        fontHeight = font.getHeight();

        width = this.getWidth();
        height = this.getHeight();

        if (xDivisor >= 0) {
            this.imageX = (int) (width / xDivisor);
        } else
            this.imageX = width / 2 - this.image.getWidth() / 2;

        if (yDivisor >= 0) {
            this.imageY = (int) (height / yDivisor);
        } else
            this.imageY = height / 2 - this.image.getHeight() / 2;
    }

    public final void onItemSelected() {

        setDialogVisible(true, true);
    }

    public final void onBack() {
        setDialogVisible(true, false);
    }

    public final void computeUnit() {
        setDialogVisible(false, false);
    }

    // back from an alert: the busy panel of the request that led to it goes
    public final void resetView() {
        setDialogVisible(false, false);
    }

    private void setDialogVisible(boolean showDialog, boolean skipPanel) {
        if (showDialog) {
            dialog = FileEntry.wrapWithPanel(this, skipPanel);
        } else {
            if (dialog != null) {
                ((LoadingSpinner) dialog).stop();
                dialog = null;
            }
        }
        this.repaintAll();
    }

    public final synchronized void keyPressed(int key) {
        try {

            if (dialog != null && isRightSoftKey(key) == false)
                return;

            if (subScreen != null) {
                if (menuListener.isBusy()) return;
                subScreen.keyPressed(key);
            } else {
                if (isFireKey(key) && actionListener != null) {
                    actionListener.setSize(-1, key);
                    return;
                }

                if ((isLeftKey(key) || isRightKey(key)) && actionListener != null)
                    actionListener.setSize(-1, key);

                if (isRightSoftKey(key) && actionListener != null
                        && (dialog == null || ((LoadingSpinner) dialog).isDismissable())) {
                    actionListener.release();
                    return;
                }
                if (isLeftSoftKey(key) && this.menuItems != null) {
                    subScreen = FileEntry.createAdForm(menuItems, this, this, 0);
                    subScreen.setParent(this);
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

        if (enabled && softKeyLabels != null) {

            g.setColor(0xFFFFFF);
            int barHeight = titleFont.getHeight() + 4;
            g.fillRect(0, height - barHeight, width, barHeight);
            g.setColor(0);

            int y = height;

            g.setFont(titleFont);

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
        if (dialog != null)
            dialog.paint(g);
        else
            if (subScreen != null)
                subScreen.paint(g);
    }

    public final void setSize(int count, int index) {
        menuListener.moveCursor(count, 0);
        this.subScreen = null;
        repaintAll();
    }

    public final void release() {
        this.subScreen = null;
        this.repaintAll();
        menuListener.resume();
    }

    public final Image getImage(int list) {
        return null;
    }

    public final int getSelectedIndex() {
        return 0;
    }
}
