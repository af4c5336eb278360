package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sets what one list item shows: an index, two texts, a token or an image.
 */
public interface AccountResponseListener {
   void setIndex(int index);

   void setText(String first, String second);

   void setItem(AuthToken token, String label);

   void setIcon(Image image, String label);
}
