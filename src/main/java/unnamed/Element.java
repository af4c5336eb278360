/*
 * Holds one decoded value tagged by a type byte: a long, a string, or, for arrays, a reader that
 * yields the array when asked. Typed getters compare the type byte and throw FormatException,
 * undeclared, on a mismatch. Package code fills an element through the setters, and because
 * setType clears the array type, setArrayType must come after it.
 */
package unnamed;

public final class Element
{
  /**
   * Stays -1 until setType runs, so every typed getter fails on a fresh element.
   */
  private byte elementType = -1;
  private byte arrayType = -1;
  private long longValue = 0L;
  private String stringValue = null;
  private ConvBEBReader source = null;
  private String name = null;

  public final int getInt()
  {
    checkType((byte)2);
    // The long is narrowed, so only its low 32 bits survive.
    return (int)this.longValue;
  }

  public final String getString()
  {
    checkType((byte)10);
    return this.stringValue;
  }

  public final String getDescriptor()
  {
    checkType((byte)13);
    return this.stringValue;
  }

  Element()
  {
  }

  Element(ConvBEBReader reader)
  {
    this.source = reader;
  }

  public final byte getType()
  {
    return this.elementType;
  }

  final void setArrayType(byte type)
  {
    this.arrayType = type;
  }

  /**
   * Types 14, 15 and 16 count as groups, and 16 is also the only type getArray accepts.
   */
  public final boolean isGroup()
  {
    switch (this.elementType)
    {
    case 16:
    case 15:
    case 14:
      return true;
    }
    return false;
  }

  public final String getName()
  {
    return this.name;
  }

  /**
   * Resetting the array type here means an earlier setArrayType call is lost.
   */
  final void setType(byte type)
  {
    this.elementType = type;
    this.arrayType = -1;
  }

  final void setName(String name)
  {
    this.name = name;
  }

  final void setValue(long value)
  {
    this.longValue = value;
  }

  final void setValue(String value)
  {
    this.stringValue = value;
  }

  private final void checkType(byte expectedType)
  {
    // A mismatch throws FormatException unchecked through sneakyThrow.
    if (this.elementType != expectedType)
      throw sneakyThrow(new FormatException("[Element.checkType]"));
  }

  public final Object getArray(int expectedType)
  {
    try
    {
      if (this.elementType != 16)
        throw new FormatException("wrong element type - should be array");
	  // With no array type set, the source is read as type 11.
	  if (this.arrayType == -1)
	  {
        return this.source.readArray((byte)11);
	  }
      if (11 != this.arrayType)
        throw new FormatException("wrong array type: " + 11 + " expected, got " + this.arrayType);
      return this.source.readArray(this.arrayType);
    }
    catch (Throwable thrown)
    {
      // Reader failures and the FormatExceptions above leave unchecked and unwrapped.
      throw sneakyThrow(thrown);
    }
  }

  public final boolean equals(Object other)
  {
    if (other == this)
      return true;
    if ((other == null) || (!(other instanceof Element)))
      return false;
    Element element = (Element)other;
    // Names compare null-safely, while arrayType and source take no part in equality.
    if ((this.name == null) ? (element.name != null) : (!this.name.equals(element.name)))
      return false;
    if (this.elementType != element.elementType)
      return false;
    if ((this.stringValue != null) && (!this.stringValue.equals(element.stringValue)))
      return false;
    if (this.longValue != element.longValue)
      return false;
    return true;
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
