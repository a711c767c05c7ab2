package printer.status;

import java.util.EnumSet;
import java.util.Set;

/**
 * The enumeration of potential printer errors.
 */
public enum PrinterError {
    /**
     * NONE has mask 0, so fromGroupAndMask never returns it. An empty set is what means "no
     * errors".
     */
    NONE(0, 0x0, "None"),
    MEDIA_OUT(2, 0x0001, "Paper Out"),
    RIBBON_OUT(2, 0x0002, "Ribbon Out"),
    HEAD_OPEN(2, 0x0004, "Head Open"),
    PRINTHEAD_SHUTDOWN(2, 0x0010, "Printhead Shutdown"),
    MOTOR_OVERTEMP(2, 0x0020, "Motor Overtemp"),
    INVALID_HEAD(2, 0x0080, "Invalid Head"),
    THERMISTOR_FAULT(2, 0x0200, "Thermistor Fault"),
    PAPER_FEED_ERROR(2, 0x4000, "Paper Feed"),
    PAUSED(2, 0x10000, "Paused"),
    BASIC_RUNTIME_ERROR(2, 0x100000, "Basic Runtime Error"),
    BASIC_FORCED(2, 0x200000, "Basic Forced");

    private final int mask;
    private final int group;
    private final String description;

    /**
     * Constructs an enumeration instance with the specified parameters.
     *
     * @param group       The group an error would belong to.
     * @param mask        The bit mask for error.
     * @param description The description of the error.
     */
    PrinterError(final int group, final int mask, final String description) {
        this.mask = mask;
        this.group = group;
        this.description = description;
    }


    /**
     * Parses the specified parameters into a set of printer errors.
     *
     * @param group The group to parse.
     * @param mask  The mask to extract printer errors.
     * @return The set of extracted errors.
     */
    public static Set<PrinterError> fromGroupAndMask(final int group, final int mask) {
        // An error is included when any of its mask bits is set and its group equals the given
        // group. For example, group 2 with mask 0x0005 yields MEDIA_OUT and HEAD_OPEN. Mask 0 or
        // any other group yields an empty set.
        final PrinterError[] elements = PrinterError.values();
        final Set<PrinterError> msgs = EnumSet.noneOf(PrinterError.class);

        for (int i = 0; i < elements.length; i++) {
            if (((elements[i].getMask() & mask) != 0)
                    && (elements[i].getGroup() == group)) {
                msgs.add(elements[i]);
            }
        }

        return msgs;
    }

    /**
     * Gets the bit mask for this error.
     *
     * @return The mask bitwise for the error.
     */
    public int getMask() {
        return mask;
    }

    /**
     * Gets the group number of error.
     *
     * @return The group number.
     */
    public int getGroup() {
        return group;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Returns the display description, not the constant name, so do not feed this back into
        // valueOf.
        return description;
    }
}
