package manager.db;

/**
 * A FileMaker read or write that failed, with the SQL error that caused it when there is one.
 * Unchecked: callers such as the sessions' listener methods let it pass without a throws clause.
 */
public class DbException extends RuntimeException {
    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
