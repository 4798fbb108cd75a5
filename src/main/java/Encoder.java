/**
 * Holds id arrays that it feeds to a ScriptRunner. A negative screenAnims entry means an empty slot
 * and is skipped.
 */
public class Encoder {
    public int size;
    public String label = "";    
    /**
     * Java fills new int arrays with 0, so all 26 entries count as used until real ids are stored.
     * Until then markScreens calls markAndGetNode(0) 26 times.
     */
    public int[] screenAnims = new int[26];
    /**
     * screenX and screenY have the same length, 26, as screenAnims, so one index addresses a
     * matching entry in each of the three.
     */
    public int[] screenX = new int[26];
    public int[] screenY = new int[26];
    public String text = "";
    public String dataText = "";
    public String name = "";
    
    public int[] slotsA = new int[9];
    public int[] slotsB = new int[9];    
    public int[] slotsC = new int[9];
        
    /**
     * heads, tails and nulls stay null with the no-argument constructor; only Encoder(int)
     * allocates them.
     */
    public int[] heads = null;
    public int[] tails = null;
    public int[] nulls = null;

    public Encoder() {}
    
    
    /**
     * All three arrays get the same length. A size of 0 gives empty arrays, and a negative size
     * throws NegativeArraySizeException.
     */
    public Encoder(int size) {
        heads = new int[size];
        tails = new int[size];
        nulls = new int[size];
    }


    /**
     * Each TAG constant's value equals its number, 0 through 73, so every one fits in a byte.
     */
    static final byte TAG_0 = 0;
    static final byte TAG_1 = 1;
    static final byte TAG_2 = 2;
    static final byte TAG_3 = 3;
    static final byte TAG_4 = 4;
    static final byte TAG_5 = 5;
    static final byte TAG_6 = 6;
    static final byte TAG_7 = 7;
    static final byte TAG_8 = 8;
    static final byte TAG_9 = 9;
    static final byte TAG_10 = 10;
    static final byte TAG_11 = 11;

    
    static final byte TAG_12 = 12;
    static final byte TAG_13 = 13;
    static final byte TAG_14 = 14;
    static final byte TAG_15 = 15;
    static final byte TAG_16 = 16;
    static final byte TAG_17 = 17;
    static final byte TAG_18 = 18;
    static final byte TAG_19 = 19;
    static final byte TAG_20 = 20;
    static final byte TAG_21 = 21;
    static final byte TAG_22 = 22;
    static final byte TAG_23 = 23;

    static final byte TAG_24 = 24;
    static final byte TAG_25 = 25;   
    static final byte TAG_26 = 26;
    static final byte TAG_27 = 27;
    static final byte TAG_28 = 28;
    static final byte TAG_29 = 29;
    static final byte TAG_30 = 30;
    static final byte TAG_31 = 31;
    static final byte TAG_32 = 32;
    static final byte TAG_33 = 33;
    static final byte TAG_34 = 34;
    static final byte TAG_35 = 35;
    

    
    static final byte TAG_36 = 36;
    static final byte TAG_37 = 37;
    static final byte TAG_38 = 38;
    static final byte TAG_39 = 39;
    static final byte TAG_40 = 40;
    static final byte TAG_41 = 41;
    static final byte TAG_42 = 42;
    static final byte TAG_43 = 43;
    static final byte TAG_44 = 44;
    static final byte TAG_45 = 45;
    static final byte TAG_46 = 46;
    static final byte TAG_47 = 47;
    
    static final byte TAG_48 = 48;
    static final byte TAG_49 = 49;
    static final byte TAG_50 = 50;
    static final byte TAG_51 = 51;
    static final byte TAG_52 = 52;
    static final byte TAG_53 = 53;
    static final byte TAG_54 = 54;
    static final byte TAG_55 = 55;
    static final byte TAG_56 = 56;
    static final byte TAG_57 = 57;
    static final byte TAG_58 = 58;
    static final byte TAG_59 = 59;
    
    static final byte TAG_60 = 60;
    static final byte TAG_61 = 61;
    static final byte TAG_62 = 62;
    static final byte TAG_63 = 63;
    static final byte TAG_64 = 64;
    static final byte TAG_65 = 65;
    static final byte TAG_66 = 66;
    static final byte TAG_67 = 67;
    static final byte TAG_68 = 68;
    static final byte TAG_69 = 69;
    static final byte TAG_70 = 70;
    static final byte TAG_71 = 71;
    
    static final byte TAG_72 = 72;
    static final byte TAG_73 = 73;




    
    /**
     * ranksA, filesA, distA, scoreA, scoreB and scoreC are parallel arrays of 22 entries each, so
     * one index addresses all six.
     */
    public int[] ranksA = new int[22];
    
    public int[] filesA = new int[22];
    
    public int[] distA = new int[22];

    public int[] scoreA = new int[22];
    
    public int[] scoreB = new int[22];

    public int[] scoreC = new int[22];
    
    
    
    /**
     * No constructor here allocates rows, cols or cells, so they are null until assigned.
     */
    public int[] rows;

    public int[] cols;

    public int[] cells;
    
    
    /**
     * Calls markAndGetNode for each non-negative id, in array order.
     */
    public void markScreens(ScriptRunner r) {
        // The bound is read from the array itself, so a replaced screenAnims of another length is
        // walked in full. If no entry is non-negative, r is never dereferenced and may be null.
        for (int i = 0; i < screenAnims.length; i++) {
            if (screenAnims[i] >= 0) {
                r.markAndGetNode(screenAnims[i]);
            }
        }
    }
    
    
    /**
     * Calls clearLinks for each non-negative id.
     */
    public void unmarkScreens(ScriptRunner r) {
        // This visits exactly the ids that markScreens visits, as long as screenAnims has not
        // changed between the two calls.
        for (int i = 0; i < screenAnims.length; i++) {
            if (screenAnims[i] >= 0) {
                r.clearLinks(screenAnims[i]);
            }
        }
    }
    

}
