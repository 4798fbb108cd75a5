/**
 * Record of eleven int layout fields and a name; every int starts at 0.
 */
public class Header {
    
    public int width;
    public String name = "";
    public int height;
    public int depth;
    public int flags;
    public int length;
    public int offset;
    public int pitch;
    public int stride;
    public int gap;
    public int lineCount;
    public int basis;

}
