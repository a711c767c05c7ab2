package printer.filetransfer;

/**
 * One file stored on the printer, such as location "E:", name "LOGO" and extension "ZPL".
 */
public class FileEntry {
    private final String location;
    private final String name;
    private final String extension;
    private final long size;
    private final long modified;

    /**
     * Creates an entry without a modification time, which is then 0.
     */
    public FileEntry(String location, String name, String extension, long size) {
        this(location, name, extension, size, 0);
    }

    /**
     * @param location
     *            The memory location including its colon, such as "E:", or "" when unknown.
     * @param name
     *            The file name without its extension.
     * @param extension
     *            The extension without its dot.
     * @param size
     *            The size in bytes.
     * @param modified
     *            The modification time the printer reports.
     */
    public FileEntry(String location, String name, String extension, long size, long modified) {
        this.location = location;
        this.name = name;
        this.extension = extension;
        this.size = size;
        this.modified = modified;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }
}
