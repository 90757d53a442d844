/*
 * Verifies that a user written by UserStore or UserinfoCacheStore is read back whole by a fresh
 * store instance, and that the shared-preferences XML on disk holds none of the plain values.
 */
package com.obratix.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every field the assertions read gets a distinct value, so a dropped or swapped field shows
     * up.
     */
    private static UserParcelable user() {
        UserParcelable user = new UserParcelable();
        user.uid_long = 4242;
        user.username = "player_one";
        user.nickname = "Player";
        user.access_token = "token-abc123";
        user.expire_in = 1_700_000_000_000L;
        user.realname_verified = 1;
        return user;
    }

    /**
     * Reads the raw XML that Android keeps for the SharedPreferences file prefsName, under
     * shared_prefs in the app's data directory.
     */
    private String onDisk(String prefsName) throws Exception {
        File file = new File(context.getApplicationInfo().dataDir, "shared_prefs/" + prefsName + ".xml");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void currentUserIsReadBackByANewStoreAndIsEncryptedOnDisk() throws Exception {
        new UserStore(context).saveUser(user());

        // A new instance, so the values must come from storage and not from the writing instance.
        UserParcelable read = new UserStore(context).getUser();
        assertEquals(4242, read.uid_long);
        assertEquals("player_one", read.username);
        assertEquals("token-abc123", read.access_token);
        assertEquals(1_700_000_000_000L, read.expire_in);
        assertEquals(1, read.realname_verified);
        assertFalse(onDisk("login").contains("token-abc123"));
        assertFalse(onDisk("login").contains("player_one"));
    }

    @Test
    public void cachedUserIsReadBackByANewStoreAndIsEncryptedOnDisk() throws Exception {
        new UserinfoCacheStore(context).saveUser(user());

        // The cache map is keyed by username, so the entry is looked up as player_one.
        UserParcelable read = new UserinfoCacheStore(context).getUserinfoCache().mUserinfoList.get("player_one");
        assertEquals(4242, read.uid_long);
        assertEquals("token-abc123", read.access_token);
        assertFalse(onDisk("userinfoCache").contains("token-abc123"));
    }
}
