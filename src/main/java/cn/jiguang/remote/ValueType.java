/*
 * Type tags that a PreferenceBundle stores in place of a value it does not have, with one shared
 * instance per type. Number 0 means no type, and 1 to 6 stand for String, Integer, Boolean, Long,
 * Float and string set. The same numbers are the type codes of the bundle's parcel format.
 * fromType turns a parceled number back into the shared instance, which keeps tags comparable by
 * identity. typeOf goes the other way, from any stored value to its tag.
 */
package cn.jiguang.remote;

import java.io.Serializable;
import java.util.HashSet;

final class ValueType implements Serializable {
    /**
     * Index 0 is the message for an unknown type number; the other indices label the tags in
     * toString.
     */
    private static final String[] names;
    static ValueType typeBoolean;
    static ValueType typeFloat;
    static ValueType typeInteger;
    static ValueType typeLong;
    static ValueType typeNull;
    static ValueType typeString;
    static ValueType typeStringSet;
    /**
     * 0 to 6 for the shared instances, read directly by PreferenceBundle's switches and parcel
     * code.
     */
    int type;

    static {
        String[] decoded = new String[8];
        decoded[0] = ValueType.decode("");
        decoded[1] = ValueType.decode("");
        decoded[2] = ValueType.decode("");
        decoded[3] = ValueType.decode("");
        decoded[4] = ValueType.decode("");
        decoded[5] = ValueType.decode("");
        decoded[6] = ValueType.decode("");
        decoded[7] = ValueType.decode("");
        names = decoded;
        ValueType.typeString = new ValueType(1);
        ValueType.typeInteger = new ValueType(2);
        ValueType.typeBoolean = new ValueType(3);
        ValueType.typeLong = new ValueType(4);
        ValueType.typeFloat = new ValueType(5);
        ValueType.typeStringSet = new ValueType(6);
        ValueType.typeNull = new ValueType(0);
    }

    // Reverses the rolling five-key XOR applied to embedded strings.
    private static String decode(String encoded) {
        // Keys repeat by position mod 5; an empty input returns at once because the do-while body
        // would otherwise run on an empty array.
        char[] chars = encoded.toCharArray();
        if(chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch(index % 5) {
                case 0: {
                    key = 93;
                    break;
                }
                case 1: {
                    key = 42;
                    break;
                }
                case 2: {
                    key = 53;
                    break;
                }
                case 3: {
                    key = 11;
                    break;
                }
                default: {
                    key = 82;
                    break;
                }
            }

            chars[index] = ((char)(chars[index] ^ key));
            index++;
        } while(chars.length > index);

        return new String(chars).intern();
    }

    /**
     * Private, so other classes obtain tags only through the constants, fromType or typeOf.
     */
    private ValueType(int type) {
        super();
        this.type = type;
    }

    /**
     * Throws IllegalArgumentException for any number outside 0 to 6, which aborts reading a parcel
     * that carries one.
     */
    public static ValueType fromType(int type) {
        switch(type) {
            case 0: {
                return ValueType.typeNull;
            }
            case 1: {
                return ValueType.typeString;
            }
            case 2: {
                return ValueType.typeInteger;
            }
            case 3: {
                return ValueType.typeBoolean;
            }
            case 4: {
                return ValueType.typeLong;
            }
            case 5: {
                return ValueType.typeFloat;
            }
            case 6: {
                return ValueType.typeStringSet;
            }
            default: {
                throw new IllegalArgumentException(ValueType.names[0]);
            }
        }
    }

    // Maps a stored value to the tag of its type; tags map to themselves.
    static ValueType typeOf(Serializable value) {
        if(value instanceof String) {
            return ValueType.typeString;
        }
        if(value instanceof Integer) {
            return ValueType.typeInteger;
        }
        if(value instanceof Boolean) {
            return ValueType.typeBoolean;
        }
        if(value instanceof Long) {
            return ValueType.typeLong;
        }
        if(value instanceof Float) {
            return ValueType.typeFloat;
        }
        if(value instanceof HashSet) {
            return ValueType.typeStringSet;
        }
        if(value instanceof ValueType) {
            return (ValueType) value;
        }
        // Null and any other type, such as a Double, map to typeNull.
        return ValueType.typeNull;
    }

    @Override
    public final String toString() {
        // Each number from 0 to 6 has its own label from names; any other number falls back to
        // Object's text.
        switch(this.type) {
            case 0: {
                return ValueType.names[6];
            }
            case 1: {
                return ValueType.names[1];
            }
            case 2: {
                return ValueType.names[5];
            }
            case 3: {
                return ValueType.names[7];
            }
            case 4: {
                return ValueType.names[4];
            }
            case 5: {
                return ValueType.names[3];
            }
            case 6: {
                return ValueType.names[2];
            }
        }

        return super.toString();
    }
}
