package com.lanmero.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This is GSON Adapter Factory class, which is used to
 * handle json array in parsing.
 * It supplies an {@link ArrayAdapter} for List and ArrayList types.
 */
public class ArrayAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        // Returning null tells Gson that this factory does not handle the type, so Gson's default
        // adapter is used.
        ArrayAdapter<?> adapter = null;
        try {
            Class<?> rawType = type.getRawType();
            if (rawType == ArrayList.class || rawType == List.class) {
                // A raw List, or an element type that is not a plain class (such as List<List<X>>
                // or a wildcard), fails a cast here and falls back to null.
                Type elementType = ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
                Class<?> elementClass = (Class<?>) elementType;
                adapter = new ArrayAdapter(elementClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (TypeAdapter<T>) adapter;
    }
}
