package unnamed;

/** Thrown for an intake type the main activity has no case for. */
public final class UnsupportedIntakeException extends RuntimeException {
}
