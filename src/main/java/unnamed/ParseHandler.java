/*
 * Turns XmlParser callbacks into one onElement call per closed element with its text, then
 * onParsed; any Throwable instead triggers onParseFailed. Stacks hold attribute arrays and one
 * text slot per open element.
 */
package unnamed;

import java.util.Stack;

public final class ParseHandler
  implements XmlHandler
{
  private Stack names = new Stack();
  private Stack values = new Stack();
  private Stack texts = new Stack();
  private ElementHandler sink;

  public ParseHandler(ElementHandler sink)
  {
    this.sink = sink;
  }

  public final void parse(byte[] data)
  {
    XmlParser parser = new XmlParser();
    try
    {
      parser.parse(data, this);
      this.sink.onParsed();
    }
    catch (Throwable e)
    {
      this.sink.onParseFailed();
      return;
    }
  }

  public final void startElement(String name, String[] attributeNames, String[] attributeValues)
  {
    this.names.push(attributeNames);
    this.values.push(attributeValues);
    // Keeps one text slot per open element; text seen before the first element stays in that
    // element's slot.
    if (this.texts.size() < this.names.size())
      this.texts.push("");
  }

  public final void characters(char[] text, int start, int length)
  {
    // Appends to the top slot, so a parent's text split around a child element is joined.
    this.texts.push((this.texts.empty() ? "" : (String)this.texts.pop()) + XmlParser.unescapeXml(text, start, length));
  }

  public final void endElement(String name)
  {
    // Elements without text content still get an empty value
    if (this.texts.size() < this.names.size())
      this.texts.push("");
    this.names.pop();
    this.values.pop();
    this.sink.onElement(name, (String)this.texts.pop());
  }
}
