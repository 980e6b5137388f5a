/*
 * Server side of RemoteInterface: a subclass implements the four methods, and this Binder decodes
 * each incoming transaction, calls the matching method and writes the reply. The constructor
 * attaches the object under the descriptor, so asInterface returns it directly for a binder from
 * the same process and skips parceling, while a foreign binder gets a RemoteProxy. Each code reads
 * its arguments in the order RemoteProxy writes them. writeNoException goes before the result so
 * that the proxy's readException succeeds.
 */
package cn.jiguang.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements RemoteInterface {
    private static final String descriptor;

    public RemoteStub() {
        super();
        this.attachInterface(this, RemoteStub.descriptor);
    }

    public static RemoteInterface asInterface(IBinder binder) {
        if(binder == null) {
            return null;
        }
        else {
            IInterface local = binder.queryLocalInterface(RemoteStub.descriptor);
            // A local object that is not a RemoteInterface also falls back to a proxy.
            return local == null || !(local instanceof RemoteInterface) ? new RemoteProxy(binder) : ((RemoteInterface)local);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        PreferenceBundle bundle = null;
        switch(code) {
            // Interface descriptor query
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(RemoteStub.descriptor);
                return true;
            }
            case 1: {
                // enforceInterface checks the token written by the proxy and throws
                // SecurityException when it differs.
                data.enforceInterface(RemoteStub.descriptor);
                String name = data.readString();
                if(data.readInt() != 0) {
                    bundle = PreferenceBundle.CREATOR.createFromParcel(data);
                }

                // Mode is read last, after name and bundle, matching the write order; Java
                // evaluates the call arguments left to right.
                PreferenceBundle result = this.fetchBundle(name, bundle, data.readInt());
                reply.writeNoException();
                if(result != null) {
                    reply.writeInt(1);
                    // The flag is passed through, but PreferenceBundle.writeToParcel does not look
                    // at flags.
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }

                return true;
            }
            case 2: {
                data.enforceInterface(RemoteStub.descriptor);
                String name = data.readString();
                if(data.readInt() != 0) {
                    bundle = PreferenceBundle.CREATOR.createFromParcel(data);
                }

                // flag is read before mode, the same order RemoteProxy.pushBundle writes them.
                boolean flag = data.readInt() != 0;
                boolean result = this.pushBundle(name, bundle, flag, data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3: {
                data.enforceInterface(RemoteStub.descriptor);
                boolean result = this.isAvailable();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 4: {
                data.enforceInterface(RemoteStub.descriptor);
                // Arguments are evaluated left to right, so name is read before detail, as the
                // proxy writes them.
                IBinder result = this.queryBinder(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(result);
                return true;
            }
        }

        // Codes other than these go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    static {
        descriptor = RemoteStub.decode("");
    }

    // Reverses the rolling five-key XOR applied to embedded strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch(index % 5) {
                case 0: {
                    key = 106;
                    break;
                }
                case 1: {
                    key = 85;
                    break;
                }
                case 2: {
                    key = 35;
                    break;
                }
                case 3: {
                    key = 78;
                    break;
                }
                default: {
                    key = 75;
                    break;
                }
            }

            chars[index] = ((char)(chars[index] ^ key));
            index++;
        } while(chars.length > index);

        return new String(chars).intern();
    }
}
