/*
 * Feeds text through the XML codec. XmlBuilder writes a document and XmlParser reads it back,
 * calling an XmlHandler for each start tag, text run and end tag. Each test's handler rebuilds a
 * string from those calls to compare with the expected result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlCodecTest {

    /** What XmlBuilder writes (the sign-up document's shape), XmlParser reads back, and unescapeXml decodes. */
    @Test
    public void builtDocumentParsesBack() throws Exception {
        XmlBuilder builder = new XmlBuilder();
        // beginDocument opens the root element in a new buffer, and endDocument closes it and
        // returns the text.
        StringBuffer doc = XmlBuilder.beginDocument("account");
        // The characters '&', '<' and '>' must be escaped when written. Otherwise the parser would
        // read "<c>" as an element.
        builder.writeTextElement("username", "a&b <c>", doc);
        builder.writeIntElement("count", 7, doc);
        String xml = builder.endDocument("account", doc);

        final StringBuffer seen = new StringBuffer();
        new XmlParser().parse(xml.getBytes("UTF-8"), new XmlHandler() {
            public void startElement(String name, String[] names, String[] values) {
                seen.append('<').append(name).append('>');
            }

            public void characters(char[] chars, int start, int length) {
                // The parser passes escaped text through, and unescapeXml turns it back into the
                // original characters.
                seen.append(XmlParser.unescapeXml(chars, start, length));
            }

            public void endElement(String name) {
                seen.append("</").append(name).append('>');
            }
        });
        // Only element names and decoded text are recorded, so the expected string shows the value
        // exactly as it was written.
        assertEquals("<account><username>a&b <c></username><count>7</count></account>", seen.toString());
    }

    /** A CDATA section's text reaches the handler as it stands, ']' and '>' included. */
    @Test
    public void cdataTextReachesTheHandler() throws Exception {
        final StringBuffer seen = new StringBuffer();
        // The text mixes plain characters with a CDATA section whose content holds '&', '<', '>'
        // and a lone ']' before the closing marker.
        new XmlParser().parse("<media><description>Tom <![CDATA[& <Jerry>] ]]></description></media>".getBytes("UTF-8"),
                new XmlHandler() {
                    public void startElement(String name, String[] names, String[] values) {
                        seen.append('<').append(name).append('>');
                    }

                    public void characters(char[] chars, int start, int length) {
                        // The brackets mark where each characters call begins and ends, so
                        // separate text runs can be seen.
                        seen.append('[').append(chars, start, length).append(']');
                    }

                    public void endElement(String name) {
                        seen.append("</").append(name).append('>');
                    }
                });
        // The plain text and the CDATA content arrive as two calls, the second unescaped and
        // ending in "] ".
        assertEquals("<media><description>[Tom ][& <Jerry>] ]</description></media>", seen.toString());
    }
}
