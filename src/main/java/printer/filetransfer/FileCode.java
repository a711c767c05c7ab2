package printer.filetransfer;

/**
 * An enumeration that represents different file codes.
 */
class FileCode {
    /**
     * The constructor is private, so these constants are the only instances and can be compared by
     * identity.
     */
    public final static FileCode FILE = new FileCode("FN");
    public final static FileCode CONFIG = new FileCode("CC");
    public final static FileCode EXTRA_DATA = new FileCode("XG");
    public final static FileCode DOS_FILE = new FileCode("DF");
    public final static FileCode EXTENDED_A = new FileCode("XA");
    public final static FileCode EXTENDED_Z = new FileCode("XZ");
    public final static FileCode UNKNOWN = new FileCode("unknown");

    private String code;

    /**
     * Constructs a FileCode enumeration instance.
     * 
     * @param code
     *            The code of the file code.
     */
    private FileCode(String code) {
        this.code = code;
    }

    /**
     * Extract a file code for a given code in string format.
     * 
     * @param code
     *            The code to match a {@link FileCode} for .
     * @return The {@link FileCode} represented by the given string.
     */
    protected static FileCode fromCode(String code) {
        FileCode res = FileCode.UNKNOWN;

        // Matching ignores case. Unmatched codes, including "unknown" itself, return UNKNOWN. A
        // null code throws NullPointerException here.
        if (code.equalsIgnoreCase(FileCode.FILE.getCode())) {
            res = FileCode.FILE;
        } else if (code.equalsIgnoreCase(FileCode.CONFIG.getCode())) {
            res = FileCode.CONFIG;
        } else if (code.equalsIgnoreCase(FileCode.DOS_FILE.getCode())) {
            res = FileCode.DOS_FILE;
        } else if (code.equalsIgnoreCase(FileCode.EXTENDED_A.getCode())) {
            res = FileCode.EXTENDED_A;
        } else if (code.equalsIgnoreCase(FileCode.EXTENDED_Z.getCode())) {
            res = FileCode.EXTENDED_Z;
        } else if (code.equalsIgnoreCase(FileCode.EXTRA_DATA.getCode())) {
            res = FileCode.EXTRA_DATA;
        }

        return res;
    }

    /**
     * Gets the internal code of the FileCode.
     * 
     * @return The internal code.
     */
    protected String getCode() {
        // Always lower case, for example "fn" for FILE, so compare results case-insensitively.
        return code.toLowerCase();
    }
}
