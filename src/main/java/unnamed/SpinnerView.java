package unnamed;

/**
 * A view that can lay the busy spinner over itself, with or without its Cancel text, and remove it.
 */
public interface SpinnerView
{
	void showSpinnerWithCancel();
	void showSpinner();
	void hideSpinner();
}
