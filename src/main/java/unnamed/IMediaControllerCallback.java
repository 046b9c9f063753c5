/*
 * Binder callback interface for a media controller. Stub receives incoming transactions and turns
 * each one back into a call on one of the thirteen callback methods. onTransact switches on the
 * transaction code and checks the interface token with enforceInterface. It then reads the
 * arguments from the Parcel in the order the sender wrote them and returns true. Unknown codes
 * fall through to Binder.onTransact. Apart from the interface query, no case writes to the reply,
 * so the callbacks send nothing back to the caller.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

public interface IMediaControllerCallback extends IInterface {

    /**
     * The constructor attaches this object under DESCRIPTOR, so a queryLocalInterface with that
     * token in the same process can return it directly, and asBinder returns this object.
     */
    public abstract class Stub extends Binder implements IMediaControllerCallback { public Stub() { this.attachInterface(this, DESCRIPTOR); } @Override public IBinder asBinder() { return this; }
    /**
     * A nullable parcelable arrives as an int flag followed by the object: 0 means null, and any
     * other value means its CREATOR builds the object from the parcel. Booleans are ints where
     * nonzero is true, the queue is read as a typed list with the QueueItem creator, and repeat
     * and shuffle modes are raw ints. enforceInterface runs first in each case, so a parcel with
     * another token throws before any argument is read.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException { switch (code) { case INTERFACE_TRANSACTION: { reply.writeString(DESCRIPTOR); return true; } case TRANSACTION_onCommand: { data.enforceInterface(DESCRIPTOR); String add1 = data.readString(); Bundle add2; if (0 != data.readInt()) { add2 = Bundle.CREATOR.createFromParcel(data); } else { add2 = null; } onCommand(add1, add2); return true; } case TRANSACTION_onSessionDestroyed: { data.enforceInterface(DESCRIPTOR); this.onSessionDestroyed(); return true; } case TRANSACTION_onPlaybackStateChanged: { data.enforceInterface(DESCRIPTOR); onPlaybackStateChanged(0 != data.readInt() ? android.support.v4.media.session.PlaybackStateCompat.CREATOR.createFromParcel(data) : null); return true; } case TRANSACTION_onMetadataChanged: { data.enforceInterface(DESCRIPTOR); onMetadataChanged(0 != data.readInt() ? android.support.v4.media.MediaMetadataCompat.CREATOR.createFromParcel(data) : null); return true; } case TRANSACTION_onQueueChanged: { data.enforceInterface(DESCRIPTOR); onQueueChanged(data.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR)); return true; } case TRANSACTION_onQueueTitleChanged: { data.enforceInterface(DESCRIPTOR); onQueueTitleChanged(0 != data.readInt() ? android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data) : null); return true; } case TRANSACTION_onExtrasChanged: { data.enforceInterface(DESCRIPTOR); onExtrasChanged(0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null); return true; } case TRANSACTION_onVolumeInfoChanged: { data.enforceInterface(DESCRIPTOR); onVolumeInfoChanged(0 != data.readInt() ? ParcelableVolumeInfo.CREATOR.createFromParcel(data) : null); return true; } case TRANSACTION_onRepeatModeChanged: { data.enforceInterface(DESCRIPTOR); onRepeatModeChanged(data.readInt()); return true; } case TRANSACTION_onShuffleModeChanged: { data.enforceInterface(DESCRIPTOR); onShuffleModeChanged(data.readInt()); return true; } case TRANSACTION_onCaptioningEnabledChanged: { data.enforceInterface(DESCRIPTOR); final boolean _arg0 = 0 != data.readInt(); onCaptioningEnabledChanged(_arg0); return true; } case TRANSACTION_onShuffleChanged: { data.enforceInterface(DESCRIPTOR); onShuffleChanged(0 != data.readInt()); return true; } case TRANSACTION_onSessionReady: { data.enforceInterface(DESCRIPTOR); onSessionReady(); return true; } } return super.onTransact(code, data, reply, flags); }
    /**
     * The sender writes this token and enforceInterface checks it, so both sides must use the same
     * string.
     */
    public static final java.lang.String DESCRIPTOR = "cf";
    /**
     * The codes run from 1 to 13. Each must equal the code the sender uses for the same method, or
     * calls reach the wrong callback.
     */
    static final int TRANSACTION_onCaptioningEnabledChanged = 11;
    static final int TRANSACTION_onCommand = 1;
    static final int TRANSACTION_onExtrasChanged = 7;
    static final int TRANSACTION_onMetadataChanged = 4;
    static final int TRANSACTION_onPlaybackStateChanged = 3;
    static final int TRANSACTION_onQueueChanged = 5;
    static final int TRANSACTION_onQueueTitleChanged = 6;
    static final int TRANSACTION_onRepeatModeChanged = 9;
    static final int TRANSACTION_onSessionDestroyed = 2;
    static final int TRANSACTION_onSessionReady = 13;
    static final int TRANSACTION_onShuffleChanged = 10;
    static final int TRANSACTION_onShuffleModeChanged = 12;
    static final int TRANSACTION_onVolumeInfoChanged = 8;
    }

    /**
     * onTransact runs each callback below, on a binder thread when the call comes from another
     * process.
     */
    public void onCaptioningEnabledChanged(boolean enabled) throws RemoteException;
        public void onCommand(java.lang.String command, android.os.Bundle args) throws RemoteException;
        public void onExtrasChanged(android.os.Bundle extras) throws RemoteException;
        public void onMetadataChanged(android.support.v4.media.MediaMetadataCompat metadata) throws RemoteException;
        public void onPlaybackStateChanged(android.support.v4.media.session.PlaybackStateCompat state) throws RemoteException;
        public void onQueueChanged(java.util.List<android.support.v4.media.session.MediaSessionCompat.QueueItem> queue) throws RemoteException;
        public void onQueueTitleChanged(java.lang.CharSequence title) throws RemoteException;
        public void onRepeatModeChanged(int repeatMode) throws RemoteException;
        /**
         * Takes no arguments, so its transaction carries only the interface token.
         */
        public void onSessionDestroyed() throws RemoteException;
        public void onSessionReady() throws RemoteException;
        public void onShuffleChanged(boolean shuffle) throws RemoteException;
        public void onShuffleModeChanged(int shuffleMode) throws RemoteException;
        public void onVolumeInfoChanged(android.support.v4.media.session.ParcelableVolumeInfo info) throws RemoteException;
}
