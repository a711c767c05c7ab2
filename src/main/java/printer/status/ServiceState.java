package printer.status;

/**
 * The enumerated state of a service.
 */
public enum ServiceState {
    DISABLED(0, "Disabled"),
    STOPPED(1, "Stopped"),
    RUNNING(0x02, "Running");

    private final int value;
    private final String label;

    /**
     * Constructs a new service state instance.
     *
     * @param value The internal value of the service state.
     * @param label The label representing the service state.
     */
    private ServiceState(final int value, final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Extracts the enumerated value for the given internal value.
     *
     * @param value The internal value to extract enumeration for.
     * @return The service state extracted for submitted value.
     */
    public static ServiceState fromValue(final int value) {
        // Unmatched values yield STOPPED rather than DISABLED. DISABLED results only from 0.
        ServiceState state = ServiceState.STOPPED;

        // Grab the state..
        for (final ServiceState elem : ServiceState.values()) {
            // Values are compared as whole codes, so 3 matches nothing and returns STOPPED.
            if (elem.getValue() == value) {
                state = elem;
                break;
            }
        }

        return state;
    }

    /**
     * Returns the internal value of the enumerated service state.
     *
     * @return The internal value.
     */
    public int getValue() {
        return value;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return label;
    }
}
