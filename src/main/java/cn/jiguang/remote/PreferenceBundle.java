/*
 * Holds a map from preference key to either a concrete value (String, Integer, Boolean, Long,
 * Float or a HashSet of strings) or a shared ValueType tag that records only the type of a value
 * the bundle does not have. readFrom fills keys from SharedPreferences, and saveTo writes concrete
 * values back and removes tagged keys. toTypeTags, updateFrom and copyFrom move values and tags
 * between bundles by key. The bundle is Parcelable so it can cross the binder calls of RemoteProxy
 * and RemoteStub. writeToParcel and the Parcel constructor share one format of a count followed by
 * key, type code and payload per entry, where the codes equal the ValueType numbers. The map is a
 * ConcurrentHashMap, so the loops below may replace the value of the key they are visiting while
 * they iterate.
 */
package cn.jiguang.remote;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreferenceBundle implements Parcelable {
    /**
     * Filled in the static block: index 1 serves as the log tag and the toString prefix, and index
     * 0 as the message logged for a null key.
     */
    private static final String[] strings;
    /**
     * Factory that RemoteProxy and RemoteStub call to read a bundle argument or reply back out of
     * a Parcel.
     */
    public static final Parcelable.Creator<PreferenceBundle> CREATOR;
    /**
     * Every value is a concrete preference value or a ValueType tag; a ConcurrentHashMap cannot
     * hold null values, which is why null inputs are turned into tags throughout.
     */
    private ConcurrentHashMap<String, Serializable> values;

    /**
     * Sets key to the string set held in preferences, else to fallback, else to the string-set
     * tag, so the key always ends up with some value; readFrom passes a null fallback when it knew
     * only a tag.
     */
    private void loadStringSet(SharedPreferences preferences, String key, HashSet fallback) {
        HashSet<String> stored = PreferenceBundle.readStringSet(preferences, key);
        if(stored != null) {
            this.values.put(key, stored);
        }
        else if(fallback != null) {
            this.values.put(key, fallback);
        }
        else {
            this.values.put(key, ValueType.typeStringSet);
        }
    }

    /**
     * Only logs a null key; it neither throws nor returns early, so callers go on with the key as
     * given.
     */
    private static void checkKey(String key) {
        if(key == null) {
            cn.jiguang.log.Logger.i(PreferenceBundle.strings[1], PreferenceBundle.strings[0]);
        }
    }

    /**
     * Yields null both for an absent key and for a tag; the cast is unchecked, so a T that differs
     * from the stored type fails with ClassCastException only where the caller uses the result.
     */
    private <T extends Serializable> T getValue(String key) {
        T result;
        PreferenceBundle.checkKey(key);
        Serializable value = this.values.get(key);
        if((value == null) || (value instanceof ValueType)) {
            result = null;
        }
        else {
            result = (T) value;
        }

        return result;
    }

    /**
     * Replaces every value with ValueType.typeOf of it: for example 5 becomes typeInteger, a tag
     * stays itself and an unsupported Serializable becomes typeNull, leaving only key names and
     * types.
     */
    public final PreferenceBundle toTypeTags() {
        Iterator<Map.Entry<String, Serializable>> iterator = this.values.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Serializable> entry = iterator.next();
            String key = entry.getKey();
            Serializable value = entry.getValue();
            this.values.put(key, ValueType.typeOf(value));
        }

        return this;
    }

    /**
     * Visits only keys already in the bundle. When preferences hold the key, a concrete value
     * serves as both type and default for the matching getter, while a tag's number picks the
     * getter and supplies a zero, false or empty default. When preferences lack the key, a
     * concrete value is reduced to its tag.
     */
    public final PreferenceBundle readFrom(SharedPreferences preferences) {
        Iterator<Map.Entry<String, Serializable>> iterator = this.values.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Serializable> entry = iterator.next();
            String key = entry.getKey();
            Serializable value = entry.getValue();
            if(preferences.contains(key)) {
                if((value instanceof String)) {
                    this.values.put(key, preferences.getString(key, ((String)value)));
                }
                else if((value instanceof Integer)) {
                    this.values.put(key, Integer.valueOf(preferences.getInt(key, ((Integer)value).intValue())));
                }
                else if((value instanceof Boolean)) {
                    this.values.put(key, Boolean.valueOf(preferences.getBoolean(key, ((Boolean)value).booleanValue())));
                }
                else if((value instanceof Long)) {
                    this.values.put(key, Long.valueOf(preferences.getLong(key, ((Long)value).longValue())));
                }
                else if((value instanceof Float)) {
                    this.values.put(key, Float.valueOf(preferences.getFloat(key, ((Float)value).floatValue())));
                }
                else if((value instanceof HashSet)) {
                    // The existing set is passed as fallback, so it is kept if the stored value
                    // cannot be read as a set.
                    this.loadStringSet(preferences, key, (((HashSet)value)));
                }
                else {
                    // Values of any other Serializable type are left untouched.
                    if(!(value instanceof ValueType)) {
                        continue;
                    }

                    // Tag numbers follow ValueType.fromType: 0 is typeNull and 1 to 6 are the six
                    // preference types.
                    switch(((ValueType)value).type) {
                        // typeNull carries no type, so a string is tried first and a string set
                        // second; getString throws ClassCastException when the stored value is of
                        // another type.
                        case 0: {
                            String stored;
                            try {
                                stored = preferences.getString(key, null);
                            }
                            catch(ClassCastException e) {
                                stored = null;
                            }
                            if(stored != null) {
                                this.values.put(key, stored);
                            }
                            else {
                                this.loadStringSet(preferences, key, null);
                            }

                            continue;
                        }
                        case 1: {
                            this.values.put(key, preferences.getString(key, ""));
                            continue;
                        }
                        case 2: {
                            this.values.put(key, Integer.valueOf(preferences.getInt(key, 0)));
                            continue;
                        }
                        case 3: {
                            this.values.put(key, Boolean.valueOf(preferences.getBoolean(key, false)));
                            continue;
                        }
                        case 4: {
                            this.values.put(key, Long.valueOf(preferences.getLong(key, 0)));
                            continue;
                        }
                        case 5: {
                            this.values.put(key, Float.valueOf(preferences.getFloat(key, 0)));
                            continue;
                        }
                        case 6: {
                            this.loadStringSet(preferences, key, null);
                            continue;
                        }
                    }
                }
            }
            else if((value instanceof String)) {
                this.values.put(key, ValueType.typeString);
            }
            else if((value instanceof Integer)) {
                this.values.put(key, ValueType.typeInteger);
            }
            else if((value instanceof Boolean)) {
                this.values.put(key, ValueType.typeBoolean);
            }
            else if((value instanceof Long)) {
                this.values.put(key, ValueType.typeLong);
            }
            else if((value instanceof Float)) {
                this.values.put(key, ValueType.typeFloat);
            }
            else if((value instanceof HashSet)) {
                this.values.put(key, ValueType.typeStringSet);
            }
        }

        return this;
    }

    /**
     * For each key this bundle already has, takes other's entry (tag or value) when present, and
     * otherwise falls back to the tag of its own value; keys found only in other are ignored, and
     * a null other changes nothing. Example: this {a:1, b:"x"} with other {a:2} gives {a:2,
     * b:typeString}.
     */
    public final PreferenceBundle updateFrom(PreferenceBundle other) {
        if((other != null) && (other.values != null)) {
            Iterator<Map.Entry<String, Serializable>> iterator = this.values.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Serializable> entry = iterator.next();
                String key = entry.getKey();
                Serializable otherValue = other.values.get(key);
                if(otherValue != null) {
                    this.values.put(key, otherValue);
                }
                else {
                    this.values.put(key, ValueType.typeOf(entry.getValue()));
                }
            }
        }

        return this;
    }

    /**
     * Copies other's concrete values into this bundle, adding new keys as well. Other's tags are
     * skipped, and when removeTyped is true they also delete that key here. Example: this {a:1},
     * other {a:typeInteger, b:2} gives {b:2} with removeTyped true and {a:1, b:2} with false.
     */
    public final PreferenceBundle copyFrom(PreferenceBundle other, boolean removeTyped) {
        if(other != null) {
            Iterator<Map.Entry<String, Serializable>> iterator = other.values.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Serializable> entry = iterator.next();
                String key = entry.getKey();
                Serializable value = entry.getValue();
                if((value instanceof ValueType)) {
                    if(removeTyped) {
                        this.values.remove(key);
                    }

                    continue;
                }

                this.values.put(key, value);
            }
        }

        return this;
    }

    public final PreferenceBundle putInt(String key, int value) {
        PreferenceBundle.checkKey(key);
        this.values.put(key, Integer.valueOf(value));
        return this;
    }

    public final PreferenceBundle putLong(String key, long value) {
        PreferenceBundle.checkKey(key);
        this.values.put(key, Long.valueOf(value));
        return this;
    }

    /**
     * A null string is stored as the string tag, so saveTo removes the key instead of writing
     * null.
     */
    public final PreferenceBundle putString(String key, String value) {
        PreferenceBundle.checkKey(key);
        if(value != null) {
            this.values.put(key, value);
        }
        else {
            this.values.put(key, ValueType.typeString);
        }

        return this;
    }

    static {
        String[] decoded = new String[2];
        decoded[0] = PreferenceBundle.decode("");
        decoded[1] = PreferenceBundle.decode("");
        strings = decoded;
        CREATOR = new PreferenceBundleCreator();
    }

    // Reverses the rolling five-key XOR applied to embedded strings.
    private static String decode(String encoded) {
        // Each char is XORed with the key for its position mod 5, so position 5 reuses the first
        // key; the empty check is needed because the do-while body would otherwise run once on an
        // empty array.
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
                    key = 18;
                    break;
                }
                case 2: {
                    key = 72;
                    break;
                }
                case 3: {
                    key = 74;
                    break;
                }
                default: {
                    key = 65;
                    break;
                }
            }

            chars[index] = ((char)(chars[index] ^ key));
            index++;
        } while(chars.length > index);

        return new String(chars).intern();
    }

    public PreferenceBundle() {
        super();
        this.values = new ConcurrentHashMap<>(5);
    }

    /**
     * Reads the format that writeToParcel produces. Code 0 carries a tag number for
     * ValueType.fromType, which throws IllegalArgumentException for a number outside 0 to 6.
     */
    protected PreferenceBundle(Parcel parcel) {
        super();
        int count = parcel.readInt();
        this.values = new ConcurrentHashMap<>(count);
        int index;
        for(index = 0; index < count; ++index) {
            String key = parcel.readString();
            // An unknown code stores nothing for that key and reads no payload.
            switch(parcel.readInt()) {
                case 0: {
                    this.values.put(key, ValueType.fromType(parcel.readInt()));
                    break;
                }
                case 1: {
                    this.values.put(key, parcel.readString());
                    break;
                }
                case 2: {
                    this.values.put(key, Integer.valueOf(parcel.readInt()));
                    break;
                }
                case 3: {
                    this.values.put(key, Boolean.valueOf(parcel.readByte() != 0));
                    break;
                }
                case 4: {
                    this.values.put(key, Long.valueOf(parcel.readLong()));
                    break;
                }
                case 5: {
                    this.values.put(key, Float.valueOf(parcel.readFloat()));
                    break;
                }
                case 6: {
                    // The length comes first because readStringArray fills an array whose size the
                    // caller supplies.
                    String[] items = new String[parcel.readInt()];
                    parcel.readStringArray(items);
                    // Duplicate strings in the array collapse into one set element.
                    this.values.put(key, new HashSet<>(Arrays.asList(items)));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public PreferenceBundle(PreferenceBundle other) {
        super();
        // The map is new, but value objects such as string sets are the same instances in both
        // bundles.
        this.values = new ConcurrentHashMap<>(other.values);
    }

    /**
     * Writes each concrete value with the matching editor call and removes each tagged key, then
     * calls apply, which commits asynchronously. Values of any other Serializable type are not
     * written. Returns false only for null preferences.
     */
    public final boolean saveTo(SharedPreferences preferences, boolean unused) {
        if(preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        Iterator<Map.Entry<String, Serializable>> iterator = this.values.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Serializable> entry = iterator.next();
            String key = entry.getKey();
            Serializable value = entry.getValue();
            if((value instanceof String)) {
                editor.putString(key, ((String)value));
            }
            else if((value instanceof Integer)) {
                editor.putInt(key, ((Integer)value).intValue());
            }
            else if((value instanceof Boolean)) {
                editor.putBoolean(key, ((Boolean)value).booleanValue());
            }
            else if((value instanceof Long)) {
                editor.putLong(key, ((Long)value).longValue());
            }
            else if((value instanceof Float)) {
                editor.putFloat(key, ((Float)value).floatValue());
            }
            else if((value instanceof HashSet)) {
                // SharedPreferences supports string sets only from Honeycomb on; on older versions
                // the set is not written.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        editor.putStringSet(key, ((HashSet<String>)value));
                    }
                    catch(ClassCastException e) {
                    }
                }
            }
            else if((value instanceof ValueType)) {
                editor.remove(key);
            }
        }

        editor.apply();
        return true;
    }

    /**
     * A null value becomes typeNull. A non-preference Serializable stays usable within this
     * bundle, but saveTo does not write it and a parcel carries it only as the typeNull tag.
     */
    public final <T extends Serializable> PreferenceBundle putSerializable(String key, T value) {
        PreferenceBundle.checkKey(key);
        if(value != null) {
            this.values.put(key, value);
        }
        else {
            this.values.put(key, ValueType.typeNull);
        }

        return this;
    }

    /**
     * Returns null on versions before Honeycomb, when the key is absent, or when the stored value
     * is not a set. A HashSet from preferences is returned as that same instance; any other Set is
     * copied, and a non-String item ends the copy with the items gathered so far.
     */
    @TargetApi(value=Build.VERSION_CODES.HONEYCOMB) private static HashSet<String> readStringSet(SharedPreferences preferences, String key) {
        HashSet<String> result = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> stored;
            try {
                stored = preferences.getStringSet(key, null);
            }
            catch(ClassCastException e) {
                return null;
            }

            if(stored != null) {
                if((stored instanceof HashSet)) {
                    result = ((HashSet<String>)stored);
                }
                else {
                    result = new HashSet<>();
                    try {
                        Iterator iterator = stored.iterator();
                        while(iterator.hasNext()) {
                            Object item = iterator.next();
                            result.add(((String)item));
                        }
                    }
                    catch(ClassCastException e) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * Absent keys and tags both yield defaultValue; for example, a key holding typeLong with
     * default 0L returns 0L.
     */
    public final <T extends Serializable> T getOrDefault(String key, T defaultValue) {
        T value = this.getValue(key);
        if(value == null) {
            return defaultValue;
        }

        return value;
    }

    /**
     * True when no value is a tag, which includes an empty bundle; after readFrom, false means
     * some key was missing from preferences or could not be read.
     */
    public final boolean isResolved() {
        Iterator<Map.Entry<String, Serializable>> iterator = this.values.entrySet().iterator();
        while(iterator.hasNext()) {
            if((iterator.next().getValue() instanceof ValueType)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the maps entry by entry; tags match only as the same instance, which holds for
        // the shared ValueType constants.
        return other instanceof PreferenceBundle ? this.values.equals(((PreferenceBundle)other).values) : false;
    }

    @Override
    public String toString() {
        return new StringBuilder(PreferenceBundle.strings[1]).append(this.values).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.values.size());
        Iterator<Map.Entry<String, Serializable>> iterator = this.values.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Serializable> entry = iterator.next();
            parcel.writeString(entry.getKey());
            Serializable value = entry.getValue();
            if((value instanceof String)) {
                parcel.writeInt(1);
                parcel.writeString(((String)value));
            }
            else if((value instanceof Integer)) {
                parcel.writeInt(2);
                parcel.writeInt(((Integer)value).intValue());
            }
            else if((value instanceof Boolean)) {
                int flag = ((Boolean)value).booleanValue() ? 1 : 0;
                parcel.writeInt(3);
                parcel.writeByte(((byte)flag));
            }
            else if((value instanceof Long)) {
                parcel.writeInt(4);
                parcel.writeLong(((Long)value).longValue());
            }
            else if((value instanceof Float)) {
                parcel.writeInt(5);
                parcel.writeFloat(((Float)value).floatValue());
            }
            else if((value instanceof HashSet)) {
                try {
                    // toArray runs before anything is written for this entry, so if a non-String
                    // item makes it throw, the catch can still write a complete string-set tag.
                    String[] items = ((HashSet<?>)value).toArray(new String[0]);
                    parcel.writeInt(6);
                    parcel.writeInt(items.length);
                    parcel.writeStringArray(items);
                }
                catch(ClassCastException | ArrayStoreException e) {
                    parcel.writeInt(0);
                    parcel.writeInt(ValueType.typeStringSet.type);
                }
            }
            else {
                parcel.writeInt(0);
                parcel.writeInt(ValueType.typeOf(value).type);
            }
        }
    }
}
