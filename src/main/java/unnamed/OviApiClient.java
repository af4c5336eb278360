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
	private static ObjectComparer keyComparator = new StringComparator();
	private long lastTimestamp;
	// 3 = buffered upload, 2 = chunked upload
	private int uploadMode = 3;
	private OviBase oviBase = null;

	public OviApiClient(ShareController app, OviBase parent, String apiKey, String secret) {
		super(app);
		oviBase = parent;
		this.apiKey = apiKey;
		this.secret = secret;
		String param;
		
		if ((param = oviBase.getAppProperty("OviUploadMode")) != null && param.equals("HTTP_MODE_CHUNKED")) {
			uploadMode = 2;
		} else {
			uploadMode = 3;
		}
	}

	private static String buildUrl(String suffix) {
		return "http://" + ShareController.sessionEmail + "/" + suffix;
	}

	private static String joinParams(Hashtable params, String stringOfSeperator, boolean escape) {
		Enumeration en = params.keys();
		String[] array = new String[params.size()];
		int len = 0;

		while (en.hasMoreElements()) {
			array[len++] = (String)en.nextElement();
		}

		if (escape) {
			ArraySorter.sort(array, keyComparator);
		}

		String body = "";

		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				body += stringOfSeperator;
			}

			if (!escape) {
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

	private String sign(Hashtable params) {
		String encoded = joinParams(params, "", true) + secret;
		byte[] data = null;

		try {
			data = encoded.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			data = encoded.getBytes();
		}

		Md5 md5 = new Md5(data);
		return md5.getDigest();
	}

	public final void postComment(String message, String category, String videoId, String token) {
		Log.trace();
		ParseHandler handler = new ParseHandler(new CommentPostHandler(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("comment", message);
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = buildUrl("channels/" + StreamUtil.urlEncode(category, "utf-8") + "/media/" + StreamUtil.urlEncode(videoId, "utf-8") + "/comments");
		HttpTask task = new HttpTask(this, url, joinParams(params, "&", false).getBytes(), handler);
		task.setPost(true);
		task.cancel();
		Log.trace();
	}
	
	public final void deleteComment(String commentId, String token) {
		ParseHandler handler = new ParseHandler(new CommentDeleteHandler(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("verb", "DELETE");
		params.put("signature", sign(params));
		String url = buildUrl("comments/" + StreamUtil.urlEncode(commentId, "utf-8") + "?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.isDelete = true;
		task.cancel();
	}
	
	public final void uploadImage(FileCache data, String category, int squareLength,
			boolean thumb, String password, String token) {
		MultipartParser parser = new MultipartParser(midlet, data, password);
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("size", String.valueOf(squareLength));
		if (thumb) {
			params.put("square", "1");
		}
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = buildUrl("binary/" + category + "?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, parser);
		parser.setTask(task);
		task.cancel();
	}

	public final void getCaptcha() {
		ParseHandler handler = new ParseHandler(new CaptchaListener(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("timestamp", nextTimestamp());
		params.put("signature", sign(params));
		String url = buildUrl("services/captcha?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.cancel();
	}

	public final void fetchMedia(String filename, String mediaURL) {
		ImageDecoder decoder = new ImageDecoder(midlet, filename);
		HttpTask task = new HttpTask(this, mediaURL, decoder);
		task.cancel();
	}

	public final void listContributableChannels(String memberId, String token) {
		ParseHandler handler = new ParseHandler(new ChannelListHandler(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = buildUrl("members/" + StreamUtil.urlEncode(memberId, "utf-8") + "/contributablechannels?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.cancel();
	}

	public final void listComments(String videoId, String token, int count) {
		ParseHandler handler = new ParseHandler(new CommentCollector(midlet, count));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);

		if (count > 0) {
			params.put("count", "" + count);
		} else {
			params.put("count", "10");
		}

		params.put("page", "1");
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = buildUrl(videoId + "/comments?" + joinParams(params, "&", false));
		HttpTask task = new HttpTask(this, url, handler);
		task.cancel();
	}

	public final void listThumbnails(String mediaURL, int limit, int page, String token) {
		MediaParser mediaParser = new MediaParser(midlet, 12);
		ParseHandler handler = new ParseHandler(mediaParser);
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("count", String.valueOf(12));
		params.put("page", String.valueOf(page));
		params.put("size", "thumbnail");
		params.put("timestamp", nextTimestamp());
		params.put("token", token);
		params.put("signature", sign(params));
		String url = mediaURL + "?" + joinParams(params, "&", false);
		HttpTask task = new HttpTask(this, buildUrl(url), handler);
		mediaParser.status = task;
		task.cancel();
	}

	public final void fetchChannels() {
		StringResponseHandler handler = new StringResponseHandler(midlet);
		HttpTask task = new HttpTask(this, ShareController.sessionUser, handler);
		task.cancel();
	}

	public final void fetchCategories() {
		StringResponseHandler handler = new StringResponseHandler(midlet);
		HttpTask task = new HttpTask(this, ShareController.sessionToken, handler);
		task.cancel();
	}

	public final void requestToken(String memberId, String password) {
		ParseHandler handler = new ParseHandler(new ShareCallback(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("password", password);
		params.put("timestamp", nextTimestamp());
		params.put("signature", sign(params));
		String url = buildUrl("members/" + StreamUtil.urlEncode(memberId, "utf-8") + "/token");
		HttpTask task = new HttpTask(this, url, joinParams(params, "&", false).getBytes(), handler);
		task.cancel();
	}

	public final void registerMember(String memberId, String subject, String imageURL, String captcha, String rememberMe) {
		ParseHandler handler = new ParseHandler(new CaptchaResult(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("captchacode", rememberMe);
		params.put("captchaid", captcha);
		params.put("email", imageURL);
		params.put("password", subject);
		params.put("timestamp", nextTimestamp());
		params.put("signature", sign(params));
		String url = buildUrl("members/" + StreamUtil.urlEncode(memberId, "utf-8") + "?verb=PUT");
		HttpTask task = new HttpTask(this, url, joinParams(params, "&", false).getBytes(), handler);
		task.cancel();
	}

	public final void uploadVideo(String category, String title, String subject, String filePath, String videoId) {
		ParseHandler responseHandler = new ParseHandler(new UploadHandler(midlet));
		Hashtable params = new Hashtable();
		params.put("apikey", apiKey);
		params.put("description", XmlParser.escapeXml(title));
		params.put("subject", "");
		params.put("timestamp", nextTimestamp());
		params.put("token", videoId);
		params.put("tolist", subject);
		params.put("signature", sign(params));
		
		switch (uploadMode) {
			case 2: {
				HttpFileUploader uploader = new HttpFileUploader(this, buildUrl("channels/" + StreamUtil.urlEncode(category, "utf-8") + "/media"), params,
						filePath, responseHandler);
				uploader.chunked = true;
				uploader.start3();
			} break;
			default: {
				HttpFileUploader uploader = new HttpFileUploader(this, buildUrl("channels/" + StreamUtil.urlEncode(category, "utf-8") + "/media"), params,
						filePath, responseHandler);
				uploader.chunked = false;
				uploader.start3();
			} break;
		}
	}

	private synchronized String nextTimestamp() {
		if (lastTimestamp == 0) {
			lastTimestamp = new Date().getTime() / 1000;
		}

		lastTimestamp++;
		return String.valueOf(lastTimestamp);
	}

	public final void onShow() {
		Log.trace();
		super.onShow();
		Log.trace();
	}

	public final void onDispose() {
		Log.trace();
		super.onDispose();
		Log.trace();
	}

	public final void onReplace(ParseTask child) {
		Log.trace();
		super.onReplace(child);
		Log.trace();
	}

	public final void onHide() {
		Log.trace();
		Log.trace();
	}

	public final long getQuota() {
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
