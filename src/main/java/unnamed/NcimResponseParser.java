/*
 * Parses an account service response. onElement stores the token fields and maps error elements to
 * codes, where -1 means no error, and onParsed passes the result to the callback. setHttpStatus
 * must be called before the errorCode element arrives, or a 401 cannot be told apart.
 */
package unnamed;

import java.util.Date;

/**
 * Collects fields one element at a time; onParsed then yields either a token and account id or one
 * error code.
 */
public final class NcimResponseParser implements ElementHandler {
	private String token;

	private String tokenSecret;

	private String accountId;

	private Date expires;

	private Date time;

	private String level;

	private long ttl;

	private AccountResponseListener callback;

	private int httpStatus;

	private int errorCode;

	public NcimResponseParser(final AccountResponseListener callback) {
		this.errorCode = -1;

		this.callback = callback;
	}

	public final void onElement(final String element, final String value) {
		new StringBuffer().append("NCIMResponseParser.parsedElement: ").append(element).toString();
		Log.trace();
		if (element.equals("token")) {
			this.token = value;
		} else if (element.equals("tokenSecret")) {
			this.tokenSecret = value;
		} else if (element.equals("expires")) {
			this.expires = new Date(CodecHelper.parseDate(value));
		} else if (element.equals("ttl")) {
			this.ttl = Long.parseLong(value);
		} else if (element.equals("time")) {
			this.time = new Date(CodecHelper.parseDate(value));
		} else if (element.equals("level")) {
			this.level = value;
		} else if (element.equals("accountId")) {
			this.accountId = value;
		} else if (element.equals("errorCode")) {
			// Only notAuthorized sets a code: 4 under HTTP status 401 and 3 otherwise. Other error
			// code values are ignored.
			if (value.equals("notAuthorized")) {
				if (this.httpStatus == 401) {
					this.errorCode = 4;
				} else
					this.errorCode = 3;
			}
		} else if (element.equals("captchaError")) {
			this.errorCode = 2;
		} else if (element.equals("usernameReserved")) {
			this.errorCode = 1;
		} else {
			// A generic error yields 0 only if no specific error was seen first. For example,
			// error followed by captchaError gives 2, and captchaError followed by error also
			// stays 2.
			if (element.equals("registrationError") || element.equals("error")) {
				if (this.errorCode == -1) {
					this.errorCode = 0;
				}
			}
		}
	}

	public final void onParsed() {
		if (this.errorCode == -1) {
			// Any field that never arrived stays null or zero in the token.
			this.callback.onToken(new AuthToken(this.token, this.tokenSecret, this.expires, this.time, this.level,
					this.ttl), this.accountId);
		} else
			this.callback.onError(this.errorCode);
	}

	public final void onParseFailed() {
		this.callback.onError(0);
	}

	public final void setHttpStatus(final int status) {
		this.httpStatus = status;
	}

}
