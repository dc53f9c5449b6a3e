/*
 * Parses the whole CSV once in the constructor and keeps each data row's text columns under its
 * numeric id. The language is an index into those columns, with English as the fallback. A
 * non-numeric id makes the constructor throw NumberFormatException.
 */
package app.locale;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**
 * Texts by id from a CSV file with a header line and the columns id, english, indonesian, malay
 * (fields may be quoted, with "" for a quote). Languages: 0 English, 1 Indonesian, 2 Malay.
 */
public class Localizer {
    private IntMap<String[]> texts = new IntMap<String[]>();
    private int language;

    public Localizer(FileHandle file) {
        Array<String[]> rows = parse(file.readString("UTF-8"));
        // The first row is the header.
        for (int i = 1; i < rows.size; i++) {
            String[] row = rows.get(i);
            // Skips blank lines, which parse to a single empty field, and rows with no id. A later
            // row with the same id replaces the earlier one.
            if (row.length < 2 || row[0].trim().isEmpty()) {
                continue;
            }
            // Drops the id column, so index 0 is English; for example, "7,Yes,Ya,Ya" is stored
            // under 7 as [Yes, Ya, Ya].
            String[] values = new String[row.length - 1];
            System.arraycopy(row, 1, values, 0, values.length);
            texts.put(Integer.parseInt(row[0].trim()), values);
        }
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * The text in the current language, the English one where that column is missing or empty,
     * or null for an unknown id.
     */
    public String getString(int id) {
        String[] values = texts.get(id);
        if (values == null) {
            return null;
        }
        // Example: values [Hello, Halo, ""] with language 2 give "Hello", and so do language 5 and
        // language -1.
        if (language >= 0 && language < values.length && !values[language].isEmpty()) {
            return values[language];
        }
        return values[0];
    }

    /**
     * A quote toggles quoted mode anywhere in a field. Inside quotes, commas and line breaks are
     * kept as text, and "" becomes one quote. Outside quotes, CR, LF and CRLF each end a row, and
     * the byte order mark is dropped.
     */
    private static Array<String[]> parse(String text) {
        Array<String[]> rows = new Array<String[]>();
        Array<String> fields = new Array<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                fields.add(field.toString());
                field.setLength(0);
                rows.add(fields.toArray(String.class));
                fields.clear();
            } else if (c != '\uFEFF') {
                field.append(c);
            }
        }
        // Keeps a last row with no line break after it; text that ends with a line break adds no
        // empty row.
        if (field.length() > 0 || fields.size > 0) {
            fields.add(field.toString());
            rows.add(fields.toArray(String.class));
        }
        return rows;
    }
}
