/*
 * Answers one message on a local message protocol connection. It decodes an event struct carrying
 * a name, a transaction id and a client id. When the name is SendParams, it builds a LaunchConfig
 * from the rest of the data and passes it to the receiver. The reply is an event that echoes the
 * transaction id and client id with an OK or Failed status.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

/**
 * Answers messages arriving on a local message protocol connection and forwards launch parameters
 * to its receiver.
 */
final class LocalMessageHandler extends ClientSession {

	private ReceiverBase receiver;
	private String clientId;

	LocalMessageHandler(LocalMessageProtocolConnection connection,
			ReceiverBase receiver) {

		super(connection, receiver);
		clientId = "NO CLIENT ID GIVEN";
		this.receiver = receiver;
	}

	protected final byte[] handleMessage(LocalMessageProtocolMessage message) throws IOException, FormatException {
		String status = null;
		ConvBEBReader reader = new ConvBEBReader(
				message.getData(), 0,
				message.getLength());
		
		reader.readTyped("event", 14);
		String name = reader.readNamed("name").getDescriptor();
		int transId = reader.readNamed("trans_id").getInt();
		clientId = reader.readNamed("client_id").getString();
		// The name check ignores case. Any other name still gets a reply with status Failed, and
		// the receiver is not called.
		if ("SendParams".equalsIgnoreCase(name)) {
			LaunchConfig launchConfig = new LaunchConfig(reader);
			receiver.handleMessage(launchConfig);
			status = "OK";
		} else {
			status = "Failed";
		}
		BinaryStructWriter builder = new BinaryStructWriter();

		builder.beginStruct("event");
		// The reply name is always SendParams, even when the request carried another name.
		builder.writeDescriptor("name", "SendParams");
		builder.writeNumber("trans_id", transId);
		builder.writeString("client_id", clientId);
		builder.writeString("status", status);
		builder.endStruct();
		return builder.toByteArray();
	}

	/**
	 * Drops the receiver and client id when the session ends.
	 */
	protected final void onSessionEnd() {
		super.onSessionEnd();
		// The client id read from the last message is kept in the field until the session ends.
		receiver = null;
		clientId = null;
	}
}
