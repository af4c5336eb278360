package unnamed;

public final class Element
{
  private byte elementType = -1;
  private byte arrayType = -1;
  private long longValue = 0L;
  private String stringValue = null;
  private ConvBEBReader source = null;
  private String name = null;

  public final int asInt()
  {
    checkType((byte)2);
    return (int)this.longValue;
  }

  public final String getString()
  {
    checkType((byte)10);
    return this.stringValue;
  }

  public final String asString()
  {
    checkType((byte)13);
    return this.stringValue;
  }

  Element()
  {
  }

  Element(ConvBEBReader paramBebReader)
  {
    this.source = paramBebReader;
  }

  public final byte getType()
  {
    return this.elementType;
  }

  final void setValue(byte paramByte)
  {
    this.arrayType = paramByte;
  }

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

  final void setType(byte paramByte)
  {
    this.elementType = paramByte;
    this.arrayType = -1;
  }

  final void setName(String paramString)
  {
    this.name = paramString;
  }

  final void setValue(long paramLong)
  {
    this.longValue = paramLong;
  }

  final void setValue(String paramString)
  {
    this.stringValue = paramString;
  }

  private final void checkType(byte paramByte)
  {
    if (this.elementType != paramByte)
      throw sneakyThrow(new FormatException("[Element.checkType]"));
  }

  public final Object getArray(int paramInt)
  {
    try
    {
      if (this.elementType != 16)
        throw new FormatException("wrong element type - should be array");
	  if (this.arrayType == -1)
	  {
        return this.source.readArray((byte)11);
	  }
      if (11 != this.arrayType)
        throw new FormatException("wrong array type: " + 11 + " expected, got " + this.arrayType);
      return this.source.readArray(this.arrayType);
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
  }

  public final boolean equals(Object paramObject)
  {
    if (paramObject == this)
      return true;
    if ((paramObject == null) || (!(paramObject instanceof Element)))
      return false;
    Element localTypedValue = (Element)paramObject;
    if ((this.name == null) ? (localTypedValue.name != null) : (!this.name.equals(localTypedValue.name)))
      return false;
    if (this.elementType != localTypedValue.elementType)
      return false;
    if ((this.stringValue != null) && (!this.stringValue.equals(localTypedValue.stringValue)))
      return false;
    if (this.longValue != localTypedValue.longValue)
      return false;
    return true;
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T
  {
    throw (T)paramThrowable;
  }
}
