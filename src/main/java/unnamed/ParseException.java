/*
 * Checked exception that carries a parse error message.
 */
package unnamed;

final class ParseException extends Exception
{
    ParseException(XmlParser parser, String message) {
        super(message);
    }
}
