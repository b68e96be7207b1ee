/*
 * Declares four methods that a screen implements to manage its command connection.
 */
package com.ixlevio.mymoto.gui;

import com.ixlevio.mymoto.io.IOBDCmd;

public interface IGuiObdConn {

	public abstract void initConnection(IOBDCmd connection);

	public abstract void sendCmd();

	public abstract void closeConnection();

	public abstract void handleLostConnection();

}
