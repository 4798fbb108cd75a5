import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Begins the game behind the start-up check, on the test's thread: the three tamper checks
 * answer "not tampered" and loadStep is 1, as a passed check leaves them; then Game.loadGame()
 * as GameContext.initGame() calls it. Frames are run by hand.
 */
class Behind implements AutoCloseable {
    final MockedStatic<GameContext> checks;
    final Game midlet;
    GameContext canvas;
    ScriptRunner game;
    final Image screen;

    Behind() throws Exception {
        Device.init();
        // listRecordStores gives null when there are none. Deleting them all starts each test
        // without saved data.
        for (String store : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(store);
        }
        // Only the three checks are stubbed; every other static method of GameContext runs for
        // real.
        checks = Mockito.mockStatic(GameContext.class, Mockito.CALLS_REAL_METHODS);
        checks.when(GameContext::verifyCheckValue1).thenReturn(false);
        checks.when(GameContext::verifyCheckValue16).thenReturn(false);
        checks.when(GameContext::verifyCheckValue19).thenReturn(false);
        set("loadStep", 1);
        midlet = new Game();
        set("midlet", midlet);
        // Sound stays off so no player is opened in tests.
        SoundManager.enabled = false;
        midlet.loadGame();
        canvas = midlet.context;
        game = canvas.game2;
        screen = Image.createImage(240, 320);
    }

    /** A new game, past its loading card. */
    static Behind inGame() throws Exception {
        Behind b = new Behind();
        b.game.go(1);
        b.game.newGame();
        b.frames(12);
        return b;
    }

    /** The program starts again: a new canvas, engine and data; the record store stays. */
    void restart() {
        midlet.loadGame();
        canvas = midlet.context;
        game = canvas.game2;
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameContext.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** One frame of the engine with a key pressed: "fire", "left", "right", "up", "down", "soft1", "soft2". */
    void press(String key) {
        if (key.equals("soft2")) {
            // The soft keys are only pressed, never released.
            canvas.keyPressed(-7);
        } else if (key.equals("soft1")) {
            canvas.keyPressed(-6);
        } else if (key.equals("fire")) {
            // Fire is pressed and released in one frame so it counts once.
            canvas.keyPressed(-5);
            canvas.keyReleased(-5);
        } else {
            // These are the Canvas game actions UP, LEFT, RIGHT and DOWN; any other name is taken
            // as down.
            int action = key.equals("up") ? 1 : key.equals("left") ? 2 : key.equals("right") ? 5 : 6;
            canvas.keyPressed(canvas.getKeyCode(action));
            canvas.keyReleased(canvas.getKeyCode(action));
        }
        frame();
    }

    /** What the loop does each frame: update, paint, clear the one-shot keys it read. */
    void frame() {
        // The keys are read before update, so resetInput clears just those.
        int[] read = canvas.pressedKeys();
        game.update();
        canvas.paint(screen.getGraphics());
        canvas.resetInput(read);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    public void close() {
        // Closing the static mock restores GameContext for the next test.
        checks.close();
    }
}
