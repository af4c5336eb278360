/*
 * Builds requests to the sharing service's REST API and starts each one as an HTTP task or file
 * uploader, passing this object as the owner and a response handler that reports to the
 * controller. Most calls collect their parameters in a Hashtable and add a strictly increasing
 * timestamp. They then put an MD5 signature over the sorted key=value pairs plus the secret into
 * the same table, and send the table URL-encoded as a query string or POST body. The upload mode,
 * read once from an application property, selects chunked or buffered uploads and the maximum
 * upload size.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.OviBase;
import com.nokia.mid.appl.shareonovi.ShareController;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class OviApiClient extends TransferQueue {
	private String apiKey;
	private String secret;
	private boolean ready = false;
	/**
	 * Gives parameter names a fixed order when signing, so the signature does not depend on
	 * Hashtable enumeration order.
	 */
	private static ObjectComparer keyComparator = new StringComparator();
	/**
	 * Seconds value of the last timestamp handed out; 0 means none has been issued yet.
	 */
	private long lastTimestamp;
	// 3 = buffered upload, 2 = chunked upload
	private int uploadMode = 3;
	/**
	 * Used only to read the upload mode application property.
	 */
	private OviBase oviBase = null;

	public OviApiClient(ShareController controller, OviBase midlet, String apiKey, String secret) {
		super(controller);
		oviBase = midlet;
		this.apiKey = apiKey;
		this.secret = secret;
		String mode;
		
		// A missing property or any other value leaves buffered mode 3.
		if ((mode = oviBase.getAppProperty("OviUploadMode")) != null && mode.equals("HTTP_MODE_CHUNKED")) {
			uploadMode = 2;
		} else {
			uploadMode = 3;
		}
	}

	private static String buildUrl(String suffix) {
		return "http://" + ShareController.apiUrl + "/" + suffix;
	}

	/**
	 * Has two modes: for a signature, keys are sorted and pairs are concatenated raw, so
	 * {apikey=k, timestamp=5} with separator "" gives "apikey=ktimestamp=5"; otherwise keys follow
	 * enumeration order and each name and value is UTF-8 URL-encoded. Every value must be a
	 * String, and an empty table yields "".
	 */
	private static String joinParams(Hashtable params, String separator, boolean forSignature) {
		Enumeration en = params.keys();
		String[] array = new String[params.size()];
		int len = 0;

		while (en.hasMoreElements()) {
			array[len++] = (String)en.nextElement();
		}

		// Only the signature input needs a stable order; request bodies and queries are left
		// unsorted.
		if (forSignature) {
			ArraySorter.sort(array, keyComparator);
		}

		String body = "";

		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				body += separator;
			}

			if (!forSignature) {
				String key = array[i];
				String value = (String)params.get(array[i]);
				body += StreamUtil.urlEncode(key, "utf-8") + "=" + StreamUtil.urlEncode(value, "utf-8");
			} else {
				String key = array[i];
				String value = (String)params.get(array[i]);
				body += key + "=" + value;
			}
		}

		return body;
	}

	/**
	 * Must be called after every other parameter is in the table and before "signature" itself is
	 * added, so the signature covers all of them but not itself.
	 */
	private String sign(Hashtable params) {
		String unsigned = joinParams(params, "", true) + secret;
		byte[] data = null;

		try {
			data = unsigned.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			data = unsigned.getBytes();
		}

		Md5 md5 = new Md5(data);
		return md5.getDigest();
	}

	public final void postComment(String comment, String channel, String mediaId, String token) {
		Log.trace();
		ParseHandler handler = new ParseHandler(new CommentPostHandler(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("comment", comment);
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		// The channel and media id are encoded as path segments; the signed parameters travel in
		// the POST body instead.
		String url = buildUrl("channels/" + StreamUtil.urlEncode(channel, "utf-8") + "/media/" + StreamUtil.urlEncode(mediaId, "utf-8") + "/comments");
		HttpTask task = new HttpTask(this, url, joinParams(params, "&", false).getBytes(), handler);
		task.setPost(true);
		task.start();
		Log.trace();
	}
	
	public final void deleteComment(String commentId, String token) {
		ParseHandler handler = new ParseHandler(new CommentDeleteHandler(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		// The DELETE verb is a signed parameter in the query, alongside the isDelete flag set on
		// the task.
		params.put("verb", "DELETE");
		params.put("signature", sign(params));
		String url = buildUrl("comments/" + StreamUtil.urlEncode(commentId, "utf-8") + "?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.isDelete = true;
		task.start();
	}
	
	public final void fetchImages(FileCache cache, String mediaIds, int size,
			boolean square, String keyPrefix, String token) {
		MultipartParser parser = new MultipartParser(controller, cache, keyPrefix);
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("size", String.valueOf(size));
		if (square) {
			params.put("square", "1");
		}
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		// mediaIds goes into the path as given, without URL encoding.
		String url = buildUrl("binary/" + mediaIds + "?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, parser);
		// The parser gets a reference back to the task that feeds it.
		parser.setTask(task);
		task.start();
	}

	public final void getCaptcha() {
		ParseHandler handler = new ParseHandler(new CaptchaListener(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("timestamp", nextTimestamp());
		params.put("signature", sign(params));
		String url = buildUrl("services/captcha?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.start();
	}

	/**
	 * Unsigned: the image URL is used exactly as supplied.
	 */
	public final void fetchImage(String name, String imageUrl) {
		ImageDecoder decoder = new ImageDecoder(controller, name);
		HttpTask task = new HttpTask(this, imageUrl, decoder);
		task.start();
	}

	public final void listContributableChannels(String memberId, String token) {
		ParseHandler handler = new ParseHandler(new ChannelListHandler(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = buildUrl("members/" + StreamUtil.urlEncode(memberId, "utf-8") + "/contributablechannels?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.start();
	}

	public final void listComments(String path, String token, int count) {
		ParseHandler handler = new ParseHandler(new CommentCollector(controller, count));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);

		// A count of zero or less requests 10 comments, but the collector still receives the
		// original count; the page is always the first.
		if (count > 0) {
			params.put("count", "" + count);
		} else {
			params.put("count", "10");
		}

		params.put("page", "1");
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = buildUrl(path + "/comments?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.start();
	}

	public final void listThumbnails(String path, int limit, int page, String token) {
		// Page size is fixed at 12, both in the parser and in the count parameter.
		MediaParser mediaParser = new MediaParser(controller, 12);
		ParseHandler handler = new ParseHandler(mediaParser);
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("count", String.valueOf(12));
		params.put("page", String.valueOf(page));
		params.put("size", "thumbnail");
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		// path is relative to the API root; buildUrl is applied after the query is attached.
		String url = path + "?" + joinParams(params, "&", false);
		HttpTask task = new HttpTask(this, buildUrl(url), handler);
		mediaParser.task = task;
		task.start();
	}

	public final void fetchPrivacyPolicy() {
		StringResponseHandler handler = new StringResponseHandler(controller);
		HttpTask task = new HttpTask(this, ShareController.privacyUrl, handler);
		task.start();
	}

	public final void fetchTerms() {
		StringResponseHandler handler = new StringResponseHandler(controller);
		HttpTask task = new HttpTask(this, ShareController.termsUrl, handler);
		task.start();
	}

	public final void requestToken(String memberId, String password) {
		// The password is signed and sent in the body; no token is involved because this call
		// obtains one.
		ParseHandler handler = new ParseHandler(new TokenHandler(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("password", password);
		params.put("timestamp", nextTimestamp());
		params.put("signature", sign(params));
		String url = buildUrl("members/" + StreamUtil.urlEncode(memberId, "utf-8") + "/token");
		HttpTask task = new HttpTask(this, url, joinParams(params, "&", false).getBytes(), handler);
		task.start();
	}

	public final void registerMember(String memberId, String password, String email, String captchaId, String captchaCode) {
		ParseHandler handler = new ParseHandler(new SignUpHandler(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("captchacode", captchaCode);
		params.put("captchaid", captchaId);
		params.put("email", email);
		params.put("password", password);
		params.put("timestamp", nextTimestamp());
		params.put("signature", sign(params));
		// verb=PUT sits in the URL and is not part of the signed parameters.
		String url = buildUrl("members/" + StreamUtil.urlEncode(memberId, "utf-8") + "?verb=PUT");
		HttpTask task = new HttpTask(this, url, joinParams(params, "&", false).getBytes(), handler);
		task.start();
	}

	public final void uploadFile(String channel, String description, String recipients, String filePath, String token) {
		ParseHandler responseHandler = new ParseHandler(new UploadHandler(controller));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		// The description is XML-escaped before signing, so the signed value and the sent value
		// match; subject is always empty.
		params.put("description", XmlParser.escapeXml(description));
		params.put("subject", "");
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("tolist", recipients);
		params.put("signature", sign(params));
		
		// Mode 2 streams in chunks; any other value buffers the upload.
		switch (uploadMode) {
			case 2: {
				HttpFileUploader uploader = new HttpFileUploader(this, buildUrl("channels/" + StreamUtil.urlEncode(channel, "utf-8") + "/media"), params,
						filePath, responseHandler);
				uploader.chunked = true;
				uploader.start();
			} break;
			default: {
				HttpFileUploader uploader = new HttpFileUploader(this, buildUrl("channels/" + StreamUtil.urlEncode(channel, "utf-8") + "/media"), params,
						filePath, responseHandler);
				uploader.chunked = false;
				uploader.start();
			} break;
		}
	}

	/**
	 * Seeds from the clock in seconds on the first call and then adds one per call, so several
	 * requests in one second still get distinct values. For example, with a clock of 1000 the
	 * calls return 1001, 1002 and so on, regardless of later clock readings. It is synchronized so
	 * concurrent callers cannot receive the same value.
	 */
	private synchronized String nextTimestamp() {
		if (lastTimestamp == 0) {
			lastTimestamp = new Date().getTime() / 1000;
		}

		lastTimestamp++;
		return String.valueOf(lastTimestamp);
	}

	/**
	 * Overrides add tracing around the base behaviour.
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

	public final void onTaskCancelled(NetworkTask task) {
		Log.trace();
		super.onTaskCancelled(task);
		Log.trace();
	}

	/**
	 * Only traces; nothing is reported to the controller here.
	 */
	public final void onResponseReceived() {
		Log.trace();
		Log.trace();
	}

	/**
	 * Chunked mode allows a fixed 52428800 bytes (50 MiB). Buffered mode allows two thirds of free
	 * heap capped at that size, e.g. 3,000,000 free gives 2,000,000. Under 1000 bytes free returns
	 * the cap.
	 */
	public final long getMaxUploadSize() {
		if (uploadMode != 3) {
			return 52428800L;
		}
		long available = Runtime.getRuntime().freeMemory();
		if (available < 1000) {
			return 52428800L;
		}
		long threshold = 2 * available / 3;
		return Math.min(threshold, 52428800L);
	}

}
