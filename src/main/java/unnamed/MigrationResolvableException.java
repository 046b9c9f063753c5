package unnamed;

/**
 * A migration step failed for a reason the user can put right (for example storage that is not
 * mounted). The migration screen asks the user and, once told it is resolved, tries again.
 */
public class MigrationResolvableException extends Exception {
    public MigrationResolvableException(String message) {
        super(message);
    }
}
