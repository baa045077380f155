/*
 * Shows an About screen with the app's version name and the versions of the IOTC, AV and RDT
 * native libraries, each formatted as four dotted numbers. It also turns the privacy, EULA,
 * website, support and email labels into links. Each click hands off to another app through an
 * intent.
 */
package com.tutk.kalaySmartHome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.SmartHome.R;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	
	private static final String kSupport           = "http://www.vendor.example/support.aspx";
	private static final String EulaURL            = "http://www.vendor.example/EndUserLicenseAgreement.aspx";
	private static final String PrivacyURL      = "http://www.vendor.example/privacypolicy.aspx";
	private static final String Emial 		       = "mailto:support@vendor.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden, so this screen uses only its own layout.
		getActionBar().hide();
		setContentView(R.layout.about_activity);
		
		TextView tvVersion = (TextView)this.findViewById(R.id.tvVersion);
		TextView tvIOTC = (TextView)this.findViewById(R.id.tvIOTC);
		TextView tvAV = (TextView)this.findViewById(R.id.tvAV);
		TextView tvRDT = (TextView)this.findViewById(R.id.tvRDT);
		
		String strVersion = "";
		try {
			// If the package lookup fails, the version label falls back to the empty string set
			// above.
			strVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvVersion.setText(strVersion);
		tvIOTC.setText(getIOTCAPis());
		tvAV.setText(getAVAPis());
		tvRDT.setText(getRDTAPis());
		

		
		TextView privacy_button = (TextView)this.findViewById(R.id.privacy);
		privacy_button.setOnClickListener(this);
		
		TextView eula_button = (TextView)this.findViewById(R.id.eula);
		eula_button.setOnClickListener(this);
		
		TextView wedsite  = (TextView)this.findViewById(R.id.wedsite);
		TextView support = (TextView)this.findViewById(R.id.support);
		TextView email  = (TextView)this.findViewById(R.id.email);
		
		wedsite.setOnClickListener(this);
		support.setOnClickListener(this);
		email.setOnClickListener(this);
	}
	
	private String getIOTCAPis(){
		byte[] bytVer = new byte[4];
		int[] lVer = new int[1];
		// The IOTC version comes back through the one-element array rather than as a return value.
		IOTCAPIs.IOTC_Get_Version(lVer);		
		int iVer = lVer[0];
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte) iVer;
		bytVer[2] = (byte) (iVer >>> 8);
		bytVer[1] = (byte) (iVer >>> 16);
		bytVer[0] = (byte) (iVer >>> 24);
	
		sb.append(bytVer[0]&0xFF);
		sb.append('.');
		sb.append(bytVer[1]&0xFF);
		sb.append('.');	
		sb.append(bytVer[2]&0xFF);
		sb.append('.');
		sb.append(bytVer[3]&0xFF);
		
		return sb.toString();
	}
	
	/**
	 * Uses the same byte split and formatting as getIOTCAPis, but the version is the return value
	 * of avGetAVApiVer.
	 */
	private String getAVAPis(){
		byte[] bytVer = new byte[4];
		int iVer = AVAPIs.avGetAVApiVer();
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte) iVer;
		bytVer[2] = (byte) (iVer >>> 8);
		bytVer[1] = (byte) (iVer >>> 16);
		bytVer[0] = (byte) (iVer >>> 24);
	
		sb.append(bytVer[0]&0xFF);
		sb.append('.');
		sb.append(bytVer[1]&0xFF);
		sb.append('.');	
		sb.append(bytVer[2]&0xFF);
		sb.append('.');
		sb.append(bytVer[3]&0xFF);
		
		return sb.toString();
	}
	

	@Override
	public void onClick(View v) {
		
		// The website and support labels open the same page. Email uses ACTION_SENDTO with a
		// mailto URI, so only mail apps handle it.
		switch ( v.getId() ){
		case R.id.privacy:
			Intent ie1 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(PrivacyURL) );
			startActivity(ie1);
			break;
		case R.id.eula:
			Intent ie2 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(EulaURL) );
			startActivity(ie2);
			break;
		case R.id.wedsite:
			Intent ie3 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(kSupport) );
			startActivity(ie3);
			break;
		case R.id.support:
			Intent ie4 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(kSupport) );
			startActivity(ie4);
			break;
		case R.id.email:
			Intent ie5 = new Intent(Intent.ACTION_SENDTO);
			ie5.setData(Uri.parse(Emial));
			startActivity(ie5);
			break;

		}
	}
	
	/**
	 * Uses the same byte split and formatting as getIOTCAPis, applied to the RDT library version.
	 */
	private String getRDTAPis(){
		byte[] bytVer = new byte[4];
		int iVer = RDTAPIs.RDT_GetRDTApiVer();
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte) iVer;
		bytVer[2] = (byte) (iVer >>> 8);
		bytVer[1] = (byte) (iVer >>> 16);
		bytVer[0] = (byte) (iVer >>> 24);
	
		sb.append(bytVer[0]&0xFF);
		sb.append('.');
		sb.append(bytVer[1]&0xFF);
		sb.append('.');	
		sb.append(bytVer[2]&0xFF);
		sb.append('.');
		sb.append(bytVer[3]&0xFF);
		
		return sb.toString();
	}
}
