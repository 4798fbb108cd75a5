/**
 * Record whose ints and byte kind all start at -1, with flipped false.
 */
class SoundSlot {
    int index = -1;
    int row = -1;
    byte kind = -1;
    int frame = -1;
    boolean flipped = false;
    int tile = -1;
    int layer = -1;
    int zone = -1;
    int key = -1;
}
