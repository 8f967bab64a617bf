package org.melrolin.android.base;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Entries are never evicted until Delete. Every read returns the same cached instance, so a change
 * made to it is seen by later readers.
 */
public class FileCache {

    private static Logger logger = Logger.getLogger("base");

    // in-memory cache of the objects read from or written to files, keyed by filename
    private static HashMap<String, Object> mCache = new HashMap<String, Object>(50);

    public static void WriteToFile(final String filename, final Serializable unit, final boolean compress, final int headerSize,
        final boolean backup) throws IOException {

        // for write - we also update the cache accordingly
        FileIO.WriteToFile(filename, unit, compress, headerSize, backup);
        // The cache is only updated after the write returned. A write that throws leaves the old
        // entry in place.
        mCache.put(filename, unit);
    }

    public static boolean Delete(final String filename) {
        if (mCache.containsKey(filename)) {
            mCache.remove(filename);
        }
        File f = new File(filename);
        return f.delete();
    }

    /**
     * compress and hasHeader only matter on the first read of a name.
     */
    public static Object ReadFromFile(final String filename, final boolean compress, final boolean hasHeader) throws IOException,
        ClassNotFoundException {

        // read file into cache if needed
        if (!mCache.containsKey(filename)) {
            // read from disk
            Object unit = FileIO.ReadFromFile(filename, compress, hasHeader);
            // A missing file yields null, and that null is cached too. A file created later
            // without this class is not picked up until Delete.
            mCache.put(filename, unit);
        }

        return mCache.get(filename);
    }
}
