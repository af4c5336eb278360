package unnamed;

/**
 * Orders MediaPaths by size, largest first, and equal sizes compare as 0.
 */
final class DescendingComparator implements ObjectComparer
{
    public final int compare(Object left, Object right)
    {
        MediaPaths first;
        MediaPaths second;
        first = ((MediaPaths )left);
        second = ((MediaPaths )right);
        if(MediaPaths.getSize(first) < MediaPaths.getSize(second))
        {
            return 1;
        }
        if(MediaPaths.getSize(second) < MediaPaths.getSize(first))
        {
            return -1;
        }
        return 0;
    }

}
