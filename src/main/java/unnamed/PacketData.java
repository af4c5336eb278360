package unnamed;

public final class PacketData
{
public byte[] payload;

public PacketData(byte[] _data)
{
if (_data == null || _data.length == 0)
{
    this.payload = new byte[0];
}
else
{
    payload = new byte[_data.length - 2];
    System.arraycopy(_data, 2, payload, 0, _data.length - 2);
}    
}

public PacketData(byte[] _data, short ack)
{
    this.payload = _data;
}
}
