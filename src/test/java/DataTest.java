/*
 * Builds the game's data through Behind, loads events 1 and 2, and re-reads one item's attributes
 * while standard output is captured. It then checks that every table the loader fills is
 * non-empty, and that the only printed lines are blank or mention java.io.EOFException. System.out
 * is swapped for a UTF-8 buffer and put back in the finally block, so later tests print normally
 * even when loading throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DataTest {

    @Test(timeout = 20000)
    public void theBuildWritesEveryFileThatTheLoaderReadsAndEachTableFills() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The autoflush PrintStream flushes each printed line into the buffer, so log holds
        // everything before it is split below.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        Behind b;
        try {
            b = new Behind();
            b.game.loader.loadEvent(1);
            // a kept event whose last command lacks its ';' is scanned to its end
            b.game.triggers[0].title = b.game.codeTable[0] + "10,20,1,0";
            b.game.loader.loadEvent(2);
            // an item's attributes read again from /Item by its id alone
            Options potion = new Options();
            potion.first = b.game.findItemByName("\u836f\u6c34").first;
            // The first attribute read back by id alone must equal the "50" that findItemByName
            // reports for the same item.
            assertEquals("50", b.game.loader.loadItemAttributes(potion)[0]);
        } finally {
            System.setOut(out);
        }
        ScriptRunner g = b.game;
        b.close();
        // A message from loading or closing that is neither blank nor an EOFException fails the
        // test, and the offending line becomes the assertion message.
        for (String line : log.toString("UTF-8").split("\n")) {
            assertTrue(line, line.trim().length() == 0 || line.contains("java.io.EOFException"));
        }
        assertEquals(1, g.eventMode);
        assertTrue(g.infoPanel.text.length() > 0 && g.infoPanel.dataText.length() > 0 && g.infoPanel.name.length() > 0);
        assertEquals(15, g.attrNames.length);
        assertNotNull(g.slots[0].image);
        assertTrue(g.frameDefs.length > 0 && g.anims.length > 0 && g.units.length > 0);
        assertNotNull(g.mapData.stats);
        assertTrue(g.professions.length > 1 && g.skills.length > 1 && g.itemTemplates.length > 1);
        assertTrue(g.monsterGroups.length > 0 && g.itemOrder.length > 0 && g.triggers.length > g.eventCount);
        assertEquals("50", g.findItemByName("\u836f\u6c34").listA[0]);
        assertEquals(74, g.infoPanel.heads.length);
    }
}
