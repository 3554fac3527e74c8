/*
 * Defines the binder contract behind ResultReceiver: a stub that receives result transactions on
 * the local side and a proxy that wraps a binder from elsewhere. The stub registers the descriptor
 * string so queryLocalInterface can hand it back in-process.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {
    public static abstract class ResultReceiverStub extends Binder implements ResultReceiverInterface {
        public static final int RESULT_TRANSACTION_CODE;

        static {
            RESULT_TRANSACTION_CODE = 0;
        }

        public ResultReceiverStub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with the same string the stub attaches.
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case 1:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    // A leading int acts as a presence flag: nonzero means a Bundle follows, zero
                    // means the result data is null.
                    Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Only a LocalResultReceiverBinder may handle this code; any other subclass
                    // would fail the cast.
                    ResultReceiver.LocalResultReceiverBinder binder = (ResultReceiver.LocalResultReceiverBinder) this;
                    binder.receiver.onReceiveResult(resultCode, resultData);
                    return true;
                default:
                    // Other codes, including unknown ones, get the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class ResultReceiverProxy implements ResultReceiverInterface {
            public IBinder remote;

            public ResultReceiverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
