/**
 * A moved or changed object of the world, as saveGame stores it.
 */
class ActorState {
    /**
     * loadSlot reads these fields in this order; type 2 is an animation.
     */
    int id;
    int type;
    byte facing;
    int x;
    boolean active;
    int y;
    int state;
    int frame;
    int timer;
}
