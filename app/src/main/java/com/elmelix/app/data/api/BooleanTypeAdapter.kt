/*
 * Gson adapter that reads JSON booleans, numbers (non-zero is true) and strings ("true" in any
 * case, or "1") as Boolean, so "0" or "yes" read as false.
 */
package com.elmelix.app.data.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Boolean? {
        return when (reader.peek()) {
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NUMBER -> reader.nextInt() != 0
            JsonToken.STRING -> reader.nextString().trim().let { it.equals("true", ignoreCase = true) || it == "1" }
            // Null and unexpected tokens read as false, never null.
            JsonToken.NULL -> { reader.nextNull(); false }
            else -> { reader.skipValue(); false }
        }
    }
}
