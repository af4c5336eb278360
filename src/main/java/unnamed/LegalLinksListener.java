/*
 * Collects the terms of service and privacy policy links from parsed elements. When parsing ends,
 * it reports them, or an error code, to an AccountResponseListener.
 */
package unnamed;

/**
 * Receives the terms of service and privacy policy links
 */
public final class LegalLinksListener implements ElementHandler
{
	private String tosUrl;
	private String privacyPolicyUrl;
	private AccountResponseListener listener;
	/**
	 * -1 means no error was seen, and onParsed picks its callback on this value.
	 */
	private int errorCode = -1;
	
	public LegalLinksListener(AccountResponseListener listener)
	{
		this.listener = listener;
	}
	
	public final void onElement(String fieldName, String fieldValue)
	{
		if (fieldName.equals("tosUrl"))
		{
			tosUrl = fieldValue;
		}
		if (fieldName.equals("privacyPolicyUrl"))
		{
			privacyPolicyUrl = fieldValue;
		}
		// Only the value notAuthorized is mapped, to code 3. Any other errorCode value leaves the
		// links path in place.
		if (fieldName.equals("errorCode") && fieldValue.equals("notAuthorized")) errorCode = 3;
	}
	
	public final void onParsed()
	{
		if (errorCode == -1) listener.onLegalLinks(tosUrl, privacyPolicyUrl);
		else listener.onError(errorCode);
	}
	
	public final void onParseFailed()
	{
		listener.onError(0);
	}
}
