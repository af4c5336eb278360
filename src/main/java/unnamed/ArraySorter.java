/*
 * Sorts an object array in place with recursive quicksort, ordered by the supplied comparer; each
 * range takes its middle element as pivot, partitions around it and recurses on both sides.
 */
package unnamed;

public final class ArraySorter {
  public static void sort(Object[] array, ObjectComparer comparer) {
    quickSort(array, 0, array.length - 1, comparer);
  }

  private static void quickSort(Object[] array, int lo, int hi, ObjectComparer comparer) {
    if (hi <= lo) return;
    // Parking the middle element at hi makes it the pivot; hi <= lo ends empty and single-element
    // ranges, so an empty array returns at once.
    swap(array, (lo + hi) >>> 1, hi);
    int pivot = partition(array, lo, hi, comparer);
    quickSort(array, lo, pivot - 1, comparer);
    quickSort(array, pivot + 1, hi, comparer);
  }

  private static int partition(Object[] array, int lo, int hi, ObjectComparer comparer) {
    int i = lo - 1, j = hi;
    while (true) {
      while (comparer.compare(array[++i], array[hi]) < 0) ;
      while (comparer.compare(array[hi], array[--j]) < 0) if (j == lo) break;
      if (i >= j) break;
      swap(array, i, j);
    }
    swap(array, i, hi);
    return i;
  }

  private static void swap(Object[] array, int i, int j) {
    Object temp = array[i];
    array[i] = array[j];
    array[j] = temp;
  }
}
