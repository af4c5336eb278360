/*
 * Builds a launch configuration from a reader. The launch_mode string is mapped to its position in
 * launchModes, and the files array is read with each path made absolute. Any failure while
 * reading, including an unknown mode, leaves the constructor through sneakyThrow unchanged, so
 * checked exceptions such as IOException reach the caller although none is declared. equals and
 * hashCode compare the mode index and the file paths.
 */
package unnamed;

import java.io.IOException;

public final class LaunchConfig {
   private static String[] launchModes = new String[]{"Settings", "Upload", "StandAlone"};
   private final int launchModeIndex;
   private final String[] files;

   LaunchConfig(ConvBEBReader reader) {
      try {
         String mode = reader.readNamed("launch_mode").getString();
         int modeCount = launchModes.length;
         int index = 0;

         // A linear search; no match leaves index at -1, e.g. "Upload" gives 1 and "Debug" gives
         // -1.
         while(true) {
            if (index >= modeCount) {
               index = -1;
               break;
            }

            if (launchModes[index].equals(mode)) {
               break;
            }

            ++index;
         }

         this.launchModeIndex = index;
         if (this.launchModeIndex == -1) {
            throw new IOException("bad launch mode");
         } else {
            this.files = (String[])reader.readNamed("files").getArray(11);
            if (this.files != null) {
               // file paths are made absolute
               for(index = 0; index < this.files.length; ++index) {
                  // E.g. "img/a.jpg" becomes "/img/a.jpg"; a path already starting with '/' is
                  // kept as it is.
                  if (this.files[index].charAt(0) != '/') {
                     this.files[index] = "/" + this.files[index];
                  }
               }
            }

            reader.readTyped("event", -2);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final int getLaunchModeIndex() {
      return this.launchModeIndex;
   }

   public final String[] getFiles() {
      return this.files;
   }

   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other != null && other instanceof LaunchConfig) {
         LaunchConfig config = (LaunchConfig)other;
         // Configs are equal when the modes match and the file paths match in the same order, or
         // both have no file list.
         if (this.files == null || config.files == null) {
            return this.launchModeIndex == config.launchModeIndex && this.files == config.files;
         }
         if (this.launchModeIndex == config.launchModeIndex && this.files.length == config.files.length) {
            for(int i = 0; i < this.files.length; ++i) {
               if (!this.files[i].equals(config.files[i])) {
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final int hashCode() {
      // Uses only the mode index and the number of files, so configs that equals calls equal
      // always get the same hash; e.g. mode 1 with 3 files gives 34.
      return 31 * this.launchModeIndex + (this.files == null ? 0 : this.files.length);
   }

   // rethrows any exception, checked or not, without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
