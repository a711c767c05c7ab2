package printer.filetransfer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.labelprint.sdk.comm.ConnectionException;
import com.labelprint.sdk.comm.PrinterConnection;
import device.FileDirectoryErrorException;
import format.json.JsonDetector;
import util.common.JsonMapperFactory;

/**
 * A subclass of the FileListParser that also handles XML and JSON listings.
 *
 */
public class MultiFormatFileListParser extends FileListParser {

    /**
     * Constructs the parser with the given connection.
     * 
     * @param connection
     *            The connection to the printer.
     */
    public MultiFormatFileListParser(PrinterConnection connection) {
        super(connection);
    }

    /**
     * Parses and transforms the result from the file list into a queryable
     * file list.
     * 
     * 
     * @param result
     *            The list of files generated from the printer, in XML format.
     *            Preceding and trailing whitespace is permissible.
     * @return The list of files.
     * @throws FileDirectoryErrorException
     */
    private FileListing parseXmlListing(String result) throws FileDirectoryErrorException {
        FileListing list = new FileListing();
        // Trimming is needed because the XML declaration must be the first thing in the document.
        // Bytes use the platform default charset.
        final ByteArrayInputStream byteIn = new ByteArrayInputStream(result.trim().getBytes());
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The listing comes from the printer: resolve no external entities or DTDs.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // The parser does not support these features.
            }
            final Document xmlFile = factory.newDocumentBuilder().parse(byteIn);
            // Each OBJECT element needs a text child (the file name) plus MEMORY-LOCATION and TYPE
            // attributes. A missing one stops parsing with a NullPointerException.
            final NodeList elemObj = xmlFile.getElementsByTagName("OBJECT");
            for (int i = 0; i < elemObj.getLength(); i++) {
                Node node = elemObj.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attr = node.getAttributes();
                    // Pull out the file name..
                    String fileName = node.getFirstChild().getNodeValue();
                    int size = 0;
                    try {
                        // A non-numeric SIZE leaves the size at 0 instead of failing the whole
                        // listing.
                        size = Integer.parseInt(attr.getNamedItem("SIZE").getNodeValue());
                    } catch (NumberFormatException e) {
                        // ignore
                    }

                    FileEntry entry = new FileEntry(attr.getNamedItem("MEMORY-LOCATION").getNodeValue(), fileName, attr.getNamedItem("TYPE").getNodeValue(), size);
                    list.add(entry);
                }
            }
        } catch (SAXException e) {
            // Parse and configuration failures all surface as FileDirectoryErrorException with the
            // original message.
            throw new FileDirectoryErrorException(e.getMessage());
        } catch (IOException e) {
            throw new FileDirectoryErrorException(e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new FileDirectoryErrorException(e.getMessage());
        }

        return list;
    }

    /**
     * Parses a directory listing in the JSON format.
     * 
     * @param listing
     *            The JSON-format listing to parse.
     * @return The list of files, including both resident firmware files and the
     *         files on disk.
     * @throws FileDirectoryErrorException
     *             If the listing does not have the expected nested form.
     */
    private FileListing parseJsonListing(String listing) throws FileDirectoryErrorException {
        FileListing list = new FileListing();
        // JSON magic begins..
        ObjectMapper mapper = JsonMapperFactory.getMapper();
        // Builds Map<String, Map<String, Map<String, FileMetadata>>>: setting name, then device,
        // then file name to metadata. LinkedHashMap keeps the printer's order.
        MapType mdata = mapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, FileMetadata.class);
        MapType devType = mapper.getTypeFactory().constructMapType(LinkedHashMap.class, mapper.getTypeFactory().constructType(String.class), mdata);
        MapType parsedFormat = mapper.getTypeFactory().constructMapType(LinkedHashMap.class, mapper.getTypeFactory().constructType(String.class), devType);
        try {
            Map<String, Map<String, Map<String, FileMetadata>>> obj = mapper.readValue(listing, parsedFormat);
            // Only the file.drive_listing key is read and other keys are ignored. A listing
            // without it is reported as having no files.
            Map<String, Map<String, FileMetadata>> fileList = obj.get("file.drive_listing");
            if (fileList == null) {
                throw new FileDirectoryErrorException("No files found.");
            }
            for (Map.Entry<String, Map<String, FileMetadata>> deviceFiles : fileList.entrySet()) {
                String device = deviceFiles.getKey();
                for (Map.Entry<String, FileMetadata> entry : deviceFiles.getValue().entrySet()) {
                    // Populate the list now with file metadata..
                    long size = entry.getValue().size;
                    long modified = entry.getValue().modified;
                    // For example, key "LOGO.GRF" on device "E" gives name "LOGO", extension "GRF"
                    // and location "E:". The colon matches the plain-text location form.
                    String name = FilenameUtils.removeExtension(entry.getKey());
                    String extension = FilenameUtils.getExtension(entry.getKey());
                    list.add(new FileEntry(device + ":", name, extension, size, modified));
                }
            }
        } catch (IOException e) {
            throw new FileDirectoryErrorException(e.getLocalizedMessage());
        }

        return list;
    }

    /**
     * Handles additional output stream formats - XML and JSON.
     * 
     * @param listing
     *            The listing to parse.
     * @return The parsed file list.
     * @throws FileDirectoryErrorException
     *             If the printer returns no files.
     */
    @Override
    public FileListing parseListing(String listing) throws FileDirectoryErrorException {
        // XML is recognised only by this exact prefix, with single quotes and CRLF. Any other XML
        // form goes on to JSON detection or the plain-text parser.
        // A null listing goes on to the plain-text parser, which reports it.
        if (listing != null && listing.trim().startsWith("<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY>")) {
            return parseXmlListing(listing);
        } else if (listing != null && JsonDetector.isJson(listing.getBytes())) {
            return parseJsonListing(listing);
        }

        // Barring that, we'll use the conventional routine.
        return super.parseListing(listing);
    }

    @Override
    public String[] listFiles(String[] extensions) throws ConnectionException, FileDirectoryErrorException {
        return listDirectory().filterByExtensions(extensions).toFileNames();
    }

    /**
     * Per-file metadata read from the JSON listing.
     */
    private static class FileMetadata {
        /**
         * The JSON listing uses short keys: "a" holds the size and "b" the modification time.
         */
        @JsonProperty("a")
        public long size;
        @JsonProperty("b")
        public long modified;

        /**
         * Jackson needs this no-argument constructor to create instances before filling the
         * fields.
         */
        public FileMetadata() {}
    }
}
