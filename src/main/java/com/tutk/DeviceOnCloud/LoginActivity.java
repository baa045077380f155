/*
 * Start screen offering login, account creation and two policy links. onCreate hides the title,
 * goes fullscreen and attaches the listeners. The login and create-account buttons start
 * LoginPageActivity and CreateAccountActivity but keep this screen on the back stack. The privacy
 * and EULA labels share this activity's own onClick, which picks the address by view id. A hidden
 * label, when tapped, rebuilds the local device tables from a fixed list and opens the device list
 * as a fresh task.
 */
package com.tutk.DeviceOnCloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

public class LoginActivity extends SherlockActivity implements OnClickListener{	
	private static final int SPLASH_DISPLAY_TIME = 2000;
	/**
	 * Both addresses are opened through the VIEW action, so the system picks an outside app to
	 * show them.
	 */
	private static final String PrivacyURL = "http://www.terms.example/privacypolicy.aspx";
	private static final String EulaURL = "http://www.terms.example/EndUserLicenseAgreement.aspx";
	private static boolean isFirstLaunch = true; 
	private TextView privacy_button;
	private TextView eula_button;
    @Override
    public void onCreate(Bundle savedInstanceState) { 
       super.onCreate(savedInstanceState);
        requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);	
        // Adds the fullscreen flag, then clears the force-not-fullscreen flag so nothing overrides
        // it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        Button login = (Button) findViewById(R.id.login);
        Button createAccount = (Button) findViewById(R.id.createAccount);
        
        login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This activity is not finished here, so pressing back from the login page returns
				// to this screen.
				Intent mainIntent = new Intent(LoginActivity.this, LoginPageActivity.class);
		        LoginActivity.this.startActivity(mainIntent);
				
			}
		});
        
        createAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        Intent mainIntent = new Intent(LoginActivity.this, CreateAccountActivity.class);
		        LoginActivity.this.startActivity(mainIntent);
				
			}
		});
        
        privacy_button = (TextView) findViewById(R.id.privacy);
        // Both labels route to this activity's onClick, which tells them apart by view id.
        privacy_button.setOnClickListener(this);
        eula_button = (TextView) findViewById(R.id.eula);
        eula_button.setOnClickListener(this);
        
        TextView qq = (TextView) findViewById(R.id.qq);
        
        // GONE removes the label from the layout, so it takes no space and gets no taps while
        // hidden.
        qq.setVisibility(View.GONE);
        
        // Hidden shortcut: replaces the local device database with a fixed test set and opens the device list
        qq.setOnClickListener(new OnClickListener() {
			
			@Override
				public void onClick(View v) {
							
					String ID = "";
					String DeviceGroupId = "";
					
					// Both tables are emptied first, so the entries below replace any stored
					// devices rather than adding to them.
					DatabaseManager df = new DatabaseManager(LoginActivity.this);
					df.delateSmartDevBase();
					df.delateAccessory();
					
					// Each device is written twice: as an accessory row with its AccessoryType,
					// and as a smart-device row with the matching ClassCode, a display name and
					// the same fixed string. The group id is empty for every row.
					ID = "L1MKTCDM3BZYHTBY111A";
					df.addAccessory(ID,0, AccessoryType.Light_1_Dayang, null);			
					df.addSmartDevBase(ID, ClassCode.Light_1_Dayang, DeviceGroupId, "DaYang_Light1", "123456", 0, "");
					
					ID = "Y659GKFN7W2KNP1R111A";
					df.addAccessory(ID,0, AccessoryType.Light_2_Dayang, null);			
					df.addSmartDevBase(ID, ClassCode.Light_2_Dayang, DeviceGroupId, "DaYang_Light2", "123456", 0, "");
					
					
					ID = "7UUW4D3RAXMLBBUA111A";
					df.addAccessory(ID,0, AccessoryType.Plug_2_Dayang, null);
					df.addSmartDevBase(ID, ClassCode.Plug_2_Dayang, DeviceGroupId, "Plug_Dayang2", "123456", 0, "");
					
					ID = "ME3ZL5PXVACAW7JM111A";
					df.addAccessory(ID,0, AccessoryType.Plug_2_Dayang, null);
					df.addSmartDevBase(ID, ClassCode.Plug_2_Dayang, DeviceGroupId, "Plug_Dayang2", "123456", 0, "");
					
					
					ID = "5U58YPDVC2NZ6JWY111A";
					df.addAccessory(ID,0, AccessoryType.Plug_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.Plug_1_Dayang, DeviceGroupId, "Plug_Dayang1", "123456", 0, "");
					
					ID = "MHH55AHYWXP67TSM111A";
					df.addAccessory(ID,0, AccessoryType.Plug_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.Plug_1_Dayang, DeviceGroupId, "EPlug_Dayang1", "123456", 0, "");
					
					ID = "T6HF2S81YGU4WZ79111A";
					df.addAccessory(ID,0, AccessoryType.Plug_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.Plug_1_Dayang, DeviceGroupId, "Plug_Dayang3", "123456", 0, "");
					
					ID = "DBPAB55MP7Z48H6GU1X1";
					df.addAccessory(ID,0, AccessoryType.Siren_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.Siren_1_Dayang, DeviceGroupId, "Siren_Dayang1", "123456", 0, "");
					
					ID = "DBPAB55MP7Z48H6GU1X2";
					df.addAccessory(ID,0, AccessoryType.Siren_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.Siren_1_Dayang, DeviceGroupId, "Siren_Dayang2", "123456", 0, "");
					
					ID = "DBYU915WUBF4UGPGY1FJ";
					df.addAccessory(ID,0, AccessoryType.PIR_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.PIR_1_Dayang, DeviceGroupId, "PIR_Dayang", "123456", 0, "");
					
					ID = "BNP2CVVSG54ZEL6D111A";
					df.addAccessory(ID,0, AccessoryType.PIR_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.PIR_1_Dayang, DeviceGroupId, "PIR_Dayang", "123456", 0, "");
					
					ID = "CVKUBN64U9R4BN6GU1Z1";
					df.addAccessory(ID,0, AccessoryType.Door_1_Dayang, null);					
					df.addSmartDevBase(ID, ClassCode.Door_1_Dayang, DeviceGroupId, "Door_Dayang", "123456", 0, "");

					// NEW_TASK together with CLEAR_TASK drops the existing back stack, so back
					// from the device list does not return here; finish() then ends this activity.
					Intent mainIntent = new Intent(LoginActivity.this, ActivityDevicesMain_Gi.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        LoginActivity.this.startActivity(mainIntent);
			        finish();
					
				}
			});

    }    
    
    @Override
	protected void onStart() {
		super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

	/**
	 * Shared handler for the privacy and EULA labels; other views use their own anonymous
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		Intent ie;
		switch (v.getId()) {
		case R.id.privacy:
			ie = new Intent ("android.intent.action.VIEW" ,Uri.parse(PrivacyURL));
			startActivity(ie);
			break;
		case R.id.eula:
			ie = new Intent ("android.intent.action.VIEW" ,Uri.parse(EulaURL));
			startActivity(ie);
			break;
		// Any other id is ignored, since only the two policy labels are registered with this
		// listener.
		default:
			break;
		}
	}
}
