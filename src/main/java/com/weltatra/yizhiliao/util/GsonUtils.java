/*
 * Converts objects to JSON with a default Gson and parses JSON back into objects through
 * buildGson. That parser reads primitive boolean fields from numbers or booleans and skips static,
 * transient and final fields. Every parse method returns null instead of throwing when parsing
 * fails.
 */
package com.weltatra.yizhiliao.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Gson 工具
 */

public class GsonUtils {

    public static String toJson(Object src) {
        Gson gson =new Gson();
        return gson.toJson(src);
    }

    /**
     * Any parse error is logged and printed, then null is returned.
     */
    public static <T> T fromJson3(String json, Class<T> clazz) {

        try {
            Gson gson = buildGson();

            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.logError("log", "gson:"+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson(String json, Type type) {

        try {
            Gson gson = buildGson();

            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson3(json, clazz);
    }

    public static <T> T fromJsonClass(String json, Class<T> clazz) {
        return fromJson3(json, clazz);
    }

    /**
     * The adapter is registered for the primitive boolean type only, so Boolean wrapper fields
     * keep Gson's normal handling.
     */
    public static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(boolean.class, new BooleanDeserializer());

        builder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.FINAL);

        return builder.create();
    }

}

class BooleanDeserializer implements JsonDeserializer {

    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeBoolean(json, typeOfT, context);
    }

    /**
     * A number maps 1 to true and anything else to false, so 0 and 2 both read false; the string
     * "1" parses to 1 and reads true, while "true" fails the int parse and falls back to
     * getAsBoolean.
     */
    public Boolean deserializeBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try{
            int ret = json.getAsInt();
            if(ret == 1){
                return true;
            }else{
                return false;
            }
        }catch (NumberFormatException e){
            return json.getAsBoolean();
        }
    }

}
