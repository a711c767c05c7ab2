package device;

/**
 * Thrown when a printer's file directory cannot be read or parsed.
 */
public class FileDirectoryErrorException extends Exception {

    private static final long serialVersionUID = -1954624131598431870L;

    public FileDirectoryErrorException(String message) {
        super(message);
    }
}
