/*
 * Runs as an accessory-SDK agent service that connects to a watch peer, stores files the watch
 * pushes, and sends queued files to it. Share intents arrive by broadcast and fill filesToSend;
 * sendNextFile sends one file at a time, each successful completion starts the next, and an error
 * clears the queue. Both directions share one SAFileTransfer, whose listener routes each event by
 * comparing its id with sendingFileTransactionId. JSON messages on the socket carry a "method" and
 * an optional "param": the service reports stored paths and accept timeouts, and reacts to a
 * cancel-all request.
 */
package com.zalrizo.filesmaster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;
import com.zalrizo.filesmaster.utils.Apk;
import com.zalrizo.filesmaster.utils.Dialogs;
import com.zalrizo.filesmaster.utils.FileUtils;
import com.zalrizo.filesmaster.utils.Logger;
import com.zalrizo.filesmaster.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GearAccessoryProviderService extends SAAgent implements FileActionListener {

	public static final String TAG = "GearAccessoryProviderService";
	/**
	 * Compared with the result passed to onServiceConnectionResponse; only this value leads to
	 * storing the socket.
	 */
	public static final int SERVICE_CONNECTION_RESULT_OK = 0;
	/**
	 * Channel id used for every socket send in sendMessageToGear.
	 */
	public static final int GEARACCESSORY_CHANNEL_ID = 23417;
	
	/**
	 * When true, connection, send and receive-error toasts are shown; the toast in
	 * onFileWasReceived is shown regardless of this flag.
	 */
	boolean _SHOW_CONNECTION_STATUS_TOAST_ = true;
	
	/**
	 * Key of the most recent connection in mConnectionsMap; sendMessageToGear looks up only this
	 * key.
	 */
	public int mConnectionId;
	public Context mContext = null;
	/**
	 * Created on the first successful connection and null until then, so every reader checks for
	 * null.
	 */
	HashMap<Integer, GearAccessoryProviderConnection> mConnectionsMap = null;
	/**
	 * Set on each connection request and peer update; the last stored peer is the target of every
	 * file sent.
	 */
	SAPeerAgent mPeerAgent;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Stays null when SAft initialization fails in onCreate.
	 */
	private SAFileTransfer mSAFileTransfer = null;
	
    /**
     * Static, so the flag is shared by all instances; set by connection callbacks and checked
     * before any send.
     */
    public static boolean isConnectedToGear;
    /**
     * Holds the destination of the most recently requested incoming transfer; onTransferRequested
     * writes it and onFileWasReceived reads it.
     */
    private static String DEST_FILE_PATH;

    // receives files from gear; events of the file being sent are forwarded to mSendingFileCallback
    private SAFileTransfer.EventListener mCallback = new SAFileTransfer.EventListener() {

        @Override
        public void onCancelAllCompleted(int transId) {
        }

        @Override
        public void onProgressChanged(int transId, int progress) {
        	
        	// An id equal to the current outgoing transaction goes to the sending listener; every
        	// other id is handled as an incoming file.
        	if (transId == sendingFileTransactionId) {
                mSendingFileCallback.onProgressChanged(transId, progress);
        		return;
        	}
        	
            Logger.d(TAG, "[receive file] onTransferProgress : " + progress + " transId : " + transId);
            GearAccessoryProviderService.this.onProgress(progress);
        }

        @Override
        public void onTransferCompleted(int transId, String localFileName, int errorCode) {
        	
        	if (transId == sendingFileTransactionId) {
                mSendingFileCallback.onTransferCompleted(transId, localFileName, errorCode);
        		return;
        	}

        	Logger.d(TAG, "[receive file] onTransferComplete,  tr id : " +
                      transId + " file name : " + localFileName + " error code : " + errorCode);            	
            // Zero means success and leads to the media scan and path report; any other code only
            // reaches onError, which toasts it.
            if (errorCode == 0) {
                GearAccessoryProviderService.this.onTransferComplete(localFileName);
            } else
                GearAccessoryProviderService.this.onError("Error", errorCode);
        }

        @Override
        public void onTransferRequested(int transId, String localFileName) {
        	
            Logger.d(TAG, "[receive file] onTransferRequested,  tr id : " +
                      transId + " file name : " + localFileName);
            
            // An incoming request clears the sending flag. Events are routed by transaction id, so
            // a send that is still running keeps reporting to mSendingFileCallback.
            setSendingFile(false);
            GearAccessoryProviderService.this.onTransferRequested(transId, localFileName);
        }
    };
    
    boolean isSendingFileToGear = false;
    /**
     * -1 while no send has started; sendFileToGear resets it to -1 before each attempt and then
     * stores the id that send returns.
     */
    int sendingFileTransactionId = -1;
    
    /**
     * Gets only the events mCallback forwards for the outgoing id; its completion handler drives
     * the file queue.
     */
    private SAFileTransfer.EventListener mSendingFileCallback = new SAFileTransfer.EventListener() {				
		
		@Override
		public void onCancelAllCompleted(int transId) {

		}

		@Override
		public void onProgressChanged(int transId, int progress) {
            Logger.d(TAG, "[sendig file] onTransferProgress : " + progress + " transId : " + transId);
		}

		@Override
		public void onTransferRequested(int transId, String localFileName) {
            Logger.d(TAG, "[sending file] onTransferRequested,  tr id : " +
                      transId + " file name : " + localFileName);			
		}

		@Override
		public void onTransferCompleted(int transId, String localFileName, int errorCode) {

            Logger.d(TAG, "[sendig file] onTransferComplete,  tr id : " +
                         transId + " file name : " + localFileName + " error code : " + errorCode);            	
            // Success continues with the next queued file. With a queue of two URIs, the first
            // completion sends the second; the next completion finds the list empty, getNextURI
            // sets filesToSend to null, and new shares stop being refused as busy.
            if (errorCode == 0) {
           		if (_SHOW_CONNECTION_STATUS_TOAST_)
    				Dialogs.showInfoToast(getApplicationContext(), 
    						String.format("%1$s: file %2$s sent OK", Apk.getApplicationName(mContext), localFileName));
           		sendNextFile();
           	}
			else {
				// Failure drops the rest of the queue, so no further files are sent and the
				// receiver no longer reports busy.
				initFilesQueue();
       			if (_SHOW_CONNECTION_STATUS_TOAST_) {					
       				Dialogs.showInfoToast(getApplicationContext(), 
       						String.format("%1$s: sending file ERROR: %2$d", Apk.getApplicationName(mContext), errorCode));
       			}
       			
				// Only error code 4 also messages the watch, with the accept-timeout method and
				// the file name as param; other codes only toast.
				if (errorCode == 4) {
           			Logger.i(TAG, ">>>>>>>>>>>>>>filename: "+localFileName);
					sendMessageToGear(new JSONObject(), REQUEST_ACCEPTFILE_TIMEOUT, localFileName);
				}
			}
		}
	};        
	
	String APPID = "Filesmaster";
        
    /**
     * Method names of the JSON messages: the first two are sent to the watch, the third is read
     * from it.
     */
    String REQUEST_FILEPATH_LOCATION = "fileSendingFullPath";
    String REQUEST_ACCEPTFILE_TIMEOUT = "acceptReceivedFileTimeout";
    String REQUEST_CANCEL_ALL_FILES = "cancelSendingAllFiles";
    
  	private BroadcastReceiver mFilesToSendReceiver = new BroadcastReceiver() {
  		
  		@Override
  		public void onReceive (Context context, Intent intent) {
  			
  			// The action is matched by substring, not by equality.
  			if (intent.getAction().contains(SharingActivity.BROADCAST_FILES_TO_SENT)) {
  				
  				
        		// Busy while filesToSend is non-null, which covers a whole batch until it drains
        		// or is cleared.
        		if (isSendingFileProcessed()) {

        			if (_SHOW_CONNECTION_STATUS_TOAST_) {					
        				Dialogs.showInfoToast(getApplicationContext(), String.format("%1$s is busy now", Apk.getApplicationName(mContext)));
        			}
        			return;
        		}
  				
  				// The shared intent is wrapped in the "intent" extra; its action picks single or
  				// multiple handling, type must be non-null, and any other action is ignored.
  				Intent sendingIntent = intent.getParcelableExtra("intent");
  		        String action = sendingIntent.getAction();
  		        String type = sendingIntent.getType();

  		        Logger.i(TAG, "###Received files: action "+action+", type "+type);
  		        if (Intent.ACTION_SEND.equals(action) && type != null) {
  					handleSendFile(sendingIntent); // Handle single file being sent
  				}
  		        else
  		        	if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
  		        		handleSendMultipleFiles(sendingIntent); // Handle multiple files being sent
  		        	}
  			}
  		}
  	};   

    public GearAccessoryProviderService() {
        // The socket class passed here is the type onServiceConnectionResponse casts each
        // connected socket to.
        super("GearAccessoryProviderService", GearAccessoryProviderConnection.class);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "@@@@@@@@@@@ onCreate of smart view Filesmaster Provider Service");
        mContext = getApplicationContext();
         
        SA accessory = new SA();
        // An SsdkUnsupportedException is only logged and setup goes on; any other exception stops
        // the service.
        try {
            accessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
            Logger.e(TAG, "Cannot initialize Accessory package - SsdkUnsupportedException: message "+e.getMessage());
        } catch (Exception e1) {
            Logger.e(TAG, "Cannot initialize Accessory package.");
            e1.printStackTrace();
            stopSelf();
        }
        
        SAft fileTransferAgent = new SAft();
        // On failure a toast picked by the exception type is shown and onCreate returns, so
        // mSAFileTransfer stays null and the receiver is not registered.
        try {
        	fileTransferAgent.initialize(this);
		} catch (SsdkUnsupportedException e) {
		    if (e.getType() == 1) {
		        Toast.makeText(getBaseContext(), "Cannot initialize, DEVICE_NOT_SUPPORTED", Toast.LENGTH_SHORT).show();
		    } else if (e.getType() == 2) {
                Toast.makeText(getBaseContext(), "Cannot initialize, LIBRARY_NOT_INSTALLED.", Toast.LENGTH_SHORT).show(); 
		    } else {
                Toast.makeText(getBaseContext(), "Cannot initialize, unknown.", Toast.LENGTH_SHORT).show(); 
		    }
		    e.printStackTrace();
			return;
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Cannot initialize, SAFileTransfer.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
        // Binds the transfer object to mCallback, so all send and receive events enter through
        // that one listener.
        mSAFileTransfer = new SAFileTransfer(this, mCallback);



  		IntentFilter filter = new IntentFilter ();
  		filter.addAction(SharingActivity.BROADCAST_FILES_TO_SENT);
  		// From API 33 the receiver is registered as not exported, so other apps' broadcasts do not
  		// reach it.
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  			registerReceiver (mFilesToSendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			registerReceiver (mFilesToSendReceiver, filter);
  		}
  		
        // From API 26 a low-importance channel and notification are created and the service is
        // moved to the foreground with id 1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
             NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

             String channelId      = "sample_channel_01";
             String channelDescription = "Accessory_SDK_Sample";
             int importance   = NotificationManager.IMPORTANCE_LOW; //Set the importance level
             NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, importance);
             notificationManager.createNotificationChannel(notificationChannel);

             Notification notification = new Notification.Builder(getBaseContext(), channelId)
                    .setContentTitle("GearAccessoryProviderService")
                    .setContentText("")
                    .setChannelId(channelId)
                    .build();
             int notificationId = 1;
             startForeground(notificationId, notification);
        }
    }
    
    public void cancelFileTransfer(int transId) {
    	
    	// No-op when file-transfer setup failed in onCreate.
    	if (mSAFileTransfer != null) {
    		mSAFileTransfer.cancel(transId);
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
  		if (mFilesToSendReceiver != null) {
  			try {
  				unregisterReceiver (mFilesToSendReceiver);
  			} catch (IllegalArgumentException e) {
  				// receiver was never registered (initialization failed in onCreate)
  			}
  		}
  		
  		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
  			// Mirrors the API check that started the foreground state in onCreate.
  			stopForeground(true);
        }
    }
    
   @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
   		
        Logger.e(TAG, "onServiceConnectionRequested : peerAgent appName "+peerAgent.getAppName()+", device name "+peerAgent.getPeerId());
        // Each request is accepted, and its peer becomes the target for outgoing files.
        mPeerAgent = peerAgent;
        acceptServiceConnectionRequest(peerAgent);
    }
   
   	@Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Logger.d(TAG, "onFindPeerAgentResponse  result =" + result);
        // A zero result requests a connection to each found peer; the other listed codes are only
        // logged.
        if (result == 0)
        {
            for (SAPeerAgent peer : peerAgents) {
                Logger.d(TAG, "onFindPeerAgentResponse  PEER_AGENT_FOUND - deviceName "+peer.getPeerId()+", appName "+peer.getAppName()+", productId "+peer.getAppName());
                requestServiceConnection(peer);
            }
        } else if (result == 1793)
        {
            Logger.i(TAG, "Peer Agents are not found, no accessory device connected.");
        } else if (result == 1794)
        {
            Logger.i(TAG, "No matching service on connected accessory.");
        }
    }


    /**
     * Replaces the stored send target with the updated peer.
     */
    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
        Logger.d(TAG, "Peer agent updated");
        mPeerAgent = peerAgent;
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if (result == SERVICE_CONNECTION_RESULT_OK) {
            if (socket != null) {
                GearAccessoryProviderConnection myConnection = (GearAccessoryProviderConnection) socket;
                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<>();
                }
                // The id is the low 8 bits of the current time in ms, so it lies in 0..255; at
                // 1300 ms it is 1300 & 255 = 20. An equal key replaces the earlier map entry.
                mConnectionId = (int) (System.currentTimeMillis() & 255);
                Logger.d(TAG, "onServiceConnection connectionID = " +  mConnectionId);
                mConnectionsMap.put(mConnectionId, myConnection);

                Logger.e(TAG, "Connection Success");
        		if (_SHOW_CONNECTION_STATUS_TOAST_) {					
                	Dialogs.showInfoToast(getApplicationContext(), 
                			String.format("%1$s connected to smartwatch", Apk.getApplicationName(mContext)));
                	}
                setConnectionStatus(true);
                
                // Clears any queue left from before this connection.
                initFilesQueue();
            } else {
                Logger.e(TAG, "SASocket object is null");
            }
        } else if (result == 1029) {
            Logger.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
            setConnectionStatus(true);
        } else {
            Logger.e(TAG, "onServiceConnectionResponse result error =" + result);
    		if (_SHOW_CONNECTION_STATUS_TOAST_)
    			Toast.makeText(getBaseContext(), 
    				String.format("Connection for %s closed", Apk.getApplicationName(mContext)), Toast.LENGTH_SHORT).show();
            setConnectionStatus(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets in-process clients bound through onBind call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public GearAccessoryProviderService getService() {
            return GearAccessoryProviderService.this;
        }
    }  
    
    void setConnectionStatus(boolean isConnected) {
    	isConnectedToGear = isConnected;
    }
    
    boolean isConnectedToGearDevice() {
    	return isConnectedToGear;
    
    }

    /**
     * One socket per watch connection; it turns incoming bytes into JSON handling and updates the
     * connection flag when the link drops.
     */
    public class GearAccessoryProviderConnection extends SASocket {
        public GearAccessoryProviderConnection() {
            super(GearAccessoryProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
            Logger.e(TAG, "Connection is not alive ERROR: " + errorMessage + "  " + errorCode);
            // Only error code 2049 is acted on, by initializing the accessory package again; other
            // codes are only logged.
            switch(errorCode) {
            case 2049:
            {
                SA accessory = new SA();
                try {
                    accessory.initialize(GearAccessoryProviderService.this);
                } catch (SsdkUnsupportedException e) {
                    e.printStackTrace();
                }
            }
            break;
            }            
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
        	
        	// Decodes the bytes with the platform default charset before JSON parsing.
        	String message = new String(data);
            Logger.i(TAG, "[onReceive]" + message);            
            parseGearMessage(message);
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
        	
            Logger.e(TAG, "onServiceConectionLost  for peer = " + mConnectionId + "error code =" + reason);
            if (mConnectionsMap != null) {
                // This socket's own entry is removed, so a newer connection stays in the map.
                mConnectionsMap.values().remove(this);
            }
            // Only the three listed reasons clear the connected flag; for any other reason the
            // flag keeps its value even though this socket left the map.
            switch (reason) {

            case 512:

                Logger.e(TAG, "onServiceConectionLost CONNECTION_LOST_PEER_DISCONNECTED");
                setConnectionStatus(false);
                break;

            case 513:

                Logger.e(TAG, "onServiceConectionLost CONNECTION_LOST_PEER_DISCONNECTED");
                setConnectionStatus(false);
                break;

            case 521:

                Logger.e(TAG, "onServiceConectionLost CONNECTION_LOST_DEVICE_DETACHED");
                setConnectionStatus(false);
                break;
            }
        }
    }	
    
    @Override
    public void onProgress(long percentTransferred) {
    	
    }
    
    @Override
    public void onError(String msg, int code) {
   		// Shows the receive error code in a toast when status toasts are enabled.
   		if (_SHOW_CONNECTION_STATUS_TOAST_) {
   			Dialogs.showInfoToast(mContext, 
   					String.format("%s: receiving file ERROR: %d", Apk.getApplicationName(mContext), code)); 			
   		}    	
    }

    @Override
    public void onTransferComplete(String localFileName) {
    	
    	// A successful receive goes on to the media scan, toast and path report.
    	onFileWasReceived(localFileName);
    }

    // here we accept an incoming file from gear and choose where to store it
    @Override
    public void onTransferRequested(int transactionId, String filePath) {
    	
    	Logger.d(TAG, "onTransferRequested()");

        // The file type picks a public directory, e.g. FILE_TYPE_VIDEO goes to Movies; documents
        // go to Documents from KITKAT on and Downloads before, and any other type to Downloads.
        Const.FileType fileType = Tools.getFileType(filePath);
        String newPath;
        try {
            switch (fileType) {
            case FILE_TYPE_IMAGE:
            	
                newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();		
            	break;
            case FILE_TYPE_VIDEO:
            	
                newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString();		
            	break;
            	
            case FILE_TYPE_AUDIO:
            	
                newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();		
            	break;
            case FILE_TYPE_DOCUMENT:
            	
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
                	newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString();		
                }
                else {
                	newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                }
            	break;
            default:
            	newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            	break;
            }
             	
        } catch (Exception ex) {
            // If the lookup throws, files go into Const.receivedFileFolder under the external
            // storage root.
            File externalStorageDir = Environment.getExternalStorageDirectory();
            newPath = externalStorageDir.getAbsolutePath() + File.separator + Const.receivedFileFolder;
        }
        
        try {
            // create folder if it doesn't exists
            File file = new File(newPath);
            // mkdir creates only the last path segment and returns false without throwing when the
            // folder exists; exceptions here are only logged and the receive continues.
            file.mkdir();
            Logger.d(TAG, " >>>> Was missing folder " +  newPath
                    + " and has been created SUCC! <<<< ");
        } catch (Exception ex) {

            Logger.d(TAG, "Can't create new folder " +  newPath + ", exception msg: " + ex.getMessage());
        }

        // Keeps the text after the last slash: "/media/a.jpg" gives "a.jpg"; without a slash
        // lastIndexOf gives -1, plus one is 0, so the whole path is kept.
        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
        DEST_FILE_PATH = newPath + File.separator + name;
        Logger.d(TAG, "File will be stored in: " + DEST_FILE_PATH+", transactionId "+transactionId+", filename "+name);
        // Accepts the transaction into DEST_FILE_PATH; progress and completion come back through
        // mCallback.
        mSAFileTransfer.receive(transactionId, DEST_FILE_PATH);
    }    
    
    void onFileWasReceived(String localFileName) {

    	// Runs the media scanner so the stored file becomes visible to media apps.
    	Tools.startMediaScanner(mContext, localFileName);
    	
        Apk.getApplicationName(mContext);
        Logger.i(TAG, "File saved in location: " + localFileName + ", " + DEST_FILE_PATH);
        String notificationText = String.format("File was received successffuly and stored in: %s", DEST_FILE_PATH);
		Dialogs.showInfoToast(getApplicationContext(), notificationText);

		// Reports DEST_FILE_PATH, not the localFileName argument, as the param to the watch.
		sendMessageToGear(new JSONObject(), REQUEST_FILEPATH_LOCATION, DEST_FILE_PATH);
    }    
    
    void setSendingFile(boolean b) {
    	isSendingFileToGear = b;
    }
    
    boolean isSendingFileToGear() {
    	return isSendingFileToGear;
    
    }
    
    boolean sendFileToGear(String filePath) {
    	 	
        // Returns false when disconnected or when send throws; sendNextFile then clears the queue.
        if (!isConnectedToGearDevice()) {
        	if (_SHOW_CONNECTION_STATUS_TOAST_) {					
        		Dialogs.showInfoToast(getApplicationContext(), 
        				String.format("%1$s NOT connected to smartwatch", Apk.getApplicationName(mContext)));
        	}
            return false;
        }
        Logger.d(TAG, "sendFileToGear() filePath "+filePath+", PeerAgent "+mPeerAgent);
        
        sendingFileTransactionId = -1;
        
        try {

        	// The returned id is what mCallback compares to route events to the sending listener.
        	sendingFileTransactionId = mSAFileTransfer.send(mPeerAgent, filePath);            
        } catch(final Exception e) {

        	Logger.e(TAG, "sendFileToGear() Error: " + e.getMessage());
        	Dialogs.showInfoToast(getApplicationContext(), 
        			String.format("FILE SENDING ERROR: %1$s", e.getMessage()));
        	return false;
        }
        // The flag is set only after send returns an id. Events are routed by that id, stored
        // above, not by this flag.
        setSendingFile(true);
        return true;
    } 
    
    /**
     * Exceptions from cancel are swallowed; with no send started the id passed is -1.
     */
    public void cancelFileSending(int transactionId) {
		
		if (mSAFileTransfer != null) {
			try {
				mSAFileTransfer.cancel(transactionId);
			} catch (Exception e) {
			}
		}
	}    
    
  // this method is called when data is coming from Gear device
    void parseGearMessage(String msg) {
		
		
		JSONObject jobject;
		try {
			// Text that is not a JSON object is logged and dropped.
			jobject = new JSONObject(msg);
		}
		catch (JSONException e) {
			Logger.e(TAG, "Cannot parse Gear message, error "+e.getMessage());
			return;
		}
			
		String method;
		try {
			// optString yields an empty string for a missing key, which matches no method, so the
			// message is ignored.
			method = jobject.optString("method");	
		}
		catch (Exception e) {
			return;
		}
		
		Logger.d(TAG, "Gear message method: "+method);
		if (method == null)
			return;
		
		
		// Cancels the current outgoing transaction and clears the queue; no reply goes back to the
		// watch.
		if (method.equals(REQUEST_CANCEL_ALL_FILES)) {
			cancelFileSending(sendingFileTransactionId);
			initFilesQueue();
		}		
    }
    
	void sendMessageToGear(JSONObject jobject, String key, Object value) {
           
    	// While disconnected the message is dropped without a log.
    	if (!isConnectedToGearDevice()) {        		
    		return;
    	}
    		
        try {
			jobject.put("method", key);
			if (value != null) {
				// Only String values become "param"; a null or other value sends the method alone.
				if (value instanceof String) {
					jobject.put("param", value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		final String message = jobject.toString();
        Logger.d(TAG, "sending data to gear: " + message);
        
        // Looks up only the most recent connection; a null map or a missing entry logs and drops
        // the message.
        GearAccessoryProviderConnection connectionHandler = mConnectionsMap == null ? null
                : mConnectionsMap.get(mConnectionId);
        if (connectionHandler == null) {
        	Logger.e(TAG, "Error, can not get GearAccessoryProviderConnection handler - probably disconnected");
        	return;
        }
        
        // Each message is sent on a new thread, off the calling thread; an IOException is only
        // printed, and the bytes use the default charset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectionHandler.send(GEARACCESSORY_CHANNEL_ID , message.getBytes());
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }).start();    	
    	
    }
    
    // multi files to gear
	ArrayList<Uri> filesToSend = null;
    
    // handle single file sending from Filesmaster
    void handleSendFile(Intent intent) {
    	
    	Logger.i(TAG, "handle send ONE file");
		// The single stream URI is read from EXTRA_STREAM.
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		
		// Clearing first makes this file replace any earlier queue before it is sent.
		initFilesQueue();
		addNextToURI(uri);
		sendNextFile();
    }
    
    // handle multi files sending from Filesmaster
    void handleSendMultipleFiles(Intent intent) {
    	
    	Logger.i(TAG, "handle send MUTLI files");
		
		initFilesQueue();
		
        // A missing list leaves the queue null, so sendNextFile sends nothing.
        ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (fileUris != null) {
        	for (Uri uri : fileUris) {
        		addNextToURI(uri);
        	}
        }
        sendNextFile();
    }
    
    boolean isSendingFileProcessed() {
    	
    	// A non-null queue means a batch is running; an empty list still counts until getNextURI
    	// clears it.
    	return (filesToSend != null);
    }    

    // reset the files queue
    synchronized void initFilesQueue() {
    	
    	// Synchronized with the add and get methods so the queue reference changes under one lock.
    	filesToSend = null;
    }
    
    // add API
    synchronized void addNextToURI(Uri uri) {
    	
    	// The queue is created on the first add, which is what turns the busy state on.
    	if (filesToSend == null) {
    		filesToSend = new ArrayList<Uri>();
    	}
    	filesToSend.add(uri);
    }    
    
    // get API
    synchronized String getNextURI() {
    	
    	// A null queue yields null; an empty one is cleared and yields null, which ends the batch.
    	if (filesToSend == null) {
    		return null;
    	}
    	if (filesToSend.isEmpty()) {
    		initFilesQueue();
    		return null;
    	}
    	// Takes the head, so files are sent in the order they were added.
    	Uri uri = filesToSend.remove(0);
    	String path = uri.getPath();        		
        String realPath = getRealPathFromURI(uri);
        Logger.i(TAG, "getNextURI: uri-path "+path+", media-path "+realPath);
        // A path resolved through the content resolver is preferred over the raw URI path.
        if (realPath != null) {
        	path = realPath;
        }
		
		// For URIs whose host contains that package name, "/root_external" is removed:
		// "/root_external/docs/a.pdf" becomes "/docs/a.pdf".
		if (uri.getHost()!=null && uri.getHost().contains("com.adobe.reader")) {

			if (path != null && path.contains("/root_external")) {
				path = path.replace("/root_external", "");
			}
		    Toast.makeText(this, "Changed Adobe Reader path: "+path, Toast.LENGTH_LONG).show();
		}
        
        return path;
    }
    
    // send the next file of the queue
    void sendNextFile() {
    	
    	// Null means nothing is left to send; a failed send clears the queue.
    	String destPath = getNextURI();
    	if (destPath != null) {
            Logger.i(TAG, "sendNextFile: file destPath "+destPath);
        	if (!sendFileToGear(destPath)) {
        		initFilesQueue();
        	}
    	}
    }
    
    
    /**
     * Get a file path from a Uri, using the _data column and falling back to FileUtils.
     *
     * @param uri The Uri to query.
     */
    public String getRealPathFromURI(Uri uri) {

        // Asks the resolver for the _data column; a null cursor makes the method return null.
        String[] proj = {MediaStore.MediaColumns.DATA};    

        String result;          

        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The moveToFirst result is not checked; a read from an empty cursor or a missing column
        // throws, and the catch falls back to FileUtils.
        cursor.moveToFirst();

        try {            
           result = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));   
        } catch (Exception e) {            
           try {
               result = FileUtils.getFileURIPath(mContext, uri);
           } catch (Exception e1) {
               e1.printStackTrace();
               result = null;
           }
        } finally {
           cursor.close();
        }
        
        try {            
           // A null result tries the alternative query; if that throws, the raw URI path is
           // returned and shown in a toast.
           return result == null ? getRealPathFromURIAlternative(uri) : result;    
        } catch (Exception e) {
            e.printStackTrace();
			String directPath = uri.getPath();
			Toast.makeText(mContext, "Getting direct path: "+directPath, Toast.LENGTH_LONG).show();
			return directPath;
        }      
    }  

    /**
     * Reads the first column of the first row; a null cursor yields null, and the finally closes
     * any cursor that was opened.
     */
    public String getRealPathFromURIAlternative(Uri contentUri) {  
          
        Cursor cursor = null;  
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) return null;

            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
               cursor.close();
            }
        }  
    }         
    
    /**
     * Reads the _data column by name from the first row; a null cursor yields null.
     */
    public String getRealPathFromURIAlternative2(Uri videoURI){

        String [] proj={MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(videoURI, proj, null, null, null);

        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();

        String result = cursor.getString(cursor.getColumnIndex(proj[0]));

        cursor.close();

        return result;

    }        
    
    /**
     * Falls back to the raw URI path when the query gives no cursor or an empty value.
     */
    public String getPath(Uri uri) {
    	
        String result = null;

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if(cursor == null) {
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing,
            // and that exception is not caught here.
            int columnIdx = cursor.getColumnIndexOrThrow(projection[0]);
            result = cursor.getString(columnIdx);
            cursor.close();
        }

        if (result == null || result.isEmpty()) {
            result = uri.getPath();
        }
        
        return result;
    }    
}
