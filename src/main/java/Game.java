/*
 * Drives the MIDlet lifecycle around a GameContext. The first startApp builds a GameContext and
 * starts its thread. Later startApp calls, and resumeGame, resume the context held in the field,
 * but only once startGame has set started and destroyApp has not set finished. initDisplay puts a
 * GameContext bound to the Display into that field. loadGame then builds a ScriptRunner and a
 * GameDataLoader on it, wires them to each other and loads data. pauseApp and destroyApp both read
 * the field, so they need initDisplay to have run.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {
    Display display;

    GameContext context;

    /**
     * The count is static, so it persists across Game instances while the class is loaded. Only
     * the value 0 leads to the thread-starting branch.
     */
    public static int launchCount = 0;

    public void startApp() throws MIDletStateChangeException {
        if (launchCount == 0) {
            // This context is kept in a local, not in the context field; the field is filled by
            // initDisplay.
            GameContext gameContext = new GameContext(this, 0, 0);
            gameContext.startThread();
            launchCount++;
        } else {
            onResume();
        }
    }

    public void pauseApp() {
        // The context is told first, then notifyPaused reports the paused state to the platform.
        context.pauseApp();
        notifyPaused();
    }

    public void quit() {
        // destroyApp does its cleanup before notifyDestroyed hands the MIDlet back to the
        // platform.
        destroyApp(true);
        notifyDestroyed();
    }

    public void destroyApp(boolean z) {
        display.setCurrent(null);
        // finished is set on the old context before the field is dropped, so anything still
        // holding that object sees it as done.
        context.finished = true;
        context = null;
    }    

    public void initDisplay() {
        context = null;
        display = Display.getDisplay(this);
        // This replaces any earlier context without setting finished on the previous one.
        context = new GameContext(this, display);
    }
    
    public void onResume() throws MIDletStateChangeException {
        if (context.started && !context.finished) {
            context.resume();
        }
    }
    
    public void reinit() {
        initDisplay();
    }

    /**
     * Runs on the start-up thread once the check has passed: the real canvas, the engine, and the
     * data in the order the loader needs it.
     */
    void loadGame() {
        initDisplay();
        // The game gets the context here, and then the loader, game and MIDlet are linked to each
        // other before any load call runs.
        ScriptRunner game = new ScriptRunner(context);
        context.game2 = game;
        GameDataLoader loader = new GameDataLoader(game, context);
        game.loader = loader;
        game.midlet = this;
        loader.loadMenuUI();
        loader.loadVars();
        loader.loadHelp();
        loader.loadSearch();
        loader.loadTips();
        loader.loadAttributes();
        loader.loadPics();
        loader.loadAnimationFrames();
        loader.loadAnimations();
        loader.loadNpcs();
        loader.loadFight();
        loader.loadProfessions();
        loader.loadSkills();
        loader.loadItems();
        loader.loadMongen();
        // With eventMode 0 every event is loaded; any other mode calls loadEvent(-1) instead.
        if (game.eventMode == 0) {
            loader.loadEvents();
        } else {
            loader.loadEvent(-1);
        }
        game.infoPanel.markScreens(game);
        loader.loadMapPics();
        // The stored SMS flag is read from the context and applied to the game as the last step.
        game.applySmsFlag(context.loadSmsFlag());
    }

    void startGame() {
        // started must be true before onResume will resume anything.
        context.started = true;
        context.game2.start();
    }

    public void resumeGame() throws MIDletStateChangeException {
        onResume();
    }

}
