/*
 * Represents one update job whose kind is fixed at construction by startupType and recorded in
 * stage: 1 for a query that may prompt the user, 2 for a query whose result goes straight to the
 * listener, 3 for a direct download, 4 for a download built from an earlier query result, 5 for an
 * install. The constructor builds exactly one sub-object (AffairQuery, AffairCallback or
 * InstallAffair), and startAffair dispatches to it by stage. For stage 1, onQueryResult turns the
 * server reply into an AffairCallback and a prompt or confirm event, and onDownloadComplete then
 * builds an InstallAffair and posts an install message. The flags started, idle, fetching and
 * resuming gate startAffair, pauseAffair and resumeAffair, and finish releases everything and
 * notifies the listener.
 */
package com.lenovo.lps.sus.query;

import android.content.Context;
import android.os.Message;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.SUSPatchUtil;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusConstants;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.protocol.UpdateResponses;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;
import com.lenovo.lps.sus.task.UpdatePrompts;

/**
 * Encapsulate the all the relative objects about the update.
 */
public class UpdateAffair {
	/*
	 * Startup parameters 
	 */
	public SUSListener listener = null;
	public boolean singleInstance = true;
	public UpdateAffairType startupType = null;
	/**
	 * -1 marks no affair; finish resets it to -1 after notifying the listener.
	 */
	public long affairId = -1L;
	/**
	 * When true, outcomes are also shown to the user as toasts or a network notice.
	 */
	public boolean notifyByMessage = false;
	
	public AffairQuery affair = null; //Query object
	public InstallAffair installAffair = null; //Install object
	public UpdateQueryResult queryResult = null; //Query result from server
	public PatchTask patchTask = null; 
	public AffairCallback downloadAffair = null; //Download object
	
	//State flag. It describes where is the UpdateAffair
	public boolean started = false;
	/**
	 * fetching is set by a successful start or resume, resuming by a successful pause; startAffair
	 * refuses to run while either is true.
	 */
	public boolean fetching = false;   
	public boolean resuming = false;   
	/**
	 * Stays true until the constructor builds a sub-object, so an affair built from an unknown
	 * type or a null payload is never started.
	 */
	public boolean idle = true; 
	/**
	 * 0 until the constructor's switch picks a value from 1 to 5; finish resets it to 0.
	 */
	public int stage = 0; 
	
	/**
	 * patchEnabled is whether the device supports patching, patchDisabled comes from the saved
	 * shared-preferences flag, patchApplied is the result of SUSPatchUtil.patchUpdateInit.
	 */
	public boolean patchEnabled = false;
	public boolean patchDisabled = false;
	public boolean patchApplied = false;
	
	/**
	 * Both are passed to AffairQuery.buildUrl, so tryPatchUpdate must set them first.
	 */
	public boolean patchUpdate = false;
	public String  patchPath = "";
	
	public boolean fullUpdate = false;
	
	public boolean customDownloadPath = false;
	public String  downloadPath = null;
	public long availableSize = 0L;
	public long reservedSize = 0L;
	
	public UpdateAffair(SUSListener l, AffairConfig params) {
	    singleInstance = params.singleInstance;
		
		// Either all three (as SUS.setDownloadPath stores them) come from params or all three
		// come from the defaults. They are copied
		// into every AffairCallback built here or in onQueryResult, so they must be settled before
		// the switch.
		if (null != params.downloadPath && params.availableSize > 0) {
		    customDownloadPath    = true;
		    downloadPath = params.downloadPath;
		    availableSize    = params.availableSize;
		    reservedSize    = params.reservedSize;
		}
		else {
            customDownloadPath     = false;
		    downloadPath = CommonUtils.getDefaultDownloadPath(SusController.getAppContext());
		    availableSize     = CommonUtils.getAvailableSize();
            reservedSize     = SusConstants.DEFAULT_CACHE_SIZE;
		}
		
		listener    = l;
		affairId = params.affairId;
		idle     = true;
		startupType = params.updateType;
		
		SusLog.debug("UpdateAffair constructor,startupType=" + startupType + "; affairId=" + affairId);
		notifyByMessage = params.notifyByMessage;
		// params.updateType must be non-null, since a switch on a null enum throws
		// NullPointerException.
		switch(startupType)
		{
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS:
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_IGNOREUSERSETTINGS:
				stage = 1;
				
				// Set only for the two types that query the host app itself, whose values come
				// from AppInfo.
				fullUpdate = true;
				
				affair = new AffairQuery(affairId,stage);
				if(null != affair) {
					// Reads AppInfo's static fields, so AppInfo.init must have run or the query
					// carries null and 0.
					affair.packageName  = AppInfo.packageName;
					affair.versionCode  = AppInfo.versionCode;
					affair.appFileMD5  = AppInfo.appFileMD5;
					affair.channelKey   = AppInfo.channelKey;
					// status is 0 for the package-name queries and 1 for the app-key query.
					affair.status       = 0;
					affair.flag         = false;
					
					//Decide whether a patch update can be used
					tryPatchUpdate(SusController.getAppContext(),affair.packageName,affair.channelKey,affair.versionCode);
					
					// Must follow tryPatchUpdate, which sets the patchUpdate and patchPath that
					// buildUrl reads.
					affair.buildUrl(startupType,patchUpdate,patchPath);
					idle = false;
				}
				break;
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS:
				stage = 1;
				
				fullUpdate = false;
				
				affair = new AffairQuery(affairId,stage);
				if(null != affair) {
					affair.packageName  = params.packageName;
					affair.versionCode  = params.versionCode;
					affair.channelKey   = params.channelKey;
					affair.status       = 0;
					affair.flag         = false;
					
					//Decide whether a patch update can be used
					tryPatchUpdate(SusController.getAppContext(),affair.packageName,affair.channelKey,affair.versionCode);
					
					affair.buildUrl(startupType,patchUpdate,patchPath);
					idle = false;
				}
				break;
			// No tryPatchUpdate here, so buildUrl gets patchUpdate false and patchPath "" unless
			// an earlier call set them.
			case SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS:
				stage = 1;
				
				fullUpdate = false;
				
				affair = new AffairQuery(affairId,stage);
				if(null != affair) {
					affair.appKey      = params.appKey;
					affair.versionCode = params.versionCode;
					affair.channelKey  = params.channelKey;
					affair.status      = 1;
					affair.flag        = false;
						
					affair.buildUrl(startupType,patchUpdate,patchPath);
					idle = false;
				}
				break;
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER:
				stage = 2;
				
				affair = new AffairQuery(affairId,stage);
				if(null != affair) {
					affair.packageName  = params.packageName;
					affair.versionCode  = params.versionCode;
					affair.channelKey   = params.channelKey;
					// Only the latest-version query takes allowDelay; the other query types set
					// flag false.
					affair.flag         = params.allowDelay;
					affair.status       = 0;
					
					//Decide whether a patch update can be used
					tryPatchUpdate(SusController.getAppContext(),affair.packageName,affair.channelKey,affair.versionCode);
					
					affair.buildUrl(startupType,patchUpdate,patchPath);
					idle = false;
				}
				break;
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYURL:
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYNOSUSURL:
				
				stage = 3;
			
				downloadAffair = new AffairCallback();
				if(null != downloadAffair) {
				
					if(UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYNOSUSURL == startupType)
						downloadAffair.noSusUrl = true;
					else
						downloadAffair.noSusUrl = false;
					
					downloadAffair.packageName = null;
					downloadAffair.channelKey	= null;
					downloadAffair.oldVerCode	= null;
					downloadAffair.notifyByMessage = false;
					downloadAffair.foreground  = false; //background
					downloadAffair.notifyByMessage = notifyByMessage;
					downloadAffair.affairId    = affairId;
				
					downloadAffair.downloadUrl		 = params.fileUrl;
					downloadAffair.fileName			 = params.fileName;
					downloadAffair.fileSize			 = params.fileSize;
					downloadAffair.channel			 = params.checkSum;
					downloadAffair.deviceId			 = params.resVer;
					downloadAffair.fullPkgId         = params.incFileUrl;
					// With no separate full-package data, the full size and file name simply
					// mirror the file being downloaded.
					downloadAffair.fullPkgSize		 = downloadAffair.fileSize;
					downloadAffair.downloadFileName	 = downloadAffair.fileName;
					
                    downloadAffair.customDownloadPath       = customDownloadPath;
                    downloadAffair.downloadPath   = downloadPath;
                    
                    downloadAffair.availableSize        = availableSize;
                    downloadAffair.reservedSize        = reservedSize;
					
					idle = false;
				}
				
				break;
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL:
			
				// Without a payload nothing is built, stage stays 0 and idle stays true, so
				// startAffair returns -1.
				if(params.payload != null)
				{
					stage = 4;
					downloadAffair = new AffairCallback();
					idle = true;
					if(null != downloadAffair && params.payload != null) {
					    downloadAffair.foreground = false; //background
	                    downloadAffair.notifyByMessage = false;
	                    downloadAffair.notifyByMessage = notifyByMessage;
	                    downloadAffair.affairId         = affairId;

                        downloadAffair.customDownloadPath       = customDownloadPath;
                        downloadAffair.downloadPath   = downloadPath;
                        
                        downloadAffair.availableSize        = availableSize;
                        downloadAffair.reservedSize        = reservedSize;						

						// The payload must be an UpdateQueryResult, otherwise this cast throws
						// ClassCastException.
						UpdateQueryResult responseInfo = (UpdateQueryResult)params.payload;
						
						downloadAffair.packageName = responseInfo.oldVerCode;
						downloadAffair.channelKey  = responseInfo.channelId;
						downloadAffair.oldVerCode  = responseInfo.signMD52;
						downloadAffair.channel     = responseInfo.packageName;
						downloadAffair.deviceId    = responseInfo.channelKey;
						downloadAffair.fullPkgId   = responseInfo.newFullPKGID;
						
						// bPatchUpdateEnableFlag is computed in UpdateQueryResult's full
						// constructor as the server patch flag AND forcePatch.
						if(responseInfo.bPatchUpdateEnableFlag) // Patch info
						{
							downloadAffair.patchUpdateEnabled = true;
							downloadAffair.patchId            = responseInfo.patchId;
		
							downloadAffair.fullPkgSize        = responseInfo.newFullPKGSize;
							downloadAffair.downloadFileName   = responseInfo.newFullPKGFileName;
							downloadAffair.fileName           = responseInfo.patchFileName;
							downloadAffair.downloadUrl        = responseInfo.patchVersion;
							// In the patch branch fileSize is the patch download size, while
							// fullPkgSize keeps the full package size.
							downloadAffair.fileSize           = responseInfo.downloadRealSize;
							downloadAffair.sourcePackage      = responseInfo.oldVerCode;
							downloadAffair.patchUrl           = responseInfo.patchUrl;
							downloadAffair.fullPkgMd5		  = responseInfo.newFullPKGMD5;
						}
						else
						{
							downloadAffair.patchUpdateEnabled = false;
							downloadAffair.fullPkgSize        = responseInfo.newFullPKGSize;
							downloadAffair.downloadFileName   = responseInfo.newFullPKGFileName;
							downloadAffair.fileName           = responseInfo.newFullPKGFileName;
							downloadAffair.downloadUrl        = responseInfo.newFullPKGDownloadURL;
							downloadAffair.fileSize           = responseInfo.newFullPKGSize;
						}
						
						idle = false;
					}
				}
				
				break;
			case SUS_UPDATEAFFAIR_TYPE_INSTALLAPP:
				stage = 5;
				
				installAffair = new InstallAffair();
				if(null != installAffair) {
					installAffair.affairId	   = affairId;
					installAffair.filePath    = params.filePath;
					installAffair.installType = params.installType;
					
					idle = false;
				}
				break;
			default:
				break;
		}

		// Marks the affair startable only when a sub-object was built.
		if (!idle) {
			started   = true;
			fetching  = false;
			resuming  = false;
		}
		
		return;
	}
	
	/**
	 * Releases each sub-object, then notifies the listener, then resets state; the notify call
	 * must come before listener and affairId are cleared because it passes them.
	 */
	public void finish() {
		SusLog.debug("UpdateAffair finish affairId="+affairId);
		
		if(null != affair) {
			affair.finishQuery();
			affair = null;
		}
		
		if (null != queryResult) {
			queryResult = null;
		}
		if (null != patchTask) {
			patchTask = null;
		}
	
		if (null != downloadAffair) {
			downloadAffair.release();
			downloadAffair = null;
		}
		
		if (null != installAffair) {
			installAffair.onInstallFinish();
			installAffair = null;
		}
				
		//Notify user
		if(1 == stage)
	        SusManager.notifyListener(affairId, listener, EventType.SUS_FINISH, "Finish", null);
		else
			SusManager.notifyListener(affairId, listener, EventType.SUS_FINISH_UPDATEAFFAIR, "FinishAffair", null);
	    //Reset state
	    listener = null;
		affairId = -1L; 
		fetching = false;
		idle     = false;
		started  = false;
		stage    = 0;
	}
	
	/**
	 * msg.obj must be a String, since it is cast and passed to the affair listener.
	 */
	public void onDownloadComplete(Message msg) {
		if (notifyByMessage) {
			UpdatePrompts.showToast("SUS_MSG_DOWNLOADCOMPLETE");
		}
		
		//Notify user
	    SusManager.notifyAffairListener(affairId, EventType.SUS_DOWNLOADCOMPLETE, (String)msg.obj, null);
			
		if(null != downloadAffair) {
			downloadAffair.completeDownload();
		}
		
		// The path below reads downloadAffair, so in stage 1 it must already have been built by
		// onQueryResult.
		if(1 == stage) {
		    //Start install
		    installAffair = new InstallAffair();
		    if(null != installAffair) {
		        installAffair.installType = SUSConfig.getInstallType();
		        installAffair.affairId	  = affairId;
		        // With downloadPath "/sdcard/dl" and downloadFileName "app.apk", the install path
		        // is "/sdcard/dl/app.apk".
		        installAffair.filePath	  = downloadAffair.downloadPath + "/" + downloadAffair.downloadFileName;
		    }
		    
		    //Prepared a installer Message to install the downloaded APK
		    Message message = new Message();
		    // The install handler finds this affair through the "UpdateAffairId" long in the
		    // message's data bundle.
		    message.what = EventCodes.getCode(EventCodes.SUS_INSTALLAPK_EVENT);
		    message.getData().putLong("UpdateAffairId", affairId);
		    SusManager.sendMessage(message);
		}
		else {
			// Download-only stages end here by removing the affair; there is no install step.
			SusManager.removeAffair(affairId);
	    }
	}

	/**
	 * Only a non-empty reply starting with "SUS-" is parsed; null, empty or other text, or a
	 * parsed reply matching no branch, falls to the error handling at the end.
	 */
	public void onQueryResult(String buffer) {		
		if (null != buffer && buffer.length() > 0 && buffer.startsWith("SUS-")) {
			String packageName;
			String channelKey;
			String oldVerCode;
			String appKey;
			// Download and install stages have no AffairQuery, so the reply is parsed without
			// package, app key, channel or version.
			if(affair != null) { 
				packageName = affair.packageName;
				channelKey  = affair.channelKey;
				oldVerCode  = String.valueOf(affair.versionCode);
				appKey      = affair.appKey;
			}
			else { 
				appKey      = null;
				oldVerCode  = null;
				channelKey  = null;
				packageName = null;
			}
			queryResult = UpdateResponses.parseResponse(patchUpdate,
				                                     packageName,appKey,channelKey,oldVerCode,
				                                     buffer);
			
			// Patch update enabled according to the flags of the server.
			if(null != queryResult && !queryResult.forcePatch)
				patchUpdate = false;	
			
			/*
			 * Check if the current version of current channel, enabled by flag saved in the shared-prefernces, which would be set to be false 
			 * , if the patch update is not valid for some reason
			 */
			if(null != queryResult) {
				patchDisabled = CommonUtils.isPatchUpdateDisabled(SusController.getAppContext(),queryResult.oldVerCode,
				                                                         queryResult.channelId, queryResult.signMD52,
				                                                         queryResult.newVerCode);
				SusLog.debug("isDisablePatchUpdateFromSHAREPREFERENCESFlag=" + patchDisabled
						+ "; channel=" + channelKey + "; oldVerCode=" + oldVerCode
						+ "; newvercode=" + queryResult.newVerCode);
				if(patchDisabled)
					patchUpdate = false;// Disable the patch updated
			}
					
			// UIAffair
			if(null != affair && null != queryResult && "SUCCESS".equals(queryResult.resultType) && 1 == stage) {
				// Only USERSETTINGS consults the saved settings; IGNOREUSERSETTINGS and the
				// custom-input types always go on to the prompt.
				if(UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS == startupType) {
					//1. Load settings from config
	                int userSetting = SusManager.loadSettings();
				    
		            // Integer.valueOf throws NumberFormatException if the server's newVerCode is
		            // not a decimal integer.
		            int newVersionCode = Integer.valueOf(queryResult.newVerCode);
					
		    		//2. server versionCode <= saved versionCode: finish without prompting.
		    		if(1 == userSetting && newVersionCode <= SusManager.getNewVersionCode() && CommonUtils.shouldSkipPrompt()) {
		    		    SusManager.removeAffair(affairId);
		    		    return;
				    }
		    		
		    		//3. server versionCode > saved versionCode: reset the settings.
			        if(1 == userSetting && newVersionCode > SusManager.getNewVersionCode())
			        {
		                SusManager.saveUpdateSettings(0, 0);
		            }
				}
				//prompt user
				patchTask = UpdateResponses.toUpdateInfo(affairId, patchUpdate, affair, queryResult);
				
				downloadAffair = new AffairCallback();
				// update "returnInfo" to the callback, the "returnType" is QUERY_CODE_SUCCESS,
				downloadAffair.packageName = affair.packageName;
				downloadAffair.channelKey  = affair.channelKey;
				downloadAffair.oldVerCode  = String.valueOf(affair.versionCode);
				downloadAffair.notifyByMessage = notifyByMessage;
				// Inside this branch stage is 1, so foreground ends up true.
				if(1 == stage)
	                downloadAffair.foreground = true;
				else
		            downloadAffair.foreground = false;
	            downloadAffair.affairId         = affairId;

                downloadAffair.customDownloadPath       = customDownloadPath;
                downloadAffair.downloadPath   = downloadPath;
                
                downloadAffair.availableSize        = availableSize;
                downloadAffair.reservedSize        = reservedSize;

		        downloadAffair.channel     = affair.packageName;
				downloadAffair.appKey      = affair.appKey;
				downloadAffair.deviceId    = affair.channelKey;
				downloadAffair.newVerCode  = queryResult.newVerCode;
				
				// With patchUpdate the callback downloads the patch file, while downloadFileName,
				// fullPkgId, fullPkgMd5 and fullPkgSize describe the full package.
				if(patchUpdate) {
					downloadAffair.downloadUrl   = queryResult.patchVersion;
					downloadAffair.downloadFileName   = queryResult.newFullPKGFileName;
					downloadAffair.fileName       = queryResult.patchFileName;
					downloadAffair.fileSize       = queryResult.downloadRealSize;
					downloadAffair.fullPkgId      = queryResult.newFullPKGID;
					downloadAffair.patchId        = queryResult.patchId;
					downloadAffair.fullPkgMd5     = queryResult.newFullPKGMD5;
					downloadAffair.fullPkgSize    = queryResult.newFullPKGSize;
					downloadAffair.patchUpdateEnabled = true;
					downloadAffair.sourcePackage = affair.packageName;
					downloadAffair.patchUrl       = affair.appFileMD5;
				}
				else {
					downloadAffair.downloadUrl = queryResult.newFullPKGDownloadURL;
					downloadAffair.downloadFileName = queryResult.newFullPKGFileName;
					downloadAffair.fileName = queryResult.newFullPKGFileName;
					downloadAffair.fileSize = queryResult.newFullPKGSize;
					downloadAffair.fullPkgId = queryResult.newFullPKGID;
					downloadAffair.fullPkgMd5 = queryResult.newFullPKGMD5;
		            downloadAffair.fullPkgSize    = queryResult.newFullPKGSize;
		            downloadAffair.patchUpdateEnabled = false;
		            downloadAffair.sourcePackage = affair.packageName;
		            downloadAffair.patchUrl = affair.appFileMD5;
				}

				// Silent install skips the prompt by sending the confirm event directly; otherwise
				// a prompt is sent only when toUpdateInfo returned a result, and if it did not, no
				// event is sent and the affair is not removed here.
				if(SUSConfig.isSilentInstall()) {
					SusLog.debug("SilentInstall sendEvent SUS_UPDATEPROMPT_USER_CONFIRM");
					SusManager.sendEvent(EventCodes.SUS_UPDATE_USERACTION_CONFIRM_EVENT,affairId);
				}
				else if(null != patchTask) {
					SusManager.sendEvent(EventCodes.SUS_UPDATE_PROMPT_EVENT, affairId);
				}
				return;
			} 
			//Method queryResult().
			else if (null != queryResult && "SUCCESS".equals(queryResult.resultType) && 2 == stage) {
				SusLog.debug("SUCCESS");
				
				// For query method :queryResult().
				String returnInfo = UpdateResponses.toResponseString(queryResult);
				UpdateQueryResult temp = (UpdateQueryResult)queryResult.clone();
		        SusManager.notifyAffairListener(affairId, EventType.SUS_QUERY_RESP, returnInfo, temp);
				
			    SusManager.removeAffair(affairId);
			    return;
			} else if (null != queryResult && "LATESTVERSION".equals(queryResult.resultType)) { //update "returnInfo" to the callbakc, the "returnType" is QUERY_CODE_LATESTVERSION,
				SusLog.debug("LATESTVERSION");
				if(1 == stage) {
					if (notifyByMessage) {
						UpdatePrompts.showToast("SUS_MSG_LATESTVERSION");
					}
				}
				else {
			        String returnInfo = CommonUtils.latestVersionResponse();
			        SusManager.notifyAffairListener(affairId, EventType.SUS_QUERY_RESP, returnInfo, UpdateResponses.parseCheckResult(returnInfo));
				}
			
			    SusManager.removeAffair(affairId);
			    return;
			} else if (null != queryResult && "NOTFOUND".equals(queryResult.resultType)) { //update "returnInfo" to the callbakc, the "returnType" is QUERY_CODE_NOTFOUND,
			    SusLog.debug("NOTFOUND");
			    if(1 == stage) {
					if (notifyByMessage) {
						UpdatePrompts.showToast("SUS_MSG_NOTFOUND");
					}
			    }
			    else {
			        String returnInfo = CommonUtils.notFoundResponse();
			        SusManager.notifyAffairListener(affairId, EventType.SUS_QUERY_RESP, returnInfo, UpdateResponses.parseCheckResult(returnInfo));
			    }

			    SusManager.removeAffair(affairId);
			    return;
			} 
		}
		
		// Invalid or unhandled response
        if(SusController.getCheckNetworkMode() == 1) {
            SusLog.debug("networkUnavailable");
            if (notifyByMessage) {
                UpdatePrompts.notifyNetworkUnavailable(affairId, null, true, true);
            }
            SusManager.removeAffair(affairId);
        }
        else
        {
            SusLog.debug("query exception");
            if (notifyByMessage) {
                UpdatePrompts.showToast("SUS_MSG_UPDATE_EXCEPTION");
            }
        
            //update "returnInfo" to the callbakc, the "returnType" is QUERY_CODE_THEARDEXCEPTION
            String returnInfo = CommonUtils.getExceptionResponse();
            SusManager.notifyAffairListener(affairId, EventType.SUS_QUERY_RESP, returnInfo, UpdateResponses.parseCheckResult(returnInfo));
            SusManager.removeAffair(affairId);
        }
	}
	
	/**
	 * Sets patchUpdate and patchPath and returns patchUpdate. patchPath is reset to empty on every
	 * call, so it is non-empty only after a successful patchUpdateInit.
	 */
	public boolean tryPatchUpdate(Context context,String packageName,
			               String channelKey,int currentVersion){
		String curVersion = String.valueOf(currentVersion);
		patchEnabled = CommonUtils.isPatchUpdateSupported(); 
		patchPath = "";
		
		// Only an explicit false in AppInfo.patchUpdateEnabled blocks patching; null, meaning no
		// meta-data, counts as allowed.
		if(patchEnabled && !Boolean.FALSE.equals(AppInfo.patchUpdateEnabled) 
				&& !patchDisabled && null != packageName) {
			// Call sus_patch method;
			
			patchApplied = SUSPatchUtil.patchUpdateInit(context, packageName, channelKey, curVersion);
			if(patchApplied) {
				patchPath = SUSPatchUtil.getPatchParams();
				patchUpdate = true;
			}
			else
				patchUpdate = false;
		}
		else
			patchUpdate = false;
		
		return patchUpdate;
	}
	

	public long getAffairId()
	{
		return affairId;
	}
	
	/**
	 * Returns -1 when the affair was never started, is pending, has no sub-object for its stage,
	 * or the sub-object's start returned -1; on success fetching becomes true, so a second call
	 * returns -1 with a pending warning.
	 */
	public long startAffair() {
		/*
		 * The task is not free, it is in other state (fetching, resuming...), 
		 * or it's has not been started(idle, stage==0), the control.startAffair would be failed.
		 */
		if (!started || idle) {
			return -1;
		} else if (fetching || resuming) {
		    SusManager.notifyListener(affairId, listener, EventType.SUS_WARNING_PENDING, "the updateAffair pengding!", null);
			return -1;
		}
	
		long result = -1;
		switch (stage) {
		    case 1:
		    case 2:
		        if (null != affair) {
		            result = affair.startQuery();
		        }
		        break;
		    case 3:
		    case 4:
		        if (null != downloadAffair) {
		            result = downloadAffair.startDownload();
		        }
		        break;
		    case 5:
		        if (null != installAffair) {
		            result = installAffair.startInstall();
		        }
		        break;
		    default:
		        break;
		}
		if (-1 != result) {
			fetching = true;
			resuming = false;
		}
	
		return result;
	}
	
	public long getDownloadProgress() 
	{
		long progress = -1;
		
		if (downloadAffair != null)
			progress =  downloadAffair.startDownload();
		
		return progress;
	}
	
	public void stopInstall()
	{	
		if (null != installAffair) {
			installAffair.startInstall();
		}
			
		return;
	}
	
	/**
	 * Only stages 1 to 4 can pause, and only through downloadAffair; while a query stage has no
	 * callback yet, this returns -1 and the flags stay unchanged.
	 */
	public long pauseAffair() {
		long result = -1;
		switch (stage) {
		    case 1:
		    case 2:
		    case 3:
		    case 4:	
		        if (null != downloadAffair) {
		            result = downloadAffair.pauseDownload();
		        }
		        break;
		    default:
		        break;
		}
		
		if (-1 != result) {
			resuming = true;
			fetching = false;
		}
	
		return result;
	}

	/**
	 * The reverse of pauseAffair: success clears resuming and sets fetching, so startAffair again
	 * reports pending.
	 */
	public long resumeAffair() {
		long result = -1;
		switch (stage) {
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	            if (null != downloadAffair) {
	                result = downloadAffair.resumeDownload();
	            }
	            break;
	        default:
	            break;
		}
	
		if (-1 != result) {
			resuming = false;
			fetching = true;
		}
	
		return result;
	}
}
