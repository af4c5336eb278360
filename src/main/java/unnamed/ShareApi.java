package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.nokia.mid.appl.shareonovi.OviShareController;
import com.nokia.mid.appl.shareonovi.PropertySource;

/**
 * Builds OAuth 1.0 signed REST requests against OviShareController.baseUrl and hands each one to
 * an HttpRequest.
 */
public final class ShareApi extends TaskManager {

	private boolean unused;
	private static ObjectComparer listener;
	private int uploadMode;
	private PropertySource config;

	static {
		listener = new StringComparator();
	}

	public ShareApi(ViewCallbacks sink, PropertySource config) {
		super(sink);
		unused = false;
		uploadMode = 3;
		this.config = null;
		this.config = config;
		// Runs after config is assigned because detectUploadMode reads it.
		uploadMode = detectUploadMode();
	}

	// 2 = chunked upload, 3 = default upload
	public final int detectUploadMode() {
		int uploadMode = 3;
		// A missing property or any other value keeps mode 3.
		String val = config.getProperty("OviUploadMode");
		if (val != null && val.equals("HTTP_MODE_CHUNKED")) {
			uploadMode = 2;
		}
		return uploadMode;
	}

	/**
	 * Always uses plain http. The path is appended as-is, so callers must URL-encode their own
	 * segments.
	 */
	private static String buildUrl(String path) {
		return (new StringBuffer()).append("http://")
				.append(OviShareController.baseUrl).append(path).toString();
	}

	/**
	 * Joins UTF-8 URL-encoded key=value pairs with "&" in Hashtable enumeration order. An empty
	 * table gives an empty string. All values must be Strings.
	 */
	private static String encodeParams(Hashtable hashtable) {
		String s = "&";
		Hashtable hashtable1 = hashtable;

		Hashtable hashtable3 = hashtable1;
		Enumeration enumeration = hashtable1.keys();
		String as[] = new String[hashtable1.size()];
		int j = 0;
		while (enumeration.hasMoreElements()) {
			as[j++] = (String) enumeration.nextElement();
		}
		String s1 = "";
		for (int l = 0; l < as.length; l++) {
			if (l > 0) {
				s1 = (new StringBuffer()).append(s1).append(s).toString();
			}
			s1 = (new StringBuffer()).append(s1)
					.append(ObjectList.urlEncode(as[l], "utf-8")).append("=")
					.append(ObjectList.urlEncode((String) hashtable3.get(as[l]), "utf-8"))
					.toString();
		}

		return s1;
	}

	public final void onMessage(String s, String s1, String s2) {
		Log.trace();
		// The comment goes in the POST body. The signature is built with null params, so the body
		// fields are not part of what is signed.
		CodecHelper codecHelper = new CodecHelper(new CommentPostHandler(owner));
		Hashtable hashtable = new Hashtable();
		hashtable.put("comment", s);
		String s3 = buildUrl((new StringBuffer()).append("channels/")
				.append(ObjectList.urlEncode(s1, "utf-8")).append("/media/")
				.append(ObjectList.urlEncode(s2, "utf-8")).append("/comments")
				.toString());
		String content = encodeParams(hashtable);

		HttpRequest httpRequest = new HttpRequest(this, s3,
				content.getBytes(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(
				(Hashtable) null, "POST", s3).toString());
		httpRequest.start3(true);
		Log.trace();
	}

	/**
	 * Sends a GET carrying verb=DELETE in the query with overrideVerb set. It signs that same
	 * table with GET, so the signed method and query match what is sent.
	 */
	public final void onError(String s) {
		CodecHelper codecHelper = new CodecHelper(new CommentDeleteHandler(owner));
		Hashtable hashtable = new Hashtable();
		hashtable.put("verb", "DELETE");
		String s1 = buildUrl((new StringBuffer()).append("comments/")
				.append(ObjectList.urlEncode(s, "utf-8")).toString());
		String s2 = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();

		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(s1).append(s2).toString(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", s1).toString());
		httpRequest.overrideVerb = true;
		httpRequest.start3(true);
	}

	/**
	 * Requests binary s at size i, adding square=1 only when flag is set.
	 */
	public final void onStart(ImageCache target, String s, int i, boolean flag, String s1) {
		MultipartParser multipartParser = new MultipartParser(owner, target,
				s1);
		Hashtable hashtable = new Hashtable();
		hashtable.put("size", String.valueOf(i));
		if (flag) {
			hashtable.put("square", "1");
		}
		String s2 = buildUrl((new StringBuffer()).append("binary/").append(s)
				.toString());
		String s3 = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();

		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(s2).append(s3).toString(), multipartParser);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", s2).toString());
		// The parser is given its request before start, so it already holds it when the response
		// arrives.
		multipartParser.setTask(httpRequest);
		httpRequest.start();
	}

	public final void onFinish() {
		AuthSession session = AuthSession.getInstance();
		session.login();
	}

	public final void onWarning(String s) {
		new StringBuffer("Token status: ")
				.append(AuthSession.getInstance().getTokenStatus()).toString();
		Log.trace();

		CodecHelper codecHelper = new CodecHelper(new ChannelListHandler(owner));
		String s1 = buildUrl((new StringBuffer()).append("members/")
				.append(ObjectList.urlEncode(s, "utf-8"))
				.append("/contributablechannels").toString());

		HttpRequest httpRequest = new HttpRequest(this, s1, codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(
				(Hashtable) null, "GET", s1).toString());
		httpRequest.start();
	}

	public final void onProgress(String s, int i) {
		CodecHelper codecHelper = new CodecHelper(
				new CommentCollector(owner, i));
		Hashtable hashtable = new Hashtable();
		// A count of zero or less falls back to 10; page is always 1.
		if (i > 0) {
			hashtable.put("count", (new StringBuffer()).append("").append(i)
					.toString());
		} else {
			hashtable.put("count", "10");
		}
		hashtable.put("page", "1");
		String s2 = buildUrl((new StringBuffer()).append(s)
				.append("/comments").toString());
		String s3 = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();

		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(s2).append(s3).toString(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", s2).toString());
		httpRequest.start();
	}

	public final void onRange(String path, int i, int j) {
		new StringBuffer("Token status: ")
				.append(AuthSession.getInstance().getTokenStatus()).toString();
		Log.trace();

		MediaHandler mediaHandler = new MediaHandler(owner, 12);
		CodecHelper codecHelper = new CodecHelper(
				mediaHandler);
		Hashtable hashtable = new Hashtable();
		// Page size 12 matches the 12 passed to MediaHandler; j selects the page.
		hashtable.put("count", String.valueOf(12));
		hashtable.put("page", String.valueOf(j));
		hashtable.put("size", "thumbnail");
		String s3 = buildUrl(path);
		String s5 = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();
		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(s3).append(s5).toString(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", s3).toString());

		// Set before start so the handler holds the request before the response arrives.
		mediaHandler.state = httpRequest;
		httpRequest.start();
	}

	public final void onPause() {
		AuthSession session = AuthSession.getInstance();
		session.showPrivacyPolicy();
	}

	public final void onResume() {
		AuthSession session = AuthSession.getInstance();
		session.showTerms();
	}

	public final void onStatus(String s, String s1) {
		AuthSession session = AuthSession.getInstance();
		session.setCredentials(s, s1);
	}

	public final void onDetails(String s, String s1, String s2, String s3,
			String s4, String s5, boolean flag) {
		AuthSession session = AuthSession.getInstance();
		session.registerUser(s, s1, s4, s5, s3, s2, flag);
	}

	/**
	 * Title is always empty. Mode 2 uploads chunked and every other mode uploads in one piece.
	 * Form fields are left out of the signature.
	 */
	public final void onNotice(String target, String s, String s1) {
		CodecHelper codecHelper = new CodecHelper(new UploadHandler(owner));
		Hashtable hashtable = new Hashtable();
		hashtable.put("title", "");
		hashtable.put("description", XmlParser.escapeXml(s));
		switch (uploadMode) {
		case 3:
		default:
			String s2 = buildUrl((new StringBuffer()).append("channels/")
					.append(ObjectList.urlEncode(target, "utf-8"))
					.append("/media").toString());
			HttpFileUploadRequest httpFileUploadRequest = new HttpFileUploadRequest(
					this, s2, hashtable, s1, codecHelper);
			httpFileUploadRequest.addHeader("Authorization", buildOAuthHeader(
					(Hashtable) null, "POST", s2).toString());
			httpFileUploadRequest.chunked = false;
			httpFileUploadRequest.start4();
			break;

		case 2:
			String s1_ = buildUrl((new StringBuffer()).append("channels/")
					.append(ObjectList.urlEncode(target, "utf-8"))
					.append("/media").toString());
			HttpFileUploadRequest httpFileUploadRequest_ = new HttpFileUploadRequest(
					this, s1_, hashtable, s1, codecHelper);
			httpFileUploadRequest_.addHeader("Authorization", buildOAuthHeader(
					(Hashtable) null, "POST", s1_).toString());
			httpFileUploadRequest_.chunked = true;
			httpFileUploadRequest_.start4();
			break;
		}
	}

	public final void notifyIdle() {
		Log.trace();
		super.notifyIdle();
		Log.trace();
	}

	public final void resetOwner() {
		Log.trace();
		super.resetOwner();
		Log.trace();
	}

	public final void checkTask(TimedTask timedtask) {
		Log.trace();
		super.checkTask(timedtask);
		Log.trace();
	}

	public final void processTasks() {
		Log.trace();
		Log.trace();
	}

	/**
	 * 0x3200000 is 52,428,800. In mode 3 this returns two thirds of free memory up to that cap;
	 * for example, 30,000,000 free gives 20,000,000. Under 1000 free bytes, or in any other mode,
	 * it returns the cap.
	 */
	public final long getMaxDelay() {
		if (uploadMode != 3) {
			return 0x3200000L;
		}
		long l = Runtime.getRuntime().freeMemory();
		if (l < 1000L) {
			return 0x3200000L;
		}
		return Math.min(2L * l / 3L, 0x3200000L);
	}

	/**
	 * Signs with HMAC-SHA1 using the key "encodedClientSecret&encodedTokenSecret". The extra
	 * params in hashtable go into the signature base only, never into the header.
	 */
	private StringBuffer buildOAuthHeader(Hashtable hashtable,
			String s, String s1) {
		Hashtable params = new Hashtable(6);

		params.put("oauth_consumer_key", FormParamTable.encode(
				AuthSession.getInstance().getClientId(), false));
		params.put("oauth_nonce", FormParamTable
				.encode(CodecHelper.randomBase64(20, 20), false));
		// The timestamp is corrected by the session's clock offset.
		params.put("oauth_timestamp", FormParamTable
				.encode(CodecHelper.elapsedSeconds(AuthSession.getInstance()
						.getClockOffset()), false));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_token", FormParamTable.encode(AuthSession
				.getInstance().getToken().getValue(), false));
		params.put("oauth_version", "1.0");

		String s2 = UrlSigner.buildSignedQuery(s, s1, params, hashtable);
		String s4 = FormParamTable.encode(AuthSession.getInstance()
				.getClientSecret(), false);
		String s5 = (new StringBuffer()).append(s4).append("&").toString();
		s4 = FormParamTable.encode(AuthSession
				.getInstance().getToken().getSecret(), false);
		s5 = (new StringBuffer()).append(s5).append(s4).toString();
		(new StringBuffer())
				.append("RESTNetwork authentication - signing key ")
				.append(s5).toString();
		Log.trace();
		(new StringBuffer())
				.append("RESTNetwork authentication - Signature base str: ")
				.append(s2).toString();
		Log.trace();
		s4 = UrlSigner.encryptString(s2, s5);
		String s3 = s4;

		// Added after the base string is built, so the signature never signs itself.
		params.put("oauth_signature", FormParamTable.encode(s3, false));
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("OAuth realm=\"");
		stringbuffer.append("https://accounts.vendor.example");
		stringbuffer.append("\"");

		Enumeration enumeration = params.keys();
		Vector vector = new Vector();
		while (enumeration.hasMoreElements()) {
			vector.addElement(new String((String) enumeration.nextElement()));
		}
		// Sorting the keys fixes the order of the header fields.
		UrlSigner.sortPairs(vector, new ErrorText(this));
		for (int i = 0; i < vector.size(); i++) {
			String s10 = (String) vector.elementAt(i);
			stringbuffer.append(", ");
			stringbuffer.append(s10);
			stringbuffer.append("=\"");
			stringbuffer.append(params.get(s10));
			stringbuffer.append("\"");
			(new StringBuffer())
					.append(s10)
					.append(": ")
					.append(params.get(s10)).toString();
			Log.trace();
		}

		return stringbuffer;
	}

}
