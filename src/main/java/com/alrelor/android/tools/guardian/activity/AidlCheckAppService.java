package com.alrelor.android.tools.guardian.activity;

public interface AidlCheckAppService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.alrelor.android.tools.guardian.activity.AidlCheckAppService
{
private static final java.lang.String DESCRIPTOR = "com.alrelor.android.tools.guardian.activity.AidlCheckAppService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.alrelor.android.tools.guardian.activity.AidlCheckAppService interface,
 * generating a proxy if needed.
 */
public static com.alrelor.android.tools.guardian.activity.AidlCheckAppService asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.alrelor.android.tools.guardian.activity.AidlCheckAppService))) {
return ((com.alrelor.android.tools.guardian.activity.AidlCheckAppService)iin);
}
return new com.alrelor.android.tools.guardian.activity.AidlCheckAppService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_contains:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _result = this.contains(_arg0);
reply.writeNoException();
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_addInDefaultModeType:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
long _result = this.addInDefaultModeType(_arg0);
reply.writeNoException();
reply.writeLong(_result);
return true;
}
case TRANSACTION_deleteByDefaultModeType:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
int _result = this.deleteByDefaultModeType(_arg0);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_setDischarged:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.setDischarged(_arg0);
reply.writeNoException();
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.alrelor.android.tools.guardian.activity.AidlCheckAppService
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
@Override public boolean contains(java.lang.String packName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(packName);
mRemote.transact(Stub.TRANSACTION_contains, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public long addInDefaultModeType(java.lang.String packName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
long _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(packName);
mRemote.transact(Stub.TRANSACTION_addInDefaultModeType, _data, _reply, 0);
_reply.readException();
_result = _reply.readLong();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int deleteByDefaultModeType(java.lang.String packName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(packName);
mRemote.transact(Stub.TRANSACTION_deleteByDefaultModeType, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void setDischarged(java.lang.String packName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(packName);
mRemote.transact(Stub.TRANSACTION_setDischarged, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
static final int TRANSACTION_contains = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_addInDefaultModeType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_deleteByDefaultModeType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_setDischarged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
}
public boolean contains(java.lang.String packName) throws android.os.RemoteException;
public long addInDefaultModeType(java.lang.String packName) throws android.os.RemoteException;
public int deleteByDefaultModeType(java.lang.String packName) throws android.os.RemoteException;
public void setDischarged(java.lang.String packName) throws android.os.RemoteException;
}
