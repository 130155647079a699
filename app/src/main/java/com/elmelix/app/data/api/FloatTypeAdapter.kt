/*
 * Gson adapter that reads JSON numbers and numeric strings as Float, so " 2.5 " gives 2.5. Null,
 * unparseable strings and other tokens give null; other tokens are skipped so reading continues.
 */
package com.elmelix.app.data.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class FloatTypeAdapter : TypeAdapter<Float>() {
    override fun write(out: JsonWriter, value: Float?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Float? {
        return when (reader.peek()) {
            JsonToken.NUMBER -> reader.nextDouble().toFloat()
            JsonToken.STRING -> reader.nextString().trim().toFloatOrNull()
            JsonToken.NULL -> { reader.nextNull(); null }
            else -> { reader.skipValue(); null }
        }
    }
}
