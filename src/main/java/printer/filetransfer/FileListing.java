package printer.filetransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of a printer directory, in the order they were added.
 */
public class FileListing {
    private final List<FileEntry> entries = new ArrayList<>();

    public void add(FileEntry entry) {
        entries.add(entry);
    }

    /**
     * Returns a new listing with only the entries whose extension equals one of the given ones,
     * ignoring case. For example, "zpl" keeps "E:LOGO.ZPL".
     */
    public FileListing filterByExtensions(String[] extensions) {
        FileListing filtered = new FileListing();
        for (FileEntry entry : entries) {
            for (String extension : extensions) {
                if (entry.getExtension().equalsIgnoreCase(extension)) {
                    filtered.add(entry);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Returns each entry as location + name + "." + extension, for example "E:LOGO.ZPL", which is
     * the form the printer accepts back as a file name.
     */
    public String[] toFileNames() {
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            FileEntry entry = entries.get(i);
            names[i] = entry.getLocation() + entry.getName() + "." + entry.getExtension();
        }
        return names;
    }
}
