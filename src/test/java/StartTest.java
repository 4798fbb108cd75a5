/*
 * Starts from a fresh Behind and walks the start-up screens, the main menu, help paging, sound
 * settings, the sound cache, key timing, the run loop's exit and pausing on hide. state reads
 * appState, and toMainMenu jumps straight to state 3. Tests that change the static
 * SoundManager.enabled set it back to false so later tests run silent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartTest {
    private Behind b;

    @Before
    public void setUp() throws Exception {
        b = new Behind();
    }

    @After
    public void tearDown() {
        b.close();
    }

    private int state() {
        return b.canvas.appState;
    }

    private void toMainMenu() {
        b.game.go(3);
    }

    @Test
    public void theTitleScreensComeInOrderAndTheSoundPromptSetsTheSound() {
        b.game.go(-3);
        // State -3 outlasts ten frames and gives way to -2 within twenty-five more. soft2 there
        // answers the sound prompt with sound off and moves to -1.
        b.frames(10);
        assertEquals(-3, state());
        b.frames(25);
        assertEquals(-2, state());
        b.press("soft2");
        assertFalse(SoundManager.enabled);
        assertEquals(-1, state());
        // The first up moves to 229, a second up stays there, and fire reaches the main menu.
        b.press("up");
        assertEquals(229, state());
        b.press("up");
        assertEquals(229, state());
        b.press("fire");
        assertEquals(3, state());

        b.game.go(-2);
        b.press("soft1");
        assertTrue(SoundManager.enabled);
        SoundManager.enabled = false;
    }

    @Test
    public void theMainMenuMovesAndWrapsAndOpensEachItem() {
        toMainMenu();
        // There are seven items, 0 to 6: left from 0 wraps to 6 and right from 6 wraps back to 0.
        b.press("left");
        assertEquals(6, b.canvas.selectedIndex);
        b.press("right");
        assertEquals(0, b.canvas.selectedIndex);

        b.canvas.selectedIndex = 1;
        // Item 1 lists the save slots in state 7, and fire on an empty slot stays there.
        b.press("fire");
        assertEquals(7, state());
        assertEquals("\u7a7a\u5b58\u6863", b.game.saveSlots[0]);
        b.press("fire");
        assertEquals("an empty slot does not load", 7, state());
        b.press("soft2");
        assertEquals(3, state());

        b.canvas.selectedIndex = 3;
        b.press("fire");
        assertEquals(8, state());
        // Help opens in state 8, with its first page line starting like the info panel text. Item
        // 4 sets canvas mode 9.
        assertEquals(b.game.infoPanel.text.substring(0, 4), ((String) b.canvas.pageLines().elementAt(0)).substring(0, 4));
        b.press("soft2");
        b.canvas.selectedIndex = 4;
        b.press("fire");
        assertEquals(9, b.canvas.mode);

        toMainMenu();
        b.canvas.selectedIndex = 0;
        b.press("fire");
        // Item 0 starts the game, so the state is 1 with busy set while the scene loads.
        assertEquals(1, state());
        assertTrue(b.game.busy);
    }

    @Test
    public void helpPagesScrollWithinTheText() {
        toMainMenu();
        b.canvas.selectedIndex = 3;
        b.press("fire");
        b.press("up");
        assertEquals(0, b.canvas.pageTop);
        int lines = b.canvas.pageLines().size();
        // Three presses more than there are lines pin pageTop at lines - pageRows. That is the
        // last full page, or 0 when the text fits on one.
        for (int i = 0; i < lines + 3; i++) {
            b.press("down");
        }
        assertEquals(Math.max(0, lines - b.canvas.pageRows()), b.canvas.pageTop);
        assertFalse(b.canvas.canScrollDown());
    }

    @Test
    public void soundSettingsTurnTheSoundOnAndOff() {
        toMainMenu();
        b.canvas.selectedIndex = 2;
        b.press("fire");
        assertEquals(10, state());
        // messageRows 1 marks the row of the current setting, off. Up then fire turns sound on;
        // down then fire turns it off.
        assertEquals("the row of the sound as it is", 1, b.canvas.messageRows);
        b.press("up");
        b.press("fire");
        assertTrue(SoundManager.enabled);
        b.press("down");
        b.press("fire");
        assertFalse(SoundManager.enabled);
        b.press("soft2");
        assertEquals(3, state());
    }

    @Test
    public void aFullSoundCacheKeepsTheTuneItHoldsAndClosesTheOnesItDrops() {
        SoundManager sound = b.game.sound;
        // The cache holds one Player. The same tune again reuses it, while a different tune drops
        // it, and the dropped Player must end up CLOSED after stopAll.
        sound.capacity = 1;
        SoundManager.enabled = true;
        sound.playLoop("title.mid", 1);
        Player title = sound.players[0];
        sound.playLoop("title.mid", 1);
        assertSame("played again, not loaded again", title, sound.players[0]);
        sound.playLoop("map.mid", 1);
        SoundManager.enabled = false;
        sound.stopAll();
        assertEquals(Player.CLOSED, title.getState());
    }

    @Test
    public void aKeyPressedWhileAFramePaintsIsReadByTheNext() {
        toMainMenu();
        // Keys are read before update paints, the press of action 5 arrives mid-frame, and
        // resetInput gets the keys that were read. The test expects the later press to survive and
        // move the menu to item 1 on the next frame.
        int[] read = b.canvas.pressedKeys();
        b.game.update();
        b.canvas.keyPressed(b.canvas.getKeyCode(5));
        b.canvas.resetInput(read);
        b.frame();
        assertEquals(1, b.canvas.selectedIndex);
    }

    @Test(timeout = 5000)
    public void theLoopStopsWhenTheMidletIsDestroyed() {
        // With the midlet destroyed, run must return; the five-second timeout fails the test if it
        // keeps looping.
        b.midlet.destroyApp(true);
        b.game.run();
    }

    @Test
    public void hidingTheCanvasPausesTheGameUntilTheRightSoftKey() {
        toMainMenu();
        // the first hide after the start belongs to the start-up screen
        b.canvas.hideNotify();
        b.canvas.showNotify();
        b.canvas.hideNotify();
        // The second hide sets qiuting. While it is set, fire leaves the state at 3, and soft2
        // clears it.
        assertTrue(b.canvas.qiuting);
        b.press("fire");
        assertEquals("paused: keys do nothing", 3, state());
        assertTrue(b.canvas.qiuting);
        b.press("soft2");
        assertFalse(b.canvas.qiuting);
    }
}
