/*
 * Keeps problem-set files in a storage directory. It lists files by extension, turns each zip
 * archive into a `.set` descriptor file and a `.sta` status file per entry, copies bundled assets
 * out to storage, and loads saved status objects. `maybeGenerateDescriptorFiles` calls
 * `ProblemSet.GenerateDescriptors` and writes its results through `WriteFile`, and a `.ok`
 * sentinel next to each archive stops it from being processed again. Failures are logged and
 * swallowed, so callers see null, empty arrays or absent files rather than exceptions.
 */
package net.cynenor.android.problem;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Logger;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FileIO;

public class Database {

    private static Logger logger = Logger.getLogger("train");

    /**
     * Returns the bare names (not paths) of entries ending in `ext`, sorted. An empty array is
     * returned when the path is not a readable directory.
     */
    private String[]
    getFilesWithExtension(String dirName, final String ext)
    {
        String[] items = {};
        File dir = new File(dirName);
        if (dir.isDirectory() && dir.canRead()) {
            FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // `endsWith` is case-sensitive, so "A.ZIP" is not matched by ".zip".
                        return (name.endsWith(ext));
                    }
                };
            items = dir.list(filter);
            // Sorting gives callers a fixed alphabetical order whatever order the file system
            // lists entries in.
            Arrays.sort(items);
            logger.info("dir adapter num files found " + items.length);
        } else {
            logger.info("rannot read or not dir ");
        }
        return items;
    }

    public String[]
    getSetFiles(String dirName)
    {
        return getFilesWithExtension(dirName, ".set");
    }

    public String
    cleanupName(String name)
    {
        // Decodes URL escapes (a '+' also becomes a space), then turns underscores into spaces.
        // For example "mate_in%202" becomes "mate in 2".
        return URLDecoder.decode(name).replaceAll("_", " ");
    }

    public ProblemSet.Status
    getStatus(String name)
    {
        logger.info("get status, loading [" + name + "]");
        long start_t = System.currentTimeMillis();
        ProblemSet.Status status = null;
        try {
            // The cast sits inside the try, so a file of the wrong type also ends as null. Null
            // therefore covers missing, unreadable and mismatched files alike.
            status = (ProblemSet.Status) FileCache.ReadFromFile(name, true,true);
        } catch (Exception e) {
            status = null;
        }
        long stop_t = System.currentTimeMillis();
        logger.info("time used: " + (stop_t - start_t) + "ms");
        return status;
    }

    /**
     * Writes only when `name` does not exist yet and hands `magic` to `FileCache`; 55 is used for
     * descriptors and 66 for status files.
     */
    private void
    WriteFile(Serializable status, String name, int magic)
    {
        logger.warning("saving  file " + name);
        // Refusing to overwrite means an existing `.sta` status file is kept when descriptors are
        // generated again.
        if (FileIO.FileExists(name)) {
            logger.warning("cannot overwrite existing file " + name);
        } else {
            try {
                FileCache.WriteToFile(name, status, true, magic, false);
            } catch (Exception e) {
                logger.warning("cannot save " + name);
            }
        }
    }

    public void
    maybeGenerateDescriptorFiles(String directory)
    {
        String[] items = getFilesWithExtension(directory, ".zip");
        logger.info("num archive files found " + items.length);
        for (int ia = 0; ia < items.length; ++ia) {
            String zipName = directory + "/" + items[ia];
            logger.info("processing archive " + zipName);
            File ok_file = new File(zipName + ".ok");
            if (ok_file.exists()) {
                // an existing sentinel marks this archive as done; go on to the next
                continue;
            }
            Vector<ProblemSet.Descriptor> descs = null;
            try {
                descs = ProblemSet.GenerateDescriptors(zipName, ProblemSet.needle);
            } catch (IOException e) {
                logger.info("cannot generate descriptor for " + zipName + " " + e);
                continue;
            }
            for (ProblemSet.Descriptor desc : descs) {
                // Drops the last extension of the entry name, for example "two.pgn" becomes "two",
                // giving "two.set" and "two.sta" in `directory`.
                String entry_base = desc.mEntry.substring(0, desc.mEntry.lastIndexOf('.'));

                String setName = directory + "/" + entry_base + ".set";
                WriteFile(desc, setName, 55);

                String staName = directory + "/" + entry_base + ".sta";
                // The new status is sized by the descriptor's problem count.
                WriteFile(new ProblemSet.Status(desc.numProblems()), staName, 66);
            }

            try {
                // `WriteFile` only logs its failures, so the sentinel is created even when some
                // writes did not happen.
                ok_file.createNewFile();
            } catch (IOException e) {
                logger.info("cannot generate sentinel");
            }
        }
    }

    /**
     * Copies asset `name` into `directory` only when no file of that name is there; an existing
     * file is never replaced.
     */
    public void
    maybeInstallAsset(AssetManager assetManager, String name, String directory)
    {
        logger.info("maybe install asset " + name);
        File asset_file = new File(directory + "/" + name);
        if (!asset_file.exists()) {
            logger.info("install asset for real" + name);
            try {
                InputStream asset = assetManager.open(name);
                int size = asset.available();
                logger.info("asset size " + size);
                // available() is only an estimate and read() may return less: copy up to the end
                byte[] buffer = new byte[8192];
                FileOutputStream os = new FileOutputStream(asset_file);
                // The loop ends when `read` returns -1 at end of stream.
                for (int len; (len = asset.read(buffer)) > 0; )
                    os.write(buffer, 0, len);
                asset.close();
                os.close();
            } catch (IOException e) {
                logger.info("cannot generate asset" + name);
            }
        }
    }

    /**
     * Returns true when the path already exists, even as a plain file, or when `mkdirs` created it
     * along with any missing parents.
     */
    public boolean
    maybeMakeDir(String dir)
    {
        File dir_file = new File(dir);
        boolean exists = dir_file.exists();
        if (!exists) {
            exists = dir_file.mkdirs();
        }
        return exists;
    }
}
