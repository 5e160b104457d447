/*
 * Tests how project folders on disk become a loaded project. Zip unpacking, recursive deletion and
 * the DEMO installer are called directly on files in a per-test temporary folder or in the
 * settings' projects root. AppContext.initialize() then reads the active project into
 * AppContext.dataModel, which the last two tests inspect. Each test writes its own files before
 * the call under test, because the calls read whatever is on disk at that moment.
 */
package org.renvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.File;
import java.io.FilenameFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvimex.app.MyApplication;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.DataModel;
import org.renvimex.datamodule.ViewItem;
import org.renvimex.settings.SettingsFragment;
import org.renvimex.util.ZipExtractor;
import org.robolectric.RuntimeEnvironment;

/** The rules the project files rest on: unpacking, deleting, listing project folders, loading a project. */
public class ProjectFilesTest extends AppTestBase {

    /**
     * A fresh folder for each test, removed by JUnit afterwards, so zip and tree files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes text as UTF-8 with no trailing newline, creating missing parent folders first;
     * AppInitializer.readFile reads it back with "\n" after each line, so "[]" returns as "[]\n".
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Entries that would land outside the folder (also in a sibling "dest2") are skipped, the others written; a "<name>.mod" beside a target is removed. */
    @Test
    public void zipExtractorWritesOnlyEntriesInsideTheFolder() throws Exception {
        // Each entry's content is its own name, so the assertions below can tell from a file's
        // text which entry was written there.
        File zip = tmp.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../dest2/x.txt" resolves to a folder whose path text starts with ".../dest", so
            // skipping it shows containment is judged by whole folders, not by string prefix.
            for (String name : new String[] {"../evil.txt", "../dest2/x.txt", "top.txt", "sub/inner.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File dest = new File(tmp.getRoot(), "dest");
        // A leftover "top.txt.mod" sits beside the target before extraction; writing "top.txt"
        // must delete it.
        write(new File(dest, "top.txt.mod"), "old");

        ZipExtractor.extractZip(zip, dest);

        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "dest2").exists());
        assertEquals("top.txt\n", AppInitializer.readFile(new File(dest, "top.txt")));
        assertEquals("sub/inner.txt\n", AppInitializer.readFile(new File(dest, "sub/inner.txt")));
        assertFalse(new File(dest, "top.txt.mod").exists());
    }

    /** deleteRecursive removes a whole tree; a missing path is an error. */
    @Test
    public void deleteRecursiveRemovesTreeAndRefusesMissingPath() throws Exception {
        File tree = new File(tmp.getRoot(), "tree");
        write(new File(tree, "a/b/c.txt"), "c");
        write(new File(tree, "d.txt"), "d");
        // True on success; the second call finds nothing to delete and throws rather than
        // returning false.
        assertTrue(AppInitializer.deleteRecursive(tree));
        assertFalse(tree.exists());
        assertThrows(FileNotFoundException.class, () -> AppInitializer.deleteRecursive(tree));
    }

    /** The projects list and the settings' active/delete project choices hold the folders of the projects root, not its files. */
    @Test
    public void projectListsHoldOnlyFolders() throws Exception {
        // Installs DEMO so the root holds two folders plus a plain file saved by saveToAppDir,
        // which both listings must leave out.
        AppInitializer.initDemoProject(RuntimeEnvironment.getApplication());
        File root = MyApplication.settings.getRootDir();
        new File(root, "Plant2").mkdirs();
        AppInitializer.saveToAppDir("lic.txt", "licence");
        assertTrue(new File(root, "lic.txt").isFile());

        CharSequence[] dirs = MyApplication.settings.listProjectDirs();
        // File listing order is not fixed, so both sides are compared sorted.
        Arrays.sort(dirs);
        assertArrayEquals(new CharSequence[] {"DEMO", "Plant2"}, dirs);

        // SettingsFragment's own filters (package-private, owner unused)
        for (String name : new String[] {"ActiveProjectFilter", "DeleteProjectFilter"}) {
            // The filters are looked up by name and built through their constructor taking the
            // enclosing SettingsFragment; setAccessible is needed because that constructor is not
            // public.
            Constructor<?> c = Class.forName("org.renvimex.settings." + name).getDeclaredConstructor(SettingsFragment.class);
            c.setAccessible(true);
            // newInstance returns Object, so the cast picks the File.list overload that takes a
            // FilenameFilter.
            String[] listed = root.list((FilenameFilter) c.newInstance((SettingsFragment) null));
            Arrays.sort(listed);
            assertArrayEquals(name, new String[] {"DEMO", "Plant2"}, listed);
        }
    }

    /** An unpacked DEMO of an older version (none recorded) is replaced by the shipped one; once recorded, it is kept. */
    @Test
    public void initDemoProjectReplacesOldDemoOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File views = new File(MyApplication.settings.getRootDir(), "DEMO/views.json");
        // No DEMO version is recorded yet, so this stub counts as old and the next call overwrites
        // it with the shipped views.
        write(views, "[]");
        AppInitializer.initDemoProject(app);
        assertTrue(AppInitializer.readFile(views).contains("3_Main"));

        // The first call recorded the version, so this second stub must survive untouched.
        write(views, "[]");
        AppInitializer.initDemoProject(app);
        assertEquals("[]\n", AppInitializer.readFile(views));
    }

    /** The DEMO project loads whole: views in name order with their viewTrq lists, trends, datalogs, datalog views, accounts, alarms. */
    @Test
    public void demoProjectLoads() {
        AppInitializer.initDemoProject(RuntimeEnvironment.getApplication());
        AppContext.initialize();
        DataModel m = AppContext.dataModel;

        // Names are read in model order; the expected array is alphabetical, which is the order
        // the loader must produce.
        String[] names = new String[m.views.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = m.views.get(i).name;
        }
        assertArrayEquals(new String[] {"3_Main", "3_Pump", "3_Service", "3_Setpoints[PAR]", "3_Tank"}, names);
        // The viewTrq ids arrive as strings; a view without them has null, not an empty list.
        assertEquals(Arrays.asList("1", "2", "3"), m.views.get(0).extra);
        assertEquals(Arrays.asList("4", "7"), m.views.get(1).extra);
        assertNull(m.views.get(2).extra);
        // 3_Pump carries an explicit order of 2000; a view without one gets 1000, as the last test
        // shows.
        assertEquals(Integer.valueOf(2000), m.views.get(1).order);
        assertFalse(m.views.get(2).visible);

        assertEquals(2, m.trends.size());
        assertEquals(2, m.datalogs.size());
        assertEquals(3, m.datalogs.get(0).rows.size());
        assertEquals("adr(1)", m.datalogs.get(0).rows.get(0).expression);
        assertEquals(2, m.datalogViews.size());
        assertEquals(2, m.accounts.items.size());
        assertEquals(3, m.alarms.items.size());
        assertTrue(m.projectConfig.allowWrite);
        assertEquals("DEMO", m.projectConfig.projectName);
    }

    /** A project folder with only a drawing: one view (any case of .svg, other files ignored) with defaults, every list empty, nothing null. */
    @Test
    public void projectWithMissingFilesLoadsEmptyLists() throws Exception {
        // The folder "Bare" does not exist yet; write below creates it along with its files.
        MyApplication.settings.setActiveProject("Bare");
        File dir = new File(MyApplication.settings.getRootDir(), "Bare");
        write(new File(dir, "Plan.SVG"), "<svg/>");
        write(new File(dir, "notes.txt"), "n");
        AppContext.initialize();
        DataModel m = AppContext.dataModel;

        assertEquals(1, m.views.size());
        ViewItem v = m.views.get(0);
        // The name drops the extension while path keeps the file name exactly, upper-case ".SVG"
        // included.
        assertEquals("Plan", v.name);
        assertEquals("Plan.SVG", v.path);
        assertEquals("view", v.type);
        assertEquals(Integer.valueOf(1000), v.order);
        assertTrue(v.visible);
        assertNull(v.extra);
        assertTrue(m.trends.isEmpty());
        assertTrue(m.datalogs.isEmpty());
        assertTrue(m.datalogViews.isEmpty());
        assertTrue(m.components.isEmpty());
        assertTrue(m.accounts.items.isEmpty());
        assertTrue(m.alarms.items.isEmpty());
        // Missing config still yields an empty start action rather than null.
        assertEquals("", m.config.startAction);
        assertFalse(m.projectConfig.allowWrite);
    }
}
