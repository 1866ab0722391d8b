/*
 * Runs the visit-logging screen: the user picks a visit kind (store, distributor or AD, office,
 * other), and the visit is posted as JSON to a server. A distributor or AD visit is accepted only
 * when the device's fix is within 1 km of that entity's stored coordinates; an entity with no
 * stored latitude is sent to a coordinate-update screen instead. Several location sources write
 * into the static latitude and longitude fields: last known fixes, two platform listeners and the
 * Play services fused client. Each onResume clears and refetches the shared distributor and AD
 * lists in MainActivity and rebuilds the "name - code" strings behind the autocomplete adapter.
 * The tap handlers, onResume and a successful post keep selectedOption, selectedVisitIn2, the
 * tiles and the remarks fields consistent.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.DistributorModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The fragment passes itself as the connection callback when turnOn builds the Play services
 * client. Its single onLocationChanged satisfies both the Play services and the platform listener
 * interfaces, because their signatures match.
 */
public class BeatOptionsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener,
        android.location.LocationListener
{
    private ImageView imageView;

    /**
     * spinnerOptions positions map to visit kinds in onItemSelected: 0 none, 1 store, 2
     * distributor or AD, 3 office, 4 other. spinnerList is driven by position in the same order as
     * the MainActivity lists.
     */
    Spinner spinnerOptions, spinnerList;

    /**
     * Set to true in onSaveInstanceState and set back to false at the start of onResume.
     */
    boolean isOnSaveInstanceStateCalled=false;
    /**
     * Passed to requestPermissions for fine location and matched again in
     * onRequestPermissionsResult to continue the location setup.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    /**
     * layoutForOption34 holds the remarks and other-type inputs used by office and other visits.
     * layoutForOption2 holds the distributor or AD picker and its remarks.
     */
    LinearLayout layoutForOption34, layoutForOption2, containerLay;

    /**
     * The tile_* views choose the visit kind. distributorVisitTile and adVisitTile choose which
     * list the picker shows, and each highlights in black while selected. typee is the header that
     * shows the current kind and resets the screen when tapped.
     */
    TextView tile_dv, tile_sv, tile_of, tile_ot, distributorVisitTile, adVisitTile, typee;
    AutoCompleteTextView tv_List_Distri_Ad_Viewer;
    Spinner spinner_other;

    /**
     * Rebuilt over listDistri or listAD whenever a distributor or AD tile is tapped.
     * fetchDistriList calls notifyDataSetChanged on it after refilling those lists, so an open
     * picker shows the new entries.
     */
    ArrayAdapter<String> arrayAdapter;
    /**
     * Holds the outcome of the most recent checkingValidity call. btSubmit2 posts a distributor or
     * AD visit only while this is true.
     */
    boolean validity=false;
    /**
     * Static, so a fix outlives any single fragment instance and is shared by every instance. 0.0
     * is read as "no fix yet" throughout; the wait toasts and the submit checks test against it.
     */
    public static double latitude = 0.0, longitude = 0.0;

    /**
     * Both are built once in turnOn; the null check on googleApiClient keeps later calls from
     * building a second client.
     */
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;

    /**
     * Cached so that onCreateView inflates and wires the layout only on its first call. Later
     * calls, such as returning from the back stack, reuse the same views and listeners.
     */
    private View view;
    AppCompatButton btSubmit34, btSubmit2;
    EditText et_remarks34, et_remarks2;
    /**
     * selectedOption is "office" or "other" and is sent as the visit type by btSubmit34.
     * selectedVisitIn2 is "Distributor Visit" or "AD Visit" and chooses which MainActivity list a
     * pick is resolved against. An empty string means nothing is chosen.
     */
    String selectedOption="", selectedVisitIn2="";

    private Context mCtx;
    /**
     * Display strings in the form "name - code", in the same order as MainActivity.distriList and
     * adList. They are static and are the backing lists of arrayAdapter, so they are changed in
     * place rather than replaced.
     */
    public static ArrayList<String> listDistri=new ArrayList<>();
    public static ArrayList<String> listAD=new ArrayList<>();
    /**
     * Stores the last result of isMockSettingsON.
     */
    boolean isMock=false;
    /**
     * distance is kilometres as text, from claculateDistance. addressText comes from
     * getLocationAddress. Both are written from background threads started by the location code.
     */
    String distance="", addressText="";
    /**
     * locationCheckBox reflects whether location is turned on; markCheckBox is ticked once a fix
     * is held.
     */
    CheckBox markCheckBox, locationCheckBox;
    /**
     * locationListener is registered by fetchLocationData and removed and nulled in onPause.
     * networkListener is registered by fetchLocationDataNetwork and removed in onDestroy.
     */
    private LocationManager locationManager;
    private android.location.LocationListener locationListener, networkListener;
    LinearLayout type_tile ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds and wires the whole screen on the first call only, since every step sits inside the
     * view == null guard. Later calls return the cached view unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        {
            if(view == null)
            {
                view = inflater.inflate(R.layout.fragment_beat_option, container, false);
                spinnerOptions=view.findViewById(R.id.spinner_visit_type);
                // Must run after inflation because it looks up the check boxes inside view. It
                // ticks them at once if a static fix already exists.
                bindLocationCheckBoxes();
                spinnerList=view.findViewById(R.id.spinner_list);
                layoutForOption34=view.findViewById(R.id.lay34);
                layoutForOption2=view.findViewById(R.id.lay2);
                btSubmit34=view.findViewById(R.id.button_submit_34);
                btSubmit2=view.findViewById(R.id.button_submit_2);
                et_remarks34=view.findViewById(R.id.et_remarks34);
                et_remarks2=view.findViewById(R.id.et_remarks2);

                tv_List_Distri_Ad_Viewer=view.findViewById(R.id.tv_ac);
                tile_dv=view.findViewById(R.id.tile_dv);
                tile_sv=view.findViewById(R.id.tile_sv);
                tile_of=view.findViewById(R.id.tile_of);
                tile_ot=view.findViewById(R.id.tile_ot);

                spinner_other=view.findViewById(R.id.spinner_other);

                typee = view.findViewById(R.id.typee);
                type_tile = view.findViewById(R.id.type_tile);

                distributorVisitTile = view.findViewById(R.id.dv);
                adVisitTile = view.findViewById(R.id.av);

                // Uses the static MainActivity.context rather than the fragment's own context;
                // most of the code below does the same for colours, toasts and navigation.
                locationManager = (LocationManager) MainActivity.context.getSystemService(Context.LOCATION_SERVICE);

                // Kept for onResume, which uses it to test whether location is enabled.
                mCtx=getActivity();

                ImageView back = view.findViewById(R.id.bac);
                // Leaves this screen by popping the host activity's back stack.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                    }
                });
                // Location startup runs only with fine permission granted, location switched on
                // and no fix yet (longitude still 0.0). turnOn starts the fused client and the
                // settings check, fetchAgain tries a cached fix at once, and
                // fetchLocationDataNetwork registers the network listener. Without permission the
                // request is made here, and onRequestPermissionsResult resumes the setup after a
                // grant.
                if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                    if (UtilityMethods.isLocationEnabled(MainActivity.context)) {
                        if (longitude == 0.0) {
                            turnOn();
                            fetchAgain();
                            fetchLocationDataNetwork();
                        }
                    }
                }
                else {
                    requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,PERMISSION_REQUEST_CODE_LOCATION,(Activity) MainActivity.context);
                }

                // Rebuilds the display strings from whatever MainActivity already holds. The
                // fetchDistriList call in onResume clears and refills them again later.
                listDistri.clear();
                listAD.clear();

                if(!MainActivity.distriList.isEmpty())
                {
                    for (int i = 0; i < MainActivity.distriList.size(); i++) {
                        // For a name of "Alpha" and a code of "D12" this adds "Alpha - D12". Every
                        // later lookup compares the picker text against a string built the same
                        // way.
                        listDistri.add(MainActivity.distriList.get(i).get("distributor_name") + " - " + MainActivity.distriList.get(i).get("distributor_code"));
                    }
                }

                if(!MainActivity.adList.isEmpty())
                {
                    for (int i = 0; i < MainActivity.adList.size(); i++) {
                        listAD.add(MainActivity.adList.get(i).get("ad_name") + " - " + MainActivity.adList.get(i).get("ad_code"));
                    }
                }

                // Returns the screen to its starting state, as onResume does: both sections
                // hidden, selections and remarks cleared, the picker emptied and detached, and the
                // type tiles shown again.
                typee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spinnerOptions.setSelection(0);
                        layoutForOption34.setVisibility(View.GONE);
                        layoutForOption2.setVisibility(View.GONE);
                        selectedOption = "";
                        selectedVisitIn2 = "";
                        et_remarks2.setText("");
                        et_remarks34.setText("");
                        tv_List_Distri_Ad_Viewer.setHint("");
                        tv_List_Distri_Ad_Viewer.setText("");
                        tv_List_Distri_Ad_Viewer.setAdapter(null);
                        spinnerList.setAdapter(null);
                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        typee.setText("Select Entity that you are visiting");
                        type_tile.setVisibility(View.VISIBLE);
                    }
                });

                // Clears the distributor and AD state and opens AttendanceFragment on the back
                // stack. When the user comes back, onResume resets this screen again.
                tile_sv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typee.setText("Store Visit");
                        layoutForOption34.setVisibility(View.GONE);
                        layoutForOption2.setVisibility(View.GONE);
                        et_remarks34.setText("");
                        tv_List_Distri_Ad_Viewer.setText("");
                        tv_List_Distri_Ad_Viewer.setHint("");
                        tv_List_Distri_Ad_Viewer.setAdapter(null);
                        spinnerList.setAdapter(null);
                        selectedOption = "";
                        selectedVisitIn2 = "";
                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        AttendanceFragment fragment = new AttendanceFragment();
                        ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "Beat Attendance", "Beat Attendance");
                    }
                });

                // Hides the type tiles and shows the distributor or AD section. The picker stays
                // without an adapter until one of the two entity tiles is tapped.
                tile_dv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typee.setText("Distributor / AD Visit");
                        type_tile.setVisibility(View.GONE);
                        et_remarks2.setText("");
                        selectedOption = "";
                        selectedVisitIn2 = "";
                        layoutForOption34.setVisibility(View.GONE);
                        layoutForOption2.setVisibility(View.VISIBLE);
                    }
                });
                // Selects an office visit and shows the remarks section with the other-type
                // spinner at position 0. btSubmit34 refuses position 0, so a choice there is still
                // needed before submitting.
                tile_of.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typee.setText("Office Visit");
                        selectedOption = "office";
                        et_remarks34.setText("");
                        tv_List_Distri_Ad_Viewer.setText("");
                        tv_List_Distri_Ad_Viewer.setHint("");
                        tv_List_Distri_Ad_Viewer.setAdapter(null);
                        spinnerList.setAdapter(null);
                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        layoutForOption34.setVisibility(View.VISIBLE);
                        et_remarks34.setVisibility(View.VISIBLE);
                        spinner_other.setSelection(0);
                        layoutForOption2.setVisibility(View.GONE);
                    }
                });
                // Same as the office tile but with selectedOption "other". webService then also
                // sends the spinner's text as other_type.
                tile_ot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typee.setText("Other Visit");
                        selectedOption = "other";
                        et_remarks34.setText("");
                        tv_List_Distri_Ad_Viewer.setText("");
                        tv_List_Distri_Ad_Viewer.setHint("");
                        tv_List_Distri_Ad_Viewer.setAdapter(null);
                        spinnerList.setAdapter(null);
                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                        layoutForOption34.setVisibility(View.VISIBLE);
                        et_remarks34.setVisibility(View.VISIBLE);
                        spinner_other.setSelection(0);
                        layoutForOption2.setVisibility(View.GONE);
                    }
                });
                // Handles the older spinner path into the same sections the tiles open. Only
                // positions 3 and 4 set selectedOption; position 2 opens the picker section
                // without choosing a list.
                spinnerOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Position 0 is the prompt entry, so both sections are hidden and nothing
                        // else changes.
                        if(pos==0) {
                            layoutForOption34.setVisibility(View.GONE);
                            layoutForOption2.setVisibility(View.GONE);
                        } else if(pos==1) {
                            layoutForOption34.setVisibility(View.GONE);
                            layoutForOption2.setVisibility(View.GONE);
                            // Position 1 navigates away to attendance, as the store tile does.
                            AttendanceFragment fragment= new AttendanceFragment();
                            ((MainActivity)MainActivity.context).replaceFragment(fragment,true,"Beat Attendance","Beat Attendance");
                        }
                        else if(pos==2) {
                            layoutForOption34.setVisibility(View.GONE);
                            layoutForOption2.setVisibility(View.VISIBLE);
                        }
                        else if(pos==3) {
                            selectedOption="office";
                            spinner_other.setSelection(0);
                            layoutForOption34.setVisibility(View.VISIBLE);
                            layoutForOption2.setVisibility(View.GONE);
                        }
                        else if(pos==4) {
                            selectedOption="other";
                            spinner_other.setSelection(0);
                            layoutForOption34.setVisibility(View.VISIBLE);
                            layoutForOption2.setVisibility(View.GONE);
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

                // Highlights this tile, resets the AD tile and points the picker at listDistri.
                // The adapter wraps the list object itself, so a later refill in fetchDistriList
                // shows up after notifyDataSetChanged.
                distributorVisitTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                        selectedVisitIn2 = "Distributor Visit";
                        tv_List_Distri_Ad_Viewer.setText("");
                        tv_List_Distri_Ad_Viewer.setHint("Select Distributor");
                        arrayAdapter = new ArrayAdapter<String>(MainActivity.context, R.layout.spinner_basic_item, listDistri);
                        tv_List_Distri_Ad_Viewer.setAdapter(arrayAdapter);
                        // Threshold 1 starts suggesting after one typed character. The click
                        // listener opens the full list without any typing.
                        tv_List_Distri_Ad_Viewer.setThreshold(1);
                        tv_List_Distri_Ad_Viewer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tv_List_Distri_Ad_Viewer.showDropDown();
                            }
                        });
                        // The pos passed in is an index into the filtered suggestions, not into
                        // distriList. It is re-resolved by matching the chosen text against each
                        // "name - code", and setting i to the size ends the loop at the first
                        // match. For example, typing "Al" may leave one suggestion at pos 0 that
                        // sits at index 3 in the full list, so pos becomes 3.
                        tv_List_Distri_Ad_Viewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                // The listener branches on selectedVisitIn2 instead of assuming a
                                // distributor, so the same body works whichever tile installed it
                                // last.
                                if (selectedVisitIn2.equals("Distributor Visit")) {
                                    for (int i = 0; i < MainActivity.distriList.size(); i++) {
                                        if ((MainActivity.distriList.get(i).get("distributor_name") + " - " + MainActivity.distriList.get(i).get("distributor_code")).equals(tv_List_Distri_Ad_Viewer.getText().toString())) {
                                            pos = i;
                                            i = MainActivity.distriList.size();
                                        }
                                    }
                                    // An entity with no stored latitude cannot be
                                    // distance-checked, so its details go to
                                    // LatLongUpdateDistriADFragment with type "distri" to have
                                    // coordinates recorded.
                                    if (MainActivity.distriList.get(pos).get("latitude").isEmpty())
                                    {
                                        LatLongUpdateDistriADFragment fragment = new LatLongUpdateDistriADFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("distri_id", MainActivity.distriList.get(pos).get("distributor_code"));
                                        bundle.putString("distri_name", MainActivity.distriList.get(pos).get("distributor_name"));
                                        bundle.putString("email", MainActivity.distriList.get(pos).get("email"));
                                        bundle.putString("mobile", MainActivity.distriList.get(pos).get("mobile"));
                                        bundle.putString("city", MainActivity.distriList.get(pos).get("city"));
                                        bundle.putString("state", MainActivity.distriList.get(pos).get("state"));
                                        bundle.putString("locality", MainActivity.distriList.get(pos).get("locality"));
                                        bundle.putString("address", MainActivity.distriList.get(pos).get("address"));
                                        bundle.putString("contact_person_name", MainActivity.distriList.get(pos).get("contact_person_name"));
                                        bundle.putString("zone", MainActivity.distriList.get(pos).get("zone"));
                                        bundle.putString("type", "distri");
                                        fragment.setArguments(bundle);
                                        ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "LatLongUpdate", "LatLongUpdate");
                                    } else {
                                        // Without a device fix no comparison is possible, so only
                                        // a wait toast is shown. Otherwise checkingValidity
                                        // compares distances and may post the visit at once.
                                        if(latitude==0.0)
                                        {
                                            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            checkingValidity(MainActivity.distriList.get(pos).get("distributor_code"),MainActivity.distriList.get(pos).get("latitude"),MainActivity.distriList.get(pos).get("longitude"));
                                        }
                                    }
                                } else if (selectedVisitIn2.equals("AD Visit")) {
                                    // AD branch of the same lookup, matching "ad_name - ad_code"
                                    // against adList.
                                    for (int i = 0; i < MainActivity.adList.size(); i++) {
                                        if ((MainActivity.adList.get(i).get("ad_name") + " - " + MainActivity.adList.get(i).get("ad_code")).equals(tv_List_Distri_Ad_Viewer.getText().toString())) {
                                            pos = i;
                                            i = MainActivity.adList.size();
                                        }
                                    }
                                    // As for distributors, but the update screen receives the AD
                                    // code and name under the same keys, with type "ad".
                                    if (MainActivity.adList.get(pos).get("latitude").isEmpty())
                                    {
                                        LatLongUpdateDistriADFragment fragment = new LatLongUpdateDistriADFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("distri_id", MainActivity.adList.get(pos).get("ad_code"));
                                        bundle.putString("distri_name", MainActivity.adList.get(pos).get("ad_name"));
                                        bundle.putString("email", MainActivity.adList.get(pos).get("email"));
                                        bundle.putString("mobile", MainActivity.adList.get(pos).get("mobile"));
                                        bundle.putString("city", MainActivity.adList.get(pos).get("city"));
                                        bundle.putString("state", MainActivity.adList.get(pos).get("state"));
                                        bundle.putString("locality", MainActivity.adList.get(pos).get("locality"));
                                        bundle.putString("address", MainActivity.adList.get(pos).get("address"));
                                        bundle.putString("contact_person_name", MainActivity.adList.get(pos).get("contact_person_name"));
                                        bundle.putString("zone", MainActivity.adList.get(pos).get("zone"));
                                        bundle.putString("type", "ad");
                                        fragment.setArguments(bundle);
                                        ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "LatLongUpdate", "LatLongUpdate");
                                    } else {
                                        // Same fix check as the distributor branch, written with
                                        // the condition the other way round.
                                        if(latitude!=0.0) {
                                            checkingValidity(MainActivity.adList.get(pos).get("ad_code"),MainActivity.adList.get(pos).get("latitude"),MainActivity.adList.get(pos).get("longitude"));
                                        }
                                        else {
                                            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });

                // Mirror of the distributor tile for ADs: it highlights itself, resets the other
                // tile, sets "AD Visit" and binds the picker to listAD.
                adVisitTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                        selectedVisitIn2 = "AD Visit";
                        tv_List_Distri_Ad_Viewer.setHint("Select AD");
                        tv_List_Distri_Ad_Viewer.setText("");
                        arrayAdapter = new ArrayAdapter<String>(MainActivity.context, R.layout.spinner_basic_item, listAD);
                        tv_List_Distri_Ad_Viewer.setAdapter(arrayAdapter);
                        tv_List_Distri_Ad_Viewer.setThreshold(1);
                        tv_List_Distri_Ad_Viewer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tv_List_Distri_Ad_Viewer.showDropDown();
                            }
                        });
                        // Same body as the listener installed by the distributor tile. Because it
                        // branches on selectedVisitIn2, either tile's listener resolves picks
                        // against the list for the current choice.
                        tv_List_Distri_Ad_Viewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                if (selectedVisitIn2.equals("Distributor Visit")) {
                                    for (int i = 0; i < MainActivity.distriList.size(); i++) {
                                        if ((MainActivity.distriList.get(i).get("distributor_name") + " - " + MainActivity.distriList.get(i).get("distributor_code")).equals(tv_List_Distri_Ad_Viewer.getText().toString())) {
                                            pos = i;
                                            i = MainActivity.distriList.size();
                                        }
                                    }
                                    if (MainActivity.distriList.get(pos).get("latitude").isEmpty())
                                    {
                                        LatLongUpdateDistriADFragment fragment = new LatLongUpdateDistriADFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("distri_id", MainActivity.distriList.get(pos).get("distributor_code"));
                                        bundle.putString("distri_name", MainActivity.distriList.get(pos).get("distributor_name"));
                                        bundle.putString("email", MainActivity.distriList.get(pos).get("email"));
                                        bundle.putString("mobile", MainActivity.distriList.get(pos).get("mobile"));
                                        bundle.putString("city", MainActivity.distriList.get(pos).get("city"));
                                        bundle.putString("state", MainActivity.distriList.get(pos).get("state"));
                                        bundle.putString("locality", MainActivity.distriList.get(pos).get("locality"));
                                        bundle.putString("address", MainActivity.distriList.get(pos).get("address"));
                                        bundle.putString("contact_person_name", MainActivity.distriList.get(pos).get("contact_person_name"));
                                        bundle.putString("zone", MainActivity.distriList.get(pos).get("zone"));
                                        bundle.putString("type", "distri");
                                        fragment.setArguments(bundle);
                                        ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "LatLongUpdate", "LatLongUpdate");
                                    } else {
                                        if(latitude==0.0)
                                        {
                                            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            checkingValidity(MainActivity.distriList.get(pos).get("distributor_code"),MainActivity.distriList.get(pos).get("latitude"),MainActivity.distriList.get(pos).get("longitude"));
                                        }
                                    }
                                } else if (selectedVisitIn2.equals("AD Visit")) {
                                    for (int i = 0; i < MainActivity.adList.size(); i++) {
                                        if ((MainActivity.adList.get(i).get("ad_name") + " - " + MainActivity.adList.get(i).get("ad_code")).equals(tv_List_Distri_Ad_Viewer.getText().toString())) {
                                            pos = i;
                                            i = MainActivity.adList.size();
                                        }
                                    }
                                    if (MainActivity.adList.get(pos).get("latitude").isEmpty())
                                    {
                                        LatLongUpdateDistriADFragment fragment = new LatLongUpdateDistriADFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("distri_id", MainActivity.adList.get(pos).get("ad_code"));
                                        bundle.putString("distri_name", MainActivity.adList.get(pos).get("ad_name"));
                                        bundle.putString("email", MainActivity.adList.get(pos).get("email"));
                                        bundle.putString("mobile", MainActivity.adList.get(pos).get("mobile"));
                                        bundle.putString("city", MainActivity.adList.get(pos).get("city"));
                                        bundle.putString("state", MainActivity.adList.get(pos).get("state"));
                                        bundle.putString("locality", MainActivity.adList.get(pos).get("locality"));
                                        bundle.putString("address", MainActivity.adList.get(pos).get("address"));
                                        bundle.putString("contact_person_name", MainActivity.adList.get(pos).get("contact_person_name"));
                                        bundle.putString("zone", MainActivity.adList.get(pos).get("zone"));
                                        bundle.putString("type", "ad");
                                        fragment.setArguments(bundle);
                                        ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "LatLongUpdate", "LatLongUpdate");
                                    } else {
                                        if(latitude!=0.0) {
                                            checkingValidity(MainActivity.adList.get(pos).get("ad_code"),MainActivity.adList.get(pos).get("latitude"),MainActivity.adList.get(pos).get("longitude"));
                                        }
                                        else {
                                            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });

                // Unlike the picker, this spinner's position indexes straight into the
                // MainActivity lists without any text matching. Position 0 is skipped, so the
                // entry at index 0 of either list is never handled here. Every reset on this
                // screen sets its adapter to null.
                spinnerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the spinner's own current selection rather than the position
                        // argument, then uses the position argument as the list index.
                        if(spinnerList.getSelectedItemPosition()!=0) {
                            if (selectedVisitIn2.equals("Distributor Visit")) {
                                if (MainActivity.distriList.get(position).get("latitude").isEmpty())
                                {
                                    LatLongUpdateDistriADFragment fragment = new LatLongUpdateDistriADFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("distri_id", MainActivity.distriList.get(position).get("distributor_code"));
                                    bundle.putString("distri_name", MainActivity.distriList.get(position).get("distributor_name"));
                                    bundle.putString("email", MainActivity.distriList.get(position).get("email"));
                                    bundle.putString("mobile", MainActivity.distriList.get(position).get("mobile"));
                                    bundle.putString("city", MainActivity.distriList.get(position).get("city"));
                                    bundle.putString("state", MainActivity.distriList.get(position).get("state"));
                                    bundle.putString("locality", MainActivity.distriList.get(position).get("locality"));
                                    bundle.putString("address", MainActivity.distriList.get(position).get("address"));
                                    bundle.putString("contact_person_name", MainActivity.distriList.get(position).get("contact_person_name"));
                                    bundle.putString("zone", MainActivity.distriList.get(position).get("zone"));
                                    bundle.putString("type", "distri");
                                    fragment.setArguments(bundle);
                                    ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "LatLongUpdate", "LatLongUpdate");
                                } else {
                                    // Same outcome as the picker path: a wait toast with no fix,
                                    // otherwise checkingValidity for the chosen entry.
                                    if(latitude==0.0)
                                    {
                                        Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        checkingValidity(MainActivity.distriList.get(position).get("distributor_code"),MainActivity.distriList.get(position).get("latitude"),MainActivity.distriList.get(position).get("longitude"));
                                    }
                                }
                            }
                            else if(selectedVisitIn2.equals("AD Visit")){
                                if (MainActivity.adList.get(position).get("latitude").isEmpty())
                                {
                                    LatLongUpdateDistriADFragment fragment = new LatLongUpdateDistriADFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("distri_id", MainActivity.adList.get(position).get("ad_code"));
                                    bundle.putString("distri_name", MainActivity.adList.get(position).get("ad_name"));
                                    bundle.putString("email", MainActivity.adList.get(position).get("email"));
                                    bundle.putString("mobile", MainActivity.adList.get(position).get("mobile"));
                                    bundle.putString("city", MainActivity.adList.get(position).get("city"));
                                    bundle.putString("state", MainActivity.adList.get(position).get("state"));
                                    bundle.putString("locality", MainActivity.adList.get(position).get("locality"));
                                    bundle.putString("address", MainActivity.adList.get(position).get("address"));
                                    bundle.putString("contact_person_name", MainActivity.adList.get(position).get("contact_person_name"));
                                    bundle.putString("zone", MainActivity.adList.get(position).get("zone"));
                                    bundle.putString("type", "ad");
                                    fragment.setArguments(bundle);
                                    ((MainActivity) MainActivity.context).replaceFragment(fragment, true, "LatLongUpdate", "LatLongUpdate");
                                } else {
                                    if(latitude==0.0)
                                    {
                                        Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        checkingValidity(MainActivity.adList.get(position).get("ad_code"),MainActivity.adList.get(position).get("latitude"),MainActivity.adList.get(position).get("longitude"));
                                    }
                                }
                            }
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

                // Office and other visits both need a choice past position 0 on spinner_other and
                // non-empty remarks, tested in that order, before posting.
                btSubmit34.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(spinner_other.getSelectedItemPosition()!=0){
                            if (!et_remarks34.getText().toString().isEmpty())
                            {
                                // Sends "office" or "other" as the visit type with an empty entity
                                // code. The remarks come from et_remarks34 inside webService.
                                webService(selectedOption,"");
                            }
                            else{
                                Toast.makeText(MainActivity.context, "Enter Remarks", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(MainActivity.context, "Select Other Option", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The checks run in order: remarks present, a picker entry present, a device fix
                // held, then validity from the last checkingValidity call. Each failure shows its
                // own toast, and only when all pass is the code resolved from the picker text and
                // posted.
                btSubmit2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!et_remarks2.getText().toString().isEmpty())
                        {
                            if (!tv_List_Distri_Ad_Viewer.getText().toString().isEmpty())
                            {
                                if(latitude!=0.0) {
                                    if(validity) {
                                        // Stays -1 only when the typed text matches no "name -
                                        // code" entry, which is refused like an empty pick.
                                        int pos = -1;
                                        // The entity code is resolved again from the typed text,
                                        // so editing the text after a pick posts whichever entry
                                        // now matches exactly, or nothing if none does.
                                        if (selectedVisitIn2.equals("Distributor Visit")) {
                                            for (int i = 0; i < MainActivity.distriList.size(); i++) {
                                                if ((MainActivity.distriList.get(i).get("distributor_name") + " - " + MainActivity.distriList.get(i).get("distributor_code")).equals(tv_List_Distri_Ad_Viewer.getText().toString())) {
                                                    pos = i;
                                                    i = MainActivity.distriList.size();
                                                }
                                            }
                                            if (pos != -1)
                                                webService("Distributor", MainActivity.distriList.get(pos).get("distributor_code"));
                                            else
                                                Toast.makeText(MainActivity.context, "Select Visit", Toast.LENGTH_SHORT).show();
                                        } else if (selectedVisitIn2.equals("AD Visit")) {
                                            for (int i = 0; i < MainActivity.adList.size(); i++) {
                                                if ((MainActivity.adList.get(i).get("ad_name") + " - " + MainActivity.adList.get(i).get("ad_code")).equals(tv_List_Distri_Ad_Viewer.getText().toString())) {
                                                    pos = i;
                                                    i = MainActivity.adList.size();
                                                }
                                            }
                                            if (pos != -1)
                                                webService("AD", MainActivity.adList.get(pos).get("ad_code"));
                                            else
                                                Toast.makeText(MainActivity.context, "Select Visit", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else{
                                        Toast.makeText(MainActivity.context, "You are not at the location you selected.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{
                                    Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                                Toast.makeText(MainActivity.context, "Select Visit", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(MainActivity.context, "Enter Remarks", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Returns the cached view, whether it was inflated on this call or earlier.
        return view;
    }

    /**
     * Looks up the two check boxes and ticks both when a static fix is already held from an
     * earlier instance or listener.
     */
    private void bindLocationCheckBoxes() {
        locationCheckBox = view.findViewById(R.id.locationCheckBox);
        markCheckBox = view.findViewById(R.id.markCheckBox);
        if(latitude!=0.0)
        {
            locationCheckBox.setChecked(true);
            markCheckBox.setChecked(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)    {
        // Records that state has been saved; onResume clears the flag again.
        isOnSaveInstanceStateCalled = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Each resume reloads the entity lists and returns the screen to its starting state, including
     * after coming back from the attendance or coordinate-update screens. It then restarts
     * location work as needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnSaveInstanceStateCalled=false;
        // Called before the UI reset; it clears all four lists at once and refills them when the
        // server replies.
        fetchDistriList();
        // view is set by onCreateView, which runs before onResume, so this guard protects only the
        // case where inflation has not happened.
        if(view!=null) {
            spinnerOptions.setSelection(0);
            layoutForOption34.setVisibility(View.GONE);
            layoutForOption2.setVisibility(View.GONE);
            typee.setText("Select Entity that you are visiting");
            type_tile.setVisibility(View.VISIBLE);
            selectedOption = "";
            selectedVisitIn2 = "";
            et_remarks2.setText("");
            et_remarks34.setText("");
            et_remarks34.setVisibility(View.GONE);
            tv_List_Distri_Ad_Viewer.setHint("");
            tv_List_Distri_Ad_Viewer.setText("");
            tv_List_Distri_Ad_Viewer.setAdapter(null);
            spinnerList.setAdapter(null);
            distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
            distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
            adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
            adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
        }
        // Location work restarts only while there is no fix. Once latitude is set, the check boxes
        // are ticked and only the listener that onPause removed is registered again.
        if (UtilityMethods.isLocationEnabled(mCtx)) {
            // With location on, the box is ticked, and fetchLocationData re-registers the listener
            // that onPause removed. turnOn is called only while there is no fix.
            locationCheckBox.setChecked(true);
            if(latitude!=0.0){
                markCheckBox.setChecked(true);
                fetchLocationData();
            }else if(latitude==0.0)
            {
                fetchLocationData();
                turnOn();
            }
        } else {
            // With location off, both boxes are cleared and turnOn runs the settings check. turnOn
            // does nothing once the client exists, so the settings prompt can appear only on the
            // first call for this instance.
            locationCheckBox.setChecked(false);
            markCheckBox.setChecked(false);
            turnOn();
        }
    }

    /**
     * Returns true only for PERMISSION_GRANTED for the given permission in the given context.
     */
    public boolean checkPermission(String permission, Context context) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the first result is checked because a single permission is requested each time. On a
     * grant, fetchLocationData registers the listener and turnOn starts the fused client. A denial
     * changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocationData();
                    turnOn();
                }
                break;
        }
    }

    /**
     * Clears the recent-search history stored under the given suggestions authority. Any exception
     * is swallowed, so nothing reports whether it worked.
     */
    private void clearLocationHistory() {
        try {
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MainActivity.context,
                    "com.google.android.maps.SearchHistoryProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.clearHistory();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the app's cache directory tree through deleteDir. Exceptions are swallowed and the
     * boolean result is dropped.
     */
    public static void deleteCache() {
        try {
            File dir = MainActivity.context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes depth-first: each child is removed before its parent, and the directory itself goes
     * last. It stops and returns false at the first child that cannot be deleted, leaving the
     * remaining entries in place. A null path, or one that is neither a file nor a directory,
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }
        else if(dir!= null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            return false;
        }
    }

    /**
     * Takes the last cached fix, trying the network provider first and GPS second, so a position
     * can exist before any listener reports. It does nothing when both providers are off.
     */
    private void fetchAgain(){
        // Get the location manager
        locationManager = (LocationManager) MainActivity.context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled || isNetworkEnabled) {
            Location locationAgainResult = null;
            if (isNetworkEnabled) {
                // Returns early only when neither fine nor coarse permission is granted; either
                // one is enough to read the network provider's cached fix.
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (locationManager != null) {
                    locationAgainResult = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // A fix from a mock provider is not taken.
                    if (locationAgainResult != null && !isMockSettingsON(locationAgainResult)) {
                        latitude = locationAgainResult.getLatitude();
                        longitude = locationAgainResult.getLongitude();
                        // The geocoder lookup runs on its own thread so it does not block the UI
                        // thread, and its result lands in addressText. The thread reads the static
                        // fields, so it may see a later fix if one arrives first.
                        Thread addresss = new Thread(new Runnable() {
                            public void run() {
                                getLocationAddress(latitude, longitude);
                            }
                        });
                        addresss.start();
                        locationCheckBox.setChecked(true);
                        markCheckBox.setChecked(true);
                    }
                }
            }
            // GPS is read only when the network step produced no Location object at all.
            if (isGPSEnabled && locationAgainResult == null) {
                if (locationManager != null) {
                    locationAgainResult = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (locationAgainResult != null && !isMockSettingsON(locationAgainResult)) {
                        latitude = locationAgainResult.getLatitude();
                        longitude = locationAgainResult.getLongitude();
                        Thread addresss = new Thread(new Runnable() {
                            public void run() {
                                getLocationAddress(latitude, longitude);
                            }
                        });
                        addresss.start();
                        locationCheckBox.setChecked(true);
                        markCheckBox.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Registers a network-only listener at 2 ms and 1 m spacing. The listener is kept in
     * networkListener so that onDestroy can remove it.
     */
    private void fetchLocationDataNetwork() {
        // Each call builds a new listener object, and the field holds only the latest one, which
        // is the one onDestroy removes.
        networkListener = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                // Fixes from a mock provider are dropped, as in fetchLocationData.
                if (isMockSettingsON(location)) {
                    return;
                }
                // Called when a new location is found by the network location provider.
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // Every accepted network fix starts a new geocoding thread, so frequent updates
                // start frequent lookups.
                Thread addresss = new Thread(new Runnable() {
                    public void run() {
                        getLocationAddress(latitude, longitude);
                    }
                });
                addresss.start();
                locationCheckBox.setChecked(true);
                markCheckBox.setChecked(true);
                // Asks again for fine permission if it was revoked after the listener was
                // registered.
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, (Activity) MainActivity.context);
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Without fine permission the listener is built but never registered; the function returns
        // after asking for the permission.
        if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, (Activity) MainActivity.context);
            return;
        }
        if (locationManager != null) {
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2,1, networkListener);
            }
        }
    }

    /**
     * From KitKat on, the value returned is the fix's own isFromMockProvider flag; the
     * installed-app scan still runs first on each of these calls. Below KitKat the
     * ALLOW_MOCK_LOCATION secure setting is read instead, and any value other than "0" counts as
     * mock.
     */
    public boolean isMockSettingsON(Location location) {
        // returns true if mock location enabled, false if not enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Scans every installed package on each call, so this costs a package-manager query
            // per app every time a fix is checked.
            if (areThereMockPermissionApps(MainActivity.context))
                isMock = true;
            isMock = location.isFromMockProvider();
        } else {

            isMock = !Settings.Secure.getString(MainActivity.context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }
        return isMock;
    }
    /**
     * Counts installed packages, other than this app, that request ACCESS_MOCK_LOCATION. The inner
     * break stops at the first match, so each package counts at most once. A package whose info
     * cannot be read is skipped silently, and the result is true when the count is above 0.
     */
    public boolean areThereMockPermissionApps(Context context) {
        boolean mockAppsFound = false;
        PackageManager pm =context.getPackageManager();
        List<ApplicationInfo> packages =pm.getInstalledApplications(PackageManager.GET_META_DATA);
        int count =0;
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo =pm.getPackageInfo(applicationInfo.packageName,PackageManager.GET_PERMISSIONS);                 // Get Permissions
                String[] requestedPermissions =packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i =0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !applicationInfo.packageName.equals(context.getPackageName()))
                        {
                            count++;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if(count > 0)
        {
            mockAppsFound = true;
        }
        return mockAppsFound;
    }

    /**
     * Builds the Play services client only once, connects it (onConnected then reads the fused
     * last fix), and asks the settings API whether high-accuracy location is available. The
     * callback ticks or clears the location box, or shows the system dialog that turns location
     * on.
     */
    private void turnOn() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(MainActivity.context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        }
                    }).build();
            googleApiClient.connect();

            locationRequest = LocationRequest.create();
            // A 1 ms interval and fastest interval, with high accuracy, is the requirement the
            // settings check tests against.
            locationRequest.setInterval(1);
            locationRequest.setFastestInterval(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // setAlwaysShow asks for the enable-location dialog itself rather than a softer prompt
            // when resolution is needed.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            ResultCallback settingsCallback = new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode())
                    {
                        // The settings already meet the request, so location counts as on.
                        case LocationSettingsStatusCodes.SUCCESS:
                            locationCheckBox.setChecked(true);
                            break;
                        // Shows the system dialog on the host activity with request code 199. A
                        // failure to launch it is swallowed.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult()
                                status.startResolutionForResult((Activity) MainActivity.context, 199);
                            } catch (IntentSender.SendIntentException e) {}
                            break;
                        // A cancelled settings check clears the location box.
                        case CommonStatusCodes.CANCELED:
                            locationCheckBox.setChecked(false);
                            break;
                    }
                }
            };
            result.setResultCallback(settingsCallback);
        }
    }

    private void fetchLocationData() {
        // The listener is created once. While locationListener is non-null, later calls do not
        // register it again; it stays null until it is registered.
        if (locationListener == null) {
            // Two separate mock checks run here. The first drops fixes flagged by
            // isFromMockProvider on API 18 and later, and the second goes through
            // isMockSettingsON, which also runs the installed-app scan.
            locationListener = new android.location.LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found by the network location provider.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (location.isFromMockProvider()) {
                            return;
                        }
                    }
                    if (isMockSettingsON(location)) {
                        return;
                    } else {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Ticks both boxes on every accepted fix, without checking whether
                        // latitude is nonzero.
                        locationCheckBox.setChecked(true);
                        markCheckBox.setChecked(true);
                        checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context);
                    }
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                public void onProviderEnabled(String provider) {
                }
                public void onProviderDisabled(String provider) {
                }
            };
            if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Nothing is registered yet, so the call after the grant builds and registers it.
                locationListener = null;
                requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, (Activity) MainActivity.context);
                return;
            }
            // The network provider is preferred, and only one provider is registered: GPS is used
            // only when network is off. The call uses a 5 ms minimum time and a 1 m minimum
            // distance.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        5,
                        1, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5,
                        1, locationListener);
            }
        }
    }

    /**
     * Measures the great-circle distance from the entity's point to the current fix and stores it
     * as kilometres of text. For example, 1500 m becomes "1.5".
     */
    public void claculateDistance(double re_mLatitude, double re_mLongitude) {
        Location storeLoc = new Location("point A");
        storeLoc.setLatitude(re_mLatitude);
        storeLoc.setLongitude(re_mLongitude);
        Location currentLoc = new Location("point B");
        currentLoc.setLatitude(latitude);
        currentLoc.setLongitude(longitude);
        // distanceTo returns metres as a float, and dividing by 1000 gives kilometres.
        float distance = storeLoc.distanceTo(currentLoc) / 1000;
        this.distance = distance + "";
    }

    /**
     * Runs on the background threads started by the location code, so its network and disk work
     * stay off the UI thread. It tries the platform Geocoder first and falls back to the public
     * Google geocoding web service when that yields nothing.
     */
    public void getLocationAddress(double tempLatitude, double tempLongitude) {
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(MainActivity.context, Locale.getDefault());
        try {
            // Asks for at most one address. An IOException or any other exception leaves addresses
            // null, which sends the code to the web fallback.
            addresses = geocoder.getFromLocation(tempLatitude, tempLongitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String addressLine0 = address
                    .getAddressLine(0);
            String addressLine1 = address
                    .getAddressLine(1);
            String addressLine2 = address
                    .getAddressLine(2);
            addressText = addressLine0 + addressLine1
                    + addressLine2 ;
        } else {
            // The reply arrives through HitRequest's callback, and addressText changes only when
            // the JSON status is "OK".
            HitRequest.forGetRequestOnly("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + tempLatitude + "," + tempLongitude + "&key=YOUR_API_KEY", new HitRequestCallBack() {
                @Override
                public void onResponse(String responce) {
                    try {
                        JSONObject jObj = new JSONObject(responce);
                        Object status = jObj.get("status");
                        if (status.equals("OK")) {
                            JSONArray resultArray = new JSONArray(jObj.get("results").toString());
                            // Takes the second entry of results. With fewer than two entries,
                            // get(1) throws a JSONException, which is caught and leaves
                            // addressText unchanged.
                            JSONObject resultObject = (JSONObject) resultArray.get(1);
                            addressText = (String) resultObject.get("formatted_address");
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {

                }
            });
        }
    }

    /**
     * Goes through the fragment's own requestPermissions, so the answer arrives in this fragment's
     * onRequestPermissionsResult with the same request code.
     */
    public void requestPermission(String permission,int requestCode,Activity activity){
        requestPermissions(new String[]{permission},requestCode);
    }

    /**
     * Returns true when the entity lies within 1 km of the current fix. For example, 800 m gives
     * 0.8, which passes, and 1200 m gives 1.2, which fails. Coordinates that do not parse as
     * doubles show a snackbar and return false.
     */
    private boolean checkLocationValidity(String distriLatitude,String distriLongitude)
    {
        // A local flag, separate from the validity field; checkingValidity copies the outcome into
        // the field.
        boolean validity=false;
        Location storeLoc = new Location("point A");
        try {
            // Double.parseDouble rejects an empty or non-numeric string, so a malformed stored
            // coordinate ends here in the catch.
            storeLoc.setLatitude(Double.parseDouble(distriLatitude));
            storeLoc.setLongitude(Double.parseDouble(distriLongitude));
        }catch (Exception e)
        {
            UtilityMethods.ShowSnackBarNotification("Correct this store's location from panel");
            return false;
        }
        Location currentLoc = new Location("point B");
        currentLoc.setLatitude(latitude);
        currentLoc.setLongitude(longitude);
        float distance = storeLoc.distanceTo(currentLoc)/1000;
        // On a pass, the entity's own coordinates are geocoded and the distance text recorded on a
        // background thread. The boolean is returned without waiting for that thread.
        if (distance <= 1) {
            validity=true;
            Thread addresss = new Thread(new Runnable() {
                public void run() {
                    getLocationAddress(Double.parseDouble(distriLatitude), Double.parseDouble(distriLongitude));
                    claculateDistance(Double.parseDouble(distriLatitude), Double.parseDouble(distriLongitude));
                }
            });
            addresss.start();
        }

        return validity;
    }

    /**
     * Runs when an entity is picked, resetting validity and recomputing it from the distance
     * check. If the check passes and remarks are already filled in, the visit is posted at once
     * without the submit button. Otherwise btSubmit2 later reads the stored flag.
     */
    private void checkingValidity(final String selectedDistri_adCODE, final String distriLatitude, final String distriLongitude)
    {
        if(latitude!=0.0) {
            validity = false;
            if (!checkLocationValidity(distriLatitude,distriLongitude)) {
                Toast.makeText(MainActivity.context, "You are not at its location", Toast.LENGTH_LONG).show();
            }
            else
                validity=true;

            // Posting here needs both a pass and non-empty remarks. Picking an entity before
            // typing remarks only stores validity.
            if (validity && !et_remarks2.getText().toString().isEmpty()) {
                if (selectedVisitIn2.equals("Distributor Visit"))
                    webService("Distributor", selectedDistri_adCODE);
                else if (selectedVisitIn2.equals("AD Visit"))
                    webService("AD", selectedDistri_adCODE);
                else
                    Toast.makeText(MainActivity.context, "Enter Remarks", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // With no fix the flag is forced to false, so btSubmit2 cannot post for this pick
            // until it is chosen again with a fix.
            validity=false;
            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the visit record and posts it. The entity fields depend on visitType: a code plus
     * et_remarks2 for Distributor and AD, and et_remarks34 for office and other. The reply is
     * handled by status, and all UI work is sent to the UI thread.
     */
    private void webService(final String visitType, final String selectedDistri_adCODE)
    {
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject();
            // The RSO code and token come from shared preferences and UtilityMethods, and the same
            // pair is sent with the list request.
            jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"));
            jsonObject.put("visit_type", visitType);
            if (visitType.equals("Distributor")) {
                jsonObject.put("distributor_code", selectedDistri_adCODE);
                jsonObject.put("remarks", et_remarks2.getText().toString());
                jsonObject.put("other_type", "");
            }else if (visitType.equals("AD")) {
                jsonObject.put("ad_code", selectedDistri_adCODE);
                jsonObject.put("remarks", et_remarks2.getText().toString());
                jsonObject.put("other_type", "");
            }else if (visitType.equals("office")) {
                jsonObject.put("remarks", et_remarks34.getText().toString());
                jsonObject.put("other_type", "");
            }else if (visitType.equals("other")) {
                jsonObject.put("remarks", et_remarks34.getText().toString());
                // Only "other" visits send the spinner's chosen text; the other kinds send an
                // empty other_type.
                jsonObject.put("other_type", spinner_other.getSelectedItem().toString());
            }
            jsonObject.put("token", UtilityMethods.tokenValue());
            jsonObject.put("device", "device");
            // retry is sent as the text "false".
            jsonObject.put("retry","false");
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        // jsonObject is created before anything can throw, so a JSONException from a put still
        // posts whatever fields were added before it.
        HitRequest.forJsonOnly("https://loyalty.example/api/rso/visits.php",
                jsonObject.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(String responce) {
                // A null or empty reply is ignored, as is a transport failure in onFailure.
                if ((responce != null) && !responce.isEmpty()) {
                    try {
                        JSONObject responseJson = new JSONObject(responce);
                        String checkStatus = responseJson.getString("status");
                        String msg = responseJson.getString("message");

                        switch (checkStatus) {
                            // "2" marks a recorded visit: the server's data text is shown and the
                            // screen returns to its starting state, so a second post needs a fresh
                            // selection.
                            case "2":
                                String dataGet = responseJson.getString("data");
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UtilityMethods.ShowSnackBarNotification(dataGet);
                                        spinnerOptions.setSelection(0);
                                        layoutForOption34.setVisibility(View.GONE);
                                        layoutForOption2.setVisibility(View.GONE);
                                        selectedOption = "";
                                        selectedVisitIn2 = "";
                                        et_remarks2.setText("");
                                        et_remarks34.setText("");
                                        et_remarks34.setVisibility(View.GONE);
                                        tv_List_Distri_Ad_Viewer.setText("");
                                        tv_List_Distri_Ad_Viewer.setHint("");
                                        tv_List_Distri_Ad_Viewer.setAdapter(null);
                                        spinnerList.setAdapter(null);
                                        distributorVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                                        distributorVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                                        adVisitTile.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                                        adVisitTile.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black));
                                        typee.setText("Select Entity that you are visiting");
                                        type_tile.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;
                            // "-1" shows the server message in UtilityMethods.requestDialog. The
                            // equalsIgnoreCase test compares the string with itself.
                            case "-1":
                                final String restartAppMsg = responseJson.getString("message");
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                            UtilityMethods.requestDialog(restartAppMsg);
                                        }
                                    }
                                });
                                break;
                            // "0" shows the server message as a toast; any other status value is
                            // ignored.
                            case "0":
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(MainActivity.context, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON, or that lacks status or message, is caught and
                        // printed, and nothing changes on screen.
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
    /**
     * Stops the updates onResume starts; the next onResume registers the listener again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field lets the next fetchLocationData call build and register a new
        // listener.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Removes the network listener that onCreateView registered for this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only the listener object held now; one built by an earlier
        // fetchLocationDataNetwork call is no longer referenced by the field.
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
    }

    /**
     * Disconnects the Play services client if it is connected. The field stays non-null, so turnOn
     * will not build or connect a new client for this instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
    }
    /**
     * Uses the fused provider's last fix once connected, and does nothing without fine permission.
     * A null fix, or one from a mock provider, leaves the coordinates unchanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location;
        if (!checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
            return;
        }
        // The fused last fix is read only while the client is connected; otherwise location is
        // null and nothing changes.
        if(googleApiClient!=null&&googleApiClient.isConnected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        else{
            location=null;
        }
        if (location != null && !isMockSettingsON(location)) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Both boxes are ticked only for a nonzero latitude, matching the no-fix convention.
            if(latitude!=0.0){
                locationCheckBox.setChecked(true);
                markCheckBox.setChecked(true);
            }
        }
    }
    /**
     * Takes the fix as given, with no mock check, and ticks both boxes only when latitude is
     * nonzero.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if(latitude!=0.0){
            locationCheckBox.setChecked(true);
            markCheckBox.setChecked(true);
        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    /**
     * The platform listener's status and provider callbacks are left empty; provider changes are
     * handled through onResume and turnOn instead.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Clears the shared lists before the request goes out, so until the reply arrives every lookup
     * sees empty lists. A failed request or a thrown parse leaves them empty. The display strings
     * are cleared with them, so no entry is offered that the lookups cannot find.
     */
    private void fetchDistriList()
    {
        // All four lists are emptied at once, so the lookups and the picker's strings stay in step
        // while the request is in flight.
        MainActivity.distriList.clear();
        MainActivity.adList.clear();
        listDistri.clear();
        listAD.clear();

        JSONStringer stringer = null;

        try {

            // Builds the request body with rso_code, token and device. If building throws,
            // stringer stays null and the request is never sent, which leaves all lists empty.
            stringer = (new JSONStringer())
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stringer == null) {
            return;
        }
        // The reply is handed to the UI thread before any parsing, because listDistri and listAD
        // are the adapter's backing lists.
        HitRequest.forJsonOnly("https://loyalty.example/api/rso/distributor_list.php",stringer.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(final String responce) {
                // listDistri and listAD back the drop-down's adapter, so the lists change on the
                // UI thread only.
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponseOnUiThread(responce);
                    }
                });
            }

            // Parses the reply with Gson into DistributorModel and acts on its status. Any
            // exception, including a null status or flag, is caught and printed, and the lists
            // stay empty.
            public void onResponseOnUiThread(String responce) {
                try {

                    DistributorModel model =new Gson().fromJson(responce,new TypeToken<DistributorModel>(){}.getType());
                    final String status = model.getStatus();
                    final String msg = model.getMessage();
                    // Status "-1" runs an empty task, so the lists stay empty without any message
                    // shown.
                    if(status.equals("-1")){
                        ((Activity)MainActivity.context).runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }else if(status.equalsIgnoreCase("0")){
                        ((Activity)MainActivity.context).runOnUiThread(new Runnable() {
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    }else if(status.equalsIgnoreCase("1")){
                        // The distributor list is refilled only when dis_flag is "1" and data
                        // holds at least one entry whose first element is not null; otherwise it
                        // stays empty. UtilityMethods.Distri_List fills MainActivity.distriList
                        // from the array.
                        if (model.getDis_flag().equals("1"))
                        {
                            DistributorModel.Data[] dataArray=model.getData();
                            if(dataArray!=null)
                            {
                                if(dataArray.length>0)
                                {
                                    if(dataArray[0]!=null){
                                        MainActivity.distriList.clear();
                                        UtilityMethods.Distri_List(MainActivity.distriList,model.getData());
                                    }
                                }
                            }
                        }
                        // Same rule for ADs, using ad_flag and data_ad, filled through
                        // UtilityMethods.AD_List.
                        if (model.getAd_flag().equals("1"))
                        {
                            DistributorModel.Data_ad[] dataAdArray=model.getData_ad();
                            if(dataAdArray!=null)
                            {
                                if(dataAdArray.length>0)
                                {
                                    if(dataAdArray[0]!=null)
                                    {
                                        MainActivity.adList.clear();
                                        UtilityMethods.AD_List(MainActivity.adList,model.getData_ad());
                                    }
                                }
                            }
                        }

                        // Rebuilds the display strings in the same order as the refilled lists, so
                        // a string's position matches its entry's index.
                        listDistri.clear();
                        listAD.clear();
                        if(MainActivity.distriList.size()>0) {
                            for (int i = 0; i < MainActivity.distriList.size(); i++) {
                                listDistri.add(MainActivity.distriList.get(i).get("distributor_name") + " - " + MainActivity.distriList.get(i).get("distributor_code"));
                            }
                        }

                        if(MainActivity.adList.size()>0) {
                            for (int i = 0; i < MainActivity.adList.size(); i++) {
                                listAD.add(MainActivity.adList.get(i).get("ad_name") + " - " + MainActivity.adList.get(i).get("ad_code"));
                            }
                        }
                        // arrayAdapter is null until a distributor or AD tile has been tapped.
                        // When it exists, it wraps one of these lists and is told its data has
                        // changed.
                        if (arrayAdapter != null) {
                            arrayAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }


}
