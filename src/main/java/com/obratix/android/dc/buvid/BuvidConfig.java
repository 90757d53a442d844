/*
 * Persists key/value pairs in the private SharedPreferences file "config_data" and keeps a buvid
 * history on top of it. putValue and getValue pick the typed accessor from the runtime type of the
 * value or of the default, and every write goes through EditorCompat.apply, which prefers
 * asynchronous apply() and otherwise commits. saveBuvid reads the stored record through loadBuvid,
 * moves its current id into oldBuvid and writes the pair back as one JSON string under the key
 * "buvid".
 */
package com.obratix.android.dc.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obratix.android.buvid.BuvidInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * description: Buvid 本地存储（SharedPreferences "config_data"）
 * <br>
 */
public class BuvidConfig {
    /**
     * 添加value
     * @param context
     * @param key
     * @param value
     */
    public static void putValue(Context context, String key , Object value){
        // Types other than the five handled below are stored as their toString() text, so reading
        // them back needs a String default; a null value throws NullPointerException at that
        // toString call.
        SharedPreferences.Editor        sp      = context.getSharedPreferences("config_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            sp.putString(key, (String) value);
        } else if (value instanceof Integer) {
            sp.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            sp.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            sp.putFloat(key, (Float)value);
        } else if (value instanceof Long) {
            sp.putLong(key, (Long)value);
        } else {
            sp.putString(key, value.toString());
        }
        EditorCompat.apply(sp);
    }

    // Uses Editor.apply() when it can be found, otherwise falls back to commit()
    private static class EditorCompat {
        /**
         * Resolved once, when EditorCompat is first used; null means apply() was not found and
         * every write commits synchronously.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }

            return null;
        }

        /**
         * Any reflection failure, including an exception thrown inside apply() itself, falls
         * through to commit(), so the edit still gets written.
         */
        static void apply(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (InvocationTargetException unused) {
                    // fall through
                } catch (IllegalAccessException unused) {
                    // fall through
                } catch (IllegalArgumentException unused) {
                    // fall through
                }
            }
            editor.commit();
        }
    }

    /**
     * 根据key获取value
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static Object getValue(Context context, String key , Object defValue){
        // The type of defValue selects the getter; a null or unsupported default returns null
        // without reading, and a stored value of a different type than the default makes the typed
        // getter throw ClassCastException.
        SharedPreferences sp = context.getSharedPreferences("config_data", Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return sp.getString(key, (String)defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer)defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean)defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float)defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long)defValue);
        } else{
            return null;
        }
    }
    /**
     * 移除value
     * @param context
     * @param key
     */
    public static void removeValue(Context context, String key){
        SharedPreferences.Editor spEd = context.getSharedPreferences("config_data", Context.MODE_PRIVATE).edit();
        spEd.remove(key);
        EditorCompat.apply(spEd);
    }

    /**
     * Clears a session flag kept in "config_data" (e.g. "onExit", stored when the game was ended by
     * the SDK) at the start of a new session.
     */
    public static void setState(Context context, String key) {
        // Delegates to removeValue, so the key is deleted rather than set to any value.
        removeValue(context, key);
    }

    /**
     * 保存以前buvid,和本次新值
     * @param context
     * @param curValue
     */
    public static void saveBuvid(Context context,String curValue){
        // Example: stored cur "A" and curValue "B" give old "A", cur "B"; with no stored record or
        // an empty stored curBuvid, both fields become curValue. Any failure is swallowed and
        // leaves the previous record in place.
        try{
            BuvidInfo value = new BuvidInfo();
            BuvidInfo oldValue = loadBuvid(context);
            if(null != oldValue){
                if(!TextUtils.isEmpty(oldValue.curBuvid)){
                    value.oldBuvid = oldValue.curBuvid;
                }else{
                    value.oldBuvid = curValue;
                }
            }else{
                value.oldBuvid = curValue;
            }
            value.curBuvid = curValue;
            String jsonStr = toJson(value);
            if(!TextUtils.isEmpty(jsonStr)){
                putValue(context,"buvid",jsonStr);
            }
        }catch (Throwable ignore){

        }
    }

    /**
     * Returns "" for a null record or on a JSON error, which saveBuvid treats as nothing to write.
     */
    private static String toJson(BuvidInfo biliid){
        try{
            JSONObject jsonObject = new JSONObject();
            if(null!= biliid){
                jsonObject.put("oldBuvid",biliid.oldBuvid);
                jsonObject.put("curBuvid",biliid.curBuvid);
            }else{
                return "";
            }
            return jsonObject.toString();
        }catch (Throwable ignore){

        }
        return "";
    }
    /**
     * 加载buiid
     * @param context
     * @return
     */
    public static BuvidInfo loadBuvid(Context context){
        try{
            // An absent key yields "", which JSONObject cannot parse, so a fresh install returns
            // null; a record missing either key also returns null because getString throws.
            String json = (String)getValue(context,"buvid","");
            JSONObject jsonObject = new JSONObject(json);
            BuvidInfo biliid = new BuvidInfo();
            //这里必须要和json的键相同，否则会返回空
            biliid.curBuvid = jsonObject.getString("curBuvid");
            biliid.oldBuvid = jsonObject.getString("oldBuvid");
            return biliid;
        }catch (Throwable ignore){

        }
        return null;
    }
}
