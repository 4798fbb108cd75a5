/**
 * Plain box; the constructor copies its four ints without checking signs or ranges.
 */
class Rect {

    int x, y, width, height;

    Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
