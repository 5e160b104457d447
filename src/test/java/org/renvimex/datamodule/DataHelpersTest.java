package org.renvimex.datamodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The project data helpers offered to callers (plain JUnit, no Android needed). */
public class DataHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static DatalogEntry row(String expression) {
        DatalogEntry e = new DatalogEntry();
        e.expression = expression;
        return e;
    }

    /** Keys get the lowest free ID and keep it; setId moves an ID, the key that held it gets another, the old one is freed. */
    @Test
    public void idAllocatorAssignsLowestFreeIdAndSetIdMovesIds() {
        IdAllocator ids = new IdAllocator();
        assertEquals(1, (int) ids.getOrAssign("a"));
        assertEquals(2, (int) ids.getOrAssign("b"));
        assertEquals(1, (int) ids.getOrAssign("a"));

        ids.setId("c", 2);
        assertEquals(2, (int) ids.getOrAssign("c"));
        assertEquals(3, (int) ids.getOrAssign("b"));

        ids.setId("a", 10);
        assertEquals(10, (int) ids.getOrAssign("a"));
        assertEquals(1, (int) ids.getOrAssign("d"));
    }

    /** Equal expressions share an ID; the result says whether this pass allocated one; once all IDs are used, new rows get "0". */
    @Test
    public void datalogRefreshSharesIdsAndReportsAllocationsOfThisPass() {
        Datalog log = new Datalog();
        log.rows.add(row("adr(1)"));
        log.rows.add(row("adr(2)*2"));
        log.rows.add(row("adr(1)"));
        assertTrue(log.refreshResults());
        assertEquals("1", log.rows.get(0).result);
        assertEquals("2", log.rows.get(1).result);
        assertEquals("1", log.rows.get(2).result);
        assertFalse(log.refreshResults());

        log = new Datalog();
        for (int i = 0; i < 0xFFFF; i++) {
            log.rows.add(row("e" + i));
        }
        assertTrue(log.refreshResults());
        assertEquals("65535", log.rows.get(0xFFFF - 1).result);
        log.rows.add(row("one more"));
        assertFalse(log.refreshResults());
        assertEquals("0", log.rows.get(0xFFFF).result);
        assertEquals("1", log.rows.get(0).result);
    }

    /** Series with equal device, label, state and comment share an ID; other fields do not matter. */
    @Test
    public void seriesCollectionRefreshKeysOnDeviceLabelStateComment() {
        SeriesCollection c = new SeriesCollection();
        String[] devices = {"D1", "D1", "D2", "D1"};
        String[] notes = {"x", "y", "x", "x"};
        for (int i = 0; i < devices.length; i++) {
            SeriesConfig s = new SeriesConfig();
            s.device = devices[i];
            s.label = "T";
            s.note = notes[i];
            c.series.add(s);
        }
        c.series.get(3).comment = "c";
        assertTrue(c.refreshResults());
        assertEquals("1", c.series.get(0).result);
        assertEquals("1", c.series.get(1).result);
        assertEquals("2", c.series.get(2).result);
        assertEquals("3", c.series.get(3).result);
        assertFalse(c.refreshResults());
    }

    /** Each entry's value is the ID of its key; always true. */
    @Test
    public void addressedValuesRefreshGivesEachKeyItsId() {
        AddressedValues values = new AddressedValues();
        for (String key : new String[] {"k1", "k2", "k1"}) {
            Account a = new Account();
            a.key = key;
            values.entries.add(a);
        }
        assertTrue(values.refreshValues());
        assertEquals("1", values.entries.get(0).value);
        assertEquals("2", values.entries.get(1).value);
        assertEquals("1", values.entries.get(2).value);
        assertTrue(values.refreshValues());
    }

    /** cleanSemicolons fills empty statements; substituteAddress replaces only a standalone x. */
    @Test
    public void editorPathsScriptHelpers() {
        assertEquals("; ; ; ", EditorPaths.cleanSemicolons(";;;"));
        assertEquals("a; ;b; ", EditorPaths.cleanSemicolons("a;;b;"));
        assertEquals("a;b", EditorPaths.cleanSemicolons("a;b"));

        assertEquals("adr(5)+1", EditorPaths.substituteAddress("x+1", "5"));
        assertEquals("adr(5)+adr(5)", EditorPaths.substituteAddress("x+x", "5"));
        assertEquals("(adr(5))*-adr(5)", EditorPaths.substituteAddress("(x)*-x", "5"));
        assertEquals("max(x1)+xx", EditorPaths.substituteAddress("max(x1)+xx", "5"));
        assertEquals("adr($1)", EditorPaths.substituteAddress("x", "$1"));
    }

    /** The editor folders live under ~/.renviMex and are created on request (the class loads its folder names from the bundle). */
    @Test
    public void editorPathsFoldersUnderUserHome() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
        try {
            File samples = new File(tmp.getRoot(), ".renviMex/renviMexEditor/scriptSamples");
            assertEquals(samples.getAbsolutePath(), EditorPaths.getScriptSamplesDir());
            assertTrue(samples.isDirectory());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /** GroupList makes the ten groups named from GROUPNAME0..9 of the bundle. */
    @Test
    public void groupListNamesFromBundle() {
        Group[] groups = new GroupList().groups;
        assertEquals(10, groups.length);
        for (int i = 0; i < 10; i++) {
            assertEquals("Group " + i, groups[i].name);
        }
    }
}
