/*
 * Gson adapter that reads JSON numbers and numeric strings as Int; null, unparseable strings and
 * other tokens give null.
 */
package com.elmelix.app.data.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Int? {
        return when (reader.peek()) {
            // Read as a double, so 3.5 gives 3 and values outside Int range clamp, as quoted ones do.
            JsonToken.NUMBER -> reader.nextDouble().toInt()
            JsonToken.STRING -> {
                val s = reader.nextString().trim()
                // Whole-number strings parse exactly, while decimals fall back to Double and
                // truncate, so "7.9" gives 7 and "abc" gives null.
                s.toIntOrNull() ?: s.toDoubleOrNull()?.toInt()
            }
            JsonToken.NULL -> { reader.nextNull(); null }
            else -> { reader.skipValue(); null }
        }
    }
}
