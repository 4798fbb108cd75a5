/**
 * Mutable game-state record of ints, short tiles, coordinate arrays and a Tuning reference. Most
 * index and position fields start at -1, speed starts at 1 and label is empty. tiles, xs, ys and
 * fallback stay null, while lanes is always a seven-entry array.
 */
public class GameState {

    int mode = -1;

    String label = "";

    int stage = 0;

    int tick = 0;

    int speed = 1;

    int score = 0;

    int level = 0;

    int cursor = -1;

    short flags = 0;

    short[] tiles;

    int xs[];

    int ys[];

    int anchor = -1;

    int shift = 0;

    int jump = -1;

    int fromIndex = -1;

    int target = -1;

    int gravity = -1;

    int color = -1;

    int nullSlot = -1;

    int radius = 0;

    int alpha = 0;
    
    int frames = 0;
    
    int unit = 0;

    int dir = -1;

    int doorIndex = -1;

    int extra = -1;

    int yOffset = -1;

    int bonus = -1;

    int bytes = -1;

    int key = -1;

    int longTimer = -1;

    int newCount = -1;

    int quota = -1;

    int mass = -1;

    int voidCount = -1;

    int caseIndex = -1;

    int x = -1;

    int width2 = -1;

    public Tuning tuning;

    boolean goalFlag = false;
    
    int[] lanes = new int[7];
    
    int[] fallback = null;
    
    
    public GameState() {
        // Every lane starts at -1, so no entry keeps the array default of 0.
        for (int j = 0; j < lanes.length; j++) {
            lanes[j] = -1;
        }
    }

}
