/*
 * Gson deserializer that turns a JSON element into its string form, so a numeric value 12 arrives
 * as "12". Wherever it is registered, the result is a String whatever the declared type.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StringDeserializer implements  JsonDeserializer<Object> {

    public String parseString(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsString is supported for primitives; for a JSON object Gson's JsonElement throws
        // instead.
        return String.valueOf(jsonElement.getAsString());
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parseString(jsonElement,type,context);
    }


}
