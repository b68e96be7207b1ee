/*
 * Reads a recorded OBD history file on a background thread and shows its totals: per-command sum,
 * count, minimum and maximum, plus GPS distance, top and average speed and the time span. The
 * reader thread writes the shared fields, then posts message 1 to myHandler on the main thread.
 * The handler fills the list and its header, and forwards the results to the tabs fragment's
 * handler. The results can be ready before or after the fragment pauses, and before or after
 * setTabsFragmentHandler is called, so isStop, isNeedFill and isNeedSendHandler hold a pending
 * fill or send until the missing piece arrives.
 */
package com.ixlevio.mymoto.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.util.LogValueListAdapter;
import com.ixlevio.mymoto.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;

public class OBDDataHistoryGeneralInfoFragment extends OBDDataHistoryFragment {


    private ListView logFileList;
    private LogValueListAdapter logAdapter;

    private Handler tabsFragmentHandler;
    private View view;

    /**
     * Starts true so that nothing is filled before onCreateView; myHandler fills the views only
     * while this is false.
     */
    private boolean isStop = true;
    /**
     * Set when a result is ready but no tabs handler has been given yet; setTabsFragmentHandler
     * then sends it and clears the flag.
     */
    private boolean isNeedSendHandler = false;
    /** A result that arrived while the fragment was paused, shown when it resumes. */
    private boolean isNeedFill = false;

    /**
     * Keyed by the command code from the file header; data lines whose code is not a key are
     * logged, not added.
     */
    HashMap<String, ElementSupport> elements = new HashMap<String, ElementSupport>();

    /**
     * Both come from the header's time; timeStop is then raised to the latest data-line timestamp,
     * all in milliseconds.
     */
    long timeStart = 0;
    long timeStop = 0;
    /**
     * Sum of speed times elapsed hours between consecutive GPS lines, scaled by 3.6 when shown.
     */
    double length_way = 0;
    long last_gps_time = 0;
    /**
     * Starts at MAX_VALUE so that the first measured speed replaces it.
     */
    double min_speed_gps = Double.MAX_VALUE;
    double max_speed_gps = 0;
    double current_speed_gps = 0;
    /**
     * Counts every GPS line, including the first one, which adds no distance; zero makes the
     * header show dashes.
     */
    int numberGPSValues = 0;



    Thread readerThread;

    TextView tv;



    /** The elements and the time range, as the tabs fragment reads them. */
    private Bundle infoBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("elements", elements);
        bundle.putLong("timeStart", timeStart);
        bundle.putLong("timeStop", timeStop);
        return bundle;
    }

    public void setTabsFragmentHandler(Handler mHandler) {
        this.tabsFragmentHandler = mHandler;
        // The message carries what 1, the GPS count in arg1 and the bundle in obj, the same layout
        // myHandler sends.
        if (isNeedSendHandler) tabsFragmentHandler.obtainMessage(1, numberGPSValues, 0, infoBundle()).sendToTarget();
        isNeedSendHandler = false;
    }


    /**
     * Fills the views once the history file has been read and passes the
     * results on to the tabs fragment, or remembers to do so once it is set.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // Checked here because the fragment may pause before this message is handled. A
                    // paused fragment shows the result when it resumes.
                    isNeedFill = isStop;
                    if (!isStop) {
                        fillValue();
                        if (tabsFragmentHandler != null) {
                            tabsFragmentHandler.obtainMessage(1, numberGPSValues, 0, infoBundle()).sendToTarget();
                        } else {
                            isNeedSendHandler = true;
                        }

                    }

            }
        }
    };



    TextView gpsWay_v;
    TextView gpsTime_v;
    TextView gpsSpeedMax_v;
    TextView gpsSpeedAprox_v;

    /**
     * Shows the per-command values in the list and the GPS totals in its header.
     */
    private void fillValue() {
        logAdapter = new LogValueListAdapter(getActivity(), elements);
        logFileList = (ListView) view.findViewById(R.id.log_file_list);

        View header = getActivity().getLayoutInflater().inflate(R.layout.obd_data_history_general_info, null);
        logFileList.addHeaderView(header, null, false);
        logFileList.setAdapter(logAdapter);

        gpsWay_v = (TextView) header.findViewById(R.id.gps_way_value);
        gpsTime_v = (TextView) header.findViewById(R.id.gps_time_value);
        gpsSpeedMax_v = (TextView) header.findViewById(R.id.gps_speed_max_value);
        gpsSpeedAprox_v = (TextView) header.findViewById(R.id.gps_speed_aprox_value);


        // Elapsed whole seconds; for example, 125000 ms gives 125.
        int time = (int)((timeStop - timeStart)/1000);

        // Each factor is applied in place, so the fields hold the scaled values afterwards.
        length_way = length_way*3.6;
        max_speed_gps = max_speed_gps*3.6;
        min_speed_gps = min_speed_gps*3.6;

        String str_way = String.valueOf(length_way);
        // Cut to six characters, for example 12.3456789 is shown as 12.345.
        gpsWay_v.setText(str_way.length()>6?str_way.substring(0,6):str_way);

        String str_time;
        // For example, 3725 s gives 1 hour, 3725%3600/60 = 2 minutes and 3725%60 = 5 seconds.
        if (time>3600 ) {
            str_time = (new StringBuilder(String.valueOf(time/3600))).append(getString(R.string.hour)).append(" ").append(time%3600/60).append(getString(R.string.minute)).append(" ").append(time%60).append(getString(R.string.second)).toString();

        } else if (time>60 ) {
            str_time = (new StringBuilder(String.valueOf(time%3600/60))).append(getString(R.string.minute)).append(" ").append(time%60).append(getString(R.string.second)).toString();

        } else {
            str_time = (new StringBuilder(String.valueOf(time%60))).append(getString(R.string.second)).toString();

        }

        gpsTime_v.setText(str_time);

        String str_speed_gps = String.valueOf(max_speed_gps);
        gpsSpeedMax_v.setText(str_speed_gps.length()>5?str_speed_gps.substring(0,5):str_speed_gps);

        // Average is distance over hours; for example, 36.0 over 1800 s gives 36/0.5 = 72.0.
        str_speed_gps = String.valueOf(length_way / ((double)time/3600));
        gpsSpeedAprox_v.setText(str_speed_gps.length()>5?str_speed_gps.substring(0,5):str_speed_gps);

        // Without GPS lines the distance and speeds are meaningless, so dashes overwrite them; the
        // time stays.
        if (numberGPSValues<1) {
            gpsSpeedMax_v.setText("-");
            gpsSpeedAprox_v.setText("-");
            gpsWay_v.setText("-");
        }

        df.dismiss();
    }



    /**
     * Accumulates the values of one command, created from the header and fed by the data lines.
     */
    public class ElementSupport {
        long timeStart;
        long timeEnd;
        String cmdName = "";
        int number = 0;
        double value = 0;
        /**
         * Infinities make the first added value become both the minimum and the maximum.
         */
        double min_value = Double.POSITIVE_INFINITY;
        double max_value = Double.NEGATIVE_INFINITY;

        ElementSupport(String _cmdName) {
            cmdName = _cmdName;
        }

        public void addValue(double _value) {
            // A running sum, not a mean; the mean is getValue()/getNumber().
            value = value + _value;
            if (_value > max_value) max_value = _value;
            if (_value < min_value) min_value = _value;
            number++;
        }

        public double getValue() {
            return value;
        }

        public String getShortName() {
            // For example, "Speed (SPD)" gives "SPD"; a name without both brackets, or starting
            // with "(", is returned whole.
            int i = cmdName.indexOf("(");
            int j = cmdName.indexOf(")");
            return (i>0 && j>0 && i<j)?cmdName.substring(i+1, j):cmdName;
        }

        public int getNumber() {
            return number;
        }
        public String getCmdName() {
            return cmdName;
        }

        public double getMaxValue() {
            return max_value;
        }
        public double getMinValue() {
            return min_value;
        }
    }



    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared before reading starts so the result is shown. onPause sets it again, and a
        // result that arrives while paused is shown on resume.
        isStop = false;

		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(
				R.layout.obd_data_history_general_info_list_view, container,
				false);


        getInfo();



		return view;
	}


    public void getInfo() {

        // A new read, as when the view is made again, waits for the one before and starts from
        // nothing.
        try {
            // Blocks the calling thread until the previous read ends, so two threads never fill
            // the fields at once.
            if (readerThread != null)
                readerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Fresh totals before each read; the time range is set again from the header.
        elements = new HashMap<String, ElementSupport>();
        length_way = 0;
        last_gps_time = 0;
        min_speed_gps = Double.MAX_VALUE;
        max_speed_gps = 0;
        numberGPSValues = 0;

        readerThread = new Thread() {



            @Override
            public void run() {
                FileInputStream fis = null;
                LineNumberReader lnr = null;
                try {
                    fis = new FileInputStream(getHistoryFileName());
                    lnr = new LineNumberReader(new InputStreamReader(fis));

                    String str = lnr.readLine();

                    // A first line that is not the separator is a one-line header: a start time,
                    // then one entry per command separated by ";".
                    if (str!=null && !str.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR)) {
                        String[] strings = str.split(";");
                        timeStart = Long.valueOf(strings[0]);
                        timeStop = Long.valueOf(strings[0]);
                        for (int i=1; i<strings.length; i++)
                            elements.put(strings[i].substring(0,4), new ElementSupport(strings[i].substring(strings[i].indexOf(">")+1, strings[i].length())));

                    } else if (str!=null && str.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR)) {
                        // The separator opens a block of "name:value" lines that runs to the next
                        // separator or the end of the file.
                        while (true) {
                            str = lnr.readLine();
                            if (str == null || str.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR)) break;

                            String[] strs = str.split(":");
                            if (strs.length>1) {
                                if (strs[0].equals("time")) {
                                    timeStart = Long.valueOf(strs[1]);
                                    timeStop = Long.valueOf(strs[1]);
                                }
                                if (strs[0].equals("cmdDesc"))
                                    elements.put(strs[1].split("=")[0], new ElementSupport(strs[1].split("=")[1].split(";")[0]));
                            }
                        }

                    }


                    try {
                        // Data lines are "time;code;value" and run until the end of the file or
                        // the next separator.
                        while ((str = lnr.readLine()) != null) {
                            if (str.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR)) break;
                            String[] sstr = str.split(";");
                            if (sstr.length>2) {
                                // Keeps the largest timestamp seen, so lines out of order cannot
                                // shorten the range.
                                timeStop = Long.valueOf(sstr[0]) > timeStop ? Long.valueOf(sstr[0]) : timeStop;
                                if (sstr[1].equals("gps") && sstr.length>2) {
                                    numberGPSValues++;
                                    if (last_gps_time != 0) {
                                        // Speed is the third ":" field of the GPS entry; for
                                        // example, speed 10 over 360000 ms adds 10*360000/3600000
                                        // = 1.
                                        current_speed_gps = Double.valueOf(sstr[2].split(":")[2]);
                                        length_way += current_speed_gps*(Long.valueOf(sstr[0]) - last_gps_time)/3600000;
                                        if (current_speed_gps > max_speed_gps) max_speed_gps = current_speed_gps;
                                        if (current_speed_gps < min_speed_gps) min_speed_gps = current_speed_gps;
                                    }
                                    // The first GPS line only records its time, because distance
                                    // needs an earlier point.
                                    last_gps_time = Long.valueOf(sstr[0]);
                                } else {
                                    try{
                                        // A value that does not parse as a number is counted as 0,
                                        // so the count still rises.
                                        if (elements.containsKey(sstr[1]))
                                        elements.get(sstr[1]).addValue(Double.valueOf(sstr[2]));
                                        else Logger.error(getActivity(),"GeneralInfo", elements.keySet()+":"+sstr[1]);

                                    } catch (Exception e) {
                                        elements.get(sstr[1]).addValue(0);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // a line that can't be read or parsed ends the reading; what was read so far is still shown
                    }
                    // Posted even when the loop stopped early, so a partial read is still shown.
                    myHandler.obtainMessage(1).sendToTarget();



                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // a header that does not parse: the file shows no values
                    e.printStackTrace();
                    // A header that fails to parse still posts the result; a missing file or read
                    // error posts nothing, so the views are not filled.
                    myHandler.obtainMessage(1).sendToTarget();
                } finally {
                    // Both streams are closed separately, each with its own catch, so a failure on
                    // one does not skip the other.
                    if (lnr != null) {
                        try {
                            lnr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        };

        // The name tells this reader apart in thread listings.
        readerThread.setName("HistoryGeneralInfo");
        readerThread.start();



    }

    @Override
    public void onPause() {
        // Set before super.onPause so that a result handled from now on is held until resume.
        isStop = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
        // Posts the held result again; isStop is false now, so the handler fills the views and
        // clears isNeedFill.
        if (isNeedFill)
            myHandler.obtainMessage(1).sendToTarget();
    }



}
