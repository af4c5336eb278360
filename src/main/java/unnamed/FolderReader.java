/*
 * Lists the folder at the browser's currentPath, keeps subdirectories and files of the browser's
 * kind, sorts the files and hands directory and name lists to FileBrowser.onFolderReady. A read
 * runs on a new thread or on the caller; each read first stops any earlier one, which is reported
 * as status -1. The worker field names the running thread and also serves as a cancel flag,
 * checked during listing and before delivery.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FolderReader implements Runnable
{
	/**
	 * File cap for the current read; 0 or less keeps every file.
	 */
	private int maxCount;
	private Thread worker;
	private final FileBrowser browser;

	public FolderReader(FileBrowser owner)
	{
		browser=owner;
		maxCount=0;
		worker=null;
	}

	public final synchronized void startAsync(int maxFileCount)
	{
		Log.trace();

		stopWorker();

		maxCount=maxFileCount;
		worker=new Thread(this);
		worker.start();

		Log.trace();
	}

	public final synchronized void runNow(int maxFileCount)
	{
		Log.trace();

		stopWorker();

		maxCount=maxFileCount;
		// Setting worker to the caller lets run's cancel checks pass; the lock is held for the
		// whole read.
		worker=Thread.currentThread();
		run();

		Log.trace();
	}

	/**
	 * Clearing worker before the wait lets the listing loop and the final check in run see null
	 * and stop early. The wait releases the lock, so a worker already past that check can deliver.
	 * A stopped read is reported as status -1 with empty lists.
	 */
	private synchronized void stopWorker()
	{
		Log.trace();

		if(worker!=null)
		{
			Thread thread=worker;
			worker=null;
			while(thread.isAlive())
			{
				try
				{
					wait(100);
				}
				catch(InterruptedException e)
				{
				}
			}

			deliverResult(-1, new ObjectList(browser, 1), new ObjectList(browser, 1));
		}

		Log.trace();
	}

	private synchronized void deliverResult(int status, ObjectList dirs, ObjectList files)
	{
		FileBrowser.onFolderReady(browser, status, dirs, files);
	}

	public final void run()
	{
		Log.trace();

		FileConnection fc=null, fileConnection=null;
		ObjectList dirs=new ObjectList(browser, 20),
				files=new ObjectList(browser, 20);
		try
		{
			("<> FolderReader.run - open folder ["+FileBrowser.getCurrentPath(browser)+"]").toString();// XXX DEBUG
			Log.trace();

			fc=(FileConnection)Connector.open(
					ObjectList.urlEncodePath(FileBrowser.getCurrentPath(browser)),
					Connector.READ);

			// Stops early once stopWorker clears worker.
			for(Enumeration e=fc.list(); worker!=null && e.hasMoreElements(); )
			{
				String name=(String)e.nextElement();
				if(name.endsWith(FileBrowser.getFileSeparator()))
				{
					dirs.add(name);
				}
				else
				{
					// Files of another kind are skipped unless the browser's kind is unknown.
					if(FileBrowser.getFileTypeOf(browser)!=FileBrowser.FILETYPE_UNKNOWN &&
							FileBrowser.getFileKind(name)!=FileBrowser.getFileTypeOf(browser))
						continue;

					try
					{
						fileConnection=(FileConnection)Connector.open(
								ObjectList.urlEncodePath(
								FileBrowser.getCurrentPath(browser)+name),
								Connector.READ);
						// Each file is opened to read its modification time, which is stored with
						// its name; files that fail are left out.
						files.add(new MediaPaths(
								browser, name, fileConnection.lastModified()));
					}
					catch(Throwable t)
					{
					}
					finally
					{
						try
						{
							if(fileConnection!=null)
								fileConnection.close();
						}
						catch(Throwable t)
						{
						}
						fileConnection=null;
					}
				}
			}
		}
		catch(IOException e)
		{
		}
		catch(SecurityException ss)
		{
		}
		finally
		{
			if(fc!=null)
			{
				try
				{
					fc.close();
				}
				catch(IOException e)
				{
				}
			}

			if(fileConnection!=null)
			{
				try
				{
					fileConnection.close();
				}
				catch(IOException e)
				{
				}
			}
		}

		("<> FolderReader.run - got "+dirs.size()+" dirs, "+files.size()+" files").toString();// XXX DEBUG
		Log.trace();

		// A cancelled read delivers nothing here, because stopWorker reports it instead.
		if(worker!=null)
		{
			Log.trace();

			ObjectComparer sorter=FileBrowser.getSorter();

			("=> StretchingArray.sort - iCount = "+files.size()+" iArray.length = "+files.elements.length).toString();// XXX DEBUG
			Log.trace();

			// Trims elements to the item count, so ArraySorter, which sorts the whole array, meets
			// no empty slots.
			files.ensureCapacity(files.size());

			("=> StretchingArray.sort - after trimming: iCount = "+files.size()+" iArray.length = "+files.elements.length).toString();// XXX DEBUG
			Log.trace();

			if(!files.isEmpty())
			{
				Log.trace();
				ArraySorter.sort(files.elements, sorter);
			}

			Log.trace();

			// E.g. 30 files with maxCount 23 keep the first 23 after sorting, and maxCount 0 keeps
			// all 30.
			final int itemCount=maxCount>0? (files.size()>maxCount? maxCount: files.size()): files.size();

			files.ensureCapacity(itemCount);
			ObjectList names=new ObjectList(browser, itemCount);
			for(int i=0; i<itemCount; i++)
			{
				names.add(MediaPaths.getName((MediaPaths)files.get(i)));
			}

			Log.trace();
			// Cleared before delivery so a later stopWorker sees no running read and sends no
			// extra -1.
			worker=null;
			deliverResult(0, dirs, names);
		}
	}
}
