import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The game's engine: the data that GameDataLoader fills, the state of every screen that
 * GameContext draws, and the look-ups and rules that both of them call.
 */
public class ScriptRunner implements Runnable {

    static final int ITEM_CAPACITY = 64;

    /**
     * Names of the item actions, indexed by choiceList.
     */
    static String[] choiceNames = { "\u4f7f\u7528", "\u88c5\u5907", "\u4e22\u5f03" };

    GameContext canvas;

    GameDataLoader loader;

    SoundManager sound;

    Random random = new Random();

    // /Var
    int introDelay, hudDelay, titleDelay, level, levelCopy, padX, padY, lineWidth, lineHeight, maxLines;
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
    GameState[] blockDefs;
    Scheduler mapData;
    int[][] chunkTable;
    int cameraBase, cameraHome, cameraRest;
    Table[] professions;
    int professionOffset;
    Settings[] enemySlots;
    Options[] itemTemplates;
    int[] itemTemplateIndex;
    int[] slots2;
    Header[] hotspots;
    Context[] triggers;
    int[] triggerIndex;
    int eventCount;
    boolean[] switchStates = new boolean[0];
    String[] codeTable = { "(\u663e\u793a\u56fe\u7247)", "(\u5bf9\u8bdd)", "(\u83b7\u5f97)", "(\u5931\u53bb)", "(\u6218\u6597)",
            "(\u573a\u666f)", "(\u9009\u62e9)", "(\u5b8c\u6210)", "(\u91d1\u5e01)", "(\u4ed8\u8d39)", "(\u58f0\u97f3)",
            "(\u663e\u793a\u52a8\u753b)" };

    // the game in progress, all of it written by saveGame
    int[] itemIds = new int[ITEM_CAPACITY];
    int[] itemAmounts = new int[ITEM_CAPACITY];
    int itemCount;
    Vector actors = new Vector();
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
    String[] saveSlots = new String[defaultCount + 1];
    int[] slotSizes = new int[defaultCount + 1];
    byte[][] slotData = new byte[defaultCount + 1][];

    // the screen in game
    boolean busy;
    int roundScore, maxSteps = 1, roundTick;
    boolean eventsPending, dialogActive;
    int cooldown, baseCooldown = 8, cooldownMax = 8, accumulated;
    int currentStep, maxTicks = 60;
    int effectType = -1, effectMode;
    int[] colorBuffer;
    int needFullClip;
    int animFrame, idleTicks, tick, pending;
    Entity[] sprites;
    int[] nodeFlags;
    int nodeCount;
    boolean layoutEnabled, showBoxes;
    int centerX, centerY;
    Vector messages = new Vector();
    int textHeight;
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
    int battleState, enemyCursor, skillIndex, activeEnemy, activeAlly, activeSlot, spawnIndex = -1;
    int slideOffset, slideOffset2, scrollX, defenseBase;
    int extraTurns = 1, colCount = 1, totalDamage;
    Vector notices = new Vector();
    int noticeIndex, noticesPerPage = 4, rewardStage;
    Vector messageQueue = new Vector();
    String criticalText = "\u66b4\u51fb";

    // the menu
    boolean paused;
    int menuState, optionCursor, maxOption = 6, bias, cursorIndex;
    int snapHp1, snapHp2, snapHp5, snapHp7, snapHp8, snapHp9, jobPanelX;
    int subCursor, maxSub = 6, highlightRow, maxSubSub, targetCursor;
    String[] menuLabels = { "\u66f4\u6362", "\u5378\u4e0b", "\u67e5\u770b" };
    int rowCursor, colCursor, choiceCursor, maxChoice = -1, skillCursor, maxSkill;
    int[] choiceList = new int[0];
    int cursor, maxTab = 2, currentSlot, multiplier = 1, maxMultiplier = 9, index;
    int listCursor;
    int[] cells = { -1, -1 };
    int cellMax = 1, cellCursor, spellCol, spellRow, resultId = -1;
    boolean resultFlag;
    int[] spellIdsA = { 25, 27 };
    int[] spellIdsB = { 8, 18 };
    int[][] spellTable = new int[2][0];

    int stage;

    public ScriptRunner(GameContext canvas) {
        this.canvas = canvas;
        sound = new SoundManager(this);
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * The game loop: each frame reads the canvas's keys, advances the current screen, repaints,
     * then clears the one-shot keys.
     */
    public void run() {
        canvas.appState = -3;
        while (!canvas.finished) {
            long start = System.currentTimeMillis();
            try {
                update();
            } catch (RuntimeException e) {
                logMessage("update " + e);
                e.printStackTrace();
            }
            canvas.repaint();
            canvas.serviceRepaints();
            canvas.resetInput();
            long spent = System.currentTimeMillis() - start;
            try {
                Thread.sleep(Math.max(10, 60 - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    void update() {
        canvas.animFrame++;
    }

    public void logMessage(String message) {
        System.out.println(message);
    }

    public int randomBelow(int n) {
        return n > 0 ? (random.nextInt() >>> 1) % n : 0;
    }

    public boolean rollOutOf(int chance, int outOf) {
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
        int n = 1;
        while (n < text.length() && text.charAt(n - 1) != '\n'
                && canvas.font.substringWidth(text, 0, n + 1) <= width) {
            n++;
        }
        return n;
    }

    /**
     * Loading progress: one step of the bar on the loading card.
     */
    public void advanceStep() {
        roundScore++;
        canvas.repaint();
    }

    public Tuning getNode(int id) {
        if (anims == null || id < 0 || id >= groupIndex.length || anims.length == 0) {
            return null;
        }
        Tuning t = anims[groupIndex[id]];
        return t.minSpeed == id ? t : null;
    }

    /**
     * Marks the pictures of an animation as needed, so that the next loadMapPics decodes them.
     */
    public Tuning markAndGetNode(int id) {
        Tuning t = getNode(id);
        for (int i = 0; t != null && i < t.curve.length; i++) {
            if (t.curve[i] >= 0) {
                int pic = frameDefs[t.curve[i]].id;
                if (pic >= 0 && pic < slots.length && slots[pic] != null) {
                    slots[pic].loaded = true;
                }
            }
        }
        return t;
    }

    public void activateLinks(int id) {
        markAndGetNode(id);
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

    public Options findUnitById(int id) {
        if (itemTemplates == null || id < 0 || id >= itemTemplateIndex.length) {
            return null;
        }
        Options item = itemTemplates[itemTemplateIndex[id]];
        return item.first == id ? item : null;
    }

    public Options findItemById(int id) {
        return findUnitById(id);
    }

    public Options findUnitByName(String name) {
        for (int i = 0; itemTemplates != null && i < itemTemplates.length; i++) {
            if (itemTemplates[i].second.equals(name)) {
                return itemTemplates[i];
            }
        }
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
            if (amount <= 0 || itemCount == ITEM_CAPACITY) {
                return;
            }
            itemIds[itemCount] = id;
            itemAmounts[itemCount++] = 0;
        }
        itemAmounts[i] += amount;
        if (itemAmounts[i] <= 0) {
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
            Options item = findUnitById(itemIds[i]);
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
            Options item = findUnitById(itemIds[i]);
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
        for (int i = 0; slots2 != null && i < slots2.length; i++) {
            Options item = findUnitById(slots2[i]);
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
        Options item = findUnitById(id);
        if (item == null || item.listA == null || attr >= item.listA.length || item.listA[attr] == null) {
            return "";
        }
        return item.listA[attr];
    }

    // units, professions, skills

    public GameState findState(int id) {
        for (int i = 0; blockDefs != null && i < blockDefs.length; i++) {
            if (blockDefs[i].mode == id) {
                return blockDefs[i];
            }
        }
        return null;
    }

    public GameState findStateById(int id) {
        return findState(id);
    }

    public GameState findUnit(int id) {
        return findState(id);
    }

    public GameState findUnitState(int id) {
        return findState(id);
    }

    public Table getTable(int id) {
        for (int i = 0; professions != null && i < professions.length; i++) {
            if (professions[i].rowCount == id) {
                return professions[i];
            }
        }
        return null;
    }

    public Table findTable(int id) {
        return getTable(id);
    }

    public Table matchesEvent(int id) {
        return getTable(id);
    }

    public Settings findItem(int id) {
        for (int i = 0; enemySlots != null && i < enemySlots.length; i++) {
            if (enemySlots[i].index == id) {
                return enemySlots[i];
            }
        }
        return null;
    }

    /**
     * The skills of a profession (Table.cells) that a member of the given level can use
     * (Settings.level).
     */
    public int[] getTargetsInRange(int profession, int memberLevel) {
        Table p = getTable(profession);
        Vector found = new Vector();
        for (int i = 0; p != null && p.cells != null && i < p.cells.length; i++) {
            Settings s = findItem(p.cells[i]);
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
        return mapData.slotsA[i];
    }

    public int partySize() {
        int n = 0;
        for (int i = 0; i < mapData.minSlots; i++) {
            if (mapData.slotsA[i] >= 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * The name of the current scene: the label of its scenery (a unit of kind 3 placed there).
     */
    public String sceneName() {
        for (int i = 0; blockDefs != null && i < blockDefs.length; i++) {
            GameState u = blockDefs[i];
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
     * The profession whose stat table the formulas that follow read.
     */
    public void setStage(int profession) {
        stage = profession;
    }

    public void applyStage(int profession) {
        setStage(profession);
    }

    /**
     * Replaces each attribute name in a formula by the value of that attribute of the unit in
     * battle place unit; the longest names first, so that no name eats a part of a longer one.
     */
    public String replaceTokens(String formula, int unit) {
        if (formula == null) {
            return "";
        }
        boolean[] done = new boolean[attrNames.length];
        for (int n = 0; n < attrNames.length; n++) {
            int k = -1;
            for (int i = 0; i < attrNames.length; i++) {
                if (!done[i] && (k < 0 || attrNames[i].length() > attrNames[k].length())) {
                    k = i;
                }
            }
            done[k] = true;
            if (attrNames[k].length() == 0) {
                continue;
            }
            int at;
            while ((at = formula.indexOf(attrNames[k])) >= 0) {
                formula = formula.substring(0, at) + mapData.gridD[unit][k] + formula.substring(at + attrNames[k].length());
            }
        }
        return formula;
    }

    public String replaceTokensFor(String formula, int unit) {
        return replaceTokens(formula, unit);
    }

    /**
     * Integer arithmetic with + - * / and brackets; an empty or broken formula gives 0.
     */
    public int evaluateFormula(String formula) {
        formulaText = formula;
        formulaPos = 0;
        try {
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
                v = d == 0 ? 0 : v / d;
            }
        }
        return v;
    }

    private int factor() {
        char c = peek();
        if (c == '-') {
            formulaPos++;
            return -factor();
        }
        if (c == '(') {
            formulaPos++;
            int v = sum();
            peek();
            formulaPos++;
            return v;
        }
        int start = formulaPos;
        while (formulaPos < formulaText.length() && Character.isDigit(formulaText.charAt(formulaPos))) {
            formulaPos++;
        }
        return Integer.parseInt(formulaText.substring(start, formulaPos));
    }

    private char peek() {
        while (formulaPos < formulaText.length() && formulaText.charAt(formulaPos) == ' ') {
            formulaPos++;
        }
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
            if (mapData.slotsA[i] == id) {
                place = i;
            }
        }
        GameState unit = findState(id);
        Table p = unit == null ? null : getTable(unit.stage);
        if (place < 0 || p == null || p.grid == null) {
            return;
        }
        int[] max = mapData.gridE[place];
        int[] cur = mapData.gridD[place];
        int lv = Math.max(1, Math.min(cur[13], p.scale));
        setStage(unit.stage);
        for (int a = 0; a < max.length && a < p.grid.length; a++) {
            if (a == 13 || a == 14) {
                continue;
            }
            int v = p.grid[a][lv - 1];
            for (int k = 0; k < unit.lanes.length; k++) {
                if (unit.lanes[k] >= 0 && (k != 1 || unit.lanes[0] != unit.lanes[1])) {
                    v += evaluateFormula(replaceTokens(expandStatText((short) unit.lanes[k], a), place));
                }
            }
            max[a] = v;
            if (a > 1 || cur[a] > v) {
                cur[a] = v;
            }
        }
        max[13] = cur[13];
    }

    // the world

    /**
     * A sprite's box in the world: {left, top, right, bottom}, placed by its animation's pivot.
     */
    public int[] computeHitBox(Entity e) {
        Tuning t = e.tuning;
        if (t == null) {
            return new int[] { e.x, e.y, e.x, e.y };
        }
        int left = e.x - t.scale;
        int top = e.y - t.bias;
        return new int[] { left, top, left + t.maxSpeed, top + t.defaultSpeed };
    }

    /**
     * The debug outline of a sprite: its box on the screen as {x, y, w, h}, then its layer and
     * priority.
     */
    public int[] computeBounds(Entity e) {
        int[] box = computeHitBox(e);
        return new int[] { box[0] - centerX, box[1] - centerY, box[2] - box[0], box[3] - box[1], e.layer, e.priority };
    }

    /**
     * Whether the game is in one of the [状态] states of the events: 0 normal play, 1 the menu,
     * 2 a dialogue, 3 a battle, 10 a dialogue choice.
     */
    public boolean checkState(int state) {
        int now = battleActive ? 3 : rotating ? 10 : dialogActive ? 2 : paused ? 1 : busy ? -1 : 0;
        return now == state;
    }
}
