/*
 * Plays the first scene through Behind: walking and scene edges, the chief's dialogue and gift,
 * and scene changes that swap which pictures are loaded. It also covers a region that starts a
 * fight, floating item messages, a kill event, the conditions checked by matches and the script
 * commands. hold presses a key for a number of frames and then releases it, so movement depends on
 * how many frames pass. The condition tests switch one condition of a bare Context on, check that
 * it fails then passes once its stimulus is supplied, and switch it off again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorldTest {
    static final int POTION = 10;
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

    private void hold(int keyCode, int frames) {
        b.canvas.keyPressed(keyCode);
        b.frames(frames);
        b.canvas.keyReleased(keyCode);
    }

    private int key(int action) {
        return b.canvas.getKeyCode(action);
    }

    /** Stands the player left of the village chief, facing him, and presses fire. */
    private void talkToChief() {
        g.player.x = 180;
        g.player.y = 120;
        g.player.direction = 6;
        b.press("fire");
    }

    @Test
    public void aNewGameShowsTheFirstSceneAndThePlayerWalksFourWays() {
        assertFalse(g.busy);
        assertEquals(1, g.currentMap);
        assertEquals("\u6751\u5e84", b.canvas.statusText);
        assertEquals(60, g.player.x);
        // Holding a key five frames moves 20 pixels, 4 per frame. Right (5) takes x from 60 to 80
        // facing 6, down (6) takes y to 180, left (2) brings x back to 60, and up (1) takes y to
        // 160 facing 2. Forty frames left would be 160 pixels, but x stops at 0.
        hold(key(5), 5);
        assertEquals(80, g.player.x);
        assertEquals(6, g.player.direction);
        hold(key(6), 5);
        assertEquals(180, g.player.y);
        hold(key(2), 5);
        assertEquals(60, g.player.x);
        hold(key(1), 5);
        assertEquals(160, g.player.y);
        assertEquals(2, g.player.direction);
        hold(key(2), 40);
        assertEquals("the scene's edge stops the player", 0, g.player.x);
    }

    @Test
    public void theChiefTalksGivesThePotionOnceAndTheChoiceRunsItsEvent() {
        // The first talk opens a dialogue with a portrait. Fire gives one potion and shows a
        // two-way choice, and the next fire picks the first option, whose reply is shown before
        // the dialogue closes.
        talkToChief();
        assertTrue(g.dialogActive);
        assertNotNull(g.portrait);
        b.press("fire");
        assertEquals(1, g.getItemCount(POTION));
        assertTrue(g.rotating);
        assertEquals(2, g.descriptions.length);
        b.press("fire");
        assertTrue(g.dialogText.startsWith("\u8c22\u8c22"));
        b.press("fire");
        assertFalse(g.dialogActive);

        // A second talk shows different text and gives no second potion.
        talkToChief();
        assertTrue(g.dialogText.startsWith("\u8def\u4e0a"));
        b.press("fire");
        assertEquals("the gift does not repeat", 1, g.getItemCount(POTION));
    }

    /** The picture that an animation's first frame is cut from. */
    private Object picture(int animation) {
        // Follows the animation id to its node, the first curve entry to a frame def, and that
        // def's id to a picture slot. A null image means the picture is not loaded.
        return g.slots[g.frameDefs[g.getNode(animation).curve[0]].id].image;
    }

    @Test
    public void walkingIntoTheEdgeChangesTheSceneAndItsPicturesAndTheRegionStartsTheFight() {
        assertNotNull(picture(420));
        assertNull("the forest is not loaded in the village", picture(470));
        // At x 436 one frame of walking right reaches the edge and sets busy. Twelve frames later
        // scene 2 is shown with animation 470 loaded and 420 released.
        g.player.x = 436;
        g.player.y = 160;
        hold(key(5), 1);
        assertTrue(g.busy);
        b.frames(12);
        assertEquals(2, g.currentMap);
        assertEquals("\u68ee\u6797", b.canvas.statusText);
        assertNotNull(picture(470));
        assertNull("the chief stays in the village", picture(420));
        // At x 196 one step enters the region that starts a battle with unit 30 in position 2 and
        // loads its picture, 450.
        g.player.x = 196;
        hold(key(5), 1);
        assertTrue(g.battleActive);
        assertEquals(30, g.mapData.unitIds[2]);
        assertNotNull("the enemies come with the fight", picture(450));
    }

    @Test
    public void twoItemsInARowFloatOneAfterTheOther() {
        // Two items queue two messages. Over eighty frames at most one at a time has h below w,
        // which the loop counts as shown, and all are gone at the end.
        g.script = "(\u83b7\u5f97)11,2;(\u83b7\u5f97)10,1;";
        g.scriptPos = 0;
        g.runScript();
        for (int i = 0; i < 80; i++) {
            b.frame();
            int shown = 0;
            for (Object m : g.messages) {
                shown += ((Frame) m).h < ((Frame) m).w ? 1 : 0;
            }
            assertTrue(shown <= 1);
        }
        assertEquals(0, g.messages.size());
    }

    @Test
    public void theKillEventRunsOnceAfterTheMonstersAreKilled() {
        // Setting flag 30 to 1 meets the kill event's condition. The next frame opens its
        // dialogue, fire grants item 14 and marks event 7 done, and three more frames show it does
        // not run again.
        g.flags[30] = 1;
        b.frame();
        assertTrue(g.dialogActive);
        b.press("fire");
        assertEquals(1, g.getItemCount(14));
        assertTrue(g.done(7));
        b.frames(3);
        assertFalse(g.dialogActive);
        assertEquals(1, g.getItemCount(14));
    }


    @Test
    public void eachConditionIsCheckedAsItsTagSays() {
        Context e = new Context();
        // An empty Context matches with no entity, no step and item -1.
        assertTrue(g.matches(e, null, false, -1));
        // loadedB checks that the scene is nextIndex: 2 fails and 1 passes in scene 1. loadedC
        // fails while scene 1 is in its list.
        e.loadedB = true;
        e.nextIndex = 2;
        assertFalse("scene", g.matches(e, null, false, -1));
        e.nextIndex = 1;
        assertTrue(g.matches(e, null, false, -1));
        e.loadedC = true;
        e.countW = 1;
        e.bufA = new int[] { 1 };
        assertFalse("not scene", g.matches(e, null, false, -1));
        e.loadedC = false;

        // bufC picks the comparison, 1 for greater, 0 for equal and -1 for less, against the level
        // in bufD. At level 1, "> 1" fails, while "= 1" and "< 2" pass.
        e.pausedA = true;
        e.countO = 1;
        e.bufB = new int[] { 13 };
        e.bufC = new int[] { 1 };
        e.bufD = new int[] { 1 };
        assertFalse("level > 1", g.matches(e, null, false, -1));
        e.bufC[0] = 0;
        assertTrue("level = 1", g.matches(e, null, false, -1));
        e.bufC[0] = -1;
        e.bufD[0] = 2;
        assertTrue("level < 2", g.matches(e, null, false, -1));
        e.pausedA = false;

        // pausedD needs bufH[0] of the item in bufG, so it passes only after the potion is added.
        // pausedE uses the same lists and needs the item not obtained, so it now fails.
        e.pausedD = true;
        e.countD = 1;
        e.bufG = new int[] { POTION };
        e.bufH = new int[] { 1 };
        assertFalse("owns", g.matches(e, null, false, -1));
        g.addItem(POTION, 1);
        assertTrue(g.matches(e, null, false, -1));
        e.pausedD = false;
        e.pausedE = true;
        e.countDd = 1;
        e.bufI = e.bufG;
        e.bufJ = e.bufH;
        assertFalse("not obtained", g.matches(e, null, false, -1));
        e.pausedE = false;

        // pausedF matches only when the last argument is the item id in slotN.
        e.pausedF = true;
        e.slotN = POTION;
        assertFalse("use", g.matches(e, null, false, 11));
        assertTrue(g.matches(e, null, false, POTION));
        e.pausedF = false;

        // pausedI needs switch 1 completed; pausedJ needs it not completed, so it fails once the
        // switch is set.
        e.pausedI = true;
        e.countK = 1;
        e.bufK = new int[] { 1 };
        assertFalse("completed", g.matches(e, null, false, -1));
        g.switchStates[1] = true;
        assertTrue(g.matches(e, null, false, -1));
        e.pausedI = false;
        e.pausedJ = true;
        e.countAe = 1;
        e.bufL = new int[] { 1 };
        assertFalse("not completed", g.matches(e, null, false, -1));
        e.pausedJ = false;

        // pausedK needs runningEvent to be the event in bufM, and runningEvent goes back to -1
        // afterwards.
        e.pausedK = true;
        e.countZ = 1;
        e.bufM = new int[] { 5 };
        assertFalse("running", g.matches(e, null, false, -1));
        g.runningEvent = 5;
        assertTrue(g.matches(e, null, false, -1));
        g.runningEvent = -1;
        e.pausedK = false;

        e.loadedA = true;
        // loadedA compares current with the play state: 0 matches normal play and 10 does not.
        e.current = 0;
        assertTrue("state: normal play", g.matches(e, null, false, -1));
        e.current = 10;
        assertFalse("state: dialogue choice", g.matches(e, null, false, -1));
        e.loadedA = false;

        // pausedH needs key 5 pressed since the last reset, given here by key code -5. After
        // resetInput, pausedG still sees the key held until keyReleased.
        e.pausedH = true;
        e.slotX = 5;
        assertFalse("short key", g.matches(e, null, false, -1));
        b.canvas.keyPressed(-5);
        assertTrue(g.matches(e, null, false, -1));
        b.canvas.resetInput();
        e.pausedH = false;
        e.pausedG = true;
        e.slotP = 5;
        assertTrue("key held", g.matches(e, null, false, -1));
        b.canvas.keyReleased(-5);
        assertFalse(g.matches(e, null, false, -1));
    }

    @Test
    public void investigateAndLocationConditionsNeedTheirStimulus() {
        Context e = new Context();
        e.pausedP = true;
        e.markT = 10;
        Entity chief = null;
        for (int i = 0; i < g.sprites.length; i++) {
            // The chief is the sprite whose context mode is 10, the same value as markT.
            if (g.sprites[i].context != null && g.sprites[i].context.mode == 10) {
                chief = g.sprites[i];
            }
        }
        // Investigation needs an entity: with null it fails, and with the chief it passes.
        assertFalse(g.matches(e, null, false, -1));
        assertTrue(g.matches(e, chief, false, -1));
        e.pausedP = false;
        e.pausedO = true;
        e.markC = 420;
        assertTrue("investigate animation", g.matches(e, chief, false, -1));
        e.pausedO = false;
        // pausedC passes while animation 420 is on screen and fails for 999.
        e.pausedC = true;
        e.slotM = 420;
        assertTrue("animation on screen", g.matches(e, null, false, -1));
        e.slotM = 999;
        assertFalse(g.matches(e, null, false, -1));
        e.pausedC = false;

        e.pausedM = true;
        e.slotC = 1;
        e.slotTry = 100;
        e.slotInt = 100;
        e.slotIf = 20;
        e.slotByte = 100;
        g.player.x = 100;
        g.player.y = 150;
        g.player.direction = 6;
        // Stepping in at x 100 facing 6 matches only when the step flag is true. At x 104 the
        // player is already inside, so it fails.
        assertTrue("stepped in from the left", g.matches(e, null, true, -1));
        assertFalse("no step", g.matches(e, null, false, -1));
        g.player.x = 104;
        assertFalse("already inside", g.matches(e, null, true, -1));
    }

    @Test
    public void eachScriptCommandDoesWhatItsNameSays() {
        // One runScript call runs all six commands: 2 - 1 leaves one of item 11, money rises 25
        // and event 9 is done. It also leaves two actors with 481 on screen and three messages,
        // and script ends null.
        g.script = "(\u83b7\u5f97)11,2;(\u5931\u53bb)11,1;(\u91d1\u5e01)25;(\u5b8c\u6210)9;(\u663e\u793a\u52a8\u753b)10,20,2,481;(\u663e\u793a\u56fe\u7247)30,40,1,3;";
        g.scriptPos = 0;
        int money = g.money;
        g.runScript();
        assertEquals(1, g.getItemCount(11));
        assertEquals(money + 25, g.money);
        assertTrue(g.done(9));
        assertEquals(2, g.actors.size());
        assertTrue(g.onScreen(481));
        assertEquals(3, g.messages.size());
        assertNull(g.script);

        // A scene command stops the script until the loading card is done, so the gold after it
        // arrives only after twelve frames, once scene 2 is current.
        g.script = "(\u573a\u666f)2,40,160;(\u91d1\u5e01)1;";
        g.scriptPos = 0;
        g.runScript();
        assertTrue("a scene change waits for the loading card", g.busy);
        assertEquals(money + 25, g.money);
        b.frames(12);
        assertEquals(2, g.currentMap);
        assertEquals(money + 26, g.money);

        g.script = "(\u4ed8\u8d39)2;";
        g.scriptPos = 0;
        g.runScript();
        assertTrue(g.bound);
    }
}
