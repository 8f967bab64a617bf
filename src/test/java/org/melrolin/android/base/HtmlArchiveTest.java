/*
 * Builds archives the way the shown helper does: a zip of HTML pages, gzipped by FileIO and
 * preceded by a RIFF header. It then checks that HtmlArchive serves a page from the language
 * folder (html-de) before the plain html folder, returns an empty page for an unknown name, and
 * reads correctly from a stream split into two parts. Both stored and deflated entries are tested.
 */
package org.melrolin.android.base;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class HtmlArchiveTest {

    /**
     * The archive in FileIO's format; stored entries carry their sizes, as the zip tool writes them,
     * deflated ones are followed by a data descriptor.
     */
    static byte[] archive(int method, String... namesAndPages) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < namesAndPages.length; i += 2) {
                byte[] page = namesAndPages[i + 1].getBytes("utf-8");
                ZipEntry entry = new ZipEntry(namesAndPages[i]);
                // java.util.zip requires size and CRC to be set before putNextEntry for STORED
                // entries; they are set for every method so that both layouts use one code path.
                entry.setMethod(method);
                entry.setSize(page.length);
                CRC32 crc = new CRC32();
                crc.update(page);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(page);
            }
        }
        byte[] gzip = FileIO.GzipBytes(zip.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The header receives the gzip length and is written before the gzip bytes.
        FileIO.WriteRiffHeader(16, gzip.length, file);
        file.write(gzip);
        return file.toByteArray();
    }

    private static String page(HtmlArchive archive, String name) {
        return new String(archive.getHtmlData(name));
    }

    @Test
    public void languageFolderFirstThenHtml() throws Exception {
        for (int method : new int[] { ZipEntry.STORED, ZipEntry.DEFLATED }) {
            byte[] data = archive(method, "html/a.html", "plain a", "html-de/a.html", "german a",
                    "html/b.html", "plain b");
            HtmlArchive german = new HtmlArchive(new ByteArrayInputStream(data), "de");
            assertEquals("german a", page(german, "a.html"));
            assertEquals("plain b", page(german, "b.html"));
            // An unknown page gives an empty string, so getHtmlData returns an empty array here
            // rather than null.
            assertEquals("", page(german, "c.html"));
            // a stream in two parts: available() and read() reach only into the current part
            InputStream parts = new SequenceInputStream(new ByteArrayInputStream(data, 0, 40),
                    new ByteArrayInputStream(data, 40, data.length - 40));
            // "fr" has no folder of its own, so the page comes from html.
            assertEquals("plain a", page(new HtmlArchive(parts, "fr"), "a.html"));
        }
    }
}
