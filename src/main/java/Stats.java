/**
 * Record of sixteen short fields and one boolean, none with an initializer, so every number starts
 * at 0 and overlay starts false.
 */
public class Stats {
    
    public short id;
    public short animationId;
    public short layer;
    public short frameIndex;
    public short duration;
    public short srcX;
    
    public short srcY;
    public short offsetX;
    public short offsetY;
    
    public short width;
    public short height;
    public short areaX;
    public short areaY;
    
    public short areaWidth;
    public short areaHeight;
    public short depthOffset;
    
    public boolean overlay;

}
