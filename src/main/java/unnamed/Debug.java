package unnamed;

public final class Debug {

    public static void check(boolean condition, String message) {
        // A failed check only prints, and execution continues.
        if (!condition) {
            System.out.println("check failed: " + message);
        }
    }
}
