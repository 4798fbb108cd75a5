/**
 * Holds shared mutable state and has no methods. Public counters and display fields come first,
 * then package-private flags, counters, int arrays and slot numbers. maxFrames, current and every
 * mark field start at -1, zoom starts at 1 and title is empty. Every boolean starts false, fields
 * without an initializer start at 0, and the arrays stay null until something assigns them.
 */
public class Context {

    public int frameNo;

    public int maxFrames = -1;

    public int errorCode;

    public int nodeCount;

    public int markCount;

    public int lineCount;

    public int pageNo;

    public int rowNo;

    public int adjust;

    public String title = "";

    public int zoom = 1;

    public int offsetR = 0;

    public boolean visible = false;

    boolean enabledA = false;

    int startX;

    int startY;  

    boolean loadedA = false;

    int current = -1;

    boolean loadedB = false;

    int nextIndex;

    boolean loadedC = false;

    int countW = 0;

    /**
     * The C-style declaration int bufA[] gives the same type as int[] bufA, as do the other buffer
     * declarations below.
     */
    int bufA[];

    boolean pausedA = false;

    int countO = 0;

    int bufB[];

    int bufC[];

    int bufD[];

    boolean pausedB = false;

    int countQ = 0;

    int bufE[];

    int bufF[];

    boolean pausedC = false;

    int slotM;

    boolean pausedD = false;

    int countD = 0;

    int bufG[];

    int bufH[];

    boolean pausedE = false;

    int countDd = 0;

    int bufI[];

    int bufJ[];

    boolean pausedF = false;

    int slotN;

    boolean pausedG = false;

    int slotP;

    boolean pausedH = false;

    int slotX;

    boolean pausedI = false;

    int countK = 0;

    int bufK[];

    boolean pausedJ = false;

    int countAe = 0;

    int bufL[];

    boolean pausedK = false;

    int countZ = 0;

    int bufM[];

    boolean pausedL = false;

    int countJ = 0;

    int bufN[];

    boolean pausedM = false;

    int slotC;

    int slotTry;

    int slotInt;

    int slotIf;

    int slotByte;

    int slotNull;

    boolean pausedN = false;

    int markA = -1;

    int markU = -1;

    boolean pausedO = false;

    int markC = -1;

    int markH = -1;

    boolean pausedP = false;

    int markT = -1;

    int markK = -1;

}
