/*
 * Decodes AMF values from script-tag payloads and keeps the duration and keyframe tables taken
 * from an onMetaData tag. parseMetaData reads the leading name and an ECMA array through the
 * recursive readAmfValue, readEcmaArray and readAmfString. It then copies the duration and the
 * keyframe lists into the public fields that FlvExtractor reads. Those fields keep their earlier
 * values when the metadata lacks the matching entries.
 */
package flv;

import bytes.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScriptTagPayloadReader extends TagPayloadReader {
    /**
     * Microseconds; overwritten only by a positive parsed duration.
     */
    public long durationUs;
    /**
     * Set together with keyframeFilePositions, always at the same length.
     */
    public long[] keyframeTimesUs;
    public long[] keyframeFilePositions;

    /**
     * Reads one value whose type code the caller already consumed; an unhandled type returns null,
     * and callers drop null values. Containers recurse, so nesting depth follows the input.
     */
    public static Serializable readAmfValue(int type, ByteReader data) {
        switch (type) {
            case AMF_TYPE_NUMBER:
                return Double.longBitsToDouble(data.readLong());
            case AMF_TYPE_BOOLEAN:
                // Only a byte of 1 is true; every other value is false.
                return data.readUnsignedByte() == 1;
            case AMF_TYPE_STRING:
                return readAmfString(data);
            case AMF_TYPE_OBJECT:
                // Each entry is a key followed by a type code; the end marker, coming after a key,
                // closes the object, so that last key is read and discarded.
                HashMap<String, Object> object = new HashMap<>();
                while (true) {
                    String key = readAmfString(data);
                    int valueType = data.readUnsignedByte();
                    if (valueType == AMF_TYPE_END_MARKER) {
                        return object;
                    }

                    Serializable value = readAmfValue(valueType, data);
                    if (value != null) {
                        object.put(key, value);
                    }
                }
            case AMF_TYPE_ECMA_ARRAY:
                return readEcmaArray(data);
            case AMF_TYPE_STRICT_ARRAY:
                int count = data.readUnsignedIntToInt();
                // Capacity is clamped to the bytes left, since each element needs at least its
                // type byte: a count of 1,000,000 with 50 bytes left pre-sizes to 50.
                ArrayList<Object> array = new ArrayList<>(Math.max(0, Math.min(count, data.bytesLeft())));

                for(int i = 0; i < count; ++i) {
                    Serializable value = readAmfValue(data.readUnsignedByte(), data);
                    if (value != null) {
                        array.add(value);
                    }
                }

                return array;
            case AMF_TYPE_DATE:
                // The double is taken as milliseconds since the epoch, and the 2 bytes after it
                // are skipped.
                Date date = new Date((long) Double.longBitsToDouble(data.readLong()));
                data.skipBytes(AMF_DATE_SIZE);
                return date;
            default:
                return null;
        }
    }

    /**
     * Reads a 4-byte count, then that many key, type and value triples; unlike objects, no end
     * marker is looked for. Capacity is clamped as for strict arrays.
     */
    public static HashMap<String, Object> readEcmaArray(ByteReader data) {
        int count = data.readUnsignedIntToInt();
        HashMap<String, Object> array = new HashMap<>(Math.max(0, Math.min(count, data.bytesLeft())));

        for(int i = 0; i < count; ++i) {
            String key = readAmfString(data);
            int valueType = data.readUnsignedByte();
            Serializable value = readAmfValue(valueType, data);
            if (value != null) {
                array.put(key, value);
            }
        }

        return array;
    }

    /**
     * A 2-byte length, then that many bytes decoded with the platform default charset; the
     * position moves past them.
     */
    public static String readAmfString(ByteReader data) {
        int size = data.readUnsignedShort();
        int start = data.position;
        String value = new String(data.data, start, size);
        data.skipBytes(size);
        return value;
    }

    /**
     * Returns false on every path, so the outcome shows only in the fields. The input must start
     * with a string type code, the name onMetaData, and an ECMA array.
     */
    public boolean parseMetaData(long positionUs, ByteReader data) {
        if (data.readUnsignedByte() != AMF_TYPE_STRING) {
            return false;
        } else if (!KEY_METADATA.equals(this.readAmfString(data))) {
            return false;
        } else if (data.bytesLeft() == 0) {
            return false;
        } else {
            int type = data.readUnsignedByte();
            if (type != AMF_TYPE_ECMA_ARRAY) {
                return false;
            } else {
                Map<String, Object> metaData = readEcmaArray(data);
                Object durationValue = metaData.get(KEY_DURATION);
                if (durationValue instanceof Double) {
                    double duration = (Double)durationValue;
                    if (duration > 0.0) {
                        // Seconds to microseconds: 12.5 becomes 12,500,000.
                        this.durationUs = (long)(duration * 1000000.0);
                    }
                }

                Object keyframes = metaData.get(KEY_KEYFRAMES);
                if (keyframes instanceof Map) {
                    Map<?, ?> keyframesMap = (Map)keyframes;
                    Object positionsObj = keyframesMap.get(KEY_FILE_POSITIONS);
                    Object timesObj = keyframesMap.get(KEY_TIMES);
                    if (positionsObj instanceof List && timesObj instanceof List) {
                        List<?> positions = (List)positionsObj;
                        List<?> times = (List)timesObj;
                        // Table length follows the times list; a missing or non-number entry in
                        // either list empties both tables and returns, so partial tables are never
                        // kept.
                        int length = times.size();
                        this.keyframeTimesUs = new long[length];
                        this.keyframeFilePositions = new long[length];

                        for(int i = 0; i < length; ++i) {
                            Object pos = i < positions.size() ? positions.get(i) : null;
                            Object t = times.get(i);
                            if (!(t instanceof Double) || !(pos instanceof Double)) {
                                this.keyframeTimesUs = new long[0];
                                this.keyframeFilePositions = new long[0];
                                return false;
                            }

                            this.keyframeTimesUs[i] = (long)((Double) t * 1000000.0);
                            // File positions are truncated to whole numbers.
                            this.keyframeFilePositions[i] = ((Double) pos).longValue();
                        }
                    }
                }

                return false;
            }
        }
    }

    public ScriptTagPayloadReader(Object output) {
        super(output);
    }

    private static final int AMF_TYPE_NUMBER = 0;
    private static final int AMF_TYPE_BOOLEAN = 1;
    private static final int AMF_TYPE_STRING = 2;
    private static final int AMF_TYPE_OBJECT = 3;
    private static final int AMF_TYPE_ECMA_ARRAY = 8;
    private static final int AMF_TYPE_END_MARKER = 9;
    private static final int AMF_TYPE_STRICT_ARRAY = 10;
    private static final int AMF_TYPE_DATE = 11;
    private static final int AMF_DATE_SIZE = 2;
    private static final String KEY_DURATION = "duration";
    private static final String KEY_KEYFRAMES = "keyframes";
    private static final String KEY_TIMES = "times";
    private static final String KEY_FILE_POSITIONS = "filepositions";
    private static final String KEY_METADATA = "onMetaData";
}
