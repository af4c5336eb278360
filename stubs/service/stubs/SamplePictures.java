/*
 * Stands in for the photos a phone's camera leaves in its gallery: small JPEGs, each with an EXIF APP1
 * segment whose second IFD holds a JPEG thumbnail (tags 0x0201 offset, 0x0202 length), for MicroEmulator's
 * JSR-75 file system (a folder whose folders are the roots, e.g. C:/predefgallery/predefphotos/).
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class SamplePictures {

    private SamplePictures() {
    }

    /** java stubs.SamplePictures FOLDER [COUNT]: writes COUNT (3) pictures photo1.jpg... into FOLDER. */
    public static void main(String[] args) throws IOException {
        for (File f : write(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 3)) {
            System.out.println(f);
        }
    }

    /** Writes photo1.jpg .. photoN.jpg (320x240, thumbnail 80x60) into folder, made if missing. */
    public static List<File> write(File folder, int count) throws IOException {
        folder.mkdirs();
        List<File> files = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File file = new File(folder, "photo" + i + ".jpg");
            Files.write(file.toPath(), jpeg(i));
            files.add(file);
        }
        return files;
    }

    /** A 320x240 JPEG showing the number n, with an 80x60 EXIF thumbnail of it. */
    public static byte[] jpeg(int n) throws IOException {
        byte[] thumbnail = plainJpeg(picture(n, 80, 60));
        byte[] image = plainJpeg(picture(n, 320, 240));
        // TIFF, big-endian: header, IFD0 (Orientation), IFD1 (Compression, thumbnail offset and length), thumbnail
        int ifd1 = 8 + 2 + 12 + 4;
        int data = ifd1 + 2 + 3 * 12 + 4;
        ByteBuffer tiff = ByteBuffer.allocate(data + thumbnail.length);
        tiff.putShort((short) 0x4D4D).putShort((short) 0x002A).putInt(8);
        tiff.putShort((short) 1).putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 1).putShort((short) 0);
        tiff.putInt(ifd1);
        tiff.putShort((short) 3);
        tiff.putShort((short) 0x0103).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
        tiff.putShort((short) 0x0201).putShort((short) 4).putInt(1).putInt(data);
        tiff.putShort((short) 0x0202).putShort((short) 4).putInt(1).putInt(thumbnail.length);
        tiff.putInt(0);
        tiff.put(thumbnail);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        int length = 2 + 6 + tiff.capacity();
        out.write(length >> 8);
        out.write(length);
        out.write(new byte[] {'E', 'x', 'i', 'f', 0, 0});
        out.write(tiff.array());
        // the picture's own segments after its SOI, less the JFIF APP0 that ImageIO writes first
        int from = 2;
        if ((image[2] & 0xFF) == 0xFF && (image[3] & 0xFF) == 0xE0) {
            from = 4 + (((image[4] & 0xFF) << 8) | (image[5] & 0xFF));
        }
        out.write(image, from, image.length - from);
        return out.toByteArray();
    }

    private static BufferedImage picture(int n, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.17f, 0.6f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 2));
        g.drawString(String.valueOf(n), width / 3, height * 2 / 3);
        g.dispose();
        return image;
    }

    private static byte[] plainJpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
