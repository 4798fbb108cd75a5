/*
 * Mutable record for one game object: position, velocity, size, health, kind and state bytes,
 * links to a Sprite, a Tuning and a GameState, and a raw Vector of children. owner starts at -1
 * and scale at 1. The constructor sets nothing, so every reference stays null.
 */
import java.util.Vector;

public class Entity {

    public int x;

    public byte kind;

    public int y;

    public int velX;

    public int velY;

    public byte state;

    public int health;

    public int width;

    public int height;

    public int owner = -1;

    public Vector children;

    public int parent;

    public Sprite sprite;

    public int layer;

    public Tuning tuning;

    public int priority;

    public GameState context;

    int scale = 1;

    long time = 0;

    int angle = 0;

    int direction = 0;

    int[] dirY = null;

    int tickA = 0;

    int tickB = 0;

    int tickC = 0;

    int[] pathA = null;

    int pathB = 0;

    int mark = 0;

    int group = 0;

    boolean dead = false;

    byte phase = 0;
    
    public Entity() {
        
    }

}
