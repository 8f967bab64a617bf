package org.melrolin.android.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds a whole zip archive in memory and resolves html basenames against a per-locale folder
 * first, then the shared "html/" folder.
 */
public class HtmlArchive {
	private static Logger logger = Logger.getLogger("base");
	
	protected final String mLocal;
	protected final Vector<String> mHtmlFiles = new Vector<String>(100);
	/** Compressed archive data with all html files */
	private byte[] mData;
	
	/** Read zip archive from stream and list the files it contains */
	public HtmlArchive(InputStream stream, String local) {
		logger.info("creating html archive");
		mLocal = local;
    	try {
    		// The full compressed archive stays in mData; each lookup re-scans it from the start
    		// with a fresh ZipInputStream.
    		mData = FileIO.ReadFromStream(stream, true, true);
    		LoadListing();
    	} catch (Exception e) {
    		logger.severe("exception reading stream " + e.toString());
    		// On a read failure the archive is empty, so the listing is skipped and every lookup
    		// returns null.
    		mData = new byte[0];
    	}
	}

	/**
	 * Look up html file with given basename (can only be one of potentially multiple
	 * languages).
	 * First search for full filename matching locale, then for html file at top
	 * level.
	 * Return null if no file was found, else full filename. 
	 */
	protected String getHtmlFilename(String basename) {
		// Example: locale "de" and basename "help.html" try "html-de/help.html" first, then
		// "html/help.html".
		String localFilename = "html-" + mLocal + "/" + basename;
		for (String fname : mHtmlFiles)
			if (localFilename.equals(fname))
				return localFilename;
		String sharedFilename = "html/" + basename;
		for (String fname : mHtmlFiles)
			if (sharedFilename.equals(fname))
				return sharedFilename;
		return null;
	}

	/**
	 * Load html file with specified name from Archive. Might use an different
	 * local version of the html if the requested one is not available in the
	 * desired language.
	 */
	public byte[] getHtmlData(String filename) {
		logger.info("retrieving: "+filename);
		// An empty array is returned, never null, when the file is missing or reading fails.
		byte[] data = new byte[0];
		String realname = getHtmlFilename(filename);
		if (realname == null) {
			logger.severe("no local file named " + filename);
		} else {
			logger.severe("using file " + realname);
			ZipInputStream zipstream = new ZipInputStream(
					new ByteArrayInputStream(mData));
			ZipEntry entry = null;
			try {
				while (true) {
					entry = zipstream.getNextEntry();
					if (entry == null) {
						logger.severe("no proper zip entry found");
						break;
					}
					if (entry.getName().equals(realname)) {
						// getSize() is -1 when the entry header gives no size (a data descriptor
						// follows the data): then the entry is read up to its end.
						int size = (int) entry.getSize();
						logger.severe("found archive entry of size " + size);
						if (size < 0) {
							data = FileIO.ReadToEnd(zipstream);
							break;
						}
						data = new byte[size];
						int rd = 0;
						// read() may return fewer bytes than asked for, so loop until the whole
						// entry has been read.
						while (rd < size)
							rd += zipstream.read(data, rd, size - rd);
						break;
					}
				}
			} catch (Exception e) {
				logger.severe("exception " + e);
			}
		}
		return data;
	}

	protected void LoadListing() {
		logger.info("loading html db listing");
		ZipInputStream zipstream = new ZipInputStream(
				new ByteArrayInputStream(mData));
		while (true) {
			ZipEntry entry = null;
			try {
				// A read error leaves entry null, which ends the listing with whatever names were
				// collected so far.
				entry = zipstream.getNextEntry();
			} catch (Exception e) {
				logger.severe("exception reading html toc " + e);
			}
			if (entry == null)
				break;
			logger.info("html: " + entry.getName() + " " + entry.getSize() + " "
					+ entry.getCompressedSize());
			mHtmlFiles.add(entry.getName());
		}
		logger.info("num db entries found: " + mHtmlFiles.size());
	}

}
