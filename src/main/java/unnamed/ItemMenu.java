/*
 * Draws a screen with an optional title and an icon beside a column of text items, with an
 * optional subscreen and loading spinner drawn over them, and routes keys between itself and the
 * subscreen. Up or Down passes focus to the subscreen, and while the menu is disabled every key
 * goes to the subscreen instead. While a spinner is shown only the right soft key is handled. The
 * listeners are kept in package fields, and a row handler built around this menu is exposed in
 * rowHandler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends BaseCanvas implements SpinnerView {
   private BaseCanvas subScreen;
   BaseCanvas optionsMenu;
   private BaseCanvas spinner;
   MenuListener listener;
   OptionsMenuListener controller;
   private Image icon;
   private String[] items;
   private String title;
   int titleHeight;
   int menuHeight;
   public MenuListener rowHandler;

   public ItemMenu(String title, Image icon, String[] items, MenuListener listener, OptionsMenuListener controller) {
      this.subScreen = null;
      this.optionsMenu = null;
      this.spinner = null;
      this.icon = null;
      this.items = null;
      this.title = null;
      this.titleHeight = 0;
      this.menuHeight = 0;
      this.rowHandler = null;
      this.title = title;
      this.icon = icon;
      this.items = items;
      // Items are spaced one baseFont line plus 4 pixels apart, so n items take n lines plus
      // (n-1)*4; the taller of that and the icon, plus 8, is the height. E.g. 3 items of 16-pixel
      // lines give 48 + 8 = 56, a 40-pixel icon keeps 56, total 64.
      this.menuHeight = Math.max(this.icon.getHeight(), items.length * baseFont.getHeight() + (items.length - 1 << 2)) + 8;
      if (this.title != null) {
         this.titleHeight = baseFont.getHeight();
      }

      this.listener = listener;
      this.controller = controller;
      new ItemMenuOptionsHandler(this);
      this.rowHandler = new ItemMenuRowHandler(this);
   }

   public final void setSubScreen(BaseCanvas screen) {
      this.subScreen = screen;
      this.repaintAll();
   }

   public final void showSpinnerWithCancel() {
      this.setSpinnerVisible(true, true);
   }

   public final void showSpinner() {
      this.setSpinnerVisible(true, false);
   }

   public final void hideSpinner() {
      this.setSpinnerVisible(false, false);
   }

   /**
    * Showing replaces the spinner with a new one, with a cancel label when showCancel is set; hiding stops and clears it.
    * Every call repaints.
    */
   private void setSpinnerVisible(boolean visible, boolean showCancel) {
      if (visible) {
         this.spinner = FileEntry.createSpinner(this, showCancel);
      } else if (this.spinner != null) {
         ((LoadingSpinner)this.spinner).stop();
         this.spinner = null;
      }

      this.repaintAll();
   }

   public final synchronized void keyPressed(int keyCode) {
      try {
         // while a spinner is shown only the right soft key gets through
         if (this.spinner == null || isRightSoftKey(keyCode)) {
            // While the subscreen has focus it receives every key, including Up and Down.
            if (this.subScreen != null && !this.enabled) {
               this.subScreen.keyPressed(keyCode);
               return;
            }

            if (this.subScreen == null) {
               return;
            }

            if (!isUpKey(keyCode) && !isDownKey(keyCode)) {
               return;
            }

            // Up or Down moves focus to the subscreen and hands it the key.
            this.setEnabled(false);
            this.subScreen.setEnabled(true, keyCode);
            this.repaintAll();
            return;
         }
      } catch (OutOfMemoryError e) {
         if (this.navigator != null) {
            this.navigator.reportError(1);
         } else {
            throw e;
         }
      } catch (RuntimeException e) {
         if (this.navigator != null) {
            this.navigator.reportError(0);
         } else {
            throw e;
         }
      }

   }

   /**
    * Draws background, title, icon, items, subscreen, then spinner, so the spinner ends up on top.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.setColor(0);
      graphics.setFont(baseFont);
      if (this.title != null) {
         // TOP|HCENTER centres the title on the top edge.
         this.drawTruncatedString(graphics, this.title, this.width / 2, 0, this.width, Graphics.TOP | Graphics.HCENTER);
      }

      // scrollbarOnLeft swaps sides: icon at TOP|LEFT with text at TOP|RIGHT, or the
      // reverse.
      graphics.drawImage(this.icon, this.scrollbarOnLeft ? 4 : this.width - 4, this.titleHeight + 4, this.scrollbarOnLeft ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
      int textX = this.scrollbarOnLeft ? this.width - 4 : 4;
      int anchor = this.scrollbarOnLeft ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT;
      graphics.setFont(smallFont);

      for(int i = 0; i < this.items.length; ++i) {
         // Rows use the same spacing as menuHeight; the text width leaves 4 pixels at each edge
         // and between text and icon, e.g. 240 wide with a 40-pixel icon gives 188.
         this.drawTruncatedString(graphics, this.items[i], textX, this.titleHeight + 4 + i * (4 + baseFont.getHeight()), this.width - 12 - this.icon.getWidth(), anchor);
      }

      if (this.subScreen != null) {
         this.subScreen.paint(graphics);
      }

      if (this.spinner != null) {
         this.spinner.paint(graphics);
      }

   }

   /**
    * Returns 0 whatever the key history.
    */
   public final int getSelectedIndex() {
      return 0;
   }
}
