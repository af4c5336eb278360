/*
 * Collects device, network and application-descriptor details once in the constructor and posts
 * them as an XML configuration request over HTTP, wrapping the raw reply in a ConfigResult. The
 * constructor reads descriptor properties from the OviBase app and system properties into fields.
 * requestConfig later serialises those fields, passing each string through escapeXml so that a
 * missing value becomes an empty attribute or element. fetchConfig returns null when the request
 * throws or the reply is not a 200 with a Content-Length. run lets the fetch execute on a separate
 * thread.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.OviBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Requests the application configuration from the config server,
 * sending product_config and localization_id along with device details.
 */
public final class ConfigFetcher implements Runnable {
	private String swVersion;
	private String swType;
	private String swId;         // digest of IMSI
	
	private String swConfig;     // Application's product_configuration id
	private String swLangPack;     // Application's Language Pack Id
	
	private String hardwareId;
	private String platform;
	private String firmwareVersion;
	private String language;
	
	private String j2meConfig;
	private String j2meProfile;
	
	private int width;
	private int height;
	private int colors; // log2 of colordepth
	
	private String mcc;
	private String mnc;
	private String serviceProviderName;
	private String smsc;
	
	private ConfigResult cachedResult;
	
	public ConfigFetcher(OviBase app, int width, int height, int colorDepth) {
		// get values from application descriptor
		this.platform = "S40";
		this.swVersion = app.getAppProperty("MIDlet-Version");
		String swType = app.getAppProperty("OviInstallType");
		
		// default install type
		if (swType == null) {
			swType = "web";
		}
		this.swType = swType;
		
		// replace IMSI with its digest
		String swId = System.getProperty("com.nokia.mid.imsi");
		
		// With no IMSI property, swId is an empty string; otherwise only the MD5 hex digest of the
		// IMSI is stored.
		if (swId == null) {
			swId = "";
		} else {
			swId = Md5.md5Hex(swId);
		}
		this.swId = swId;
		
		this.swConfig = app.getAppProperty("Ovish-Product-Configuration");
		this.swLangPack = app.getAppProperty("Ovish-Language-Pack");
				
		// values from handset capabilities
		this.width = width;
		this.height = height;
		this.colors = log2(colorDepth);
		
		this.smsc = System.getProperty("wireless.messaging.sms.smsc");
		this.serviceProviderName = System.getProperty("com.nokia.mid.spn");
		
		this.language = System.getProperty("microedition.locale");
		this.j2meConfig = System.getProperty("microedition.configuration");
		this.j2meProfile = System.getProperty("microedition.profiles");
		
		// look for a valid mnc MCC (com.nokia.mid.mnc = MCC+MNC)
		String mccMnc = System.getProperty("com.nokia.mid.mnc");
		// For example, "24491" gives mcc "244" and mnc "91". A three-character value sets only
		// mcc, and shorter or absent values leave both fields null, which escapeXml later sends as
		// empty attributes.
		if (mccMnc != null) {
			if (mccMnc.length() > 2) {
				mcc = mccMnc.substring(0, 3);
			}
			if (mccMnc.length() > 3) {
				this.mnc = mccMnc.substring(3);
			}
		}
		
		String platform = System.getProperty("microedition.platform");
		if (platform != null) {
			int strlen = platform.length();
			
			int iSlash = platform.indexOf("/");
			
			// The slash must come after index 0. "X100/1.2" gives hardwareId "X100" and
			// firmwareVersion "1.2". No slash, or a leading slash, keeps the whole string as
			// hardwareId with an empty firmware version. A missing property leaves both fields
			// null.
			if (iSlash > 0) {
				this.hardwareId = platform.substring(0, iSlash);
				this.firmwareVersion = platform.substring(iSlash+1, strlen);				
			} else {
				this.hardwareId = platform;
				this.firmwareVersion = "";
			}
		}

		
		Log.trace();

		StringBuffer sb = new StringBuffer();
		
		sb.append("j2meConfig:  [" + this.j2meConfig  + "]\n");
		sb.append("j2meProfile: [" + this.j2meProfile + "]\n");
		
		sb.append("swVersion:  [" + this.swVersion  + "]\n");
		sb.append("swType:     [" + this.swType     + "]\n");
		sb.append("swId:       [" + this.swId       + "]\n");
		sb.append("swConfig:   [" + this.swConfig   + "]\n");
		sb.append("swLangPack: [" + this.swLangPack + "]\n");

		sb.append("mcc:                 [" + this.mcc        + "]\n");
		sb.append("mnc:                 [" + this.mnc        + "]\n");
		sb.append("serviceProviderName: [" + this.serviceProviderName + "]\n");
		sb.append("smsc:                [" + this.smsc               + "]\n");
		
		sb.append("language:        [" + this.language + "]\n");
		sb.append("harwareId:       [" + this.hardwareId + "]\n");
		sb.append("platform:        [" + this.platform + "]\n");
		sb.append("firmwareVersion: [" + this.firmwareVersion + "]\n");
		
		sb.toString();
		Log.trace();
		
		Log.trace();
	}
	
	
	/**
	 * A null result means requestConfig failed or was not given a usable reply. A Content-Length
	 * of 0 still yields an empty array, so a ConfigResult is built from zero bytes.
	 */
	public final ConfigResult fetchConfig()
  {
		byte[] raw = requestConfig();
		ConfigResult result = null;
		
		if (raw != null) {
			result = new ConfigResult(raw);
		}
		
		return result;
	}
	

	
	/** escapeXml
   * Escapes a value before inserting it into XML; null becomes an empty string.
	 */
	private final static String escapeXml (String str)
	{
		str = (str == null) ? "" : str;
		return XmlParser.escapeXml(str);
	}
	
	/**  log2<br>
	 * Returns log2 of value<br><br>
	 *
	 * @param val: value to log
	 * @return <int> base 2 logarithm of value
	 */
	private static int log2(int val) {
		// The do-while shifts at least once, so inputs of 0 or 1 return 1. Values of 2 or more
		// return floor(log2). For example, 256 returns 8 after eight shifts, and 1000 returns 9.
		int cnt = 0;

		do {
			val = val >>> 1;
			cnt++;
		} while (val > 1);

		return cnt;
	}
	
	/**
	 * Returns the response body, or null on any failure. It only reads the fields set by the
	 * constructor, so repeated calls send the same request.
	 */
	private byte[] requestConfig() {
		byte[] data = null;
		
		// need this both to parse Response and to close Connection
		HttpConnection con = null;
		OutputStream out = null;
		InputStream in = null;
		
		try {
			// HTTP POST command (to config server):
			String url = "http://config.service.example";
			con = (HttpConnection) Connector.open(url);
			
			con.setRequestMethod("POST");
			
			// add xml as body of request
			out = con.openOutputStream();
			
			String body =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<configurationRequest version=\"1.0\" type=\"shareonline\"" +
					" xmlns=\"http://protocol.example/configuration/v/1/0\">\n" +
					"<network mcc=\"" + escapeXml(mcc) + "\" mnc=\"" + escapeXml(mnc) + "\"" +
						" smsc=\"" + escapeXml(smsc) + "\">\n" +
						"<serviceProviderName>" + escapeXml(serviceProviderName) + "</serviceProviderName>\n" +
					"</network>\n" +
					"<client>\n" +
						"<software type=\"" + escapeXml(swType) + "\" version=\"" + escapeXml(swVersion) +
								"\" id=\"" + escapeXml(swId) + "\">\n" +
							"<language>" + escapeXml(this.language) + "</language>\n" +
							"<details>\n" +
								"<detail id=\"localization_id\" value=\"" + escapeXml(swLangPack) + "\"/>\n" +
								"<detail id=\"product_config_id\" value=\"" + escapeXml(swConfig) + "\"/>\n" +
							"</details>\n" +
						"</software>\n" +
						"<hardware>\n" +
							"<identification>" + escapeXml(hardwareId) + "</identification>\n" +
							"<platform>" + escapeXml(platform) + "</platform>\n" +
							"<firmwareVersion>" + escapeXml(firmwareVersion) + "</firmwareVersion>\n" +
							"<display colors=\"" + colors + "\" height=\"" + height + "\" " +
									"width=\"" + width + "\"/>\n" +
							"<details>\n" +
								"<detail id=\"j2me_profile\" value=\"" + escapeXml(j2meProfile) + "\"/>\n" +
								"<detail id=\"j2me_config\" value=\"" + escapeXml(j2meConfig) + "\"/>\n" +
							"</details>\n" +
						"</hardware>\n" +
					"</client>\n" +
				"</configurationRequest>";
			// The body has to be written before the header and status queries below. Under MIDP
			// those queries send the request, after which the request side can no longer change.
			out.write(body.getBytes("UTF-8"));
			
			// only the size of the response is needed from the headers
			int dataLength = con.getHeaderFieldInt("Content-Length", -1);

			// Only a 200 reply that carries a Content-Length header is read. A missing header
			// yields -1 and leaves data null.
			if ((con.getResponseCode() == HttpConnection.HTTP_OK) && (dataLength >= 0)) {
				// store xml in a byte array to be parsed and stored into the respective object
				in = con.openInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int offset = 0;
				// Reads at most dataLength bytes in chunks of up to 1024, with each read capped so
				// it never passes the declared length. An early end of stream keeps what arrived:
				// for example, 3000 bytes declared but 2500 sent yields 2500 bytes.
				while (offset < dataLength) {
					int count = in.read(chunk, 0, Math.min(chunk.length, dataLength - offset));
					if (count < 0) {
						break;
					}
					buffer.write(chunk, 0, count);
					offset += count;
				}
				data = buffer.toByteArray();
			}

		} catch (IOException e) {
		} catch (Throwable t) {
		} finally {
			// close all streams . ignore errors
			try {
				// Closes input, then output, then the connection, each in its own guard so that
				// one failure does not skip the rest. data is assigned only as the last step of
				// the try, so any exception thrown before it leaves the result null.
				if (in != null) {
					in.close();
				}
			} catch (IOException e)	{
			}
			
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e)	{
			}
			
			try {
				if (con != null) {
					con.close();
				}
			} catch (IOException ioe) {
			}
		}
		
		return data;
	}
	
	/**
	 * Performs one fetch on whichever thread calls run.
	 */
	public final void run() {
		fetchConfig();
	}
}
