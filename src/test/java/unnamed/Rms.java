package unnamed;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.cldc.file.FileSystem;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator's phone storage in a plain JVM test, without a MIDlet or a display.
 * <p>
 * RecordStore's static methods ask MIDletBridge for the emulator's RecordStoreManager, and nothing else:
 * {@link #reset()} installs an emulator that answers only that, with a new, empty in-memory manager. The
 * stores then outlive every RecordStore and RecordFileStore opened on them, as the phone's do from one start
 * of the MIDlet to the next, until the next reset().
 * <p>
 * {@link #files(File)} registers MicroEmulator's JSR-75 "file://" connector and FileSystemRegistry on a folder:
 * each folder in it is a root, so {@code file:///c/a.jpg} is {@code folder/c/a.jpg}.
 */
public final class Rms {

    private Rms() {
    }

    public static void reset() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Rms.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
    }

    public static File files(File folder) {
        Map<String, String> config = new HashMap<>();
        config.put("fsRoot", folder.getAbsolutePath());
        new FileSystem().registerImplementation(config);
        return folder;
    }
}
