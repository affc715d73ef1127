package net.jallanor.anysupport.addon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the add-on app's service (another program, bound by package and class name), as an
 * AIDL compiler would write it for the client side, with only the calls this code makes. The
 * service side lives in the add-on app.
 */
public interface IAddon extends IInterface {

    void setAddonMode(int addonMode) throws RemoteException;

    boolean init(ScreenFormatData screenFormatData) throws RemoteException;

    abstract class Stub extends Binder implements IAddon {
        private static final String DESCRIPTOR = "net.jallanor.anysupport.addon.IAddon";
        static final int TRANSACTION_setAddonMode = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process is used as it is; any other is wrapped in a proxy. null gives
         * null.
         */
        public static IAddon asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IAddon) {
                return (IAddon) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAddon {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setAddonMode(int addonMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(addonMode);
                    mRemote.transact(TRANSACTION_setAddonMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean init(ScreenFormatData screenFormatData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A parcelable argument goes as a presence flag followed by its fields.
                    if (screenFormatData != null) {
                        data.writeInt(1);
                        screenFormatData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
