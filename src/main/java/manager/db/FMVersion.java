package manager.db;

import manager.Options;

/**
 * The FileMaker Server the program talks to, from the options: FileMakerHost (default localhost)
 * and FileMakerVersion (default 11). Version 11 and later take the jdbc:filemaker URL; earlier
 * versions the SequeLink one.
 */
public class FMVersion {
    private static FMVersion instance = new FMVersion();

    public static FMVersion getInstance() {
        return instance;
    }

    public String getHost() {
        String host = Options.getInstance().getProperty("FileMakerHost");
        return host == null ? "localhost" : host;
    }

    public String getVersion() {
        String version = Options.getInstance().getProperty("FileMakerVersion");
        return version == null ? "11" : version;
    }

    public boolean isVersion11() {
        return Double.parseDouble(getVersion()) >= 11;
    }
}
