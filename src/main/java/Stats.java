/**
 * Shorts limit every bound and size to the range -32768 to 32767.
 */
public class Stats {
    
    public short minX;
    public short minY;
    public short minZ;
    public short maxX;
    public short maxY;
    public short maxZ;
    
    public short dx;
    public short dy;
    public short dz;
    
    public short u0;
    public short v0;
    public short u1;
    public short v1;
    
    public short w0;
    public short h0;
    public short d0;
    
    /**
     * Defaults to false, so a new instance is hidden until this is set.
     */
    public boolean visible;

}
