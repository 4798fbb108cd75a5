import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    private Behind b;
    private ScriptRunner g;
    private Scheduler m;

    @Before
    public void setUp() throws Exception {
        b = Behind.inGame();
        g = b.game;
        // The seed is fixed before startBattle so every roll in the fight repeats from run to run.
        // Tests needing other rolls reseed or pin the stats instead.
        g.random = new Random(1);
        g.startBattle(1);
        m = g.mapData;
        // 22 frames play the intro through, so each test begins at the command bar (state 2).
        b.frames(22);
    }

    @After
    public void tearDown() {
        b.close();
    }

    @Test
    public void aFightStartsFromTheGroupWithItsIntroThenTheCommandBar() {
        assertTrue(g.battleActive);
        assertEquals(2, g.battleState);
        assertEquals(0, g.activeEnemy);
        assertEquals(30, m.unitIds[2]);
        assertEquals(30, m.unitIds[3]);
        assertEquals(-1, m.unitIds[4]);
        assertEquals(40, m.maxStats[2][0]);
        assertEquals(40, m.stats[2][0]);
    }

    @Test
    public void anAttackHitsForAttackLessHalfTheDefenceAndTheEnemiesHitBack() {
        // Column 11 of 1000 forces a critical in the next test, so zeroing it here, with the
        // target's column 12, keeps this a plain hit.
        m.stats[0][11] = 0;
        m.stats[2][12] = 0;
        b.press("fire");
        assertEquals(5, g.battleState);
        assertEquals(2, g.activeAlly);
        b.press("fire");
        b.frames(8);
        // A hit is attack less half the defence, plus up to a fifth more. With attack 20 and
        // defence 10 the base is 15, so the loss lies between 15 and 18.
        int base = m.stats[0][2] - m.stats[2][3] / 2;
        int lost = 40 - m.stats[2][0];
        assertTrue(lost + " of " + base, lost >= base && lost <= base + base / 5);
        assertEquals("the second member's turn", 1, g.activeEnemy);
        m.stats[1][11] = 0;
        b.press("fire");
        b.press("fire");
        b.frames(8);
        // Once both members have acted the enemies take state 7. Sixteen more frames bring the bar
        // back.
        assertEquals("the enemies act", 7, g.battleState);
        int hp = m.stats[0][0] + m.stats[1][0];
        b.frames(16);
        assertTrue(m.stats[0][0] + m.stats[1][0] < hp);
        assertEquals(2, g.battleState);
    }

    @Test
    public void aCriticalDoublesTheDamageAndDefendHalvesIt() {
        m.stats[0][11] = 1000;
        m.stats[2][12] = 0;
        g.actionKind = 0;
        g.act(0, 2);
        b.frames(8);
        int base = m.stats[0][2] - m.stats[2][3] / 2;
        assertTrue(40 - m.stats[2][0] >= 2 * base);
        assertTrue(((Config) g.messageQueue.lastElement()).title.startsWith(g.criticalText));
        // Member 1 is defending, so the enemy's hit may be at most half its top normal roll. A
        // base of 10 allows at most (10 + 2) / 2 = 6.
        m.statusOn[1][0] = 1;
        m.stats[2][11] = 0;
        m.stats[1][12] = 0;
        int hp = m.stats[1][0];
        g.actionKind = 0;
        g.act(2, 1);
        b.frames(8);
        int hit = m.stats[2][2] - m.stats[1][3] / 2;
        assertTrue(hp - m.stats[1][0] <= (hit + hit / 5) / 2);
    }

    @Test
    public void aSkillSpendsMpAndAPotionHeals() {
        g.activeEnemy = 1;
        int mp = m.stats[1][1];
        m.stats[0][0] = 10;
        g.command(1);
        b.press("fire");
        assertEquals("a heal aims at the party", 5, g.battleState);
        assertEquals(1, g.activeAlly);
        b.press("up");
        assertEquals(0, g.activeAlly);
        b.press("fire");
        b.frames(8);
        assertEquals(mp - 8, m.stats[1][1]);
        // The skill costs 8 MP and heals 30 plus twice column 5. With column 5 at 4, HP goes 10 to
        // 48.
        assertEquals(10 + 30 + 2 * m.stats[1][5], m.stats[0][0]);

        g.addItem(10, 1);
        g.activeEnemy = 0;
        // The heal moved the state on, so the bar is restored before the potion.
        g.battleState = 2;
        m.stats[0][0] = 10;
        g.command(2);
        b.press("fire");
        b.press("fire");
        b.frames(8);
        assertEquals(60, m.stats[0][0]);
        assertEquals(0, g.getItemCount(10));
    }

    @Test
    public void aSkillThatCostsMoreMpThanLeftCannotBeChosen() {
        // With 2 MP, below the skill's 8, fire leaves the menu at state 3.
        m.stats[0][1] = 2;
        g.command(1);
        b.press("fire");
        assertEquals(3, g.battleState);
    }

    @Test
    public void fleeingSucceedsOrLosesTheTurn() {
        g.random = new Random(3);
        boolean fled = false;
        boolean stayed = false;
        // A flight ends the battle and a failure passes the turn, so every try restores the fight.
        // 999 HP keeps the party alive whatever follows.
        for (int i = 0; i < 20 && !(fled && stayed); i++) {
            g.battleActive = true;
            g.battleState = 2;
            g.activeEnemy = 0;
            g.actor = 0;
            m.unitIds[2] = 30;
            m.stats[2][0] = 40;
            m.stats[0][0] = m.stats[1][0] = 999;
            g.command(5);
            fled |= !g.battleActive;
            stayed |= g.battleActive && g.activeEnemy == 1;
        }
        assertTrue(fled && stayed);
    }

    @Test
    public void victoryGivesExpMoneyAndItemsAndRaisesTheLevelWithItsSkills() {
        int money = g.money;
        // Both enemies at 0 HP make nextTurn end the battle as won.
        m.stats[2][0] = 0;
        m.stats[3][0] = 0;
        g.nextTurn();
        assertEquals(8, g.battleState);
        assertTrue(g.battleWon);
        assertEquals(60, g.totalDamage);
        assertEquals(money + 60, g.money);
        assertEquals(2, g.getItemCount(11));
        assertEquals(2, g.flags[30]);
        assertEquals(3, m.stats[0][13]);
        assertEquals(20, m.stats[0][14]);
        assertEquals(m.maxStats[0][0], m.stats[0][0]);
        assertEquals(140, m.maxStats[0][0]);
        assertEquals(new Integer(4), m.newSkills[0].elementAt(0));
        // Fire steps through the items page, then the level-ups, then closes the battle.
        b.press("fire");
        assertEquals("the items page", 4, g.noticeIndex);
        b.press("fire");
        assertEquals("the level-ups", 1, g.rewardStage);
        b.press("fire");
        assertFalse(g.battleActive);
        assertEquals(-1, m.unitIds[2]);
    }

    @Test
    public void theLevelStopsAtTheProfessionsLastColumn() {
        // Level 10 is the last column, so no amount of exp raises it.
        m.stats[0][13] = 10;
        g.gainExp(0, 100000);
        assertEquals(10, m.stats[0][13]);
    }

    @Test
    public void defeatOffersTheReviveAndNoGoesBackToTheTitle() {
        m.stats[0][0] = 0;
        m.stats[1][0] = 0;
        g.nextTurn();
        assertEquals(8, g.battleState);
        assertFalse(g.battleWon);
        b.press("fire");
        // Defeat offers the revive; soft2 answers no, back to the title.
        assertEquals(1, g.pendingFlag);
        b.press("soft2");
        assertFalse(g.battleActive);
        assertEquals(-1, b.canvas.appState);
        assertFalse(b.canvas.dirty);
    }
}
