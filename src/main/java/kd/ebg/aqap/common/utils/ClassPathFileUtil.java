/*
 * Reads a whole classpath resource into a String through Spring's ClassPathResource, decoding it
 * as UTF-8 or as a named charset.
 */
package kd.ebg.aqap.common.utils;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.springframework.core.io.ClassPathResource;

public class ClassPathFileUtil {

    public static String readFile(String fileName) throws IOException {
        // Both resources close automatically; the stream opened first is still closed if creating
        // the reader fails.
        try (InputStream inputStream = getInputStream(fileName);
             InputStreamReader inputStreamReader = getInputStreamReader(inputStream, "UTF-8")) {

            return CharStreams.toString(inputStreamReader);
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static String readFile(String fileName, String charsetName) throws IOException {
        try (InputStream inputStream = getInputStream(fileName);
             InputStreamReader inputStreamReader = getInputStreamReader(inputStream, charsetName)) {

            return CharStreams.toString(inputStreamReader);
        }
    }

    private static InputStreamReader getInputStreamReader(InputStream inputStream, String charsetName) {
        // An unknown charset name makes Charset.forName throw an unchecked exception rather than
        // an IOException.
        return new InputStreamReader(inputStream, Charset.forName(charsetName));
    }

    private static InputStream getInputStream(String fileName) throws IOException {
        // Spring throws FileNotFoundException, an IOException, when the resource does not exist.
        return new ClassPathResource(fileName).getInputStream();
    }

}
