/*
 * Draws a full-screen menu: optional title, an icon on one side and a column of item strings on
 * the other, with an optional child screen and a loading spinner painted on top. Keys are gated by
 * the spinner, then move focus into the child or are forwarded to it; each state change ends with
 * refresh.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu extends BaseScreen implements MenuActions {
   int titleHeight = 0;
   int menuHeight = 0;
   BaseScreen parent = null;
   private BaseScreen activeChild = null;
   private BaseScreen spinner = null;
   ShareController controller;
   private Image icon = null;
   public ItemListener rowHandler = null;
   ItemListener listener;
   private String[] items = null;
   private String title = null;

   public OptionsMenu(String title, Image icon, String[] items, ItemListener listener, ShareController controller) {
      this.title = title;
      this.icon = icon;
      this.items = items;
      // The taller of icon and text block, plus 8; the block has one 4-pixel gap between rows, so
      // 3 rows of a 20-pixel font give max(icon, 68) + 8.
      this.menuHeight = Math.max(this.icon.getHeight(), items.length * titleFont.getHeight() + (items.length - 1 << 2)) + 8;
      if (this.title != null) {
         this.titleHeight = titleFont.getHeight();
      }

      this.listener = listener;
      this.controller = controller;
      new SelectionAdapterBranch(this);
      this.rowHandler = new SelectionAdapterPrimary(this);
   }

   public final void setChild(BaseScreen child) {
      this.activeChild = child;
      this.refresh();
   }

   public final void show() {
      this.setSpinnerVisible(true, true);
   }

   public final void showQuietly() {
      this.setSpinnerVisible(true, false);
   }

   public final void hide() {
      this.setSpinnerVisible(false, false);
   }

   /**
    * Showing always replaces the spinner with a new one from ScreenFactory; hiding stops the
    * current one before dropping it.
    */
   private void setSpinnerVisible(boolean visible, boolean showCancel) {
      if (visible) {
         this.spinner = ScreenFactory.create(this, showCancel);
      } else if (this.spinner != null) {
         ((LoadingSpinner)this.spinner).stop();
         this.spinner = null;
      }

      this.refresh();
   }

   public final synchronized void keyPressed(int keyCode) {
      try {
         if (this.spinner != null && !acceptsKey(keyCode)) {
            return;
         }

         // With no child or the menu focused, a key the child handles, or a soft key, moves focus
         // to the child via handleKey; other keys are dropped. An unfocused menu forwards every
         // key to the child.
         if (this.activeChild == null || this.focused) {
            if (this.activeChild == null || !handlesKey(keyCode) && !isSoftKey(keyCode)) {
               return;
            }

            this.setFocused(false);
            this.activeChild.handleKey(true, keyCode);
            this.refresh();
            return;
         }

         this.activeChild.keyPressed(keyCode);
      } catch (OutOfMemoryError e) {
         if (this.owner != null) {
            this.owner.handleError(1);
         } else {
            throw e;
         }
      } catch (RuntimeException e) {
         if (this.owner != null) {
            this.owner.handleError(0);
         } else {
            throw e;
         }
      }

   }

   public final void paint(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0);
      graphics.setFont(titleFont);
      if (this.title != null) {
         drawText(graphics, this.title, this.screenWidth / 2, 0, this.screenWidth, 17);
      }

      graphics.drawImage(this.icon, this.leftAligned ? 4 : this.screenWidth - 4, this.titleHeight + 4, this.leftAligned ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
      int textX = this.leftAligned ? this.screenWidth - 4 : 4;
      // Text anchors: 24 is TOP|RIGHT when the icon is on the left, 20 is TOP|LEFT when it is on
      // the right.
      int anchor = this.leftAligned ? 24 : 20;
      graphics.setFont(itemFont);

      for(int i = 0; i < this.items.length; ++i) {
         // Row i starts at titleHeight + 4 + i * (4 + title font height); width leaves room for
         // the icon plus 12 pixels.
         drawText(graphics, this.items[i], textX, this.titleHeight + 4 + i * (4 + titleFont.getHeight()), this.screenWidth - 12 - this.icon.getWidth(), anchor);
      }

      if (this.activeChild != null) {
         this.activeChild.paint(graphics);
      }

      if (this.spinner != null) {
         this.spinner.paint(graphics);
      }

   }

   public final int getSelectedIndex() {
      return 0;
   }
}
