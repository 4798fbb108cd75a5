/*
 * Sprite record holding id, frame size, anchor, origin, flip and a data offset and length. image
 * stays null and loaded false until set, while visible starts true.
 */
import javax.microedition.lcdui.Image;

public class Sprite {

    public short id;

    public int dataOffset = 0;

    public int dataLength = 0;

    public short frameW;

    public short frameH;

    public boolean visible = true;

    public short anchorX;

    public short anchorY;

    public short originX;

    public short originY;

    public short flip;

    public Image image = null;

    public boolean loaded = false;

}
