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
            f.setLastModified(1000000000000L + i * 1000000L);
        }
        final CountDownLatch listed = new CountDownLatch(1);
        ActionListener view = (ActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ActionListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onSecond")) {
                        listed.countDown();
                    }
                    return null;
                });

        FileBrowser browser = new FileBrowser(view, new PageCache());
        browser.init(FileBrowser.FILETYPE_IMAGE, true);
        assertEquals(Arrays.asList("c"), Arrays.asList(browser.getAllNames()));
        browser.enterDir(0);
        assertTrue(listed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("sub", "new.png", "old.jpg"), Arrays.asList(browser.getAllNames()));
        assertEquals("file:///c/new.png", browser.getFilePath(0));
    }
}
