// Stand-in for Google Play services' GCM InstanceID (play-services-gcm), which isn't served:
// gives each app instance one token, made up on first use and kept for the app's lifetime.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;
import java.util.WeakHashMap;

public class InstanceID {
	private static final WeakHashMap<Context, InstanceID> sInstances = new WeakHashMap<Context, InstanceID>();

	private String mToken;

	public static synchronized InstanceID getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		InstanceID id = sInstances.get(app);
		if (id == null) {
			id = new InstanceID();
			sInstances.put(app, id);
		}
		return id;
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (mToken == null)
			mToken = UUID.randomUUID().toString();
		return mToken;
	}
}
