/*
 * Runs ResourceIds.init and then reads every static int of every nested class of ResourceIds; a
 * field still 0 fails the test, which names it as Class.field.
 */
package com.obratix.android.utils;

import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void initResolvesEveryFieldToAResource() throws Exception {
        ResourceIds.init(RuntimeEnvironment.getApplication());
        for (Class<?> nested : ResourceIds.class.getDeclaredClasses()) {
            for (Field field : nested.getDeclaredFields()) {
                assertNotEquals(nested.getSimpleName() + "." + field.getName(), 0, field.getInt(null));
            }
        }
    }
}
