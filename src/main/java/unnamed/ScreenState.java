package unnamed;

public final class ScreenState {
	private int base;
	private int current;
	private int saved;
	private boolean dirty = false;
	
	public ScreenState(int initial) {
		base = initial;
		current = 0;
		saved = -1;
	}
	
	public ScreenState(int initial, int current) {
		base = initial;
		this.current = current;
	}
	
	public final void setCurrent(int current) {
		this.current = current;
	}
	
	public final void save() {
		saved = current;
	}
	
	public final void restore() {
		if (saved != -1) {
			current = saved;
		}
	}
	
	public final void markDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public final int getBase() {
		return base;
	}
	
	public final int getCurrent() {
		return current;
	}
	
	public final boolean isDirty() {
		return dirty;
	}
}
