/*
 * Defines a four-call binder interface that reports media and book download status and a media
 * download message by id, and removes a download by book id. On the calling side, Proxy writes the
 * interface token and a single long id into a Parcel and sends it with a fixed transaction code.
 * On the serving side, Stub.onTransact checks the token, reads the id, calls the real
 * implementation and writes a no-exception header followed by the result. Both sides must use the
 * same descriptor and code numbering, or calls fail or reach the wrong method.
 */
package com.bribevex.app.nwyy.activity;

public interface AidlDownloadService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.bribevex.app.nwyy.activity.AidlDownloadService
{
/**
 * Every Proxy call writes this string as its token, and every Stub case checks it with
 * enforceInterface, so both processes must use exactly the same text.
 */
private static final java.lang.String DESCRIPTOR = "com.bribevex.app.nwyy.activity.AidlDownloadService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under the descriptor lets queryLocalInterface find it, so same-process
// callers of asInterface get the stub directly instead of a proxy.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.bribevex.app.nwyy.activity.AidlDownloadService interface,
 * generating a proxy if needed.
 */
public static com.bribevex.app.nwyy.activity.AidlDownloadService asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// A local match returns the implementation itself; a binder from another process has no local
// interface and is wrapped in a Proxy.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.bribevex.app.nwyy.activity.AidlDownloadService))) {
return ((com.bribevex.app.nwyy.activity.AidlDownloadService)iin);
}
return new com.bribevex.app.nwyy.activity.AidlDownloadService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// Answers the standard descriptor query so a caller can ask which interface this binder
// implements.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_getMediaDownStatus:
{
// Reads the token written by the Proxy; a mismatched token makes enforceInterface throw
// SecurityException instead of running the method.
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
int _result = this.getMediaDownStatus(_arg0);
// The no-exception header must come before the result because the Proxy calls readException before
// reading the value.
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_getMediaDownMessage:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
java.lang.String _result = this.getMediaDownMessage(_arg0);
reply.writeNoException();
reply.writeString(_result);
return true;
}
case TRANSACTION_getBookDownStatus:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
int _result = this.getBookDownStatus(_arg0);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_removeDown:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
boolean _result = this.removeDown(_arg0);
reply.writeNoException();
// Booleans travel as an int, 1 or 0; the Proxy treats any nonzero value as true.
reply.writeInt(((_result)?(1):(0)));
return true;
}
}
// Codes not handled above go to the base Binder handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.bribevex.app.nwyy.activity.AidlDownloadService
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public int getMediaDownStatus(long mediaId) throws android.os.RemoteException
{
// Parcels come from a pool and are recycled in the finally block, so they are returned even when
// transact or readException throws.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(mediaId);
// Flags of 0 make this a two-way call that waits for the reply.
mRemote.transact(Stub.TRANSACTION_getMediaDownStatus, _data, _reply, 0);
// Rethrows any exception the serving side reported, before the result is read.
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public java.lang.String getMediaDownMessage(long mediaId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(mediaId);
mRemote.transact(Stub.TRANSACTION_getMediaDownMessage, _data, _reply, 0);
_reply.readException();
_result = _reply.readString();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int getBookDownStatus(long bookId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(bookId);
mRemote.transact(Stub.TRANSACTION_getBookDownStatus, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean removeDown(long bookId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(bookId);
mRemote.transact(Stub.TRANSACTION_removeDown, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Codes are offsets from FIRST_CALL_TRANSACTION, for example removeDown is FIRST_CALL_TRANSACTION
 * + 3; renumbering on one side only would send calls to the wrong method.
 */
static final int TRANSACTION_getMediaDownStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_getMediaDownMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_getBookDownStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_removeDown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
}
public int getMediaDownStatus(long mediaId) throws android.os.RemoteException;
public java.lang.String getMediaDownMessage(long mediaId) throws android.os.RemoteException;
public int getBookDownStatus(long bookId) throws android.os.RemoteException;
public boolean removeDown(long bookId) throws android.os.RemoteException;
}
