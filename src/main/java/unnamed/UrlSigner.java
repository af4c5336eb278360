package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Builds the OAuth signature base string of a request and signs it.
 * Instances compare strings.
 */

public class UrlSigner implements ObjectComparer {

	UrlSigner(Object owner) { }

	private UrlSigner() { }

	public static String buildSignatureBase(String httpMethod, String oauthUrl, Hashtable oauthParams, Hashtable extraParams)
    {
		//1) the HTTP Method in upper case
        String httpMethodUpper = httpMethod.toUpperCase();

		//2) A list of all parameters sorted alphabetically and separated by & org their URL encoded values

        Vector allParams = new Vector();

        if ( extraParams != null )
        {
			collectPairs( extraParams, allParams );
			encodePairs( allParams );
		}
		collectPairs( oauthParams, allParams );
		sort( allParams, new StringArrayComparator() );

         //now make the query string
        final char AND = '&';
        StringBuffer query = new StringBuffer();
        int stop = allParams.size();
		for( int i = 0; i < stop; ++i ) {
			String[] pair = (String[]) allParams.elementAt(i);
            query.append(pair[0]);
            query.append('=');
            query.append(pair[1]);
            if (i < (stop -1)) {
                query.append(AND);
            }
		}

    	//3) the URL encoded URL (< scheme >://< authority >< path >)

		final String urlEncodedUrl = FormParamTable.encode( oauthUrl, false );
    	//4)all URL encoded query parameters

        final String queryString = query.toString();
        final String queryStringUrlEncoded = FormParamTable.encode( queryString, false );

    	//5) All this is appended with & and appropriately URL encoded
    	final String result =
    		new StringBuffer()
    			.append(httpMethodUpper)
    			.append(AND)
    			.append(urlEncodedUrl)
    			.append(AND)
    			.append(queryStringUrlEncoded)
    			.toString();

    	return result;

    }


    public static String hmacSha1Base64(String text, String key) {

    	String result = "";
        final HMac mac = new HMac(
                                new SHA1Digest());

        final byte          out[] = new byte[mac.getMacSize()];

        final byte[] bytes = text.getBytes();
        mac.init(new KeyParameter(key.getBytes()));
        mac.update(bytes, 0, bytes.length);
        mac.doFinal(out, 0);
        result = new String(CodecHelper.base64Encode(out));
        return result;
    }

    /**
     * URL-encodes every element of each pair in the Vector
     */
    private static void encodePairs( Vector pairs )
    {
    	for( int i = 0; i < pairs.size(); ++i )
    	{
    		String[] pair = (String[]) pairs.elementAt( i );
    		for( int j = 0; j < pair.length; ++j )
    			pair[j] = FormParamTable.encode( pair[j], false);
    	}
    }

    private static void collectPairs( Hashtable table, Vector pairs )
    {
        if( table != null )
        {
	        Enumeration keys = table.keys();
	        while( keys.hasMoreElements() )
	        {
	            String key = (String) keys.nextElement();
	            String item = (String) table.get( key );
	            String[] pair = { key, item };
	            pairs.addElement( pair );
	        }
	   }
    }

	public final int compare(Object o1, Object o2) {
	    return ((String) o1).compareTo((String) o2);
	}
	
    /**
     * Sorts the pairs in place with an insertion sort.
     */
    public static void sort( Vector pairs, ObjectComparer comp )
    {
    	Object tmp;
    	int i, j;
    	int stop = pairs.size();

    	for( i = 1; i <= stop-1; i++ )
    	{
    		tmp = pairs.elementAt( i );
    		j = i - 1;
    		while(j >= 0 && comp.compare( tmp, pairs.elementAt(j) ) < 0)
    		{
    			pairs.setElementAt( pairs.elementAt(j), j+1 );
    			--j;
    		}
    		pairs.setElementAt( tmp, j+1 );
    	}
    }
}
