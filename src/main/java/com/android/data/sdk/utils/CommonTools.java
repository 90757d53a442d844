/*
 * Stateless reflection and manifest helpers shared by the data SDK. The two reflection methods
 * walk a class and its superclasses up to Object, skipping statics and synthetic fields. They
 * differ in which other fields they skip and in how they treat null values.
 */
package com.android.data.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obratix.android.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Model helpers of the data SDK: field copies, models as request parameters, manifest meta-data.
 */
public class CommonTools {

    /**
     * Created eagerly; it holds no state, so the one instance is shared freely.
     */
    private static final CommonTools instance = new CommonTools();

    public static CommonTools getInstance() {
        return instance;
    }

    /**
     * Copies every instance field that source's class (and its superclasses) declares and target also has, e.g. a
     * DataParamsModel's fields into a DataUpModel.
     */
    public void copyParentObject(Object target, Object source) {
        // Only classes that target is an instance of are copied. A DataParamsModel copied into a
        // DataUpModel sets uid, server_id, app_id and merchant_id, while the target's own fields
        // are left alone.
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(target)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Null values are copied too, so a target field is overwritten with null when
                    // the source field is empty.
                    field.set(target, field.get(source));
                } catch (IllegalAccessException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
    }

    /**
     * Every instance field of the model that is not null, by field name.
     */
    public Map<String, Object> params2BodyMap(Object model) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Subclass fields are read before superclass ones, and containsKey keeps the first, so a
        // subclass field shadows a same-named superclass field.
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Transient fields are left out of the body; final fields are sent, unlike in
                // copyParentObject.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    // A primitive field is boxed and never null, so it is always included.
                    if (null != value && !map.containsKey(field.getName())) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        return map;
    }

    /**
     * A meta-data value of the application's manifest entry, null when there is none.
     */
    public Object readApplicationMeta(Context context, String key) {
        // A missing package, missing meta-data or any exception gives null, so callers must handle
        // null.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.get(key);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return null;
    }
}
