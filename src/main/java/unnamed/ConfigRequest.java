/*
 * Gathers device, network and application properties once at construction, then builds an XML
 * configuration request from them, sends it with POST over HTTP and turns a successful reply body
 * into a ConfigResult. The constructor fills every field that sendRequest later reads, so
 * fetchConfig works only after it has run. fetchConfig, or run on a separate thread, drives
 * sendRequest, which passes every text value through escape and uses readBody for the reply. Any
 * failure in the exchange yields null instead of an exception, so callers of fetchConfig must
 * handle a null result.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.nokia.mid.appl.shareonovi.PropertySource;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConfigRequest implements Runnable
{
    private String appVersion;
    private String swType;
    private String swId;
    private String swConfig;
    private String langPack;
    private String hardwareId;
    private String platform;
    private String firmwareVersion;
    private String language;
    private String j2meConfig;
    private String j2meProfile;
    private int screenWidth;
    private int screenHeight;
    private int colorDepth;
    private String mcc;
    private String mnc;
    private String serviceProviderName;
    private String smsc;
    private boolean preview;
    private ConfigResult response;

    {
        this.appVersion = null;
        this.swType = null;
        this.swId = null;
        this.swConfig = null;
        this.langPack = null;
        this.hardwareId = null;
        this.platform = null;
        this.firmwareVersion = null;
        this.language = null;
        this.j2meConfig = null;
        this.j2meProfile = null;
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.colorDepth = 0;
        this.mcc = null;
        this.mnc = null;
        this.serviceProviderName = null;
        this.smsc = null;
        this.preview = false;
        this.response = null;
    }

    public ConfigRequest(PropertySource props, int screenWidth, int screenHeight, int colorDepth)
    {
        this.platform = "S40";
        // Values come from the application's properties and from the platform's system properties;
        // any of them may be null, and a null value is later sent as empty text through escape.
        this.appVersion = props.getProperty("MIDlet-Version");
        String type = props.getProperty("OviInstallType");

        if (type == null)
        {
            type = "web";
        }

        this.swType = type;
        // The IMSI is sent only as an MD5 hex digest; when the property is missing the id is an
        // empty string rather than null.
        String id = System.getProperty("com.nokia.mid.imsi");

        if (id == null)
        {
            id = "";
        }
        else
        {
            id = Md5.md5Hex(id);
        }

        this.swId = id;
        this.swConfig = props.getProperty("Ovish-Product-Configuration");
        this.langPack = props.getProperty("Ovish-Language-Pack");
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Stores the bit depth, not the colour count; for example 65536 colours becomes 16, see
        // log2.
        this.colorDepth = log2(colorDepth);
        this.smsc = System.getProperty("wireless.messaging.sms.smsc");
        this.serviceProviderName = System.getProperty("com.nokia.mid.spn");
        this.language = System.getProperty("microedition.locale");
        this.j2meConfig = System.getProperty("microedition.configuration");
        this.j2meProfile = System.getProperty("microedition.profiles");
        String mccMnc = System.getProperty("com.nokia.mid.mnc");

        // Splits the combined code: the first three characters are the mcc and the rest the mnc,
        // so "24405" gives mcc "244" and mnc "05". A string of three characters leaves mnc null,
        // and one shorter than three leaves both null.
        if (mccMnc != null)
        {
            if (mccMnc.length() > 2)
            {
                this.mcc = mccMnc.substring(0, 3);
            }

            if (mccMnc.length() > 3)
            {
                this.mnc = mccMnc.substring(3);
            }
        }

        String platform = System.getProperty("microedition.platform");

        if (platform != null)
        {
            int length = platform.length();
            int slashPos = platform.indexOf("/");

            // Only a slash after the first character splits the value, so "ABC/12.3" gives
            // hardware "ABC" and firmware "12.3", while "/12.3" or a value with no slash becomes
            // the whole hardware id with an empty firmware version.
            if (slashPos > 0)
            {
                this.hardwareId = platform.substring(0, slashPos);
                this.firmwareVersion = platform.substring(slashPos + 1, length);
            }
            else
            {
                this.hardwareId = platform;
                this.firmwareVersion = "";
            }
        }

        String configurationServerMode = props.getProperty("OviConfigurationServerMode");
        // Preview mode is on only when the property equals "preview" exactly, and it adds a
        // preview detail to the request.
        this.preview = configurationServerMode == null ? false : "preview".equals(configurationServerMode);
        Log.flush();
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append("j2meConfig:  [").append(this.j2meConfig).append("]\n").toString());
        buffer.append(new StringBuffer().append("j2meProfile: [").append(this.j2meProfile).append("]\n").toString());
        buffer.append(new StringBuffer().append("swVersion:  [").append(this.appVersion).append("]\n").toString());
        buffer.append(new StringBuffer().append("swType:     [").append(this.swType).append("]\n").toString());
        buffer.append(new StringBuffer().append("swId:       [").append(this.swId).append("]\n").toString());
        buffer.append(new StringBuffer().append("swConfig:   [").append(this.swConfig).append("]\n").toString());
        buffer.append(new StringBuffer().append("swLangPack: [").append(this.langPack).append("]\n").toString());
        buffer.append(new StringBuffer().append("mcc:                 [").append(this.mcc).append("]\n").toString());
        buffer.append(new StringBuffer().append("mnc:                 [").append(this.mnc).append("]\n").toString());
        buffer.append(new StringBuffer().append("serviceProviderName: [").append(this.serviceProviderName).append("]\n").toString());
        buffer.append(new StringBuffer().append("smsc:                [").append(this.smsc).append("]\n").toString());
        buffer.append(new StringBuffer().append("language:        [").append(this.language).append("]\n").toString());
        buffer.append(new StringBuffer().append("harwareId:       [").append(this.hardwareId).append("]\n").toString());
        buffer.append(new StringBuffer().append("platform:        [").append(this.platform).append("]\n").toString());
        buffer.append(new StringBuffer().append("firmwareVersion: [").append(this.firmwareVersion).append("]\n").toString());
        buffer.toString();
        Log.flush();
        Log.flush();
    }

    public final ConfigResult fetchConfig()
    {
        // A null body from any failure in sendRequest leaves the result null rather than building
        // an empty ConfigResult.
        byte[] config = this.sendRequest();
        ConfigResult response = null;

        if (config != null)
        {
            response = new ConfigResult(config);
        }

        return response;
    }

    public final String getMcc()
    {
        return this.mcc;
    }

    public final String getLanguage()
    {
        return this.language;
    }

    private static final String escape(String elm)
    {
        // Null fields become empty attribute or element text, so the request always has every
        // element even when a property is unavailable.
        return XmlParser.escapeXml(elm == null ? "" : elm);
    }

    /**
     * Counts right shifts until the value drops to 1 or below, which is floor(log2) for values of
     * 2 and up: 256 gives 8 and 1000 gives 9. The do loop shifts at least once, so 0 and 1 both
     * give 1.
     */
    private static int log2(int val)
    {
        int log2 = 0;
        int t = val;

        do
        {
            t = t >>> 1;
            ++log2;
        }
        while (t > 1);

        return log2;
    }

    private byte[] sendRequest()
    {
        HttpConnection connection = null;
        byte[] response = null;
        OutputStream out = null;
        InputStream in = null;

        try
        {
            connection = (HttpConnection)Connector.open("http://config.example");
            connection.setRequestMethod("POST");
            out = connection.openOutputStream();
            // Numeric display fields are written without escaping, while every text field goes
            // through escape. The preview details element is added only when preview is set.
            String request = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configurationRequest version=\"1.0\" type=\"shareonline\" xmlns=\"http://ns.example/protocol/configuration/v/1/0\">\n<network mcc=\"").append(escape(this.mcc)).append("\" mnc=\"").append(escape(this.mnc)).append("\" smsc=\"").append(escape(this.smsc)).append("\">\n").append("<serviceProviderName>").append(escape(this.serviceProviderName)).append("</serviceProviderName>\n").append("</network>\n").append("<client>\n").append("<software type=\"").append(escape(this.swType)).append("\" version=\"").append(escape(this.appVersion)).append("\" id=\"").append(escape(this.swId)).append("\">\n").append("<language>").append(escape(this.language)).append("</language>\n").append("<details>\n").append("<detail id=\"localization_id\" value=\"").append(escape(this.langPack)).append("\"/>\n").append("<detail id=\"product_config_id\" value=\"").append(escape(this.swConfig)).append("\"/>\n").append("</details>\n").append("</software>\n").append("<hardware>\n").append("<identification>").append(escape(this.hardwareId)).append("</identification>\n").append("<platform>").append(escape(this.platform)).append("</platform>\n").append("<firmwareVersion>").append(escape(this.firmwareVersion)).append("</firmwareVersion>\n").append("<display colors=\"").append(this.colorDepth).append("\" height=\"").append(this.screenHeight).append("\" ").append("width=\"").append(this.screenWidth).append("\"/>\n").append("<details>\n").append("<detail id=\"j2me_profile\" value=\"").append(escape(this.j2meProfile)).append("\"/>\n").append("<detail id=\"j2me_config\" value=\"").append(escape(this.j2meConfig)).append("\"/>\n").append("</details>\n").append("</hardware>\n").append("</client>\n").append(this.preview ? "<details><detail id=\"preview\" value=\"true\"/></details>\n" : "").append("</configurationRequest>").toString();

            out.write(request.getBytes("UTF-8"));
            // A missing Content-Length gives -1, which skips reading the body and makes the result
            // null even on HTTP 200.
            int respLen = connection.getHeaderFieldInt("Content-Length", -1);

            if (connection.getResponseCode() == HttpConnection.HTTP_OK)
            {
                if (respLen >= 0)
                {
                    in = connection.openInputStream();
                    response = readBody(in, respLen);
                }
            }
        }
        catch (IOException e)
        {
        }
        catch (Throwable e)
        {
        }
        finally
        {
            // Each resource is closed in its own try, so a failure closing one still lets the
            // others close.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        return response;
    }

    /**
     * Reads at most length bytes in chunks of up to 1024, since read may return fewer bytes than
     * asked. For length 2500 and full reads it takes 1024, 1024, then 452; if the stream ends
     * early the loop stops and the shorter body is returned. A length of 0 returns an empty array.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int remaining = length;

        while (remaining > 0)
        {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));

            if (n < 0)
            {
                break;
            }

            body.write(chunk, 0, n);
            remaining -= n;
        }

        return body.toByteArray();
    }

    public final void run()
    {
        // The fetched ConfigResult is dropped here; a caller that needs the result has to call
        // fetchConfig directly.
        this.fetchConfig();
    }
}
