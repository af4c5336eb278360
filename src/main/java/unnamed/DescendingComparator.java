package unnamed;

/**
 * Orders MediaPaths by modification time, newest first, and equal times compare as 0.
 */
final class DescendingComparator implements ObjectComparer
{
    public final int compare(Object left, Object right)
    {
        MediaPaths first;
        MediaPaths second;
        first = ((MediaPaths )left);
        second = ((MediaPaths )right);
        if(MediaPaths.getLastModified(first) < MediaPaths.getLastModified(second))
        {
            return 1;
        }
        if(MediaPaths.getLastModified(second) < MediaPaths.getLastModified(first))
        {
            return -1;
        }
        return 0;
    }

}
