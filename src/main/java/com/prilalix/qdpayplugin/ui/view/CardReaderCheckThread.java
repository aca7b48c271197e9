/*
 * Runs one device check on its own thread and reports the outcome only through
 * manager.notifyStatus. It reads handsetPlugState, driverMode and earphoneState, and on the
 * two-way path it replaces manager.currentLink. The status values it can report are 0, 1, 2, 4, 13
 * and -21.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Chooses the status after a headset event. Unplugged gives 0. Driver mode 0 gives 4 when
 * earphoneState is 2, else 2. Other modes first open the "T" driver at matchedDriverVersion and check
 * its status.
 */
class CardReaderCheckThread extends Thread {
		
		final CardReaderManager manager;
		
		CardReaderCheckThread(CardReaderManager manager){
			this.manager = manager;
		}

		@Override
		public void run() {
			// Any plug state other than 1 counts as unplugged and ends the check at once with 0.
			if (this.manager.handsetPlugState != 1) {
	           
                this.manager.notifyStatus(0);
           
            } else {
              // Mode 0 does no driver work: the result depends on earphoneState alone.
              if (this.manager.driverMode == 0){
	        	
                PayPluginHelper.logDebug("设备状态检测方法--单向设备检测开始:");
                // earphoneState is set only by HeadsetListener, so this compares the headset-derived
                // value against 2.
                if (this.manager.earphoneState == 2) {
                	
                	this.manager.notifyStatus(4);
            
                } else {
                	
                	this.manager.notifyStatus(2);
      
                }
                
              } else {
            	
                PayPluginHelper.logDebug("设备状态检测方法--双向设备检测开始" + PayPluginHelper.matchedDriverVersion );
                
                
                // Status 1 is reported before the driver opens, so the listener sees it while the
                // check runs.
                this.manager.notifyStatus(1);
            
                // The newly opened link replaces currentLink; the release thread later frees
                // whatever is stored here.
                this.manager.currentLink = this.manager.openLink("T", PayPluginHelper.matchedDriverVersion);
                
                
                if (this.manager.currentLink != null) {
                	
                	// The rate type is set on the link before its status is read.
                	this.manager.currentLink.setRateType(1);
                	PayPluginHelper.logDebug("设备状态检测方法--双向设备检测中");
                              
                    byte adxStatus = this.manager.currentLink.getStatus();
                    PayPluginHelper.logDebug("设备状态检测方法--双向设备检测中-status:" + adxStatus);
                        // Only a negative status fails here; 0 counts as ready, while the
                        // single-direction read needs a status above 0.
                        if (adxStatus >= 0) {
                        	
                        	PayPluginHelper.logDebug("设备状态检测方法--双向设备检测完成--请刷卡");
                          
                            // Same choice as the mode 0 path: earphoneState 2 reports 4, and
                            // anything else reports 2.
                            if (this.manager.earphoneState == 2) {
                            	this.manager.notifyStatus(4);
                            } else {
                            	this.manager.notifyStatus(2);
                            }  
                            
                        } else {
                        	
                        	 PayPluginHelper.logKeyValue(CardReaderManager.logTag, "设备状态检测方法--设备检测完成-检测失败！！");
                            // handsetPlugState may have changed during the check; an unplug in the
                            // meantime reports 0.
                            if (this.manager.handsetPlugState == 1) {
	
                                // Only mode 1 reports 13; in other modes, a failed check with the
                                // headset still plugged reports nothing after the earlier 1.
                                if (this.manager.driverMode == 1) {
                                	this.manager.notifyStatus(13);
                                }
                            	
                            } else {
                            	this.manager.notifyStatus(0);
                            }
                        }
                  
                    
                } else {
                	// openLink returned null, so -21 is reported and nothing else is tried.
                	this.manager.notifyStatus(-21);
                }
              }
			  // Logged only on the plugged path; the unplugged branch ends without this line.
			  PayPluginHelper.logDebug("设备状态检测方法--结束");
            }
		}
	}
