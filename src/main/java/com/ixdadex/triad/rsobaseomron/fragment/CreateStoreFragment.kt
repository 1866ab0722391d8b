/*
 * Registers a new retail store for the signed-in representative. A form collects store, contact,
 * tax and address details; the submit button checks them in a fixed order and posts them, with an
 * optional photo, as a multipart request. The state, city and beat-group spinners are filled by
 * server requests whose responses are applied on the UI thread, and picking a state starts a city
 * request. Last known fixes, LocationManager listeners and a fused-location client all write the
 * companion's shared latitude and longitude, which submission needs to be nonzero when GPS
 * validation is on or when only a PAN is given. The two checkboxes show whether location is
 * enabled and whether a fix has been stored.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentSender
import android.content.SearchRecentSuggestionsProvider
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.SearchRecentSuggestions
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.model.CityModel
import com.ixdadex.triad.rsobaseomron.model.StateModel
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.SiliCompressor
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

/**
 * Implements both the Play services and the framework location listener interfaces. The two share
 * the onLocationChanged(Location) signature, so the single override near the end serves both,
 * while the framework-only callbacks get their own empty bodies.
 */
class CreateStoreFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, LocationListener{

    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Caches the inflated layout. onCreateView inflates and wires everything only while this is
     * null, so views, adapters and click listeners are set up once per fragment instance and
     * returned unchanged when the view is created again.
     */
    private var rootView: View? = null
    private var citymodel:CityModel? = null
    private var statemodel:StateModel? = null
    /**
     * Backs groupAdapter. After a status "1" response, index 0 holds the "Select Beat Group"
     * placeholder, so a selected position of 0 means no group was chosen.
     */
    private var grouplist = ArrayList<String>()
    /**
     * Reset to null at the start of each openCamera call and set to the empty file from
     * createImageFile. On Android 10 and later the gallery branch of onActivityResult also hands
     * it to the compressor.
     */
    private var photoFile: File? = null
    /**
     * Holds the path of the image sent under "image". It is overwritten in turn by
     * createImageFile, the gallery cursor lookup, the compressors and bitmapToFile, so whichever
     * of these ran last decides which file is uploaded.
     */
    private var pathOfPic = "";
    /**
     * Set in onAttach. Attaching to a host that does not implement AddFragmentCallBack throws
     * instead of leaving this null.
     */
    private var mListener: AddFragmentCallBack? = null;
    /**
     * Set to true at the start of every onActivityResult and to false when handling a gallery or
     * camera image throws.
     */
    private var flag=true;
    private lateinit var spinner_zone: AppCompatSpinner
    private lateinit var city_spinner: AppCompatSpinner
    private lateinit var state_spinner: AppCompatSpinner
    private lateinit var group_spinner: AppCompatSpinner
    private lateinit var markCheckBox: CheckBox
    private lateinit var cityAdapter: ArrayAdapter<String>
    private lateinit var groupAdapter: ArrayAdapter<String>
    private lateinit var stateAdapter: ArrayAdapter<String>
    private lateinit var locationCheckBox: CheckBox
    private lateinit var et_designation:EditText
    private lateinit var et_name:EditText
    private lateinit var et_email:EditText
    private lateinit var et_locality:EditText
    private lateinit var et_store_name:EditText
    private lateinit var et_gst:EditText
    private lateinit var et_mobile:EditText
    private lateinit var et_pan:EditText
    private lateinit var et_address:EditText
    private lateinit var et_pincode:EditText
    private lateinit var et_city:EditText
    private lateinit var et_state:EditText
    private lateinit var store_image:TextView
    private lateinit var view_stores:TextView
    /**
     * Written by checkingValidity: true only when a fix exists and lies within 1 km of the store
     * coordinates passed in.
     */
    private var validity=false
    /**
     * True from onSaveInstanceState until the next onResume.
     */
    private var isOnSaveInstanceStateCalled = false
    private lateinit var tv_rso_code:TextView
    /**
     * Backs cityAdapter. Setup puts "Select city" at index 0 before the adapter is created, and
     * every city response rebuilds the list with that placeholder first, so position 0 always
     * means no city.
     */
    private var citylist = ArrayList<String>()
    private lateinit var bt_create_store:Button
    private lateinit var store_classification_spinner:Spinner
    /**
     * Backs stateAdapter. getStateList puts "Select state" first, followed by the states from the
     * response.
     */
    private var statelist = ArrayList<String>()
    private var images: ArrayList<Int>? = null
    /**
     * Distance in kilometres as text, written by claculateDistance; for example 1500 m becomes
     * "1.5".
     */
    private var distance = ""
    /**
     * Last reverse-geocoded address. Background threads started from the location code write it,
     * and so does the web geocoding callback.
     */
    private var addressText = ""
    /**
     * The hosting activity, captured on the first onCreateView. Adapters and the isLocationEnabled
     * check in onResume use it.
     */
    private var mCtx: Context? = null
    /**
     * Built by turnOn with a 1 ms interval and high accuracy. Here it only feeds the location
     * settings check.
     */
    private lateinit var locationRequest: LocationRequest
    /**
     * Created lazily by fetchLocationData and unregistered in onDestroy.
     */
    private var locationListener: LocationListener? = null
    /**
     * Created on the first fetchLocationDataNetwork call and reused after that; onDestroy
     * unregisters it.
     */
    private var networkListener: LocationListener? = null
    private lateinit var locationManager: LocationManager
    /**
     * Created once by turnOn. Once it is non-null, later turnOn calls do nothing, which also means
     * the settings check and its dialog run at most once per instance.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Result of the most recent isMockSettingsON call.
     */
    private var isMock = false

    /**
     * Each new instance overwrites the companion reference, so LocationResult always acts on the
     * most recently constructed fragment.
     */
    init {
        createStoreFragment = this
    }

    /**
     * Reads the two optional string arguments when the fragment was created with a bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Skips all wiring when the view already exists, so listeners are never attached twice and
        // the lists keep their contents.
        if (rootView == null) {
            mCtx = activity
            rootView = inflater.inflate(R.layout.fragment_create_store, container, false)
                et_gst=rootView!!.findViewById(R.id.et_gst)
                et_city=rootView!!.findViewById(R.id.et_city)
                et_locality=rootView!!.findViewById(R.id.et_locality)
                et_designation=rootView!!.findViewById(R.id.et_designation)
                et_email=rootView!!.findViewById(R.id.et_email)
                et_gst=rootView!!.findViewById(R.id.et_gst)
                et_pan=rootView!!.findViewById(R.id.et_pan)
                // The address field is bound to the view with id et_market.
                et_address=rootView!!.findViewById(R.id.et_market)
                et_mobile=rootView!!.findViewById(R.id.et_mobile)
                et_name=rootView!!.findViewById(R.id.et_name)
                et_pincode=rootView!!.findViewById(R.id.et_pincode)
                et_state=rootView!!.findViewById(R.id.et_state)
                et_store_name=rootView!!.findViewById(R.id.et_store_name)
            bt_create_store= rootView!!.findViewById(R.id.continue1)
            store_image=rootView!!.findViewById(R.id.store_image)
            tv_rso_code=rootView!!.findViewById(R.id.tv_rso_code)
            spinner_zone = rootView!!.findViewById(R.id.spinner_zone)
            state_spinner = rootView!!.findViewById(R.id.state_spinner)
            city_spinner = rootView!!.findViewById(R.id.city_spinner)
            group_spinner= rootView!!.findViewById(R.id.group_spinner)
            view_stores= rootView!!.findViewById(R.id.view_stores)
            store_classification_spinner = rootView!!.findViewById(R.id.store_classification_spinner)
            //group_list
            groupAdapter = ArrayAdapter(mCtx!!, R.layout.spinner_item,grouplist)
            groupAdapter.setDropDownViewResource(R.layout.spinner_item)
            group_spinner.setAdapter(groupAdapter)//set the adapter
            stateAdapter = ArrayAdapter(mCtx!!, R.layout.spinner_item,statelist)
            stateAdapter.setDropDownViewResource(R.layout.spinner_item)
            state_spinner.setAdapter(stateAdapter)//set the adapter
            // Choosing a state resets the city choice, and a real choice (position above 0)
            // requests that state's cities. Spinners also report their initial selection, so this
            // runs once for the placeholder as well.
            state_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Moves the city spinner back to its placeholder first, so a city from the
                    // previous state is not kept while the new list loads.
                    city_spinner.setSelection(0)
                    if (position != 0) {
                        // Turns the chosen item's text black to set a real choice apart from the
                        // placeholder's styling.
                        view!!.findViewById<TextView>(R.id.spinnertextview).setTextColor(resources.getColor(R.color.black))
                        // getCityList reads state_spinner.selectedItem, so the request carries the
                        // state that was just chosen.
                        getCityList()
                    } else {
                        // Choosing the placeholder state empties the city list down to its
                        // placeholder.
                        citylist.clear()
                        citylist.add("Select city")
                        city_spinner.setSelection(0)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            };
            //city_list
            citylist.add("Select city")
            cityAdapter= ArrayAdapter(mCtx!!, R.layout.spinner_item,citylist)
            cityAdapter.setDropDownViewResource(R.layout.spinner_item)
            city_spinner.setAdapter(cityAdapter)//set the adapter
            city_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    if (position != 0) {
                        view!!.findViewById<TextView>(R.id.spinnertextview).setTextColor(resources.getColor(R.color.black))
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
            // Opens StoreListFragment for the selected beat group. Position 0 is the placeholder
            // and -1 means nothing is selected; both are ignored. The group is passed as both
            // group_code and new_group_code, with empty dates and is_requested "1".
            view_stores.setOnClickListener {
                if(group_spinner.getSelectedItemPosition()!=0 && group_spinner.getSelectedItemPosition()!=-1) {
                    val fragment = StoreListFragment()
                    val bundle = Bundle()
                    bundle.putString("group_code", group_spinner.getSelectedItem().toString())
                    bundle.putString("new_group_code", group_spinner.getSelectedItem().toString())
                    bundle.putString("old_date", "")
                    bundle.putString("new_date", "")
                    bundle.putString("is_requested", "1")
                    fragment.setArguments(bundle)
                    (MainActivity.context as MainActivity).replaceFragment(fragment, true, "BeatStoreList", "BeatStoreList")
                }
            }
            // Both requests are asynchronous. The adapters are already attached, so their later
            // notifyDataSetChanged calls refresh the spinners.
            getStateList()
            getGroupList()
            // The zone spinner is filled from a static string-array resource and never changes.
            val myAdapter1 = ArrayAdapter<String>(MainActivity.context,
                android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.zone_array))
            spinner_zone.adapter = myAdapter1
            val bac=rootView!!.findViewById<ImageView>(R.id.bac)
            // The back image pops the activity's fragment back stack and so leaves this form.
            bac.setOnClickListener(View.OnClickListener {
                (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
            })
            // Initialises the lateinit locationManager. fetchLocationData,
            // fetchLocationDataNetwork and onDestroy use it without initialising it themselves.
            locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager;
            // Tapping the image label goes straight to the camera flow, without the gallery or
            // camera dialog.
            store_image.setOnClickListener {
                openCamera()
            }
            // Shows the header as "RSO - <fname> (<uniquecode>)" from stored preferences.
            tv_rso_code.setText("RSO - "+PreferenceConfigration.getPreference("fname")+" ("+PreferenceConfigration.getPreference("uniquecode")+")")
            // Validation has two paths, chosen by whether the GST field holds exactly 15
            // characters. Each failed check shows one toast and stops. For example, a 14-character
            // GST with the PAN "ABCDE1234F" takes the PAN path and is submitted, still carrying
            // the 14-character value in gst_no.
            bt_create_store.setOnClickListener(View.OnClickListener {
                if (et_store_name.text.toString().isNotEmpty()) {
                    // Any other GST length, including empty or half-typed, counts as no GST and
                    // sends the form to the PAN path in the else branch.
                    if ((et_gst.text.toString().length == 15)) {
                        if(et_gst.text.toString().isNotEmpty()) {
                            // The GST must contain at least one letter and one digit and nothing
                            // else; see isAlphanumeric.
                            if(isAlphanumeric(et_gst.text.toString())) {
                                if (et_name.text.toString().isNotEmpty()) {
                                    if (et_mobile.text.toString().isNotEmpty()) {
                                        if (et_mobile.text.toString().length == 10) {
                                            // Position 0 of the classification spinner is treated
                                            // as no selection.
                                            if(store_classification_spinner.getSelectedItemPosition()!=0) {
                                                if (et_address.text.toString().isNotEmpty()) {
                                                    if (et_locality.text.toString().isNotEmpty()) {
                                                        if (state_spinner.getSelectedItemPosition()!=0) {
                                                            if (city_spinner.getSelectedItemPosition()!=0) {
                                                                // When this preference is "1", a location fix is
                                                                // required and the coordinates are sent. Any other
                                                                // value sends "0.000" for both through
                                                                // apiCreateStore(false) and never looks at the fix.
                                                                if(PreferenceConfigration.getPreference("gps_validity_create_store").equals("1")) {
                                                                    // A latitude of exactly 0.0 is taken to mean no fix
                                                                    // has arrived yet.
                                                                    if (latitude!=0.0) {
                                                                        // With a valid GST the PAN is optional, but if one
                                                                        // is entered it must have 10 characters and pass
                                                                        // isAlphanumeric.
                                                                        if (et_pan.text.toString().isNotEmpty()) {
                                                                            if (et_pan.text.toString().length == 10) {
                                                                                if(isAlphanumeric(et_pan.text.toString())){
                                                                                    // The button is disabled to block double submits.
                                                                                    // Only the response handlers for status "0", "-1"
                                                                                    // and "2", an empty response, a failed request, or a
                                                                                    // failure while building the body turn it back on.
                                                                                    bt_create_store.setEnabled(false)
                                                                                    apiCreateStore(true)
                                                                                }else{
                                                                                    Toast.makeText(MainActivity.context,"Enter correct PAN No.",Toast.LENGTH_LONG).show()
                                                                                }
                                                                            } else {
                                                                                Toast.makeText(MainActivity.context, "Enter 10 digit PAN no.", Toast.LENGTH_LONG).show()
                                                                            }
                                                                        } else {
                                                                            // An empty PAN with a valid GST goes straight to
                                                                            // submission with coordinates.
                                                                            bt_create_store.setEnabled(false)
                                                                            apiCreateStore(true)
                                                                        }
                                                                    }else {
                                                                        // With no fix yet, a granted permission is requested
                                                                        // again and, if location services are on and
                                                                        // longitude is still 0.0, all three location sources
                                                                        // are started. Either way the user must tap again
                                                                        // once a fix has arrived.
                                                                        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                                                                            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                                                                            if(UtilityMethods.isLocationEnabled(MainActivity.context) && longitude==0.0){
                                                                                turnOn()
                                                                                fetchAgain()
                                                                                fetchLocationDataNetwork()
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(MainActivity.context, "Please provide location permission", Toast.LENGTH_LONG).show()
                                                                        }
                                                                        // Shown whether or not permission is granted, on top
                                                                        // of any permission toast.
                                                                        Toast.makeText(activity, "GPS taking time to fetch location", Toast.LENGTH_SHORT).show()
                                                                    }
                                                                }
                                                                else {
                                                                  // GPS validation is off: the same optional-PAN rule
                                                                  // applies, but coordinates are never required.
                                                                  if(et_pan.text.toString().isNotEmpty()){
                                                                              if((et_pan.text.toString().length==10)){
                                                                                  if(isAlphanumeric(et_pan.text.toString())){
                                                                                      bt_create_store.setEnabled(false)
                                                                                      apiCreateStore(false)
                                                                                  }else{
                                                                                      Toast.makeText(MainActivity.context,"Enter correct PAN No.",Toast.LENGTH_LONG).show()
                                                                                  }
                                                                              }else{
                                                                                  Toast.makeText(MainActivity.context,"Enter 10 digit PAN no.",Toast.LENGTH_LONG).show()
                                                                              }
                                                                           }else{
                                                                                    bt_create_store.setEnabled(false)
                                                                                    apiCreateStore(false)
                                                                          }
                                                                 }

                                                            } else {
                                                                Toast.makeText(activity, "Enter City", Toast.LENGTH_SHORT).show()
                                                            }
                                                        } else {
                                                            Toast.makeText(activity, "Enter State", Toast.LENGTH_SHORT).show()
                                                        }
                                                    } else {
                                                        Toast.makeText(activity, "Enter Locality / Landmark", Toast.LENGTH_SHORT).show()
                                                    }
                                                } else {
                                                    Toast.makeText(activity, "Enter Address", Toast.LENGTH_SHORT).show()

                                                }
                                            }else{
                                                Toast.makeText(activity, "Select Store Classification", Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(activity, "Enter 10 digit Mobile no.", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        Toast.makeText(activity, "Enter Mobile no.", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    Toast.makeText(activity, "Enter Name", Toast.LENGTH_SHORT).show()
                                }
                            }else{
                                Toast.makeText(activity, "Enter correct GST No.", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, "Enter 15 digit GST", Toast.LENGTH_SHORT).show()
                        }
                    }else {
                        // PAN path: without a 15-character GST, a PAN is mandatory.
                        if(et_pan.text.toString().isEmpty()){
                            Toast.makeText(MainActivity.context,"Enter GST no. or pan",Toast.LENGTH_LONG).show()
                        }else{
                            if((et_pan.text.toString().length==10)) {
                                if(isAlphanumeric(et_pan.text.toString())) {
                                    if (et_name.text.toString().isNotEmpty()) {
                                        if (et_mobile.text.toString().isNotEmpty()) {
                                            if (et_mobile.text.toString().length == 10) {
                                                if (store_classification_spinner.getSelectedItemPosition()!=0) {
                                                    if (et_address.text.toString().isNotEmpty()) {
                                                        if (et_locality.text.toString().isNotEmpty()) {
                                                            if (state_spinner.getSelectedItemPosition()!=0) {
                                                                if (city_spinner.getSelectedItemPosition()!=0) {
                                                                    // The PAN-only path always needs a fix and always
                                                                    // sends real coordinates, whatever the GPS
                                                                    // validation preference says.
                                                                    if (latitude!=0.0) {
                                                                        bt_create_store.setEnabled(false)
                                                                            apiCreateStore(true)
                                                                    } else {
                                                                        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                                                                            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                                                                            if(UtilityMethods.isLocationEnabled(MainActivity.context) && longitude==0.0){
                                                                                turnOn()
                                                                                fetchAgain()
                                                                                fetchLocationDataNetwork()
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(MainActivity.context, "Please provide location permission", Toast.LENGTH_LONG).show()
                                                                        }
                                                                        Toast.makeText(activity, "GPS taking time to fetch location", Toast.LENGTH_SHORT).show()
                                                                    }
                                                                } else {
                                                                    Toast.makeText(activity, "Select City", Toast.LENGTH_SHORT).show()
                                                                }
                                                            } else {
                                                                Toast.makeText(activity, "Select State", Toast.LENGTH_SHORT).show()
                                                            }
                                                        } else {
                                                            Toast.makeText(activity, "Enter Locality / Landmark", Toast.LENGTH_SHORT).show()
                                                        }
                                                    } else {
                                                        Toast.makeText(activity, "Enter Address", Toast.LENGTH_SHORT).show()
                                                    }
                                                }else{
                                                    Toast.makeText(activity, "Enter Store Classification", Toast.LENGTH_SHORT).show()
                                                }
                                            } else {
                                                Toast.makeText(activity, "Enter 10 digit Mobile no.", Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(activity, "Enter Mobile no.", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        Toast.makeText(activity, "Enter name", Toast.LENGTH_SHORT).show()
                                    }
                                }else{
                                Toast.makeText(activity, "Enter correct PAN No.", Toast.LENGTH_SHORT).show()
                                }
                            }else{
                                Toast.makeText(MainActivity.context,"Enter 10 digit PAN no.",Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                } else {
                    // Store name is the first check, so an empty name is reported before any other
                    // field.
                    Toast.makeText(activity, "Enter Store Name", Toast.LENGTH_SHORT).show()
                }
            })
            // bindLocationCheckBoxes must run before the location calls below. turnOn, fetchAgain and the
            // listeners all write to locationCheckBox and markCheckBox, which are lateinit, so
            // touching them before they are bound throws UninitializedPropertyAccessException.
            bindLocationCheckBoxes()
            // Both clean-ups run once per view creation, before the first location request.
            clearLocationHistory()
            deleteCache()
            // The startup location sequence: when permission is granted it re-requests it and,
            // with services on and no longitude yet, connects the fused client, reads last known
            // fixes and starts network updates.
            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                if(UtilityMethods.isLocationEnabled(MainActivity.context) && longitude==0.0){
                    turnOn()
                    fetchAgain()
                    fetchLocationDataNetwork()
                }
            } else {
                Toast.makeText(MainActivity.context, "Please provide location permission", Toast.LENGTH_LONG).show()
            }
        }
        return rootView
    }

    /**
     * Requests the representative's beat groups. The JSON body carries rso_code, device and token.
     * If building the body throws, the button is re-enabled and the request still goes out with an
     * empty body.
     */
    private fun getGroupList() {
        var body = ""
        val params = JSONObject()
        try {
            params.put("rso_code",PreferenceConfigration.getPreference("uniquecode"))
            params.put("device",PreferenceConfigration.getPreference("device"))
            params.put("token",UtilityMethods.tokenValue())
            body = params.toString()
        } catch (e: Exception) {
            bt_create_store.setEnabled(true)
        }
        HitRequest.forJsonOnly("https://store-service.example/omronapi/rso/group_list_pjp.php",body, object : HitRequestCallBack {
            override fun onResponse(response: String?) {
                // grouplist backs the beat-group spinner, so it changes on the UI thread only.
                (MainActivity.context as MainActivity).runOnUiThread { onResponseOnUiThread(response) }
            }

            // grouplist is cleared before parsing, so every status other than "1", and any parse
            // error, leaves it empty.
            fun onResponseOnUiThread(response: String?) {
                var responseJson: JSONObject
                if (response != null && !response.isEmpty()) {
                    try {
                        grouplist.clear()
                        responseJson = JSONObject(response)
                        val status = responseJson.getString("status")
                        // Read only for its check: a missing "message" key throws JSONException
                        // and stops handling for every status.
                        responseJson.getString("message")
                        if (status.equals("0")) {
                            (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                                override fun run() {}
                            })
                        } else if (status.equals("-1")) {
                            // Status "-1" shows the server's message in a dialog.
                            val restartAppMsg = responseJson.getString("message")
                            (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                                override fun run() {
                                    if (restartAppMsg.equals(restartAppMsg, ignoreCase = true)) UtilityMethods.requestDialog(restartAppMsg)
                                }
                            })
                        } else if (status.equals("2")) {
                            (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                                override fun run() {}
                            })
                        } else if (status.equals("1")) {
                            // Status "1": the placeholder comes first, then each entry of the
                            // "data" array in server order.
                            grouplist.clear()
                            grouplist.add("Select Beat Group")
                            val jsonArray = responseJson.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                grouplist.add(jsonArray.getString(i))
                            }
                            (MainActivity.context as MainActivity).runOnUiThread(object: Runnable {
                                override fun run() {
                                    groupAdapter.notifyDataSetChanged()
                                }
                            })
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                        override fun run() {
                            Toast.makeText(activity, "Error in submission", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }

            // Failed requests are ignored, so the group spinner simply stays empty.
            override fun onFailure(request: okhttp3.Request?, e: IOException?) {

            }
        })
    }
    /**
     * Returns true only when the string has a letter, has a digit and has nothing but ASCII
     * letters and digits. "ABCDE1234F" passes; "1234567890" fails with no letter, "ABC-123" fails
     * on the hyphen and "" fails.
     */
    fun isAlphanumeric(str: String): Boolean {
        return (str.matches(".*[A-Za-z].*".toRegex()) && str.matches(".*[0-9].*".toRegex()) && str.matches("[A-Za-z0-9]*".toRegex()))
    }
    /**
     * Builds the store payload from the form and uploads it. type true sends the current shared
     * coordinates, false sends "0.000" for both. The beat group is optional and goes as "" when
     * the placeholder or nothing is selected.
     */
    private fun apiCreateStore(type:Boolean) {
        var group_code=""
        var body = ""
        if(group_spinner.getSelectedItemPosition()!=0 && group_spinner.getSelectedItemPosition()!=-1){
            group_code=group_spinner.getSelectedItem().toString()
        }
        val params = JSONObject()
        try {
            params.put("rso_code",PreferenceConfigration.getPreference("uniquecode"))
            params.put("rso_name",PreferenceConfigration.getPreference("fname"))
            params.put("store_name",et_store_name.text.toString())
            params.put("gst_no",et_gst.text.toString())
            params.put("pan",et_pan.text.toString())
            params.put("contact_person_name",et_name.text.toString())
            params.put("email",et_email.text.toString())
            params.put("mobile",et_mobile.text.toString())
            // Validation has already rejected position 0, so this is a real classification label.
            params.put("shop_classification",store_classification_spinner.getSelectedItem().toString())
            params.put("address",et_address.text.toString())
            params.put("locality",et_locality.text.toString())
            params.put("state",state_spinner.selectedItem.toString())
            params.put("city",city_spinner.selectedItem.toString())
            params.put("pincode",et_pincode.text.toString())
            if(!type) {
                params.put("latitude", "0.000")
                params.put("longitude", "0.000")
            }else{
                // Double.toString gives the default decimal form, for example 12.9716 becomes
                // "12.9716".
                params.put("latitude", latitude.toString())
                params.put("longitude", longitude.toString())
            }
            params.put("beat_group",group_code)
            params.put("device",PreferenceConfigration.getPreference("device"))
            params.put("token",UtilityMethods.tokenValue())
            body = params.toString()
        } catch (e: Exception) {
            bt_create_store.setEnabled(true)
        }
        // Multipart request: the JSON goes under the field "all_data" and the file at pathOfPic
        // under "image". pathOfPic stays "" when no photo was taken. Any status other than "0",
        // "-1" or "2" leaves the button disabled; offline nothing is sent and it comes back at once.
        if (!HitRequest.forJsonAndFile("all_data", "image", "https://store-service.example/omronapi/rso/create_store.php", body, pathOfPic, object : HitRequestCallBack {
            // Every UI change in these handlers is posted with runOnUiThread.
            override fun onResponse(response: String?) {
                var responseJson: JSONObject
                if (response != null && !response.isEmpty()) {
                    try {
                        responseJson = JSONObject(response)
                        val status = responseJson.getString("status")
                        val msg = responseJson.getString("message")
                        // Status "0": the server's message is shown in a snackbar and the form
                        // stays open for correction.
                        if (status.equals("0")) {
                            (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                                override fun run() {
                                    UtilityMethods.ShowSnackBarNotification(msg)
                                    bt_create_store.setEnabled(true)
                                }
                            })
                        } else if (status.equals("-1")) {
                            // Status "-1": re-enables the button and shows the server's message in
                            // a dialog.
                            val restartAppMsg = responseJson.getString("message")
                            (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                                override fun run() {
                                    bt_create_store.setEnabled(true)
                                    if (restartAppMsg.equals(restartAppMsg, ignoreCase = true)) UtilityMethods.requestDialog(restartAppMsg)
                                }
                            })
                        } else if (status.equals("2")) {
                            // For status "2" the text to show is read from "data", not "message".
                            // The form then pops itself off the back stack.
                            val message = responseJson.getString("data")
                            (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                                override fun run() {
                                    try{
                                    bt_create_store.setEnabled(true)
                                    UtilityMethods.ShowSnackBarNotification(message)
                                    (MainActivity.context as MainActivity).getSupportFragmentManager().popBackStack()
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                    }
                                }
                            })
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                        override fun run() {
                            bt_create_store.setEnabled(true)
                            Toast.makeText(activity, "Error in submission", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
            override fun onFailure(request: okhttp3.Request?, e: IOException?) {
                (MainActivity.context as Activity).runOnUiThread(object: Runnable {
                    override fun run() {
                        bt_create_store.setEnabled(true)
                        Toast.makeText(activity, "Error in submission", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        })) {
            // Runs when forJsonAndFile returns false, on the calling thread, which is the button's
            // click handler.
            bt_create_store.setEnabled(true)
            Toast.makeText(activity, "Error in submission", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Offers a choice between the gallery ("phone") and the camera. The dialog closes before
     * either flow starts, and it cannot be dismissed by tapping outside it.
     */
    fun imageUploadDialog() {
        val alert = AlertDialog.Builder(MainActivity.context)
        val layoutInflaterAndroid = LayoutInflater.from(MainActivity.context)
        val view = layoutInflaterAndroid.inflate(R.layout.photo_galary_dialog, null)
        alert.setView(view)
        val phone: TextView = view.findViewById(R.id.phone)
        val camera: TextView = view.findViewById(R.id.camera)
        val alertDialog = alert.create()
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show()
        phone.setOnClickListener {
            alertDialog.dismiss()
            Uploadintentimage()
        }
        camera.setOnClickListener {
            alertDialog.dismiss()
            openCamera()
        }
    }

    /**
     * Each missing permission is requested and the method returns, so after granting the user must
     * tap again. Both requests use code 1, the same value as PERMISSION_REQUEST_CODE_LOCATION, so
     * onRequestPermissionsResult treats a granted camera or storage permission as a location grant
     * and starts location.
     */
    fun openCamera() {
        photoFile = null
        if (!checkPermission(android.Manifest.permission.CAMERA, activity)) {
            requestPermission(android.Manifest.permission.CAMERA, 1, activity)
            return
        }
        if (!checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, activity)
            return
        }
        try {
            // createImageFile also sets pathOfPic to the new empty file. The capture intent
            // carries no output location, so the camera returns only a thumbnail Bitmap. The 312
            // branch of onActivityResult saves that thumbnail and overwrites pathOfPic, or clears
            // it when the capture is cancelled.
            photoFile = createImageFile()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // photoFile is null when the Pictures directory could not be created or file creation
        // threw; no capture is started then.
        if (photoFile != null) {
            val takePictureIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(takePictureIntent, 312)
        }
    }


    /**
     * Creates an empty file such as JPEG_20240101_120000_<random>.jpg in the public Pictures
     * directory; createTempFile adds the random part, and the timestamp uses the default locale.
     * Returns null when the directory cannot be created. A failure inside createTempFile throws to
     * the caller, which catches it.
     */
    private fun createImageFile(): File? {
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null
            }
        }
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        pathOfPic = image.absolutePath
        return image
    }

    /**
     * Opens a chooser for an image picker with request code 11. Without read permission it only
     * requests the permission, using code 1, and starts nothing.
     */
    private fun Uploadintentimage() {
        if (checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 11)
        } else {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, 1, activity)
        }
    }
    /**
     * The non-null assertions mean a null context or permission throws instead of returning false.
     */
    fun checkPermission(permission: String?, context: Context?): Boolean {
        val result = ContextCompat.checkSelfPermission(context!!, permission!!)
        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    /**
     * Dispatches on request code: 11 is a gallery pick, 312 a camera capture, 24 a location
     * result. Code 199 from the settings dialog is handled by LocationResult in the companion
     * instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        flag = true
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            val selectedImage = data?.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Looks up the picked image's file path through the MediaStore DATA column. An empty
            // or null cursor leaves pathOfPic at its previous value.
            val cursor: Cursor? = MainActivity.context.contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
            if ((cursor != null) && (cursor.count > 0)) {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                pathOfPic = cursor.getString(columnIndex)
            }
            // Replaced at once by the "Image Taken" label below.
            store_image.setText(pathOfPic.toString().trim() )
            try {
                store_image.setText("Image Taken")
                store_image.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen))
                store_image.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.green_tick, 0)
                // Below Android 10 the picked file is compressed by SiliCompressor and its output
                // path is kept. From 10 on, Compressor writes a JPEG of at most 700×480 at quality
                // 75 into Downloads, reading from photoFile.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    pathOfPic = SiliCompressor.with(MainActivity.context).compress(pathOfPic, true);
                }else{
                    val resultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    pathOfPic = Compressor(MainActivity.context)
                        .setMaxWidth(700)
                        .setMaxHeight(480)
                        .setQuality(75)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(resultDir.getAbsolutePath())
                        .compressToFile(photoFile).absolutePath;
                }
                super.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                // At this point the label already reads "Image Taken".
                flag = false
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == 312 && resultCode == Activity.RESULT_OK) {
            try {
                // The "data" extra is the capture thumbnail. It is saved by bitmapToFile, and that
                // path replaces the empty file from createImageFile.
                pathOfPic = bitmapToFile(data!!.extras!!.get("data") as Bitmap).absolutePath
                store_image.setText("Selfie Taken")
                store_image.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen))
                store_image.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.green_tick, 0)

                super.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                flag = false
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
        // A cancelled capture leaves no photo: createImageFile pointed pathOfPic at an empty file.
        if (requestCode == 312 && resultCode != Activity.RESULT_OK) {
            pathOfPic = ""
        }
        // Code 24 restarts the network/GPS listener whatever the result code.
        if (requestCode == 24) {
            fetchLocationData()
        }
    }
    /**
     * Writes the bitmap as a quality-100 JPEG with a random UUID name into the app-private
     * "Images" directory from getDir. An IOException is only logged, and the File is returned
     * anyway, so it may be empty or missing.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        val cw = ContextWrapper(activity)
        // private app directory "Images"
        val directory = cw.getDir("Images", Context.MODE_PRIVATE)
        val file = File(directory, UUID.randomUUID().toString() + ".jpg")
        var fos: OutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    
    /**
     * Fails fast when the host does not implement AddFragmentCallBack.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddFragmentCallBack) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Syncs the checkboxes with the device. With location on and a fix already stored, both are
     * checked. With no fix it starts the listener and the settings check. With location off both
     * are cleared and turnOn runs, which only acts the first time.
     */
    override fun onResume() {
        super.onResume()
        isOnSaveInstanceStateCalled = false
        // The checkboxes were bound in onCreateView, which runs before onResume, so these lateinit
        // accesses are initialised here.
        if(UtilityMethods.isLocationEnabled(mCtx)) {
            locationCheckBox.isChecked = true
            if(latitude!=0.0) {
                markCheckBox.isChecked = true
            }else{
                fetchLocationData()
                turnOn()
            }
        }else{
            locationCheckBox.isChecked = false
            markCheckBox.isChecked= false
            turnOn()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        isOnSaveInstanceStateCalled = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * latitude and longitude live in the companion, so every instance shares them and they last
     * for the whole process. A fix from an earlier visit still counts as present when the form
     * opens again.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        var latitude = 0.0
        var longitude = 0.0
        /**
         * The same value is used by the camera and storage permission requests.
         */
        private  val PERMISSION_REQUEST_CODE_LOCATION=1
        var createStoreFragment: CreateStoreFragment? = null

        /**
         * Code 199 is the one turnOn gives startResolutionForResult together with the activity, so
         * the settings dialog's result reaches the activity's onActivityResult, not this
         * fragment's. This static method acts on the latest instance. OK restarts the listener,
         * reads last known fixes and queries the fused client; cancel clears the location
         * checkbox.
         */
        fun LocationResult(requestCode: Int, resultCode: Int){
            if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
                if (createStoreFragment!=null){
                    createStoreFragment!!.fetchLocationData()
                    createStoreFragment!!.fetchAgain()
                    createStoreFragment!!.locationCheckBox.isChecked = true
                    // Called directly with null to read the fused client's last location when it
                    // is connected.
                    createStoreFragment!!.onConnected(null)
                }
            }
            if (requestCode == 199 && resultCode == Activity.RESULT_CANCELED) {
                // The user canceled
                if (createStoreFragment!=null){
                    createStoreFragment!!.locationCheckBox.isChecked = false
                    createStoreFragment!!.onConnected(null)
                }
            }
        }

        /**
         * Clears the app's cache directory recursively. Any exception, including one from an
         * unreadable directory listing, is swallowed.
         */
        fun deleteCache() {
            try {
                val dir: File = MainActivity.context.getCacheDir()
                deleteDir(dir)
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * Deletes depth-first and returns false at the first entry that cannot be deleted, leaving
         * the rest in place. A plain file is deleted directly; null or a missing path returns
         * false.
         */
        fun deleteDir(dir: File?): Boolean {
            return if (dir != null && dir.isDirectory) {
                val children = dir.list()
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                dir.delete()
            } else if (dir != null && dir.isFile) dir.delete() else false
        }
    }
    /**
     * Binds the two checkboxes. When the shared latitude is already nonzero, both start checked.
     */
    private fun bindLocationCheckBoxes() {
            locationCheckBox = rootView!!.findViewById(R.id.locationCheckBox)
            markCheckBox = rootView!!.findViewById(R.id.markCheckBox)
        if(latitude!=0.0) {
            locationCheckBox.isChecked=true
            markCheckBox.isChecked=true
        }
    }
    /**
     * Builds and connects the fused-location client once, then asks Play services whether the
     * current settings meet a high-accuracy request. The result callback updates the location
     * checkbox or shows the system dialog to turn location on.
     */
    private fun turnOn() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(MainActivity.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
                }).build()
            // connect is asynchronous; onConnected runs later once the connection is made.
            googleApiClient!!.connect()
            locationRequest = LocationRequest.create()
            locationRequest.interval = 1
            locationRequest.fastestInterval = 1
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val builder: LocationSettingsRequest.Builder =
                LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            // Asks for the settings dialog to be shown when a resolution is needed.
            builder.setAlwaysShow(true)
            val result: PendingResult<LocationSettingsResult> =
                LocationServices.SettingsApi.checkLocationSettings(
                    googleApiClient,
                    builder.build()
                )
            result.setResultCallback(object :
                ResultCallback<LocationSettingsResult> {
                override fun onResult(result1: LocationSettingsResult) {
                    val status: Status = result1.getStatus()
                    // SUCCESS checks the location box, RESOLUTION_REQUIRED opens the system dialog
                    // with code 199 and CANCELED clears the box. Other status codes change
                    // nothing, and a failure to send the resolution intent is ignored.
                    when (status.getStatusCode()) {
                        LocationSettingsStatusCodes.SUCCESS -> locationCheckBox.isChecked = true
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            status.startResolutionForResult(MainActivity.context as Activity?, 199)
                        } catch (e: IntentSender.SendIntentException) {
                        }
                        LocationSettingsStatusCodes.CANCELED -> locationCheckBox.isChecked = false
                    }
                }
            })
        }

    }

    /**
     * Only code 1 is handled, and only the first grant result is read. A grant starts the location
     * listener and the settings check; a denial shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                fetchLocationData()
                turnOn()
            } else {
                Toast.makeText(MainActivity.context, "Permission denied please provide permisssion to continue", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * From API 19 on, the result is the fix's own mock-provider flag, and every installed app's
     * permissions are scanned as well. On older versions the result is whether the
     * ALLOW_MOCK_LOCATION setting equals "0".
     */
    fun isMockSettingsON(location:Location):Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            areThereMockPermissionApps(MainActivity.context)
            isMock = location.isFromMockProvider
        } else {
            isMock = Settings.Secure.getString(MainActivity.context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION
            ).equals("0")
        }
        return isMock
    }

    // Returns true if it found a mock location app
    fun areThereMockPermissionApps(context: Context): Boolean {
        var count = 0
        val pm: PackageManager = context.getPackageManager()
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (applicationInfo in packages) {
            try {
                val packageInfo = pm.getPackageInfo(
                    applicationInfo.packageName,
                    PackageManager.GET_PERMISSIONS
                )

                // Get Permissions
                val requestedPermissions = packageInfo.requestedPermissions

                //ACCESS_MOCK_LOCATION
                if (requestedPermissions != null) {
                    for (i in requestedPermissions.indices) {
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !applicationInfo.packageName.equals(
                                context.packageName
                            )
                        ) {
                            count++
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return if (count > 0) true else false
    }
    /**
     * Takes a last known fix, trying the network provider first and GPS only when the network gave
     * nothing. A fix is stored whatever the mock check says, starts a geocoding thread and checks
     * both boxes. Without fine or coarse permission it returns early.
     */
    private fun fetchAgain() {
        locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsStatus: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkStatus: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (gpsStatus || networkStatus) {
            var location: Location? = null
            if (networkStatus) {
                // First get location from Network Provider
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) !== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_COARSE_LOCATION) !== PackageManager.PERMISSION_GRANTED) {
                    return
                }
                if (locationManager != null) {
                    location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    if (location != null) {
                        isMockSettingsON(location)
                        latitude = location.latitude
                        longitude = location!!.longitude
                        // Geocoding blocks, so it runs on its own thread; it reads the shared
                        // coordinates passed in at this moment.
                        val thread = Thread(Runnable {
                            getLocationAddress(latitude, longitude)
                        })
                        thread.start()
                        locationCheckBox.isChecked = true
                        markCheckBox.isChecked =true
                    }
                }
            }
            if (gpsStatus && location == null) {
                // Get location from GPS Provider
                if (locationManager != null) {
                    location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    if (location != null) {
                        isMockSettingsON(location)
                        latitude = location.latitude
                        longitude = location!!.longitude
                        val thread = Thread(Runnable {
                            getLocationAddress(latitude, longitude)
                        })
                        thread.start()
                        locationCheckBox.isChecked = true
                        markCheckBox.isChecked =true
                    }
                }
            }
        }
    }


    /**
     * Registers the network listener, made on the first call, with a minimum of 2 ms and 1 m
     * between updates; a later call registers the same one again, which replaces its request.
     * Each update stores the fix without filtering mock locations and starts a geocoding thread.
     */
    private fun fetchLocationDataNetwork() {
        val networkListener = this.networkListener ?: object : LocationListener {
            override fun onLocationChanged(location: Location) {
                isMockSettingsON(location)
                latitude = location.latitude
                longitude = location!!.longitude
                val thread = Thread(Runnable {
                    getLocationAddress(latitude, longitude)
                })
                thread.start()
                locationCheckBox.isChecked = true
                markCheckBox.isChecked =true
                // Once a fix is stored, fine permission is requested again if it is not granted.
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) !== PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                }
            }
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String?) {}
            override fun onProviderDisabled(provider: String?) {}
        }
        this.networkListener = networkListener
        if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) !== PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
            return
        }else{
            // Updates are registered only while the network provider is enabled; otherwise the
            // listener is created but stays unregistered.
            if(locationManager!=null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 2,
                    1f, networkListener
                )
            }
        }
    }
    /**
     * Clears the recent-search suggestions held under the named provider authority; any exception
     * is ignored.
     */
    private fun clearLocationHistory() {
        try {
            val suggestions = SearchRecentSuggestions(
                MainActivity.context,
                "com.google.android.maps.SearchHistoryProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
            )
            suggestions.clearHistory()
        } catch (e: Exception) {
        }
    }
    /**
     * Only the call that creates locationListener can register it. If permission is missing on
     * that call, the method returns before registering, and later calls do nothing because the
     * listener already exists.
     */
    private fun fetchLocationData() {
            if (locationListener == null) {
                locationListener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Mock fixes are rejected twice, first by the provider flag and then by
                        // isMockSettingsON, before the shared coordinates are updated.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (location.isFromMockProvider()) {
                                return
                            }
                        }
                        if(!isMockSettingsON(location)) {
                            latitude = location.latitude
                            longitude = location!!.longitude
                            locationCheckBox.isChecked = true
                            markCheckBox.isChecked =true
                            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,MainActivity.context)
                        }
                    }
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String?) {}
                    override fun onProviderDisabled(provider: String?) {}
                }

                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                    return
                }
                // Prefers the network provider and uses GPS only when network is disabled, with at
                // least 5 ms and 1 m between updates.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5,
                        1f, locationListener as LocationListener
                    )
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5,
                        1f, locationListener as LocationListener
                    )
                }
            }
    }
    override fun onProviderEnabled(s: String) {}
    override fun onProviderDisabled(s: String) {}
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * Straight-line distance in kilometres from the given point to StoreLatLongUpdateFragment's
     * shared coordinates, stored in distance. For example, 1500 m is stored as "1.5".
     */
    fun claculateDistance(lat:Double,lng:Double){
        val startPoint = Location("point A")
        startPoint.setLatitude(lat);
        startPoint.setLongitude(lng);
        val endPoint = Location("point B");
        endPoint.setLatitude(StoreLatLongUpdateFragment.latitude);
        endPoint.setLongitude(StoreLatLongUpdateFragment.longitude);
        distance = (startPoint.distanceTo(endPoint)/1000).toString()
    }

    /**
     * Blocking reverse geocode of one point into addressText by joining the first three address
     * lines. When the platform Geocoder throws or finds nothing, it falls back to a web geocoding
     * request.
     */
    fun getLocationAddress(lat:Double,lng:Double) {
        var geocoder: Geocoder = Geocoder(MainActivity.context, Locale.getDefault())
        var addresses: List<Address>? = null
        try {
          addresses = geocoder.getFromLocation(lat, lng, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            addresses = null
        }
        if (addresses != null && addresses.size > 0) {
            val address = addresses[0]
            addressText = address.getAddressLine(0) + address.getAddressLine(1) + address.getAddressLine(2)
        }else{
            HitRequest.forGetRequestOnly("https://maps.googleapis.com/maps/api/geocode/json?latlng="+lat+","+lng+"&key=YOUR_API_KEY", object : HitRequestCallBack {
                override fun onResponse(response: String?) {
                    try {
                        val jsonObj = JSONObject(response)
                        // On status "OK" the formatted_address of the second result is used. A
                        // missing element or a non-JSON body is caught and only logged.
                        if(jsonObj.get("status").equals("OK")){
                            val Results = JSONArray(jsonObj.get("results").toString())
                            val arObject = Results.get(1) as JSONObject
                            addressText= arObject.get("formatted_address") as String
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                override fun onFailure(request: okhttp3.Request?, e: IOException?) {

                }
            })
        }
    }

    /**
     * Stores any fix with no mock filtering. The checkboxes are updated only when the new latitude
     * is nonzero.
     */
    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        if(latitude!=0.0) {
            locationCheckBox.isChecked = true
            markCheckBox.isChecked =true
        }
    }
    override fun onStatusChanged(provider: String?, status: Int, bundle: Bundle?) {

    }
    /**
     * The activity argument is not used: it calls the fragment's requestPermissions, so results
     * arrive at this fragment's onRequestPermissionsResult.
     */
    public fun requestPermission(permission: String?, requestCode: Int, activity: Activity?) {
        requestPermissions(arrayOf(permission), requestCode)
    }

    /**
     * Returns true when the current fix lies within 1 km of the given store coordinates, then
     * geocodes the store and records the distance on a background thread. For example, 0.8 km
     * gives true and 1.2 km false. Unparseable coordinates show a snackbar and give false.
     */
    private fun checkLocationValidity(lat:String,log:String): Boolean {
        val startPoint = Location("point A")
        try {
        startPoint.setLatitude(lat.toDouble());
        startPoint.setLongitude(log.toDouble());
        }catch (e:Exception){
            UtilityMethods.ShowSnackBarNotification("Correct this store's location from panel")
            return false
        }
        val endPoint = Location("point B");
        endPoint.setLatitude(latitude)
        endPoint.setLongitude(longitude)
        val distance: Float = startPoint.distanceTo(endPoint)/1000
        if (distance <= 1) {
            val thread = Thread(Runnable {
                getLocationAddress(lat.toDouble(),log.toDouble())
                claculateDistance(lat.toDouble(),log.toDouble())
            })
            thread.start()
            return true
        }
        return false
    }
    /**
     * Refuses to judge while latitude is still 0.0; otherwise validity follows
     * checkLocationValidity, with a toast when the user is not at the store.
     */
    private fun checkingValidity(code:String,lat:String,log:String) {
        if(latitude!=0.0) {
        val loc = checkLocationValidity(lat,log)
        if (!loc) {
            Toast.makeText(MainActivity.context, "You are not at store", Toast.LENGTH_LONG).show()
            validity= false;
        } else {
            validity=true;
        }
      }else{
        Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show()
        validity=false
        }
    }

    /**
     * Location updates stop with the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationListener?.let { locationManager.removeUpdates(it) }
        networkListener?.let { locationManager.removeUpdates(it) }
    }

    /**
     * Disconnects the fused client but keeps the reference, so turnOn stays a no-op for this
     * instance afterwards.
     */
    override fun onDetach() {
        super.onDetach()
        if (googleApiClient != null && googleApiClient!!.isConnected()) {
            googleApiClient!!.disconnect()
        }
    }

    override fun onConnectionSuspended(i: Int) {}

    /**
     * Reads the fused client's last known location once the client is connected. It needs fine
     * permission and does nothing when no location is available.
     */
    override fun onConnected(bundle: Bundle?) {
        var location: Location? = null
        if (!checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,MainActivity.context))
        {
            return
        }
        if (googleApiClient != null) {
            if (googleApiClient!!.isConnected()) {
                location =
                    LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
            }
        }
        if (location != null) {
            latitude = location.latitude
            longitude = location!!.longitude
            if(latitude!=0.0) {
                locationCheckBox.isChecked = true
                markCheckBox.isChecked =true
            }
        }
    }

    /**
     * Sends {"state": "<selected state>"} to the city endpoint and rebuilds citylist from the
     * Gson-parsed CityModel: placeholder first, then each city. A null data list or city throws
     * and is caught after the clear, which leaves the list empty. Failed requests leave the old
     * list.
     */
    fun getCityList(){
        var stringer: JSONStringer? = null
        try {
            // JSONStringer escapes the state name, so quotes in it cannot break the body.
            stringer = JSONStringer().`object`()!!.key("state").value(state_spinner.selectedItem.toString())!!.endObject()
        }catch (e:JSONException){
            e.printStackTrace()
        }
        if (stringer==null){
            return
        }
        HitRequest.forJsonOnly("https://store-service.example/omronapi/rso/city_list.php", stringer.toString(), object : HitRequestCallBack {
            override fun onResponse(response: String?) {
                // citylist backs the city spinner, so it changes on the UI thread only.
                (MainActivity.context as MainActivity).runOnUiThread { onResponseOnUiThread(response) }
            }

            fun onResponseOnUiThread(response: String?) {
                try {
                    citylist.clear()
                    val gson = Gson()
                    val citytype = object : TypeToken<CityModel>() {

                    }.type

                    citymodel = gson.fromJson<CityModel>(response, citytype)
                    citylist.add("Select city")
                    if (citymodel != null) {
                        for (i in 0 until citymodel!!.data!!.size)
                            citylist.add(citymodel!!.data!!.get(i).city!!)
                    }
                    (MainActivity.context as MainActivity).runOnUiThread(object: Runnable {
                        override fun run() {
                            cityAdapter.notifyDataSetChanged()
                        }
                    })



                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(request: okhttp3.Request?, e: IOException?) {

            }
        })
    }
    /**
     * Fetches states with a GET and parses them through Gson into StateModel. statelist is
     * appended to without being cleared, so each response is added after whatever the list already
     * holds. Failures are ignored and the spinner stays empty.
     */
    private fun getStateList() {
        HitRequest.forGetRequestOnly("https://store-service.example/omronapi/rso/city_list.php", object : HitRequestCallBack {
            override fun onResponse(response: String?) {
                // statelist backs the state spinner, so it changes on the UI thread only.
                (MainActivity.context as MainActivity).runOnUiThread { onResponseOnUiThread(response) }
            }

            fun onResponseOnUiThread(response: String?) {
                try {
                    val gson = Gson()
                    val statetype = object : TypeToken<StateModel>() {

                    }.type
                    statemodel = gson.fromJson<StateModel>(response, statetype)
                    statelist.add("Select state")
                    if (statemodel != null) {
                        for (i in 0 until statemodel!!.data!!.size)
                            statelist.add(statemodel!!.data!!.get(i).state!!)
                    }
                    (MainActivity.context as MainActivity).runOnUiThread(object: Runnable {
                        override fun run() {
                            stateAdapter.notifyDataSetChanged()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(request: okhttp3.Request?, e: IOException?) {

            }
        })
    }
}
