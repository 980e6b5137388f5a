/*
 * Wires a SharedPreferences-backed RemoteStub to two clients and runs the same push-then-fetch on
 * each. acrossParcel forwards transactions from a fresh Binder to the service, so the client side
 * sees only an IBinder. run returns the fetched bundles, which the tests check.
 */
package cn.jiguang.remote.example;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.jiguang.remote.PreferenceBundle;
import cn.jiguang.remote.RemoteInterface;
import cn.jiguang.remote.RemoteStub;

/**
 * Example of a caller of cn.jiguang.remote: a service that serves SharedPreferences files through
 * RemoteStub, and a client that pushes and fetches a PreferenceBundle through RemoteStub.asInterface,
 * once in-process and once through RemoteProxy across a Parcel.
 */
public final class PreferenceRemoteExample {

    /** The service side: the bundle name is the SharedPreferences file, mode its Context mode. */
    static final class PreferenceService extends RemoteStub {
        private final Context context;

        PreferenceService(Context context) {
            this.context = context;
        }

        @Override
        public PreferenceBundle fetchBundle(String name, PreferenceBundle bundle, int mode) {
            // A null request returns null without opening the file; otherwise readFrom fills the
            // caller's bundle.
            return bundle == null ? null : bundle.readFrom(preferences(name, mode));
        }

        @Override
        public boolean pushBundle(String name, PreferenceBundle bundle, boolean flag, int mode) {
            // Short-circuits on null, so a null push is false and no file is opened.
            return bundle != null && bundle.saveTo(preferences(name, mode), flag);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public IBinder queryBinder(String name, String detail) {
            // This service hands out no binders.
            return null;
        }

        private SharedPreferences preferences(String name, int mode) {
            return context.getSharedPreferences(name, mode);
        }
    }

    /**
     * What a client in another process is handed: the service's binder written to a Parcel and read
     * back, as a binder without the local interface, so asInterface wraps it in RemoteProxy and every
     * call is marshalled into Parcels.
     */
    public static IBinder acrossParcel(final IBinder service) {
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // transact on the service runs its onTransact, so each call from the proxy reaches
                // the stub's methods.
                return service.transact(code, data, reply, flags);
            }
        };
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeStrongBinder(remote);
            parcel.setDataPosition(0);
            // Within one process this reads back remote itself, which has no attached interface.
            return parcel.readStrongBinder();
        } finally {
            // Recycled in finally so that the Parcel is released even if reading throws.
            parcel.recycle();
        }
    }

    /** Pushes a user's name and coins, then fetches them by type; returns what was fetched. */
    static PreferenceBundle pushAndFetch(RemoteInterface prefs, String file, String name, int coins)
            throws RemoteException {
        // The push result is not checked; false is passed through to saveTo as its flag.
        prefs.pushBundle(file, new PreferenceBundle().putString("name", name).putInt("coins", coins), false,
                Context.MODE_PRIVATE);
        // name null is a String tag, and coins 0 is replaced by the stored value.
        PreferenceBundle wanted = new PreferenceBundle().putString("name", null).putInt("coins", 0);
        return prefs.fetchBundle(file, wanted, Context.MODE_PRIVATE);
    }

    /** Runs both ways; returns the in-process and the cross-Parcel results, in that order. */
    public static PreferenceBundle[] run(Context context) throws RemoteException {
        RemoteStub service = new PreferenceService(context);
        RemoteInterface local = RemoteStub.asInterface(service);
        // The same service is used both ways, but each client uses its own file so the results
        // can't mix.
        RemoteInterface remote = RemoteStub.asInterface(acrossParcel(service));
        return new PreferenceBundle[]{
                pushAndFetch(local, "example_local", "Sinta", 60),
                pushAndFetch(remote, "example_remote", "Budi", 120)};
    }

    /**
     * Only static members; never instantiated.
     */
    private PreferenceRemoteExample() {
    }
}
