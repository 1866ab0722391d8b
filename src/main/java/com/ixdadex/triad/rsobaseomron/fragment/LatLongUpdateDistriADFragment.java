/*
 * Captures the device location for one distributor or AD and posts it to the server. onCreate
 * copies the details from the arguments. onCreateView builds the screen once and starts
 * fetchLocationData, which takes a last known fix and registers a listener, while setLocation
 * stores each non-mock fix in latitude and longitude. The submit button either retries the fetch
 * while no fix exists or calls webService, which sends the id, type and coordinates and closes the
 * screen on a status of "2". onDestroy unregisters the listener.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.Apis;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location capture for a distributor or AD that has no stored coordinates. BeatOptionsFragment
 * hands over its details ("distri_id" is the distributor_code or ad_code, "type" is "distri" or
 * "ad"); the screen takes a fix from the platform LocationManager and sends it with the id to
 * update_distributor_ad.
 */
public class LatLongUpdateDistriADFragment extends Fragment {

    private View rootView;
    private CheckBox locationCheckBox;
    private Button bt_submit;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * 0.0 means no fix yet, as in the other location screens.
     */
    private double latitude = 0.0, longitude = 0.0;
    private String distri_id, distri_name, email, mobile, city, state, locality, address, contact_person_name, zone, type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key defaults to an empty string when absent, so the text built in onCreateView gets
        // "" rather than null for a missing value.
        if (getArguments() != null) {
            distri_id = getArguments().getString("distri_id", "");
            distri_name = getArguments().getString("distri_name", "");
            email = getArguments().getString("email", "");
            mobile = getArguments().getString("mobile", "");
            city = getArguments().getString("city", "");
            state = getArguments().getString("state", "");
            locality = getArguments().getString("locality", "");
            address = getArguments().getString("address", "");
            contact_person_name = getArguments().getString("contact_person_name", "");
            zone = getArguments().getString("zone", "");
            type = getArguments().getString("type", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept. When the fragment comes back from the back stack the
        // same view is returned, and the location request is not started again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lat_long_update_distri_ad, container, false);

            // The back arrow pops this fragment off MainActivity's back stack.
            ImageView bac = rootView.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            ((TextView) rootView.findViewById(R.id.tv_distri_name)).setText(distri_name);
            ((TextView) rootView.findViewById(R.id.tv_distri_id)).setText((type.equals("ad") ? "AD Code : " : "Distributor Code : ") + distri_id);
            ((TextView) rootView.findViewById(R.id.tv_distri_contact)).setText(contact_person_name + "\n" + mobile + "\n" + email);
            ((TextView) rootView.findViewById(R.id.tv_distri_address)).setText(address + "\n" + locality + "\n" + city + ", " + state + "\n" + zone);

            // The checkbox only shows that a fix has arrived; setLocation ticks it.
            locationCheckBox = rootView.findViewById(R.id.locationCheckBox);
            bt_submit = rootView.findViewById(R.id.bt_submit_location);
            bt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A latitude of 0.0 is read as no fix, so a tap before any fix re-runs
                    // fetchLocationData, which also asks for the permission again if it was
                    // refused.
                    if (latitude == 0.0) {
                        Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                        fetchLocationData();
                    } else {
                        webService();
                    }
                }
            });

            // Obtained before the first fetchLocationData call, which uses it.
            locationManager = (LocationManager) MainActivity.context.getSystemService(Context.LOCATION_SERVICE);
            fetchLocationData();
        }
        return rootView;
    }

    /**
     * Takes the last known fix (network first, then GPS) and listens on every enabled provider for
     * newer ones. Asks for fine location first when it is not granted.
     */
    private void fetchLocationData() {
        // Without fine location the method asks for it and returns; onRequestPermissionsResult
        // calls it again on a grant, matching on request code 1.
        if (ContextCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        // The latitude test makes the network fix win: the GPS last known location is read only
        // when the network gave none, for example when the network provider is off or has no
        // cached fix.
        for (String provider : providers) {
            if (latitude == 0.0 && locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    setLocation(location);
                }
            }
        }
        // The listener is created and registered only once, so repeated taps on submit add no
        // duplicate registrations.
        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    setLocation(location);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Requests updates every 5 ms at a 1 m minimum distance, only for providers
                    // enabled at this moment; later fixes overwrite earlier ones through
                    // setLocation.
                    locationManager.requestLocationUpdates(provider, 5, 1f, locationListener);
                }
            }
        }
    }

    /**
     * Called for last known fixes and for every update, so the newest accepted fix is what
     * webService sends.
     */
    private void setLocation(Location location) {
        // Mock fixes are dropped.
        if (location.isFromMockProvider())
            return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationCheckBox.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only one permission was requested, so the first result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocationData();
            } else {
                Toast.makeText(MainActivity.context, "Permission denied please provide permisssion to continue", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the updates so the manager no longer calls back into a destroyed fragment; the
        // null checks cover the case where permission was never granted and no listener exists.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void webService() {
        JSONObject body = new JSONObject();
        try {
            // rso_code, token and device come from the stored session; latitude and longitude go
            // in as JSON numbers.
            body.put("rso_code", PreferenceConfigration.getPreference("uniquecode"));
            body.put("token", UtilityMethods.tokenValue());
            body.put("device", PreferenceConfigration.getPreference("device"));
            body.put("distri_id", distri_id);
            body.put("type", type);
            body.put("latitude", latitude);
            body.put("longitude", longitude);
        } catch (JSONException e) {
            // JSONObject.put throws here only for a NaN or infinite coordinate; the body is still
            // sent with the fields added before that point.
            e.printStackTrace();
        }

        HitRequest.forJsonOnly(Apis.Update_distributor_ad, body.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.context, "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed on the callback's thread; only the UI work in each branch is
                // posted with runOnUiThread.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    final String msg = jsonObject.getString("message");
                    // Status "2" is success: the "data" text is shown and the screen is popped.
                    // "-1" goes to requestDialog with the message, and any other status shows the
                    // message as a toast.
                    if (status.equals("2")) {
                        final String data = jsonObject.getString("data");
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.context, data, Toast.LENGTH_LONG).show();
                                ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                            }
                        });
                    } else if (status.equals("-1")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.requestDialog(msg);
                            }
                        });
                    } else {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.context, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing "status", "message" or "data" key ends up here and is
                    // only printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
