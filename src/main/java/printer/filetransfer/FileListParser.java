/*
 * Fetches the printer's directory listing with an SGD file.dir query and turns its plain text into
 * a FileListing of FileEntry records. listDirectory feeds the reply to parseListing, which
 * subclasses may override to accept other formats, while subclasses also supply listFiles on top
 * of listDirectory.
 */
package printer.filetransfer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.labelprint.sdk.comm.ConnectionException;
import com.labelprint.sdk.comm.PrinterConnection;
import device.FileDirectoryErrorException;
import device.FileLister;
import printer.SgdUtil;

public abstract class FileListParser implements FileLister {

    protected PrinterConnection connection;

    public FileListParser(PrinterConnection connection) {
        this.connection = connection;
    }

    /**
     * Reads the directory listing from the printer and parses it.
     */
    public FileListing listDirectory() throws ConnectionException, FileDirectoryErrorException {
        // The query is sent with an empty value over the stored connection, and the raw reply goes
        // straight to parseListing, so an override of parseListing also changes what this method
        // accepts.
        String listing = SgdUtil.execute("file.dir", "", connection);
        return parseListing(listing);
    }

    /**
     * Parses a plain-text directory listing into a file list.
     */
    public FileListing parseListing(String result) throws FileDirectoryErrorException {
        // A null reply and a reply with neither marker below both end in the same "No files
        // found." error.
        if (result == null) {
            throw new FileDirectoryErrorException("No files found.");
        } else {
            FileListing list = new FileListing();
            // The "DIR" marker is tested first, so a reply that contains both "DIR" and
            // "Directory" is read with this drive-prefixed pattern.
            if (result.contains("DIR")) {
                // Matches lines such as "* E:LABEL.ZPL 1024": group 1 is "E:" with its colon kept,
                // the name runs to the last dot before whitespace, then come the extension and the
                // size digits.
                final Pattern pattern = Pattern.compile("\\*\\s+([^\\s]+\\:)([^\\s]+)\\.([^\\s]+)\\s+(\\d+)", Pattern.MULTILINE);
                final Matcher match = pattern.matcher(result);
                while (match.find()) {
                    list.add(new FileEntry(match.group(1), match.group(2), match.group(3), Long.parseLong(match.group(4))));
                }
            } else {
                if (result.contains("Directory")) {
                    // Here the name and the dot-led extension are separate tokens, as in "  LABEL
                    // .ZPL  1024", so the drive is left empty.
                    final Pattern pattern = Pattern.compile("\\s+([^\\s]+)\\s+\\.([^\\s]+)\\s+(\\d+)", Pattern.MULTILINE);
                    final Matcher match = pattern.matcher(result);
                    while (match.find()) {
                        list.add(new FileEntry("", match.group(1), match.group(2), Long.parseLong(match.group(3))));
                    }
                } else {
                    throw new FileDirectoryErrorException("No files found.");
                }
            }
            // A reply with a marker but no matching lines yields an empty list, not an error.
            return list;
        }

    }
}
