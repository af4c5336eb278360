package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of FileEntry objects that saves to and loads from a stored blob. Entries that share one
 * CachedPage keep sharing it after a save and load.
 */
public final class CacheList extends Vector
{
    public final void load(RecordFileStore store, String key)
    {
        ByteArrayInputStream byteStream = null;
        DataInputStream data = null;

        try
        {
            PacketData blob = store.readFile(key);
            byteStream = new ByteArrayInputStream(blob.payload);

            data = new DataInputStream(byteStream);

            Hashtable pageReference = new Hashtable();

            // The pair count comes first. save() writes it last, into the four placeholder bytes
            // at the start.
            int numPairs = data.readInt();

            for (int i = 0; i < numPairs; ++i)
            {
                byte type = data.readByte();

                CachedPage page;

                // A type 0 record puts a page before the entry. The page's id is its index in the
                // order pages were first written.
                if (type == 0)
                {
                    int pageId = data.readInt();
                    int len = data.readInt();
                    byte[] pageData = ObjectList.readFully(data, len);
                    page = new CachedPage(pageData);

                    pageReference.put(new Integer(pageId), page);
                    // This reads the 1 marker byte that comes before the entry. When there is no
                    // page, the type byte read above was that marker.
                    data.readByte();
                }

                FileEntry entry = null;

                int len = data.readInt();

                try
                {
                    byte[] entryBuffer = ObjectList.readFully(data, len);
                    entry = new FileEntry(entryBuffer);
                }
                catch (SecurityException e)
                {
                    entry = null;
                }
                catch (IllegalArgumentException e)
                {
                    entry = null;
                }
                catch (IOException e)
                {
                    entry = null;
                }

                // The page id is read even when the entry failed to parse, so the stream stays
                // aligned for the next record.
                int pageId = data.readInt();

                if (entry != null)
                {
                    // This maps the saved page index back to its page object. An id with no page
                    // read before it gives a null store.
                    entry.store = (CachedPage)pageReference.get(new Integer(pageId));
                    addElement(entry);
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (byteStream != null)
            {
                try
                {
                    byteStream.close();
                }
                catch (Throwable e)
                {
                }
            }

            if (data != null)
            {
                try
                {
                    data.close();
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    public final void save(RecordFileStore store, String key)
    {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream data = null;

        try
        {
            byteStream = new ByteArrayOutputStream();
            data = new DataOutputStream(byteStream);
            // This is a placeholder for the pair count. It is overwritten once the loop knows the
            // count.
            data.writeInt(0);
            Hashtable pageReferences = new Hashtable();
            int numPairs = 0;
            int numFileEntries = 0;
            int numPages = 0;

            for (int i = 0; i < size(); ++i)
            {
                FileEntry entry = (FileEntry)elementAt(i);

                if (entry.mode == 0 || entry.mode == 3 || entry.mode == 1 || entry.mode == 2)
                {
                    try
                    {
                        // Each distinct store is written only once, the first time an entry uses
                        // it. Later entries refer to it by index.
                        if (!pageReferences.containsKey(entry.store))
                        {
                            data.writeByte(0);
                            data.writeInt(numPages);
                            byte[] pageData = entry.store.serialize();
                            data.writeInt(pageData.length);
                            data.write(pageData);
                            pageReferences.put(entry.store, new Integer(numPages));
                            ++numPages;
                        }

                        data.writeByte(1);
                        byte[] buffer = entry.toBytes();
                        data.writeInt(buffer.length);
                        data.write(buffer);
                        data.writeInt(((Integer)pageReferences.get(entry.store)).intValue());
                        ++numPairs;
                        if (entry.mode == 1 || entry.mode == 2)
                        {
                            ++numFileEntries;
                        }
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

            // patch the entry count into the placeholder written first
            byte[] result = byteStream.toByteArray();
            // The count is patched in big-endian order, as readInt expects. For example, 300 pairs
            // gives 0, 0, 1, 44.
            result[0] = (byte)((0xFF & (numPairs >> 24)));
            result[1] = (byte)((0xFF & (numPairs >> 16)));
            result[2] = (byte)((0xFF & (numPairs >> 8)));
            result[3] = (byte)((0xFF & numPairs));
            store.writeFile(key, result, (short)1);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (byteStream != null)
            {
                try
                {
                    byteStream.close();
                }
                catch (Throwable e1)
                {
                }
            }

            if (data != null)
            {
                try
                {
                    data.close();
                }
                catch (Throwable e1)
                {
                }
            }
        }
    }
}
