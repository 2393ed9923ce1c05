/*
 * Serializes an object to JSON with JsonParser's mapper, so fields are written directly.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.core.JsonProcessingException;

public class JsonWriter {

    public static String writeValue(Object value) throws JsonProcessingException {
        return JsonParser.mapper.writeValueAsString(value);
    }
}
