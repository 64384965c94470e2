package it.sauronsoftware.junique;

/**
 * Stand-in for the JUnique library (no registry serves it): thrown when another holder already has
 * the lock of an application id.
 */
public class AlreadyLockedException extends Exception {

    public AlreadyLockedException(String id) {
        super("Lock already held: " + id);
    }
}
