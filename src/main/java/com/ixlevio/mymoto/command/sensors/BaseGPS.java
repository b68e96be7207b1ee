/*
 * Holds the latest Location given to put and reports it through getValue as one colon-separated
 * string under "formatResult" in a Bundle. The description and view methods return fixed empty
 * strings, zero, false or true. The color is only stored for getColor to return.
 */
package com.ixlevio.mymoto.command.sensors;

import android.location.Location;
import android.os.Bundle;

import com.ixlevio.mymoto.command.BaseCMDInt;

public class BaseGPS implements BaseCMDInt  {
       public int causeWhat;
       private int color;
      /**
       * Null until put is called; getValue dereferences it, so calling getValue first throws
       * NullPointerException.
       */
      private  Location ls;
      private int speed_ratio=1;
      public void put(Location ls)
      {
          this.ls=ls;
          
      }
      public void getValue(Bundle bnd)
      {
          // Field order is latitude, longitude, speed times speed_ratio, fix time, altitude,
          // accuracy.
          bnd.putString("formatResult", ls.getLatitude()+":"+ls.getLongitude()+":"+ls.getSpeed()*speed_ratio+":"+ls.getTime()+":"+ls.getAltitude()+":"+ls.getAccuracy());
      }
      public String shortDescr() {
          return "";
      }
      public String longDescr() {
          return "";
      }
      public String mediumDescr() {
          return "";
      }
    @Override
    public boolean forVirtualCmd() {
        return false;
    }
      public void setColor(int color)
      {
          this.color=color;
      }
      public int getColor()
      {
          return color;
      }
      
      public int getNumerView() {
      
          return 0;
      }
      public boolean isNeedOdb()
      {
          return false;
      }
      /**
       * The argument is ignored; getNumerView keeps returning 0.
       */
      public void setNumberView(int number) {
          
          
      }
     

    @Override
    public boolean isVirtualCmd() {
        return false;
    }

    @Override
    public String getCmd() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getUnit() {
        return "";
    }
    @Override
    public boolean isMetric()
    {
        return true;
    }
}
