package format.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import util.common.JsonMapperFactory;

/**
 * Tells whether bytes hold a JSON document.
 */
public class JsonDetector {

    /**
     * Returns true when the bytes parse as a single JSON object or array, with nothing but
     * whitespace after it. Scalars, empty input and anything that fails to parse give false.
     */
    public static boolean isJson(byte[] data) {
        try {
            JsonNode node = JsonMapperFactory.getMapper().reader()
                    .with(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
                    .readTree(data);
            return node != null && (node.isObject() || node.isArray());
        } catch (IOException e) {
            return false;
        }
    }
}
