/*
 * Declares the four binder calls that RemoteProxy marshals on the client side and RemoteStub
 * unmarshals and dispatches by transaction code.
 */
package cn.jiguang.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteInterface extends IInterface {
    IBinder queryBinder(String name, String detail) throws RemoteException;

    PreferenceBundle fetchBundle(String name, PreferenceBundle bundle, int mode) throws RemoteException;

    boolean isAvailable() throws RemoteException;

    boolean pushBundle(String name, PreferenceBundle bundle, boolean flag, int mode) throws RemoteException;
}
