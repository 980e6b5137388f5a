/*
 * Robolectric tests of PreferenceBundle's typed values and tags, its SharedPreferences reads and
 * writes, its Parcel round trips, and RemoteStub's choice between handing back the stub itself and
 * a proxy. Each test starts from an emptied remote_test preferences file, except the example,
 * which uses its own files.
 */
package cn.jiguang.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import cn.jiguang.remote.example.PreferenceRemoteExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs L7 and L8: the typed preference bundle and its Binder interface. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLibraryTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("remote_test", Context.MODE_PRIVATE);
        // commit, not apply, so the file is already empty when the test body runs.
        prefs.edit().clear().commit();
    }

    @Test
    public void exampleFetchesAndPushesInProcessAndThroughTheProxy() throws Exception {
        PreferenceBundle[] fetched = PreferenceRemoteExample.run(context);

        // Index 0 is the in-process result; index 1 is the one fetched through the proxy.
        assertEquals("Sinta", fetched[0].getOrDefault("name", ""));
        assertEquals(Integer.valueOf(60), fetched[0].getOrDefault("coins", 0));
        assertEquals("Budi", fetched[1].getOrDefault("name", ""));
        assertEquals(Integer.valueOf(120), fetched[1].getOrDefault("coins", 0));
        // The push through the proxy reached the real example_remote file.
        assertEquals(120, context.getSharedPreferences("example_remote", Context.MODE_PRIVATE).getInt("coins", 0));
        Binder plain = new Binder();
        // A plain Binder carries no RemoteStub interface, so asInterface returns a wrapper, not a
        // stub.
        assertFalse(RemoteStub.asInterface(PreferenceRemoteExample.acrossParcel(plain)) instanceof RemoteStub);
    }

    @Test
    public void proxyCarriesEveryArgumentAndNullBundles() throws Exception {
        // Slots: 0 holds the fetch arguments, 1 the push arguments, 2 the pushed bundle and 3 the
        // query arguments.
        final Object[] seen = new Object[4];
        final Binder token = new Binder();
        RemoteStub stub = new RemoteStub() {
            public PreferenceBundle fetchBundle(String name, PreferenceBundle bundle, int mode) {
                seen[0] = name + "/" + mode + "/" + bundle;
                return bundle;
            }

            public boolean pushBundle(String name, PreferenceBundle bundle, boolean flag, int mode) {
                seen[1] = name + "/" + mode + "/" + flag;
                seen[2] = bundle;
                return flag;
            }

            public boolean isAvailable() {
                return true;
            }

            public IBinder queryBinder(String name, String detail) {
                seen[3] = name + "/" + detail;
                return token;
            }
        };
        // In-process, asInterface returns the stub itself; null gives null.
        assertSame(stub, RemoteStub.asInterface(stub));
        assertNull(RemoteStub.asInterface(null));
        RemoteInterface proxy = RemoteStub.asInterface(PreferenceRemoteExample.acrossParcel(stub));
        assertNotSame(stub, proxy);

        // A null bundle crosses as null, and the stub saw it as the string null.
        assertNull(proxy.fetchBundle("a", null, 4));
        assertEquals("a/4/null", seen[0]);
        assertTrue(proxy.pushBundle("b", new PreferenceBundle().putLong("t", 7L), true, 2));
        assertEquals("b/2/true", seen[1]);
        // Compared by content, since the stub read the bundle back from a Parcel.
        assertEquals(new PreferenceBundle().putLong("t", 7L), seen[2]);
        assertFalse(proxy.pushBundle("c", null, false, 0));
        // seen[2] held the pushed bundle from the earlier call; null here shows that the null
        // bundle crossed too.
        assertNull(seen[2]);
        assertTrue(proxy.isAvailable());
        // The same token object comes back through the proxy.
        assertSame(token, proxy.queryBinder("n", "d"));
        assertEquals("n/d", seen[3]);
    }

    @Test
    public void readSaveUpdateAndCopy() {
        // One stored value for each supported type: String, int, boolean, long, float and string
        // set.
        prefs.edit().putString("name", "Sinta").putInt("coins", 60).putBoolean("vip", true).putLong("time", 5L)
                .putFloat("rate", 1.5f).putStringSet("tags", new HashSet<>(Arrays.asList("a", "b"))).commit();

        // readFrom: stored keys take the stored value, by the type the bundle holds; missing keys become tags
        PreferenceBundle read = new PreferenceBundle().putString("name", "x").putInt("coins", 0)
                .putSerializable("vip", Boolean.FALSE).putLong("time", 0L).putSerializable("rate", 0f)
                .putSerializable("tags", new HashSet<String>()).putInt("absent", 9).readFrom(prefs);
        assertEquals("Sinta", read.getOrDefault("name", ""));
        assertEquals(Integer.valueOf(60), read.getOrDefault("coins", 0));
        assertEquals(Boolean.TRUE, read.getOrDefault("vip", false));
        assertEquals(Long.valueOf(5L), read.getOrDefault("time", 0L));
        assertEquals(Float.valueOf(1.5f), read.getOrDefault("rate", 0f));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), read.getOrDefault("tags", null));
        // absent was put as 9 but is not stored, so it became a tag and the default -1 is
        // returned.
        assertEquals(Integer.valueOf(-1), read.getOrDefault("absent", -1));
        // Unresolved because absent is still a tag.
        assertFalse(read.isResolved());

        // a tag is read by its type; an unset tagged key stays a tag
        PreferenceBundle tagged = new PreferenceBundle().putString("name", null).putSerializable("none", null)
                .putSerializable("tags", null).readFrom(prefs);
        // A null String put makes a tag, which readFrom fills from the stored name.
        assertEquals("Sinta", tagged.getOrDefault("name", ""));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), tagged.getOrDefault("tags", null));
        // none is not stored and stays a tag, so this bundle is unresolved.
        assertFalse(tagged.isResolved());

        // saveTo writes values and removes the keys that hold tags
        assertTrue(new PreferenceBundle().putString("name", "Budi").putString("coins", null)
                .putSerializable("tags", new HashSet<>(Arrays.asList("c"))).saveTo(prefs, false));
        assertEquals("Budi", prefs.getString("name", ""));
        // coins was written earlier in this test, and the tag removed it.
        assertFalse(prefs.contains("coins"));
        assertEquals(new HashSet<>(Arrays.asList("c")), prefs.getStringSet("tags", null));
        // A null SharedPreferences gives false.
        assertFalse(new PreferenceBundle().saveTo(null, false));

        // updateFrom takes the other's values for this bundle's keys only; keys it lacks become tags
        PreferenceBundle mine = new PreferenceBundle().putString("name", "a").putInt("coins", 1);
        mine.updateFrom(new PreferenceBundle().putString("name", "b").putInt("other", 2));
        assertEquals("b", mine.getOrDefault("name", ""));
        // The other bundle has no coins, so coins is now a tag and reads as the default.
        assertEquals(Integer.valueOf(-1), mine.getOrDefault("coins", -1));
        // other was not copied in, since updateFrom only touches this bundle's own keys.
        assertEquals(Integer.valueOf(-1), mine.getOrDefault("other", -1));
        // null leaves the bundle as it is and returns it.
        assertSame(mine, mine.updateFrom(null));

        // copyFrom takes every value; the other's tags remove this bundle's keys only when asked
        PreferenceBundle other = new PreferenceBundle().putInt("coins", 3).putString("name", null);
        PreferenceBundle kept = new PreferenceBundle().putString("name", "k").copyFrom(other, false);
        // With false, the other bundle's name tag leaves k in place.
        assertEquals("k", kept.getOrDefault("name", ""));
        assertEquals(Integer.valueOf(3), kept.getOrDefault("coins", 0));
        PreferenceBundle removed = new PreferenceBundle().putString("name", "k").copyFrom(other, true);
        // With true, the tag removed name, leaving only coins.
        assertEquals(new PreferenceBundle().putInt("coins", 3), removed);
    }

    @Test
    public void parcelRoundTripKeepsEveryTypeAndTag() {
        // One entry per type that crosses a Parcel as a value, plus one typed tag and one untyped
        // tag.
        PreferenceBundle bundle = new PreferenceBundle().putString("s", "text").putInt("i", 7).putLong("l", 8L)
                .putSerializable("b", Boolean.TRUE).putSerializable("f", 2.5f)
                .putSerializable("set", new HashSet<>(Arrays.asList("x", "y"))).putString("tag", null)
                .putSerializable("null", null);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds before reading, since the write left the position at the end.
        parcel.setDataPosition(0);
        PreferenceBundle copy = PreferenceBundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Equal as bundles: values, types and tags all survived.
        assertEquals(bundle, copy);
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), copy.getOrDefault("set", null));
        // A tag crosses with no value, so the fallback comes back.
        assertEquals("fallback", copy.getOrDefault("tag", "fallback"));

        // a value of another type, or a set of other than strings, crosses as a tag
        bundle = new PreferenceBundle().putSerializable("d", 2.5d).putSerializable("ints", new HashSet<>(Arrays.asList(1)))
                .putString("s", "text").putInt("i", 7);
        parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        copy = PreferenceBundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // d arrives as an untyped tag and ints as a string-set tag, while s and i keep their
        // values.
        assertEquals(new PreferenceBundle().putSerializable("d", null).putSerializable("ints", new HashSet<String>())
                .toTypeTags().putString("s", "text").putInt("i", 7), copy);
    }

    @Test
    public void typeTagsAndResolution() {
        PreferenceBundle bundle = new PreferenceBundle().putString("s", "v").putInt("i", 1);
        assertTrue(bundle.isResolved());

        // Copied first, so turning the copy into tags leaves bundle resolved, as checked below.
        PreferenceBundle tags = new PreferenceBundle(bundle).toTypeTags();
        assertFalse(tags.isResolved());
        // Tags keep only each key's type, so tags built from different values compare equal.
        assertEquals(new PreferenceBundle().putString("s", null).putInt("i", 0).toTypeTags(), tags);
        assertEquals("d", tags.getOrDefault("s", "d"));
        assertTrue(bundle.isResolved());

        // tags survive toTypeTags unchanged, and a bundle of values read back is resolved
        prefs.edit().putString("s", "w").putInt("i", 2).commit();
        // readFrom fills both keys, so nothing is left as a tag.
        assertTrue(tags.toTypeTags().readFrom(prefs).isResolved());
        // tags itself now holds w, so these calls changed tags rather than a copy.
        assertEquals("w", tags.getOrDefault("s", ""));
    }
}
