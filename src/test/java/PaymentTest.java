/*
 * Exercises the SMS payment paths: a bound offer started by a script command, a shop purchase paid
 * in several messages, and the revive offered when the party falls. SmsBilling.answerPaid decides
 * whether a send is reported as paid. tearDown resets it to false so one test's answer does not
 * reach the next. bound, dirty, confirmPending and counter follow an offer from prompt to result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PaymentTest {
    private Behind b;
    private ScriptRunner g;

    @Before
    public void setUp() throws Exception {
        b = Behind.inGame();
        g = b.game;
    }

    @After
    public void tearDown() {
        SmsBilling.answerPaid(false);
        b.close();
    }

    private void offerBound() {
        // A one-command script with argument 2 must leave bound set before any key is pressed.
        g.script = "(\u4ed8\u8d39)2;";
        g.scriptPos = 0;
        g.runScript();
        assertTrue(g.bound);
    }

    @Test
    public void unpaidGrantsNothingAndTheGameGoesOn() {
        offerBound();
        // soft1 sends and sets dirty while waiting. Fifteen frames later the unpaid answer clears
        // the offer, npcState(13) stays 1 and the stored SMS flag stays 0.
        b.press("soft1");
        assertTrue(g.dirty);
        b.frames(15);
        assertFalse(g.dirty);
        assertFalse(g.bound);
        assertFalse(g.confirmPending);
        assertEquals(1, g.npcState(13).state);
        assertEquals(0, b.canvas.loadSmsFlag());
    }

    @Test
    public void noGoesBackWithoutSendingAndLeavesTheMenuClosed() {
        // The ten frames let the scene fade in first, so declining with soft2 leaves the game
        // unpaused rather than opening the menu.
        b.frames(10);
        offerBound();
        b.press("soft2");
        assertFalse(g.bound);
        assertFalse(g.dirty);
        assertFalse(g.paused);
    }

    @Test
    public void paidGrantsTheOfferKeepsItAndRestoresItAtTheStart() {
        SmsBilling.answerPaid(true);
        offerBound();
        b.press("soft1");
        b.frames(15);
        // Once paid, counter has counted one message and confirmPending waits for fire. Fire sets
        // npcState(13) to 0 and stores flag 2, and newGame keeps that 0.
        assertTrue(g.confirmPending);
        assertEquals(1, g.counter);
        b.press("fire");
        assertFalse(g.bound);
        assertEquals(0, g.npcState(13).state);
        assertEquals(2, b.canvas.loadSmsFlag());

        g.newGame();
        assertEquals("restored at the start of a game", 0, g.npcState(13).state);
    }

    @Test
    public void eachMessageOfAShopPurchaseCountsThenTheItemAndAGemArrive() {
        SmsBilling.answerPaid(true);
        b.frames(10);
        b.press("soft2");
        b.frame();
        // The shop's cursor 0 entry is paid by message. Fire opens state 19 with actionMode 2, and
        // each soft1 plus fifteen frames adds one to counter. After the second, fire delivers item
        // 13 and a gem, item 15.
        g.optionCursor = 0;
        b.press("fire");
        b.press("left");
        b.press("left");
        assertEquals(0, g.cursor);
        b.press("fire");
        assertEquals(19, g.menuState);
        assertEquals(2, g.actionMode);
        b.press("soft1");
        b.frames(15);
        assertEquals(1, g.counter);
        assertTrue(g.confirmPending);
        b.press("soft1");
        b.frames(15);
        assertEquals(2, g.counter);
        b.press("fire");
        assertEquals(20, g.menuState);
        assertEquals(1, g.getItemCount(13));
        assertEquals(1, g.getItemCount(15));
    }

    @Test
    public void aNewGameAfterADeclinedReviveStartsFromTheDataAlone() {
        // Stage 3 and the script's actor and gold must all be undone. After the party falls,
        // declining the revive reaches appState -1, and a new game then starts with money equal to
        // apValue, no actors and stage 1.
        g.findUnit(1).stage = 3;
        g.script = "(\u663e\u793a\u56fe\u7247)30,40,1,3;(\u6218\u6597)1;(\u91d1\u5e01)99;";
        g.scriptPos = 0;
        g.runScript();
        g.mapData.stats[0][0] = 0;
        g.mapData.stats[1][0] = 0;
        g.nextTurn();
        b.press("fire");
        b.press("soft2");
        assertEquals(-1, b.canvas.appState);
        g.go(3);
        b.press("fire");
        b.frames(12);
        assertEquals(g.apValue, g.money);
        assertEquals(0, g.actors.size());
        assertEquals(1, g.findUnit(1).stage);
    }

    @Test
    public void aPaidReviveHealsThePartyAndEndsTheFight() {
        SmsBilling.answerPaid(true);
        g.startBattle(1);
        g.mapData.stats[0][0] = 0;
        g.mapData.stats[1][0] = 0;
        g.nextTurn();
        b.press("fire");
        // pendingFlag 1 marks the revive offer after nextTurn. Paying and confirming heals member
        // 0 to its maximum, ends the battle and adds item 15.
        assertEquals(1, g.pendingFlag);
        b.press("soft1");
        b.frames(15);
        b.press("fire");
        assertFalse(g.battleActive);
        assertEquals(g.mapData.maxStats[0][0], g.mapData.stats[0][0]);
        assertEquals(1, g.getItemCount(15));
    }
}
