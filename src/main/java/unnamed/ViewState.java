package unnamed;

/**
 * savedPosition -1 means nothing is saved.
 */
public final class ViewState
{
	private int limit;
	private int position;
	private int savedPosition;
	private boolean changed = false;
	
	public ViewState(int limit, int position)
	{
		this.limit = limit;
		this.savedPosition = -1;
		setPosition(position);
	}
	
	public ViewState(int limit)
	{
		this.limit = limit;
		this.position = 0;
		this.savedPosition = -1;
	}
	
	public final void setPosition(int position)
	{
		this.position = position;
	}
	
	public final void savePosition()
	{
		savedPosition = position;
	}
	
	public final void restorePosition()
	{
		// Does nothing when no position was saved.
		if (savedPosition != -1) setPosition(savedPosition);
	}
	
	public final void markChanged(boolean changed)
	{
		this.changed = changed;
	}
	
	public final int getLimit()
	{
		return limit;
	}
	
	public final int getPosition()
	{
		return position;
	}
	
	public final boolean isChanged()
	{
		return changed;
	}
}
