/*
 * Checks BuvidStorage after two kinds of writes. BuvidInitializer.init reads environment.pub from
 * the public Documents directory and stores its buvid2 as the id. Saving a new id must keep the
 * previous one as oldBuvid.
 */
package com.obratix.android.buvid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuvidInitializerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initStoresTheEnvironmentFileIdAndStorageReadsItBack() throws Exception {
        // Marks external storage as mounted so the public directory can be read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the environment file is read once per process: let this test's file be read
        Field loaded = BuvidCache.class.getDeclaredField("initialized");
        loaded.setAccessible(true);
        ((AtomicBoolean) loaded.get(null)).set(false);
        byte[] content = "{\"buvid\":\"XY1234\",\"buvid2\":\"XU5678\"}".getBytes("UTF-8");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "environment.pub"));
        // The file is CodingProtocol.checksum of the content followed by the content itself.
        out.write(CodingProtocol.checksum(content));
        out.write(content);
        out.close();

        BuvidInitializer.init(context);

        BuvidInfo info = BuvidStorage.loadBuvid(context);
        // buvid2's value, not buvid's, ends up as both curBuvid and buvid.
        assertEquals("XU5678", info.curBuvid);
        assertEquals("XU5678", info.buvid);
    }

    @Test
    public void aNewIdKeepsThePreviousOneAsOld() {
        // Two saves in order: the second moves the first into oldBuvid.
        BuvidStorage.saveBuvid(context, "XX-first");
        BuvidStorage.saveBuvid(context, "XX-second");

        BuvidInfo info = BuvidStorage.loadBuvid(context);
        assertEquals("XX-first", info.oldBuvid);
        assertEquals("XX-second", info.curBuvid);
    }
}
