/*
 * Retrofit calls fromBody for each reply body and toBody for each request body. fromBody takes its
 * charset from the reply's Content-Type and falls back to UTF-8. It reads through a lenient
 * JsonReader, turns I/O and parse failures into ConversionException, and always closes the reader.
 * toBody serialises with the same Gson and labels the bytes as UTF-8 JSON.
 */
package com.synelia.taxiexchange.api2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Gson converter for Retrofit that reads replies leniently (e.g. unquoted names or a bare string
 * at the top level are accepted). Requests are written as UTF-8 JSON.
 */
public class LenientGsonConverter implements Converter {

    private static final String CHARSET = "UTF-8";

    private final Gson gson;

    public LenientGsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // For example, "application/json; charset=ISO-8859-1" decodes as Latin-1, while a
        // Content-Type without a charset decodes as UTF-8.
        String charset = MimeUtil.parseCharset(body.mimeType(), CHARSET);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(body.in(), charset);
            JsonReader jsonReader = new JsonReader(isr);
            // Without leniency Gson rejects the relaxed syntax the class accepts.
            jsonReader.setLenient(true);
            return gson.fromJson(jsonReader, type);
        } catch (IOException e) {
            // Read failures and malformed JSON both reach Retrofit as the one conversion error
            // type.
            throw new ConversionException(e);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        } finally {
            // Closing the reader also closes the body stream; a failure to close is ignored so it
            // cannot replace the result or the original exception.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray("application/json; charset=" + CHARSET, gson.toJson(object).getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch can only mean a broken
            // runtime.
            throw new AssertionError(e);
        }
    }
}
