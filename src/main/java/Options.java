/**
 * Record of bytes, ints, strings, flags and two string lists. Strings start empty and the lists
 * start null. first and index start at -1, level starts at 0 while defaultLevel starts at 1, and
 * flagE is the only flag that starts true.
 */
public class Options {

    short first = -1;

    String second = "";

    byte mode = 0;

    byte level = 0;

    String text = "";

    byte kindA = 0;

    byte kindB = 0;

    int countA = 0;

    int countB = 0;

    byte defaultLevel = 1;

    String name = "";

    String nameB = "";

    String nameC = "";

    String nameD = "";

    String nameE = "";
    
    String nameF = "";

    String nameG = "";
    
    String nameH = "";

    String nameI = "";

    int index = -1;

    boolean flagA = false;

    boolean flagB = false;

    boolean flagC = false;

    boolean flagD = false;

    boolean flagE = true;

    boolean flagF = false;

    boolean flagG = false;

    String[] listA = null;

    String[] listB = null;

    
}
