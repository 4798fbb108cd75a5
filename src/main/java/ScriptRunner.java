import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The game's engine: the data that GameDataLoader fills, the state of every screen that
 * GameContext draws, and the look-ups and rules that both of them call.
 */
public class ScriptRunner implements Runnable {

    /**
     * Length of the bag arrays: once this many kinds are held, addItem ignores a new kind, while
     * more of a held one still adds.
     */
    static final int ITEM_CAPACITY = 64;

    /**
     * Names of the item actions, indexed by choiceList.
     */
    static String[] choiceNames = { "\u4f7f\u7528", "\u88c5\u5907", "\u4e22\u5f03" };

    GameContext canvas;

    GameDataLoader loader;

    Game midlet;

    SoundManager sound;

    Random random = new Random();

    // /Var: the splash and the title wait introDelay and titleDelay frames, the HUD maxTicks idle
    // frames; glyphWidth is also the height of a line of text, and debugMode shows the sprites' boxes
    int introDelay, titleDelay, level, levelCopy, padX, padY, lineWidth, lineHeight, maxLines;
    int narrowCharWidth, glyphWidth, wideCharWidth, defaultSide, defaultSideCopy, spawnX, apValue, eDelay, eOffset;
    int baseLevel, attackType, bwCount, barWidth, eventMode;
    String fadeDelay, pauseDelay, roundLabel, lineSpace, frameSpeed, helpKey, cellBase, cellSize, dataCount;
    String hpLabel, mpKey, dOffset, fAnchor;
    boolean soundOn, debugMode, showTitle, inFight, hasPending, edFlag;

    // the other data files
    Encoder infoPanel;
    String[] attrNames;
    Sprite[] slots;
    Stats[] frameDefs;
    Tuning[] anims;
    int[] groupIndex;
    GameState[] units;
    Scheduler mapData;
    int[][] statsAtStart;
    int commandSlideStart, skillSlideStart, itemSlideStart;
    Table[] professions;
    int professionOffset;
    Settings[] skills;
    Options[] itemTemplates;
    int[] itemTemplateIndex;
    int[] itemOrder;
    Header[] monsterGroups;
    Context[] triggers;
    int[] triggerIndex;
    int eventCount;
    /**
     * newGame clears it at its current length, and loadSlot grows it to the saved count when that
     * is larger; done() reads any number outside it as not done.
     */
    boolean[] switchStates = new boolean[0];
    /**
     * The script commands, each followed by its arguments and ';': show a picture (x,y,1,id),
     * dialogue (<1:picture> or <2:animation> portrait, then the text), give and take an item
     * (id,n), fight (monster group), go to a scene (scene,x,y), choice (text,event,text,event),
     * complete an event (number), money (n), paid offer (1 the golden dragon, 2 the weeding
     * sprite), play a sound (file), show an animation (x,y,2,id).
     */
    String[] codeTable = { "(\u663e\u793a\u56fe\u7247)", "(\u5bf9\u8bdd)", "(\u83b7\u5f97)", "(\u5931\u53bb)", "(\u6218\u6597)",
            "(\u573a\u666f)", "(\u9009\u62e9)", "(\u5b8c\u6210)", "(\u91d1\u5e01)", "(\u4ed8\u8d39)", "(\u58f0\u97f3)",
            "(\u663e\u793a\u52a8\u753b)" };

    // the game in progress, all of it written by saveGame
    int[] itemIds = new int[ITEM_CAPACITY];
    /**
     * Parallel to itemIds; only the first itemCount entries count, and addItem never leaves an
     * amount of 0 or less among them.
     */
    int[] itemAmounts = new int[ITEM_CAPACITY];
    int itemCount;
    Vector actors = new Vector();
    /**
     * Kill counts indexed by unit id (GameState.mode): battleOver adds one per defeated enemy, and
     * event conditions compare against them. newGame sizes it to the highest id plus one.
     */
    int[] flags = new int[0];
    int flagCount;
    int currentMap;
    int money;
    Entity player = new Entity();
    NpcState[] npcs = new NpcState[0];
    Vector quests = new Vector();
    int playTime;
    int chapter;
    int[][] records = new int[0][];

    // saves
    int defaultCount = 2;
    int chosenSlot;
    int slotCursor;
    /**
     * Slots run from 0 to defaultCount inclusive, hence the extra entry.
     */
    String[] saveSlots = new String[defaultCount + 1];
    int[] slotSizes = new int[defaultCount + 1];
    byte[][] slotData = new byte[defaultCount + 1][];

    // the screen in game
    boolean busy;
    /**
     * roundScore counts up to maxSteps as a progress bar: 16 for the loading card, 20 for a
     * battle's opening.
     */
    int roundScore, maxSteps = 1, roundTick;
    boolean dialogActive;
    int cooldown, baseCooldown = 8, accumulated;
    int currentStep, maxTicks;
    int effectType = -1, effectMode;
    int[] colorBuffer;
    int needFullClip;
    int animFrame, idleTicks, tick, pending;
    Entity[] sprites;
    int[] nodeFlags;
    int nodeCount;
    boolean layoutEnabled;
    int centerX, centerY;
    Vector messages = new Vector();
    String dialogText = "";
    Tuning portrait;
    Image portraitPic;
    boolean rotating;
    int rotateState;
    String[] descriptions = new String[0];
    int entry;

    // payments
    boolean attacking, bound, confirmPending, dirty;
    int counter, actionMode, pendingFlag;

    // battle
    boolean battleActive, battleWon;
    /**
     * The battle background animation, taken from the monster group's pitch; -1 before the first
     * fight.
     */
    int battleState, enemyCursor, skillIndex, activeEnemy, activeAlly, spawnIndex = -1;
    int slideOffset, slideOffset2, scrollX, defenseBase;
    /**
     * extraTurns multiplies the exp a victory gives and colCount its gold; both stay 1 here.
     */
    int extraTurns = 1, colCount = 1, totalDamage;
    Vector notices = new Vector();
    /**
     * rewardNext moves noticeIndex by noticesPerPage on each press while found items are shown.
     */
    int noticeIndex, noticesPerPage = 4, rewardStage;
    Vector messageQueue = new Vector();
    String criticalText = "\u66b4\u51fb";

    // the menu
    boolean paused;
    /**
     * maxOption is the last index of TAB_STATES.
     */
    int menuState, optionCursor, maxOption = 6, tabMenuX, cursorIndex;
    int statusPanelX, equipPanelX, itemPanelX, savePanelX, shopPanelX, refinePanelX, jobPanelX;
    /**
     * maxSub 6 covers equipment lanes 0 to 6, the 7 that storeRecords and loadSlot keep per
     * member.
     */
    int subCursor, maxSub = 6, highlightRow, maxSubSub, targetCursor;
    String[] menuLabels = { "\u66f4\u6362", "\u5378\u4e0b", "\u67e5\u770b" };
    int rowCursor, colCursor, choiceCursor, maxChoice = -1, skillCursor, maxSkill;
    int[] choiceList = new int[0];
    /**
     * maxTab 2 is the last shop tab, the one openShop starts on; multiplier runs from 1 to
     * maxMultiplier.
     */
    int cursor, maxTab = 2, currentSlot, multiplier = 1, maxMultiplier = 9, index;
    int listCursor;
    /**
     * The two refining cells, -1 when empty; cellMax is the last index.
     */
    int[] cells = { -1, -1 };
    int cellMax = 1, cellCursor, spellCol, spellRow, resultId = -1;
    boolean resultFlag;
    int[] spellIdsA = { 25, 26 };
    int[] spellIdsB = { 8, 24 };
    int[][] spellTable = new int[2][0];

    public ScriptRunner(GameContext canvas) {
        this.canvas = canvas;
        sound = new SoundManager(this);
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * The game loop: each frame reads the canvas's keys, advances the current screen, repaints,
     * then clears the one-shot keys it read; a key pressed meanwhile stays for the next frame.
     * It stops as soon as the MIDlet ends (GameContext.finished).
     */
    public void run() {
        // -3 is the splash; stateTicks then counts its frames against introDelay.
        canvas.appState = -3;
        while (!canvas.finished) {
            long start = System.currentTimeMillis();
            int[] read = canvas.pressedKeys();
            update();
            if (canvas.finished) {
                return;
            }
            canvas.repaint();
            canvas.serviceRepaints();
            canvas.resetInput(read);
            long spent = System.currentTimeMillis() - start;
            try {
                // Aims at 60 ms a frame but always sleeps at least 10 ms, so a slow frame still
                // yields: 45 ms of work sleeps 15, 80 ms sleeps 10.
                Thread.sleep(Math.max(10, 60 - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    // ---------------------------------------------------------------- the screens

    int stateTicks;

    void go(int appState) {
        canvas.appState = appState;
        // Timed screens count their frames from entry.
        stateTicks = 0;
    }

    boolean ok() {
        return canvas.firePressed != 0 || canvas.leftSoftPressed != 0;
    }

    boolean back() {
        return canvas.rightSoftPressed != 0;
    }

    /**
     * Moves a cursor by the up and down keys within 0..max, wrapping round.
     */
    int upDown(int at, int max) {
        if (canvas.upPressed != 0) {
            // Up wins when both are pressed; at 0 it wraps to max, so 0 with max 6 gives 6.
            return at > 0 ? at - 1 : max;
        }
        if (canvas.downPressed != 0) {
            return at < max ? at + 1 : 0;
        }
        return at;
    }

    int leftRight(int at, int max) {
        if (canvas.leftPressed != 0) {
            return at > 0 ? at - 1 : max;
        }
        if (canvas.rightPressed != 0) {
            return at < max ? at + 1 : 0;
        }
        return at;
    }

    /**
     * The title tune outside the game, the map tune in it.
     */
    void playTune() {
        // Callers go to the new state first, so the tune follows the screen being entered.
        sound.play(canvas.appState == 1 ? "map.mid" : "title.mid");
    }

    void update() {
        GameContext c = canvas;
        // These count every frame, also while the branches below return early.
        c.animFrame++;
        animFrame++;
        idleTicks++;
        pending++;
        stateTicks++;
        // While qiuting is set, nothing but the right soft key is handled; it clears the flag and
        // restarts the tune.
        if (c.qiuting) {
            if (back()) {
                c.qiuting = false;
                playTune();
            }
            return;
        }
        // An open offer takes every key before any screen does.
        if (paymentOpen()) {
            updatePayment();
            return;
        }
        switch (c.appState) {
        case -3:
            // The splash ends after introDelay frames or on any key.
            if (stateTicks > introDelay || c.anyKeyPressed != 0) {
                go(-2);
            }
            break;
        case -2:
            // Left soft key turns sound on, right soft key off; left wins if both are pressed.
            if (c.leftSoftPressed != 0 || c.rightSoftPressed != 0) {
                SoundManager.enabled = c.leftSoftPressed != 0;
                go(-1);
                playTune();
            }
            break;
        case -1:
            // The title ends after titleDelay frames or on any key.
            if (stateTicks > titleDelay || c.anyKeyPressed != 0) {
                go(229);
            }
            break;
        case 229:
            // Only fire leaves this screen.
            if (c.firePressed != 0) {
                go(3);
            }
            break;
        case 3:
            updateMainMenu();
            break;
        case 7:
            chosenSlot = upDown(chosenSlot, defaultCount);
            // loadSlot starts reading at byte 4, so a slot of 4 bytes or fewer holds no game to
            // load.
            if (ok() && slotSizes[chosenSlot] > 4) {
                loadSlot(chosenSlot);
            } else if (back()) {
                go(3);
            }
            break;
        case 8:
        case 9:
            // Help (8) and about (9) scroll a row at a time within what the canvas allows.
            if (c.upPressed != 0 && c.canScrollUp()) {
                c.pageTop--;
            } else if (c.downPressed != 0 && c.canScrollDown()) {
                c.pageTop++;
            } else if (back()) {
                go(3);
            }
            break;
        case 10:
            // Row 0 is sound on, row 1 sound off.
            c.messageRows = upDown(c.messageRows, 1);
            if (ok()) {
                SoundManager.enabled = c.messageRows == 0;
                if (SoundManager.enabled) {
                    playTune();
                } else {
                    sound.stopAll();
                }
            } else if (back()) {
                go(3);
            }
            break;
        case 1:
            updateGame();
            break;
        }
    }

    /**
     * The main menu's items, by selectedIndex: 0 a new game (or, with a game in progress, back to
     * it), 1 continue a saved game, 2 sound, 3 help, 4 about, 5 more games (nothing here), 6 exit.
     */
    void updateMainMenu() {
        GameContext c = canvas;
        c.selectedIndex = leftRight(c.selectedIndex, 6);
        // A game in progress (c.dirty) resumes on the right soft key. The method goes on, so an
        // ok() in the same frame is still handled.
        if (back() && c.dirty) {
            go(1);
            playTune();
        }
        if (!ok()) {
            return;
        }
        switch (c.selectedIndex) {
        case 0:
            // With a game in progress, this item only resumes it.
            if (!c.dirty) {
                newGame();
            }
            go(1);
            playTune();
            break;
        case 1:
            // Names and records are read before the slot screen shows them.
            c.loadSaveNames();
            c.loadRecords();
            go(7);
            break;
        case 2:
            c.messageRows = SoundManager.enabled ? 0 : 1;
            go(10);
            break;
        case 3:
        case 4:
            // Mode and state become 8 for help and 9 for about.
            c.mode = 5 + c.selectedIndex;
            c.pageTop = 0;
            go(c.mode);
            break;
        case 6:
            sound.stopAll();
            midlet.quit();
            break;
        }
    }

    // ---------------------------------------------------------------- the world

    /**
     * A new game, from /Var: the leader (defaultSide) and a second member (bwCount, -1 for
     * none) at level `level`, money apValue, in scene spawnX at (eDelay, eOffset).
     */
    void newGame() {
        // startFromData reloads units, which everything below reads.
        startFromData();
        itemCount = 0;
        money = apValue;
        flagCount = 0;
        // Any unit id can then index flags: ids up to 40 give 41 counters.
        for (int i = 0; i < units.length; i++) {
            flagCount = Math.max(flagCount, units[i].mode + 1);
        }
        flags = new int[flagCount];
        // Cleared at the length it already has.
        switchStates = new boolean[switchStates.length];
        // bwCount -1 leaves the second place without a unit, as findUnit finds none. members has
        // two entries, so minSlots must not exceed 2.
        int[] members = { defaultSide, bwCount };
        for (int i = 0; i < mapData.minSlots; i++) {
            mapData.unitIds[i] = members[i];
            GameState u = findUnit(members[i]);
            if (u != null) {
                fillInts(u.lanes, -1);
                // At least level 1, as tables are read at level - 1.
                mapData.stats[i][13] = Math.max(1, level);
                mapData.stats[i][14] = 0;
                // heal copies the maxima that refreshMember has just computed, so this order
                // matters.
                refreshMember(u.mode);
                heal(i);
            }
        }
        // startFromData reset every NpcState, so the purchases in smsFlags are applied again.
        applySmsFlag(smsFlags);
        playTime = 0;
        canvas.resetState();
        enterScene(spawnX, eDelay, eOffset);
    }

    /**
     * What a new game and a loaded one start from: the units as /Npc has them (professions
     * included), each in its place, and nothing left of a game played before: its script, the
     * pictures it showed, its floating texts and its quests.
     */
    void startFromData() {
        // loader.loadNpcs fills units; npcs is then sized from it, one per unit with its id.
        units = null;
        loader.loadNpcs();
        npcs = new NpcState[units.length];
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new NpcState();
            npcs[i].id = units[i].mode;
        }
        script = null;
        runningEvent = -1;
        actors.removeAllElements();
        messages.removeAllElements();
        quests.removeAllElements();
    }

    void heal(int place) {
        // Index 0 is HP, 1 is MP.
        mapData.stats[place][0] = mapData.maxStats[place][0];
        mapData.stats[place][1] = mapData.maxStats[place][1];
    }

    /**
     * An unknown id gets a fresh default that is not kept in npcs, so changes made to it are lost.
     */
    NpcState npcState(int id) {
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i].id == id) {
                return npcs[i];
            }
        }
        return new NpcState();
    }

    /**
     * Shows the loading card: the scene's events and pictures are loaded on the next frame, and
     * the scene fades in once the card has shown its name.
     */
    void enterScene(int scene, int x, int y) {
        // Nothing loads here; updateLoading does it over the next frames while busy holds play.
        currentMap = scene;
        player.x = x;
        player.y = y;
        busy = true;
        roundTick = 0;
        roundScore = 0;
        maxSteps = 16;
        canvas.statusText = sceneName();
    }

    void updateLoading() {
        roundTick++;
        // Loading waits for frame 2 so the card is painted once first. markScene must come before
        // loadMapPics, which loads only what is marked, and buildSprites after it.
        if (roundTick == 2) {
            loader.loadTips();
            markScene();
            loader.loadMapPics();
            buildSprites();
        } else if (roundTick > 10) {
            busy = false;
            roundScore = maxSteps;
            effectType = 0;
            cooldown = 0;
            currentStep = 0;
        }
    }

    /**
     * Marks the pictures that the scene needs, so that loadMapPics loads them and frees the
     * others: the loader marks those of the scene's events and the UI's (infoPanel.heads); then
     * the title and main menu screens (infoPanel.screenAnims), the battle's (/Fight), the units placed
     * in the scene and the party, and what scripts have shown in it.
     */
    void markScene() {
        // Clearing first lets loadMapPics free the pictures that nothing below marks again.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].loaded = false;
            }
        }
        // With eventMode 1 the events are loaded scene by scene.
        if (eventMode == 1) {
            loader.loadEvent(currentMap);
        }
        infoPanel.markScreens(this);
        Scheduler m = mapData;
        int[] battle = { m.backgroundTiles, m.wonBanner, m.lostBanner, m.commandRow, m.commandRowSelected, m.skillRow, m.skillRowSelected, m.leftArrow, m.rightArrow, m.leftSoftKey,
                m.rightSoftKey, m.hpIcon, m.mpIcon, m.cursorMark, m.digits };
        for (int i = 0; i < battle.length; i++) {
            markAndGetNode(battle[i]);
        }
        for (int i = 0; i < units.length; i++) {
            GameState u = units[i];
            // The party's animations are needed in any scene.
            boolean here = u.mode == m.unitIds[0] || u.mode == m.unitIds[1];
            for (int k = 0; k < u.flags; k++) {
                // A unit can stand in several scenes: tiles, xs and ys hold flags places.
                here |= u.tiles[k] == currentMap;
            }
            if (here) {
                markUnit(u);
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            ActorState a = (ActorState) actors.elementAt(i);
            // Type 2 marks an animation's pictures, other types a single picture slot.
            if (a.state == currentMap && a.type == 2) {
                markAndGetNode(a.id);
            } else if (a.state == currentMap) {
                slots[a.id].loaded = true;
            }
        }
    }

    /**
     * Marks a unit's animations: its look, attack, death and portrait.
     */
    void markUnit(GameState u) {
        markAndGetNode(u.frames);
        markAndGetNode(u.radius);
        markAndGetNode(u.unit);
        markAndGetNode(u.width2);
    }

    /**
     * The scene's sprites: each unit of /Npc placed in it (GameState tiles/xs/ys: scene, x, y)
     * and still there (NpcState.state 1), drawn with its `frames` animation, kind `shift` (3 is
     * scenery); the pictures and animations that events show; then the player.
     */
    void buildSprites() {
        Vector list = new Vector();
        for (int i = 0; i < units.length; i++) {
            GameState u = units[i];
            for (int k = 0; k < u.flags; k++) {
                // A unit whose NpcState is not 1, as after applySmsFlag, gets no sprite.
                if (u.tiles[k] == currentMap && npcState(u.mode).state == 1) {
                    Entity e = new Entity();
                    e.x = u.xs[k];
                    e.y = u.ys[k];
                    e.kind = (byte) u.shift;
                    e.tuning = getNode(u.frames);
                    e.context = u;
                    list.addElement(e);
                }
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            ActorState a = (ActorState) actors.elementAt(i);
            // Only what was shown in this scene; ActorState.state holds the scene.
            if (a.state == currentMap) {
                list.addElement(shownEntity(a));
            }
        }
        GameState leader = findUnit(mapData.unitIds[0]);
        player.kind = 0;
        player.tuning = leader == null ? null : getNode(leader.frames);
        // The player goes last, so it draws after any sprite with the same draw key.
        list.addElement(player);
        sprites = new Entity[list.size()];
        list.copyInto(sprites);
        // nodeFlags holds indexes into sprites in draw order; sortSprites fills it.
        nodeFlags = new int[sprites.length];
        nodeCount = sprites.length;
        layoutEnabled = true;
        sortSprites();
    }

    /**
     * A picture (type 1) or animation (type 2) that a script put into the scene.
     */
    Entity shownEntity(ActorState a) {
        Entity e = new Entity();
        e.x = a.x;
        e.y = a.y;
        e.kind = 1;
        if (a.type == 2) {
            e.tuning = getNode(a.id);
        } else {
            e.sprite = slots[a.id];
        }
        return e;
    }

    /**
     * Draw order: scenery first, then by the foot of each sprite.
     */
    void sortSprites() {
        // Insertion sort: stable, so equal keys keep the order of sprites, and cheap after a
        // single step when the order is almost right.
        for (int i = 0; i < nodeCount; i++) {
            nodeFlags[i] = i;
        }
        for (int i = 1; i < nodeCount; i++) {
            for (int k = i; k > 0 && drawKey(sprites[nodeFlags[k]]) < drawKey(sprites[nodeFlags[k - 1]]); k--) {
                int t = nodeFlags[k];
                nodeFlags[k] = nodeFlags[k - 1];
                nodeFlags[k - 1] = t;
            }
        }
    }

    int drawKey(Entity e) {
        // Scenery sorts below everything; other sprites by their bottom edge, so the lower one on
        // screen draws in front.
        return e.kind == 3 ? -100000 : computeHitBox(e)[3];
    }

    /**
     * The scene's size: the box of its scenery, at least the screen.
     */
    int[] sceneBox() {
        // Left and top stay 0; right and bottom grow with the scenery and never fall below the
        // screen.
        int[] box = { 0, 0, canvas.screenWidth, canvas.screenHeight };
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i].kind == 3) {
                int[] b = computeHitBox(sprites[i]);
                box[2] = Math.max(box[2], b[2]);
                box[3] = Math.max(box[3], b[3]);
            }
        }
        return box;
    }

    /**
     * Pixels per frame of walking; wasInRegion steps back by the same amount.
     */
    static final int STEP = 4;

    void updateGame() {
        GameContext c = canvas;
        // The order of these checks is their priority: loading, battle, choice, menu, dialogue,
        // script, then walking.
        if (busy) {
            updateLoading();
            return;
        }
        if (battleActive) {
            updateBattle();
            return;
        }
        if (rotating) {
            entry = upDown(entry, descriptions.length - 1);
            if (ok()) {
                rotating = false;
                rotateState = 0;
                // The chosen event replaces the running script, so the rest of that script never
                // runs; an unknown event number just ends it.
                startEvent(eventByNumber(choiceEvents[entry]));
            }
            return;
        }
        if (paused) {
            updateMenu();
            return;
        }
        if (dialogActive) {
            if (ok()) {
                // Drops the page just read; after the last page the script goes on.
                dialogText = dialogText.substring(dialogPageLength());
                if (dialogText.length() == 0) {
                    dialogActive = false;
                    runScript();
                }
            }
            return;
        }
        if (script != null) {
            runScript();
            return;
        }
        // Only frames of free play count.
        playTime++;
        int dx = 0;
        int dy = 0;
        // One direction a frame, up first, so there is no diagonal walking.
        if (c.upHeld != 0) {
            dy = -STEP;
            player.direction = 2;
        } else if (c.downHeld != 0) {
            dy = STEP;
            player.direction = 8;
        } else if (c.leftHeld != 0) {
            dx = -STEP;
            player.direction = 4;
        } else if (c.rightHeld != 0) {
            dx = STEP;
            player.direction = 6;
        }
        boolean moved = false;
        if (dx != 0 || dy != 0) {
            moved = move(dx, dy);
        }
        int[] box = sceneBox();
        // Centres the view on the player within the scene. With a 240 wide screen and a 600 wide
        // scene, x 100 gives 0 and x 550 gives 360.
        centerX = Math.max(0, Math.min(player.x - (c.screenWidth >> 1), box[2] - c.screenWidth));
        centerY = Math.max(0, Math.min(player.y - (c.screenHeight >> 1), box[3] - c.screenHeight));
        // The facing sprite is only looked up on fire; events are still checked on frames without
        // a step or a key.
        Entity facing = c.firePressed != 0 ? facingSprite() : null;
        checkEvents(facing, moved, -1);
    }

    /**
     * Moves the player unless that would leave the scene or walk into another sprite's box.
     */
    boolean move(int dx, int dy) {
        int[] box = sceneBox();
        int x = player.x + dx;
        int y = player.y + dy;
        // Right and bottom edges are outside the scene.
        if (x < box[0] || y < box[1] || x >= box[2] || y >= box[3]) {
            return false;
        }
        // Moves first and tests the new box, undoing the step on a hit.
        player.x = x;
        player.y = y;
        int[] me = computeHitBox(player);
        for (int i = 0; i < sprites.length; i++) {
            Entity e = sprites[i];
            // Scenery never blocks.
            if (e != player && e.kind != 3 && overlaps(me, computeHitBox(e))) {
                player.x -= dx;
                player.y -= dy;
                return false;
            }
        }
        // The player's foot changed, and with it the draw order.
        sortSprites();
        return true;
    }

    static boolean overlaps(int[] a, int[] b) {
        // Half-open boxes: a box ending at 10 and one starting at 10 touch but do not overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /**
     * The sprite just in front of the player, in the way it faces.
     */
    Entity facingSprite() {
        int[] me = computeHitBox(player);
        // Twice STEP, so a sprite standing a little off is still found.
        int reach = 8;
        int[] probe = { me[0], me[1], me[2], me[3] };
        if (player.direction == 2) {
            probe[1] -= reach;
        } else if (player.direction == 8) {
            probe[3] += reach;
        } else if (player.direction == 4) {
            probe[0] -= reach;
        } else {
            probe[2] += reach;
        }
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != player && sprites[i].kind != 3 && overlaps(probe, computeHitBox(sprites[i]))) {
                return sprites[i];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- events

    String script;
    int scriptPos;
    int runningEvent = -1;
    int[] choiceEvents = new int[0];

    Context eventByNumber(int no) {
        for (int i = 0; i < triggers.length; i++) {
            if (triggers[i] != null && triggers[i].frameNo == no) {
                return triggers[i];
            }
        }
        return null;
    }

    boolean done(int no) {
        return no >= 0 && no < switchStates.length && switchStates[no];
    }

    /**
     * Runs the first event whose conditions all hold. facing is the sprite the player
     * investigates (fire), moved tells that the player took a step, usedItem is an item just
     * used (-1 for none).
     */
    void checkEvents(Entity facing, boolean moved, int usedItem) {
        // Triggers are tested in their order, and only the first that matches runs.
        for (int i = 0; triggers != null && i < triggers.length; i++) {
            Context e = triggers[i];
            if (e != null && matches(e, facing, moved, usedItem)) {
                startEvent(e);
                return;
            }
        }
    }

    /**
     * Runs an event's script (none for a missing event).
     */
    void startEvent(Context e) {
        // A null event clears the script, so runScript does nothing.
        script = e == null ? null : e.title;
        runningEvent = e == null ? -1 : e.frameNo;
        scriptPos = 0;
        runScript();
    }

    int keyCode(int code, boolean held) {
        GameContext c = canvas;
        // Codes follow the keypad: 0 and 1, up as 2, 3, left as 4, fire as 5, right as 6, 7, down
        // as 8, 9, star 10, pound 11, then the left 12 and right 13 soft keys.
        int[] pressed = { c.num0Pressed, c.num1Pressed, c.upPressed, c.num3Pressed, c.leftPressed, c.firePressed,
                c.rightPressed, c.num7Pressed, c.downPressed, c.num9Pressed, c.starPressed, c.poundPressed,
                c.leftSoftPressed, c.rightSoftPressed };
        int[] down = { c.num0Held, c.num1Held, c.upHeld, c.num3Held, c.leftHeld, c.fireHeld, c.rightHeld,
                c.num7Held, c.downHeld, c.num9Held, c.starHeld, c.poundHeld, c.leftSoftHeld, c.rightSoftHeld };
        // An unknown code reads as not pressed, so its condition never holds.
        return code < 0 || code >= pressed.length ? 0 : held ? down[code] : pressed[code];
    }

    /**
     * Each condition that the loader read (Context) checked as its tag says.
     */
    boolean matches(Context e, Entity facing, boolean moved, int usedItem) {
        // && binds before ||: each pair is a tag's flag and its test.
        if (e.enabledA && currentMap != e.startX || e.loadedA && !checkState(e.current)
                || e.loadedB && currentMap != e.nextIndex) {
            return false;
        }
        for (int k = 0; e.loadedC && k < e.countW; k++) {
            if (e.bufA[k] == currentMap) {
                return false;
            }
        }
        for (int k = 0; e.pausedA && k < e.countO; k++) {
            // A negative attribute index compares 0. The attribute is the leader's (place 0). bufC
            // sets the test: above 0 needs v greater than bufD, 0 equal, below 0 smaller; bufC 1
            // with bufD 50 holds from 51 up.
            int v = e.bufB[k] < 0 ? 0 : mapData.stats[0][e.bufB[k]];
            if (e.bufC[k] > 0 && v <= e.bufD[k] || e.bufC[k] == 0 && v != e.bufD[k] || e.bufC[k] < 0 && v >= e.bufD[k]) {
                return false;
            }
        }
        if (e.pausedC && !onScreen(e.slotM)) {
            return false;
        }
        for (int k = 0; e.pausedD && k < e.countD; k++) {
            if (getItemCount(e.bufG[k]) < e.bufH[k]) {
                return false;
            }
        }
        for (int k = 0; e.pausedB && k < e.countQ; k++) {
            // An id outside flags fails the condition instead of reading out of range.
            if (e.bufE[k] < 0 || e.bufE[k] >= flagCount || flags[e.bufE[k]] < e.bufF[k]) {
                return false;
            }
        }
        for (int k = 0; e.pausedE && k < e.countDd; k++) {
            if (getItemCount(e.bufI[k]) >= e.bufJ[k]) {
                return false;
            }
        }
        // usedItem is -1 except after an item is used from the menu, so pausedF events run only
        // then.
        if (e.pausedF && e.slotN != usedItem || e.pausedG && keyCode(e.slotP, true) == 0
                || e.pausedH && keyCode(e.slotX, false) == 0) {
            return false;
        }
        for (int k = 0; e.pausedI && k < e.countK; k++) {
            if (!done(e.bufK[k])) {
                return false;
            }
        }
        for (int k = 0; e.pausedJ && k < e.countAe; k++) {
            if (done(e.bufL[k])) {
                return false;
            }
        }
        for (int k = 0; e.pausedK && k < e.countZ; k++) {
            if (runningEvent != e.bufM[k]) {
                return false;
            }
        }
        // Fires once on entering: the step just taken must lead from outside the rectangle to
        // inside it.
        if (e.pausedM && !(moved && currentMap == e.slotC && inRegion(e) && !wasInRegion(e))) {
            return false;
        }
        // The three facing tests compare the investigated sprite's picture, animation or unit.
        if (e.pausedN && (facing == null || facing.sprite == null || facing.sprite.id != e.markA)) {
            return false;
        }
        if (e.pausedO && (facing == null || facing.tuning == null || facing.tuning.id != e.markC)) {
            return false;
        }
        return !e.pausedP || facing != null && facing.context != null && facing.context.mode == e.markT;
    }

    boolean onScreen(int animation) {
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i].tuning != null && sprites[i].tuning.id == animation) {
                return true;
            }
        }
        return false;
    }

    /**
     * [地点]scene:x,y,w,h,n; holds when a step takes the player into the rectangle.
     */
    boolean inRegion(Context e) {
        return player.x >= e.slotTry && player.y >= e.slotInt && player.x < e.slotTry + e.slotIf
                && player.y < e.slotInt + e.slotByte;
    }

    boolean wasInRegion(Context e) {
        int x = player.x;
        int y = player.y;
        // Steps back against the facing direction, which holds because move went exactly STEP that
        // way; the position is restored after.
        player.x -= player.direction == 4 ? -STEP : player.direction == 6 ? STEP : 0;
        player.y -= player.direction == 2 ? -STEP : player.direction == 8 ? STEP : 0;
        boolean was = inRegion(e);
        player.x = x;
        player.y = y;
        return was;
    }

    // ---------------------------------------------------------------- scripts

    /**
     * Runs script commands until one waits: a dialogue, a choice, a fight, a scene change or an
     * offer. A command is its codeTable keyword, its arguments separated by ',' and a ';'.
     */
    void runScript() {
        // The loop ends as soon as a command opens something that waits; once that ends,
        // updateGame finds script still set and resumes at scriptPos.
        while (script != null && !dialogActive && !rotating && !battleActive && !busy && !attacking && !bound) {
            int end = script.indexOf(';', scriptPos);
            if (end < 0) {
                // No ';' left ends the script; text after the last ';' never runs.
                script = null;
                runningEvent = -1;
                return;
            }
            String command = script.substring(scriptPos, end).trim();
            // Advanced before running, so a resumed script starts at the next command.
            scriptPos = end + 1;
            int kind = -1;
            // The search goes on after a match, testing later keywords on what is left; with no
            // match kind stays -1 and runCommand ignores the command.
            for (int i = 0; i < codeTable.length; i++) {
                if (command.startsWith(codeTable[i])) {
                    kind = i;
                    command = command.substring(codeTable[i].length());
                }
            }
            runCommand(kind, command);
        }
    }

    /**
     * Splits on ',' into ints, an empty piece giving 0: "" gives {0}, "1,,2" gives {1,0,2}. A
     * piece that is no number throws NumberFormatException.
     */
    static int[] numbers(String args) {
        Vector v = new Vector();
        int from = 0;
        // <= so the piece after the last comma is read too.
        while (from <= args.length()) {
            int comma = args.indexOf(',', from);
            if (comma < 0) {
                comma = args.length();
            }
            String s = args.substring(from, comma).trim();
            v.addElement(new Integer(s.length() == 0 ? 0 : Integer.parseInt(s)));
            from = comma + 1;
        }
        int[] n = new int[v.size()];
        for (int i = 0; i < n.length; i++) {
            n[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return n;
    }

    void runCommand(int kind, String args) {
        int[] n;
        switch (kind) {
        case 0:
        case 11:
            n = numbers(args);
            ActorState a = new ActorState();
            a.x = n[0];
            a.y = n[1];
            a.type = n[2];
            a.id = n[3];
            // The scene it was shown in; it shows again whenever that scene is entered, and it is
            // saved with the game.
            a.state = currentMap;
            actors.addElement(a);
            // Shown at once, not only at the next scene load.
            buildSprites();
            break;
        case 1:
            portrait = null;
            portraitPic = null;
            if (args.startsWith("<")) {
                int close = args.indexOf('>');
                // The id starts after "<n:": "<2:15>text" shows animation 15 beside "text".
                int id = Integer.parseInt(args.substring(3, close));
                if (args.charAt(1) == '1') {
                    portraitPic = slots[id].image;
                } else {
                    portrait = getNode(id);
                }
                args = args.substring(close + 1);
            }
            dialogText = args;
            dialogActive = true;
            break;
        case 2:
        case 3:
            n = numbers(args);
            // Taking more than is owned just removes the item; the floating text still shows the
            // amount asked.
            addItem(n[0], kind == 2 ? n[1] : -n[1]);
            Options item = findItemById(n[0]);
            floatText((kind == 2 ? "\u83b7\u5f97" : "\u5931\u53bb") + (item == null ? "" : item.second) + "x" + n[1]);
            break;
        case 4:
            startBattle(numbers(args)[0]);
            break;
        case 5:
            n = numbers(args);
            enterScene(n[0], n[1], n[2]);
            break;
        // Pairs of text and event number: "Go,12,Stay,13" gives descriptions {Go, Stay} and
        // choiceEvents {12, 13}.
        case 6:
            int comma = 0;
            Vector texts = new Vector();
            Vector numbers = new Vector();
            while (comma < args.length()) {
                int a1 = args.indexOf(',', comma);
                int a2 = args.indexOf(',', a1 + 1);
                if (a2 < 0) {
                    a2 = args.length();
                }
                texts.addElement(args.substring(comma, a1));
                numbers.addElement(args.substring(a1 + 1, a2));
                comma = a2 + 1;
            }
            descriptions = new String[texts.size()];
            texts.copyInto(descriptions);
            choiceEvents = new int[numbers.size()];
            for (int i = 0; i < choiceEvents.length; i++) {
                choiceEvents[i] = Integer.parseInt(((String) numbers.elementAt(i)).trim());
            }
            entry = 0;
            rotating = true;
            rotateState = 2;
            break;
        case 7:
            n = numbers(args);
            // A number outside switchStates is ignored.
            if (n[0] >= 0 && n[0] < switchStates.length) {
                switchStates[n[0]] = true;
            }
            break;
        case 8:
            n = numbers(args);
            // A negative amount takes money, with no floor at 0.
            money += n[0];
            floatText("\u91d1\u5e01+" + n[0]);
            break;
        case 9:
            n = numbers(args);
            // 1 sets attacking, any other number bound; either asks for one message (actionMode
            // 1).
            if (n[0] == 1) {
                attacking = true;
            } else {
                bound = true;
            }
            actionMode = 1;
            counter = 0;
            break;
        case 10:
            sound.playLoop(args, 1);
            break;
        }
    }

    /**
     * A text that floats up over the player (Frame: world position, lifetime w, colour, text).
     * drawFloatTexts counts h down a frame at a time and shows a text while h runs from w - 1 to
     * -1, and moves it right a pixel a frame from the start; so a text given while another floats
     * waits until that one is gone, and starts where it would have: they show one after the other.
     */
    void floatText(String text) {
        Frame f = new Frame();
        f.y0 = player.y - 20;
        f.caption = text;
        f.color = 0xFFFFFF00;
        if (messages.size() > 0) {
            // Queued behind the last text, it starts one frame after that one ends. With w 20 and
            // the last at h 5, h is 26: the last ends in 6 frames, this one reaches 19 in 7.
            f.h = Math.max(f.w, ((Frame) messages.lastElement()).h + f.w + 1);
        }
        // Starts h - w pixels left, so it has about reached the player's x when it begins to show.
        f.x0 = player.x - (f.h - f.w);
        messages.addElement(f);
    }

    /**
     * The characters of dialogText that the dialogue window shows on its page.
     */
    int dialogPageLength() {
        String text = dialogText;
        int shown = 0;
        // Up to maxLines rows, each as many characters as findFitIndex fits.
        for (int row = 0; row < maxLines && text.length() > 0; row++) {
            int n = findFitIndex(text, dialogTextWidth());
            shown += n;
            text = text.substring(n);
        }
        return shown;
    }

    int dialogTextWidth() {
        // 12 pixels of margin; a portrait takes its width plus a 4 pixel gap.
        int w = lineWidth - 12;
        if (portrait != null) {
            w -= portrait.maxSpeed + 4;
        } else if (portraitPic != null) {
            w -= portraitPic.getWidth() + 4;
        }
        return w;
    }

    // ---------------------------------------------------------------- battle

    int actor;
    int actionKind;
    int actionId;
    int actTimer;

    boolean alive(int place) {
        return mapData.unitIds[place] >= 0 && mapData.stats[place][0] > 0;
    }

    /**
     * A fight with a monster group of /Mongen: the units height, depth, flags, length and offset
     * (-1 for none) take the enemy places 2 to 6, on the background animation pitch.
     */
    void startBattle(int group) {
        Header h = null;
        for (int i = 0; i < monsterGroups.length; i++) {
            // No break: with repeated ids the last group counts.
            if (monsterGroups[i].width == group) {
                h = monsterGroups[i];
            }
        }
        if (h == null) {
            // An unknown group starts no fight, and the script goes on.
            return;
        }
        // One enemy per place after the party; mapData.cap must not exceed these five.
        int[] enemies = { h.height, h.depth, h.flags, h.length, h.offset };
        for (int i = 0; i < mapData.cap; i++) {
            int place = mapData.minSlots + i;
            GameState u = findUnit(enemies[i]);
            mapData.unitIds[place] = u == null ? -1 : u.mode;
            if (u != null) {
                Table p = findProfession(u.stage);
                // Enemies take their profession's stats at their level, clamped to 1..scale, with
                // no equipment.
                int lv = Math.max(1, Math.min(u.level, p.scale));
                for (int a = 0; a < p.grid.length && a < mapData.maxStats[place].length; a++) {
                    mapData.maxStats[place][a] = p.grid[a][lv - 1];
                }
                mapData.maxStats[place][13] = lv;
                // Enemies start at their maxima.
                System.arraycopy(mapData.maxStats[place], 0, mapData.stats[place], 0, mapData.maxStats[place].length);
            }
        }
        for (int i = 0; i < mapData.unitIds.length; i++) {
            GameState u = findUnit(mapData.unitIds[i]);
            mapData.animIds[i] = u == null ? -1 : u.frames;
            mapData.animFrames[i] = 1;
            fillInts(mapData.statusOn[i], 0);
            if (i < mapData.minSlots) {
                // Kept to tell level-ups on the result panel.
                System.arraycopy(mapData.stats[i], 0, statsAtStart[i], 0, statsAtStart[i].length);
                mapData.newSkills[i].removeAllElements();
                // A member that is down keeps showing its death animation.
                if (u != null && mapData.stats[i][0] <= 0) {
                    mapData.animIds[i] = u.unit;
                }
            }
        }
        mapData.fillNeg(mapData.effectAnims, -1);
        spawnIndex = h.pitch;
        // the scene's pictures stay; the enemies', the background's and the skills' effects come
        for (int i = mapData.minSlots; i < mapData.unitIds.length; i++) {
            if (mapData.unitIds[i] >= 0) {
                markUnit(findUnit(mapData.unitIds[i]));
            }
        }
        markAndGetNode(spawnIndex);
        // Every skill's effect, so that whichever is cast can show.
        for (int i = 0; i < skills.length; i++) {
            markAndGetNode(skills[i].position);
        }
        loader.loadMapPics();
        battleActive = true;
        battleWon = false;
        // Opening: the bar fills, cooldown resets at frame 10, and after frame 20 the first turn
        // comes.
        battleState = 1;
        pending = 0;
        cooldown = 0;
        roundScore = 0;
        maxSteps = 20;
        slideOffset = commandSlideStart;
        slideOffset2 = skillSlideStart;
        scrollX = itemSlideStart;
        defenseBase = -canvas.screenWidth;
        enemyCursor = 0;
        notices.removeAllElements();
        noticeIndex = 0;
        rewardStage = 0;
        totalDamage = 0;
        messageQueue.removeAllElements();
        // -1 so nextTurn starts with place 0.
        actor = -1;
    }

    void updateBattle() {
        for (int i = 0; i < mapData.unitIds.length; i++) {
            GameState u = findUnit(mapData.unitIds[i]);
            Tuning t = getNode(mapData.animIds[i]);
            // Every animation advances except a death animation that reached its last frame, which
            // stays on it.
            if (u != null && t != null && !(mapData.animIds[i] == u.unit && mapData.animFrames[i] >= t.step)) {
                mapData.animFrames[i]++;
            }
        }
        for (int k = 0; k < mapData.effectAnims.length; k++) {
            Tuning t = getNode(mapData.effectAnims[k]);
            // An effect ends once its frames run out, or at once if it is missing.
            if (mapData.effectAnims[k] >= 0 && (t == null || ++mapData.effectFrames[k] > t.step)) {
                mapData.effectAnims[k] = -1;
            }
        }
        switch (battleState) {
        case 1:
            roundScore = Math.min(maxSteps, roundScore + 1);
            if (pending == 10) {
                cooldown = 0;
            }
            if (pending > 20) {
                cooldown = baseCooldown;
                nextTurn();
            }
            break;
        case 2:
            // Six commands, 0 to 5.
            enemyCursor = upDown(enemyCursor, 5);
            if (ok()) {
                command(enemyCursor);
            }
            break;
        case 3:
            // activeEnemy is the acting party place here; its skills are its profession's, of its
            // level or below.
            int[] skills = getTargetsInRange(findProfession(findUnit(mapData.unitIds[activeEnemy]).stage).rowCount,
                    mapData.stats[activeEnemy][13]);
            skillIndex = upDown(skillIndex, Math.max(0, skills.length - 1));
            if (ok() && skills.length > 0 && affordable(findSkill(skills[skillIndex]))) {
                actionKind = 1;
                actionId = skills[skillIndex];
                // flagA makes the skill target allies.
                chooseTarget(findSkill(actionId).flagA);
            } else if (back()) {
                battleState = 2;
            }
            break;
        case 4:
            int[] items = listActiveIds(1);
            tick = upDown(tick, Math.max(0, items.length - 1));
            if (ok() && items.length > 0) {
                actionKind = 2;
                actionId = items[tick];
                // Items only go to allies.
                chooseTarget(true);
            } else if (back()) {
                battleState = 2;
            }
            break;
        case 5:
            // The target stays on the side it started on: the party's places or the enemies'.
            int from = activeAlly < mapData.minSlots ? 0 : mapData.minSlots;
            int to = activeAlly < mapData.minSlots ? mapData.minSlots : mapData.unitIds.length;
            if (canvas.upPressed != 0 || canvas.leftPressed != 0 || canvas.downPressed != 0 || canvas.rightPressed != 0) {
                int way = canvas.upPressed != 0 || canvas.leftPressed != 0 ? -1 : 1;
                int at = activeAlly;
                // Skips fallen units, stopping back at the start if no other lives.
                do {
                    at = at + way < from ? to - 1 : at + way >= to ? from : at + way;
                } while (!alive(at) && at != activeAlly);
                activeAlly = at;
            }
            if (ok()) {
                act(activeEnemy, activeAlly);
            } else if (back()) {
                battleState = 2;
            }
            break;
        case 6:
        case 7:
            // Waits actTimer frames for the animation, then applies the action.
            if (--actTimer == 0) {
                finishAction();
            }
            break;
        case 8:
            if (ok()) {
                rewardNext();
            }
            break;
        // The shop's states, 9 to 13.
        default:
            updateShop();
            break;
        }
    }

    boolean affordable(Settings s) {
        // The cost formulas give signed changes: with MP 10, a formula giving -12 leaves -2 and
        // refuses the skill.
        return s != null && mapData.stats[activeEnemy][1] + casterChange(s, 1) >= 0
                && mapData.stats[activeEnemy][0] + casterChange(s, 0) >= 0;
    }

    int casterChange(Settings s, int attr) {
        // choices[0] and [1] are the caster's HP and MP changes, worked out in its own values.
        return s.choices == null || attr >= s.choices.length ? 0 : evaluateFormula(replaceTokens(s.choices[attr], activeEnemy));
    }

    /**
     * The command bar: 攻击 attack, 技能 skill, 物品 item, 防御 defend, 商城 shop, 逃跑 flee.
     */
    void command(int row) {
        switch (row) {
        case 0:
            actionKind = 0;
            chooseTarget(false);
            break;
        case 1:
            skillIndex = 0;
            battleState = 3;
            break;
        case 2:
            tick = 0;
            battleState = 4;
            break;
        case 3:
            // Defending halves the damage taken until the member's next turn, when nextTurn clears
            // it.
            mapData.statusOn[activeEnemy][0] = 1;
            nextTurn();
            break;
        case 4:
            openShop();
            battleState = 9;
            break;
        case 5:
            // Fleeing works one time in two; a failure loses the turn.
            if (rollOutOf(1, 2)) {
                endBattle();
            } else {
                nextTurn();
            }
            break;
        }
    }

    void chooseTarget(boolean ally) {
        // An ally target starts at the actor, an enemy target at the first living enemy; nextTurn
        // only gives turns while one lives.
        activeAlly = ally ? activeEnemy : mapData.minSlots;
        while (!ally && !alive(activeAlly)) {
            activeAlly++;
        }
        battleState = 5;
    }

    /**
     * Starts an action of one unit on another: the attacker plays its attack animation (the
     * unit's radius) at the target for a few frames, then finishAction applies it.
     */
    void act(int from, int to) {
        actor = from;
        activeAlly = to;
        GameState u = findUnit(mapData.unitIds[from]);
        // The attack animation plays only if it exists.
        if (actionKind == 0 && getNode(u.radius) != null) {
            mapData.animIds[from] = u.radius;
            mapData.animFrames[from] = 1;
        }
        if (actionKind == 1) {
            Settings s = findSkill(actionId);
            mapData.schedule(getNode(s.position), 1, mapData.posX[to], mapData.posY[to]);
        }
        actTimer = 8;
        // 6 for a party member acting, 7 for an enemy; both wait the same.
        battleState = from < mapData.minSlots ? 6 : 7;
    }

    void finishAction() {
        int to = activeAlly;
        if (actionKind == 0) {
            // Attack minus half defence, plus up to a fifth more, at least 1: attack 30 against
            // defence 20 gives 20 to 24. Stat 11 is the per mille chance to double it, stat 12 the
            // target's per mille chance to dodge, and defending halves it.
            int v = mapData.stats[actor][2] - mapData.stats[to][3] / 2;
            v = Math.max(1, v + randomBelow(v / 5 + 1));
            boolean critical = rollOutOf(mapData.stats[actor][11], 1000);
            if (critical) {
                v <<= 1;
            }
            if (mapData.statusOn[to][0] != 0) {
                v >>= 1;
            }
            if (rollOutOf(mapData.stats[to][12], 1000)) {
                battleText(to, "MISS", 0xFFFFFFFF);
            } else {
                change(to, 0, -v, critical);
            }
        } else if (actionKind == 1) {
            Settings s = findSkill(actionId);
            // Attributes 13 and 14 stay out of formulas; choices change the caster, labels the
            // target, both in the caster's values.
            for (int a = 0; s.choices != null && a < s.choices.length && a < 13; a++) {
                change(actor, a, evaluateFormula(replaceTokens(s.choices[a], actor)), false);
            }
            for (int a = 0; s.labels != null && a < s.labels.length && a < 13; a++) {
                change(to, a, evaluateFormula(replaceTokens(s.labels[a], actor)), false);
            }
        } else {
            useItem(actionId, to);
        }
        GameState u = findUnit(mapData.unitIds[actor]);
        // Back to standing unless it fell meanwhile.
        if (mapData.animIds[actor] == u.radius && mapData.stats[actor][0] > 0) {
            mapData.animIds[actor] = u.frames;
        }
        nextTurn();
    }

    /**
     * Changes an attribute of a unit within 0 and its maximum; HP and MP changes float as numbers
     * over it, and a unit whose HP reaches 0 plays its death animation (the unit's `unit`).
     */
    void change(int place, int attr, int delta, boolean critical) {
        if (delta == 0) {
            return;
        }
        int[] cur = mapData.stats[place];
        // Clamped to 0..maximum.
        cur[attr] = Math.max(0, Math.min(mapData.maxStats[place][attr], cur[attr] + delta));
        if (attr < 2) {
            // Only HP and MP float: MP in blue, gains in green, losses in red.
            battleText(place, (critical ? criticalText : "") + (delta > 0 ? "+" : "") + delta,
                    attr == 1 ? 0xFF3366FF : delta > 0 ? 0xFF33CC33 : 0xFFFF0000);
        }
        if (attr == 0 && cur[0] == 0) {
            GameState u = findUnit(mapData.unitIds[place]);
            mapData.animIds[place] = u.unit;
            mapData.animFrames[place] = 1;
        }
    }

    void battleText(int place, String text, int color) {
        // Outside battle, as for items used from the menu, nothing floats.
        if (!battleActive) {
            return;
        }
        Config c = new Config();
        c.low = mapData.posX[place];
        c.high = mapData.posY[place];
        c.title = text;
        c.mask = color;
        messageQueue.addElement(c);
    }

    /**
     * Uses an item on a party place: its formulas (Options.listA) change the attributes, and
     * one is used up.
     */
    void useItem(int id, int place) {
        Options item = findItemById(id);
        // The formulas read the target's own values.
        for (int a = 0; item.listA != null && a < item.listA.length && a < 13; a++) {
            change(place, a, evaluateFormula(replaceTokens(item.listA[a], place)), false);
        }
        addItem(id, -1);
    }

    /**
     * The next unit in turn: the party members in their places, then the enemies, each of which
     * attacks a party member at random.
     */
    void nextTurn() {
        boolean foes = false;
        boolean friends = false;
        for (int i = 0; i < mapData.unitIds.length; i++) {
            if (alive(i)) {
                foes |= i >= mapData.minSlots;
                friends |= i < mapData.minSlots;
            }
        }
        if (!foes || !friends) {
            // Won exactly when no enemy is alive.
            battleOver(!foes);
            return;
        }
        do {
            // Round robin over all places from the last actor; it ends because both sides have
            // someone alive.
            actor = (actor + 1) % mapData.unitIds.length;
        } while (!alive(actor));
        if (actor < mapData.minSlots) {
            activeEnemy = actor;
            // A member's defence ends when its turn comes back.
            mapData.statusOn[actor][0] = 0;
            battleState = 2;
            return;
        }
        int target;
        do {
            // A random living member; one lives, as checked above.
            target = randomBelow(mapData.minSlots);
        } while (!alive(target));
        actionKind = 0;
        act(actor, target);
    }

    /**
     * The end of a fight. A victory gives each living member the enemies' exp (bonus) and the
     * money (score) and item (key) they drop, counts the kills, and raises levels: each level
     * takes mapData.expTable[level - 1] exp, up to the profession's last column, and brings the
     * profession's skills of that level. A defeat shows its banner, then the revive offer.
     */
    void battleOver(boolean won) {
        battleWon = won;
        battleState = 8;
        defenseBase = -canvas.screenWidth;
        if (!won) {
            return;
        }
        int exp = 0;
        int gold = 0;
        for (int i = mapData.minSlots; i < mapData.unitIds.length; i++) {
            GameState u = findUnit(mapData.unitIds[i]);
            if (u == null) {
                continue;
            }
            exp += u.bonus;
            gold += u.score;
            // Kill counts for the events' conditions.
            if (u.mode < flagCount) {
                flags[u.mode]++;
            }
            // A unit's key item always drops, one per defeated unit.
            Options drop = findItemById(u.key);
            if (drop != null) {
                addItem(drop.first, 1);
                notices.addElement(drop.second + "x1");
            }
        }
        // totalDamage holds the gold won.
        totalDamage = gold * colCount;
        money += totalDamage;
        for (int i = 0; i < mapData.minSlots; i++) {
            if (alive(i)) {
                // Members that are down gain nothing.
                gainExp(i, exp * extraTurns);
            }
        }
    }

    void gainExp(int place, int exp) {
        int[] cur = mapData.stats[place];
        GameState u = findUnit(mapData.unitIds[place]);
        Table p = findProfession(u.stage);
        cur[14] += exp;
        // Levels up while below the cap and exp suffices, carrying the rest: level 1 with 130 exp
        // and expTable[0] 100 ends at level 2 with 30.
        while (cur[13] < p.scale && cur[14] >= mapData.expTable[cur[13] - 1]) {
            cur[14] -= mapData.expTable[cur[13] - 1];
            cur[13]++;
            for (int k = 0; p.cells != null && k < p.cells.length; k++) {
                Settings s = findSkill(p.cells[k]);
                if (s != null && s.level == cur[13]) {
                    // Skills of exactly the new level, listed for the result panel.
                    mapData.newSkills[place].addElement(new Integer(s.index));
                }
            }
            // Refreshed on each level so heal restores the new maxima.
            refreshMember(u.mode);
            heal(place);
        }
        // Also refreshes when no level was gained.
        refreshMember(u.mode);
    }

    /**
     * Fire on the result panel: the items found, page by page, then the level-ups, then back to
     * the map; after a defeat, the revive offer.
     */
    void rewardNext() {
        if (!battleWon) {
            // A defeat opens the revive offer, one message.
            pendingFlag = 1;
            actionMode = 1;
            counter = 0;
            return;
        }
        if (rewardStage == 0 && noticeIndex < notices.size()) {
            // noticesPerPage found items per press until all have shown.
            noticeIndex += noticesPerPage;
            return;
        }
        boolean levelUp = false;
        for (int i = 0; i < mapData.minSlots; i++) {
            levelUp |= mapData.unitIds[i] >= 0 && mapData.stats[i][13] != statsAtStart[i][13];
        }
        if (rewardStage == 0 && levelUp) {
            // The level-up page shows once; the press after it ends the fight.
            rewardStage = 1;
        } else {
            endBattle();
        }
    }

    void endBattle() {
        battleActive = false;
        battleState = 0;
        for (int i = 0; i < mapData.unitIds.length; i++) {
            // Enemies leave their places; a member that is down stands up with 1 HP.
            if (i >= mapData.minSlots) {
                mapData.unitIds[i] = -1;
            } else if (mapData.unitIds[i] >= 0 && mapData.stats[i][0] <= 0) {
                mapData.stats[i][0] = 1;
            }
        }
        messageQueue.removeAllElements();
        effectType = 0;
        cooldown = 0;
    }

    // ---------------------------------------------------------------- the menu

    /**
     * The panel that each tab opens: 商城 7, 装备 4, 物品 5, 存档 6, 状态 3, 转职 8, 炼制 11.
     */
    static final int[] TAB_STATES = { 7, 4, 5, 6, 3, 8, 11 };

    void openMenu() {
        menuState = 2;
        // Every panel starts hidden to the left of the screen.
        int hidden = -canvas.screenWidth;
        tabMenuX = statusPanelX = equipPanelX = itemPanelX = savePanelX = shopPanelX = refinePanelX = jobPanelX = hidden;
        cursorIndex = 0;
    }

    void updateMenu() {
        int place = cursorIndex;
        GameState unit = findUnit(getValueAt(place));
        switch (menuState) {
        case 0:
            openMenu();
            break;
        case 2:
            optionCursor = upDown(optionCursor, maxOption);
            if (ok()) {
                menuState = TAB_STATES[optionCursor];
                // Each tab opens with its cursors at 0.
                subCursor = colCursor = currentSlot = listCursor = cellCursor = 0;
                if (menuState == 6) {
                    canvas.loadSaveNames();
                } else if (menuState == 7) {
                    openShop();
                } else if (menuState == 11) {
                    fillInts(cells, -1);
                }
            } else if (back()) {
                paused = false;
                menuState = 0;
            }
            break;
        case 3:
        case 4:
        case 8:
            // Only places 0 to partySize - 1 can be picked, which relies on members filling the
            // places from 0.
            cursorIndex = leftRight(cursorIndex, partySize() - 1);
            if (menuState == 4) {
                subCursor = upDown(subCursor, maxSub);
            } else if (menuState == 8) {
                // Table.ids are the professions this one can change to.
                int[] jobs = findProfession(unit.stage).ids;
                listCursor = upDown(listCursor, jobs == null || jobs.length == 0 ? 0 : jobs.length - 1);
            }
            if (ok() && menuState == 4) {
                highlightRow = 0;
                maxSubSub = menuLabels.length - 1;
                menuState = 14;
            } else if (ok() && menuState == 8 && findProfession(unit.stage).ids != null && findProfession(unit.stage).ids.length > 0) {
                menuState = 21;
            } else if (back()) {
                menuState = 2;
            }
            break;
        case 14:
            highlightRow = upDown(highlightRow, maxSubSub);
            if (ok()) {
                // Row 0 changes the slot (only with fitting items owned), 1 empties it, 2 shows
                // what is in it.
                if (highlightRow == 0 && findIdsByKind(subCursor).length > 0) {
                    targetCursor = 0;
                    menuState = 9;
                } else if (highlightRow == 1) {
                    unequip(unit, subCursor);
                    menuState = 4;
                } else if (highlightRow == 2 && unit.lanes[subCursor] >= 0) {
                    menuState = 15;
                }
            } else if (back()) {
                menuState = 4;
            }
            break;
        case 9:
            int[] owned = findIdsByKind(subCursor);
            targetCursor = upDown(targetCursor, owned.length - 1);
            if (ok()) {
                // equip returns the next state: 22 level too low, 24 wrong profession, 4 done.
                menuState = equip(place, owned[targetCursor], subCursor, 22, 24, 4);
            } else if (back()) {
                menuState = 4;
            }
            break;
        case 5:
            // The four bag tabs, 0 to 3.
            rowCursor = leftRight(rowCursor, 3);
            int[] ids = listActiveIds(rowCursor);
            // Kept in range after the list shrank.
            colCursor = Math.min(upDown(colCursor, Math.max(0, ids.length - 1)), Math.max(0, ids.length - 1));
            if (ok() && ids.length > 0) {
                Options item = findItemById(ids[colCursor]);
                // choiceList values: 0 use, 1 equip, 2 drop. Equipment can be equipped or dropped,
                // potions used or dropped, the rest only dropped.
                choiceList = item.mode == 0 ? new int[] { 1, 2 } : item.mode == 1 ? new int[] { 0, 2 } : new int[] { 2 };
                maxChoice = choiceList.length - 1;
                choiceCursor = 0;
                menuState = 10;
            } else if (back()) {
                menuState = 2;
            }
            break;
        case 10:
            choiceCursor = upDown(choiceCursor, maxChoice);
            int chosen = listActiveIds(rowCursor)[colCursor];
            if (ok() && choiceList[choiceCursor] == 2) {
                addItem(chosen, -1);
                maxChoice = -1;
                menuState = 5;
                colCursor = 0;
            } else if (ok()) {
                maxSkill = partySize() - 1;
                skillCursor = 0;
                menuState = 13;
            } else if (back()) {
                maxChoice = -1;
                menuState = 5;
            }
            break;
        case 13:
            skillCursor = upDown(skillCursor, maxSkill);
            if (ok()) {
                int id = listActiveIds(rowCursor)[colCursor];
                Options item = findItemById(id);
                maxChoice = -1;
                colCursor = 0;
                if (choiceList[choiceCursor] == 1) {
                    // A two-lane item (level 7) goes to slot 0, and equip fills both lanes.
                    menuState = equip(skillCursor, id, item.level == 7 ? 0 : item.level, 23, 25, 5);
                } else if (item.defaultLevel > mapData.stats[skillCursor][13]) {
                    menuState = 23;
                } else {
                    useItem(id, skillCursor);
                    menuState = 5;
                    // Using an item may start an event; the menu then closes so the script runs.
                    checkEvents(null, false, id);
                    if (script != null) {
                        paused = false;
                        menuState = 0;
                    }
                }
            } else if (back()) {
                menuState = 10;
            }
            break;
        case 6:
            slotCursor = upDown(slotCursor, defaultCount);
            if (ok()) {
                menuState = 12;
            } else if (back()) {
                menuState = 2;
            }
            break;
        case 12:
            if (ok()) {
                // After the message (27) the slot list shows the new names.
                canvas.saveGame(slotCursor);
                menuState = 27;
            } else if (back()) {
                menuState = 6;
            }
            break;
        case 21:
            if (ok()) {
                // The change needs one of the item found by that name, which is not used up;
                // without it only the message shows. All equipment comes off first.
                if (getItemCount(findItemByName("\u5f00\u542f\u8f6c\u804c").first) > 0) {
                    for (int k = 0; k < unit.lanes.length; k++) {
                        unequip(unit, k);
                    }
                    unit.stage = findProfession(unit.stage).ids[listCursor];
                    refreshMember(unit.mode);
                }
                menuState = 26;
            } else if (back()) {
                menuState = 8;
            }
            break;
        case 11:
            cellCursor = upDown(cellCursor, cellMax);
            boolean full = true;
            // Refining needs every cell filled.
            for (int k = 0; k <= cellMax; k++) {
                full &= cells[k] >= 0;
            }
            if (canvas.leftSoftPressed != 0 && full) {
                menuState = 17;
            } else if (canvas.firePressed != 0) {
                // Two picker columns: equipment (tab 0) and materials (tab 2).
                spellTable = new int[][] { listActiveIds(0), listActiveIds(2) };
                spellCol = cellCursor;
                spellRow = 0;
                menuState = 16;
            } else if (back()) {
                menuState = 2;
            }
            break;
        case 16:
            spellCol = leftRight(spellCol, spellTable.length - 1);
            spellRow = Math.min(upDown(spellRow, Math.max(0, spellTable[spellCol].length - 1)), Math.max(0, spellTable[spellCol].length - 1));
            if (ok() && spellTable[spellCol].length > 0) {
                int id = spellTable[spellCol][spellRow];
                int inCells = 0;
                // Counts copies already in other cells, so no more can be placed than are owned:
                // one herb fills one cell, two fill both.
                for (int k = 0; k <= cellMax; k++) {
                    inCells += k != cellCursor && cells[k] == id ? 1 : 0;
                }
                if (getItemCount(id) > inCells) {
                    cells[cellCursor] = id;
                    menuState = 11;
                }
            } else if (back()) {
                menuState = 11;
            }
            break;
        case 17:
            if (ok()) {
                refine();
                menuState = 18;
            } else if (back()) {
                menuState = 11;
            }
            break;
        case 7:
        case 19:
        case 20:
        case 28:
        case 29:
            updateShop();
            break;
        default:
            if (ok() || back()) {
                // Message states go back where they came from: 15 to 4, 22 and 24 to 9, 23 and 25
                // to 5, 27 to 6, 26 to 8, any other to 11.
                menuState = menuState == 15 || menuState == 22 || menuState == 24 ? (menuState == 15 ? 4 : 9)
                        : menuState == 23 || menuState == 25 ? 5 : menuState == 27 ? 6 : menuState == 26 ? 8 : 11;
                if (menuState == 6) {
                    canvas.loadSaveNames();
                }
            }
            break;
        }
    }

    /**
     * Puts an item on a party member, in its slot (Options.level; 7 takes slots 0 and 1), unless
     * the member's level is below the item's (defaultLevel) or the item is for another
     * profession (kindB, 0 for any): those give the refusal states.
     */
    int equip(int place, int id, int slot, int tooLow, int wrongJob, int done) {
        GameState unit = findUnit(getValueAt(place));
        Options item = findItemById(id);
        if (item.defaultLevel > mapData.stats[place][13]) {
            return tooLow;
        }
        if (item.kindB != 0 && item.kindB != unit.stage) {
            return wrongJob;
        }
        // A two-lane item holds lanes 0 and 1 with one id and counts once: one leaves the bag, one
        // returns on unequip, and refreshMember adds its stats once.
        if (item.level == 7) {
            unequip(unit, 0);
            unequip(unit, 1);
            unit.lanes[0] = unit.lanes[1] = id;
        } else {
            unequip(unit, slot);
            if (slot < 2 && unit.lanes[1 - slot] >= 0 && unit.lanes[0] == unit.lanes[1]) {
                unequip(unit, 1 - slot);
            }
            unit.lanes[slot] = id;
        }
        addItem(id, -1);
        refreshMember(unit.mode);
        return done;
    }

    void unequip(GameState unit, int slot) {
        int id = unit.lanes[slot];
        if (id < 0) {
            return;
        }
        // Emptying either lane of a two-lane item empties both.
        if (slot < 2 && unit.lanes[0] == unit.lanes[1]) {
            unit.lanes[0] = unit.lanes[1] = -1;
        } else {
            unit.lanes[slot] = -1;
        }
        addItem(id, 1);
        refreshMember(unit.mode);
    }

    /**
     * Refining, by the recipes of the 炼制 tips: the first cell's item turns into its refined form
     * (countB) when it is equipment (mode 0) and the second cell a refining stone (a material,
     * mode 2, with no refined form of its own), or when both cells hold the same material, such
     * as two herbs. It succeeds two times in three, always with 神之金属; a failure only uses up
     * the second cell's item. A pair that is no recipe uses nothing.
     */
    void refine() {
        Options first = findItemById(cells[0]);
        Options second = findItemById(cells[1]);
        // countB is the refined form.
        resultId = first.countB;
        boolean stone = second.mode == 2 && findItemById(second.countB) == null;
        boolean recipe = findItemById(resultId) != null
                && (first.mode == 0 && stone || first.mode == 2 && first.first == second.first);
        // Two times in three, always with the item of that name.
        resultFlag = recipe && (second.second.equals("\u795e\u4e4b\u91d1\u5c5e") || rollOutOf(2, 3));
        if (recipe) {
            // Any recipe uses up the second cell's item, success or not.
            addItem(second.first, -1);
        }
        if (resultFlag) {
            addItem(first.first, -1);
            addItem(resultId, 1);
        }
        // The cells empty whether or not anything happened.
        fillInts(cells, -1);
    }

    // ---------------------------------------------------------------- the shop

    void openShop() {
        // Opens on the last tab, the gold one.
        cursor = maxTab;
        currentSlot = 0;
        multiplier = 1;
    }

    int[] shopItems() {
        return cursor == 0 ? getSkillIds() : cursor == 1 ? getItemIds() : getEquipSlots();
    }

    /**
     * The shop's states as the menu numbers them (list, confirm, message, quantity, already
     * owned); in battle they are battleState 9 to 13.
     */
    static final int[] SHOP_STATES = { 7, 19, 20, 28, 29 };

    int shopState() {
        // In battle the shop's states are 9 to 13 in the order of SHOP_STATES: battleState 10 is
        // the confirm state 19.
        return battleActive ? SHOP_STATES[battleState - 9] : menuState;
    }

    /**
     * Goes to a shop state, or leaves the shop with 2 (the menu's tabs, or the command bar).
     */
    void setShopState(int state) {
        if (!battleActive) {
            menuState = state;
            return;
        }
        // 2 is no shop state, so it stays 2: the command bar.
        battleState = state;
        for (int i = 0; i < SHOP_STATES.length; i++) {
            if (SHOP_STATES[i] == state) {
                battleState = 9 + i;
            }
        }
    }

    Options gem() {
        return findItemByName("\u5b9d\u77f3");
    }

    void updateShop() {
        int[] list = shopItems();
        // Null on an empty list; the index is clamped after the list shrank.
        Options item = list.length == 0 ? null : findItemById(list[Math.min(currentSlot, list.length - 1)]);
        switch (shopState()) {
        case 7:
            int tab = leftRight(cursor, maxTab);
            if (tab != cursor) {
                cursor = tab;
                currentSlot = 0;
                // A tab change takes the whole frame.
                return;
            }
            currentSlot = upDown(currentSlot, Math.max(0, list.length - 1));
            if (ok() && item != null) {
                multiplier = 1;
                index = item.countA;
                // A flagA item can be owned only once; owning one shows state 29.
                if (item.flagA && getItemCount(item.first) > 0) {
                    setShopState(29);
                } else if (cursor == 0) {
                    // The SMS tab sends countA / 2 messages: a price of 4 takes two. Its confirm
                    // state is an offer, handled by updatePayment.
                    actionMode = item.countA >> 1;
                    counter = 0;
                    setShopState(19);
                } else {
                    setShopState(28);
                }
            } else if (back()) {
                setShopState(2);
            }
            break;
        case 28:
            // Wraps within 1..maxMultiplier: right at 9 gives 1.
            multiplier = leftRight(multiplier - 1, maxMultiplier - 1) + 1;
            index = item.countA * multiplier;
            if (ok()) {
                setShopState(19);
            } else if (back()) {
                setShopState(7);
            }
            break;
        case 19:
            if (ok()) {
                // The gem tab is paid in gems, the gold tab in money.
                int funds = cursor == 1 ? getItemCount(gem().first) : money;
                if (funds < index) {
                    setShopState(20);
                    return;
                }
                if (cursor == 1) {
                    addItem(gem().first, -index);
                } else {
                    money -= index;
                }
                // multiplier pieces bought at once.
                addItem(item.first, multiplier);
                setShopState(7);
            } else if (back()) {
                setShopState(7);
            }
            break;
        default:
            if (ok() || back()) {
                setShopState(7);
            }
            break;
        }
    }

    // ---------------------------------------------------------------- payments

    int smsFlags;
    int sendTicks;

    /**
     * Whether an offer is open: the world's (attacking, bound), the revive offer (pendingFlag),
     * a message on its way or its answer, or the shop's first tab, which sells by SMS: its
     * confirm state is an offer.
     */
    boolean paymentOpen() {
        // The SMS tab's confirm state, 19 in the menu or 10 in battle, counts as an offer.
        return attacking || bound || pendingFlag == 1 || dirty || confirmPending
                || cursor == 0 && maxTab > 0 && (paused && menuState == 19 || battleActive && battleState == 10);
    }

    /**
     * An offer (attacking, bound, pendingFlag, the shop's SMS tab): the left soft key says yes,
     * the right soft key no. Yes sends the offer's actionMode messages one at a time through the
     * billing service; each one that goes through counts, and when all have gone the purchase is
     * granted. A message that does not go through ends the offer with nothing granted.
     */
    void updatePayment() {
        if (dirty) {
            // Each message waits 15 frames before it goes out.
            if (++sendTicks < 15) {
                return;
            }
            sendTicks = 0;
            dirty = false;
            if (SmsBilling.send()) {
                counter++;
                confirmPending = true;
            } else {
                closeOffer();
            }
        } else if (confirmPending) {
            // With actionMode 2: the left soft key sends the first, again the second, then ok
            // grants.
            if (counter == actionMode && ok()) {
                confirmPending = false;
                grant();
            } else if (counter < actionMode && canvas.leftSoftPressed != 0) {
                confirmPending = false;
                dirty = true;
            }
        } else if (canvas.leftSoftPressed != 0) {
            // The left soft key starts the first message.
            dirty = true;
        } else if (back()) {
            closeOffer();
        }
    }

    void closeOffer() {
        confirmPending = false;
        if (attacking || bound) {
            attacking = bound = false;
            // A declined world offer lets the script go on.
            runScript();
        } else if (pendingFlag == 1) {
            pendingFlag = 0;
            battleActive = false;
            battleState = 0;
            // A declined revive ends the game: back to the title, with nothing left to resume.
            canvas.dirty = false;
            go(-1);
            playTune();
        } else {
            setShopState(7);
        }
    }

    void grant() {
        if (attacking || bound) {
            smsFlags |= attacking ? 1 : 2;
            // Stored through the canvas, applied now, and the sprites rebuilt so the units vanish
            // at once.
            canvas.saveSmsFlag(smsFlags);
            applySmsFlag(smsFlags);
            buildSprites();
        } else if (pendingFlag == 1) {
            // A revive heals the party fully, gives a gem and ends the fight.
            for (int i = 0; i < mapData.minSlots; i++) {
                if (mapData.unitIds[i] >= 0) {
                    heal(i);
                }
            }
            addItem(gem().first, 1);
            // Cleared before endBattle; the return skips closeOffer.
            pendingFlag = 0;
            endBattle();
            return;
        } else {
            // The SMS shop gives the item and a gem, then its message.
            addItem(shopItems()[currentSlot], 1);
            addItem(gem().first, 1);
            setShopState(20);
            return;
        }
        closeOffer();
    }

    /**
     * What was bought by SMS and kept: bit 1 the golden dragon, bit 2 the weeding sprite; each
     * takes away the units that stand in its way (GameState.extra names the offer).
     */
    void applySmsFlag(int bits) {
        smsFlags = bits;
        for (int i = 0; i < units.length; i++) {
            int offer = units[i].extra;
            // extra 1 needs the bit of value 1, extra 2 that of value 2: with bits 3 both kinds
            // are removed.
            if (offer > 0 && (bits & (1 << (offer - 1))) != 0) {
                NpcState n = npcState(units[i].mode);
                n.state = 0;
                n.changed = true;
            }
        }
    }

    // ---------------------------------------------------------------- saves

    /**
     * What saveGame keeps of the party beside the members: records rows 0 and 1 are the members'
     * attributes, 2 and 3 their equipment lanes, 4 their professions.
     */
    void storeRecords() {
        records = new int[5][];
        for (int i = 0; i < 2; i++) {
            GameState u = findUnit(mapData.unitIds[i]);
            // The rows are the live arrays themselves, not copies.
            records[i] = mapData.stats[i];
            // An empty place stores 7 zeros.
            records[2 + i] = u == null ? new int[7] : u.lanes;
        }
        records[4] = new int[2];
        for (int i = 0; i < 2; i++) {
            GameState u = findUnit(mapData.unitIds[i]);
            records[4][i] = u == null ? -1 : u.stage;
        }
    }

    /**
     * Reads back a slot that saveGame wrote, in the same order, over the units as the data has
     * them, and goes on with that game.
     */
    void loadSlot(int slot) {
        try {
            startFromData();
            java.io.DataInputStream in = new java.io.DataInputStream(
                    new java.io.ByteArrayInputStream(slotData[slot], 4, slotSizes[slot] - 4));
            // This long and the name are read only to move past them.
            in.readLong();
            StringBuffer name = new StringBuffer();
            for (int n = in.readInt(); n > 0; n--) {
                name.append(in.readChar());
            }
            itemCount = in.readInt();
            for (int i = 0; i < itemCount; i++) {
                // A count above ITEM_CAPACITY throws and is caught below.
                itemIds[i] = in.readInt();
                itemAmounts[i] = in.readInt();
            }
            for (int n = in.readInt(); n > 0; n--) {
                ActorState a = new ActorState();
                a.id = in.readInt();
                a.type = in.readInt();
                a.facing = in.readByte();
                a.x = in.readInt();
                a.active = in.readBoolean();
                a.y = in.readInt();
                a.state = in.readInt();
                a.frame = in.readInt();
                a.timer = in.readInt();
                actors.addElement(a);
            }
            flagCount = in.readInt();
            flags = new int[flagCount];
            for (int i = 0; i < flagCount; i++) {
                flags[i] = in.readInt();
            }
            currentMap = in.readInt();
            money = in.readInt();
            player.x = in.readInt();
            player.y = in.readInt();
            player.direction = in.readInt();
            int n = in.readInt();
            // Keeps the longer of the saved and the current list.
            switchStates = new boolean[Math.max(n, switchStates.length)];
            for (int i = 0; i < n; i++) {
                switchStates[i] = in.readBoolean();
            }
            for (int i = 0; i < mapData.unitIds.length; i++) {
                mapData.unitIds[i] = in.readInt();
                for (int k = 0; k < mapData.skillIds[i].length; k++) {
                    mapData.skillIds[i][k] = in.readInt();
                    mapData.skillLevels[i][k] = in.readInt();
                }
            }
            for (n = in.readInt(); n > 0; n--) {
                QuestState q = new QuestState();
                q.id = in.readInt();
                q.state = in.readInt();
                q.progress = in.readInt();
                q.target = in.readInt();
                q.done = in.readBoolean();
                quests.addElement(q);
            }
            for (n = in.readInt(); n > 0; n--) {
                // An unknown id reads into a detached NpcState: the stream stays in step and the
                // values are dropped.
                NpcState s = npcState(in.readInt());
                s.state = in.readInt();
                s.value = in.readInt();
                s.changed = in.readBoolean();
            }
            // After the saved NpcStates, so the purchases in smsFlags win over them; smsFlags is
            // not read from the slot.
            applySmsFlag(smsFlags);
            playTime = in.readInt();
            chapter = in.readInt();
            records = new int[in.readInt()][];
            // Row lengths by index; records holds at most these five rows.
            int[] lengths = { attrNames.length, attrNames.length, 7, 7, 2 };
            for (int i = 0; i < records.length; i++) {
                records[i] = new int[lengths[i]];
                for (int k = 0; k < lengths[i]; k++) {
                    records[i][k] = in.readInt();
                }
            }
            // A missing marker ends the load here: the party and scene are not set, though the
            // fields read above already hold the slot's values.
            if (in.readInt() != -229) {
                throw new java.io.IOException("no end marker");
            }
            for (int i = 0; i < mapData.minSlots; i++) {
                GameState u = findUnit(mapData.unitIds[i]);
                if (u != null) {
                    // The records rows become the live arrays.
                    mapData.stats[i] = records[i];
                    u.lanes = records[2 + i];
                    u.stage = records[4][i];
                    refreshMember(u.mode);
                }
            }
            canvas.resetState();
            paused = false;
            menuState = 0;
            go(1);
            playTune();
            int x = player.x;
            int y = player.y;
            // enterScene marks and loads the scene as for any scene change.
            enterScene(currentMap, x, y);
        } catch (Exception e) {
            // Any failure is only logged; the slot screen stays.
            logMessage("loadSlot " + e);
        }
    }

    public void logMessage(String message) {
        System.out.println(message);
    }

    public int randomBelow(int n) {
        // >>> 1 clears the sign, so the result runs 0..n-1; n of 0 or less gives 0.
        return n > 0 ? (random.nextInt() >>> 1) % n : 0;
    }

    public boolean rollOutOf(int chance, int outOf) {
        // chance in outOf: (1, 2) is one in two, and a chance of outOf or more always holds.
        return randomBelow(outOf) < chance;
    }

    public void fillInts(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }

    public void fillStrings(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }

    public int measureText(String text) {
        return canvas.font.stringWidth(text);
    }

    /**
     * How many leading characters of text fit in width; at least one, so that wrapping always
     * moves on. A line break ends the line.
     */
    public int findFitIndex(String text, int width) {
        // Tests one character more each step; a '\n' stays on its line, so "ab\ncd" gives 3 when
        // "ab" fits.
        int n = 1;
        while (n < text.length() && text.charAt(n - 1) != '\n'
                && canvas.font.substringWidth(text, 0, n + 1) <= width) {
            n++;
        }
        return n;
    }

    /**
     * Loading progress: one step of the bar on the loading card, which the loop repaints.
     */
    public void advanceStep() {
        roundScore++;
    }

    public Tuning getNode(int id) {
        // groupIndex maps an id to its place in anims; an entry with another id means no such
        // animation.
        if (anims == null || id < 0 || id >= groupIndex.length || anims.length == 0) {
            return null;
        }
        Tuning t = anims[groupIndex[id]];
        return t.id == id ? t : null;
    }

    /**
     * Marks the pictures of an animation as needed, so that the next loadMapPics decodes them.
     */
    public Tuning markAndGetNode(int id) {
        Tuning t = getNode(id);
        for (int i = 0; t != null && i < t.curve.length; i++) {
            // Negative curve entries have no picture.
            if (t.curve[i] >= 0) {
                int pic = frameDefs[t.curve[i]].id;
                if (pic >= 0 && pic < slots.length && slots[pic] != null) {
                    slots[pic].loaded = true;
                }
            }
        }
        return t;
    }

    public void clearLinks(int id) {
        Tuning t = getNode(id);
        for (int i = 0; t != null && i < t.curve.length; i++) {
            if (t.curve[i] >= 0 && frameDefs[t.curve[i]].id < slots.length && slots[frameDefs[t.curve[i]].id] != null) {
                slots[frameDefs[t.curve[i]].id].loaded = false;
            }
        }
    }

    public int findAttrIndex(String name) {
        for (int i = 0; attrNames != null && i < attrNames.length; i++) {
            if (attrNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // items

    public Options findItemById(int id) {
        if (itemTemplates == null || id < 0 || id >= itemTemplateIndex.length) {
            return null;
        }
        // As in getNode, the entry must carry the id asked for.
        Options item = itemTemplates[itemTemplateIndex[id]];
        return item.first == id ? item : null;
    }

    public Options findItemByName(String name) {
        for (int i = 0; itemTemplates != null && i < itemTemplates.length; i++) {
            if (itemTemplates[i].second.equals(name)) {
                return itemTemplates[i];
            }
        }
        // Never null: a missing name gives a blank Options.
        return new Options();
    }

    public Tuning findNode(Options item) {
        return item == null ? null : getNode(item.index);
    }

    public int getItemCount(int id) {
        for (int i = 0; i < itemCount; i++) {
            if (itemIds[i] == id) {
                return itemAmounts[i];
            }
        }
        return 0;
    }

    /**
     * Adds amount (negative: takes) of an item to the bag; an item that reaches 0 leaves it.
     */
    public void addItem(int id, int amount) {
        int i = 0;
        while (i < itemCount && itemIds[i] != id) {
            i++;
        }
        if (i == itemCount) {
            // Taking an item not owned, or adding a new kind to a full bag, does nothing.
            if (amount <= 0 || itemCount == ITEM_CAPACITY) {
                return;
            }
            itemIds[itemCount] = id;
            itemAmounts[itemCount++] = 0;
        }
        itemAmounts[i] += amount;
        if (itemAmounts[i] <= 0) {
            // Removed, and the rest shifted down, keeping the list compact and in its order.
            itemCount--;
            System.arraycopy(itemIds, i + 1, itemIds, i, itemCount - i);
            System.arraycopy(itemAmounts, i + 1, itemAmounts, i, itemCount - i);
        }
    }

    /**
     * The owned items of a bag tab: Options.mode is the tab (0 equipment, 1 potions, 2
     * materials, 3 others).
     */
    public int[] listActiveIds(int tab) {
        Vector found = new Vector();
        for (int i = 0; i < itemCount; i++) {
            Options item = findItemById(itemIds[i]);
            if (item != null && item.mode == tab) {
                found.addElement(item);
            }
        }
        return idsOf(found);
    }

    /**
     * The owned equipment that fits an equipment slot; level 7 takes slots 0 and 1.
     */
    public int[] findIdsByKind(int slot) {
        Vector found = new Vector();
        for (int i = 0; i < itemCount; i++) {
            Options item = findItemById(itemIds[i]);
            // Level 7 items fit slots 0 and 1.
            if (item != null && item.mode == 0 && (item.level == slot || item.level == 7 && slot < 2)) {
                found.addElement(item);
            }
        }
        return idsOf(found);
    }

    /**
     * The shop's lists: Options.kindA is the shop tab, 0 paid by SMS, 1 for gems, 2 for gold.
     */
    int[] shopList(int tab) {
        Vector found = new Vector();
        // In itemOrder, the shop's display order.
        for (int i = 0; itemOrder != null && i < itemOrder.length; i++) {
            Options item = findItemById(itemOrder[i]);
            if (item != null && item.kindA == tab) {
                found.addElement(item);
            }
        }
        return idsOf(found);
    }

    public int[] getSkillIds() {
        return shopList(0);
    }

    public int[] getItemIds() {
        return shopList(1);
    }

    public int[] getEquipSlots() {
        return shopList(2);
    }

    int[] idsOf(Vector items) {
        int[] ids = new int[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Options) items.elementAt(i)).first;
        }
        return ids;
    }

    public int getLeaderAmount() {
        return money;
    }

    /**
     * An item's formula for one attribute, or "" when it has none.
     */
    public String expandStatText(short id, int attr) {
        Options item = findItemById(id);
        if (item == null || item.listA == null || attr >= item.listA.length || item.listA[attr] == null) {
            return "";
        }
        return item.listA[attr];
    }

    // units, professions, skills

    public GameState findUnit(int id) {
        for (int i = 0; units != null && i < units.length; i++) {
            if (units[i].mode == id) {
                return units[i];
            }
        }
        return null;
    }

    public Table findProfession(int id) {
        for (int i = 0; professions != null && i < professions.length; i++) {
            if (professions[i].rowCount == id) {
                return professions[i];
            }
        }
        return null;
    }

    public Settings findSkill(int id) {
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i].index == id) {
                return skills[i];
            }
        }
        return null;
    }

    /**
     * The skills of a profession (Table.cells) that a member of the given level can use
     * (Settings.level).
     */
    public int[] getTargetsInRange(int profession, int memberLevel) {
        Table p = findProfession(profession);
        Vector found = new Vector();
        for (int i = 0; p != null && p.cells != null && i < p.cells.length; i++) {
            Settings s = findSkill(p.cells[i]);
            if (s != null && s.level <= memberLevel) {
                found.addElement(new Integer(s.index));
            }
        }
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) found.elementAt(i)).intValue();
        }
        return ids;
    }

    /**
     * The unit id of party place i.
     */
    public int getValueAt(int i) {
        return mapData.unitIds[i];
    }

    public int partySize() {
        int n = 0;
        for (int i = 0; i < mapData.minSlots; i++) {
            if (mapData.unitIds[i] >= 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * The name of the current scene: the label of its scenery (a unit of kind 3 placed there).
     */
    public String sceneName() {
        for (int i = 0; units != null && i < units.length; i++) {
            GameState u = units[i];
            for (int k = 0; u.shift == 3 && k < u.flags; k++) {
                if (u.tiles[k] == currentMap) {
                    return u.label;
                }
            }
        }
        return "";
    }

    public Entity getPlayer() {
        return player;
    }

    /**
     * Called before a member's formulas are worked out. They read the member's attributes from
     * its place (replaceTokens), which already follow its profession, so there is nothing to set.
     */
    public void setStage(int profession) {
    }

    /**
     * Replaces each attribute name in a formula by the value of that attribute of the unit in
     * battle place unit; the longest names first, so that no name eats a part of a longer one.
     */
    public String replaceTokens(String formula, int unit) {
        if (formula == null) {
            return "";
        }
        // done marks names already replaced; each pass takes the longest left. With AB at 50 and A
        // at 7, "AB+A" gives "50+7"; A first would give "7B+7".
        boolean[] done = new boolean[attrNames.length];
        for (int n = 0; n < attrNames.length; n++) {
            int k = -1;
            for (int i = 0; i < attrNames.length; i++) {
                if (!done[i] && (k < 0 || attrNames[i].length() > attrNames[k].length())) {
                    k = i;
                }
            }
            done[k] = true;
            // An empty name is skipped: indexOf("") always finds it, so the loop would never end.
            if (attrNames[k].length() == 0) {
                continue;
            }
            int at;
            while ((at = formula.indexOf(attrNames[k])) >= 0) {
                formula = formula.substring(0, at) + mapData.stats[unit][k] + formula.substring(at + attrNames[k].length());
            }
        }
        return formula;
    }

    /**
     * Integer arithmetic with + - * / and brackets; an empty or broken formula gives 0.
     */
    public int evaluateFormula(String formula) {
        // The parser below reads these shared fields.
        formulaText = formula;
        formulaPos = 0;
        try {
            // An empty formula, a broken one, or one with a name replaceTokens left gives 0.
            return formula.trim().length() == 0 ? 0 : sum();
        } catch (RuntimeException e) {
            logMessage("formula " + formula + " " + e);
            return 0;
        }
    }

    private String formulaText;
    private int formulaPos;

    private int sum() {
        int v = product();
        while (peek() == '+' || peek() == '-') {
            // Left to right: "10-2-3" is 5.
            v = formulaText.charAt(formulaPos++) == '+' ? v + product() : v - product();
        }
        return v;
    }

    private int product() {
        int v = factor();
        while (peek() == '*' || peek() == '/') {
            if (formulaText.charAt(formulaPos++) == '*') {
                v *= factor();
            } else {
                int d = factor();
                // Division by 0 gives 0; division truncates toward 0.
                v = d == 0 ? 0 : v / d;
            }
        }
        return v;
    }

    private int factor() {
        char c = peek();
        if (c == '-') {
            formulaPos++;
            // A minus before a factor negates it: "-2*3" is -6.
            return -factor();
        }
        if (c == '(') {
            formulaPos++;
            int v = sum();
            // Skips the ')' without checking it.
            peek();
            formulaPos++;
            return v;
        }
        int start = formulaPos;
        while (formulaPos < formulaText.length() && Character.isDigit(formulaText.charAt(formulaPos))) {
            formulaPos++;
        }
        // No digits here throws NumberFormatException, which evaluateFormula turns into 0.
        return Integer.parseInt(formulaText.substring(start, formulaPos));
    }

    private char peek() {
        while (formulaPos < formulaText.length() && formulaText.charAt(formulaPos) == ' ') {
            formulaPos++;
        }
        // 0 marks the end of the text.
        return formulaPos < formulaText.length() ? formulaText.charAt(formulaPos) : 0;
    }

    /**
     * Recomputes a party member's maximum stats from its profession's table at its level
     * (Table.grid[attr][level - 1]) plus what it has equipped (Options.listA formulas), and keeps
     * the current values within them.
     */
    public void refreshMember(int id) {
        int place = -1;
        for (int i = 0; i < mapData.minSlots; i++) {
            if (mapData.unitIds[i] == id) {
                place = i;
            }
        }
        GameState unit = findUnit(id);
        Table p = unit == null ? null : findProfession(unit.stage);
        if (place < 0 || p == null || p.grid == null) {
            return;
        }
        int[] max = mapData.maxStats[place];
        int[] cur = mapData.stats[place];
        // Clamped into the profession's columns 1..scale.
        int lv = Math.max(1, Math.min(cur[13], p.scale));
        for (int a = 0; a < max.length && a < p.grid.length; a++) {
            // Level and exp are kept from the current values.
            if (a == 13 || a == 14) {
                continue;
            }
            int v = p.grid[a][lv - 1];
            for (int k = 0; k < unit.lanes.length; k++) {
                // A two-lane item counts once.
                if (unit.lanes[k] >= 0 && (k != 1 || unit.lanes[0] != unit.lanes[1])) {
                    // Formulas read cur, where attributes before a already hold their new values.
                    v += evaluateFormula(replaceTokens(expandStatText((short) unit.lanes[k], a), place));
                }
            }
            max[a] = v;
            // HP and MP (0 and 1) only come down to a lower maximum: max 80 cuts 100 to 80 but
            // leaves 50. Every other attribute equals its maximum.
            if (a > 1 || cur[a] > v) {
                cur[a] = v;
            }
        }
        max[13] = cur[13];
        max[14] = cur[14];
    }

    // the world

    /**
     * A sprite's box in the world: {left, top, right, bottom}, placed by its animation's pivot.
     */
    public int[] computeHitBox(Entity e) {
        Tuning t = e.tuning;
        if (t == null) {
            int w = e.sprite == null || e.sprite.image == null ? 0 : e.sprite.image.getWidth();
            int h = e.sprite == null || e.sprite.image == null ? 0 : e.sprite.image.getHeight();
            return new int[] { e.x, e.y, e.x + w, e.y + h };
        }
        // scale and bias place the pivot, maxSpeed and defaultSpeed give the size. Without an
        // animation the picture's top-left is at (x, y), and no picture gives an empty box.
        int left = e.x - t.scale;
        int top = e.y - t.bias;
        return new int[] { left, top, left + t.maxSpeed, top + t.defaultSpeed };
    }

    /**
     * The debug outline of a sprite: its box in the world {left, top, right, bottom}, then its
     * layer and priority.
     */
    public int[] computeBounds(Entity e) {
        int[] box = computeHitBox(e);
        return new int[] { box[0], box[1], box[2], box[3], e.layer, e.priority };
    }

    /**
     * Whether the game is in one of the [状态] states of the events: 0 normal play, 1 the menu,
     * 2 a dialogue, 3 a battle, 10 a dialogue choice; a loading card or an open offer is none.
     */
    public boolean checkState(int state) {
        // The order is the priority: a battle counts as 3 even with a dialogue open.
        int now = battleActive ? 3 : rotating ? 10 : dialogActive ? 2 : paused ? 1 : busy || paymentOpen() ? -1 : 0;
        return now == state;
    }
}
