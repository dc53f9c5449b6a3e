/*
 * Holds the per-class encoder tables and the indent flag that every JSON encoder built by
 * createEncoder reads. Value encoders write one scalar, while object encoders and the fallback get
 * a PrimitiveWriter. String, Boolean and Date value encoders are registered at construction, and
 * bind, registerValueEncoder or a Configurator add more. Each encode call builds a fresh
 * JsonWriter from the current tables and flag, writes the value and flushes into the caller's
 * Writer.
 */
package app.json;

import app.codec.ObjectSink;
import app.codec.PrimitiveWriter;
import app.codec.ScalarWriter;
import app.codec.TextEncoder;
import app.codec.ValueSink;
import game.bind.Binder;
import game.bind.Configurator;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON encoding configuration.
 *
 */
public final class JsonConfig implements Binder {
  /**
   * Default fallback; when invoked it throws EncodingException naming the object's canonical class
   * name.
   */
  private static final ObjectSink missingEncoder = new ObjectSink() {
    @Override
    public void encode(Object o, PrimitiveWriter writer) throws IOException {
      throw new EncodingException(
          "Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }
  };
  private static final ValueSink stringEncoder = new ValueSink() {
    @Override
    public void encode(Object o, ScalarWriter writer) throws IOException {
      writer.writeString((String) o);
    }
  };
  private static final ValueSink booleanEncoder = new ValueSink() {
    @Override
    public void encode(Object o, ScalarWriter writer) throws IOException {
      writer.writeBoolean((Boolean) o);
    }
  };
  private static final DateEncoder dateEncoder = new DateEncoder();

  /**
   * A class sits in at most one of these two maps, because bind and registerValueEncoder each
   * remove it from the other map.
   */
  private final Map objectEncoders = new HashMap();
  private final Map valueEncoders = new HashMap();
  private ObjectSink fallbackEncoder = missingEncoder;

  private boolean indentOutput = false;

  public JsonConfig() {
    registerValueEncoder(String.class, stringEncoder);
    registerValueEncoder(Boolean.class, booleanEncoder);
    registerValueEncoder(Date.class, dateEncoder);
  }

  public TextEncoder createEncoder() {
    return new TextEncoder() {
      @Override
      public void encode(Object object, Writer out) throws IOException {
        // The writer is built per call from the fields as they are now, so a later setIndentOutput
        // affects later encode calls on an encoder that already exists.
        JsonWriter writer = new JsonWriter(
            out, objectEncoders, valueEncoders, fallbackEncoder, indentOutput);
        writer.writeValue(object, false);
        // Flushing before returning leaves the complete output in the caller's Writer.
        writer.flush();
      }

      @Override
      public String encodeToString(Object object) {
        // In-memory target, so the text is read back with toString once encode returns.
        StringWriter writer = new StringWriter();
        try {
          encode(object, writer);
        } catch (IOException shouldNotHappen) { }
        return writer.toString();
      }
    };
  }

  /**
   * Lets the configurator register its encoders on this config; returning this allows chained
   * setup calls.
   */
  public JsonConfig configure(Configurator configurator) {
    configurator.configure(this);
    return this;
  }

  public JsonConfig setIndentOutput(boolean indentOutput) {
    this.indentOutput = indentOutput;
    return this;
  }

  @Override
  public JsonConfig bind(Class clazz, ObjectSink encoder) {
    objectEncoders.put(clazz, encoder);
    // Removing the value entry lets an object encoder replace a built-in one, e.g.
    // bind(Date.class, x) overrides the date value encoder.
    valueEncoders.remove(clazz);
    return this;
  }

	public JsonConfig registerValueEncoder(Class clazz, ValueSink encoder) {
		valueEncoders.put(clazz, encoder);
		// Mirror of bind: the class's object encoder is dropped so this value encoder is the only
		// one kept for it.
		objectEncoders.remove(clazz);
		return this;
	}

  private static final class DateEncoder implements ValueSink {
    /**
     * Writes ISO-8601 with milliseconds and a literal Z, e.g. new Date(0) becomes
     * "1970-01-01T00:00:00.000Z".
     */
    private static final DateFormat isoFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // Without the UTC zone the literal Z would be attached to local clock time.
      isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Object obj, ScalarWriter writer) throws IOException {
      encodeDate((Date) obj, writer);
    }

    public void encodeDate(Date date, ScalarWriter writer) throws IOException {
      writer.writeString(isoFormat.format(date));
    }
  }
}
