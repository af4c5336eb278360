package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Implemented by the display side; the task manager, the sign-in session and the response handlers
 * report through it, e.g. CommentCollector calls showComments on success and showError on failure.
 */
public interface ViewCallbacks {

	void onTaskAdded();

	void onAllTasksRemoved();

	void onStatsChanged();

	void onConnectionFailed();

	void onRequestTimedOut();

	void onUploadTaskEnded();

	void onSignUpFailed(String message, int errorCode);

	void onAutoLoginResult(boolean success);

	void onLoginFailed(boolean ok, String message, String detail);

	void showCaptchaError();

	void onSignedUp();

	void onUnexpectedResponse();

	void showCaptcha(Image image, String captchaId);

	void onLoggedIn();

	void onLegalLinkMissing();

	void onLegalText(String text);

	void onLegalTextFailed();

	void onThumbnailsSaved(int count);

	void onThumbnailsFailed();

	void onMediaList(FormParamTable mediaList);

	void showError(String msg);

	void showComments(Vector comments);

	void onCommentPosted(boolean success, String result);

	void onChannelsReceived(ChannelList channels);

	void onChannelsFailed(String msg);

	void onUploadComplete(boolean ok);

	void onCommentDeleteFailed(String msg);

	void onCommentDeleted();
}
