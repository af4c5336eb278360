package unnamed;

import java.util.Stack;

public final class ParseHandler
  implements XmlHandler
{
  private Stack names = new Stack();
  private Stack values = new Stack();
  private Stack texts = new Stack();
  private ElementHandler sink;

  public ParseHandler(ElementHandler paramResponseHandler)
  {
    this.sink = paramResponseHandler;
  }

  public final void parse(byte[] paramArrayOfByte)
  {
    XmlParser localXmlParser = new XmlParser();
    try
    {
      localXmlParser.parse(paramArrayOfByte, this);
      this.sink.onParsed();
    }
    catch (Throwable localThrowable)
    {
      this.sink.onParseFailed();
      return;
    }
  }

  public final void startElement(String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2)
  {
    this.names.push(paramArrayOfString1);
    this.values.push(paramArrayOfString2);
    if (this.texts.size() < this.names.size())
      this.texts.push("");
  }

  public final void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
  {
    this.texts.push((this.texts.empty() ? "" : (String)this.texts.pop()) + XmlParser.unescapeXml(paramArrayOfChar, paramInt1, paramInt2));
  }

  public final void endElement(String paramString)
  {
    // Elements without text content still get an empty value
    if (this.texts.size() < this.names.size())
      this.texts.push("");
    this.names.pop();
    this.values.pop();
    this.sink.onElement(paramString, (String)this.texts.pop());
  }
}
