/*
 * Answers one local message. It reads an "event" struct holding name, trans_id and client_id, and
 * builds a LaunchConfig for the receiver only when the name is SendParams, in any letter case. It
 * replies with an event struct that echoes the transaction and client ids, with status OK or
 * Failed.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

final class SendParamsHandler extends ClientSession {
  private ReceiverBase receiver;
  private String clientId = "NO CLIENT ID GIVEN";

  SendParamsHandler(LocalMessageProtocolConnection connection, ReceiverBase receiver) {
    super(connection, receiver);
    this.receiver = receiver;
  }

  protected final byte[] handleMessage(LocalMessageProtocolMessage request) {
    BebReader reader = new BebReader(request.getData(), 0, request.getLength());
    // Each readNamed throws unless the next element has that name, so the fields must arrive in
    // exactly this order.
    reader.readNamedElement("event", 14);

    String requestName = reader.readNamed("name").getDescriptor();

    int transactionId = reader.readNamed("trans_id").getInt();
    clientId = reader.readNamed("client_id").getString();

    String status = null;

    if ("SendParams".equalsIgnoreCase(requestName)) {
      // The reader is passed on positioned just after client_id.
      receiver.handleMessage(new LaunchConfig(reader));
      status = "OK";
    } else {
      status = "Failed";
    }

    BinaryStructWriter writer = new BinaryStructWriter();
    writer.beginStruct("event");
    writer.writeDescriptor("name", "SendParams");
    writer.writeNumber("trans_id", transactionId);
    writer.writeString("client_id", clientId);
    writer.writeString("status", status);
    writer.endStruct();

    return writer.toByteArray();
  }

    protected final void onSessionEnd() {
        super.onSessionEnd();
        receiver = null;
        clientId = null;
    }
}
