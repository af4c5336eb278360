/*
 * Builds and starts the HTTP requests for a media-sharing REST service: posting, deleting and
 * listing comments, listing channels and media, fetching image binaries and uploading files. Each
 * request method builds a URL from the controller's base URL and encodes its parameters. It then
 * adds an OAuth 1.0 HMAC-SHA1 Authorization header from buildOAuthHeader, attaches a response
 * handler that reports to the shared view, and starts the request. Account actions are forwarded
 * to the AuthSession singleton, which also supplies the client and token credentials used for
 * signing. The upload mode, read from the config at construction, selects chunked or plain uploads
 * and sets the upload size limit.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.nokia.mid.appl.shareonovi.OviShareController;
import com.nokia.mid.appl.shareonovi.PropertySource;

public final class ShareApi extends TaskManager {

	private boolean unused;
	private static ObjectComparer comparator;
	/**
	 * 3 for plain uploads and 2 for chunked ones; it is set once in the constructor.
	 */
	private int uploadMode;
	private PropertySource config;

	static {
		comparator = new StringComparator();
	}

	public ShareApi(ViewCallbacks view, PropertySource config) {
		super(view);
		unused = false;
		uploadMode = 3;
		this.config = null;
		this.config = config;
		// config must be assigned before this call, because detectUploadMode reads it.
		uploadMode = detectUploadMode();
	}

	// 2 = chunked upload, 3 = default upload
	public final int detectUploadMode() {
		int uploadMode = 3;
		String val = config.getProperty("OviUploadMode");
		// Only the exact value HTTP_MODE_CHUNKED selects 2; a missing property or any other value
		// keeps 3.
		if (val != null && val.equals("HTTP_MODE_CHUNKED")) {
			uploadMode = 2;
		}
		return uploadMode;
	}

	private static String buildUrl(String path) {
		// path is appended straight after the base URL with no separator, and the scheme is always
		// http.
		return (new StringBuffer()).append("http://")
				.append(OviShareController.baseUrl).append(path).toString();
	}

	/**
	 * Keys and values are UTF-8 URL-encoded and joined with & in Hashtable enumeration order,
	 * which is unsorted. Values must be Strings, and an empty table gives an empty string;
	 * {count=10} gives count=10.
	 */
	private static String encodeParams(Hashtable params) {
		String separator = "&";
		Enumeration enumeration = params.keys();
		String keys[] = new String[params.size()];
		int j = 0;
		while (enumeration.hasMoreElements()) {
			keys[j++] = (String) enumeration.nextElement();
		}
		String query = "";
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				query = (new StringBuffer()).append(query).append(separator).toString();
			}
			query = (new StringBuffer()).append(query)
					.append(ObjectList.urlEncode(keys[i], "utf-8")).append("=")
					.append(ObjectList.urlEncode((String) params.get(keys[i]), "utf-8"))
					.toString();
		}

		return query;
	}

	public final void postComment(String comment, String channel, String media) {
		Log.trace();
		CodecHelper codecHelper = new CodecHelper(new CommentPostHandler(view));
		Hashtable hashtable = new Hashtable();
		hashtable.put("comment", comment);
		String url = buildUrl((new StringBuffer()).append("channels/")
				.append(ObjectList.urlEncode(channel, "utf-8")).append("/media/")
				.append(ObjectList.urlEncode(media, "utf-8")).append("/comments")
				.toString());
		// The comment travels in the POST body and the header is signed with no extra params, so
		// the body is not part of the signature.
		String content = encodeParams(hashtable);

		HttpRequest httpRequest = new HttpRequest(this, url,
				content.getBytes(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(
				null, "POST", url).toString());
		httpRequest.start(true);
		Log.trace();
	}

	public final void deleteComment(String commentId) {
		CodecHelper codecHelper = new CodecHelper(new CommentDeleteHandler(view));
		Hashtable hashtable = new Hashtable();
		// The delete is sent as a GET with verb=DELETE in the query. The signature covers method
		// GET, the URL without its query, and the verb parameter.
		hashtable.put("verb", "DELETE");
		String url = buildUrl((new StringBuffer()).append("comments/")
				.append(ObjectList.urlEncode(commentId, "utf-8")).toString());
		String query = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();

		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(url).append(query).toString(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", url).toString());
		httpRequest.overrideVerb = true;
		httpRequest.start(true);
	}

	/**
	 * Requests the binaries of ids at the given size into cache, adding square=1 only when square
	 * is set.
	 */
	public final void fetchBinary(ImageCache cache, String ids, int size, boolean square, String keyPrefix) {
		MultipartParser multipartParser = new MultipartParser(view, cache,
				keyPrefix);
		Hashtable hashtable = new Hashtable();
		// The same table feeds both the query and the signature base, so the signed params match
		// the sent ones.
		hashtable.put("size", String.valueOf(size));
		if (square) {
			hashtable.put("square", "1");
		}
		// ids is appended without URL encoding, unlike the path parts in the other requests.
		String url = buildUrl((new StringBuffer()).append("binary/").append(ids)
				.toString());
		String query = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();

		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(url).append(query).toString(), multipartParser);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", url).toString());
		// The parser is given the request before the request starts.
		multipartParser.setTask(httpRequest);
		httpRequest.start();
	}

	public final void requestCaptcha() {
		AuthSession session = AuthSession.getInstance();
		session.requestCaptcha();
	}

	public final void listChannels(String member) {
		new StringBuffer("Token status: ")
				.append(AuthSession.getInstance().getTokenStatus()).toString();
		Log.trace();

		CodecHelper codecHelper = new CodecHelper(new ChannelListHandler(view));
		String url = buildUrl((new StringBuffer()).append("members/")
				.append(ObjectList.urlEncode(member, "utf-8"))
				.append("/contributablechannels").toString());

		HttpRequest httpRequest = new HttpRequest(this, url, codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(
				null, "GET", url).toString());
		httpRequest.start();
	}

	public final void listComments(String path, int count) {
		CodecHelper codecHelper = new CodecHelper(
				new CommentCollector(view, count));
		Hashtable hashtable = new Hashtable();
		// A count of zero or less falls back to 10, and only page 1 is ever requested.
		if (count > 0) {
			hashtable.put("count", (new StringBuffer()).append("").append(count)
					.toString());
		} else {
			hashtable.put("count", "10");
		}
		hashtable.put("page", "1");
		String url = buildUrl((new StringBuffer()).append(path)
				.append("/comments").toString());
		String query = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();

		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(url).append(query).toString(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", url).toString());
		httpRequest.start();
	}

	public final void listMedia(String path, int pageSize, int page) {
		new StringBuffer("Token status: ")
				.append(AuthSession.getInstance().getTokenStatus()).toString();
		Log.trace();

		MediaHandler mediaHandler = new MediaHandler(view, 12);
		CodecHelper codecHelper = new CodecHelper(
				mediaHandler);
		Hashtable hashtable = new Hashtable();
		// Page size 12 matches the 12 passed to MediaHandler, whatever pageSize says.
		hashtable.put("count", String.valueOf(12));
		hashtable.put("page", String.valueOf(page));
		hashtable.put("size", "thumbnail");
		// path is the whole path after the base URL, with no fixed prefix added.
		String url = buildUrl(path);
		String query = (new StringBuffer()).append("?")
				.append(encodeParams(hashtable)).toString();
		HttpRequest httpRequest = new HttpRequest(this, (new StringBuffer())
				.append(url).append(query).toString(), codecHelper);
		httpRequest.addHeader("Authorization", buildOAuthHeader(hashtable,
				"GET", url).toString());

		// The handler gets the request before it starts, as in fetchBinary.
		mediaHandler.request = httpRequest;
		httpRequest.start();
	}

	public final void showPrivacyPolicy() {
		AuthSession session = AuthSession.getInstance();
		session.showPrivacyPolicy();
	}

	public final void showTerms() {
		AuthSession session = AuthSession.getInstance();
		session.showTerms();
	}

	public final void login(String username, String password) {
		AuthSession session = AuthSession.getInstance();
		session.login(username, password);
	}

	public final void register(String username, String password, String email, String mobile,
			String captchaId, String captchaText, boolean marketingConsent) {
		AuthSession session = AuthSession.getInstance();
		// The arguments are passed on in a different order, with the captcha fields before mobile
		// and email.
		session.registerUser(username, password, captchaId, captchaText, mobile, email, marketingConsent);
	}

	public final void uploadFile(String channel, String description, String fileName) {
		CodecHelper codecHelper = new CodecHelper(new UploadHandler(view));
		Hashtable hashtable = new Hashtable();
		// The title is always empty, and the description is XML-escaped before it is sent as a
		// form field.
		hashtable.put("title", "");
		hashtable.put("description", XmlParser.escapeXml(description));
		// Both branches build the same URL and header and differ only in the chunked flag; any
		// mode other than 2 takes the plain path.
		switch (uploadMode) {
		case 3:
		default:
			String url = buildUrl((new StringBuffer()).append("channels/")
					.append(ObjectList.urlEncode(channel, "utf-8"))
					.append("/media").toString());
			HttpFileUploadRequest upload = new HttpFileUploadRequest(
					this, url, hashtable, fileName, codecHelper);
			upload.addHeader("Authorization", buildOAuthHeader(
					null, "POST", url).toString());
			upload.chunked = false;
			upload.start();
			break;

		case 2:
			String chunkedUrl = buildUrl((new StringBuffer()).append("channels/")
					.append(ObjectList.urlEncode(channel, "utf-8"))
					.append("/media").toString());
			HttpFileUploadRequest chunkedUpload = new HttpFileUploadRequest(
					this, chunkedUrl, hashtable, fileName, codecHelper);
			chunkedUpload.addHeader("Authorization", buildOAuthHeader(
					null, "POST", chunkedUrl).toString());
			chunkedUpload.chunked = true;
			chunkedUpload.start();
			break;
		}
	}

	/**
	 * This and the next two overrides only add trace calls around the TaskManager behaviour.
	 */
	public final void onRequestFailed() {
		Log.trace();
		super.onRequestFailed();
		Log.trace();
	}

	public final void onTimeout() {
		Log.trace();
		super.onTimeout();
		Log.trace();
	}

	public final void notifyCancelled(TimedTask task) {
		Log.trace();
		super.notifyCancelled(task);
		Log.trace();
	}

	/**
	 * Does nothing beyond two trace calls and makes no superclass call.
	 */
	public final void onResponseRead() {
		Log.trace();
		Log.trace();
	}

	public final long getMaxUploadSize() {
		// Chunked mode, or less than 1000 bytes of free heap, returns the cap 0x3200000
		// (52,428,800 bytes). Otherwise the limit is two thirds of free heap, capped: 30,000,000
		// bytes free gives 20,000,000.
		if (uploadMode != 3) {
			return 0x3200000L;
		}
		long freeMemory = Runtime.getRuntime().freeMemory();
		if (freeMemory < 1000L) {
			return 0x3200000L;
		}
		return Math.min(2L * freeMemory / 3L, 0x3200000L);
	}

	/**
	 * Signs with HMAC-SHA1 using the key "encodedClientSecret&encodedTokenSecret". The extra
	 * params in extraParams go into the signature base only, never into the header.
	 */
	private StringBuffer buildOAuthHeader(Hashtable extraParams,
			String method, String url) {
		// Every value put here is percent-encoded by FormParamTable, except the two literals for
		// signature method and version.
		Hashtable oauthParams = new Hashtable(6);

		oauthParams.put("oauth_consumer_key", FormParamTable.encode(
				AuthSession.getInstance().getClientId(), false));
		oauthParams.put("oauth_nonce", FormParamTable
				.encode(CodecHelper.randomBase64(20, 20), false));
		// The timestamp is shifted by the clock offset that AuthSession holds.
		oauthParams.put("oauth_timestamp", FormParamTable
				.encode(CodecHelper.serverTimeSeconds(AuthSession.getInstance()
						.getClockOffset()), false));
		oauthParams.put("oauth_signature_method", "HMAC-SHA1");
		oauthParams.put("oauth_token", FormParamTable.encode(AuthSession
				.getInstance().getToken().getValue(), false));
		oauthParams.put("oauth_version", "1.0");

		// Built before oauth_signature is added, so the signature does not cover itself;
		// extraParams may be null.
		String signatureBase = UrlSigner.buildSignatureBase(method, url, oauthParams, extraParams);
		String secret = FormParamTable.encode(AuthSession.getInstance()
				.getClientSecret(), false);
		String signingKey = (new StringBuffer()).append(secret).append("&").toString();
		secret = FormParamTable.encode(AuthSession
				.getInstance().getToken().getSecret(), false);
		signingKey = (new StringBuffer()).append(signingKey).append(secret).toString();
		(new StringBuffer())
				.append("RESTNetwork authentication - signing key ")
				.append(signingKey).toString();
		Log.trace();
		(new StringBuffer())
				.append("RESTNetwork authentication - Signature base str: ")
				.append(signatureBase).toString();
		Log.trace();
		String signature = UrlSigner.hmacSha1Base64(signatureBase, signingKey);

		// Base64 output can contain +, / and =, so the signature is encoded like the other values
		// before going into the header.
		oauthParams.put("oauth_signature", FormParamTable.encode(signature, false));
		StringBuffer authHeader = new StringBuffer();
		authHeader.append("OAuth realm=\"");
		// The realm is a fixed string and is not taken from the base URL.
		authHeader.append("https://accounts.vendor.example");
		authHeader.append("\"");

		Enumeration enumeration = oauthParams.keys();
		Vector keys = new Vector();
		while (enumeration.hasMoreElements()) {
			// Keys are copied into a Vector so they can be sorted. The header then lists them in
			// that order after the realm, each written as , key="value".
			keys.addElement(new String((String) enumeration.nextElement()));
		}
		UrlSigner.sort(keys, new ErrorText(this));
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			authHeader.append(", ");
			authHeader.append(key);
			authHeader.append("=\"");
			authHeader.append(oauthParams.get(key));
			authHeader.append("\"");
			(new StringBuffer())
					.append(key)
					.append(": ")
					.append(oauthParams.get(key)).toString();
			Log.trace();
		}

		return authHeader;
	}

}
