/*
 * Persists a device identifier pair and per-user agreement flags as entries in the private
 * SharedPreferences file "config_data". saveValue, getValue, removeValue and hasValue wrap that
 * file, and the other methods build on them. The identifier is stored as a JSON object with
 * curBuvid and oldBuvid. Agreement tags are kept as a JSON map from uid to tag, and a second uid
 * record is kept as a comma-joined string. Writes go through EditorApplier, which prefers the
 * asynchronous apply and falls back to commit. Most public methods catch every Throwable, so
 * failures show up only as empty strings, false or a skipped write.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obratix.android.utils.SdkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * buvid存储
 */

public class BuvidStorage {

    /**
     * The runtime type of value picks the typed setter. Any other type, such as Double, is stored
     * as its toString() string and must later be read back with a String default. A null value
     * falls through to value.toString() and throws NullPointerException to the caller.
     */
    public static void saveValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        EditorApplier.apply(editor);
    }

    /**
     * The type of defaultObject picks the typed getter, and that default is returned when the key
     * is absent; for example, getValue(ctx, "buvid", "") yields the stored string or "". A default
     * of any other type, or null, returns null without reading. Reading a key stored with a
     * different type throws ClassCastException from SharedPreferences, which is not caught here.
     */
    public static Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("config_data", Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorApplier.apply(editor);
    }

    /**
     * True when the key exists at all, whatever its stored type or value.
     */
    public static boolean hasValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config_data", Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * Keeps one step of history: oldBuvid becomes the previously stored non-empty curBuvid,
     * otherwise the new value itself. Example: with cur "A" stored, saveBuvid("B") stores old "A"
     * and cur "B". On a first save of "A", both fields are "A".
     */
    public static void saveBuvid(Context context, String buvid) {
        try {
            BuvidInfo buvidInfo = new BuvidInfo();
            // hasValue is checked first because loadBuvid falls back to BuvidCache and
            // BuvidManager when nothing is stored. Without this check, a first save would take its
            // old value from those sources.
            BuvidInfo old = hasValue(context, "buvid") ? loadBuvid(context) : null;
            if (null != old) {
                if (!TextUtils.isEmpty(old.curBuvid)) {
                    buvidInfo.oldBuvid = old.curBuvid;
                } else {
                    buvidInfo.oldBuvid = buvid;
                }
            } else {
                buvidInfo.oldBuvid = buvid;
            }
            buvidInfo.curBuvid = buvid;
            String buvidStr = buvidToJson(buvidInfo);
            // buvidToJson returns "" on failure, so the write is skipped and an existing record is
            // not overwritten with an empty string.
            if (!TextUtils.isEmpty(buvidStr)) {
                saveValue(context, "buvid", buvidStr);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Serializes only oldBuvid and curBuvid; the buvid field is not stored and is rebuilt from
     * curBuvid by loadBuvid. Returns "" for null input or any JSON error.
     */
    private static String buvidToJson(BuvidInfo buvidInfo) {
        try {
            JSONObject json = new JSONObject();
            if (null == buvidInfo) {
                return "";
            }
            json.put("oldBuvid", buvidInfo.oldBuvid);
            json.put("curBuvid", buvidInfo.curBuvid);
            return json.toString();
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Tries three sources in order: the stored JSON under "buvid", then BuvidCache.getBuvid(),
     * then BuvidManager's value for this context; the first non-empty one wins. A fallback value
     * fills curBuvid, oldBuvid and buvid alike and is not written back.
     */
    public static BuvidInfo loadBuvid(Context context) {
        BuvidInfo buvidInfo = new BuvidInfo();
        try {
            String buvid = (String) getValue(context, "buvid", "");
            if (TextUtils.isEmpty(buvid)) {
                buvid = BuvidCache.getBuvid();
                if (!TextUtils.isEmpty(buvid)) {
                    buvidInfo = new BuvidInfo();
                    buvidInfo.curBuvid = buvid;
                    buvidInfo.oldBuvid = buvid;
                    buvidInfo.buvid = buvid;
                    return buvidInfo;
                }
                buvid = BuvidManager.getInstance().getBuvid(context);
                if (!TextUtils.isEmpty(buvid)) {
                    buvidInfo = new BuvidInfo();
                    buvidInfo.curBuvid = buvid;
                    buvidInfo.oldBuvid = buvid;
                    buvidInfo.buvid = buvid;
                    return buvidInfo;
                }
            }
            // Reached with either the stored JSON or, when all three sources are empty, with "".
            // An empty string makes the JSONObject constructor throw, so the catch returns the
            // fresh BuvidInfo with no field set here.
            JSONObject jsonObject = new JSONObject(buvid);
            buvidInfo.curBuvid = jsonObject.optString("curBuvid");
            buvidInfo.oldBuvid = jsonObject.optString("oldBuvid");
            // For stored records, buvid mirrors curBuvid, and optString turns missing keys into
            // "".
            buvidInfo.buvid = buvidInfo.curBuvid;
        } catch (Throwable e) {
        }
        return buvidInfo;
    }

    /**
     * Read-modify-write of the uid-to-tag JSON map under "uid_agreement_version": the map is
     * parsed, the uid's entry is added or overwritten, and the whole map is written back. An empty
     * uid or tag is ignored.
     */
    public static void saveAgreement(Context context, String uid, String agreementTag) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(agreementTag)) {
            return;
        }
        try {
            Map<String, String> map = SdkUtils.jsonToMap(getAgreementString(context));
            if (null == map) {
                map = new HashMap<String, String>();
            }
            map.put(uid, agreementTag);
            saveValue(context, "uid_agreement_version", SdkUtils.mapToJson(map));
        } catch (Throwable e) {
        }
    }

    /**
     * Same read-modify-write as saveAgreement but on "uid_agreement_version_v1", the key that
     * getAgreement, hasOtherAgreement, isSingleAgreement and removeAgreement read.
     */
    public static void saveAgreementV1(Context context, String uid, String agreementTag) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(agreementTag)) {
            return;
        }
        try {
            Map<String, String> map = SdkUtils.jsonToMap(getAgreementStringV1(context));
            if (null == map) {
                map = new HashMap<String, String>();
            }
            map.put(uid, agreementTag);
            saveValue(context, "uid_agreement_version_v1", SdkUtils.mapToJson(map));
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the uid's tag from the _v1 map. It returns "" when the uid is empty or absent, or
     * when the map is null, since containsKey then throws into the catch.
     */
    public static String getAgreement(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        try {
            Map<String, String> map = SdkUtils.jsonToMap(getAgreementStringV1(context));
            if (!map.containsKey(uid)) {
                return "";
            } else {
                String agreementTag = map.get(uid);
                return agreementTag;
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * getAgreementString, getAgreementStringV1 and getAgreementStringV11 each return the raw
     * string under their own key. Each returns "" when the key is absent or when the stored entry
     * is not a String, because the ClassCastException is caught.
     */
    private static String getAgreementString(Context context) {
        try {
            String map = (String) BuvidStorage.getValue(context, "uid_agreement_version", "");
            return map;
        } catch (Throwable e) {
        }
        return "";
    }

    private static String getAgreementStringV1(Context context) {
        try {
            String map = (String) BuvidStorage.getValue(context, "uid_agreement_version_v1", "");
            return map;
        } catch (Throwable e) {
        }
        return "";
    }

    private static String getAgreementStringV11(Context context) {
        try {
            String s = (String) BuvidStorage.getValue(context, "uids_agreement_version_v11", "");
            return s;
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * 第一次弹用户协议
     */
    public static void setInitialAgreementTag(Context context) {
        try {
            // Only the presence of this key matters to hasInitialAgreementTag; the "1" value is
            // never compared.
            BuvidStorage.saveValue(context, "initial_agreement_tag", "1");
        } catch (Throwable e) {
        }
    }

    /**
     * 是否已经弹用户协议弹框
     */
    public static boolean hasInitialAgreementTag(Context context) {
        try {
            boolean has = BuvidStorage.hasValue(context, "initial_agreement_tag");
            return has;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 标记wiki用户协议
     */
    public static void setWikiAgreementTag(Context context) {
        try {
            // Stored as the string "1", so getWikiAgreementTag returns "1" once this has run and
            // "" before.
            BuvidStorage.saveValue(context, "uid_agreement_version_wiki", "1");
        } catch (Throwable e) {
        }
    }

    /**
     * 获取wiki用户协议标记
     */
    public static String getWikiAgreementTag(Context context) {
        try {
            String agreement = (String) BuvidStorage.getValue(context, "uid_agreement_version_wiki", "");
            return agreement;
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * 是否有其他用户同意过協議
     */
    public static boolean hasOtherAgreement(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        try {
            Map<String, String> agreementMap = SdkUtils.jsonToMap(getAgreementStringV1(context));
            // True only when the map has at least two entries and none is for this uid. Example:
            // {a, b} with uid c gives true, while {a} with uid c gives false because the size test
            // fails. A null map throws and yields false.
            if (agreementMap.size() > 1 && !agreementMap.containsKey(uid)) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isSingleAgreement(Context context) {
        try {
            Map<String, String> agreementMap = SdkUtils.jsonToMap(getAgreementStringV1(context));
            // Only exactly one entry counts. An empty map, two or more entries, or a null map all
            // give false.
            if (agreementMap.size()==1) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static void removeAgreement(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        try {
            Map<String, String> map = SdkUtils.jsonToMap(getAgreementStringV1(context));
            if (map.containsKey(uid)) {
                map.remove(uid);
            }
            // The map is written back even when the uid was absent, re-serialized through
            // mapToJson.
            saveValue(context, "uid_agreement_version_v1", SdkUtils.mapToJson(map));
        } catch (Throwable e) {
        }
    }

    public static void addUidAgreement(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        try {
            ArrayList<String> arr = splitUids(getAgreementStringV11(context));
            if (null == arr) {
                arr = new ArrayList<>();
            }
            // Appends without a duplicate check, so adding the same uid twice stores it twice. The
            // first uid ever added stays at index 0, which hasOtherUidV11 compares against.
            arr.add(uid);
            saveValue(context, "uids_agreement_version_v11", joinUids(arr));
        } catch (Throwable e) {
        }
    }

    public static boolean hasOtherUidV11(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        try {
            ArrayList<String> arr = splitUids(getAgreementStringV11(context));
            if (null != arr && arr.size() > 0) {
                // Compares only against the first stored uid. Example: with "u1,u2" stored, uid
                // "u2" gives true and uid "u1" gives false. An empty record gives false.
                if (!TextUtils.equals(uid, arr.get(0))) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    private static String joinUids(ArrayList<String> arr) {
        try {
            if (null == arr) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = arr.iterator();
            while (iterator.hasNext()) {
                String uid = iterator.next();
                sb.append(uid);
                sb.append(",");
            }
            // Each uid is followed by a comma and the last character is cut, so ["a","b"] builds
            // "a,b," and returns "a,b". For an empty list the end index is -1, substring throws,
            // and the catch returns "".
            return sb.toString().substring(0, sb.toString().length() - 1);
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Never returns null. Empty input gives an empty list, input without commas gives a
     * one-element list, and "a,b" gives [a, b]. String.split drops trailing empty pieces, so
     * "a,b," also gives [a, b].
     */
    private static ArrayList<String> splitUids(String ids) {
        ArrayList<String> uids = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(ids)) {
                return uids;
            } else if (!ids.contains(",")) {
                uids.add(ids);
                return uids;
            } else {
                if (ids.contains(",")) {
                    String[] strArr = ids.split(",");
                    for (int i = 0; i < strArr.length; i++) {
                        uids.add(strArr[i]);
                    }
                }
            }
        } catch (Throwable e) {
        }
        return uids;
    }

    private static class EditorApplier {
        /**
         * Looked up once, when EditorApplier is first used. A null result means Editor has no
         * apply method, and every write then goes through commit.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // fall through 可能不存在SharedPreferences.Editor.apply方法
            }
            return null;
        }

        /**
         * apply queues the disk write asynchronously, while commit writes synchronously on the
         * calling thread. commit also runs when the reflective invoke throws one of the three
         * caught exceptions.
         */
        static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {

            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
