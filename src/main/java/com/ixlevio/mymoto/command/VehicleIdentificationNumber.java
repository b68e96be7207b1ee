package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

public class VehicleIdentificationNumber extends Base {

    public VehicleIdentificationNumber() {
        super("0902");
    }

    public VehicleIdentificationNumber(VehicleIdentificationNumber command) {
        super(command);
    }

    @Override
    public void formatResultOne(Bundle bnd, int i) {
        // The raw reply and type 0 are written first, so they stay as the result whenever state is
        // not 1.
        String res=getResult();
        String[] result = null;
        int temp=0;
        ((Serializable[]) bnd.getSerializable("formatResult"))[i] = res;
        bnd.getIntArray("type_value")[i] = 0;
        
        if (state == 1)
        {
            if ("NODATA".equals(res)) {
                ((Serializable[]) bnd.getSerializable("formatResult"))[i] = res;
                bnd.getIntArray("type_value")[i] = -1;
            }
            else
            if (res != null) {
                result = res.replace(" ", "").split("\r");
                int b1 = 0;
                int b2 = 0;
                int workTime = 0;
                String newRes = "";
                String workHeader = "";
                // several ECUs answered: keep only the lines of the one that returned the VIN
                if (ECUCount() > 1) {            
                    // Takes the header of the first line whose payload starts with 4902. If no
                    // line matches, every line is kept.
                    while (workHeader.length() < 1 && temp < result.length) {
                        if (result[temp].substring(getHeaderSize()).startsWith("4902")) {
                            workHeader = result[temp].substring(0, getHeaderSize());
                        }
                        
                        temp++;
                    }
                    if (workHeader.length() > 0) {
                        for (int i1 = 0; i1 < result.length; i1++) {
                            if (!result[i1].startsWith(workHeader)) {
                                result[i1] = "";
                            }
                        }
                    }
                }

                // a first line without the 4902 header holds the byte count of a multi-line answer
                if (result.length > 0) {         
                    try {
                        if (result[0].length()>getHeaderSize() && !result[0].substring(getHeaderSize()).startsWith("4902")) {
                            // If the count does not parse, workTime stays 0 and the single-line
                            // layout below is used.
                            workTime = parseInt(result[0].substring(getHeaderSize()), 16);
                        }
                    } catch (Exception e) {

                    }
                }
                if (workTime == 0) {
                    for (int i1 = 0; i1 < result.length; i1++) {
                        if (result[i1].length()>(getHeaderSize()+9)) {
                            b1 = 0;
                            // b1 is the first character byte to read. Bytes 0 to 6 of each line
                            // are read, as far as the line holds them. 4902 at payload start skips 49, 02 and the record byte
                            // (b1=3). 4902 one byte in also skips the leading byte (b1=4).
                            if (result[i1].substring(getHeaderSize()).substring(2, 6).compareTo("4902") == 0) {
                                b1 = 4;
                            }
                            if (result[i1].substring(getHeaderSize()).substring(0, 4).compareTo("4902") == 0) {
                                b1 = 3;
                            }
                            for (int i2 = b1; i2 < 7 && (i2 * 2) + 2 <= result[i1].length() - getHeaderSize(); i2++) {
                                b2 = parseInt(result[i1].substring(getHeaderSize()).substring((i2 * 2), (i2 * 2) + 2), 16);
                                // Zero bytes are dropped here and 0xFF is shown as '?'.
                                if (b2 > 0) {
                                if (b2==255)
                                    newRes += (char) '?';
                                else    
                                    newRes += (char) b2;
                            }    
                            }
                        }
                    }
                } else {
                    for (int i1 = 1; i1 < result.length; i1++) {
                        if (result[i1].length()>getHeaderSize()) {
                        String tmp=result[i1].substring(getHeaderSize());
                        // For "0:490201..." the text after ':' is kept. On the first data line its
                        // leading 6 characters (4902 and the record byte) are dropped.
                        if (tmp.contains(":"))
                        {
                            String[] arr=tmp.split(":");
                            if (arr.length>1)
                            {
                                tmp=arr[1].trim();
                                if (i1==1&&tmp.length()>6)
                                    tmp=tmp.substring(6);
                            }
                        }
                        // An odd trailing character is ignored, and 0 or 0xFF both become '?'.
                        for (int i2 = 0; i2 < tmp.length() - 1; i2 += 2) {
                            b2 = parseInt(tmp.substring(i2,i2+2), 16);
                            if (b2>0&&b2<255)
                            {
                                newRes += (char) b2;
                            }
                            else
                                newRes += (char) '?';
                        }    
                        }
                    }
                }
                ((Serializable[]) bnd.getSerializable("formatResult"))[i] =newRes;
            } else {
                ((Serializable[]) bnd.getSerializable("formatResult"))[i] = "null";
                bnd.getIntArray("type_value")[i] = -1;
            }
            

        }

    }
}
