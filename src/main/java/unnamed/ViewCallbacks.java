package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Implemented by the display side; response handlers report through it, e.g. CommentCollector
 * calls showComments on success and showError on failure.
 */
public interface ViewCallbacks {

	void showLoading();

	void setEnabled(boolean enabled);

	void showCount(int count);

	void showWarning(String msg);

	void showError(String msg);

	void showDialog(boolean ok, String title, String text);

	void showMessage(String text);

	void hideBusy();

	void showNone();

	void showItem(String title, int itemIndex);

	void showEmpty();

	void setBusy(boolean busy);

	void showDone();

	void showStart();

	void showIcon(Image img, String alt);

	void showRetry();

	void showBusy();

	void showTitle(String title);

	void showChannels(ChannelList channelList);

	void showNotice();

	void showHelp();

	void showComments(Vector comments);

	void showSettings();

	void showMediaList(MediaList mediaList);

	void setStatus(boolean enabled, String status);

	void showClose();

	void showAbout();
}
