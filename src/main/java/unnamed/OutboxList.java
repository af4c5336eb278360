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
 * UploadDraft keep sharing it after a save and load.
 */
public final class OutboxList extends Vector
{
    public final void load(RecordFileStore store, String fileName)
    {
        ByteArrayInputStream byteStream = null;
        DataInputStream data = null;

        try
        {
            StoredFile blob = store.readFile(fileName);
            byteStream = new ByteArrayInputStream(blob.payload);

            data = new DataInputStream(byteStream);

            Hashtable draftsById = new Hashtable();

            // The pair count comes first. save() writes it last, into the four placeholder bytes
            // at the start.
            int numPairs = data.readInt();

            for (int i = 0; i < numPairs; ++i)
            {
                byte type = data.readByte();

                UploadDraft draft;

                // A type 0 record puts a draft before the entry. The draft's id is its index in the
                // order drafts were first written.
                if (type == 0)
                {
                    int draftId = data.readInt();
                    int len = data.readInt();
                    byte[] draftData = ObjectList.readFully(data, len);
                    draft = new UploadDraft(draftData);

                    draftsById.put(new Integer(draftId), draft);
                    // This reads the 1 marker byte that comes before the entry. When there is no
                    // draft, the type byte read above was that marker.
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

                // The draft id is read even when the entry failed to parse, so the stream stays
                // aligned for the next record.
                int draftId = data.readInt();

                if (entry != null)
                {
                    // This maps the saved draft index back to its draft object. An id with no draft
                    // read before it gives a null draft.
                    entry.draft = (UploadDraft)draftsById.get(new Integer(draftId));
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

    public final void save(RecordFileStore store, String fileName)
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
            Hashtable draftIds = new Hashtable();
            int numPairs = 0;
            int numFinished = 0;
            int numDrafts = 0;

            for (int i = 0; i < size(); ++i)
            {
                FileEntry entry = (FileEntry)elementAt(i);

                if (entry.status == 0 || entry.status == 3 || entry.status == 1 || entry.status == 2)
                {
                    try
                    {
                        // Each distinct draft is written only once, the first time an entry uses
                        // it. Later entries refer to it by index.
                        if (!draftIds.containsKey(entry.draft))
                        {
                            data.writeByte(0);
                            data.writeInt(numDrafts);
                            byte[] draftData = entry.draft.serialize();
                            data.writeInt(draftData.length);
                            data.write(draftData);
                            draftIds.put(entry.draft, new Integer(numDrafts));
                            ++numDrafts;
                        }

                        data.writeByte(1);
                        byte[] buffer = entry.toBytes();
                        data.writeInt(buffer.length);
                        data.write(buffer);
                        data.writeInt(((Integer)draftIds.get(entry.draft)).intValue());
                        ++numPairs;
                        if (entry.status == 1 || entry.status == 2)
                        {
                            ++numFinished;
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
            store.writeFile(fileName, result, (short)1);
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
