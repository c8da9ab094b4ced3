package com.lanmero.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is GSON Adapter class, which is used to
 * handle json array in parsing.
 * A single JSON object is read as a list of one element.
 *
 * @param <T> The type of Object that to be parsed.
 */
public class ArrayAdapter<T> extends TypeAdapter<List<T>> {

    private Class<T> elementType;

    public ArrayAdapter(Class<T> elementType) {
        this.elementType = elementType;
    }

    @Override
    public void write(JsonWriter out, List<T> t) {

    }

    @Override
    public List<T> read(JsonReader in) throws IOException {
        List<T> list = new ArrayList<>();

        // The factory is registered again so that nested List fields inside each element get the
        // same handling.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();

        // A lone object becomes a one-element list. Any other token, including null, gives an
        // empty list.
        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            T t = gson.fromJson(in, elementType);
            list.add(t);
        } else if (in.peek() == JsonToken.BEGIN_ARRAY) {
            in.beginArray();
            while (in.hasNext()) {
                T t = gson.fromJson(in, elementType);
                list.add(t);
            }
            in.endArray();
        } else {
            in.skipValue();
        }
        return list;
    }
}
