/*
 * Saves and loads serializable objects as files, optionally gzip-compressed and optionally
 * prefixed with a small custom header. WriteToFile serializes to memory, compresses, writes header
 * and payload to a "[tmp]" file, optionally rotates backups, then renames the temporary file onto
 * the target name. ReadFromFile undoes the layers in reverse: it skips the header, ungzips, then
 * deserializes. The compress and header flags given to a read must match those used for the write.
 * WriteToFileInBackground runs the same write on a new thread and relies on the method's lock to
 * keep writes one at a time.
 */
package org.melrolin.android.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileIO {

    private static Logger logger = Logger.getLogger("base");

    // reads a header written by WriteRiffHeader from an input stream
    // returns the size of the data following the header
    public static int ReadRiffHeader(final InputStream s) throws IOException {

        byte[] head = new byte[4];
        s.read(head);
        // These tag checks run only when Java assertions are enabled, and otherwise any four bytes
        // are accepted.
        assert (head[0] == 'A');
        assert (head[1] == 'I');
        assert (head[2] == 'F');
        assert (head[3] == 'F');
        int filesize = 0;

        // size is stored least significant byte first
        for (int i = 0; i < 4; i++) {
            filesize |= (s.read() & 0xff) << (i * 8);
        }

        // The offset byte counts itself, so only offset minus 1 filler bytes are skipped. Together
        // with the 8 leading bytes, this consumes exactly the offset + 8 bytes the writer emits.
        int offset = s.read();

        for (int i = 1; i < offset; i++) {
            s.read();
        }

        // The stored size is payload plus offset, so subtracting gives the payload: header size 16
        // with 1000 payload bytes stores 1016 and returns 1000.
        return filesize - offset;
    }

    /*
     * writes a custom riff coded header into an output stream. The format is a magic tag, container size, then header size, then filler content within the
     * header size
     */
    public static void WriteRiffHeader(final int offset, final int filesize, final OutputStream s) throws IOException {
        // 4 bytes magic tag
        // 4 bytes container size
        // then header size and filler content
        // grand total
        int total = (filesize) + offset;

        assert (offset > 0);
        // The offset must be 1..255 to read back intact, since it is stored in a single byte at
        // index 8.
        byte[] s1 = new byte[offset + 8];

        s1[0] = 'A';
        s1[1] = 'I';
        s1[2] = 'F';
        s1[3] = 'F';

        // written least significant byte first
        s1[4] = (byte) (total & 0xff);
        s1[5] = (byte) ((total >> 8) & 0xff);
        s1[6] = (byte) ((total >> 16) & 0xff);
        s1[7] = (byte) ((total >> 24) & 0xff);
        s1[8] = (byte) offset;

        // Filler bytes are derived from position and total and are ignored by the reader, and
        // positions from offset up to offset + 7 stay zero.
        for (int i = 9; i < offset; i++) {
            s1[i] = (byte) (i * total >> 6);
        }

        s.write(s1);
    }

    public static byte[] GzipBytes(final byte[] inbytes) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        OutputStream o = new GZIPOutputStream(b);
        o.write(inbytes);
        o.close();
        return b.toByteArray();
    }

    public static byte[] UngzipBytes(final InputStream b) throws IOException {
        GZIPInputStream i = new GZIPInputStream(b);

        // Starts with a 2,560,000-byte buffer and reads in chunks of up to 10000 bytes.
        byte[] t = new byte[256 * 10000];
        int read = 0;
        int reada;
        do {
            // the buffer doubles when the next read might not fit
            if (read + 10000 > t.length) {
                // Doubles the buffer whenever fewer than 10000 bytes are free, so each chunk fits.
                t = Arrays.copyOf(t, t.length * 2);
            }
            // Reading stops only at end of stream (-1), and a zero-length read just repeats the
            // loop.
            reada = i.read(t, read, 10000);
            if (reada > 0) {
                read += reada;
            }
        }
        while (reada >= 0);
        // Trims the buffer to the bytes actually read.
        byte[] data = new byte[read];
        for (int j = 0; j < data.length; j++) {
            data[j] = t[j];
        }

        return data;
    }

    public static byte[] UngzipBytes(final byte[] inbytes) throws IOException {
        return UngzipBytes(new ByteArrayInputStream(inbytes));
    }

    public static boolean FileExists(final String filename) {
        File f = new File(filename);
        return f.exists();
    }

    public static void FileCopy(final String infile, final String outfile) throws IOException {

        File src = new File(infile);
        // Copies into outfile plus "[tmp]" and renames at the end, so outfile is replaced only
        // once the copy has completed.
        File dst = new File(outfile + "[tmp]");
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        dst.renameTo(new File(outfile));
    }

    public static void Backup(final String filename) {
        logger.info("creating backups for  " + filename);
        try {
            File descfile0 = new File(filename);
            File descfile1 = new File(filename + "[001]");
            File descfile2 = new File(filename + "[002]");

            File descfile3 = new File(filename + "[003]");

            // Renames run oldest first so each name is vacated before the next file moves into it:
            // [002] to [003], [001] to [002], then the current file to [001]. renameTo reports
            // failure by returning false, so a missing file is simply passed over.
            descfile2.renameTo(descfile3);
            descfile1.renameTo(descfile2);
            descfile0.renameTo(descfile1);

        }
        catch (Exception e) {
            logger.severe("Failure " + e);
        }
    }

    // synchronized: two writes to one name would share its temporary file
    public static synchronized void WriteToFile(final String filename, final Serializable unit, final boolean compress, final int headerSize,
        final boolean backup) throws IOException {
        // write into a temporary file first, so the existing file is not
        // overwritten in case it fails in the middle
        logger.info("writing obj unit to file " + filename);
        File descfile = new File(filename + "[tmp]");
        long t0 = System.currentTimeMillis();

        // serialize into a buffer first
        ByteArrayOutputStream sf = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(sf);
        os.writeObject(unit);
        os.close();

        byte[] buf = sf.toByteArray();
        logger.info("serialization complete " + buf.length + " bytes, " + (System.currentTimeMillis() - t0) + "ms");

        if (compress) {
            buf = GzipBytes(buf);
            logger.info("compressing complete " + buf.length + " bytes, " + (System.currentTimeMillis() - t0) + "ms");
        }

        descfile.createNewFile();
        OutputStream s = new FileOutputStream(descfile);
        try {
            // A header is written only for a positive headerSize, and reading such a file needs
            // hasHeader true.
            if (headerSize > 0) {
                WriteRiffHeader(headerSize, buf.length, s);
            }
            s.write(buf);
        }
        finally {
            s.close();
        }

        // Backup moves the current file to "[001]" just before the rename, so the previous version
        // is kept in the backup set.
        if (backup) {
            Backup(filename);
        }
        logger.info("renaming");
        // move the written file to its final destination
        descfile.renameTo(new File(filename));

        logger.info("writing complete " + descfile.length() + " bytes, " + (System.currentTimeMillis() - t0) + "ms");
    }

    public static void WriteToFileInBackground(final String filename, final Serializable unit, final boolean compress, final int headerSize, final boolean backup) {

        Runnable writerRunnable = new RunnableWriter(filename, unit, compress, headerSize, backup);
        // Each call starts its own thread, and errors only reach the log, so callers get no
        // result.
        new Thread(writerRunnable).start();
    }

    // reads what is left of a stream
    static byte[] ReadToEnd(final InputStream s) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // The loop ends when read returns -1 or 0.
        for (int n; (n = s.read(chunk)) > 0; ) {
            all.write(chunk, 0, n);
        }
        return all.toByteArray();
    }

    public static byte[] ReadFromStream(final InputStream s, final boolean compress, final Boolean hasHeader) throws IOException {
        // hasHeader must not be null, since it is unboxed, and the header's payload size is only
        // logged.
        if (hasHeader) {
            int asize = ReadRiffHeader(s);

            logger.info("payload size " + asize);
        }

        // available() is only an estimate and read() may return less: read up to the end
        byte[] buf = ReadToEnd(s);
        logger.info("raw/compressed size " + buf.length);
        // Decompression happens only after the header has been consumed, since the gzip data
        // follows it in the stream.
        if (compress) {
            buf = UngzipBytes(buf);
        }
        logger.info("uncompressed size " + buf.length);

        return buf;

    }

    public static Object ReadFromFile(final String filename, final boolean compressed, final Boolean hasHeader) throws IOException, ClassNotFoundException {

        logger.info("read obj from file " + filename);
        Object unit = null;
        File descfile = new File(filename);

        // A missing file yields null instead of an exception, and FileCache also stores that null.
        if (!descfile.exists()) {
            logger.info("file does not exists");
        }
        else {
            long t0 = System.currentTimeMillis();
            InputStream s = new FileInputStream(descfile);

            byte[] buf;
            try {
                buf = ReadFromStream(s, compressed, hasHeader);
            }
            finally {
                s.close();
            }

            // Deserialization needs the object's classes to be loadable, otherwise
            // ClassNotFoundException propagates to the caller.
            ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(buf));
            unit = o.readObject();
            o.close();
            logger.info("reading complete " + descfile.length() + " bytes, " + (System.currentTimeMillis() - t0) + "ms");
        }
        return unit;
    }

    private static class RunnableWriter implements Runnable {

        private boolean mOverwrite;
        private String mFilename;
        private Serializable mObj;
        private boolean mCompress;
        private int mHeaderSize;
        private boolean mBackups;

        public RunnableWriter(final String filename, final Serializable unit, final boolean compress, final int headerSize, final boolean backup) {
            mFilename = filename;
            mObj = unit;
            mCompress = compress;
            mHeaderSize = headerSize;
            mBackups = backup;
        }

        public void run() {
            try {
                // Any exception, including I/O errors, is logged and dropped.
                FileIO.WriteToFile(mFilename, mObj, mCompress, mHeaderSize, mBackups);
            }
            catch (Exception e) {
                logger.severe("Failure " + e);
            }
        }

    }
}
