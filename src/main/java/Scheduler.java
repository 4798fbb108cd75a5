import java.util.Vector;

/**
 * Keeps parallel per-slot arrays. A loadA entry of -1 marks a free slot.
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

    public int nextId = -1;

    public int maxTicks = -1;

    public int startTick = -1;

    public int lastTick = -1;

    public int pending = -1;

    public int active = -1;

    public int done = 0;

    public int retries = -1;

    public Vector queue = new Vector();

    public Vector history = new Vector();

    public int cap = 5;
    
    public int minSlots = 2;

    public int timeA;

    public int timeB;

    public int spanA;
    
    public int spanB;
    
    public int stepA;
    
    public int stepB;
    
    public int weightA;
    
    public int weightB;
    
    public int limitA;
    
    public int limitB;
    
    public int ratioA;
    
    public int ratioB;
    
    public int fallbackA;
    
    public int fallbackB;

    /**
     * The fixed arrays have length cap + minSlots = 7, taken from the field initialisers above.
     */
    int slotsA[] = new int[cap + minSlots];

    int deadlines[] = new int[cap + minSlots];

    int slotsC[] = new int[cap + minSlots];

    int slotsD[] = new int[cap + minSlots];

    int slotsE[] = new int[cap + minSlots];

    int slotsF[] = new int[cap + minSlots];

    int slotsG[] = new int[cap + minSlots];

    int gridA[][];

    int gridB[][];

    int gridC[][];

    int gridD[][];

    int gridE[][];

    int loadA[] = new int[cap + minSlots];

    int loadB[] = new int[cap + minSlots];

    int loadC[] = new int[cap + minSlots];

    int loadD[] = new int[cap + minSlots];

    int loadE[] = new int[cap + minSlots];

    int loadF[] = new int[cap + minSlots];

    int loadG[] = new int[cap + minSlots];

    int loadH[] = new int[cap + minSlots];

    int loadI[] = new int[cap + minSlots];

    int loadJ[] = new int[cap + minSlots];

    int loadK[] = new int[cap + minSlots];

    int loadL[] = new int[cap + minSlots];

    Vector pools[] = new Vector[minSlots];

    int cursor = -1;

    boolean enabled = true;

    boolean flags[] = new boolean[minSlots];

    int table[] = null;

    /**
     * The skills that the unit in each place has learned, with their levels.
     */
    int skillIds[][] = new int[cap + minSlots][0];

    int skillLevels[][] = new int[cap + minSlots][0];

    public Scheduler() {
        for (int i = 0; i < slotsA.length; i++) {
            slotsA[i] = -1;
            // Every slot starts with defaults. slotsF steps by 20: slot 0 gets 20, slot 6 gets
            // 140.
            deadlines[i] = 99;
            slotsC[i] = 1;
            slotsD[i] = 1;
            slotsE[i] = 0;
            slotsF[i] = 20 + i * 20;
            slotsG[i] = 50;
            loadA[i] = -1;
            loadH[i] = 0;
            loadI[i] = 0;
            loadL[i] = 0;
            loadK[i] = 0;
            loadJ[i] = -1;

            // There are only minSlots (2) pools, so only the first two iterations create one.
            if (i < pools.length) {
                pools[i] = new Vector();
            }
        }

        weightB = 99;
        limitA = 99;

        table = new int[100];
        for (int i = 0; i < table.length; i++) {
            // table[i] = 50 + 50*i*(i-1). Entries 0 and 1 are 50, entry 2 is 150 and entry 3 is
            // 350. Entry 99 is 485150, so int does not overflow.
            table[i] = 50 + 50 * i * (i - 1);
        }
    }

    /**
     * Skips a null tuning or a negative minSpeed, which would otherwise read as a free slot.
     */
    public void schedule(Tuning sp, int sc, int p1, int p2) {
        if (sp == null || sp.minSpeed < 0) {
            return;
        }
        int ne = nextFreeSlot();
        loadA[ne] = sp.minSpeed;
        loadB[ne] = 1;
        loadC[ne] = 0;
        if (sc > 0) {
            // Guarding sc > 0 avoids division by zero, and any non-positive sc gives 1.
            loadD[ne] = sp.offset / sc;
        } else {
            loadD[ne] = 1;
        }
        loadE[ne] = 0;
        loadF[ne] = p1;
        loadG[ne] = p2;
    }

    public int nextFreeSlot() {
        for (int i = 0; i < loadA.length; i++) {
            if (loadA[i] == -1) {
                return i;
            }
        }
        // A full table grows by one, then the search repeats. The new last slot is -1, so the
        // retry finds it.
        grow(loadA.length + 1);
        return nextFreeSlot();
    }

    /**
     * Only loadA through loadG grow. loadH to loadL keep length 7, so indexes past 6 must not
     * reach them.
     */
    public void grow(int size) {
        if (size > loadA.length) {
            loadA = copyInto(loadA, fillNeg(new int[size], -1));
            loadB = copyInto(loadB, fillNeg(new int[size], -1));
            loadC = copyInto(loadC, fillNeg(new int[size], -1));
            loadD = copyInto(loadD, fillNeg(new int[size], -1));
            loadE = copyInto(loadE, fillNeg(new int[size], -1));
            loadF = copyInto(loadF, fillNeg(new int[size], -1));
            loadG = copyInto(loadG, fillNeg(new int[size], -1));
        }
    }

    /**
     * Ignores x and always fills with -1.
     */
    public int[] fillNeg(int[] arr, int x) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = -1;
        }
        return arr;
    }

    /**
     * dest must be at least as long as src, or this throws.
     */
    public int[] copyInto(int[] src, int[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
        return dest;
    }

}
