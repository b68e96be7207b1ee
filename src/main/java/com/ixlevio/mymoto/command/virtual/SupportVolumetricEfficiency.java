/*
 * Works out a volumetric-efficiency figure from four engine readings. putValue stores each reading
 * under its command code. isReady reports true once every code listed in the constructor has a
 * value. getValue computes the figure, returns it through the Bundle, and empties the map, so the
 * next result needs a fresh set of all four readings.
 */
package com.ixlevio.mymoto.command.virtual;

import android.os.Bundle;

import com.ixlevio.mymoto.command.EngineRPM;
import com.ixlevio.mymoto.command.IAT;
import com.ixlevio.mymoto.command.MAF;
import com.ixlevio.mymoto.command.MAP;

import java.io.Serializable;

public class SupportVolumetricEfficiency extends BaseVirtual {
	boolean isReady=false;
	public SupportVolumetricEfficiency(String name,String description,int format,double size) {
		super(name,description,format);	
		// Sizes above 100 are divided by 1000, so 1600 becomes 1.6; smaller values are kept as
		// given.
		if (size>100) this.size=size/1000;
		else this.size=size;
		listCmdName.add("0110");//maf
		listCmdName.add("010B");//map
		listCmdName.add("010C");//rpm
		listCmdName.add("010F");//iat
		listCmd.add(new MAF().setForVirtualCmd());
		listCmd.add(new IAT().setForVirtualCmd());
		listCmd.add(new EngineRPM().setForVirtualCmd());
		listCmd.add(new MAP().setForVirtualCmd());	
	}
	
	@Override
	public boolean isReady() {
		isReady=true;
		for (String cmdName:listCmdName){
			isReady&=mapValues.containsKey(cmdName);		
		};
		return isReady;
	}
	double maf;
	double size;
	double volumetricEfficiency;
	@Override
	public void getValue(Bundle bundle) {
		maf=mapValues.get("0110");
		if (!isMetric()) 
			maf=maf/101.3;
		// The temperature is turned into Kelvin, converting from Fahrenheit first when not metric.
		// Metric example: maf 20, intake 30 (giving 303), MAP 100, rpm 3000, size 1.6 yields
		// 20*100*303 / (100*3000*1.6*0.029), about 43.5.
		volumetricEfficiency=(maf*100*(isMetric()?(int)(mapValues
				.get("010F")+273):((mapValues.get("010F") - 32) * 5.0 / 9.0 + 273))
				)/(mapValues.get("010B")*mapValues.get("010C")*size*0.029);
		// Clearing the map makes isReady false until all four readings arrive again.
		mapValues.clear();			
		bundle.putIntArray("type_value",new int[]{2});
		bundle.putSerializable("formatResult",new Serializable[]{volumetricEfficiency});
	}

	@Override
	public void putValue(String cmd, Serializable newValue, int currentTypeCMD) {
		// Any type code other than 1 or 2 stores 0.0 for that command.
		double value = 0.0;

		// 2 = double result, 1 = integer result
		if(currentTypeCMD == 2)
			value = (Double)newValue;

		if(currentTypeCMD == 1)
			value = (Integer)newValue;

		mapValues.put(cmd, value);
	}
	
	@Override
	public String getCmd() {
		return "0#05";
	}	
}
