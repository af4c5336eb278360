package unnamed;

/**
 * A view that can lay the busy panel over itself, with or without its Cancel text, and remove it.
 */
public interface BusyPanelView
{
	void showCancellableBusyPanel();
	void showBusyPanel();
	void hideBusyPanel();
}
