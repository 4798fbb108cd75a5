/*
 * Drives the in-game menu through Behind with key presses and checks the resulting menuState
 * numbers, item counts and stats. The tabs covered are equipping, using a potion, saving, the
 * shop, the job change and refining. setUp starts a game, waits for the fade, then opens the menu
 * with the right soft key, so every test begins paused in menuState 2. tab picks a tab by setting
 * optionCursor directly before pressing fire.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    static final int SWORD = 1, ARMOUR = 3, POTION = 10, HERB = 11, STONE = 12, METAL = 13, JOB = 14, GEM = 15;
    private Behind b;
    private ScriptRunner g;
    private GameState hero;

    @Before
    public void setUp() throws Exception {
        b = Behind.inGame();
        g = b.game;
        // the scene fades in before the menu can open
        b.frames(10);
        // Unit 1 is the hero whose lanes hold the equipped item ids, with -1 meaning empty.
        hero = g.findUnit(1);
        b.press("soft2");
        b.frame();
    }

    @After
    public void tearDown() {
        b.close();
    }

    private void tab(int index) {
        g.optionCursor = index;
        b.press("fire");
    }

    @Test
    public void theRightSoftKeyOpensTheTabsAndEachTabOpensAndCloses() {
        assertTrue(g.paused);
        assertEquals(2, g.menuState);
        // The tab at optionCursor i opens menuState states[i], and soft2 from any of them returns
        // to the tab list in state 2.
        int[] states = { 7, 4, 5, 6, 3, 8, 11 };
        for (int i = 0; i < states.length; i++) {
            tab(i);
            assertEquals(states[i], g.menuState);
            b.press("soft2");
            assertEquals(2, g.menuState);
        }
        // Down moves one tab, and soft2 on the tab list closes the menu and unpauses the game.
        g.optionCursor = 0;
        b.press("down");
        assertEquals(1, g.optionCursor);
        b.press("soft2");
        assertFalse(g.paused);
        assertEquals(0, g.menuState);
    }

    @Test
    public void aWeaponIsEquippedAndUnequippedAndRaisesTheAttack() {
        g.addItem(SWORD, 1);
        int attack = g.mapData.maxStats[0][2];
        // Tab 1 opens state 4; fire goes to 14, then 9, then back to 4 with the sword in lane 0.
        // The sword leaves the bag and maxStats[0][2] rises by 10; unequipping from the next row
        // reverses both.
        tab(1);
        b.press("fire");
        assertEquals(14, g.menuState);
        b.press("fire");
        assertEquals(9, g.menuState);
        b.press("fire");
        assertEquals(4, g.menuState);
        assertEquals(SWORD, hero.lanes[0]);
        assertEquals(0, g.getItemCount(SWORD));
        assertEquals(attack + 10, g.mapData.maxStats[0][2]);
        b.press("fire");
        b.press("down");
        b.press("fire");
        assertEquals(-1, hero.lanes[0]);
        assertEquals(1, g.getItemCount(SWORD));
        assertEquals(attack, g.mapData.maxStats[0][2]);
    }

    @Test
    public void equipmentRefusesALowLevelAndAnotherProfession() {
        g.addItem(ARMOUR, 1);
        // equip returns one of its last three arguments. Per these asserts it gives 22 for armour
        // the member's stats do not yet allow, 24 for an item of another member's profession, and
        // 4 on success. Raising stats[0][13] to 2 turns the armour's 22 into 4.
        assertEquals(22, g.equip(0, ARMOUR, 2, 22, 24, 4));
        g.addItem(SWORD, 1);
        assertEquals(24, g.equip(1, SWORD, 0, 22, 24, 4));
        assertEquals(4, g.equip(0, SWORD, 0, 22, 24, 4));
        g.mapData.stats[0][13] = 2;
        assertEquals(4, g.equip(0, ARMOUR, 2, 22, 24, 4));
        assertEquals(ARMOUR, hero.lanes[2]);
    }

    @Test
    public void aPotionIsUsedOnAMemberFromTheItemsTab() {
        g.addItem(POTION, 2);
        // Member 1's first stat is dropped to 5 so the potion's effect shows: 5 + 50 = 55. From
        // state 5, right moves rowCursor to 1, fire opens 10, then 13 to pick a member; down picks
        // member 1.
        g.mapData.stats[1][0] = 5;
        tab(2);
        b.press("right");
        assertEquals(1, g.rowCursor);
        b.press("fire");
        assertEquals(10, g.menuState);
        b.press("fire");
        assertEquals(13, g.menuState);
        b.press("down");
        b.press("fire");
        assertEquals(5, g.menuState);
        assertEquals(55, g.mapData.stats[1][0]);
        assertEquals(1, g.getItemCount(POTION));
    }

    @Test
    public void theSaveTabAsksThenSavesToTheSlot() {
        // The save tab is state 6. Down selects slot 1, fire asks in 12, and fire saves in 27. The
        // slot name then starts with the scene name and '[', and slot 0 keeps its empty-slot text.
        tab(3);
        b.press("down");
        b.press("fire");
        assertEquals(12, g.menuState);
        b.press("fire");
        assertEquals(27, g.menuState);
        assertTrue(g.saveSlots[1].startsWith("\u6751\u5e84["));
        b.press("fire");
        assertEquals(6, g.menuState);
        assertTrue("read back from the store", g.saveSlots[1].startsWith("\u6751\u5e84["));
        assertEquals("\u7a7a\u5b58\u6863", g.saveSlots[0]);
    }

    @Test
    public void theShopSellsForGoldAndGemsAndSaysWhenThereIsNotEnough() {
        // With 100 gold, the shop opens on cursor 2, and slot 1 opens the amount prompt in state
        // 28. Right doubles multiplier to 2 and sets index to 20, the price paid: 100 - 20 = 80
        // gold left and two potions bought.
        g.money = 100;
        tab(0);
        assertEquals(2, g.cursor);
        g.currentSlot = 1;
        b.press("fire");
        assertEquals(28, g.menuState);
        b.press("right");
        assertEquals(2, g.multiplier);
        assertEquals(20, g.index);
        b.press("fire");
        b.press("fire");
        assertEquals(7, g.menuState);
        assertEquals(80, g.money);
        assertEquals(2, g.getItemCount(POTION));

        // Slot 3 raised three times costs more than the 80 gold left, so the shop shows state 20
        // and takes nothing.
        g.currentSlot = 3;
        b.press("fire");
        for (int i = 0; i < 3; i++) {
            b.press("right");
        }
        b.press("fire");
        b.press("fire");
        assertEquals("not enough gold", 20, g.menuState);
        assertEquals(80, g.money);
        b.press("fire");

        // Cursor 1 is the gem counter. With no gem the same purchase ends in state 20, and once a
        // gem is owned it is traded for one stone.
        b.press("left");
        assertEquals(1, g.cursor);
        b.press("fire");
        b.press("fire");
        b.press("fire");
        assertEquals("not enough gems", 20, g.menuState);
        b.press("fire");
        g.addItem(GEM, 1);
        b.press("fire");
        b.press("fire");
        b.press("fire");
        assertEquals(1, g.getItemCount(STONE));
        assertEquals(0, g.getItemCount(GEM));
    }

    @Test
    public void aUniqueItemIsNotSoldTwice() {
        // Already owning item 14 makes its shop entry open state 29 instead of the amount prompt.
        g.addItem(JOB, 1);
        tab(0);
        b.press("left");
        g.currentSlot = 1;
        b.press("fire");
        assertEquals(29, g.menuState);
    }

    @Test
    public void theJobChangesOnlyWithTheUnlockItemAndTakesOffTheEquipment() {
        g.addItem(SWORD, 1);
        g.equip(0, SWORD, 0, 22, 24, 4);
        // The job tab leads to 21 and then 26. Without item 14 the stage stays 1; with it the
        // stage becomes 3, the sword goes back to the bag and maxStats[0][0] becomes 150.
        tab(5);
        b.press("fire");
        assertEquals(21, g.menuState);
        b.press("fire");
        assertEquals(26, g.menuState);
        assertEquals("no unlock item, no change", 1, hero.stage);
        b.press("fire");
        g.addItem(JOB, 1);
        b.press("fire");
        b.press("fire");
        assertEquals(3, hero.stage);
        assertEquals(-1, hero.lanes[0]);
        assertEquals(1, g.getItemCount(SWORD));
        assertEquals(150, g.mapData.maxStats[0][0]);
    }

    @Test
    public void refiningFollowsTheRecipesAndTheMetalAlwaysWorks() {
        g.addItem(HERB, 2);
        tab(6);
        b.frames(10);
        int[] pixel = new int[1];
        // After ten frames the pixel at (120, 280) must have the tips box colour.
        b.screen.getRGB(pixel, 0, 1, 120, 280, 1, 1);
        assertEquals("the tips box reaches the panel's foot at 294", 0x9098ac, pixel[0] & 0xffffff);
        b.press("fire");
        assertEquals(16, g.menuState);
        b.press("right");
        // Column 1 lists only the herb, since only herbs are owned.
        assertEquals(1, g.spellCol);
        assertEquals(1, g.spellTable[1].length);
        b.press("fire");
        assertEquals(HERB, g.cells[0]);
        b.press("down");
        b.press("fire");
        assertEquals("the second cell starts on the materials", 1, g.spellCol);
        b.press("fire");
        assertEquals(HERB, g.cells[1]);
        b.press("soft1");
        assertEquals(17, g.menuState);
        // The seeded generator makes the roll repeatable, and the asserts tie the potion and herb
        // counts to whichever way resultFlag fell.
        g.random = new Random(0);
        b.press("fire");
        assertEquals(18, g.menuState);
        assertEquals(g.resultFlag ? 1 : 0, g.getItemCount(POTION));
        assertEquals(g.resultFlag ? 0 : 1, g.getItemCount(HERB));

        g.addItem(SWORD, 1);
        g.addItem(HERB, 1);
        g.addItem(ARMOUR, 1);
        g.addItem(STONE, 1);
        int herbs = g.getItemCount(HERB);
        // None of these pairs is a recipe, so each refine fails and uses up none of the items
        // tried.
        int[][] noRecipe = { { SWORD, HERB }, { ARMOUR, STONE }, { HERB, STONE }, { STONE, SWORD } };
        for (int[] pair : noRecipe) {
            g.cells[0] = pair[0];
            g.cells[1] = pair[1];
            g.refine();
            assertFalse(g.resultFlag);
        }
        assertEquals("no recipe uses nothing", herbs, g.getItemCount(HERB));
        assertEquals(1, g.getItemCount(SWORD) * g.getItemCount(ARMOUR) * g.getItemCount(STONE));

        // every roll of two in three fails from here on
        g.random = new Random() {
            public int nextInt() {
                return 4;
            }
        };
        // With the rolls fixed, sword and stone fail yet the stone is used up. Sword and metal
        // still succeed, making item 2 and consuming both.
        g.cells[0] = SWORD;
        g.cells[1] = STONE;
        g.refine();
        assertFalse(g.resultFlag);
        assertEquals(0, g.getItemCount(STONE));
        g.addItem(METAL, 1);
        g.cells[0] = SWORD;
        g.cells[1] = METAL;
        g.refine();
        assertTrue(g.resultFlag);
        assertEquals(1, g.getItemCount(2));
        assertEquals(0, g.getItemCount(SWORD) + g.getItemCount(METAL));
    }

    @Test
    public void aHerbCannotFillBothCellsWhenOnlyOneIsOwned() {
        g.addItem(HERB, 1);
        // Cell 0 already holds the only herb, so choosing the herb again for cell 1 is refused:
        // the state stays 16 and cell 1 keeps -1.
        g.cells[0] = HERB;
        g.menuState = 16;
        g.cellCursor = 1;
        g.spellTable = new int[][] { new int[0], new int[] { HERB } };
        g.spellCol = 1;
        b.press("fire");
        assertEquals(16, g.menuState);
        assertEquals(-1, g.cells[1]);
    }
}
