/*
 * Collects the start day, start hour and duration for a geofilter and turns them into start and
 * end strings of the form "yyyy-MM-dd HH:00:00 +zone". The date strip, time picker and duration
 * picker each have a listener. Each listener rewrites the shared fields selectDate, selectTime,
 * selectHour and zoneStr and recomputes endDate as the start plus the duration in hours. The next
 * button copies the results into CommonResources and opens MapsappActivity, or opens
 * BuyGeofilterActivity directly when isResentGeo is 1. openPlace and onActivityResult form a
 * second route: pick a place, resolve its city, store it and open BuyGeofilterActivity.
 */
package com.evlerix.snapfilterandroid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateFilterActivity extends AppCompatActivity implements DatePickerListener {
    HorizontalPicker picker;
    TimePicker timePicker;
    String zoneStr,selectDate,selectTime,selectHour;
    Button nextBtnFilter;
    /**
     * Duration in hours by picker index: the number picker runs from 0 to 5, so index 3 means 6
     * hours.
     */
    final String[] nums = {"1", "2", "4", "6", "12", "24"};
    String[] numsStr;
    String fullDate = "";
    String endDate = "";
    int houer;
    boolean iSselectDate = false;
    NumberPicker.OnValueChangeListener onValueChangeListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                    // Reads the picker's current index into nums; fullDate does not depend on
                    // duration, so only endDate is recomputed here.
                    selectHour = nums[picker.getValue()];
                    Log.e("fullDate:",fullDate+" "+selectHour);
                    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:SS",Locale.ENGLISH);
                    Date date=null;
                    try {
                        // Parsed in the device's default time zone; zoneStr is only appended as
                        // text and plays no part in the arithmetic. If no date has been selected
                        // yet the parse fails, the exception is logged and endDate keeps its old
                        // value.
                        date = df.parse(selectDate+" "+selectTime);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Calendar.add carries into the date: a start hour of 22 plus 6 hours
                        // gives hour 04 on the next day.
                        cal.add(Calendar.HOUR,Integer.parseInt(selectHour));
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH",Locale.ENGLISH);
                        endDate = sdf.format(cal.getTime())+":00:00 "+zoneStr;
                        Log.e(">>>>>>>>>EndDate",endDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_filter);

        numsStr = getResources().getStringArray(R.array.duration_hour);
        Calendar cal = Calendar.getInstance();
        // The current hour, 0 to 23, becomes the default start hour.
        houer =cal.get(Calendar.HOUR_OF_DAY);

        nextBtnFilter = findViewById(R.id.nextBtnFilter);
        nextBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("nextBtnFilter","Click");
                // Copies the strings exactly as the listeners last built them.
                CommonResources.startDateGeoFilter = fullDate;
                CommonResources.endDateGeoFilter = endDate;
                CommonResources.durationGeoFilter = selectHour;

                // For a repeated geofilter the location, shot bitmap and city are reset and the
                // map step is skipped, going straight to BuyGeofilterActivity.
                if(CommonResources.isResentGeo == 1){
                    CommonResources.geoFilterLocation = "";
                    CommonResources.shootBitmapGeofilter = null;
                    CommonResources.cityName = "";
                    Intent buyGeofilterIntent=
                            new Intent(DateFilterActivity.this,BuyGeofilterActivity.class);
                    startActivity(buyGeofilterIntent);
                }else {
                    Intent mapsActivityIntent = new Intent(DateFilterActivity.this, MapsappActivity.class);
                    startActivity(mapsActivityIntent);
                }
            }
        });

        DateTime dateTime = new DateTime();
        Log.e("Date",dateTime.toString());
        String dateStr = dateTime.toString();
        // Takes the offset that follows '+' in joda's ISO text, so a string ending in +05:30 gives
        // "+05:30". With any other offset the split yields one piece and zoneStr stays unset here;
        // onDateSelected later overwrites it with the selected date's offset.
        String [] strSplit = dateStr.split("\\+");
        if(strSplit.length>1) {
            zoneStr = "+"+strSplit[1];
        }


        picker = findViewById(R.id.datePicker);

        Date todayDate = new Date();
        DateTime todayDateTime = new DateTime(todayDate);
        DateTime todayPlus2day = todayDateTime.plusDays(2);
        picker.setListener(DateFilterActivity.this)
                .setDays(120)
                .setOffset(-2)
                .showTodayButton(false)
                .setDateSelectedColor(Color.parseColor("#2196F3"))
                .init();



        NumberPicker mainNumberPikerNumber = findViewById(R.id.numberPicker);
        mainNumberPikerNumber.setMinValue(0);
        mainNumberPikerNumber.setMaxValue(5);
        // setDisplayedValues throws if the duration_hour array has fewer than the six entries
        // needed for values 0 to 5.
        mainNumberPikerNumber.setDisplayedValues(numsStr);
        mainNumberPikerNumber.setOnValueChangedListener(onValueChangeListener);

        timePicker = findViewById(R.id.timePicker);

        // A repeated geofilter keeps its stored duration and locks the picker, with each string
        // mapped to its index in nums. A string matching none of them leaves the picker on its
        // default index while selectHour still holds that string.
        if(CommonResources.isResentGeo == 1){
            selectHour = CommonResources.durationGeo;
            mainNumberPikerNumber.setEnabled(false);
            if(selectHour.equals("1")){
                mainNumberPikerNumber.setValue(0);
            }else if(selectHour.equals("2")){
                mainNumberPikerNumber.setValue(1);
            }else if(selectHour.equals("4")){
                mainNumberPikerNumber.setValue(2);
            }else if(selectHour.equals("6")){
                mainNumberPikerNumber.setValue(3);
            }else if(selectHour.equals("12")){
                mainNumberPikerNumber.setValue(4);
            }else if(selectHour.equals("24")){
                mainNumberPikerNumber.setValue(5);
            }
        }else {
            // New geofilters default to 6 hours, index 3 in nums, so selectHour and the picker
            // agree.
            selectHour = "6";
            mainNumberPikerNumber.setValue(3);
            mainNumberPikerNumber.setEnabled(true);
        }


        timePicker.setCurrentHour(houer);
        timePicker.setCurrentMinute(0);

        // Pads to two digits: hour 7 becomes "07", giving selectTime "07:00:00".
        String houerStr = String.valueOf(houer);
        if(houerStr.length()<2){
            houerStr = "0"+houerStr;
        }
        selectTime = houerStr+":00:00";
        // Selection starts two days after today, once the hour and duration are known.
        picker.setDate(todayPlus2day);


        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {

                // The minute argument is ignored: start times are always whole hours, and the
                // picker's minute is reset to 0 at the end of this callback.
                String h = String.valueOf(hourOfDay);
                if(h.length()<2){
                    h = "0"+h;
                }
                selectTime = h+":00:00";
                // fullDate is rebuilt here because the hour is part of it; it still depends on
                // selectDate from onDateSelected.
                fullDate = selectDate+" "+selectTime+" "+zoneStr;
                Log.e("fullDate:",fullDate+" "+selectHour);
                SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:SS",Locale.ENGLISH);
                Date date=null;
                try {
                    date = df.parse(selectDate+" "+selectTime);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.HOUR,Integer.parseInt(DateFilterActivity.this.selectHour));
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH",Locale.ENGLISH);
                    endDate = sdf.format(cal.getTime())+":00:00 "+zoneStr;
                    Log.e(">>>>>>>>>EndDate",endDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timePicker.setCurrentMinute(0);
            }
        });


    }

    public void openPlace(){

        // Below API 23 location permissions are granted at install time, so the runtime check only
        // runs from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(DateFilterActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasFineLocationPermission = ContextCompat.checkSelfPermission(DateFilterActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED ||
                    hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DateFilterActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        9832);
                // Returns without opening the picker; the picker opens only on a call made while
                // both permissions are already granted.
                return;
            }
        }
        // open place picker
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            // Request code 77 ties this launch to the check in onActivityResult; if Play services
            // are missing or need repair, the exception is only logged and no picker opens.
            startActivityForResult(builder.build(DateFilterActivity.this), 77);

        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 9832) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled picker falls through with nothing stored.
        if(requestCode==77 &&resultCode==RESULT_OK)
        {
            Place place= PlacePicker.getPlace(DateFilterActivity.this,data);
            Log.e("Place", String.valueOf(place.getLatLng()));
            LatLng latLng = place.getLatLng();
            Geocoder geocoder;
            List<Address> addresses;
            String cityName = "";
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // Asks for at most one address; an empty list, a null locality or an IOException
                // leaves cityName as an empty string.
                addresses = geocoder.getFromLocation(latLng.latitude,latLng.longitude,1);
                if (!addresses.isEmpty() && addresses.get(0).getLocality() != null)
                    cityName = addresses.get(0).getLocality();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Stored as "latitude,longitude": for example, 12.5 and -3.25 give "12.5,-3.25".
            CommonResources.geoFilterLocation = latLng.latitude+","+latLng.longitude;
            CommonResources.shootBitmapGeofilter = null;
            CommonResources.cityName = cityName;

            Intent buyGeofilterIntent=new Intent(DateFilterActivity.this,BuyGeofilterActivity.class);
            startActivity(buyGeofilterIntent);

        }
    }

    @Override
    public void onDateSelected(DateTime dateSelected) {

        // joda's getMonthOfYear is 1-based, so no adjustment is needed; month 3 and day 9 pad to
        // "03" and "09".
        String month = String.valueOf(dateSelected.getMonthOfYear());
        String day = String.valueOf(dateSelected.getDayOfMonth());
        if(month.length()<2){
            month = "0"+month;
        }
        if(day.length()<2){
            day = "0"+day;
        }

        Log.e("DateSelected",dateSelected.toString());
        selectDate = dateSelected.getYear()+"-"+month+"-"+day;
        // The offset as "+HH:mm" or "-HH:mm"; with this pattern joda prints UTC as "+00:00" too.
        zoneStr = dateSelected.toString("ZZ");
        // Needs selectTime, which onCreate sets before it sets the picker's date.
        fullDate = selectDate+" "+selectTime+" "+zoneStr;
        Log.e("fullDate:",fullDate+" "+selectHour);
        iSselectDate = true;
        // Selecting a date is what enables the next button.
        nextBtnFilter.setEnabled(true);

        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:SS",Locale.ENGLISH);
        Date date=null;
        try {
            date = df.parse(selectDate+" "+selectTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Same end-time calculation as the other two listeners, now run with the newly
            // selected date.
            cal.add(Calendar.HOUR,Integer.parseInt(selectHour));
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH",Locale.ENGLISH);
            endDate = sdf.format(cal.getTime())+":00:00 "+zoneStr;
            Log.e(">>>>>>>>>EndDate",endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
