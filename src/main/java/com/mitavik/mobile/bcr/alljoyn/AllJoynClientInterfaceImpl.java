/*
 * Serves the temporary outgoing vCard file to a remote peer over AllJoyn. The first transmitData
 * call opens the file, reports an accepted reply to the client observable and records the file
 * size; each call then returns up to maxSize of the remaining bytes, and the stream closes at end
 * of file or once the recorded size has been read. reject reports a refused reply and closes the
 * stream. A ten-second timer restarts on every transmitData call and, if no call follows, leaves
 * the session and reports a failed post. The public methods and doCloseStream are synchronized
 * because they share the stream and counters.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.annotation.BusMethod;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

public class AllJoynClientInterfaceImpl implements AllJoynClientInterface, BusObject {
    private static final String TAG = "AllJoynClientInterfaceImpl";
    
    private final OutcomingHandler _handler;
    
    private int _outcomingDataSize;
    private int _totalReaded;
    public InputStream _inputStream;    
    public boolean sessionStarted = true;
        
        
    public AllJoynClientInterfaceImpl(OutcomingHandler handler) {        
        this._handler = handler; 
    }
    
    @BusMethod
    public synchronized boolean reject(String messageText) throws BusException {
        Logger.debug(TAG, "replySendRequest()");
        
        AllJoynContext.getInstance()._clientObservable.notifyReply(false);        
        cancelTimer();
        CloseableUtils.close(_inputStream);
        if (_inputStream != null) {
        	_inputStream = null;
        	sessionStarted = false;
        }

        return false;
    }
        

	@BusMethod
    public synchronized byte[] transmitData(String deviceId, int maxSize) throws BusException {
        Logger.debug(TAG, "readFromStream()");
        // A negative maxSize would make the buffer size below negative and throw
        // NegativeArraySizeException.
        if (maxSize < 0) {
            throw new BusException("Invalid maxSize: " + maxSize);
        }
        // Every call restarts the timeout. If it fires, doCloseStream(false) leaves the session and
        // reports a failed transfer.
        startTimer();
        if ( _inputStream == null ) {
        	try {
	        	Logger.debug(TAG, "open stream");
	        	
	        	AllJoynContext.getInstance()._clientObservable.notifyReply(true);
	        	PathUtils.createBcrVCardFilesDir();
	        	File f = new File( PathUtils.getBcrVCardFilesPath(), "BcrVCardOutcoming.tmp" );
	        	_outcomingDataSize = (int) f.length();
	        	_totalReaded = 0;        	
	        	_inputStream = new FileInputStream( f );
	        } catch (IOException e) {
	            Logger.errorWithCause(TAG, "openStream failed", e);
	            throw new BusException("openStream failed", e);
	        }
        }

        // Caps each chunk at the bytes still expected: with a 10000-byte file, 8192 already read
        // and maxSize 4096, remaining is 1808 and the buffer holds 1808 bytes.
        final int remaining = Math.max(0, _outcomingDataSize - _totalReaded);
        final byte[] buffer = new byte[Math.min(maxSize, remaining)];
        int actualSize = -1;
        try {
            actualSize = _inputStream.read(buffer);
        } catch (IOException e) {
            Logger.errorWithCause(TAG, "read failed", e);
            throw new BusException("readFromStream failed", e);
        }

        byte[] result;
        // End of stream closes normally and returns the empty array the interface documents.
        if ( actualSize == -1 ) {
        	doCloseStream(true);
        	result = new byte[0];        	
        } else {
        	_totalReaded += actualSize;
        	// Reaching the recorded size closes the stream now, while the bytes of this call are
        	// still returned.
        	if (_totalReaded >= _outcomingDataSize) {
        		doCloseStream(true);
        	}

            // A short read is trimmed so the caller gets only real data: 1500 bytes read into a
            // 1808-byte buffer returns a 1500-byte copy.
            if (actualSize < buffer.length) {
                result = new byte[actualSize];
                System.arraycopy(buffer, 0, result, 0, actualSize);
            } else {
                result = buffer;
            }
        }

        return result;
    }
	
	
    /**
     * false means timeout, which leaves the session and notifies the sender. true is a normal end and
     * only closes. The timer is cancelled in both cases.
     */
    private synchronized void doCloseStream(boolean result) {
    	cancelTimer();
    	Logger.debug(TAG, "doCloseStream() " + result);
    	if ( !result ) {
    		AllJoynContext.getInstance()._clientBusHandler.leaveSession();
    		AllJoynContext.getInstance()._clientObservable.notifyPosted(result);
    	}
        CloseableUtils.close(_inputStream);
        if (_inputStream != null) {
        	_inputStream = null;
        	sessionStarted = false;
        }
    }
    
    
    private static final int READ_TIMEOUT_MILLISECONDS = 10 * 1000;
    /**
     * The Handler binds to the looper of the thread that constructs this object, so the timeout
     * runs there; doCloseStream being synchronized keeps it from overlapping a bus call.
     */
    private final Handler _timeoutHandler = new Handler();
    private final Runnable _timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.warn(TAG, "replay timeout");
            doCloseStream(false);
        }
    };

    
    private void startTimer() {
        // Cancelling first leaves at most one pending timeout.
        cancelTimer();
        _timeoutHandler.postDelayed(_timeoutRunnable, READ_TIMEOUT_MILLISECONDS);
    }
    
    
    private void cancelTimer() {
        _timeoutHandler.removeCallbacks(_timeoutRunnable);
    }
}
