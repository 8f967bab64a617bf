/*
 * Tests how ProblemSet indexes and reads PGN records stored in a zip. descriptors() builds a fresh
 * zip in a temporary folder with one text entry and the same 30 records written twice: once as
 * UTF-8 with "\n" and once as ISO-8859-1 with "\r\n". The tests then check four things.
 * GenerateDescriptors must report the two record entries with their encodings and byte offsets.
 * ProblemSet must return each record by index for two buffer sizes and in any order.
 * ForwardReadBuffer.seek must cope with a stream that delivers only a few bytes per read. Status
 * must keep flags and a dirty mark, and must survive Java serialization.
 */
package net.cynenor.android.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProblemSetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Record i pads its event name with 5 * i letters, so the padding alone sums to 5 * (0 + 1 +
     * ... + 29) = 2175 bytes, which is already past the 2048-byte buffer.
     */
    static final int RECORDS = 30;

    /** Records of different lengths, together longer than the 2048-byte buffer */
    static String[] records(String eol) {
        String[] records = new String[RECORDS];
        for (int i = 0; i < RECORDS; i++) {
            records[i] = "[Event \"Problem " + i + " \u00e0 la " + "x".repeat(i * 5) + "\"]" + eol
                    + "[White \"Anonymous\"]" + eol + "[Black \"#2\"]" + eol
                    + "[FEN \"8/8/8/8/8/8/8/K6k w - - 0 1\"]" + eol + eol + "1. Kb2 *" + eol + eol;
        }
        return records;
    }

    private Vector<ProblemSet.Descriptor> descriptors() throws Exception {
        File zip = new File(folder.getRoot(), "set.zip");
        // Try-with-resources closes the ZipOutputStream before GenerateDescriptors runs; closing
        // writes the zip's central directory, and without it the archive could not be read back.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // notes.txt starts like a PGN header, but the test below expects only the two .pgn
            // entries to yield descriptors.
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write("[Event \"not a set\"]".getBytes("utf-8"));
            out.putNextEntry(new ZipEntry("utf.pgn"));
            out.write(String.join("", records("\n")).getBytes("utf-8"));
            out.putNextEntry(new ZipEntry("latin.pgn"));
            out.write(String.join("", records("\r\n")).getBytes("ISO-8859-1"));
        }
        return ProblemSet.GenerateDescriptors(zip.getPath(), ProblemSet.needle);
    }

    @Test
    public void descriptorsHoldEachRecordOffset() throws Exception {
        Vector<ProblemSet.Descriptor> descs = descriptors();
        // Descriptors come back in entry order, so index 0 is utf.pgn and index 1 is latin.pgn.
        assertEquals(2, descs.size());
        ProblemSet.Descriptor utf = descs.get(0);
        assertEquals("utf.pgn", utf.mEntry);
        assertEquals("UTF8", utf.mEncoding);
        assertEquals("ISO-8859-1", descs.get(1).mEncoding);
        assertEquals(RECORDS, utf.numProblems());
        // The expected offsets add up the UTF-8 byte length of each record: record 0 starts at 0,
        // and record 1 starts at the byte length of record 0. The final sum must equal fileSize(),
        // the entry's full uncompressed length.
        int offset = 0;
        String[] records = records("\n");
        for (int i = 0; i < RECORDS; i++) {
            assertEquals(offset, utf.mProblemOffsets[i]);
            offset += records[i].getBytes("utf-8").length;
        }
        assertEquals(offset, utf.fileSize());
    }

    @Test
    public void readsEveryRecordInAnyOrder() throws Exception {
        for (ProblemSet.Descriptor desc : descriptors()) {
            // The line ending is chosen from the detected encoding so that the expected records
            // match what descriptors() wrote into each entry.
            String[] records = records(desc.mEncoding.equals("UTF8") ? "\n" : "\r\n");
            // 400: records that keep more than half of the buffer, or need more than half of it anew
            for (int size : new int[] { 2048, 400 }) {
                ProblemSet set = new ProblemSet(desc, size);
                for (int i = 0; i < RECORDS; i++)
                    assertEquals(records[i], set.getProblem(i));
                // the last record runs to the end of the entry; an earlier one after it reopens the entry
                assertEquals(records[3], set.getProblem(3));
                assertEquals(records[RECORDS - 1], set.getProblem(RECORDS - 1));
                assertEquals(records[0], set.getProblem(0));
                // An index equal to the record count is one past the last record and yields null.
                assertNull(set.getProblem(RECORDS));
            }
        }
    }

    @Test
    public void seekLoadsTheRequiredBytesFromAStreamThatReadsLittleAtATime() throws Exception {
        byte[] data = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes("utf-8");
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read is capped at 3 bytes, so a single seek has to loop over several reads
                // to gather 8 bytes.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        // The buffer holds 16 bytes over a 36-byte stream; the offsets 0, 10 and 20 move forward,
        // so later seeks need bytes that earlier ones had not read.
        ProblemSet.ForwardReadBuffer buffer = new ProblemSet.ForwardReadBuffer(16, trickle, data.length);
        for (int offset : new int[] { 0, 10, 20 }) {
            // seek returns the index in buffer() where the requested offset now starts; the test
            // compares the 8 bytes from there with the source.
            int seek = buffer.seek(offset, 8);
            assertEquals(new String(data, offset, 8, "utf-8"), new String(buffer.buffer(), seek, 8, "utf-8"));
        }
    }

    @Test
    public void statusKeepsFlagsAndDirtyState() throws Exception {
        ProblemSet.Status status = new ProblemSet.Status(3);
        int both = ProblemSet.Status.FLAG_PROBLEM_SOLVED | ProblemSet.Status.FLAG_PROBLEM_STARRED;
        status.setFlags(1, ProblemSet.Status.FLAG_PROBLEM_SOLVED);
        assertTrue(status.isDirty());
        assertTrue(status.hasFlags(1, ProblemSet.Status.FLAG_PROBLEM_SOLVED));
        // hasFlags with a mask requires every bit in it, so problem 1, which only has SOLVED,
        // fails the combined mask.
        assertFalse(status.hasFlags(1, both));
        status.setFlags(2, both);
        // Problems 1 and 2 are both solved, giving 2; only problem 2 carries both flags, giving 1.
        assertEquals(2, status.numWithFlags(ProblemSet.Status.FLAG_PROBLEM_SOLVED));
        assertEquals(1, status.numWithFlags(both));

        status.clearDirty();
        // Setting a flag that is already set, or clearing flags that were never set, is not a
        // change, so the status stays clean.
        status.setFlags(1, ProblemSet.Status.FLAG_PROBLEM_SOLVED);
        status.clearFlags(0, both);
        assertFalse(status.isDirty());
        status.clearFlags(2, ProblemSet.Status.FLAG_PROBLEM_STARRED);
        assertTrue(status.isDirty());
        assertEquals(0, status.numWithFlags(ProblemSet.Status.FLAG_PROBLEM_STARRED));

        // After a serialization round trip the copy is expected to be clean while keeping the two
        // solved problems.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(status);
        ProblemSet.Status read = (ProblemSet.Status) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertFalse(read.isDirty());
        assertEquals(2, read.numWithFlags(ProblemSet.Status.FLAG_PROBLEM_SOLVED));
    }
}
