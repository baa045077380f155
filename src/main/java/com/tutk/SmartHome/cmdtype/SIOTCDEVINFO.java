/*
 * Describes one device found on the LAN. valueOf decodes it from a fixed little-endian byte
 * record, and it is passed between Android components as a Parcelable. The constructor runs reset,
 * so every field gets a default and the strings start empty rather than null. valueOf reads fields
 * in a fixed order, and sizeInBytes reports the length of that record. writeToParcel and the
 * private Parcel constructor must keep the same field order as each other, or values land in the
 * wrong members.
 */
package com.tutk.smarthome.cmdtype;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.smarthome.dev.ClassCode;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SIOTCDEVINFO implements Parcelable{
	public String uid;
	public String ip;
	public short port;
	public ClassCode dev_class_code;
	public String dev_product_name;
	
	public boolean bAlreadyInDevList;
	public String dev_password;
	public short dev_pass_response;
	
    public String dev_oldpassword;
    public String dev_newpassword;
    public short dev_change_pass_response;
    public int  dev_new_set_wifi_response;
	
	
	
	
	public SIOTCDEVINFO (){
		// Without reset, dev_class_code would be null and writeToParcel would fail when it calls
		// getValue on it.
		reset(); 
	}
	
	public void reset(){
		uid = "";
		ip = "";
		port = 0;
		dev_class_code = ClassCode.UNKNOWN;
		dev_product_name = "";
		
		bAlreadyInDevList = false;
		dev_password = "";
		// -1 marks that no password response has arrived yet, unlike the change-password and
		// set-Wi-Fi responses, which start at 0.
		dev_pass_response = (-1);
		
	    dev_oldpassword = "";   
	    dev_newpassword = "";   
	    dev_change_pass_response = 0;   
	    dev_new_set_wifi_response = 0;    
	}
	
	/**
	 * Reads one record starting at offset. d must hold sizeInBytes() bytes from there, or an index
	 * exception is thrown and the fields decoded so far stay changed. Each string decodes its
	 * whole fixed-length slice, so trailing zero bytes remain in it as '\0' characters.
	 */
	public void valueOf(byte[] d, int offset, int len){
		try{
		int dst_pos = offset;
		final int UID_LEN = 24;
		final int IP_LEN = 16;
		final int NAME_LEN = 128;
		
		byte[] buf = new byte[UID_LEN];
		System.arraycopy(d, dst_pos, buf, 0, UID_LEN);
		uid = new String(buf, "UTF-8");
		dst_pos += UID_LEN;
		
		buf = new byte[IP_LEN];
		System.arraycopy(d, dst_pos, buf, 0, IP_LEN);
		ip = new String(buf, "UTF-8");
		dst_pos += IP_LEN;
		
		// Little-endian 16-bit read: bytes 0x50, 0x1F give 0x50 | 0x1F00 = 8016. A high byte of
		// 0x90 sign-extends, is masked back to 0x9000, and the short cast then yields -28672.
		int i_port = ((d[dst_pos] & 0xff) | (d[dst_pos+1] << 8)) & 0xffff;
		port = (short)i_port;
		dst_pos += 2;
		
		int s = ((d[dst_pos] & 0xff) | (d[dst_pos+1] << 8)) & 0xffff;
		// Same two-byte little-endian read, then mapped to a ClassCode through ClassCode.map.
		dev_class_code = ClassCode.map((short)s);
		dst_pos += 2;
		
		buf = new byte[NAME_LEN];
		System.arraycopy(d, dst_pos, buf, 0, NAME_LEN);
		dev_product_name = new String(buf, "UTF-8");
		dst_pos += NAME_LEN;
		

		
		// 4-byte little-endian BOOL from the native side
		buf = new byte[4];
		System.arraycopy(d, dst_pos, buf, 0, 4);
		int value = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
		bAlreadyInDevList =  value  != 0;
		dst_pos += 4;
		
		
		int PASSWORD_LEN = 32;
		
		buf = new byte[PASSWORD_LEN];
		System.arraycopy(d, dst_pos, buf, 0, PASSWORD_LEN);
		dev_password = new String(buf, "UTF-8");
		dst_pos += PASSWORD_LEN;
		
		// Only the first byte of this two-byte field is read, so the value stays within 0 to 255;
		// the position then steps past both bytes.
		dev_pass_response = (short)(d[dst_pos] & 0xff & 0xffff );
		dst_pos += 2;
    	
		
		
		buf = new byte[PASSWORD_LEN];
		System.arraycopy(d, dst_pos, buf, 0, PASSWORD_LEN);
		dev_oldpassword = new String(buf, "UTF-8");
		dst_pos += PASSWORD_LEN;		
	    
		buf = new byte[PASSWORD_LEN];
		System.arraycopy(d, dst_pos, buf, 0, PASSWORD_LEN);
		dev_newpassword = new String(buf, "UTF-8");
		dst_pos += PASSWORD_LEN;	
	    
		dev_change_pass_response = (short)(d[dst_pos] & 0xff & 0xffff);
		dst_pos += 1;
	    
		
		dev_new_set_wifi_response = d[dst_pos] & 0xff ;
	    dst_pos += 1;
		
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();	
		}
	}
	
	public int sizeInBytes(){
		// 24+16+2+2+128+4+32+2+32+32+1+1 = 276 bytes, matching what valueOf consumes.
		int len = 24 //uid
				+ 16 // ip
				+ 2 // port
				+ 2 // dev_class_code
				+ 128 //  productName
				
				+4 //bAlreadyInDevList;
				+ 32 // dev_password
				+ 2 // dev_pass_response
				+ 32 // dev_oldpassword
				+ 32 // dev_newpassword
				+ 1 // dev_change_pass_response
				+ 1; // dev_new_set_wifi_response
		
		return len;
	}

	@Override
	public int describeContents() {
		// writeToParcel writes only strings and ints, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(ip);
		// The short is widened to int here and cast back in the Parcel constructor, so negative
		// port values survive the round trip.
		dest.writeInt(port);
		dest.writeInt(dev_class_code.getValue());
		
		dest.writeString(dev_product_name);
		
		dest.writeString(dev_password);
		dest.writeInt(dev_pass_response);
		
		dest.writeString(dev_oldpassword);
		dest.writeString(dev_newpassword);		
		dest.writeInt(dev_change_pass_response);
		
		dest.writeInt(dev_new_set_wifi_response);
		
		// Written last as a one-element array; the reader must pass an array of the same length to
		// readBooleanArray.
		boolean[] tmpBoolAry = {bAlreadyInDevList};
		dest.writeBooleanArray(tmpBoolAry);
	}
		
    /**
     * Static CREATOR that Android uses to rebuild instances from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<SIOTCDEVINFO> CREATOR 
    = new Parcelable.Creator<SIOTCDEVINFO>() {
    	
        public SIOTCDEVINFO createFromParcel(Parcel in) {
            return new SIOTCDEVINFO(in);
        }
        
        public SIOTCDEVINFO[] newArray(int size) {
            return new SIOTCDEVINFO[size];
        }
    };
		
	private SIOTCDEVINFO(Parcel in) {
		uid = in.readString();
		ip = in.readString();
		port = (short)in.readInt();
		// Reads back the int written from getValue and maps it through ClassCode.map.
		dev_class_code = ClassCode.map((short)in.readInt());
		
		dev_product_name = in.readString();
		
		dev_password = in.readString();
		dev_pass_response = (short)in.readInt();
		
		dev_oldpassword =  in.readString();
		dev_newpassword =  in.readString();
		dev_change_pass_response =  (short)in.readInt();
		
		dev_new_set_wifi_response = in.readInt();
		
		boolean[] arBool = new boolean[1];
		in.readBooleanArray(arBool);
		bAlreadyInDevList = arBool[0];
	}


}
