/*
 * Collects device, network and application details once in the constructor. It then posts them
 * over HTTP as a configuration request XML document and wraps the reply in a
 * ConfigurationResponse. fetchConfig is the entry point: it calls postRequest, which builds the
 * XML from the stored fields, writes it and reads back a body bounded by Content-Length. run lets
 * the same fetch happen on another thread. The constructor sets every field and later code only
 * reads them, so each fetch sends the same data.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.OviBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConfigurationRequest implements Runnable
{
    private String swVersion;
    private String swType;
    private String swId;
    private String swConfig;
    private String swLangPack;

    private String hardwareId;
    private String platform;
    private String firmwareVersion;
    private String language;
    private String j2meConfig;
    private String j2meProfile;
    private int displayWidth;
    private int displayHeight;
    /**
     * Holds floorLog2 of the colour count passed in, not the count itself; for example, 256
     * colours are stored as 8.
     */
    private int displayColors;

    private String mcc;
    private String mnc;
    private String serviceProviderName;
    private String smsc;

    private boolean previewMode;
    private RequestTask pendingRequest;

    // _______________________________________________________________________

    public ConfigurationRequest( final OviBase midlet,
                                 final int width, final int height, final int colors )
    {
        this.platform = "S40";
        this.previewMode = false;
        this.pendingRequest = null;

        this.swVersion = "MIDlet-Version";
        // The field first holds the application property key and is then overwritten with that
        // key's value, which is null when the property is absent.
        this.swVersion = midlet.getAppProperty( swVersion );
        this.swType = "OviInstallType";
        String sw_type = midlet.getAppProperty( swType );
        // A missing install type is sent as web.
        this.swType = ( sw_type == null )? "web": sw_type;

        String imsi = System.getProperty( "com.nokia.mid.imsi" );
        // Without an IMSI the id is sent as an empty string; otherwise it is the ImsiEncoder form
        // of the IMSI.
        this.swId = ( imsi == null )? "": ImsiEncoder.encode( imsi );

        this.swConfig = "Ovish-Product-Configuration";
        this.swConfig = midlet.getAppProperty( swConfig );

        this.swLangPack = "Ovish-Language-Pack";
        this.swLangPack = midlet.getAppProperty( swLangPack );

        this.displayWidth = width;
        this.displayHeight = height;
        this.displayColors = floorLog2( colors );
        this.smsc = System.getProperty( "wireless.messaging.sms.smsc" );
        this.serviceProviderName = System.getProperty( "com.nokia.mid.spn" );
        this.language = System.getProperty( "microedition.locale" );
        this.j2meConfig = System.getProperty( "microedition.configuration" );
        this.j2meProfile = System.getProperty( "microedition.profiles" );

        // The property holds the MCC and MNC run together. For 24405, mcc becomes 244 and mnc
        // becomes 05. With exactly three characters only mcc is set, and with fewer than three
        // both stay null.
        String mccMnc = System.getProperty( "com.nokia.mid.mnc" );
        this.mcc = this.mnc = null;
        if( mccMnc != null ) {
            if( mccMnc.length() > 2 )
                mcc = mccMnc.substring( 0, 3 );
            if( mccMnc.length() > 3 )
                mnc = mccMnc.substring( 3 );
        }

        String platformProperty = System.getProperty( "microedition.platform" );
        this.hardwareId = this.firmwareVersion = null;
        if( platformProperty != null )
        {
            final int length = platformProperty.length();
            int separator_idx;
            // Splits at the first slash only when that slash is past index 0. X/1.0 gives
            // hardwareId X and firmwareVersion 1.0. A value with no slash, or one that starts with
            // a slash, becomes hardwareId whole with an empty firmwareVersion.
            if(( separator_idx = platformProperty.indexOf( "/" )) > 0 )
            {
                this.hardwareId = platformProperty.substring( 0, separator_idx );
                this.firmwareVersion = platformProperty.substring( separator_idx + 1, length );
            }
            else
            {
                this.hardwareId = platformProperty;
                this.firmwareVersion = "";
            }
        }

        String oviConfigurationServerMode = midlet.getAppProperty( "OviConfigurationServerMode" );
        // Preview mode is on only when the property is exactly preview; a missing or different
        // value turns it off.
        this.previewMode = ( null == oviConfigurationServerMode )? false: "preview".equals( oviConfigurationServerMode );

        Log.trace();
        final StringBuffer traceConfigText = new StringBuffer();
        traceConfigText.append( "j2meConfig:  [" + this.j2meConfig + "]\n" );
        traceConfigText.append( "j2meProfile: [" + this.j2meProfile + "]\n" );
        traceConfigText.append( "swVersion:  [" + this.swVersion + "]\n" );
        traceConfigText.append( "swType:     [" + this.swType + "]\n" );
        traceConfigText.append( "swId:       [" + this.swId + "]\n" );
        traceConfigText.append( "swConfig:   [" + this.swConfig + "]\n" );
        traceConfigText.append( "swLangPack: [" + this.swLangPack + "]\n" );

        traceConfigText.append( "mcc:                 [" + this.mcc + "]\n" );
        traceConfigText.append( "mnc:                 [" + this.mnc + "]\n" );
        traceConfigText.append( "serviceProviderName: [" + this.serviceProviderName + "]\n" );
        traceConfigText.append( "smsc:                [" + this.smsc + "]\n" );
        traceConfigText.append( "language:        [" + this.language + "]\n" );
        traceConfigText.append( "harwareId:       [" + this.hardwareId + "]\n" );
        traceConfigText.append( "platform:        [" + this.platform + "]\n" );
        traceConfigText.append( "firmwareVersion: [" + this.firmwareVersion + "]\n" );
        traceConfigText.toString();
        Log.trace();
        Log.trace();
    } // ~ConfigurationRequest()

    // _______________________________________________________________________

    /**
     * Returns ConfigurationResponse with appropriate data.
     * Returns null when request failed.
     */
    public final ConfigurationResponse fetchConfig()
    {
        // A null from postRequest, which means the request failed, is returned as null.
        ConfigurationResponse data = null;
        byte[] response = postRequest();
        if( response != null )
        {
            data = new ConfigurationResponse( response );
        }
        return data;

    } // ~fetchConfig()

    // _______________________________________________________________________

    private static final String escapeXml( final String notEscaped )
    {
        String value = notEscaped;
        // Null fields are sent as empty text rather than left out, so every element and attribute
        // of the template is present in the request.
        if( value == null ) value = "";
        return StringEscaper.escape( value );
    } // ~escapeXml()

    // _______________________________________________________________________

    private static int floorLog2( final int n )
    {
        // Counts halvings until the value is 1 or less, taking at least one step. 256 goes through
        // 128, 64, 32, 16, 8, 4, 2, 1 and returns 8; 65536 returns 16.
        int logN = 0;
        int powerN = n;
        do {
            logN++;
            powerN >>>= 1;
        } while( powerN > 1 );
        return logN;
    } // ~floorLog2()

    // _______________________________________________________________________

    private byte[] postRequest()
    {
        HttpConnection connection = null;
        byte[] data = null;
        OutputStream dataOutputStream = null;
        InputStream is = null;
        int bytesRead, totalBytesRead, dataLength;

        try {
            final String urlString = "http://config.example";

            connection = (HttpConnection) Connector.open( urlString );
            connection.setRequestMethod( HttpConnection.POST );
            dataOutputStream = connection.openOutputStream();

            // Only the string fields pass through escapeXml; the three display numbers are
            // inserted as decimal integers. The preview details element is added only in preview
            // mode.
            final String request =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<configurationRequest version=\"1.0\" type=\"shareonline\" xmlns=\"http://vendor.example/protocol/configuration/v/1/0\">\n" +
                "<network mcc=\"" + escapeXml( mcc ) + "\" mnc=\"" + escapeXml( mnc ) + "\" smsc=\"" + escapeXml( smsc ) + "\">\n" +
                "<serviceProviderName>" + escapeXml( serviceProviderName ) + "</serviceProviderName>\n" +
                "</network>\n" +
                "<client>\n" +
                "<software type=\"" + escapeXml( swType ) + "\" version=\"" + escapeXml( swVersion ) + "\" id=\"" + escapeXml( swId ) + "\">\n" +
                "<language>" + escapeXml( language ) + "</language>\n" +
                "<details>\n" +
                "<detail id=\"localization_id\" value=\"" + escapeXml( swLangPack ) + "\"/>\n" +
                "<detail id=\"product_config_id\" value=\"" + escapeXml( swConfig ) + "\"/>\n" +
                "</details>\n" +
                "</software>\n" +
                "<hardware>\n" +
                "<identification>" + escapeXml( hardwareId ) + "</identification>\n" +
                "<platform>" + escapeXml( platform ) + "</platform>\n" +
                "<firmwareVersion>" + escapeXml( firmwareVersion ) + "</firmwareVersion>\n" +
                "<display colors=\"" + displayColors + "\" height=\"" + displayHeight + "\" " + "width=\"" + displayWidth + "\"/>\n" +
                "<details>\n" +
                "<detail id=\"j2me_profile\" value=\"" + escapeXml( j2meProfile ) + "\"/>\n" +
                "<detail id=\"j2me_config\" value=\"" + escapeXml( j2meConfig ) + "\"/>\n" +
                "</details>\n" +
                "</hardware>\n" +
                "</client>\n" +
                (previewMode? "<details><detail id=\"preview\" value=\"true\"/></details>\n" : "") +
                "</configurationRequest>";
            // Encoding as UTF-8 matches the encoding declared in the XML prolog.
            final byte[] bytes = request.getBytes( "UTF-8" );

            // Asking for a header or the response code sends the request, so the body has to be
            // written before them.
            dataOutputStream.write( bytes );

            // -1 stands for a missing Content-Length header; a reply without that header is
            // treated as a failure, and null is returned.
            dataLength = connection.getHeaderFieldInt( "Content-Length", -1 );
            if( connection.getResponseCode() == HttpConnection.HTTP_OK && dataLength >= 0 ) {
                is = connection.openInputStream();
                // the body grows with the bytes actually received; a single read may return only part of it
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] chunk = new byte[ 1024 ];
                totalBytesRead = 0;
                // Reads at most Content-Length bytes in chunks of up to 1024 and stops early if
                // the stream ends. With Content-Length 2500 the reads ask for 1024, 1024 and 452.
                // A Content-Length of 0 gives an empty array, not null.
                while( totalBytesRead < dataLength
                        && ( bytesRead = is.read( chunk, 0, Math.min( chunk.length, dataLength - totalBytesRead ))) != -1 ) {
                    body.write( chunk, 0, bytesRead );
                    totalBytesRead += bytesRead;
                }
                data = body.toByteArray();

            } // if:

        } catch( IOException ioe ) {
        } catch( Throwable error ) {
        } finally {
            // Any exception, I/O or otherwise, is swallowed and leaves data null. The input
            // stream, the output stream and the connection are each closed on their own, so a
            // failing close does not skip the others.
            try{ if( is != null ) is.close(); } catch( IOException ioe ) {}
            try{ if( dataOutputStream != null ) dataOutputStream.close(); } catch( IOException ioe ) {}
            try{ if( connection != null ) connection.close(); } catch( IOException ioe ) {}
        }

        return data;
    } // ~postRequest()

    // __________________________________________

    public final void run() {
        // Lets the request run on a separate thread; it performs the same fetch as fetchConfig.
        fetchConfig();
    }
}
