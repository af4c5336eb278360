/*
 * Persists a list of Item objects, together with the UploadDraft each one points to, as a single
 * binary record in a RecordFileStore. saveRecords writes each distinct draft once, tagged with a
 * sequential id, and then writes each item with the id of its draft. loadRecords reads the same
 * layout and rebuilds the draft links through an id table. The layout is an int count, then for
 * each item an optional block of byte 0, draft id, draft length and draft bytes, then byte 1, item
 * length, item bytes and draft id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ItemStore extends Vector {

	public final void loadRecords(RecordFileStore store, String recordName) {
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
	
		try {
			StoredFile data = store.readFile(recordName);
			byteStream = new ByteArrayInputStream (data.payload);
			dataStream = new DataInputStream (byteStream);
			
			Hashtable draftTable = new Hashtable ();

			// The count is the number of saved items, not the number of drafts.
			int count = dataStream.readInt ();

			for (int i = 0; i < count; i++) {
				byte type;
				// A type byte of 0 starts a draft block, and the marker byte after the draft is
				// then skipped. Any other value was itself the item marker.
				if ( (type = dataStream.readByte ()) == 0) {
					int id = dataStream.readInt ();
					int draftLength = dataStream.readInt ();

					UploadDraft draft = new UploadDraft (StreamUtil.readBytes (dataStream, draftLength));
					draftTable.put (new Integer (id), draft);

					// skip the item marker that follows a draft
					dataStream.readByte ();
				}

				int length = dataStream.readInt ();

				Item item = null;
				// An item whose constructor throws is dropped, but its draft id is still read
				// below so that the stream stays aligned with the next entry.
				try {
					item = new Item (StreamUtil.readBytes (dataStream, length));
				} catch (SecurityException se) {
				} catch (IllegalArgumentException iae) {
				} catch (IOException ioe) {
				}

				int draftId = dataStream.readInt ();

				if (item != null) {
					// An id missing from the table leaves folder null.
					item.folder = (UploadDraft)draftTable.get (new Integer (draftId));
					addElement (item);
				}
			}
		} catch (IOException ioe) {
		} finally {
			if (byteStream != null) {
				try {
					byteStream.close ();
				} catch (Throwable t) {
				}
			}

			if (dataStream != null) {
				try {
					dataStream.close ();
				} catch (Throwable t) {
				}
			}
		}
	}

	public final void saveRecords(RecordFileStore store, String recordName) {
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;

		try {
			byteStream = new ByteArrayOutputStream ();
			dataStream = new DataOutputStream (byteStream);
			// Placeholder for the item count, which is only known after the loop and is patched in
			// afterwards.
			dataStream.writeInt (0);

			Hashtable draftTable = new Hashtable ();

			int draftCount = 0;
			int finishedCount = 0;
			int itemCount = 0;

			for (int i = 0; i < size (); i ++) {
				Item item = (Item)elementAt (i);

				// Only items with status 0 to 3 are saved; all others are left out of the record.
				if ((item.status == 0) || (item.status == 3) || (item.status == 1) || (item.status == 2)) {	

					try {
						// Drafts are keyed by the folder object itself, so items that share one
						// draft store it once. Ids follow first appearance: 0, 1, 2 and so on.
						if (!draftTable.containsKey (item.folder)) {
							dataStream.writeByte (0);
							dataStream.writeInt (draftCount);
							
							byte [] draftData = item.folder.toBytes ();
							dataStream.writeInt (draftData.length);
							dataStream.write (draftData);
							draftTable.put (item.folder, new Integer (draftCount));

							draftCount++;
						}
						dataStream.writeByte (1);
				
						byte [] itemData = item.getPayload ();
					
						dataStream.writeInt (itemData.length);
						dataStream.write (itemData);
					
						int id = ((Integer)draftTable.get (item.folder)).intValue ();
						dataStream.writeInt (id);

						itemCount++;
						if ((item.status == 1) || (item.status == 2)) {
							finishedCount++;
						}	
					} catch (IOException ioe) {
					}
				}
			}

			byte [] data = byteStream.toByteArray ();

			// patch the item count into the placeholder header
			data[0] = (byte)(0xFF&(itemCount>>24));
			data[1] = (byte)(0xFF&(itemCount>>16));
			data[2] = (byte)(0xFF&(itemCount>>8));
			data[3] = (byte)(0xFF&(itemCount));

			store.writeFile (recordName, data, (short) 1);
		} catch (IOException ioe) {
		} finally {
			if (byteStream != null) {
				try {
					byteStream.close ();
				} catch (Throwable t) {
				}
			}
			
			if (dataStream != null) {
				try {
					dataStream.close ();
				} catch (Throwable t) {
				}
			}
		}
	}

}
