package com.torrilin.dawncloud;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nguyenhoanglam.imagepicker.model.Image;

/**
 * The screen after login: a toolbar, the drawer, and fragment_container, which starts with the
 * dashboard. It sends each device location fix as the broadcast the screens listen for.
 */
public class DashBoardActivity extends AppCompatActivity implements SitesFragment.OnFirstFragmentListener, MyInterface {
    static final int LOCATION_REQUEST = 300;
    Toolbar toolbar;
    Drawer drawer;
    Config config;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        config = new Config(this);
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(1).withName("Dashboard"),
                        new PrimaryDrawerItem().withIdentifier(2).withName("Profile"),
                        new PrimaryDrawerItem().withIdentifier(3).withName("Contacts"))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        if (drawerItem.getIdentifier() == 1) {
                            open(DashboardFragment.newInstance(toolbar, DashBoardActivity.this));
                        } else if (drawerItem.getIdentifier() == 2) {
                            open(ProfileFragment.newInstance(toolbar, DashBoardActivity.this));
                        } else if (drawerItem.getIdentifier() == 3) {
                            open(ContactsFragment.newInstance(toolbar, DashBoardActivity.this));
                        }
                        return false;
                    }
                })
                .build();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, DashboardFragment.newInstance(toolbar, this))
                    .commit();
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listenToLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        }
    }

    private void open(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenToLocation();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void listenToLocation() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Intent broadcast = new Intent(config.mBroadcastStringAction);
            broadcast.putExtra("Latitude", location.getLatitude());
            broadcast.putExtra("Longitude", location.getLongitude());
            sendBroadcast(broadcast);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void openDrawer() {
        drawer.openDrawer();
    }

    /**
     * Required of the host by ProfileFragment and LukuFragment; no screen hands images on to it.
     */
    @Override
    public void passData(Image images) {
    }
}
