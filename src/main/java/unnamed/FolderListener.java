package unnamed;

/**
 * Callbacks for selection, going back and computeUnit.
 */
public interface FolderListener
{
	void onItemSelected();
	void onBack();
	void computeUnit();
}
