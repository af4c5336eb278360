/*
 * Callbacks a streaming XML parser makes for element starts, text and ends.
 */
package unnamed;

public interface XmlHandler
{

	void startElement(String name, String[] attributeNames, String[] attributeValues);

	void characters(char chars[], int start, int length);

	void endElement(String name);
}
