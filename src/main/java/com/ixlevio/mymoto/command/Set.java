/*
 * Runs several commands in order as one command; getCmd reports them joined by commas.
 */
package com.ixlevio.mymoto.command;

public class Set extends Base {
	private String[] cmds;
	
	/**
	 * cmds_ needs at least one element, and the array reference is kept rather than copied.
	 */
	public Set(String[] cmds_, String desc_, String resType_, String impType_, int cmdTimeOut_) {
		super(cmds_[0], desc_, resType_, impType_, cmdTimeOut_);
		cmds = cmds_;
	}
	
	public Set(Set ot) {
		// The copy shares ot's array and always uses a 30000 timeout.
		this(ot.cmds, ot.desc, ot.resType, ot.impType, 30000);
	}
    
	public void run() {
		// Each run starts with an empty buffer; a failed send sets state 4 and skips the remaining
		// commands.
		buff = new StringBuilder();
		
		for (int i = 0; i < cmds.length; i++) {
			sendCmd(cmds[i]);
			
			if (error != null) {
				state = 4;
				break;
			} else {
				readResult();
				buff.append(";");
			}
		}
	}
	
	public String getCmd() {
		String result = "";
		
		for (int i = 0; i < cmds.length; i++) {
			result += cmds[i];
			if (i+1 < cmds.length) result += ",";
		}
		return result;
	}

}
