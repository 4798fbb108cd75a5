/**
 * Stand-in for the operator's SMS billing service, which the game pays through and which can't
 * be had here. It sends nothing and answers unpaid; only a test's own call makes it answer paid.
 */
public class SmsBilling {
    private static boolean paid;

    /**
     * For tests only.
     */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /**
     * Sends one billing message; true when it went through and was paid.
     */
    public static boolean send() {
        return paid;
    }
}
