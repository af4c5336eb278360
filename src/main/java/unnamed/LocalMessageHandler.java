package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

/**
 * Answers messages arriving on a local message protocol connection and forwards launch parameters
 * to its listener.
 */
final class LocalMessageHandler extends ClientSession {

	private ReceiverBase paramsListener;
	private String clientId;

	LocalMessageHandler(LocalMessageProtocolConnection localmessageprotocolconnection,
			ReceiverBase linkbase) {

		super(localmessageprotocolconnection, linkbase);
		// Placeholder until the first message supplies a client id.
		clientId = "NO CLIENT ID GIVEN";
		paramsListener = linkbase;
	}

	protected final byte[] handleMessage(LocalMessageProtocolMessage localmessageprotocolmessage) throws IOException, FormatException {
		String s = null;
		ConvBEBReader convbebreader = new ConvBEBReader(
				localmessageprotocolmessage.getData(), 0,
				localmessageprotocolmessage.getLength());
		
		convbebreader.readTyped("event", 14);
		String s1 = convbebreader.readNamed("name").asString();
		int i = convbebreader.readNamed("trans_id").asInt();
		// Stored before the reply is built, because the reply echoes it.
		clientId = convbebreader.readNamed("client_id").getString();
		// Only SendParams, in any case, forwards a LaunchConfig and gets OK. Every other name gets
		// Failed, yet the reply is always named SendParams.
		if ("SendParams".equalsIgnoreCase(s1)) {
			LaunchConfig launchConfig = new LaunchConfig(convbebreader);
			paramsListener.handleMessage(launchConfig);
			s = "OK";
		} else {
			s = "Failed";
		}
		BinaryStructWriter builder = new BinaryStructWriter();

		String s3 = clientId;
		Integer integer = new Integer(i);
		java.lang.String s4 = "SendParams";
		builder.beginStruct("event");
		builder.writeWideString("name", s4);
		if (integer != null) {
			builder.writeNumber("trans_id", integer.intValue());
		}
		builder.writeString("client_id", s3);
		builder.writeString("status", s);
		builder.endStruct();
		return builder.toByteArray();
	}

	/**
	 * Drops the listener and client id when the session ends.
	 */
	protected final void onSessionEnd() {
		super.onSessionEnd();
		paramsListener = null;
		clientId = null;
	}
}
