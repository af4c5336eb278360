/*
 * Scales an image by nearest-neighbour sampling, reading one source row per target row with getRGB
 * and drawing the sampled row into a new image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler {

    public static Image scale(Image source, int targetWidth, int targetHeight, int threshold) {
        int ratioHeight;
        int ratioWidth;
        int sourceY = 0;

        // Returns the source itself when it is empty or already the target size.
        if (source.getWidth() == 0 || source.getHeight() == 0 || (source.getHeight() == targetHeight && source.getWidth() == targetWidth)) {
            return source;
        }

        // Fixed-point step with 14 fractional bits; width 101 to 50 gives 2<<14, so column j reads
        // source column 2j.
        ratioWidth = (source.getWidth() - 1 << 14) / targetWidth;
        ratioHeight = (source.getHeight() - 1 << 14) / targetHeight;

        int[] rgb = new int[source.getWidth()];
        int[] result = new int[targetWidth];
        Image image = Image.createImage(targetWidth, targetHeight);
        Graphics graphics = image.getGraphics();

        for (int i = 0; i < targetHeight; i++) {
            // Adding 8192, half a unit, rounds to the nearest source row.
            source.getRGB(rgb, 0, source.getWidth(), 0, sourceY + 8192 >> 14, source.getWidth(), 1);
            int sourceX = 0;

            for (int j = 0; j < targetWidth; j++) {
                result[j] = rgb[sourceX + 8192 >>> 14];
                sourceX += ratioWidth;
            }
            graphics.drawRGB(result, 0, targetWidth, 0, i, targetWidth, 1, true);
            sourceY += ratioHeight;
        }

        return image;
    }
}
