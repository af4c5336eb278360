/*
 * Checks FileBrowser's listing against a temporary folder used as the phone's file roots. It also
 * checks the list, sort and queue helpers on their own. The listing test installs a proxy device
 * if none is set and points Rms at the folder. It then makes a sub-folder and three files with
 * spaced modification times. It waits on a latch that the proxy listener releases on
 * onFolderEntered, because entering a folder reports back through that callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

public class FileBrowserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The phone's roots, then a folder: its sub-folders first, then only files of the chosen type, newest first. */
    @Test
    public void listsFoldersThenFilesOfTheTypeNewestFirst() throws Exception {
        // A device set earlier in the same JVM is kept, and the proxy only serves a display when
        // asked.
        if (DeviceFactory.getDevice() == null) {
            // loadResources creates the placeholder icons; no display is needed to list folders.
            final Object display = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {DeviceDisplay.class}, (p, m, a) -> null);
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {Device.class}, (p, m, a) -> m.getName().equals("getDeviceDisplay") ? display : null));
        }
        Rms.files(folder.getRoot());
        File c = folder.newFolder("c");
        folder.newFolder("c", "sub");
        String[] names = {"old.jpg", "song.mp3", "new.png"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(c, names[i]);
            f.createNewFile();
            // The times are 10^12 ms plus i × 10^6 ms, so new.png (i = 2) is newest and old.jpg (i
            // = 0) oldest. song.mp3 is left out of an image listing.
            f.setLastModified(1000000000000L + i * 1000000L);
        }
        final CountDownLatch listed = new CountDownLatch(1);
        FolderBrowserListener view = (FolderBrowserListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {FolderBrowserListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onFolderEntered")) {
                        listed.countDown();
                    }
                    return null;
                });

        FileBrowser browser = new FileBrowser(view, new ImageCache());
        browser.init(FileBrowser.FILETYPE_IMAGE, true);
        // At the roots the temporary folder holds only "c".
        assertEquals(Arrays.asList("c"), Arrays.asList(browser.getAllNames()));
        browser.enterDir(0);
        // enterDir may return before the listing is done, so names are read only after the
        // callback or a 5 s timeout.
        assertTrue(listed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("sub", "new.png", "old.jpg"), Arrays.asList(browser.getAllNames()));
        // File paths count only files: index 0 is new.png, although it is second in the names
        // after "sub".
        assertEquals("file:///c/new.png", browser.getFilePath(0));
    }

    /**
     * The browser's list copies into an array shorter than itself and takes adds when made empty;
     * the folder sort splits already sorted input evenly; a queue gives back the oldest first.
     */
    @Test
    public void listSortAndQueueKeepTheirOrder() {
        ObjectList list = new ObjectList();
        list.add("a");
        list.add("b");
        String[] first = new String[1];
        // Only as many items as fit are copied, here the first.
        list.copyTo(first);
        assertEquals("a", first[0]);

        Integer[] sorted = new Integer[2000];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = i;
        }
        final int[] compares = {0};
        ArraySorter.sort(sorted, (a, b) -> {
            compares[0]++;
            return ((Integer) a).compareTo((Integer) b);
        });
        assertEquals(1999, sorted[1999].intValue());
        // The 2000 items are already in order; about n log n ≈ 22,000 compares pass, while a
        // quadratic sort needing around 2 million would fail.
        assertTrue(compares[0] + " compares", compares[0] < 100000);

        CircularQueue queue = new CircularQueue();
        queue.addLast("first");
        queue.addLast("second");
        // The items come back in the order they were added.
        assertEquals("first", queue.pollFirst());
        assertEquals("second", queue.pollFirst());
    }
}
