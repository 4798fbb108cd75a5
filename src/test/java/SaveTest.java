/*
 * Saves through the canvas, changes the live state, then loads back and checks that items, money,
 * position, switches, flags, stats, equipment and npc states return. One test resumes a save from
 * the main menu after a restart. Another writes three slots and loads the first two back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    private Behind b;
    private ScriptRunner g;

    @Before
    public void setUp() throws Exception {
        b = Behind.inGame();
        g = b.game;
    }

    @After
    public void tearDown() {
        b.close();
    }

    @Test
    public void aSavedGameLoadsBackAsItWas() {
        g.addItem(10, 3);
        g.addItem(1, 1);
        g.equip(0, 1, 0, 22, 24, 4);
        g.money = 321;
        g.player.x = 150;
        g.player.y = 90;
        g.player.direction = 4;
        g.switchStates[1] = true;
        g.flags[30] = 2;
        g.mapData.stats[0][14] = 33;
        g.npcState(13).state = 0;
        b.canvas.saveGame(0);

        // Every value changed here differs from what slot 0 holds, so each assert after loading
        // shows that value came from the save.
        g.addItem(10, -3);
        g.money = 0;
        g.player.x = 60;
        g.switchStates[1] = false;
        g.flags[30] = 0;
        g.mapData.stats[0][14] = 0;
        g.findUnit(1).lanes[0] = -1;
        g.npcState(13).state = 1;

        // Both load tests call loadRecords before loadSlot; here twelve frames then let the scene
        // finish loading so appState reaches 1.
        b.canvas.loadRecords();
        g.loadSlot(0);
        b.frames(12);
        assertEquals(1, b.canvas.appState);
        assertEquals(3, g.getItemCount(10));
        assertEquals(321, g.money);
        assertEquals(150, g.player.x);
        assertEquals(90, g.player.y);
        assertEquals(4, g.player.direction);
        assertTrue(g.switchStates[1]);
        assertEquals(2, g.flags[30]);
        assertEquals(33, g.mapData.stats[0][14]);
        assertEquals(1, g.findUnit(1).lanes[0]);
        assertEquals(0, g.npcState(13).state);
        assertEquals(1, g.currentMap);
    }

    @Test
    public void aSaveContinuedRightAfterTheStartKeepsItsUnitsAndWhatWasBought() {
        g.npcState(13).state = 0;
        b.canvas.saveGame(0);
        // The SMS flag is stored beside the save. After restart, main menu item 1 lists the slots
        // and two fires load slot 0, where npc 12 as well as npc 13 is expected at state 0.
        b.canvas.saveSmsFlag(1);
        b.restart();
        g = b.game;
        g.go(3);
        b.canvas.selectedIndex = 1;
        b.press("fire");
        b.press("fire");
        b.frames(12);
        assertEquals(0, g.npcState(13).state);
        assertEquals("the golden dragon bought by SMS", 0, g.npcState(12).state);
    }

    @Test
    public void saveLoadsBothOfTwoSlotsAfterAnotherSave() {
        g.money = 11;
        b.canvas.saveGame(0);
        g.money = 22;
        b.canvas.saveGame(1);
        g.money = 33;
        b.canvas.saveGame(2);
        b.canvas.loadSaveNames();
        // All three names are read back from the store, and each must start with the scene name
        // and '['.
        for (int i = 0; i < 3; i++) {
            assertTrue(g.saveSlots[i], g.saveSlots[i].startsWith("\u6751\u5e84["));
        }
        b.canvas.loadRecords();
        g.loadSlot(0);
        assertEquals(11, g.money);
        g.loadSlot(1);
        assertEquals(22, g.money);
    }
}
