package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The phone-side store as OviModel uses it: files saved in one start are read back by the next. */
public class RecordFileStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The stores outlive every RecordFileStore until the next reset, so resetting here keeps
        // records from leaking between tests.
        Rms.reset();
        Rms.files(folder.getRoot());
        folder.newFolder("c");
        // Three 3-byte files under root "c"; the reloaded draft's size of 3 comes from here.
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "c/" + name));
            out.write(new byte[] {1, 2, 3});
            out.close();
        }
    }

    private static Vector paths(String... names) {
        Vector v = new Vector();
        for (String name : names) {
            v.addElement("file:///c/" + name);
        }
        return v;
    }

    /** Login, drafts and the outbox's waiting and finished uploads survive a restart; deleted files drop out. */
    @Test
    public void whatOneStartSavesTheNextReadsBack() throws Exception {
        RecordFileStore store = new RecordFileStore();
        SettingsStore settings = new SettingsStore();
        // The value saved with 1 as the last argument reads back as "" after the restart, while
        // "username", saved with 0, reads back.
        settings.putString("username", "ann", 0);
        settings.putString("upload_title", "session only", 1);
        settings.save(store, "settings.txt");

        DraftList drafts = new DraftList();
        drafts.addElement(new UploadDraft("holiday", "", "ch7", "Friends", 2, paths("a.jpg")));
        drafts.save(store, "ann_drafts.txt");

        UploadDraft upload = new UploadDraft("up", "", "ch1", "Public", 0, paths("a.jpg", "b.jpg", "c.jpg"));
        OutboxList outbox = new OutboxList();
        for (int i = 0; i < 3; i++) {
            // The outbox holds the draft's own FileEntry objects, so after reload each entry still
            // leads to its draft's channel id ("ch1").
            outbox.addElement(upload.files.elementAt(i));
        }
        ((FileEntry) outbox.elementAt(0)).status = 1;
        outbox.save(store, "ann_outbox.txt");
        // The stores are closed before the second instance is made; the records themselves stay in
        // the in-memory manager.
        store.reopenStores();
        store.closeStores();
        // Deleting b.jpg between starts is why the reloaded outbox holds 2 entries, not 3.
        new File(folder.getRoot(), "c/b.jpg").delete();

        RecordFileStore next = new RecordFileStore();
        SettingsStore settings2 = new SettingsStore();
        settings2.load(next, "settings.txt");
        assertEquals("ann", settings2.getString("username", 0));
        assertEquals("", settings2.getString("upload_title", 1));

        DraftList drafts2 = new DraftList();
        drafts2.load(next, "ann_drafts.txt");
        UploadDraft draft = (UploadDraft) drafts2.elementAt(0);
        assertEquals("holiday ch7 Friends 2", draft.title + " " + draft.channelId + " " + draft.channelName + " " + draft.channelIndex);
        FileEntry file = (FileEntry) draft.files.elementAt(0);
        assertEquals("file:///c/a.jpg 3", file.path + " " + file.size);
        // The loaded entry points to the same loaded draft object, not to a copy.
        assertSame(draft, file.draft);

        OutboxList outbox2 = new OutboxList();
        outbox2.load(next, "ann_outbox.txt");
        assertEquals(2, outbox2.size());
        FileEntry done = (FileEntry) outbox2.elementAt(0);
        assertEquals("file:///c/a.jpg 1", done.path + " " + done.status);
        FileEntry waiting = (FileEntry) outbox2.elementAt(1);
        assertEquals("file:///c/c.jpg 3 ch1", waiting.path + " " + waiting.status + " " + waiting.draft.channelId);
    }

    /** A record keeps the type it was written with, in the two bytes before its contents. */
    @Test
    public void recordKeepsItsType() throws Exception {
        RecordFileStore store = new RecordFileStore();
        // The record is read back as {0, 2, 7}: the short type 2 in two big-endian bytes, then the
        // content. It is read as record 1 because RMS numbers a new store's first record 1.
        store.writeFile("a.txt", new byte[] {7}, (short) 2);
        store.closeStores();
        RecordStore contents = RecordStore.openRecordStore("PERM_FILECONTENTS", false);
        assertArrayEquals(new byte[] {0, 2, 7}, contents.getRecord(1));
        contents.closeRecordStore();
    }

    /** A user's first start: nothing saved yet gives empty lists, not an exception. */
    @Test
    public void firstStartReadsEmptyLists() throws Exception {
        RecordFileStore store = new RecordFileStore();
        SettingsStore settings = new SettingsStore();
        settings.load(store, "settings.txt");
        DraftList drafts = new DraftList();
        drafts.load(store, "bob_drafts.txt");
        OutboxList outbox = new OutboxList();
        outbox.load(store, "bob_outbox.txt");
        ChannelList channels = new ChannelList();
        channels.load(store, "bob_channels.txt");
        assertEquals("", settings.getString("username", 0));
        assertEquals(0, drafts.size() + outbox.size() + channels.size());
    }

    /** A file index that cannot be read is dropped with its contents, and the store works anew. */
    @Test
    public void unreadableStoreIsDroppedAndMadeAnew() throws Exception {
        RecordFileStore store = new RecordFileStore();
        store.writeFile("settings.txt", new byte[] {1}, (short) 1);
        store.closeStores();
        // Adding a 2-byte record straight into the names store makes the next instance's index
        // unreadable. The next instance then fails readFile with an IOException and drops the old
        // contents, and a fresh write and read work again.
        RecordStore names = RecordStore.openRecordStore("PERM_FILENAMES", true);
        names.addRecord(new byte[] {0, 0}, 0, 2);
        names.closeRecordStore();

        RecordFileStore next = new RecordFileStore();
        boolean gone = false;
        try {
            next.readFile("settings.txt");
        } catch (Exception e) {
            gone = e instanceof java.io.IOException;
        }
        assertTrue(gone);
        next.writeFile("settings.txt", new byte[] {5}, (short) 1);
        assertEquals(5, next.readFile("settings.txt").payload[0]);
    }
}
