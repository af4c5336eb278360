/*
 * Maps a numeric error code to a message id and returns that entry of StringTable, with trace
 * calls before and after the lookup.
 */
package unnamed;

public final class ErrorMessages {
   public static String getDescription(int code) {
      new StringBuffer().append("=> Error.getDescription - code: ").append(code).toString();
      Log.trace();
      int messageId = 0;
      // Several codes share one id: 10, 120 and 123 all give 2, and 66 and 106 both give 56; code
      // 121 returns StringTable.get(129).
      switch(code) {
         case 10:
         case 120:
         case 123:
            messageId = 2;
            break;
         case 57:
            messageId = 159;
            break;
         case 64:
         case 132:
            messageId = 160;
            break;
         case 66:
            messageId = 56;
            break;
         case 77:
            messageId = 55;
            break;
         case 106:
            messageId = 56;
            break;
         case 110:
         case 121:
         case 122:
            messageId = 129;
            break;
         case 133:
            messageId = 81;
            break;
         case 150:
            messageId = 108;
            break;
         case 152:
            messageId = 121;
            break;
         // Any code not listed, negatives included, falls back to message id 67.
         default:
            messageId = 67;
      }

      String description = StringTable.get(messageId);
      new StringBuffer().append("=> Error.getDescription - return [").append(description).append("]").toString();
      Log.trace();
      return description;
   }
}
