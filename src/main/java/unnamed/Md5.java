/*
 * Computes the MD5 digest of a string's bytes, taken in the platform's default encoding, and
 * returns it as 32 lowercase hex digits. The constructor copies the trailing partial block into a
 * separate padded buffer. It then runs every whole input block, followed by that buffer, through
 * processBlock, which folds each 64-byte block into the four state words. md5Hex prints the state
 * words in order.
 */
package unnamed;

public final class Md5 {
   private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   private static final byte[] SHIFTS = new byte[]{7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};
   private static final int[] K_TABLE = new int[]{-680876936, -389564586, 606105819, -1044525330, -176418897, 1200080426, -1473231341, -45705983, 1770035416, -1958414417, -42063, -1990404162, 1804603682, -40341101, -1502002290, 1236535329, -165796510, -1069501632, 643717713, -373897302, -701558691, 38016083, -660478335, -405537848, 568446438, -1019803690, -187363961, 1163531501, -1444681467, -51403784, 1735328473, -1926607734, -378558, -2022574463, 1839030562, -35309556, -1530992060, 1272893353, -155497632, -1094730640, 681279174, -358537222, -722521979, 76029189, -640364487, -421815835, 530742520, -995338651, -198630844, 1126891415, -1416354905, -57434055, 1700485571, -1894986606, -1051523, -2054922799, 1873313359, -30611744, -1560198380, 1309151649, -145523070, -1120210379, 718787259, -343485551};
   private int stateA = 1732584193;
   private int stateB = -271733879;
   private int stateC = -1732584194;
   private int stateD = 271733878;

   public static String md5Hex(String text) {
      Md5 digest = new Md5(text.getBytes());
      StringBuffer hex;
      (hex = new StringBuffer()).append(intToHex(digest.stateA));
      hex.append(intToHex(digest.stateB));
      hex.append(intToHex(digest.stateC));
      hex.append(intToHex(digest.stateD));
      return hex.toString().toLowerCase();
   }

   private Md5(byte[] input) {
      int length;
      // E.g. 130 bytes give 2 whole blocks and a 2-byte tail.
      int fullBlocks = (length = input.length) / 64;
      int tailLength = length - (fullBlocks << 6);
      int freeBytes = 64 - tailLength;
      // one extra block is needed when the length field no longer fits
      int paddedLength = 64;
      // Padding needs one 0x80 byte plus an 8-byte length, so at least 9 free bytes; 8 or fewer
      // free bytes force a second block. A 55-byte tail fits one block, a 56-byte tail needs two.
      if (freeBytes << 3 <= 65) {
         paddedLength = 128;
      }

      byte[] tail = new byte[paddedLength];
      System.arraycopy(input, fullBlocks << 6, tail, 0, tailLength);
      // As a byte, -128 is 0x80, the marker that starts the padding.
      tail[tailLength] = -128;
      int lengthOffset = paddedLength - 8;
      // The bit length is stored little-endian in the first 4 of the last 8 bytes, and the upper 4
      // stay zero.
      int bitLength = length << 3;
      tail[lengthOffset] = (byte)bitLength;
      tail[lengthOffset + 1] = (byte)(bitLength >> 8);
      tail[lengthOffset + 2] = (byte)(bitLength >> 16);
      tail[lengthOffset + 3] = (byte)(bitLength >>> 24);
      int inputBlocks = input.length / 64;
      int tailBlocks = tail.length / 64;

      for(int block = 0; block < inputBlocks; ++block) {
         this.processBlock(input, block << 6);
      }

      for(int block = 0; block < tailBlocks; ++block) {
         this.processBlock(tail, block << 6);
      }

   }

   private void processBlock(byte[] data, int offset) {
      int a = this.stateA;
      int b = this.stateB;
      int c = this.stateC;
      int d = this.stateD;

      // Steps 0-15, 16-31, 32-47 and 48-63 each use their own mixing function and word order; e.g.
      // step 16 reads word 1, step 32 reads word 5 and step 48 reads word 0.
      for(int step = 0; step < 64; ++step) {
         int mix;
         int wordIndex;
         if (step < 16) {
            mix = d ^ b & (c ^ d);
            wordIndex = step;
         } else if (step < 32) {
            mix = c ^ d & (b ^ c);
            wordIndex = step * 5 + 1 & 15;
         } else if (step < 48) {
            mix = b ^ c ^ d;
            wordIndex = step * 3 + 5 & 15;
         } else {
            mix = c ^ (b | ~d);
            wordIndex = step * 7 & 15;
         }

         int wordOffset = offset + (wordIndex << 2);
         // Each word is assembled little-endian from four bytes.
         int word = (data[wordOffset] & 255) + ((data[wordOffset + 1] & 255) << 8) + ((data[wordOffset + 2] & 255) << 16) + ((data[wordOffset + 3] & 255) << 24);
         int saved = d;
         d = c;
         c = b;
         int sum = a + mix + K_TABLE[step] + word;
         byte shift = SHIFTS[step];
         // The sum is rotated left by the step's shift and added to b, and the four registers
         // shift one position.
         b += sum << shift | sum >>> 32 - shift;
         a = saved;
      }

      this.stateA += a;
      this.stateB += b;
      this.stateC += c;
      this.stateD += d;
   }

   private static final String intToHex(int value) {
      StringBuffer hex = new StringBuffer();

      // The low byte comes out first, high nibble before low, so the word's bytes appear in
      // little-endian order; e.g. 0x12345678 gives "78563412".
      for(int i = 0; i < 4; ++i) {
         hex.append(HEX_DIGITS[value >> 4 & 15]);
         hex.append(HEX_DIGITS[value & 15]);
         value >>>= 8;
      }

      return hex.toString();
   }
}
