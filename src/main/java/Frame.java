/**
 * Box record; h takes w's initial 36, so a new frame starts square.
 */
class Frame {

    int x0;

    int y0;

    int w = 36;

    int h = w;

    int color = 0xFFFF0000;

    String caption;

}
