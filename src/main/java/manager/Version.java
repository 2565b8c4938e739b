package manager;

/**
 * The program's version, shown in the live auction window's title.
 */
public class Version {
    public static final String VERSION = "1.0";

    public String toString() {
        return VERSION;
    }
}
