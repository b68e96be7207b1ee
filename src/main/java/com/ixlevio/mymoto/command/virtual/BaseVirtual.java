/*
 * Base for readings derived from other commands' results. A subclass fills listCmd and listCmdName
 * together with the commands it needs, and its putValue stores each incoming result in mapValues
 * keyed by command id. isReady tells whether enough values are present, and getValue writes the
 * derived result into a Bundle under "type_value" and "formatResult". The constructor's name
 * serves as every description and typeDesc as the unit. Listeners, a logging flag, a color and a
 * view number are kept for callers.
 */
package com.ixlevio.mymoto.command.virtual;

import android.os.Bundle;
import android.os.Messenger;

import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.BaseCMDInt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseVirtual implements BaseCMDInt,Serializable{
	/**
	 * setListeners replaces this reference with the caller's list, so later adds and removes
	 * change that list.
	 */
	public ArrayList<Messenger> listners=new ArrayList<Messenger>();
	public ArrayList<Base> listCmd=new ArrayList<Base>();
	public ArrayList<String> listCmdName=new ArrayList<String>();
	private String currentDesc="";
    private String typeDescription="";
    /**
     * Filled by each subclass's putValue and read by its isReady and getValue.
     */
    HashMap<String, Double> mapValues=new HashMap<String, Double>();
    public boolean isLogging=false;
    boolean isMetric=true;
    private int color;
    private int numberView;
    abstract public void putValue(String cmd,Serializable in, int typeCmd) throws Exception;
    abstract public void getValue(Bundle bnd);
    abstract public boolean isReady();
    public ArrayList<String> getListCMDName(){
    	return listCmdName;
    	
    }
    public BaseVirtual(String name,String typeDesc, int typeMetric )
    {
        // Only 0 selects non-metric units; any other value keeps metric.
        if (typeMetric==0)
            isMetric=false;
        typeDescription=typeDesc;
        currentDesc=name;
        
    }
    public final boolean isMetric()
    {
        
        return isMetric;
    }
    public final boolean isVirtualCmd()
    {
        return true;
    }
    public final void enableLogging()
    {
        isLogging=true;
       
    }
    public final void disableLogging()
    {
        isLogging=false;
       
    }
    public final boolean islogging()
    {
        return isLogging;
       
    }
    abstract public String getCmd();
   
    public final ArrayList<Base> getListCmd(){
    	return listCmd;
    }
    public final ArrayList<Messenger> getListener(){
    	return listners;
    }
    public final void setListeners(ArrayList<Messenger> listner){
    	this.listners=listner;
    }
    public final void addListner(Messenger msg)
    {
    	listners.add(msg);
    }
    public final void removeListner(Messenger msg)
    {
    	listners.remove(msg);
    }
    
    public final String getUnit() {
        
        return typeDescription;
    }
    public final String getDesc() {
        
        return currentDesc;
    }
    public final String longDescr() {
        
        return currentDesc;
    }
 public final String mediumDescr() {
        
        return currentDesc;
    }
 public final String shortDescr() {
        
        return currentDesc;
    }
    public int getNumerView()
    {
        return numberView;
    }
    public void setNumberView(int i)
    {
      numberView=i;
    }
 public boolean isNeedOdb()
    {
        return true;
    }
 public boolean forVirtualCmd(){
		return false;
	}
 public int getColor() {
     
     return color;
 }
 public void setColor(int color) {
     this.color=color;
     
 }
}
