package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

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

	protected final byte[] handleMessage(LocalMessageProtocolMessage localmessageprotocolmessage) {
		String s = null;
		ConvBEBReader convbebreader = new ConvBEBReader(
				localmessageprotocolmessage.getData(), 0,
				localmessageprotocolmessage.getLength());
		
		convbebreader.readTyped("event", 14);
		String s1 = convbebreader.readNamed("name").asString();
		int i = convbebreader.readNamed("trans_id").asInt();
		// Stored before the reply is built, because the reply echoes it.
		clientId = convbebreader.readNamed("client_id").asText();
		// Only SendParams, in any case, forwards a LaunchConfig and gets OK. Every other name gets
		// Failed, yet the reply is always named SendParams.
		if ("SendParams".equalsIgnoreCase(s1)) {
			LaunchConfig launchConfig = new LaunchConfig(convbebreader);
			paramsListener.onLaunchConfig(launchConfig);
			s = "OK";
		} else {
			s = "Failed";
		}
		ResponseBuilder builder = new ResponseBuilder();

		String s3 = clientId;
		Integer integer = new Integer(i);
		java.lang.String s4 = "SendParams";
		builder.startElement("event");
		builder.addNameValue("name", s4);
		if (integer != null) {
			builder.putInt("trans_id", integer.intValue());
		}
		builder.putString("client_id", s3);
		builder.putString("status", s);
		builder.endElement();
		return builder.toBytes();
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
