package unnamed;

/**
 * A controller state: its state id and the index of the item selected in its view. savedIndex -1
 * means nothing is saved. A repeatable state is pushed on the ViewStack even when the top entry
 * has the same state id.
 */
public final class ViewState
{
	private int stateId;
	private int selectedIndex;
	private int savedIndex;
	private boolean repeatable = false;
	
	public ViewState(int stateId, int selectedIndex)
	{
		this.stateId = stateId;
		this.savedIndex = -1;
		setSelectedIndex(selectedIndex);
	}
	
	public ViewState(int stateId)
	{
		this.stateId = stateId;
		this.selectedIndex = 0;
		this.savedIndex = -1;
	}
	
	public final void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}
	
	public final void saveSelectedIndex()
	{
		savedIndex = selectedIndex;
	}
	
	public final void restoreSelectedIndex()
	{
		// Does nothing when no index was saved.
		if (savedIndex != -1) setSelectedIndex(savedIndex);
	}
	
	public final void setRepeatable(boolean repeatable)
	{
		this.repeatable = repeatable;
	}
	
	public final int getStateId()
	{
		return stateId;
	}
	
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public final boolean isRepeatable()
	{
		return repeatable;
	}
}
