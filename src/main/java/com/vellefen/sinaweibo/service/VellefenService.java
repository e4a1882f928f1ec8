package com.vellefen.sinaweibo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The unread poller of the older tab screens, which only stop it. Nothing starts it any more:
 * VellefenRemoteService does its work for the main screen.
 */
public class VellefenService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
