/*
 * Lets the user correct a store's details and record its current coordinates, then uploads the
 * details and a store photo. onCreateView fills the fields from the arguments, loads states (and
 * cities after a state is picked) into spinners, and starts several location sources: last-known
 * fixes, network-provider updates, and a Play Services client that checks settings and reads the
 * fused last location. Every location callback writes the companion's latitude, longitude and
 * initialTime, which are shared by all instances. The submit button checks fields in a fixed
 * order, and webService posts a JSON body plus the photo path only when that fix is under five
 * minutes old. The companion's LocationResult acts on request code 199, the settings dialog, by
 * going through the most recently constructed instance.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentSender
import android.content.SearchRecentSuggestionsProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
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
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.model.CityModel
import com.ixdadex.triad.rsobaseomron.model.PJPmodel
import com.ixdadex.triad.rsobaseomron.model.StateModel
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

/**
 * Registered only as connection callbacks in turnOn; onConnected reads the fused last location.
 * The view fields are lateinit and bound inside onCreateView's first run, so onResume and every
 * location callback depend on that run having happened.
 */
class StoreLatLongUpdateFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener {

     /**
      * The text fields are bound in onCreateView. Submit and webService read their current text,
      * not the values that came in the arguments.
      */
     lateinit var et_store_name: EditText
     lateinit var et_locality: EditText
     lateinit var et_address: EditText
     lateinit var et_email: EditText
     lateinit var et_mobile: EditText
     lateinit var et_name: EditText
     lateinit var et_pincode: EditText
     lateinit var et_state: EditText
     lateinit var et_store_classification: EditText
     lateinit var et_city: EditText
     lateinit var et_gst: EditText
     lateinit var et_pan: EditText

     lateinit var store_image: TextView
     lateinit var iv_store: ImageView
     lateinit var tv_selfie_store: TextView
     /**
      * Ticked by every path that stores a fix, and by a successful settings check. It is cleared
      * when location is off or the fix has gone stale.
      */
     lateinit var locationCheckBox: CheckBox
     /**
      * Hidden in bindLocationCheckBoxes, but its checked state still follows whether a fix is
      * held.
      */
     lateinit var markCheckBox: CheckBox
     lateinit var fl_submit: FloatingActionButton
     /**
      * Set by openCamera through createImageFile. It only decides whether the capture intent is
      * launched.
      */
     private var photoFile: File? = null
     private lateinit var lay_picture: LinearLayout
     /**
      * Stays null until the first upload failure opens the retry dialog. From then on, webService
      * resends the stored body instead of building a new one.
      */
     var mDailog: Dialog? = null
     /**
      * These fields hold the incoming arguments. Only store_id is sent as it is; the others just
      * prefill the form, and zone only picks the spinner item.
      */
     var locality: String? = null
     var store_id: String? = null
     var store_name: String? = null
     var city: String? = null
     var contact_person_name: String? = null
     var store_classification: String? = null
     var mobile: String? = null
     var pincode: String? = null
     var address: String? = null
     var state: String? = null
     var email: String? = null
     var zone: String? = null
     var gst: String? = null
     var pan: String? = null
     private lateinit var spinner_zone: AppCompatSpinner
     private var locationManager: LocationManager? = null
     /**
      * Written by claculateDistance as kilometres in text form.
      */
     var distance = ""
     /**
      * Set by checkingValidity: true only when a fix exists and the store is within 1 km of it.
      */
     internal var validity = false
     var mCtx: Context? = null
     /**
      * The photo to upload. An empty value means no photo, and submit refuses to continue.
      */
     var pathOfPic = ""
     /**
      * The result of the last isMockSettingsON call.
      */
     var isMock: Boolean = false
     /**
      * Kept between calls so that a retry sends the same body again.
      */
     var body: JSONObject? = null
     /**
      * A snapshot of pathOfPic taken when the body was built. Retries upload this path, not a
      * newer photo.
      */
     var getPathOfPic = ""
     /**
      * True from onSaveInstanceState until the next onResume. While it is true, an upload failure
      * does not open the retry dialog.
      */
     var isOnSaveInstanceStateCalled = false
     /**
      * Created once by fetchLocationData and unregistered in onDestroy.
      */
     private var locationListener: android.location.LocationListener? = null
     /**
      * Created once by fetchLocationDataNetwork and unregistered in onDestroy.
      */
     private var networkListener: android.location.LocationListener? = null
     private lateinit var store_classification_spinner: Spinner
     lateinit var city_spinner: AppCompatSpinner
     lateinit var state_spinner: AppCompatSpinner
     lateinit var adapter: ArrayAdapter<CharSequence>
     /**
      * Backs cityAdapter. After each rebuild, index 0 is the "Select city" placeholder, which
      * submit rejects.
      */
     var citylist = ArrayList<String>()
     /**
      * Backs stateAdapter. getStateList fills it with the "Select state" placeholder followed by
      * the states.
      */
     var statelist = ArrayList<String>()
     var statemodel: StateModel? = null
     var citymodel: CityModel? = null
     var pjPmodel: PJPmodel? = null
     var stateAdapter: ArrayAdapter<String>? = null
     var cityAdapter: ArrayAdapter<String>? = null

    /**
     * Inflated once per instance. Later onCreateView calls return it as it is, so all wiring
     * inside the null check, including the submit listener, runs only once.
     */
    var rootView: View? = null
    var addressText = ""
    var googleApiClient: GoogleApiClient? = null
    var locationRequest: LocationRequest? = null
    /**
     * The setup order matters: bind the views, copy the arguments into them, attach the spinners,
     * start the state download, bind the check boxes (which location callbacks touch), then start
     * the location sources, the zone spinner and the click handlers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reassigned on every call, even when the cached view is returned.
        mCtx = activity
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_store_lat_long_update, container, false)
            lay_picture = rootView!!.findViewById(R.id.lay_picture)
            spinner_zone = rootView!!.findViewById(R.id.spinner_zone)
            et_locality = rootView!!.findViewById(R.id.et_locality)
            et_store_name = rootView!!.findViewById(R.id.et_store_name)
            et_store_classification = rootView!!.findViewById(R.id.et_designation)
            et_address = rootView!!.findViewById(R.id.et_market)
            et_email = rootView!!.findViewById(R.id.et_email)
            et_mobile = rootView!!.findViewById(R.id.et_mobile)
            et_name = rootView!!.findViewById(R.id.et_name)
            et_pincode = rootView!!.findViewById(R.id.et_pincode)
            et_city = rootView!!.findViewById(R.id.et_city)
            et_state = rootView!!.findViewById(R.id.et_state)
            et_gst = rootView!!.findViewById(R.id.gst)
            et_pan = rootView!!.findViewById(R.id.pan)

            fl_submit = rootView!!.findViewById(R.id.float_next)
            tv_selfie_store = rootView!!.findViewById(R.id.tv_selfie_store)
            iv_store = rootView!!.findViewById(R.id.iv_store)
            store_image = rootView!!.findViewById(R.id.store_image)
            store_classification_spinner = rootView!!.findViewById(R.id.store_classification_spinner)
            adapter = ArrayAdapter.createFromResource(MainActivity.context, R.array.store_classification_types, android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            store_classification_spinner.adapter = adapter

            locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager


            // A missing key leaves its field null, and a null value leaves the layout's own text
            // in place.
            val b = arguments
            if (b != null) {
                store_id = b.getString("store_id")
                store_name = b.getString("store_name")
                store_classification = b.getString("store_classification")
                contact_person_name = b.getString("contact_person_name")
                email = b.getString("email")
                mobile = b.getString("mobile")
                city = b.getString("city")
                gst = b.getString("gst")
                pan = b.getString("pan")
                state = b.getString("state")
                pincode = b.getString("pincode")
                address = b.getString("address")
                locality = b.getString("locality")
                zone = b.getString("zone")

                //setting all the parameter in its respective editText
                if (gst != null) {
                    et_gst.setText(gst)
                }
                if (pan != null) {
                    et_pan.setText(pan)
                }

                if (mobile != null) {
                    et_mobile.setText(mobile)
                }
                if (email != null) {
                    et_email.setText(email)
                }
                if (address != null) {
                    et_address.setText(address)
                }
                if (city != null) {
                    et_city.setText(city)
                }
                if (state != null) {
                    et_state.setText(state)
                }
                if (pincode != null) {
                    et_pincode.setText(pincode)
                }
                if (store_classification != null) {
                    et_store_classification.setText(store_classification)
                    // getPosition returns -1 when the text is not one of the
                    // store_classification_types entries. The spinner then stays on item 0, which
                    // submit rejects, so the user must pick again.
                    val position = adapter.getPosition(store_classification)
                    if (position != -1) {
                        store_classification_spinner.setSelection(position)
                    }
                }
                if (store_name != null) {
                    et_store_name.setText(store_name)
                }
                if (contact_person_name != null) {
                    et_name.setText(contact_person_name)
                }
                if (locality != null) {
                    et_locality.setText(locality)
                }
            }
            //state city adapter


            state_spinner = rootView!!.findViewById(R.id.state_spinner)
            city_spinner = rootView!!.findViewById(R.id.city_spinner)


            // statelist is still empty here. It is filled asynchronously by getStateList, which
            // then calls notifyDataSetChanged.
            stateAdapter = ArrayAdapter(mCtx!!, R.layout.spinner_item, statelist)
            stateAdapter!!.setDropDownViewResource(R.layout.spinner_item)
            state_spinner!!.adapter = stateAdapter
            // Any state change puts the city spinner back on item 0. A real state (position above
            // 0) downloads its cities; the placeholder shrinks the city list back to just "Select
            // city".
            state_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(arg0: AdapterView<*>, view: View?, position: Int, arg3: Long) {
                    city_spinner.setSelection(0)
                    if (position != 0) {
                        // The spinner_item layout must contain a spinnertextview. Chosen entries
                        // turn black, while the placeholder keeps the layout's colour.
                        view!!.findViewById<TextView>(R.id.spinnertextview).setTextColor(resources.getColor(R.color.black))
                        getCityList()
                    } else {
                        citylist.clear()
                        citylist.add("Select city")
                        city_spinner!!.setSelection(0)
                    }
                }

                override fun onNothingSelected(arg0: AdapterView<*>) {}
            }


            // The placeholder is added before the adapter exists, so the city spinner starts on
            // position 0 before any download.
            citylist!!.add("Select city")

            cityAdapter = ArrayAdapter(mCtx!!, R.layout.spinner_item, citylist)
            cityAdapter!!.setDropDownViewResource(R.layout.spinner_item)
            city_spinner!!.adapter = cityAdapter
            city_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(arg0: AdapterView<*>, view: View?, position: Int, arg3: Long) {
                    if (position != 0) {
                        view!!.findViewById<TextView>(R.id.spinnertextview).setTextColor(resources.getColor(R.color.black))
                    }
                }

                override fun onNothingSelected(arg0: AdapterView<*>) {}
            }
            // The request is asynchronous, so the state spinner shows nothing until the response
            // arrives.
            getStateList()


            val txt_back = rootView!!.findViewById<ImageView>(R.id.bac)
            txt_back.setOnClickListener((object : View.OnClickListener {
                override fun onClick(view: View) {
                    (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
                }
            }))

            // This must run before the location calls below, because their callbacks set these
            // check boxes.
            bindLocationCheckBoxes()

            // Clears the stored query suggestions under that provider authority and deletes the
            // app's cache directory every time the view is built.
            clearLocationHistory()
            deleteCache()
            // checkPermission is true when the permission is granted. With it granted and location
            // on, and no longitude held yet, three sources start: the settings check and fused
            // client, last-known fixes, and network updates. Without it,
            // onRequestPermissionsResult continues the flow.
            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                if (UtilityMethods.isLocationEnabled(MainActivity.context)) {
                    // longitude lives in the companion, so a fix left by an earlier instance skips
                    // this fetch.
                    if (longitude == 0.0) {
                        turnOn()
                        fetchAgain()
                        fetchLocationDataNetwork()
                    }
                }
            } else {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
            }

            val spinnerArrayAdapter = ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.zone_array))
            spinner_zone.adapter = spinnerArrayAdapter
            // Positions 1 to 4 are picked by the exact names North, South, East and West. For
            // example, "South" selects 2. Any other non-null value leaves the spinner on its first
            // item.
            if (zone != null) {
                if (zone == "North") {
                    spinner_zone.setSelection(1)
                } else if (zone == "South") {
                    spinner_zone.setSelection(2)
                } else if (zone == "East") {
                    spinner_zone.setSelection(3)
                } else if (zone == "West") {
                    spinner_zone.setSelection(4)
                }
            } else {
                spinner_zone.setSelection(0)
            }


            // All three views start the same capture flow.
            store_image.setOnClickListener {
                openCamera()
            }
            tv_selfie_store.setOnClickListener {
                openCamera()
            }
            iv_store.setOnClickListener {
                openCamera()
            }


        // Checks run top to bottom, and the first failure shows a toast and stops. Only after a
        // fix exists are GST and PAN checked, and only passing combinations reach webService.
        fl_submit.setOnClickListener((object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (pathOfPic == null || pathOfPic.isEmpty()) {
                        Toast.makeText(MainActivity.context, "Take a selfie with store", Toast.LENGTH_LONG).show()
                    } else if (et_name.text.toString().isEmpty()) {
                        Toast.makeText(MainActivity.context, "Enter name", Toast.LENGTH_LONG).show()
                    } else if (et_mobile.text.toString().isEmpty()) {
                        Toast.makeText(MainActivity.context, "Enter mobile", Toast.LENGTH_LONG).show()
                    } else if (et_mobile.text.toString().length != 10) {
                        Toast.makeText(MainActivity.context, "Enter 10 digit mobile", Toast.LENGTH_LONG).show()
                    } else if (store_classification_spinner.selectedItemPosition == 0) {
                        Toast.makeText(MainActivity.context, "Enter Store Classification", Toast.LENGTH_LONG).show()
                    } else if (et_address.text.toString().isEmpty()) {
                        Toast.makeText(MainActivity.context, "Enter Address", Toast.LENGTH_LONG).show()

                    } else if (et_locality.text.toString().isEmpty()) {
                        Toast.makeText(activity, "Enter Locality / Landmark", Toast.LENGTH_SHORT).show()

                    } else if (state_spinner.selectedItemPosition == 0) {
                        Toast.makeText(MainActivity.context, "Enter State", Toast.LENGTH_LONG).show()
                    } else if (city_spinner.selectedItemPosition == 0) {
                        Toast.makeText(MainActivity.context, "Enter City", Toast.LENGTH_LONG).show()
                    } else {
                        //checking for lat lng
                        if (latitude == 0.0) {
                            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                                if (UtilityMethods.isLocationEnabled(MainActivity.context)) {
                                    if (longitude == 0.0) {
                                        turnOn()
                                        fetchAgain()
                                        fetchLocationDataNetwork()
                                    }
                                }
                            } else {
                                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                            }
                            Toast.makeText(activity, "GPS taking time to fetch location", Toast.LENGTH_SHORT).show()
                        } else if (et_gst.text.toString().isEmpty()) {
                            if(et_pan.text.toString().isEmpty()){
                                Toast.makeText(MainActivity.context, "Enter GST no. or pan", Toast.LENGTH_LONG).show()
                            }else if (et_pan.text.toString().length == 10){
                                if (isAlphanumeric(et_pan.text.toString() )){
                                    webService()
                                }else{
                                    Toast.makeText(this@StoreLatLongUpdateFragment.activity,"Enter correct PAN No.", Toast.LENGTH_SHORT).show()

                                }
                            }else{
                                Toast.makeText(MainActivity.context, "Enter 10 digit PAN no.", Toast.LENGTH_LONG).show()

                            }

                        } else if (et_gst.text.toString().length == 15) {
                            if (isAlphanumeric(et_gst.text.toString())){
                                if (et_pan.text.toString().isEmpty()){
                                    webService()
                                }else if (et_pan.text.toString().length == 10){
                                    if (isAlphanumeric(et_pan.text.toString() )){
                                        webService()
                                    }else{
                                        Toast.makeText(MainActivity.context,"Enter correct PAN No.", Toast.LENGTH_LONG).show()

                                    }
                                }else{
                                    Toast.makeText(MainActivity.context, "Enter 10 digit PAN no.", Toast.LENGTH_LONG).show()


                                }
                            }else{
                                Toast.makeText(activity, "Enter correct GST No.", Toast.LENGTH_SHORT).show()

                            }
                        } else {
                            Toast.makeText(MainActivity.context, "Enter 15 digit GST no.", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }))
        }

        return rootView
    }

    /**
     * Returns true only when the string has at least one ASCII letter, at least one digit, and
     * nothing else. For example, "ABCDE1234F" is true, "1234567890" is false (no letter),
     * "ABCD-1234F" is false, and an empty string is false.
     */
    fun isAlphanumeric (s: String): Boolean{
        return s.matches(Regex(".*[A-Za-z].*")) && s.matches(Regex(".*[0-9].*")) && s.matches(Regex("[A-Za-z0-9]*"))
    }

    /**
     * Clearing the flag re-enables the retry dialog. The check boxes are then synced with the
     * system location switch. turnOn does nothing once this instance already has a client.
     */
    override fun onResume() {
        super.onResume()
        isOnSaveInstanceStateCalled = false

        if (UtilityMethods.isLocationEnabled(mCtx)) {
            locationCheckBox.isChecked = true
            // latitude is the shared companion value, so a fix from any earlier instance counts
            // here.
            if (latitude != 0.0) {
                markCheckBox.isChecked = true
            } else {
                fetchLocationData()
                turnOn()
            }
        } else {
            locationCheckBox.isChecked = false
            markCheckBox.isChecked = false
            turnOn()
        }
    }

    /**
     * The check boxes start ticked when a fix from earlier is still held in the companion.
     */
    private fun bindLocationCheckBoxes() {
        locationCheckBox = rootView!!.findViewById(R.id.locationCheckBox)
        markCheckBox = rootView!!.findViewById(R.id.markCheckBox)
        markCheckBox.visibility = View.GONE
        if (latitude != 0.0) {
            locationCheckBox.isChecked = true
            markCheckBox.isChecked = true
        }
    }

    /**
     * Runs its body only while googleApiClient is null, so the settings check happens once per
     * instance. It asks for high-accuracy settings with 1 ms intervals. setAlwaysShow keeps the
     * enable dialog from offering a "never" choice.
     */
    private fun turnOn() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(MainActivity.context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                override fun onConnectionFailed(connectionResult: ConnectionResult) {
                }
            }).build()
            googleApiClient!!.connect()
            locationRequest = LocationRequest.create()
            locationRequest!!.interval = 1
            locationRequest!!.fastestInterval = 1
            locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            builder.setAlwaysShow(true)
            // Requested right after connect(), and the pending result arrives later through the
            // callback below.
            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(result: LocationSettingsResult) {
                    val status = result.status
                    when (status.statusCode) {
                        // SUCCESS ticks the box. RESOLUTION_REQUIRED shows the system dialog under
                        // code 199, which the companion's LocationResult acts on. CANCELED clears
                        // the box. Other codes change nothing.
                        LocationSettingsStatusCodes.SUCCESS -> locationCheckBox.isChecked = true
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            // Show the dialog asking the user to turn location on
                            status.startResolutionForResult(MainActivity.context as Activity, 199)
                        } catch (e: IntentSender.SendIntentException) {
                        }

                        // canceled
                        LocationSettingsStatusCodes.CANCELED ->
                            locationCheckBox.isChecked = false
                    }
                }
            })
        }
    }

    /**
     * Each tap asks for at most one missing permission, in the order camera, write storage, read
     * storage, so it can take several taps before the camera opens. The capture intent carries no
     * output Uri, so the result is the thumbnail in the "data" extra.
     */
    fun openCamera() {
        // Reset first so that a failed createImageFile skips the launch below.
        photoFile = null
        if (!checkPermission(Manifest.permission.CAMERA, MainActivity.context)) {
            requestPermission(Manifest.permission.CAMERA, 1, activity)
        } else if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.context)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, activity)
        } else if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.context)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 121, activity)
        } else {
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                Toast.makeText(MainActivity.context, "File not found", Toast.LENGTH_LONG).show()
            }

            if (photoFile != null) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePictureIntent, 312)
            }
        }
    }

    /**
     * Inserts an empty image row with a JPEG MIME type into external media and returns its Uri.
     * The resolver returns null when the insert fails.
     */
    private fun doTakePhoto(): Uri? {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        return activity!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Returns 0 when the device has no camera, 1 as soon as a front-facing camera is found, and 2
     * when there are cameras but none face the front. For example, one back camera gives 2.
     */
    private fun isFrontCameraExists(): Byte {
        if (Camera.getNumberOfCameras() == 0) {
            return 0
        }
        for (i in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return 1
            }
        }
        return 2
    }

    /**
     * Only code 312 handles the photo. On success, the thumbnail bitmap from the "data" extra is
     * written to a new private file, pathOfPic moves to that file, and the label turns green. A
     * missing extra throws inside the try and only shows the toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 312 && resultCode == Activity.RESULT_OK) {
            if (pathOfPic != null) {
                try {
                    pathOfPic =  bitmapToFile(data!!.extras!!.get("data") as Bitmap ).absolutePath

                    store_image.text = "Selfie Taken"
                    store_image.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen))
                    store_image.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.green_tick, 0)

                } catch (e: Exception) {
                    Toast.makeText(MainActivity.context, "Silicompressor error", Toast.LENGTH_LONG).show()
                }

            }
            super.onActivityResult(requestCode, resultCode, data)
        }

        // A cancelled capture leaves no photo: createImageFile pointed pathOfPic at an empty file.
        if (requestCode == 312 && resultCode != Activity.RESULT_OK) {
            pathOfPic = ""
        }

        // This path only starts the location listener, with no other handling.
        if (requestCode == 24) {
            fetchLocationData()
        }
    }

    /**
     * Writes to the app-private "Images" directory, which getDir creates when absent, under a
     * random UUID name so no earlier photo is overwritten. The JPEG is stored at quality 100. An
     * IOException is only printed, and the File is returned either way.
     */
    private fun bitmapToFile( bitmap: Bitmap): File {
        val wrapper = ContextWrapper(activity)
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, UUID.randomUUID().toString() + ".jpg")
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Uri.parse(file.absolutePath)
        return file
    }

    /**
     * The companion keeps the most recently constructed instance. LocationResult and webService's
     * stale-fix branch reach the check boxes through it.
     */
    init {
        storeLatLongUpdateFragment = this
    }

    /**
     * Clears the saved query history for that authority. Any failure, such as the provider being
     * absent, is ignored.
     */
    private fun clearLocationHistory() {
        try {
            var suggestions = SearchRecentSuggestions(MainActivity.context,
                    "com.google.android.maps.SearchHistoryProvider",
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
            suggestions.clearHistory()
        }catch (e:Exception){

        }
    }

    /**
     * A one-shot read of cached fixes. The network provider is tried first, and GPS only when the
     * network gave none. Each hit records the mock flag, stores the fix with its own time, ticks
     * the boxes and looks up an address on a new thread, because Geocoder and the HTTP fallback
     * block.
     */
    private fun fetchAgain() {
        // fetching location using location manager
        locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (isGpsEnabled || isNetworkEnabled) {
            var location: Location? = null
            if (isNetworkEnabled) {
                // Returns only when both fine and coarse location are denied. Having either one is
                // enough to continue.
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                if (locationManager != null) {
                    location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    if (location != null) {
                        isMockSettingsON(location)
                        latitude = location.latitude
                        longitude = location.longitude
                        initialTime.timeInMillis = location.time
                        Thread(Runnable { getLocationAddress(latitude, longitude) }).start()
                        locationCheckBox.isChecked = true
                        markCheckBox.isChecked = true
                    }
                }
            }
            if (isGpsEnabled) {
                if (location == null) {
                    if (locationManager != null) {
                        location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        if (location != null) {
                            isMockSettingsON(location)
                            latitude = location.latitude
                            longitude = location.longitude
                            initialTime.timeInMillis = location.time
                            Thread(Runnable { getLocationAddress(latitude, longitude) }).start()
                            locationCheckBox.isChecked = true
                            markCheckBox.isChecked = true
                        }
                    }
                }
            }
        }
    }

    private fun fetchLocationDataNetwork() {

        // The listener is made on the first call (2 ms, 1 m on the network provider); a later call
        // registers the same one again, which replaces its request. Unlike fetchLocationData, mock
        // fixes are flagged in isMock here but still stored.
        val locationListener = networkListener ?: object : android.location.LocationListener {
            override fun onLocationChanged(location: Location) {
                isMockSettingsON(location)
                latitude = location.latitude
                longitude = location.longitude
                initialTime.timeInMillis = location.time
                Thread(Runnable { getLocationAddress(latitude, longitude) }).start()
                locationCheckBox.isChecked = true
                markCheckBox.isChecked = true
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                }
            }

            override fun onStatusChanged(s: String?, i: Int, b: Bundle?) {}

            override fun onProviderEnabled(s: String) {

            }

            override fun onProviderDisabled(s: String) {
            }
        }
        networkListener = locationListener

        // Without fine location, the listener is stored but not registered. A later call after the
        // grant registers that same object.
        if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
            return
        }
        if (locationManager != null && locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2, 1f, locationListener)
        }
    }

    /**
     * On API 19 and above, the answer comes from the fix's own flag, and the installed-app scan
     * runs but its result is not used. Below that, any value of the secure allow-mock setting
     * other than "0" counts as mock.
     */
    fun isMockSettingsON(location: Location): Boolean {
        // returns true if mock location enabled, false if not enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            areThereMockPermissionApps(MainActivity.context)
            isMock = location.isFromMockProvider
        } else {
            isMock = Settings.Secure.getString(MainActivity.context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) != "0"
        }
        return isMock
    }

    /**
     * Goes through every installed package, which costs one getPackageInfo call each, and counts
     * the packages other than this app that request the mock-location permission. It stops
     * checking a package at its first match and ignores per-package errors. Returns true if there
     * is at least one.
     */
    fun areThereMockPermissionApps(context: Context): Boolean {
        var count = 0

        val pm = context.packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (applicationInfo in packages) {
            try {

                val packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS)

                // Get Permissions
                val requestedPermissions = packageInfo.requestedPermissions

                if (requestedPermissions != null) {
                    for (i in requestedPermissions.indices) {
                        if (requestedPermissions[i] == "android.permission.ACCESS_MOCK_LOCATION" && applicationInfo.packageName != context.packageName) {
                            count++
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }

        }

        return count > 0

    }

    /**
     * Shows a full-screen dialog whose yes button only cancels it. mDailog is never reset to null,
     * so every later webService call on this instance resends the stored body with the retry flag.
     */
    fun RetryDialog() {
        try {
            mDailog = Dialog(MainActivity.context,
                    R.style.LogoutDialog)
            mDailog!!.setCanceledOnTouchOutside(true)
            mDailog!!.setContentView(R.layout.retry_dialog)
            mDailog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            val yesBtn = mDailog!!.findViewById<Button>(R.id.yes)
            yesBtn.setOnClickListener {
                mDailog!!.cancel()
            }
            mDailog!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Marks that the fragment is saving state, so onFailure stops opening dialogs until onResume.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        isOnSaveInstanceStateCalled = true
        super.onSaveInstanceState(outState)
    }

    fun webService() {
        // a location older than five minutes is dropped and fetched again
        val currentTime = Calendar.getInstance()
        // A fix counts as fresh for five minutes (1000 * 60 * 5 = 300,000 ms) from initialTime, the
        // time it was taken. Past that, the coordinates are zeroed, a new fix is requested and
        // nothing is sent; a later tap after a new fix goes through.
        if (currentTime.timeInMillis - initialTime.timeInMillis > 1000 * 60 * 5) {
            storeLatLongUpdateFragment!!.markCheckBox.isChecked = false
            storeLatLongUpdateFragment!!.locationCheckBox.isChecked = false
            initialTime = currentTime
            latitude = 0.0
            longitude = 0.0
            turnOn()
            fetchLocationData()

            return
        }
        try {
            // Only the first call, or any call before a failure, reads the form. After the retry
            // dialog has existed, edits made to the form or a new photo are not sent, because the
            // old body and getPathOfPic are reused.
            if (mDailog == null) {
                //initializing json object
                getPathOfPic = pathOfPic
                body = JSONObject()

                // rso_code comes from the stored preference "uniquecode", and token comes from
                // UtilityMethods.
                body!!.put("rso_code",PreferenceConfigration.getPreference("uniquecode")) //unique code
                body!!.put("longitude",longitude)
                body!!.put("latitude",latitude)
                body!!.put("store_id",store_id)
                body!!.put("token", UtilityMethods.tokenValue())
                body!!.put("device","device")
                body!!.put("gst",et_gst.text.toString())
                body!!.put("pan",et_pan.text.toString())
                body!!.put("store_name",et_store_name.text.toString())
                body!!.put("contact_person_name",et_name.text.toString())
                body!!.put("email",et_email.text.toString())
                body!!.put("mobile",et_mobile.text.toString())
                // Spinner values are sent as their displayed text. The submit checks have already
                // ruled out the placeholders at position 0.
                body!!.put("shop_classification",store_classification_spinner.selectedItem.toString())
                body!!.put("address",et_address.text.toString())
                body!!.put("locality",et_locality.text.toString())
                body!!.put("state",state_spinner.selectedItem.toString())
                   body!!.put("city",city_spinner.selectedItem.toString())
                body!!.put("pincode",et_pincode.text.toString())

            } else {
                body!!.put("retry", "true")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The body string goes under the name all_data and the photo path under image. UI work in
        // both callbacks is posted with runOnUiThread.
        HitRequest.forJsonAndFile("all_data",
                "image",
                "https://store-service.example/api/rso/update_store.php",//url
                body.toString(),
                getPathOfPic,//path of file
                object : HitRequestCallBack {
                    // The retry dialog appears only while the view exists, state has not been
                    // saved, and the fragment is still attached to an activity. Any exception is
                    // swallowed.
                    override fun onFailure(request: Request, e: IOException?) {
                        try {
                            if (rootView != null) {
                                if (!this@StoreLatLongUpdateFragment.isOnSaveInstanceStateCalled) {
                                    (MainActivity.context as MainActivity).runOnUiThread(object : Runnable {
                                        override fun run() {
                                            try {
                                                if (activity != null) {
                                                    RetryDialog()
                                                }
                                            } catch (e: Exception) {

                                            }

                                        }
                                    })
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }

                    // Every status needs a "message" key, because getString throws when a key is
                    // missing and the catch then only prints. "0" shows the message, "2" shows
                    // "data" and leaves the screen, "-1" shows the dialog from UtilityMethods, and
                    // other statuses do nothing.
                    override fun onResponse(s: String?) {
                        if (s != null && !s.isEmpty()) {
                            try {
                                val jsonObject = JSONObject(s)
                                val status = jsonObject.getString("status")
                                val msg = jsonObject.getString("message")
                                when (status) {
                                    "0" -> (MainActivity.context as Activity).runOnUiThread { Toast.makeText(MainActivity.context, msg, Toast.LENGTH_LONG).show() }

                                    "2" -> {
                                        var data = jsonObject.getString("data")
                                        (MainActivity.context as Activity).runOnUiThread { Toast.makeText(MainActivity.context, data, Toast.LENGTH_LONG).show() }
                                        (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()

                                    }
                                    "-1" -> {
                                        val restartAppMsg = jsonObject.getString("message")
                                        (MainActivity.context as Activity).runOnUiThread { if (restartAppMsg!!.equals(restartAppMsg, ignoreCase = true)) UtilityMethods.requestDialog(restartAppMsg) }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                })
    }

    /**
     * Uses the public Pictures directory and creates it when absent. createTempFile adds a random
     * part between the JPEG__ prefix and the .jpg suffix. Any failure is thrown to openCamera,
     * which shows a toast.
     */
    @Throws(Exception::class)
    private fun createImageFile(): File {
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val image = File.createTempFile(
                "JPEG__", /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
        // pathOfPic is assigned here, before the camera has been launched; onActivityResult
        // replaces it with the photo, or clears it when the capture is cancelled.
        pathOfPic = image.absolutePath
        return image
    }

    /**
     * True only when the permission is granted at the moment of the call.
     */
    fun checkPermission(permission: String, context: Context): Boolean {
        val result = ContextCompat.checkSelfPermission(context, permission)
        return result == PackageManager.PERMISSION_GRANTED

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Code 1 is also used for the camera and write-storage requests. A denied fine location
        // is asked again only while the system still shows its dialog; a denied camera or storage
        // request and a cancelled one (no results) are not.
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (grantResults.size != 0 && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION && shouldShowRequestPermissionRationale(permissions[0]))
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                Toast.makeText(MainActivity.context, "Permission denied please provide permisssion to continue",
                        Toast.LENGTH_LONG).show()
            } else {
                // After a grant, network or GPS updates start first, then the settings check and
                // fused client.
                fetchLocationData()
                turnOn()
            }
        }
    }

    /**
     * Builds and registers the listener only while locationListener is null, so repeated calls are
     * cheap. The network provider is preferred, with GPS used only when network is off, at a 5 ms
     * minimum time and 1 m minimum distance. Unlike the network listener, mock fixes are dropped
     * here and no address lookup is started.
     */
    private fun fetchLocationData() {

        if (locationListener == null) {
            locationListener = object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) {
                    // isFromMockProvider exists from API 18. The second test also covers older
                    // devices through the secure setting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (location.isFromMockProvider)
                            return
                    }
                    if (isMockSettingsON(location))
                        return
                    latitude = location.latitude
                    longitude = location.longitude
                    initialTime.timeInMillis = location.time
                    locationCheckBox.isChecked = true
                    markCheckBox.isChecked = true
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)

                }

                override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {

                }

                override fun onProviderEnabled(s: String) {

                }

                override fun onProviderDisabled(s: String) {
                }
            }
            if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                return
            }
            if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 1f, locationListener!!)
            } else if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 1f, locationListener!!)
            }
        }
    }


    /**
     * Works out the straight-line distance in metres from the given point to the stored fix, then
     * converts it to kilometres as text. For example, 1500 m becomes "1.5".
     */
    fun claculateDistance(lat: Double, lng: Double) {

        val locationA = Location("point A")
        locationA.latitude = lat
        locationA.longitude = lng

        val locationB = Location("point B")
        locationB.latitude = latitude
        locationB.longitude = longitude

        var distance = locationA.distanceTo(locationB)

        this.distance = "" + distance / 1000
    }

    /**
     * Blocks while it works, which is why callers run it on new threads. Geocoder is tried first,
     * joining the first three address lines. When Geocoder throws or finds nothing, the Google
     * Geocoding web service is asked, and its result is used only when status is "OK".
     */
    fun getLocationAddress(lat: Double, lng: Double) {
        var addresses: List<Address>? = null
        val geocoder = Geocoder(MainActivity.context, Locale.getDefault())
        try {
            addresses = geocoder.getFromLocation(
                    lat,
                    lng,
                    1)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (addresses != null && addresses.isNotEmpty()) {
            val address = addresses[0]
            addressText = address.getAddressLine(0) + address.getAddressLine(1) + address.getAddressLine(2)
        } else {

            HitRequest.forGetRequestOnly("https://maps.googleapis.com/maps/api/geocode/json?latlng=$lat,$lng&key=YOUR_GOOGLE_MAPS_API_KEY",
                    object : HitRequestCallBack {
                        override fun onResponse(s: String) {
                            try {
                                val jsonObject = JSONObject(s)
                                if (jsonObject.get("status") == "OK") {
                                    val array = JSONArray(jsonObject.get("results").toString())
                                    val resultObject = array.get(1) as JSONObject

                                    addressText = resultObject.get("formatted_address") as String
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure(request: Request, e: IOException?) {

                        }
                    })
        }
    }

    /**
     * The activity argument is ignored. The fragment's own requestPermissions is used, so the
     * answer comes back to this fragment's onRequestPermissionsResult.
     */
    fun requestPermission(permission: String, code: Int, activity: Activity?) {
        requestPermissions(arrayOf(permission), code)
    }

    /**
     * Returns false, with a snackbar, when either string does not parse as a number. Otherwise it
     * measures the distance to the stored fix in kilometres. For example, 0.8 km returns true and
     * starts the address and distance work on a new thread, while 1.2 km returns false.
     */
    private fun checkLocationValidity(lat: String, log: String): Boolean {

        var locationA = Location("point A")
        try {
            locationA.latitude = lat!!.toDouble()
            locationA.longitude = log!!.toDouble()
        } catch (e: Exception) {
            UtilityMethods.ShowSnackBarNotification("Correct this store's location from panel")
            return false
        }

        val locationB = Location("point B")
        locationB.latitude = latitude
        locationB.longitude = longitude

        val distance = locationA.distanceTo(locationB) / 1000
        if (distance > 1) {
            return false
        } else {
            Thread(Runnable {
                getLocationAddress(lat.toDouble(), log.toDouble())
                claculateDistance(lat.toDouble(), log.toDouble())
            }).start()
            return true
        }

    }

    /**
     * A zero latitude means no fix, and validity stays false with a wait toast. Otherwise validity
     * is set from the 1 km check.
     */
    private fun checkingValidity(billId: String, lat: String, log: String) {

        if (latitude != 0.0) {
            if (!checkLocationValidity(lat, log)) {
                Toast.makeText(MainActivity.context, "You are not at store", Toast.LENGTH_LONG).show()
                validity = false
            } else {
                validity = true
            }

        } else {
            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show()
            validity = false
        }
    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onProviderDisabled(s: String) {
    }

    override fun onProviderEnabled(s: String) {
    }

    override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {
    }

    /**
     * Removing the updates keeps the system from calling listeners that hold this fragment after
     * it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Location updates stop with the screen.
        locationListener?.let { locationManager?.removeUpdates(it) }
        networkListener?.let { locationManager?.removeUpdates(it) }
    }

    /**
     * The client is only disconnected, and the field stays set, so turnOn will not build a new
     * client for this instance.
     */
    override fun onDetach() {
        super.onDetach()
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }
    }

    /**
     * Also called directly by LocationResult with a null bundle. With no fine location permission,
     * or when the client is not connected, nothing changes. A non-null last fix replaces the
     * shared coordinates and initialTime.
     */
    override fun onConnected(bundle: Bundle?) {
        if (!this.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
            return
        }
        var mLastLocation: Location? = null
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)

        }
        if (mLastLocation != null) {
            latitude = mLastLocation.latitude
            longitude = mLastLocation.longitude
            initialTime.timeInMillis = mLastLocation.time
            if (latitude != 0.0) {
                locationCheckBox.isChecked = true
                markCheckBox.isChecked = true
            }
        }
    }

    /**
     * Stores fused updates without any mock check, and ticks the boxes only for a non-zero
     * latitude.
     */
    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        initialTime.timeInMillis = location.time
        if (latitude != 0.0) {
            locationCheckBox.isChecked = true
            markCheckBox.isChecked = true
        }
    }

    /**
     * Sends {"state": <selected state text>} and rebuilds the city list from the reply. If the
     * JSON cannot be built, nothing is sent.
     */
    fun getCityList(){
        var stringer: JSONStringer? = null
        try {
            stringer = JSONStringer()
                    .`object`()
                    .key("state")
                    .value(state_spinner!!.selectedItem.toString())
                    .endObject()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (stringer == null)
            return

        HitRequest.forJsonOnly("https://store-service.example/api/rso/city_list.php",stringer.toString(), object : HitRequestCallBack  {
            override fun onResponse(s: String?) {
                // citylist backs the city spinner, so it changes on the UI thread only.
                (MainActivity.context as MainActivity).runOnUiThread { onResponseOnUiThread(s) }
            }

            // The list is cleared before parsing, so a failed parse can leave it with only the
            // placeholder, or with none when Gson throws first. An empty body makes Gson return
            // null, which leaves just the placeholder.
            fun onResponseOnUiThread(s: String?) {
                try {
                    citylist.clear()
                    val gson = Gson()
                    val type = object : TypeToken<CityModel>() {

                    }.type
                    // data must be present: a null data or city throws, the exception is caught,
                    // and the list keeps whatever was added before the throw.
                    citymodel = gson.fromJson<CityModel>(s, type)
                    citylist.add("Select city")
                    if (citymodel != null) {
                        for (i in 0 until citymodel!!.data!!.size) {
                            citylist.add(citymodel!!.data!!.get(i).city!!)
                        }
                    }

                    (MainActivity.context as MainActivity).runOnUiThread { cityAdapter!!.notifyDataSetChanged() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(request: Request, e: IOException?) {

            }
        })

    }


    /**
     * A GET with no parameters. The reply appends the placeholder and then every state to
     * statelist without clearing it first. This runs once per built view.
     */
    private fun getStateList() {
        HitRequest.forGetRequestOnly("https://store-service.example/api/rso/city_list.php", object :HitRequestCallBack {
            override fun onResponse(s: String?) {
                // statelist backs the state spinner, so it changes on the UI thread only.
                (MainActivity.context as MainActivity).runOnUiThread { onResponseOnUiThread(s) }
            }

            fun onResponseOnUiThread(s: String?) {
                try {
                    val gson = Gson()
                    val type = object : TypeToken<StateModel>() {

                    }.type
                    // A null or missing data, or a null state, throws, the exception is caught,
                    // and the entries added before it remain.
                    statemodel = gson.fromJson<StateModel>(s, type)
                    statelist.add("Select state")
                    if (statemodel != null)
                        for (i in 0 until statemodel!!.data!!.size)
                            statelist.add(statemodel!!.data!!.get(i)!!.state!!)
                    (MainActivity.context as MainActivity).runOnUiThread { stateAdapter!!.notifyDataSetChanged() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(request: Request, e: IOException?) {

            }
        })
    }

    /**
     * These values are static, so they outlive any single screen: a new instance starts with the
     * last fix and time stored by any earlier one.
     */
    companion object {
        var storeLatLongUpdateFragment: StoreLatLongUpdateFragment? = null
        @JvmField
        var latitude = 0.0
        @JvmField
        var longitude = 0.0
        // When the fix above was taken; it is kept with the fix.
        var initialTime = Calendar.getInstance()
        private val PERMISSION_REQUEST_CODE_LOCATION = 1

        /**
         * Acts only on code 199. On RESULT_OK it starts the listener, ticks the box and re-reads
         * the fused last fix. On RESULT_CANCELED it clears the box but still re-reads the fix. It
         * does nothing when no instance has been constructed.
         */
        @JvmStatic
        fun LocationResult(requestCode: Int, resultCode: Int) {

            if (requestCode == 199) {
                if (resultCode == Activity.RESULT_OK) {
                    if (storeLatLongUpdateFragment != null) {
                        storeLatLongUpdateFragment!!.fetchLocationData()
                        storeLatLongUpdateFragment!!.locationCheckBox.isChecked = true
                        storeLatLongUpdateFragment!!.onConnected(null)
                    }


                }
            }
            if (requestCode == 199) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (storeLatLongUpdateFragment != null) {
                        storeLatLongUpdateFragment!!.locationCheckBox.isChecked = false
                        storeLatLongUpdateFragment!!.onConnected(null)
                    }
                }
            }
        }

        /**
         * Deletes the whole app cache directory. A partial failure stops early, and any exception
         * is ignored.
         */
        @JvmStatic
        fun deleteCache() {
            try {
                val dir = MainActivity.context.cacheDir
                deleteDir(dir)
            } catch (e: Exception) {
            }

        }

        /**
         * Deletes depth-first, because a directory can only be removed once it is empty. The first
         * child that fails stops the walk and returns false, leaving the rest. A null path, or one
         * that is neither a file nor a directory, returns false.
         */
        @JvmStatic
        fun deleteDir(dir: File?): Boolean {
            if (dir != null && dir.isDirectory) {
                val children = dir.list()
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                return dir.delete()
            } else if (dir != null && dir.isFile) {
                return dir.delete()
            } else {
                return false
            }
        }
    }
}
