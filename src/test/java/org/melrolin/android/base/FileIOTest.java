/*
 * Exercises FileIO and FileCache on files in a temporary folder. The tests cover round trips of
 * serialized objects with and without gzip and a header, null for a missing file, and a payload
 * larger than the first unzip buffer. They also check rotation of three numbered backups, a cache
 * that keeps its own copy until Delete, and a background write that shows up on disk.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String file(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void objectsReadBackWithAndWithoutGzipAndHeader() throws Exception {
        ArrayList<String> words = new ArrayList<String>(Arrays.asList("rook", "pawn"));
        for (boolean gzip : new boolean[] { true, false }) {
            // A header of 0 means none is written, so the read is told whether a header exists via
            // header > 0.
            for (int header : new int[] { 0, 55 }) {
                String name = file("words" + gzip + header);
                FileIO.WriteToFile(name, words, gzip, header, false);
                assertEquals(words, FileIO.ReadFromFile(name, gzip, header > 0));
            }
        }
        // A missing file yields null rather than an exception.
        assertNull(FileIO.ReadFromFile(file("missing"), true, true));

        // more than the 2.5 MB that the first unzip buffer holds
        byte[] large = new byte[3000000];
        // The seeded Random makes the data repeatable, and random bytes barely compress, so the
        // gzipped file stays above the buffer size too.
        new Random(7).nextBytes(large);
        FileIO.WriteToFile(file("large"), large, true, 55, false);
        assertArrayEquals(large, (byte[]) FileIO.ReadFromFile(file("large"), true, true));
    }

    @Test
    public void threeBackupsAreKept() throws Exception {
        String name = file("set");
        // Five writes with backups on: the newest is under the plain name and older ones go to
        // [001], [002] and [003]. The first write is expected to be gone, and so is the [tmp] file
        // used during the write.
        for (int i = 1; i <= 5; i++)
            FileIO.WriteToFile(name, i, true, 55, true);
        assertEquals(5, FileIO.ReadFromFile(name, true, true));
        assertEquals(4, FileIO.ReadFromFile(name + "[001]", true, true));
        assertEquals(3, FileIO.ReadFromFile(name + "[002]", true, true));
        assertEquals(2, FileIO.ReadFromFile(name + "[003]", true, true));
        assertFalse(new File(name + "[004]").exists());
        assertFalse(new File(name + "[tmp]").exists());
    }

    @Test
    public void cacheFollowsWritesAndDeletes() throws Exception {
        String name = file("status");
        FileCache.WriteToFile(name, "cached", true, 66, false);
        // written past the cache: the cache keeps what it wrote
        FileIO.WriteToFile(name, "on disk", true, 66, false);
        assertEquals("cached", FileCache.ReadFromFile(name, true, true));
        // Delete reports success and removes the file from disk, so the next cached read picks up
        // the newer disk content.
        assertTrue(FileCache.Delete(name));
        assertFalse(new File(name).exists());
        FileIO.WriteToFile(name, "again", true, 66, false);
        assertEquals("again", FileCache.ReadFromFile(name, true, true));
    }

    @Test
    public void backgroundWriterWrites() throws Exception {
        String name = file("later");
        FileIO.WriteToFileInBackground(name, "moves", true, 55, false);
        // The write happens on another thread; the loop waits up to 100 * 50 ms = 5 s for the file
        // to appear.
        for (int i = 0; i < 100 && !new File(name).exists(); i++)
            Thread.sleep(50);
        assertEquals("moves", FileIO.ReadFromFile(name, true, true));
    }
}
