/*
 * Checks that ShareApi's sent bytes, received bytes and upload count go through saveStats and
 * loadStats under one file name, and that a reset saved under that name reads back as zeros.
 * Rms.reset runs first, so no earlier record is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.nokia.mid.appl.shareonovi.PropertySource;

/** The data counter (OviModel's <user>_data_counter.txt) across starts, and its reset. */
public class DataCounterTest {

    private static ShareApi service() {
        ClassLoader loader = DataCounterTest.class.getClassLoader();
        // Both proxies answer every call with null, enough for a ShareApi that only counts, saves
        // and loads.
        return new ShareApi(
                (ViewCallbacks) Proxy.newProxyInstance(loader, new Class[] {ViewCallbacks.class}, (p, m, a) -> null),
                (PropertySource) Proxy.newProxyInstance(loader, new Class[] {PropertySource.class}, (p, m, a) -> null));
    }

    @Test
    public void countsSavedOneStartAreReadNextAndResetToZero() throws Exception {
        Rms.reset();
        ShareApi service = service();
        TimedTask done = new TimedTask(service) {
            public void run() {
            }
        };
        done.bytesSent = 1500;
        done.bytesReceived = 300;
        done.uploadsCompleted = 2;
        // The later read of "1500 300 2" relies on removeTask adding the finished task's counts to
        // the service totals before saveStats writes them.
        service.removeTask(done);
        service.saveStats(new RecordFileStore(), "ann_data_counter.txt");

        // A new ShareApi plays the next start; its counts come only from the stored file.
        ShareApi next = service();
        RecordFileStore store = new RecordFileStore();
        next.loadStats(store, "ann_data_counter.txt");
        assertEquals("1500 300 2", next.getBytesSent() + " " + next.getBytesReceived() + " " + next.getUploadCount());

        next.resetStats();
        next.saveStats(store, "ann_data_counter.txt");
        ShareApi third = service();
        third.loadStats(new RecordFileStore(), "ann_data_counter.txt");
        assertEquals("0 0 0", third.getBytesSent() + " " + third.getBytesReceived() + " " + third.getUploadCount());
    }
}
