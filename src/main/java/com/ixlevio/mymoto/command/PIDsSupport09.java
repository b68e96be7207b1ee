package com.ixlevio.mymoto.command;

/**
 * Mode 09 support request, with the bitmap decoded after one leading byte.
 */
public class PIDsSupport09 extends PIDsSupport {
	public PIDsSupport09() {
		super("0900");
	}
	
	public String getData(int index) {
		long before = index == 0 ? 0L : bVal;
		String str = super.getData(index);
		
		if (state == 1 && str != null && str.length() > cmdLength + 7) {
			if ("NODATA".equals(str)) {
				bVal = 0L;
				str = "NODATA";
			} else if (str.substring(cmdLength, cmdLength + 2).equals("01") && str.length() > cmdLength + 9) {
				String s = str.substring(cmdLength + 2, cmdLength + 10);
				
				try {
	        		long v = Long.parseLong(s, 16);
	        		// after a count byte the parent read this ECU's bitmap one byte early; the
	        		// other ECUs' bits stay
	        		bVal = before | v;
	    		} catch (Exception e) {
	    			error = e;
	    			state = 4;
	    			con.writeLog("err", e.getMessage());
	    		}
			}
		}
		return str;
	}
}
