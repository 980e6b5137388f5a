/*
 * Client side of RemoteInterface for a binder that may live in another process. Each call obtains
 * a request and a reply Parcel, writes the interface token and the arguments, and transacts
 * synchronously. It then rethrows any exception the remote side reported and reads the result.
 * Both parcels are recycled in finally, even on failure. Transaction codes 1 to 4 and the argument
 * order must match RemoteStub.onTransact exactly, since only positions, not names, identify the
 * fields.
 */
package cn.jiguang.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteProxy implements RemoteInterface {
    /**
     * Written as the interface token; RemoteStub's enforceInterface rejects a call whose token
     * differs from its own descriptor.
     */
    private static final String descriptor;
    private IBinder remote;

    RemoteProxy(IBinder remote) {
        super();
        this.remote = remote;
    }

    @Override
    public final IBinder queryBinder(String name, String detail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteProxy.descriptor);
            data.writeString(name);
            data.writeString(detail);
            // The stub handles code 4 as queryBinder; the reply holds a binder, which may be null.
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readStrongBinder();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final PreferenceBundle fetchBundle(String name, PreferenceBundle bundle, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteProxy.descriptor);
            data.writeString(name);
            // A leading 1 or 0 tells the stub whether a bundle follows, so a null bundle is sent
            // without any payload.
            if(bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }

            data.writeInt(mode);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            // The stub writes 0 for a null result, and this side turns it back into null.
            if(reply.readInt() != 0) {
                return PreferenceBundle.CREATOR.createFromParcel(reply);
            }
            else {
                return null;
            }
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isAvailable() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteProxy.descriptor);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            // Booleans cross the binder as ints, with nonzero meaning true.
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean pushBundle(String name, PreferenceBundle bundle, boolean flag, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteProxy.descriptor);
            data.writeString(name);
            if(bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }

            // flag goes before mode because that is the order RemoteStub reads them.
            data.writeInt(flag ? 1 : 0);
            data.writeInt(mode);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        // Returns the wrapped remote binder, not this proxy.
        return this.remote;
    }

    static {
        descriptor = RemoteProxy.decode("");
    }

    // Reverses the rolling five-key XOR applied to embedded strings.
    private static String decode(String encoded) {
        // The five keys repeat by position mod 5; an empty input returns at once because the
        // do-while body would otherwise run on an empty array.
        char[] chars = encoded.toCharArray();
        if(chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch(index % 5) {
                case 0: {
                    key = 67;
                    break;
                }
                case 1: {
                    key = 84;
                    break;
                }
                case 2: {
                    key = 10;
                    break;
                }
                case 3: {
                    key = 78;
                    break;
                }
                default: {
                    key = 95;
                    break;
                }
            }

            chars[index] = ((char)(chars[index] ^ key));
            index++;
        } while(chars.length > index);

        return new String(chars).intern();
    }
}
