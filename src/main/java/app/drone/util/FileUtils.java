/*
 * Reads a whole text file into one String, or writes a String to a file, both using the platform
 * default charset.
 */
package app.drone.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
    public static String readFile(File file) throws IOException {
        FileInputStream fIn = new FileInputStream(file);
        InputStreamReader aInputStreamReader = new InputStreamReader(fIn);

        BufferedReader reader = new BufferedReader(aInputStreamReader);

        StringBuilder builder = new StringBuilder();

        String aDataRow;
        // readLine removes the line breaks, so a file holding "a", newline, "b" comes back as
        // "ab"; an empty file gives an empty string.
        while ((aDataRow = reader.readLine()) != null) {
            builder.append(aDataRow);
        }
        return builder.toString();
    }

    public static void writeFile(String content, File file) throws IOException {
        // Opening with FileOutputStream truncates an existing file before the write.
        FileOutputStream outputStream = new FileOutputStream(file);
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        writer.write(content);
        writer.flush();
        writer.close();
    }
}
