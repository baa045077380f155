package general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM REGISTRATION and RECEIVE intents and hands them to IOTC_GCM_IntentService.
 */
public class IOTC_GCM_BroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		IOTC_GCM_IntentService.runIntentInService(context, intent);
	}
}
