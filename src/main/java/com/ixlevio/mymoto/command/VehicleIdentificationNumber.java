/*
 * Turns the raw text answer to request "0902" into a readable string, written into slot i of the
 * "formatResult" array in the given Bundle, with a type code in slot i of "type_value". The answer
 * is parsed only when state is 1. When several ECUs answer, only the lines of the one whose
 * payload starts with 4902 are kept. A first line without that marker selects the multi-line
 * layout; otherwise each line is decoded in the single-line layout.
 */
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

    /**
     * Expects the Bundle to already hold arrays under "formatResult" and "type_value" that are at
     * least i+1 long. It writes into them at index i and puts no new keys.
     */
    @Override
    public void formatResultOne(Bundle bnd, int i) {
        String res=getResult();
        String[] result = null;
        int line=0;
        ((Serializable[]) bnd.getSerializable("formatResult"))[i] = res;
        // Both writes happen before any parsing, so any state other than 1 leaves the unparsed
        // answer with type 0.
        bnd.getIntArray("type_value")[i] = 0;
        
        if (state == 1)
        {
            if ("NODATA".equals(res)) {
                ((Serializable[]) bnd.getSerializable("formatResult"))[i] = res;
                // -1 marks slot i as holding no usable value.
                bnd.getIntArray("type_value")[i] = -1;
            }
            else
            if (res != null) {
                // Spaces are dropped and the text is split at carriage returns, so each element is
                // one response line with its header still in front.
                result = res.replace(" ", "").split("\r");
                int firstByte = 0;
                int charCode = 0;
                int byteCount = 0;
                String newRes = "";
                String workHeader = "";
                // several ECUs answered: keep only the lines of the one that returned the VIN
                if (ECUCount() > 1) {            
                    // Stops at the first line whose payload starts with 4902. If none does,
                    // workHeader stays empty and no line is cleared.
                    while (workHeader.length() < 1 && line < result.length) {
                        if (result[line].substring(getHeaderSize()).startsWith("4902")) {
                            workHeader = result[line].substring(0, getHeaderSize());
                        }
                        
                        line++;
                    }
                    if (workHeader.length() > 0) {
                        for (int lineIndex = 0; lineIndex < result.length; lineIndex++) {
                            if (!result[lineIndex].startsWith(workHeader)) {
                                // Cleared lines become empty strings, which the length checks
                                // below skip.
                                result[lineIndex] = "";
                            }
                        }
                    }
                }

                // a first line without the 4902 header holds the byte count of a multi-line answer
                if (result.length > 0) {         
                    try {
                        // The length check also skips a first line that was cleared above.
                        // Example: payload "014" gives byteCount 20.
                        if (result[0].length()>getHeaderSize() && !result[0].substring(getHeaderSize()).startsWith("4902")) {
                            // If the count does not parse, byteCount stays 0 and the single-line
                            // layout below is used.
                            byteCount = parseInt(result[0].substring(getHeaderSize()), 16);
                        }
                    } catch (Exception e) {

                    }
                }
                if (byteCount == 0) {
                    for (int lineIndex = 0; lineIndex < result.length; lineIndex++) {
                        // Only lines with more than nine characters after the header are decoded;
                        // shorter and cleared lines add nothing.
                        if (result[lineIndex].length()>(getHeaderSize()+9)) {
                            firstByte = 0;
                            // firstByte is the first character byte to read. Bytes 0 to 6 of each line
                            // are read, as far as the line holds them. 4902 at payload start skips 49, 02 and the record byte
                            // (firstByte=3). 4902 one byte in also skips the leading byte (firstByte=4).
                            if (result[lineIndex].substring(getHeaderSize()).substring(2, 6).compareTo("4902") == 0) {
                                firstByte = 4;
                            }
                            // This test runs after the one above, so a line matching at both
                            // offsets uses firstByte 3.
                            if (result[lineIndex].substring(getHeaderSize()).substring(0, 4).compareTo("4902") == 0) {
                                firstByte = 3;
                            }
                            // The second bound stops at the last whole byte, so a short line
                            // yields fewer than seven bytes.
                            for (int byteIndex = firstByte; byteIndex < 7 && (byteIndex * 2) + 2 <= result[lineIndex].length() - getHeaderSize(); byteIndex++) {
                                charCode = parseInt(result[lineIndex].substring(getHeaderSize()).substring((byteIndex * 2), (byteIndex * 2) + 2), 16);
                                if (charCode > 0) {
                                if (charCode==255)
                                    newRes += '?';
                                else    
                                    newRes += (char) charCode;
                            }    
                            }
                        }
                    }
                } else {
                    for (int lineIndex = 1; lineIndex < result.length; lineIndex++) {
                        if (result[lineIndex].length()>getHeaderSize()) {
                        String payload=result[lineIndex].substring(getHeaderSize());
                        if (payload.contains(":"))
                        {
                            String[] arr=payload.split(":");
                            if (arr.length>1)
                            {
                                // Only the text between the first and second colon is kept. On the
                                // first data line the leading six characters are dropped too:
                                // "0:490201314731" gives "314731", which decodes to "1G1".
                                payload=arr[1].trim();
                                if (lineIndex==1&&payload.length()>6)
                                    payload=payload.substring(6);
                            }
                        }
                        for (int byteIndex = 0; byteIndex < payload.length() - 1; byteIndex += 2) {
                            charCode = parseInt(payload.substring(byteIndex,byteIndex+2), 16);
                            // Unlike the single-line layout, a zero byte here becomes '?', as 255
                            // does.
                            if (charCode>0&&charCode<255)
                            {
                                newRes += (char) charCode;
                            }
                            else
                                newRes += '?';
                        }    
                        }
                    }
                }
                ((Serializable[]) bnd.getSerializable("formatResult"))[i] =newRes;
            } else {
                ((Serializable[]) bnd.getSerializable("formatResult"))[i] = "null";
                // A null answer is recorded as the text "null" with type -1.
                bnd.getIntArray("type_value")[i] = -1;
            }
            

        }

    }
}
