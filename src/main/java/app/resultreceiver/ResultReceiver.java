/*
 * Wraps a binder-based result callback so it can travel inside a Parcel. Writing lazily creates a
 * local binder whose incoming calls land in onReceiveResult; reading back gives either that same
 * local object when the binder lives in this process or a proxy around a remote one.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A parcelable receiver of results sent back through a binder.
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public final class LocalResultReceiverBinder extends ResultReceiverInterface.ResultReceiverStub {
        /**
         * Points back at the enclosing receiver so the stub's onTransact can reach its
         * onReceiveResult.
         */
        final ResultReceiver receiver = ResultReceiver.this;
    }

    public ResultReceiverInterface callback;

    public ResultReceiver(Parcel in) {
        IBinder binder = in.readStrongBinder();
        int code = ResultReceiverInterface.ResultReceiverStub.RESULT_TRANSACTION_CODE;
        ResultReceiverInterface receiverInterface;
        if (binder == null) {
            receiverInterface = null;
        } else {
            // queryLocalInterface finds an object only when the binder was attached in this
            // process under that descriptor; otherwise calls must go through a proxy.
            IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            receiverInterface = local != null && local instanceof ResultReceiverInterface ? (ResultReceiverInterface) local : new ResultReceiverInterface.ResultReceiverStub.ResultReceiverProxy(binder);
        }
        callback = receiverInterface;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel out, int flags) {
        // The lock keeps concurrent writes from creating two binders, so every parcel written from
        // this instance carries the same one.
        synchronized (this) {
            if (callback == null) {
                callback = new LocalResultReceiverBinder();
            }
            out.writeStrongBinder(callback.asBinder());
        }
    }

    /**
     * Override to receive results delivered through the binder.
     *
     * @param resultCode the result code sent by the other side
     * @param resultData any additional data, or null
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
