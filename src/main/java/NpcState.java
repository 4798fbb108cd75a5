/**
 * The state of one NPC. saveGame stores only those that differ from the defaults: state 1 (in
 * its place), value 0 and not changed.
 */
class NpcState {
    int id;
    /**
     * npcState hands out a detached default for an unknown id, so changes to it are lost.
     */
    int state = 1;
    int value = 0;
    boolean changed;
}
