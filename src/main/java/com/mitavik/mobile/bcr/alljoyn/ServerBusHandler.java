/*
 * Runs the server side of a one-to-one contact transfer over AllJoyn, doing all bus work on this
 * handler's looper thread. Each public method only posts a runnable, so connect, disconnect,
 * setIncomingData and reply run one at a time in the order they were called. Connecting takes five
 * steps: connect, register the server object, bind a session port, request a name and advertise
 * it. The session port listener admits one joiner at a time and records its session id and name.
 * On accept, doReply downloads the announced number of bytes from the joiner into a temp file and
 * imports it as vCards; on reject it tells the joiner. Outcomes are reported through the shared
 * server observable.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.vcard.VCardHelper;
import com.mitavik.mobile.bcr.vcard.VCardProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;

public class ServerBusHandler extends Handler {
	private BusAttachment _bus;
	
	public enum BusAttachmentState {
        DISCONNECTED, CONNECTED
    }

    /**
     * Becomes CONNECTED only when all five setup steps return OK, and returns to DISCONNECTED in
     * doDisconnect; both methods check it first, so repeated calls do nothing.
     */
    private BusAttachmentState _busAttachmentState = BusAttachmentState.DISCONNECTED;

    private String _serviceName;
    /**
     * Byte count announced by setIncomingData; the download loop in doReply keeps requesting
     * chunks until at least this many bytes have arrived.
     */
    private int _incomingDataSize;
    private final AllJoynServerInterfaceImpl _allJoynServerInterface;
    private final Context _context;
    /**
     * Null means no session is open, and acceptSessionJoiner admits a joiner only then. It is set
     * in sessionJoined and cleared in sessionLost and at the end of every reply.
     */
    private Integer _sessionId = null;
    private String _joiner;
    protected String _deviceName;    
    private ProxyBusObject _proxyObj;
    private AllJoynClientInterface _allJoynClientInterface;
    
	public ServerBusHandler(Context context, Looper looper, AllJoynServerInterfaceImpl allJoynServerInterface) {
		super(looper);
		this._context = context;
		this._allJoynServerInterface = allJoynServerInterface;
	}
	
	public void connect() {
		post(new Runnable() {
			@Override
			public void run() {
				doConnect();
			}
		});
	}

    private void doConnect() {
        if(_busAttachmentState == BusAttachmentState.DISCONNECTED) {
        	_sessionId = null;
        	_serviceName = "com.mitavik.bcr.android._1." + AllJoynContext.getInstance().allJoynName;
	        // Every status starts as NONE, so a step skipped after an earlier failure neither
	        // passes the check below nor triggers its own rollback.
	        Status result, connectStatus = Status.NONE, registerBusObjectStatus = Status.NONE, bindSessionPortStatus = Status.NONE, requestNameStatus = Status.NONE, advertiseNameStatus = Status.NONE;
	        connectStatus = busConnect();
	        if(connectStatus == Status.OK) {
	        	registerBusObjectStatus = busRegisterInterface();
	        }
	        if(registerBusObjectStatus == Status.OK) {
	            bindSessionPortStatus = busBindSession();
	        }
	        if(bindSessionPortStatus == Status.OK) {
	            requestNameStatus = busRequestName();
	        }
	        if(requestNameStatus == Status.OK) {
	            advertiseNameStatus = busAdvertiseName();
	        }
	        if(advertiseNameStatus == Status.OK && requestNameStatus == Status.OK && bindSessionPortStatus == Status.OK && registerBusObjectStatus == Status.OK) {
	        	_busAttachmentState = BusAttachmentState.CONNECTED;
	        } else {
	        	if(requestNameStatus == Status.OK) {
	        		_bus.releaseName(_serviceName);
	        	}
	        	if(bindSessionPortStatus == Status.OK) {
	        		_bus.unbindSessionPort((short) 12345);
	        	}
	        	if(registerBusObjectStatus == Status.OK) {
	        		_bus.unregisterBusObject(_allJoynServerInterface);
	        	}
	        	if(connectStatus == Status.OK) {
	        		_bus.disconnect();
	        	}
	        }
        }
    }

    private Status busConnect() {
    	DaemonInit.PrepareDaemon(_context);
    	// An attachment left from an earlier connect is released, so only one exists at a time.
    	if(_bus != null) {
    		_bus.release();
    	}
    	_bus = new BusAttachment(_context.getPackageName(), BusAttachment.RemoteMessage.Receive);
    	_bus.registerBusListener(new BusListener() {
    		@Override
    		public void busStopping() {
    			Logger.v("ServerBusHandler", "busStopping()");
    		}
    		
    		@Override
    		public void foundAdvertisedName(String name, short transport, String namePrefix) {
    			Logger.v("ServerBusHandler", "BusListener.foundAdvertisedName(): " + name + " " + namePrefix);
    		}

			@Override
			public void lostAdvertisedName(String name, short transport, String namePrefix) {
				Logger.v("ServerBusHandler", "BusListener.lostAdvertisedName(): " + name + " " + namePrefix);
			}
    	});
    	Status status = _bus.connect();
    	logStatus("BusAttachment.connect()", status);
        return status;
    }
        
    private Status busRegisterInterface() {
    	// The object path must match the one doReply uses to build the proxy on the joiner's side.
    	Status status = _bus.registerBusObject(_allJoynServerInterface, "/bcrDataExchange");
        logStatus("BusAttachment.registerBusObject()", status);
        return status;
    }
        
    private Status busBindSession() {
    	// Port 12345 must match the unbind in doConnect's rollback and the check in
    	// acceptSessionJoiner.
    	Mutable.ShortValue contactPort = new Mutable.ShortValue((short) 12345);
        SessionOpts sessionOpts = new SessionOpts();
        sessionOpts.traffic = SessionOpts.TRAFFIC_MESSAGES;
        sessionOpts.isMultipoint = false;
        sessionOpts.proximity = SessionOpts.PROXIMITY_ANY;
        // The same transport value is passed to advertiseName.
        sessionOpts.transports = -129;
        Status status = _bus.bindSessionPort(contactPort,  sessionOpts, new SessionPortListener() {
        	@Override
            public void sessionJoined(short sessionPort, int id, String joiner) {
        		super.sessionJoined(sessionPort, id, joiner);
            	Logger.v("ServerBusHandler", "sessionJoined() " + joiner + " " + id);
            	// doReply needs both the id and the joiner name to reach the joiner's client
            	// object. The session listener clears the id when the session is lost, which lets
            	// a new joiner be accepted.
            	_sessionId = id;
            	_joiner = joiner;
            	_bus.setSessionListener(id, new SessionListener() {
					@Override
					public void sessionLost(int sessionId) {
						Logger.v("ServerBusHandler", "sessionLost " + sessionId);
						_sessionId = null;
					}
					
					@Override
					public void sessionMemberRemoved(int sessionId, String memberName) {
						Logger.v("ServerBusHandler", "sessionMemberRemoved " + sessionId + " " + memberName);
					}
					
					@Override
					public void sessionMemberAdded(int sessionId, String memberName) {
						Logger.v("ServerBusHandler", "sessionMemberAdded " + sessionId + " " + memberName);
					}
				});
        	}

        	@Override
        	public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts sessionOpts) {
        		Logger.v("ServerBusHandler", "acceptSessionJoiner() " + joiner + " session free=" + (_sessionId == null));
        		// While a session is active, any further joiner is refused.
        		return sessionPort == 12345 && _sessionId == null;
        	}
        });
        logStatus(String.format("BusAttachment.bindSessionPort(%d, %s)", contactPort.value, sessionOpts.toString()), status);
        return status;
    }
        
    private Status busRequestName() {
        Status status = _bus.requestName(_serviceName, 6);
        logStatus(String.format("BusAttachment.requestName(%s, 0x%08x)", _serviceName, 6), status);
        return status;
    }
    
    private Status busAdvertiseName()
    {
    	Status status = _bus.advertiseName(_serviceName, (short) -129);
        logStatus(String.format("BusAttachement.advertiseName(%s)", _serviceName), status);
        return status;
    }

    public void disconnect() {
		post(new Runnable() {
			@Override
			public void run() {
				doDisconnect();
			}
		});
    }

    /**
     * Teardown runs in reverse order of setup, and an open session is left first.
     */
    private void doDisconnect() {
        if(_busAttachmentState == BusAttachmentState.CONNECTED) {
        	if(_sessionId != null) {
        		_bus.leaveSession(_sessionId);
        	}
        	_bus.releaseName(_serviceName);
        	_bus.unregisterBusObject(_allJoynServerInterface);
            _bus.disconnect();
            _busAttachmentState = BusAttachmentState.DISCONNECTED;
        }
    }
    
    /**
     * Posted like the other calls, so these values are in place before a reply posted afterwards
     * runs.
     */
    public void setIncomingData(final String deviceName, final int dataSize) {
		post(new Runnable() {
			@Override
			public void run() {
				_deviceName = deviceName;
				_incomingDataSize = dataSize;
			}
		});
    }

    public void reply(final Context context, final boolean accept) {
		post(new Runnable() {
			@Override
			public void run() {
				doReply(context, accept);
			}
		});
   }
  
    private void doReply(final Context context, boolean accept) {
    	// Read once into a local, because the sessionLost callback can set the field to null.
    	final Integer sessionId = _sessionId;
    	if(sessionId != null) {
	    	// Proxy to the joiner's object at the same path, bound to the current session.
	    	_proxyObj = _bus.getProxyBusObject(_joiner, "/bcrDataExchange", sessionId, new Class<?>[] { AllJoynClientInterface.class }); 
	    	_allJoynClientInterface = _proxyObj.getInterface(AllJoynClientInterface.class);
	    	try {
	        	if(!accept) {
	        	    _allJoynClientInterface.reject(_serviceName);
	    			if(_sessionId != null) {
	    				_bus.leaveSession(_sessionId);
	    			}
	    			_sessionId = null;
	    			AllJoynContext.getInstance()._serverObservable.notifyPosted(false);
	        	} else {
		        	OutputStream outputStream = null;
		        	try {
		        		PathUtils.createBcrVCardFilesDir();
		        		final File incomingVCardFile = new File(PathUtils.getBcrVCardFilesPath(), "BcrVCardIncoming.tmp");
		        		outputStream = new FileOutputStream(incomingVCardFile);
		        		// Each call passes 16 * 1024 as the chunk size. For example, with 40000
		        		// bytes announced and chunks of 16384, 16384 and 7232 bytes, the loop ends
		        		// after three calls.
		        		int transferedDataSize = 0;
		        		while(transferedDataSize < _incomingDataSize) {
		        			byte[] buffer = _allJoynClientInterface.transmitData(_serviceName, 16 * 1024);
		        			transferedDataSize += buffer.length;
		        			outputStream.write(buffer);
		        			// An empty chunk means the sender stopped before the announced size.
		        			// This is reported as an IOException and the method returns; both
		        			// finally blocks still close the stream and leave the session.
		        			if(buffer.length == 0) {
		        				AllJoynContext.getInstance()._serverObservable.notifyException(new IOException("end of file"));
		        				return;
		        			}
		        		}
		        		// Closed before the success notice and the import, so the file is complete
		        		// on disk when it is read.
		        		CloseableUtils.close(outputStream);
		        		AllJoynContext.getInstance()._serverObservable.notifyPosted(true);
		        		if(_sessionId != null) {
		        			_bus.leaveSession(_sessionId);
		        		}
		        		final TransferNotificationManager notificationManager = new TransferNotificationManager(context);
		        		// The import gets a fresh, unset cancel flag, and every contact it saves
		        		// gets its own notification.
		        		VCardHelper.importAll(AllJoynContext.getInstance().applicationContext, incomingVCardFile.getAbsolutePath(), new AtomicBoolean(false), new VCardProgressListener() {

							@Override
							public void onProgressChanged(int complete, int total) {}

							@Override
							public void onContactSaved(String contactId) {
								notificationManager.showTransferCompleteNotification(contactId);
							}
							
						});
		        	} finally {
		        		CloseableUtils.close(outputStream);
	        		}
	        	}
    		} catch (Exception e) {
    			Logger.w("ServerBusHandler", e);
    			// Only accepted transfers report exceptions to the observable; a failure while
    			// rejecting is only logged.
    			if(accept) {
    				AllJoynContext.getInstance()._serverObservable.notifyException(e);
    			}
        		Logger.e("ServerBusHandler", "handleMessage failed", e);
    		} finally {
    			// Runs on every path, including the early return, so the session is left and
    			// _sessionId is cleared for the next joiner.
    			final Integer idToLeave = _sessionId;
    			if(idToLeave != null) {
    				_bus.leaveSession(idToLeave);
    			}
    			_sessionId = null;
    		}
    	} else {
			// With no session to answer, the reply is reported as not posted.
			AllJoynContext.getInstance()._serverObservable.notifyPosted(false);
    	}
    }
    
    /**
     * OK results are logged at info level, any other status at error level.
     */
    private void logStatus(String msg, Status status) {
        String log = String.format("%s: %s", msg, status);
        if (status == Status.OK) {
            Logger.i("ServerBusHandler", log);
        } else {
            Logger.e("ServerBusHandler", log);
        }
    }
}
