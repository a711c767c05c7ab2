package device;

import com.labelprint.sdk.comm.ConnectionException;

/**
 * Lists the files stored on a printer.
 */
public interface FileLister {
    /**
     * Returns the names of the stored files whose extension is one of the given ones, for example
     * "E:LOGO.ZPL".
     */
    String[] listFiles(String[] extensions) throws ConnectionException, FileDirectoryErrorException;
}
