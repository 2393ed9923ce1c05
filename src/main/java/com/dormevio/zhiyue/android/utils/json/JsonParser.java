/*
 * Parses JSON through one shared Jackson mapper that binds fields directly, ignores getters and
 * setters, and skips unknown properties; any failure is rethrown as DataParserException carrying
 * the original message and cause.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class JsonParser {

    /**
     * Field-only visibility lets classes with package-private fields and no setters be filled;
     * JsonWriter reuses this mapper, so writing follows the same field rules.
     */
    static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T getValueEx(String json, Class<T> type) throws DataParserException {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            throw new DataParserException("bad json: " + e.getMessage(), e);
        }
    }

    public static <T> List<T> getArrayEx(String json, Class<T> type) throws DataParserException {
        try {
            // The collection type carries the element class, so the result is a list of that type
            // rather than a list of maps.
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
        } catch (Exception e) {
            throw new DataParserException("bad json: " + e.getMessage(), e);
        }
    }
}
