package com.evlerix.snapfilterandroid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Picks the geofilter's location: the map starts at the device's last known location and the
 * user moves it; the point under the centre pin is taken when Next is tapped.
 */
public class MapsappActivity extends AppCompatActivity implements OnMapReadyCallback {
    GoogleMap mMap;
    Button btnMapNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapsapp);
        btnMapNext = findViewById(R.id.btnMapNext);
        // Next waits for the map.
        btnMapNext.setEnabled(false);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        btnMapNext.setEnabled(true);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // Without a known location the camera stays where the map starts.
            if (location != null) {
                LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 15f));
            }
        }
    }

    /** Next button: stores the camera's target as "lat,lng" and opens the order screen. */
    public void nextMap(View view) {
        LatLng target = mMap.getCameraPosition().target;
        CommonResources.geoFilterLocation = target.latitude + "," + target.longitude;
        CommonResources.shootBitmapGeofilter = null;
        startActivity(new Intent(this, BuyGeofilterActivity.class));
    }
}
