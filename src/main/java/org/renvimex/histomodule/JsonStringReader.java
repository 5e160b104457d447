package org.renvimex.histomodule;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Serves a text answer, such as the JSON returned by the PLC service, as the body stream of a
 * WebResourceResponse. The text is encoded once with the given charset.
 */
public class JsonStringReader extends ByteArrayInputStream {

    public JsonStringReader(String text, Charset charset) {
        super(text.getBytes(charset));
    }
}
