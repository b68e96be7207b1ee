/*
 * Computes fuel consumption from speed, air flow and engine load readings. The constructor picks
 * which commands to request from its flags. putValue stores each result and, in average mode,
 * integrates distance over time. isReady checks that every listed value is present and, if so,
 * writes the air flow into key "0110". getValue turns that into the final figure and clears the
 * map, so it must follow a true isReady, and each result needs a fresh set of values.
 */
package com.ixlevio.mymoto.command.virtual;

import android.os.Bundle;
import android.util.Log;

import com.ixlevio.mymoto.command.EngineLoad;
import com.ixlevio.mymoto.command.EngineRPM;
import com.ixlevio.mymoto.command.IAT;
import com.ixlevio.mymoto.command.MAF;
import com.ixlevio.mymoto.command.MAP;
import com.ixlevio.mymoto.command.Speed;

import java.io.Serializable;

public class SupportFuelEconomy extends BaseVirtual {
	boolean isReady;
	private boolean isAvg;
	boolean isInversion;
	double volumetricEfficiency=1;
	private boolean isSpark;
	private boolean haveMAF;
	private double litresPerGallon=3.78541178;
	double size;
private boolean isNeedSpeed=true;
	public SupportFuelEconomy(String name,String typeDesc, int typeMetric,boolean isMAF, boolean isSPark, boolean isInversion, boolean isAvg, double size, double volumetricEfficiency, boolean isUKGallons,boolean isNeedSpeed) {
		super(name,typeDesc, typeMetric);
		if (isUKGallons)
			litresPerGallon = 4.54609;
		// Examples: size 1600 becomes 1.6 and volumetric efficiency 85 becomes 0.85; values at or
		// below the thresholds are used unchanged.
		double VE;
		// engine size may be given in cm3 instead of litres
		if (size>100)
			this.size=size/1000;
		else
			this.size=size;
		// volumetric efficiency may be given in percent
		if (volumetricEfficiency>1)
		VE=volumetricEfficiency/100;
		else
		VE=volumetricEfficiency;	
		this.isNeedSpeed=isNeedSpeed;
		this.volumetricEfficiency=VE;
		this.isSpark = isSPark;
		this.haveMAF = isMAF;
		this.isAvg = isAvg;
		this.isInversion = isInversion;
		if (isNeedSpeed)
		{
		listCmd.add(new Speed().setForVirtualCmd());
		listCmdName.add("010D");
		}
		
		// Without a MAF value, recalcMaf estimates the air flow from 010B, 010C and 010F.
		if (isMAF) {
			listCmd.add(new MAF().setForVirtualCmd());
			listCmdName.add("0110");
		} else {

			listCmd.add(new IAT().setForVirtualCmd());
			listCmd.add(new EngineRPM().setForVirtualCmd());
			listCmd.add(new MAP().setForVirtualCmd());
			listCmdName.add("010B");
			listCmdName.add("010C");
			listCmdName.add("010F");
		}
		// load starts at 1, so when isSPark is true the air flow is used without scaling.
		if (!isSPark) {
			listCmd.add(new EngineLoad().setForVirtualCmd());
			listCmdName.add("0104");
		}

	}
	public SupportFuelEconomy(String name,String typeDesc, int typeMetric,boolean isMAF, boolean isSPark, boolean isNeedSpeed, double size, double volumetricEfficiency, boolean isUKGallons)
	{
		this(name, typeDesc, typeMetric, isMAF, isSPark, false, false, size, volumetricEfficiency, isUKGallons, isNeedSpeed);
		
	}
	public SupportFuelEconomy(String name, String typeDesc, int typeMetric, boolean isMAF, boolean isSPark, boolean isInversion, boolean isAvg, double size, double volumetricEfficiency, boolean isUKGallons)
	{
		 this(name, typeDesc, typeMetric, isMAF, isSPark, isInversion, isAvg, size, volumetricEfficiency, isUKGallons, true);
	
	}
	double maf;
	double load=1;
	public boolean isReady() {
	isReady = true;
	// For the plain reading, a speed under 5 is replaced by 0.00001 before the division in
	// getValue. getValue then reports 0, since 0.00001 is below 1.
	if (isNeedSpeed)
		if (!isAvg && !isInversion)
			if (mapValues.containsKey("010D") && mapValues.get("010D") < 5)
				mapValues.put("010D", 0.00001);
		for (String str : listCmdName) {
			isReady &= mapValues.containsKey(str);
		}
		if (isReady)
		recalcMaf();
		// The average reading also waits for more than 100 units of accumulated distance.
		if (isAvg)
		isReady = isReady & totalDistance > 100;
		return isReady;
	}

	public void getValue(Bundle bnd) {
		
		double result = 2.5d;
		
		if (isAvg) {
			
			Log.e("111","totalMAF "+totalMAF+":"+"totalDistance "+totalDistance);
			
			// Uses the totals integrated over time by putMaf and putValue rather than the latest
			// values.
			result = (totalMAF / totalDistance) * 3600 * 0.009318796011555308d;
		} else
			if (isNeedSpeed){
			result = (mapValues.get("0110") / mapValues.get("010D")) * 3600 * 6.802721088435375d / 730;
		}
			else
				result=36*mapValues.get("0110")*0.009318796011555308d;
		if (isMetric())
		result=result/1;
		else
			result=result/litresPerGallon;
		if (isInversion) {
			// Example: 5 becomes 20.
			result = 100 / result;
		}
	if (isNeedSpeed)
			if (!isAvg && !isInversion)
				if (mapValues.containsKey("010D") && mapValues.get("010D") < 1)
					result = 0;
		// After clearing, isReady stays false until every value has been received again.
		mapValues.clear();
		bnd.putIntArray("type_value",new int[] { 2 });
		bnd.putSerializable("formatResult", new Serializable[] { result});
		
	}

	private void recalcMaf() {
		if (haveMAF)
			maf = mapValues.get("0110");
		else
		{
			// estimate air flow from intake temperature, RPM and manifold pressure
			double intakeKelvin;
			// Example: 25 gives 298, and 77 in the non-metric case gives 273+45*5/9 = 298. The
			// metric sum is truncated, so 25.7 also gives 298.
			if (isMetric())
			 intakeKelvin=(int)(mapValues.get("010F")+273);
			else
				intakeKelvin = 273+(mapValues.get("010F")-32)*5/9;
			
			
			maf = (mapValues.get("010B") * mapValues.get("010C") / intakeKelvin * size * volumetricEfficiency * 0.029);
			if (!isMetric())
				maf *= 101.3;
		}

		if (!isSpark)
			load = mapValues.get("0104") / 100.0;
		
		// Overwrites "0110" with the scaled flow, which getValue reads whether or not a MAF value
		// was requested.
		mapValues.put("0110", maf * load);
		if (isAvg)
		putMaf(maf * load);
		
	}

	private long newTimeUpdateSpeed=0;
	private long newTimeUpdateMAF=0;
	private long timeLastUpdateSpeed = 0;
	private long timeLastUpdateMAF = 0;
	private double totalDistance;
	private double totalMAF;

	private void putMaf(Double value) {

		// The first call only records the time. Each later call adds value times the elapsed
		// seconds; for example, 2.0 over 500 ms adds 1.0.
		if (timeLastUpdateMAF != 0) {
			newTimeUpdateMAF = System.currentTimeMillis();
			totalMAF += (value * (newTimeUpdateMAF - timeLastUpdateMAF) / 1000d);
			timeLastUpdateMAF = newTimeUpdateMAF;
		} else
			timeLastUpdateMAF = System.currentTimeMillis();

	}

	public void putValue(String cmd,Serializable in, int typeCmd) {
		double result=0;
		// Type 2 carries a Double and type 1 an Integer; any other type stores 0.
		if (typeCmd==2)
		result=(Double)in;
		if (typeCmd==1)
		 result=(Integer)in;	
		 mapValues.put(cmd, result);
		if (isAvg) {
			if (cmd.equals("010D")) {
			if (timeLastUpdateSpeed != 0) {
				newTimeUpdateSpeed = System.currentTimeMillis();
				// Adds speed times elapsed seconds, so 50 held for 2000 ms adds 100. The first
				// speed only records the time.
				totalDistance += ((newTimeUpdateSpeed - timeLastUpdateSpeed) * result / 1000d);
				timeLastUpdateSpeed = newTimeUpdateSpeed;
				
			} else
				timeLastUpdateSpeed = System.currentTimeMillis();
			} 
			

		}

	}


	public String getCmd(){
		if (isNeedSpeed)
		return isAvg ? (isInversion ? "0#04" : "0#03") : (isInversion ? "0#02" : "0#01");
		else
		return isInversion?"0#06":"0#06";	
		
	}
}
