package net.cynenor.android.problem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FileIO;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Database db = new Database();

    @Test
    public void existingFilesAreNotOverwritten() throws Exception {
        String dir = folder.getRoot().getPath() + "/a/b";
        // Makes the missing parents a and b too.
        assertTrue(db.maybeMakeDir(dir));
        File asset = new File(dir, "anders.zip");
        // Three bytes stand where the archive goes; installing must leave an existing file
        // untouched.
        Files.write(asset.toPath(), new byte[] { 1, 2, 3 });
        db.maybeInstallAsset(RuntimeEnvironment.getApplication().getAssets(), "anders.zip", dir);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(asset.toPath()));

        asset.delete();
        // Once the file is gone the asset is copied again.
        db.maybeInstallAsset(RuntimeEnvironment.getApplication().getAssets(), "anders.zip", dir);
        db.maybeGenerateDescriptorFiles(dir);
        // The bundled archive gives these two sets, in this order.
        assertArrayEquals(new String[] { "Mate_in_one.set", "Mate_in_two.set" }, db.getSetFiles(dir));
        // Underscores become spaces.
        assertEquals("Mate in two", db.cleanupName("Mate_in_two"));

        // with the sentinel gone the archive is scanned again, but the stored status stays
        String sta = dir + "/Mate_in_one.sta";
        ProblemSet.Status status = db.getStatus(sta);
        assertEquals(3, status.numProblems());
        status.setFlags(2, ProblemSet.Status.FLAG_PROBLEM_STARRED);
        FileCache.WriteToFile(sta, status, true, 66, false);
        new File(dir, "anders.zip.ok").delete();
        db.maybeGenerateDescriptorFiles(dir);
        ProblemSet.Status kept = (ProblemSet.Status) FileIO.ReadFromFile(sta, true, true);
        // The star set before the rescan survives it.
        assertTrue(kept.hasFlags(2, ProblemSet.Status.FLAG_PROBLEM_STARRED));
    }

    @Test
    public void sentinelSkipsOnlyItsOwnArchive() throws Exception {
        String dir = folder.getRoot().getPath();
        db.maybeInstallAsset(RuntimeEnvironment.getApplication().getAssets(), "anders.zip", dir);
        // The bundled archive's sentinel exists, so only zz_mine.zip is scanned.
        assertTrue(new File(dir, "anders.zip.ok").createNewFile());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "zz_mine.zip")))) {
            out.putNextEntry(new ZipEntry("Rook_endings.pgn"));
            out.write(String.join("", ProblemSetTest.records("\n")).getBytes("utf-8"));
        }
        db.maybeGenerateDescriptorFiles(dir);
        assertArrayEquals(new String[] { "Rook_endings.set" }, db.getSetFiles(dir));
        // No status is made for the skipped archive's sets.
        assertFalse(new File(dir, "Mate_in_one.sta").exists());
        assertEquals(ProblemSetTest.RECORDS, db.getStatus(dir + "/Rook_endings.sta").numProblems());
        // The scanned archive gets its own sentinel.
        assertTrue(new File(dir, "zz_mine.zip.ok").exists());
    }
}
