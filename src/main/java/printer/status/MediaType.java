package printer.status;

/**
 * An enumeration that represents different media types.
 */
public enum MediaType {
    CONTINUOUS(0, "Continuous"),
    BLACK_MARK(1, "Black Mark"),
    GAP(2, "Gap");

    private final int value;
    private final String label;

    /**
     * Constructs a MediaType enumeration instance.
     *
     * @param value The encoded integer value of the media type.
     * @param label The label representing the media type.
     */
    private MediaType(final int value, final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Extracts the media type for a given encoded integer value.
     *
     * @param value The encoded integer that represents the corresponding MediaType.
     * @return The MediaType represented by the value. Defaults to {@link MediaType#GAP}.
     */
    public static MediaType fromValue(final int value) {
        // Any value other than 0 or 1, including negative values, falls back to GAP, so the result
        // is never null.
        MediaType res = MediaType.GAP;

        // Grab that media type..
        for (final MediaType elem : MediaType.values()) {
            // Values are compared for equality, not as bits, so each constant needs a distinct
            // value.
            if (elem.getValue() == value) {
                res = elem;
                break;
            }
        }

        return res;
    }

    /**
     * Gets the internal value of the represent media type.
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
