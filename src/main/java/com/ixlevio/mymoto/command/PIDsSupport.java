/*
 * Reads each ECU's reply through getData, which merges its four data bytes into bVal, then
 * formatResult lays the per-ECU bit strings into the Bundle and adds one 32-character string built
 * from isSupported. bVal is shared state: getData with index 0 clears it, so ECUs must be read
 * from index 0 upward within one run. A parse failure switches state to 4, and from then on
 * isSupported reports nothing as supported.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Decodes a four-byte support bitmap from each ECU; bVal holds the bits of all ECUs of the last run
 * ORed together.
 */
public class PIDsSupport extends Base {
	long[] bVals = new long[10];
    /**
     * Bit 31 answers isSupported(0) and bit 0 answers isSupported(31).
     */
    long bVal = 0L;
    
	public PIDsSupport(String cmd_, String desc_, String resType_, String impType_, int cmdTimeOut_) {
		super(cmd_, desc_, resType_, impType_, cmdTimeOut_);
	}
	public PIDsSupport(String cmd_) {
		this(cmd_, "", "", "", 3000);
	}
	
	public PIDsSupport(PIDsSupport ot) {
		super(ot);
	}
	
	/**
	 * Both formatResult and formatResultOne go through here, so each call ORs this ECU's bytes
	 * into bVal again.
	 */
	public String getData(int index) {
		String str = super.getData(index);
		// index 0 starts a new run, so the bits of an earlier run are dropped
		if (index == 0) {
			bVal = 0L;
		}
		
		// More than cmdLength+7 characters guarantees the eight hex digits read below.
		if (state == 1 && str != null && str.length() > cmdLength + 7) {
			if ("NODATA".equals(str)) {
				bVal = 0L;
				str = "NODATA";
			} else {
				String sdata = str.substring(cmdLength, cmdLength + 8);
				
				try {
	        		// Parsed as long because eight hex digits, up to FFFFFFFF, exceed int's
	        		// positive range.
	        		long v = Long.parseLong(sdata, 16);
	        		bVal |= v;
	    		} catch (Exception e) {
	    			// With state 4, isSupported returns false for every id.
	    			error = e;
	    			state = 4;
	    			con.writeLog("err", e.getMessage());
	    		}
			}
		}
		return str;
	}
	
	/**
	 * Replaces the formatResult and type_value arrays with fresh ones sized by ECUCount before
	 * filling them, so no earlier results survive.
	 */
	public void formatResult(Bundle data, String key) {
		String str = "";
		String formatted;
		
		data.putSerializable("formatResult", new Serializable[ECUCount()]);
		data.putIntArray("type_value", new int[ECUCount()]);
		
		for (int i = 0; i < ECUCount(); i++) {
			formatResultOne(data, i);
			formatted = (String) ((Serializable[])data.getSerializable("formatResult"))[i];
			
			if (checkAvailable() == 1 && formatted != null && formatted.length() > 0) {
				str += "\n" + getData(i);
				if (ECUCount() > 1) str += ("ECU#"+(i+1)+": ");
				str += formatted;
			}
		}
		
		formatted = "";
		// For example, bVal BE1FA813 yields a string starting 10111110.
		for (int i = 0; i < 32; i++) {
			if (isSupported(i)) formatted += "1"; 
			else formatted += "0";
		}
		data.putString(key, formatted);
		
		data.putString("cmdid", cmd);
		data.putString("cmdDesc", desc);
		data.putString("unitType2", getUnitType());
		
		ECUpointer = 0;	// reset ECU index
		buffs.clear();
	}
	
	public void formatResultOne(Bundle data, int index) {
		String str = getData(index);
		
		// Replies not starting with "4" get type -1 and a NOTSUPPORTED prefix, without touching
		// bVal.
		if (!str.startsWith("4")) {
			str = "NOTSUPPORTED:" + str;
			data.getIntArray("type_value")[index] = -1;
			((Serializable[])data.getSerializable("formatResult"))[index] = str;
		} else {
			data.getIntArray("type_value")[index] = 0;
			if (state == 1) {
				if ("NODATA".equals(str)) {
					((Serializable[])data.getSerializable("formatResult"))[index] = str;
					data.getIntArray("type_value")[index] = -1;
				} else {
					if (str != null && str.length() > cmdLength + 7) {
						// four data bytes as a string of 32 bits, most significant first
						String bits = "";
						for (int i = 0; i < 4; i++) {
							// Byte i sits at cmdLength+2i; for example BE becomes 10111110.
							int v = parseInt(str.substring(cmdLength + i*2, cmdLength + 2+i*2), 16);
							for (int j = 7; j >= 0; j--) {
								boolean bool = ((v>>j) & 0x01) == 1;
								bits += (bool?"1":"0");
							}
						}
						str = bits;
					}
				}
			}
			
			((Serializable[])data.getSerializable("formatResult"))[index] = str;
		}
	}

	/**
	 * False unless state is 1 and sID is below 32; shifting by 31-sID maps id 0 to the most
	 * significant bit.
	 */
	public boolean isSupported(int sID) {
		  boolean ret = false;
		  if (state == 1) {
			  if (sID < 32) {
				  ret = ((bVal >> (31 - sID)) & 0x01) == 1;
			  }
		  }
		  return ret;
	}
}
