package com.prilalix.qdpayplugin.ui.view;

import android.telephony.TelephonyManager;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Chooses the status after a headset event. Unplugged gives 0. Driver mode 0 gives 4 when
 * phoneState is 2, else 2. Other modes first open the "T" driver at matchedDriverVersion and check
 * its status.
 */
class CardReaderCheckThread extends Thread {
		
		final CardReaderManager c;
		
		CardReaderCheckThread(CardReaderManager adx){
			this.c = adx;
		}

		@Override
		public void run() {
			if (this.c.handsetPlugState != 1) {
	           
                this.c.notifyStatus(0);
           
            } else {
              if (this.c.driverMode == 0){
	        	
                PayPluginHelper.logDebug("设备状态检测方法--单向设备检测开始:");
                // phoneState is set only by HeadsetListener, so this compares the headset-derived
                // value against 2.
                if (this.c.phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                	
                	this.c.notifyStatus(4);
            
                } else {
                	
                	this.c.notifyStatus(2);
      
                }
                
              } else {
            	
                PayPluginHelper.logDebug("设备状态检测方法--双向设备检测开始" + PayPluginHelper.matchedDriverVersion );
                
                
                // Status 1 is reported before the driver opens, so the listener sees it while the
                // check runs.
                this.c.notifyStatus(1);
            
                this.c.currentLink = this.c.openLink("T", PayPluginHelper.matchedDriverVersion);
                
                
                if (this.c.currentLink != null) {
                	
                	this.c.currentLink.setRateType(1);
                	PayPluginHelper.logDebug("设备状态检测方法--双向设备检测中");
                              
                    byte adxStatus = this.c.currentLink.getStatus();
                    PayPluginHelper.logDebug("设备状态检测方法--双向设备检测中-status:" + adxStatus);
                        // Only a negative status fails here; 0 counts as ready, while the
                        // single-direction read needs a status above 0.
                        if (adxStatus >= 0) {
                        	
                        	PayPluginHelper.logDebug("设备状态检测方法--双向设备检测完成--请刷卡");
                          
                            if (this.c.phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                            	this.c.notifyStatus(4);
                            } else {
                            	this.c.notifyStatus(2);
                            }  
                            
                        } else {
                        	
                        	 PayPluginHelper.logKeyValue(CardReaderManager.logTag, "设备状态检测方法--设备检测完成-检测失败！！");
                            // handsetPlugState may have changed during the check; an unplug in the
                            // meantime reports 0.
                            if (this.c.handsetPlugState == 1) {
	
                                if (this.c.driverMode == 1) {
                                	this.c.notifyStatus(13);
                                }
                            	
                            } else {
                            	this.c.notifyStatus(0);
                            }
                        }
                  
                    
                } else {
                	this.c.notifyStatus(-21);
                }
              }
			  PayPluginHelper.logDebug("设备状态检测方法--结束");
            }
		}
	}
