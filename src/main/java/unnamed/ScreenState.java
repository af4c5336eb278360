package unnamed;

/**
 * A state of the other version's controller: its state id and the index of the item selected in its
 * view, as ViewState is for OviShareController.
 */
public final class ScreenState {
	private int stateId;
	private int selectedIndex;
	private int savedIndex;
	private boolean repeatable = false;
	
	public ScreenState(int stateId) {
		this.stateId = stateId;
		selectedIndex = 0;
		savedIndex = -1;
	}
	
	public ScreenState(int stateId, int selectedIndex) {
		this.stateId = stateId;
		this.selectedIndex = selectedIndex;
	}
	
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public final void saveSelectedIndex() {
		savedIndex = selectedIndex;
	}
	
	public final void restoreSelectedIndex() {
		if (savedIndex != -1) {
			selectedIndex = savedIndex;
		}
	}
	
	public final void setRepeatable(boolean repeatable) {
		this.repeatable = repeatable;
	}
	
	public final int getStateId() {
		return stateId;
	}
	
	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final boolean isRepeatable() {
		return repeatable;
	}
}
