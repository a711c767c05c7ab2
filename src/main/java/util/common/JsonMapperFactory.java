package util.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Supplies the shared Jackson mapper for reading printer JSON.
 */
public class JsonMapperFactory {

    /**
     * Fields of any visibility are detected, so plain classes with fields (including nested
     * private classes) can be filled without getters or setters. The mapper is not changed after
     * this, so it is safe to share between threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
