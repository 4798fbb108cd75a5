/*
 * Tracks per-slot unit and effect data in parallel arrays of length cap + minSlots, which is 7.
 * The constructor also builds two skill Vectors and a 100-entry expTable. schedule fills the first
 * free effect slot, found by nextFreeSlot, from a Tuning's id and offset and a position. When no
 * slot is free, grow lengthens the seven effect arrays, pads the new entries with -1 and keeps the
 * old values, so nextFreeSlot's retry finds the new last index.
 */
import java.util.Vector;

/**
 * Keeps parallel per-slot arrays. An effectAnims entry of -1 marks a free slot.
 */
public class Scheduler {

    static final byte KIND_0 = 0;

    static final byte KIND_1 = 1;

    static final byte KIND_2 = 2;

    static final byte KIND_3 = 3;

    static final byte KIND_4 = 4;

    static final byte KIND_5 = 5;

    static final byte KIND_6 = 6;

    static final byte KIND_7 = 7;

    static final byte KIND_8 = 8;

    static final byte KIND_9 = 9;

    static final byte KIND_10 = 10;

    static final byte KIND_11 = 11;

    static final byte KIND_12 = 12;

    static final byte KIND_13 = 13;

    public int count;

    public String label;

    public int backgroundTiles = -1;

    public int maxTicks = -1;

    public int startTick = -1;

    public int lastTick = -1;

    public int pending = -1;

    public int active = -1;

    public int done = 0;

    public int retries = -1;

    public Vector queue = new Vector();

    public Vector history = new Vector();

    /**
     * The array initializers below read cap and minSlots, and field initializers run in textual
     * order, so these two must stay declared above them.
     */
    public int cap = 5;
    
    public int minSlots = 2;

    public int wonBanner;

    public int lostBanner;

    public int commandRow;
    
    public int commandRowSelected;
    
    public int skillRow;
    
    public int skillRowSelected;
    
    public int leftArrow;
    
    public int rightArrow;
    
    public int leftSoftKey;
    
    public int rightSoftKey;
    
    public int hpIcon;
    
    public int mpIcon;
    
    public int cursorMark;
    
    public int digits;

    /**
     * Each of these arrays starts with 7 entries. The constructor loop bounds all of them by
     * unitIds.length, which works because they share that length at construction.
     */
    int unitIds[] = new int[cap + minSlots];

    int deadlines[] = new int[cap + minSlots];

    int animFrames[] = new int[cap + minSlots];

    int slotsD[] = new int[cap + minSlots];

    int animIds[] = new int[cap + minSlots];

    int posX[] = new int[cap + minSlots];

    int posY[] = new int[cap + minSlots];

    int statusAnims[][];

    int statusOn[][];

    int gridC[][];

    int stats[][];

    int maxStats[][];

    int effectAnims[] = new int[cap + minSlots];

    int effectFrames[] = new int[cap + minSlots];

    int loadC[] = new int[cap + minSlots];

    int loadD[] = new int[cap + minSlots];

    int loadE[] = new int[cap + minSlots];

    int effectX[] = new int[cap + minSlots];

    int effectY[] = new int[cap + minSlots];

    int loadH[] = new int[cap + minSlots];

    int loadI[] = new int[cap + minSlots];

    int loadJ[] = new int[cap + minSlots];

    int loadK[] = new int[cap + minSlots];

    int loadL[] = new int[cap + minSlots];

    Vector newSkills[] = new Vector[minSlots];

    int cursor = -1;

    boolean enabled = true;

    boolean flags[] = new boolean[minSlots];

    int expTable[] = null;

    /**
     * The skills that the unit in each place has learned, with their levels.
     */
    int skillIds[][] = new int[cap + minSlots][0];

    /**
     * skillLevels matches skillIds: 7 rows of length 0, and a row must be replaced before any
     * index in it is read.
     */
    int skillLevels[][] = new int[cap + minSlots][0];

    public Scheduler() {
        for (int i = 0; i < unitIds.length; i++) {
            unitIds[i] = -1;
            // Every slot starts with defaults. posX steps by 20: slot 0 gets 20, slot 6 gets
            // 140.
            deadlines[i] = 99;
            animFrames[i] = 1;
            slotsD[i] = 1;
            animIds[i] = 0;
            posX[i] = 20 + i * 20;
            posY[i] = 50;
            effectAnims[i] = -1;
            loadH[i] = 0;
            loadI[i] = 0;
            loadL[i] = 0;
            loadK[i] = 0;
            loadJ[i] = -1;

            // There are only minSlots (2) lists, so only the first two iterations create one.
            if (i < newSkills.length) {
                newSkills[i] = new Vector();
            }
        }

        // These two are set apart from the loop. The other banner, arrow, key and icon fields keep
        // their default 0.
        rightArrow = 99;
        leftSoftKey = 99;

        expTable = new int[100];
        for (int i = 0; i < expTable.length; i++) {
            // expTable[i] = 50 + 50*i*(i-1). Entries 0 and 1 are 50, entry 2 is 150 and entry 3 is
            // 350. Entry 99 is 485150, so int does not overflow.
            expTable[i] = 50 + 50 * i * (i - 1);
        }
    }

    /**
     * Skips a null tuning or a negative id, which would otherwise read as a free slot.
     */
    public void schedule(Tuning sp, int sc, int p1, int p2) {
        if (sp == null || sp.id < 0) {
            return;
        }
        // This call may grow the effect arrays when every slot is taken.
        int ne = nextFreeSlot();
        effectAnims[ne] = sp.id;
        effectFrames[ne] = 1;
        loadC[ne] = 0;
        // offset is divided by sc with integer division: offset 40 and sc 10 give 4, and offset 25
        // and sc 10 give 2. An sc of 0 or less takes 1 instead, which also avoids dividing by
        // zero.
        if (sc > 0) {
            loadD[ne] = sp.offset / sc;
        } else {
            loadD[ne] = 1;
        }
        loadE[ne] = 0;
        effectX[ne] = p1;
        effectY[ne] = p2;
    }

    /**
     * This is a linear scan for the first -1. With all seven slots taken, grow(8) adds index 7 as
     * -1 and the recursive call returns 7.
     */
    public int nextFreeSlot() {
        for (int i = 0; i < effectAnims.length; i++) {
            if (effectAnims[i] == -1) {
                return i;
            }
        }
        grow(effectAnims.length + 1);
        return nextFreeSlot();
    }

    /**
     * Only effectAnims to effectY grow. loadH to loadL keep length 7, so indexes past 6 must not
     * reach them.
     */
    public void grow(int size) {
        // Nothing happens unless size is larger than the current length. Otherwise each array is
        // replaced by a -1-filled array of the new size, with the old values copied to its front.
        if (size > effectAnims.length) {
            effectAnims = copyInto(effectAnims, fillNeg(new int[size], -1));
            effectFrames = copyInto(effectFrames, fillNeg(new int[size], -1));
            loadC = copyInto(loadC, fillNeg(new int[size], -1));
            loadD = copyInto(loadD, fillNeg(new int[size], -1));
            loadE = copyInto(loadE, fillNeg(new int[size], -1));
            effectX = copyInto(effectX, fillNeg(new int[size], -1));
            effectY = copyInto(effectY, fillNeg(new int[size], -1));
        }
    }

    /**
     * Sets every element to -1 and returns the same array it was given.
     */
    public int[] fillNeg(int[] arr, int x) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = -1;
        }
        return arr;
    }

    /**
     * dest must be at least as long as src, or the copy throws ArrayIndexOutOfBoundsException.
     * dest is returned so the calls in grow can nest.
     */
    public int[] copyInto(int[] src, int[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
        return dest;
    }

}
