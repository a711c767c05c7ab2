package printer.status;

/**
 * The status of the printer, as an enumerated string.
 */
public enum PrinterStatus {
    /**
     * Values 0 to 8 must stay unique, because fromValue takes the first constant with a matching
     * value.
     */
    NONE(0, "None"),
    ONLINE(1, "Online"),
    OFFLINE(2, "Offline"),
    TONER_LOW(3, "Toner Low"),
    PAPER_OUT(4, "Paper Out"),
    PAPER_JAMMED(5, "Paper Jammed"),
    DOOR_OPEN(6, "Door Open"),
    PRINTER_ERROR(7, "Printer Error"),
    UNKNOWN(8, "Unknown");

    private final int value;
    private final String label;

    /**
     * Constructs a new printer status instance.
     *
     * @param value The internal value of the printer status.
     * @param label The label representing the printer status.
     */
    private PrinterStatus(final int value,
            final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Extracts the printer status as indicated by the given value.
     *
     * @param value The encoded value of the printer status.
     * @return The printer status instance.
     */
    public static PrinterStatus fromValue(final int value) {
        // Unmatched values yield UNKNOWN rather than NONE. NONE results only from 0.
        PrinterStatus status = PrinterStatus.UNKNOWN;

        // Look through all elements and find someone with matching value..
        for (final PrinterStatus elem : PrinterStatus.values()) {
            if (elem.getValue() == value) {
                status = elem;
                break;
            }
        }

        return status;
    }

    /**
     * Gets the internal value of the PrinterStatus.
     *
     * @return The integral value of the printer status.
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
