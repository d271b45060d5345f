/*
 * Defines a binder interface with one call, transfer(String), in the AIDL layout. On the service
 * side, Stub is subclassed to implement transfer, and onTransact unpacks incoming calls. On the
 * client side, asInterface returns the local object in the same process, or otherwise a Proxy that
 * packs calls into Parcels. If the remote side does not handle the call, the proxy falls back to a
 * process-wide default set once through setDefaultImpl.
 */
package com.lorroza.cus.client.pub.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 通过继承Binder 实现IInterface接口 向调用者暴露接口和方法
 */
public interface TransferInterface extends IInterface {
    abstract class Stub extends Binder implements TransferInterface{

        /**
         * Written by the proxy and checked by the stub, so both sides must use the same string or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.lorroza.cus.client.pub.service.TransferInterface";
        /**
         * FIRST_CALL_TRANSACTION is the lowest code free for user calls.
         */
        static final int TRANSACTION_transfer = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TransferInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; calls then go straight to the
            // object without Parcels.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface!=null && iInterface instanceof TransferInterface) {
                return (TransferInterface) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_transfer:
                {
                    // Reads must mirror Proxy.transfer's writes in order: token first, then the
                    // string.
                    data.enforceInterface(DESCRIPTOR);
                    String inputData = data.readString();
                    transfer(inputData);
                    // Writes the success header that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
            }

            // Any other code gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TransferInterface{

            /**
             * Fallback used when the remote does not handle transfer; settable only once.
             */
            public static TransferInterface sDefaultImpl;

            private IBinder mRemote;

            Proxy (IBinder iBinder){
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void transfer(String inputData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(inputData);

                    // Flags 0 make this a blocking call that waits for the stub's reply.
                    boolean status = mRemote.transact(Stub.TRANSACTION_transfer, data, reply, 0);

                    // 上面根据TRANSACTION恢复成暴露的方法是否调用成功
                    if (!status && Stub.getDefaultImpl()!=null) {
                        // 针对“Default” 进行处理
                        Stub.getDefaultImpl().transfer(inputData);
                        // Returns early because the reply holds nothing to read after a fallback
                        // call.
                        return;
                    }

                    // Rethrows an exception written by the remote side, or consumes the
                    // no-exception header.
                    reply.readException();
                } finally {
                    // Runs in finally so both pooled Parcels are returned even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is kept; later calls return false.
         */
        public static boolean setDefaultImpl(TransferInterface iface) {
            if (Stub.Proxy.sDefaultImpl == null && iface != null) {
                Stub.Proxy.sDefaultImpl = iface;
                return true;
            }
            return false;
        }
        public static TransferInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * 需要暴露给调用者的方法
     */
    void transfer(String inputData) throws RemoteException;

    /**
     * No-op implementation with no binder, usable as a default.
     */
    class Default implements TransferInterface{

        @Override
        public void transfer(String inputData) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
