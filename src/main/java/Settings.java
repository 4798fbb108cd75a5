/**
 * Record of counters, flags and display strings with a title. The strings start empty, but choices
 * and labels stay null. index, position, keyCode, lives, wins and fails start at -1. flagC to
 * flagH have no initializer and start false, and gauge, level, jumps, stake and ticks start at 0.
 */
public class Settings {
    int index = -1;
    
    String title = "";

    int position = -1;

    int x = 1;

    int iconIndex = 1;

    int volume = 0;

    int bank = 0;

    int units = 0;

    int keyCode = -1;

    int hold = 0;

    int lives = -1;

    int coins = 0;

    int wins = -1;

    int errors = 0;

    int fails = -1;

    boolean flagA = false;

    boolean flagB = false;

    boolean flagC;

    int gauge;

    boolean flagD;

    int level;

    boolean flagE;

    int jumps;

    boolean flagF;

    int stake;

    boolean flagG;

    int multiplier = 0;

    int ticks;

    boolean flagH;

    int rank = 0;

    String nameText = "";

    String mode = "";

    String subtitle = "";

    String hint = "";

    String caption = "";

    String details = "";

    String footer = "";

    String note = "";

    String tag = "";

    String[] choices = null;
    
    String[] labels = null;
    
    
    
    public Settings() {
    }

    /**
     * Stores the title as given, so a null argument replaces the empty default with null.
     */
    public Settings(String title) {
        this.title = title;
    }

}
