/*
 * Builds an XML request body in a StringBuffer. beginDocument writes the declaration and opens the
 * root element with the account schema namespace. Elements are then appended, holding escaped text
 * or an int in decimal, and endDocument closes the root and returns the string. Element names are
 * written exactly as given.
 */
package unnamed;

public final class XmlBuilder {
   public final String endDocument(String rootName, StringBuffer buffer) {
      closeElement(rootName, buffer);
      return buffer.toString();
   }

   public static void openElement(String name, StringBuffer buffer) {
      buffer.append("<");
      buffer.append(name);
      buffer.append(">");
   }

   public static void closeElement(String name, StringBuffer buffer) {
      buffer.append("</");
      buffer.append(name);
      buffer.append(">");
   }

   public final void writeTextElement(String name, String text, StringBuffer buffer) {
      openElement(name, buffer);
      int[] specialChars;
      // The codes are '&', '<', '>', '"' and '\'', each matched by position with its entity, e.g.
      // "a<b" becomes "a&lt;b".
      int charCount = (specialChars = new int[]{38, 60, 62, 34, 39}).length;
      String[] entities = new String[]{"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};

      // replace each special character with its XML entity, '&' first
      for(int charIndex = 0; text != null && charIndex < charCount; ++charIndex) {
         int found;
         String escaped = text;

         // Searching again after the inserted entity keeps its own '&' from being matched, so
         // "a&b" becomes "a&amp;b" once rather than looping.
         for(int from = 0; (found = escaped.indexOf(specialChars[charIndex], from)) != -1; from = found + entities[charIndex].length()) {
            StringBuffer part;
            (part = new StringBuffer()).append(escaped.substring(0, found));
            part.append(entities[charIndex]);
            part.append(escaped.substring(found + 1));
            escaped = part.toString();
         }

         text = escaped;
      }

      // Null text skips escaping and is appended as "null".
      buffer.append(text);
      closeElement(name, buffer);
   }

   public final void writeIntElement(String name, int value, StringBuffer buffer) {
      openElement(name, buffer);
      buffer.append(value);
      closeElement(name, buffer);
   }

   public static StringBuffer beginDocument(String rootName) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      buffer.append("<");
      buffer.append(rootName);
      buffer.append(" xmlns=\"http://account.nokia.com/schemas/rest/v1_0\">");
      return buffer;
   }
}
