/**
 * A quest in progress, as saveGame stores it. params and values may stay null.
 */
class QuestState {
    int id;
    int state;
    int progress;
    int target;
    boolean done;
    /**
     * loadSlot never reads params or values, so a loaded quest keeps them null.
     */
    int[] params;
    int[] values;
}
