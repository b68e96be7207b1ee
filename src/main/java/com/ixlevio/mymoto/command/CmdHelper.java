/*
 * Builds a command object by reflection from a CmdListItem whose class name is resolved in this
 * package. A five-argument public constructor is tried first; failing that, a no-argument one is
 * used and the item's fields are applied by setters.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.util.CmdListItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("unchecked")
public class CmdHelper {
	
	public static <T extends Base> T getCmdObj(CmdListItem pcmd)  {
		String fullClassName = "com.ixlevio.mymoto.command."+pcmd.cmdClassName;
		
		Class<T> mClass;
		try {
			mClass = (Class<T>)Class.forName(fullClassName);
			Constructor<T>[] cts = (Constructor<T>[])mClass.getConstructors();
			for (Constructor<T> c: cts) {
				// The first five-argument constructor found wins; a code containing a comma is
				// passed as an array split on commas, otherwise as one string.
				if (c.getParameterTypes().length == 5) {
					T cmd = pcmd.cmdCode.indexOf(",") < 0 ? c.newInstance(pcmd.cmdCode,
							pcmd.cmdDesc, pcmd.cmdResType, pcmd.cmdImpType,
							pcmd.cmdTimeOut) : c.newInstance(
							pcmd.cmdCode.split(","), pcmd.cmdDesc,
							pcmd.cmdResType, pcmd.cmdImpType,
							pcmd.cmdTimeOut);
					
					return cmd;
				}
			}
			
			for (Constructor<T> c: cts) {
				if (c.getParameterTypes().length == 0) {
					T cmd = c.newInstance();
					cmd.setCmd(pcmd.cmdCode);
					cmd.setDescription(pcmd.cmdDesc, pcmd.cmdResType, pcmd.cmdImpType);
			        cmd.setTimeOutMillis(pcmd.cmdTimeOut);
			        return cmd;
				}
			}
				
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		
		
		// Reached after a caught reflection failure, or when the class has neither constructor
		// shape.
		return null;
	}

}
