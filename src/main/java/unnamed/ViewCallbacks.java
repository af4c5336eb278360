package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Implemented by the display side; response handlers report through it, e.g. CommentCollector
 * calls showComments on success and showError on failure.
 */
public interface ViewCallbacks {

	void onTaskAdded();

	void onAllTasksRemoved();

	void onStatsChanged();

	void onIdle();

	void reset();

	void onUploadTask();

	void showStatus(String msg, int code);

	void showLogin(boolean ok);

	void showError(boolean ok, String msg, String detail);

	void showCaptchaError();

	void onAuthenticated();

	void showMain();

	void setIcon(Image img, String id);

	void showAccount();

	void showInputError();

	void showText(String text);

	void onTextError();

	void onItemsParsed(int count);

	void onEmpty();

	void deliver(FormParamTable mediaList);

	void showError(String msg);

	void showComments(Vector comments);

	void onAuthResult(boolean ok, String msg);

	void onSessionUpdate(ChannelList channels);

	void onNameEntered(String msg);

	void onUploadComplete(boolean ok);

	void showMessage(String msg);

	void onCommentDeleted();
}
