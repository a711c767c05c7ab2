package printer.filetransfer;

import com.labelprint.sdk.comm.ConnectionException;
import com.labelprint.sdk.comm.PrinterConnection;
import device.FileDirectoryErrorException;

public class DirectoryFileLister extends FileListParser {

    /**
     * Constructs the lister with the given connection.
     * 
     * @param connection
     *            The connection to the printer.
     */
    public DirectoryFileLister(PrinterConnection connection) {
        super(connection);
    }

    @Override
    public String[] listFiles(String[] extensions) throws ConnectionException, FileDirectoryErrorException {
        // Keeps only entries whose extension is in the given list and returns their names.
        return listDirectory().filterByExtensions(extensions).toFileNames();
    }

}
