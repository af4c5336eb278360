package unnamed;

final class ParseException extends Exception
{
    ParseException(XmlParser parser, String what) {
        super(what);
    }
}
