/*
 * Lets a field user mark attendance against a store. It lists the stores that carry coordinates,
 * gathers the user's position into the shared companion latitude and longitude, and checks the
 * distance when a store is tapped before posting the visit to the server. Position comes from
 * several sources that all overwrite the same pair: platform network and GPS listeners, last-known
 * readings in fetchAgain, and the Play services fused client built in turnOn.
 * webServiceCallForNonBeatStore builds a JSON body from that pair, the chosen store, the tab's
 * place and any photo path, and keeps body and getPathOfPic so RetryDialog can resend them with
 * retry set to true. A reply with status "2" opens StoreVisitFragment with the store and the
 * returned flags. onCreateView must run before the other members, since nearly every view field is
 * lateinit and is bound there once per instance.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.annotation.SuppressLint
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
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.adapter.SingleItemListAdapter
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.model.PJPmodel
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.UUID

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One onLocationChanged override below serves both the Play services and the platform listener
 * interfaces, since their signatures match. The inner listeners in fetchLocationData and
 * fetchLocationDataNetwork are separate objects with their own handling.
 */
class AttendanceFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener {

    /**
     * Attendance type picker. Its positions index the items array built in onCreateView, so 1 is
     * "Week off", 4 is "Outside List Store" and 5 is "Non Beat Store".
     */
    private lateinit var appCompatSpinner: Spinner
    lateinit var date_tv: TextView
    var pjPmodel: PJPmodel? = null
    /**
     * Sent as "status" in a new submit body. Each tab click handler sets it, and onCreateView
     * replaces this initial value with "Non Beat Store" before the user can submit.
     */
    var place = "Head Office"
    /**
     * Outcome of the last checkingValidity call; a submit follows only when it is true.
     */
    var validity = false
    /**
     * Also used for the camera and write-storage requests. onRequestPermissionsResult reacts to a
     * grant under this code by starting location updates, whatever was asked.
     */
    private val PERMISSION_REQUEST_CODE_LOCATION = 1
    lateinit var top: RelativeLayout
    /**
     * Sent in place of the live coordinates only when fakeValidity is set and latitude is still
     * 0.0.
     */
    var fakeLatitude = 0.0
    var fakeLongitude = 0.0
    /**
     * Set by checkingValidity when the "gps_validity" preference is not "1". Nothing in this class
     * clears it, so it holds for the rest of the instance.
     */
    var fakeValidity = false
    /**
     * Reset by each openCamera call; the camera is launched only once createImageFile has produced
     * a file here.
     */
    private var photoFile: File? = null
    private lateinit var storeSpinner: Spinner
    /**
     * First holds the temp file path from createImageFile, then is replaced in onActivityResult by
     * the private JPEG that bitmapToFile writes. A new submit copies it into getPathOfPic.
     */
    var pathOfPic: String? = null
    lateinit var outsideListEdit: EditText
    /**
     * Body of the last new submit, kept so the retry path can send it again with only the "retry"
     * flag changed.
     */
    var body: JSONObject? = null
    /**
     * Image path attached to the last new submit. The retry path sends this and ignores the path
     * it is given.
     */
    var getPathOfPic:String? = ""
    /**
     * True from onSaveInstanceState until the next onResume. The failure callback skips its UI
     * work while it is set, so no prompt is built on a saved fragment.
     */
    var isOnSaveInstanceStateCalled:Boolean = false
    /**
     * Start of the five-minute window checked at each submit. It is set at construction, and in
     * this class it moves only when a submit finds the window expired.
     */
    var initialTime = Calendar.getInstance()
    var isMock = false
    /**
     * Kilometre distance as text from claculateDistance, sent together with addressText in the
     * "devi" field.
     */
    var distance = ""
    /**
     * Written from background threads and from the web geocoding callback, and read by the submit
     * on the UI thread.
     */
    var addressText = ""
    /**
     * Activity captured in onCreateView and used by onResume to read the location setting.
     */
    private var mCtx: Context? = null
    /**
     * The list the adapter shows. It starts as every store with coordinates and is refilled in
     * place by the search filter, so a tapped row position indexes this list.
     */
    var storeList: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Platform listener registered by fetchLocationData. Null means none is registered, which lets
     * the next fetchLocationData call build and register one.
     */
    private var locationListener: android.location.LocationListener? = null
    /**
     * Listener last registered by fetchLocationDataNetwork, kept so the next call and onDestroy
     * can remove it.
     */
    private var networkListener: android.location.LocationListener? = null
    /**
     * Unfiltered copy of the stores with coordinates. The search filter always reads from here and
     * writes into storeList.
     */
    var ptempStoreItemList: ArrayList<HashMap<String, String>> = ArrayList()


    /**
     * Bound to the storeList instance, so that list must be changed in place and followed by
     * notifyDataSetChanged, not replaced by a new list.
     */
    lateinit var singleItemListAdapter: SingleItemListAdapter
    lateinit var et_search_store: EditText
    lateinit var headoffice: LinearLayout
    lateinit var training: LinearLayout
    lateinit var wekkoff: LinearLayout
    lateinit var nonbeat_store: LinearLayout
    lateinit var outside_store: LinearLayout
    /**
     * markCheckBox shows that a position is held, and locationCheckBox shows that location
     * services are on. The location sources check both as they write the shared coordinates.
     */
    lateinit var markCheckBox: CheckBox
    lateinit var locationCheckBox: CheckBox
    lateinit var weekoff_et_ll: LinearLayout
    lateinit var head_office_iv: ImageView
    lateinit var training_iv: ImageView
    lateinit var week_off_iv: ImageView
    lateinit var nonbeat_store_iv: ImageView
    lateinit var outside_store_iv: ImageView
    lateinit var outside_store_tv: TextView
    lateinit var week_off_tv: TextView
    lateinit var head_office_tv: TextView
    lateinit var training_tv: TextView
    lateinit var nonbeat_store_tv: TextView
    /**
     * Non-null only while a retry prompt exists. webServiceCallForNonBeatStore uses it to choose
     * between building a new body and resending the stored one.
     */
    var mDailog: Dialog? = null
    private lateinit var in_out_tv: TextView
    /**
     * storeName and storeId are set by a list tap before the distance check. storeId goes out as
     * "retailer_id", storeName appears in the success toast, and both are passed to
     * StoreVisitFragment.
     */
    private var storeName: String? = null
    lateinit var listView: ListView
    private var storeId: String? = null
    private lateinit var locationManager: LocationManager
    /**
     * Kept across view recreation. The isInitialized check in onCreateView means views, listeners
     * and lists are built only once per fragment instance.
     */
    private lateinit var rootView: View
    /**
     * High-accuracy request with 1 ms intervals. turnOn uses it only to ask whether the location
     * settings satisfy it.
     */
    lateinit var locationRequest: LocationRequest
    /**
     * Built and connected once by turnOn; while it is non-null, turnOn does nothing.
     */
    var googleApiClient: GoogleApiClient? = null

    lateinit var imageView: ImageView

    /**
     * Publishes each new instance to the companion, so the static LocationResult reaches the most
     * recently constructed fragment.
     */
    init {
        attendanceFragment = this
    }

    /**
     * The first call inflates the layout and wires everything; later calls return the same view
     * untouched, so the tab choice, filters and listeners set here persist while the instance
     * lives. It also filters the store list, starts location gathering and selects the Non Beat
     * Store tab by default.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Refreshed on each call, since the activity can differ after the fragment is attached
        // again.
        mCtx = activity
        if (!this::rootView.isInitialized) {
            rootView = inflater.inflate(R.layout.fragment_attendance, container, false)
            rootView.findViewById<ImageView>(R.id.bac).setOnClickListener {
                (MainActivity.context as MainActivity).onBackPressed()
            }

            locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            in_out_tv = rootView.findViewById(R.id.in_out_tv)
            // The blinking draws attention to in_out_tv, which the spinner and tab handlers show
            // or hide.
            val animation = AnimationUtils.loadAnimation(MainActivity.context, R.anim.blink_animation)
            in_out_tv.startAnimation(animation)

            val search_lay: LinearLayout = rootView.findViewById<LinearLayout>(R.id.xoxo)
            et_search_store = rootView.findViewById<EditText>(R.id.et_search_store)
            val textInput: TextInputLayout = rootView.findViewById<TextInputLayout>(R.id.textInput)
            top = rootView.findViewById(R.id.top)
            outsideListEdit = rootView.findViewById(R.id.weekoffedit)
            weekoff_et_ll = rootView.findViewById(R.id.weeekoff_et_ll)

            // Tapping the search bar swaps it for the edit field and opens the keyboard; the
            // filter itself is attached on focus below.
            search_lay.setOnClickListener {
                search_lay.visibility = View.INVISIBLE
                et_search_store.visibility = View.VISIBLE
                et_search_store.isFocusable = true
                UtilityMethods.showKeyboard(MainActivity.context)
            }
            // Filtering starts only after the field first gains focus. Each gain of focus calls
            // addTextListener, which adds a watcher to the field.
            et_search_store.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // Add text for search
                    addTextListener()
                }
            }
            // Keeps stores whose latitude and longitude are not empty strings. A map lacking
            // either key reads null, which does not equal "", so such a store is still kept; for
            // example, latitude "28.6" with no longitude entry passes.
            storeList.clear()
            for (item in MainActivity.storeList) {
                if (item["latitude"] != "" && item["longitude"] != "") {
                    storeList.add(item)
                }
            }
            Log.d("TAG", "onCreateView: storeList   " + Gson().toJson(storeList))
            // The full copy is taken after filtering because search results are drawn from it.
            ptempStoreItemList.clear()
            ptempStoreItemList.addAll(storeList)

            rootView.findViewById<TextView>(R.id.store).text = PreferenceConfigration.getPreference("store")
            date_tv = rootView.findViewById(R.id.date)
            // Must run before turnOn or any location callback, since those check and uncheck these
            // boxes.
            bindLocationCheckBoxes()
            appCompatSpinner = rootView.findViewById<Spinner>(R.id.spinner_model_name)
            storeSpinner = rootView.findViewById<Spinner>(R.id.storeSpinner)


            // Index 0 is a placeholder. The listener below and the in_out_tv click read positions,
            // not text, so reordering this array changes their behaviour.
            val items: Array<String> = arrayOf("Select Attendance Type", "Week off", "Head office", "Training", "Outside List Store", "Non Beat Store")
            val adapter: ArrayAdapter<String> = ArrayAdapter(MainActivity.context, android.R.layout.simple_spinner_dropdown_item, items)
            appCompatSpinner.adapter = adapter
            appCompatSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Position 0 or 5 hides in_out_tv, 5 shows the store spinner and 4 shows the top
                // container. For example, choosing "Outside List Store" (4) shows in_out_tv and
                // top and hides the store spinner.
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {

                    if (position == 0  || position == 5) {
                        in_out_tv.visibility = View.GONE;
                    } else {
                        in_out_tv.visibility = View.VISIBLE;
                    }
                    if (position == 5) {
                        storeSpinner.visibility = View.VISIBLE;

                    } else {
                        storeSpinner.visibility = View.GONE;
                    }
                    if (position == 4) {
                        top.visibility = View.VISIBLE;
                    } else {
                        top.visibility = View.GONE;
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }

            // Submits only when a position is held and the spinner is at 1, "Week off", sending
            // that text as status with whatever pathOfPic holds. With no position it asks the user
            // to wait; at other spinner positions a tap does nothing.
            rootView.findViewById<View>(R.id.in_out_tv).setOnClickListener {

                if (0.0 != latitude) {
                    if (appCompatSpinner.selectedItemPosition == 1) {
                        webServiceCallForNonBeatStore(pathOfPic, appCompatSpinner.selectedItem.toString())
                    }
                } else {
                    Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show()
                }
            }

            // Clears the suggestions stored under the named provider and empties the app cache
            // directory before location gathering starts.
            clearLocationHistory()
            deleteCache()
            // With fine location granted, all three sources start only when location is on and no
            // longitude is held yet. Without the permission, the request's answer returns to
            // onRequestPermissionsResult, which starts fetchLocationData and turnOn.
            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                if (UtilityMethods.isLocationEnabled(MainActivity.context) && longitude == 0.0) {
                    turnOn()
                    fetchAgain()
                    fetchLocationDataNetwork()
                }
            } else {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
            }

            outside_store = rootView.findViewById(R.id.outside_liststore_ll)
            wekkoff = rootView.findViewById(R.id.weekoff_ll)
            headoffice = rootView.findViewById(R.id.headoffice_ll)
            training = rootView.findViewById(R.id.training_ll)
            nonbeat_store = rootView.findViewById(R.id.nonbeat_ll)

            outside_store_iv = rootView.findViewById(R.id.outside_liststore_iv)
            week_off_iv = rootView.findViewById(R.id.weekoff_iv)
            head_office_iv = rootView.findViewById(R.id.headoffice_iv)
            training_iv = rootView.findViewById(R.id.training_iv)
            nonbeat_store_iv = rootView.findViewById(R.id.nonbeat_iv)

            outside_store_tv = rootView.findViewById(R.id.outside_liststore_tv)
            week_off_tv = rootView.findViewById(R.id.weekoff_tv)
            head_office_tv = rootView.findViewById(R.id.headoffice_tv)
            training_tv = rootView.findViewById(R.id.training_tv)
            nonbeat_store_tv = rootView.findViewById(R.id.nonbeat_tv)


            //click method
            outside_store.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    outside_store.background = resources.getDrawable(R.drawable.attendance_tabs_background_active);
                    outside_store_tv.setTextColor(resources.getColor(R.color.white))
                    outside_store_iv.visibility = View.VISIBLE

                    wekkoff.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    headoffice.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    training.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    nonbeat_store.background = resources.getDrawable(R.drawable.attendance_tabs_background);

                    week_off_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    head_office_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    training_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    nonbeat_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))

                    week_off_iv.visibility = View.GONE
                    head_office_iv.visibility = View.GONE
                    training_iv.visibility = View.GONE
                    nonbeat_store_iv.visibility = View.GONE
                    weekoff_et_ll.visibility = View.VISIBLE
                    outsideListEdit.setText("")
                    storeSpinner.visibility = View.GONE
                    place = "Outside List Store"
                }
            })


            // Selects "Week off" and hides the remark field and the store spinner.
            wekkoff.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    wekkoff.background = resources.getDrawable(R.drawable.attendance_tabs_background_active);
                    week_off_tv.setTextColor(resources.getColor(R.color.white))
                    week_off_iv.visibility = View.VISIBLE

                    outside_store.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    headoffice.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    training.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    nonbeat_store.background = resources.getDrawable(R.drawable.attendance_tabs_background);

                    outside_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    head_office_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    training_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    nonbeat_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))

                    nonbeat_store_iv.visibility = View.GONE
                    head_office_iv.visibility = View.GONE
                    training_iv.visibility = View.GONE
                    nonbeat_store_iv.visibility = View.GONE
                    weekoff_et_ll.visibility = View.GONE
                    outsideListEdit.setText("")
                    storeSpinner.visibility = View.GONE
                    place = "Week off"
                }
            })

            // Selects "Head office" with the remark field and the store spinner hidden.
            headoffice.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    headoffice.background = resources.getDrawable(R.drawable.attendance_tabs_background_active);
                    head_office_tv.setTextColor(resources.getColor(R.color.white))
                    head_office_iv.visibility = View.VISIBLE

                    outside_store.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    wekkoff.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    training.background = resources.getDrawable(R.drawable.attendance_tabs_background);
                    nonbeat_store.background = resources.getDrawable(R.drawable.attendance_tabs_background);

                    outside_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    week_off_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    training_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    nonbeat_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))

                    outside_store_iv.visibility = View.GONE
                    week_off_iv.visibility = View.GONE
                    training_iv.visibility = View.GONE
                    nonbeat_store_iv.visibility = View.GONE
                    weekoff_et_ll.visibility = View.GONE
                    outsideListEdit.setText("")
                    storeSpinner.visibility = View.GONE
                    place = "Head office"
                }

            })

            // Selects "Training"; unlike the head office tab, it also hides in_out_tv.
            training.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    training.background = resources.getDrawable(R.drawable.attendance_tabs_background_active)
                    training_tv.setTextColor(resources.getColor(R.color.white))
                    training_iv.visibility = View.VISIBLE

                    headoffice.background = resources.getDrawable(R.drawable.attendance_tabs_background)
                    wekkoff.background = resources.getDrawable(R.drawable.attendance_tabs_background)
                    outside_store.background = resources.getDrawable(R.drawable.attendance_tabs_background)
                    nonbeat_store.background = resources.getDrawable(R.drawable.attendance_tabs_background)

                    head_office_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    week_off_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    outside_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    nonbeat_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))

                    head_office_iv.visibility = View.GONE
                    week_off_iv.visibility = View.GONE
                    outside_store_iv.visibility = View.GONE
                    nonbeat_store_iv.visibility = View.GONE
                    in_out_tv.visibility = View.GONE
                    weekoff_et_ll.visibility = View.GONE
                    outsideListEdit.setText("")
                    storeSpinner.visibility = View.GONE
                    place = "Training"
                }
            })

            // Selects "Non Beat Store", the only tab that shows the store spinner; in_out_tv is
            // hidden.
            nonbeat_store.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    nonbeat_store.background = resources.getDrawable(R.drawable.attendance_tabs_background_active)
                    nonbeat_store_tv.setTextColor(resources.getColor(R.color.white))
                    nonbeat_store_iv.visibility = View.VISIBLE

                    headoffice.background = resources.getDrawable(R.drawable.attendance_tabs_background)
                    wekkoff.background = resources.getDrawable(R.drawable.attendance_tabs_background)
                    training.background = resources.getDrawable(R.drawable.attendance_tabs_background)
                    outside_store.background = resources.getDrawable(R.drawable.attendance_tabs_background)

                    head_office_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    week_off_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    training_tv.setTextColor(resources.getColor(R.color.colorPrimary))
                    outside_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))

                    head_office_iv.visibility = View.GONE
                    week_off_iv.visibility = View.GONE
                    training_iv.visibility = View.GONE
                    outside_store_iv.visibility = View.GONE
                    weekoff_et_ll.visibility = View.GONE
                    outsideListEdit.setText("")
                    storeSpinner.visibility = View.VISIBLE
                    in_out_tv.visibility = View.GONE
                    place = "Non Beat Store"
                }
            })

            // Applies the Non Beat Store tab state without a click, so place starts as "Non Beat
            // Store". These lines mirror that tab's click handler and must be kept in step with
            // it.
            nonbeat_store.background = resources.getDrawable(R.drawable.attendance_tabs_background_active)
            nonbeat_store_tv.setTextColor(resources.getColor(R.color.white))
            nonbeat_store_iv.visibility = View.VISIBLE

            headoffice.background = resources.getDrawable(R.drawable.attendance_tabs_background)
            wekkoff.background = resources.getDrawable(R.drawable.attendance_tabs_background)
            training.background = resources.getDrawable(R.drawable.attendance_tabs_background)
            outside_store.background = resources.getDrawable(R.drawable.attendance_tabs_background)

            head_office_tv.setTextColor(resources.getColor(R.color.colorPrimary))
            week_off_tv.setTextColor(resources.getColor(R.color.colorPrimary))
            training_tv.setTextColor(resources.getColor(R.color.colorPrimary))
            outside_store_tv.setTextColor(resources.getColor(R.color.colorPrimary))

            head_office_iv.visibility = View.GONE
            week_off_iv.visibility = View.GONE
            training_iv.visibility = View.GONE
            outside_store_iv.visibility = View.GONE
            weekoff_et_ll.visibility = View.GONE
            outsideListEdit.setText("")
            in_out_tv.visibility = View.GONE
            place = "Non Beat Store"

            listView = rootView.findViewById<ListView>(R.id.listview)
            singleItemListAdapter = SingleItemListAdapter(MainActivity.context, storeList)
            listView!!.adapter = singleItemListAdapter
            // A tap proceeds only when the row's key5 and key6 are present and non-empty. storeId
            // and storeName come from key1 and key2, and checkingValidity receives key5 and key6
            // as the store's coordinates. A row at position 0 lacking them is ignored silently;
            // any other such row shows a toast.
            listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

                if (storeList.size > 0 && storeList[position]["key5"] != "" && storeList[position]["key6"] != "" && storeList[position]["key5"] != null && storeList[position]["key6"] != null) {
                    storeId = storeList[position]["key1"]
                    storeName = storeList[position]["key2"]
                    if (storeList[position]["key5"] != null && storeList[position]["key5"] != "" && storeList[position]["key6"] != "") {
                        checkingValidity(storeName, storeList[position]["key5"], storeList[position]["key6"])
                    } else {
                        Toast.makeText(MainActivity.context, "Store location not available", Toast.LENGTH_SHORT).show()
                    }
                } else if (position != 0) {
                    Toast.makeText(MainActivity.context, "Store location not available", Toast.LENGTH_SHORT).show()
                }
            }//onitemclick

        }
        return rootView
    }

    /**
     * Clearing the flag lets network callbacks update the UI again. The checkboxes mirror whether
     * location is on and whether a fix is held. With a fix held, only the listener that onPause
     * removed is registered again.
     */
    override fun onResume() {
        super.onResume()
        isOnSaveInstanceStateCalled = false

        // Both boxes are recomputed here because location can be switched off in settings while
        // the fragment is paused.
        if (UtilityMethods.isLocationEnabled(mCtx)) {
            locationCheckBox.isChecked = true
            if (latitude != 0.0) {
                markCheckBox.isChecked = true
                fetchLocationData()
            } else {
                fetchLocationData()
                // turnOn acts only if the Play services client was never built for this instance.
                turnOn()
            }
        } else {
            locationCheckBox.isChecked = false
            markCheckBox.isChecked = false
            turnOn()
        }
    }

    /**
     * Because latitude lives in the companion, a position gathered by an earlier instance already
     * checks both boxes in a new one.
     */
    private fun bindLocationCheckBoxes() {
        locationCheckBox = rootView.findViewById(R.id.locationCheckBox)
        markCheckBox = rootView.findViewById(R.id.markCheckBox)
        if (0.0 != latitude) {
            locationCheckBox.isChecked = true
            markCheckBox.isChecked = true
        }
    }

    /**
     * Shared by all instances for the life of the process, so coordinates survive fragment
     * recreation.
     */
    companion object {

        var attendanceFragment: AttendanceFragment? = null
        /**
         * A latitude of 0.0 means no position yet throughout the class; the submit, the list tap,
         * onResume and the checkbox binding all test for it.
         */
        var latitude = 0.0
        var longitude = 0.0


        /**
         * Handles the result of the settings resolution that turnOn starts with request code 199.
         * On RESULT_OK it registers the platform listener, checks the location box and rereads the
         * fused position. On RESULT_CANCELED it unchecks the box and still rereads the fused
         * position. Other request codes are ignored, and nothing happens when no instance has been
         * constructed.
         */
        fun LocationResult(requestCode: Int, resultCode: Int) {
            if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
                if (attendanceFragment != null) {

                    attendanceFragment!!.fetchLocationData()
                    attendanceFragment!!.locationCheckBox.isChecked = true
                    attendanceFragment!!.onConnected(null)
                }

            }
            if (requestCode == 199 && (resultCode == Activity.RESULT_CANCELED)) {
                if (attendanceFragment != null) {
                    attendanceFragment!!.locationCheckBox.isChecked = false
                    attendanceFragment!!.onConnected(null)
                }
            }
        }

        /**
         * Removes everything under the app cache directory, including the directory itself; any
         * exception is swallowed.
         */
        fun deleteCache() {
            try {
                deleteDir(MainActivity.context.cacheDir)
            } catch (e: Exception) {
            }
        }

        /**
         * Deletes depth first and stops at the first child that fails, returning false and leaving
         * later children in place. A plain file is deleted directly, and a null or missing path
         * returns false. For example, a directory holding one file and one empty subdirectory has
         * both removed, then itself, and the call returns true.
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
            } else if (dir != null && dir.isFile) {
                dir.delete()
            } else {
                false
            }
        }
    }

    /**
     * Checks camera, write-storage and read-storage permissions in that order. Each missing one is
     * requested and the method returns, so the user must tap again after granting. The read
     * request uses code 121, which onRequestPermissionsResult does not handle.
     */
    fun openCamera() {
        photoFile = null
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (!checkPermission(Manifest.permission.CAMERA, MainActivity.context)) {
            requestPermission(android.Manifest.permission.CAMERA, PERMISSION_REQUEST_CODE_LOCATION, activity)
            return
        } else if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.context)) {
            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE_LOCATION, activity)
            return
        } else if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.context)) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, 121, activity)
            return
        }
        try {
            // createImageFile also records pathOfPic. If it throws, photoFile stays null and the
            // camera is not launched.
            photoFile = createImageFile()
        } catch (ex: Exception) {
            Toast.makeText(MainActivity.context, "File not found", Toast.LENGTH_LONG).show()
        }
        if (photoFile != null) {
            // No output URI is passed, so the camera app returns a thumbnail bitmap in the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(takePictureIntent, 312)
        }
    }

    private fun doTakePhoto(): Uri? {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        val fileUri: Uri? = requireActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        return fileUri
    }

    private fun isFrontCameraExists(): Byte {
        if (Camera.getNumberOfCameras() == 0) {
            return 0
        } else {
            for (i in 0 until Camera.getNumberOfCameras()) {
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(i, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return 1
                }
            }
            return 2
        }
    }

    /**
     * Request 312 is the camera launched by openCamera, and request 24 registers the platform
     * location listener again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 312 && resultCode == Activity.RESULT_OK) {

            // pathOfPic is set once openCamera has created a temp file. The thumbnail is then
            // saved as a private JPEG whose path replaces it and goes out with the current place.
            // Any failure, including a missing "data" extra, only shows a toast.
            if (pathOfPic != null) {
                try {
                    val extras = data!!.extras
                    val imageBitmap = extras!!["data"] as Bitmap?
                    val mFileLoc: File?
                    mFileLoc = bitmapToFile(imageBitmap!!)
                    pathOfPic = mFileLoc!!.absolutePath
                    if (appCompatSpinner.selectedItem.toString() == "Non Beat Store") {
                        webServiceCallForNonBeatStore(pathOfPic,place);
                    }  else {
                        webServiceCallForNonBeatStore(pathOfPic,place);
                    }
                } catch (e: Exception) {
                    Toast.makeText(MainActivity.context, "Silicompressor error", Toast.LENGTH_LONG).show()
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == 24) {
            fetchLocationData()
        }
    }

    /**
     * Writes the bitmap at JPEG quality 100 into the app-private "Images" directory under a random
     * UUID name, so repeated captures do not overwrite each other. On IOException the trace is
     * printed and the file is still returned, possibly empty.
     */
    private fun bitmapToFile(bitmap: Bitmap): File? {
        val wrapper = ContextWrapper(requireActivity())
        var file: File? = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, UUID.randomUUID().toString() + ".jpg")
        try {
            val stream: OutputStream? = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream!!.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val savedImageURI = Uri.parse(file!!.absolutePath)
        return file
    }


    /**
     * Full-screen retry prompt shown after a network failure. The "yes" button resends through the
     * retry path, which reuses the stored body and photo path, so the empty arguments given here
     * are not sent. Once the prompt is gone, by "yes" or otherwise, mDailog is null again, so the
     * next submit builds a new body.
     */
    fun RetryDialog() {

        try {
            mDailog = Dialog(MainActivity.context, R.style.LogoutDialog)
            // Tapping outside cancels the prompt, which dismisses it and clears mDailog through
            // the listener below.
            mDailog!!.setCanceledOnTouchOutside(true)
            mDailog!!.setContentView(R.layout.retry_dialog)

            mDailog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // A later prompt may already be shown when this one's dismissal arrives.
            val shown = mDailog
            mDailog!!.setOnDismissListener { if (mDailog === shown) mDailog = null }
            mDailog!!.findViewById<Button>(R.id.yes).setOnClickListener {

                webServiceCallForNonBeatStore("", "")
                // The send runs first, while mDailog is still set, so it takes the retry branch;
                // cancelling afterwards clears mDailog for the next new submit.
                mDailog!!.cancel()
            }
            mDailog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sets the flag before the state is saved, so network callbacks arriving afterwards leave the
     * UI alone.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        isOnSaveInstanceStateCalled = true
        super.onSaveInstanceState(outState)
    }

    /**
     * Sends one attendance submit in three steps: a staleness check on the position, building or
     * reusing the body, and the request whose reply drives the next screen. The status argument
     * becomes "status" in a new body; callers pass place, or the spinner text on the Week off
     * path.
     */
    fun webServiceCallForNonBeatStore(getPathOfPic: String?,status:String) {

        var currentTime = Calendar.getInstance()
        // A submit more than 300000 ms (five minutes) after initialTime discards the position and
        // restarts the location sources instead of sending. For example, a tap six minutes after
        // the window began gives 360000 ms, so both boxes clear, latitude and longitude drop to
        // 0.0, the window restarts and the user must submit again once a new position arrives.
        var timeDifference = currentTime.getTimeInMillis() - initialTime.getTimeInMillis()
        if (timeDifference > 300000) {
            attendanceFragment!!.markCheckBox.isChecked = false
            attendanceFragment!!.locationCheckBox.isChecked = false
            initialTime = currentTime
            latitude = 0.0
            longitude = 0.0
            turnOn()
            fetchAgain()
            fetchLocationDataNetwork()
            fetchLocationData()
            return
        }
        try {
            // While RetryDialog is shown, mDailog is non-null, and the call from its "yes" button
            // takes the retry branch: it resends the earlier body and the earlier
            // this.getPathOfPic, and ignores the arguments given.
            if (mDailog == null) {
                this.getPathOfPic = getPathOfPic
                body = JSONObject()
                // "rso_code" comes from the "uniquecode" preference. "retailer_id" comes from the
                // last tapped store and is null when no store has been tapped.
                body!!.put("rso_code", PreferenceConfigration.getPreference("uniquecode"))
                body!!.put("retailer_id", storeId)
                body!!.put("status", status)

                // Only the Outside List Store status carries the typed remark.
                if(status.equals("Outside List Store")){
                    body!!.put("remark", outsideListEdit.text.toString());

                }

                // When the distance check was skipped and no real position exists, the fake pair
                // is sent; otherwise the live pair is sent.
                if (fakeValidity) {
                    if (latitude == 0.0) {
                        body!!.put("longitudee", fakeLatitude)
                        body!!.put("latitudee", fakeLongitude)
                    } else {
                        body!!.put("longitudee", longitude)
                        body!!.put("latitudee", latitude)
                    }
                } else {
                    body!!.put("longitudee", longitude)
                    body!!.put("latitudee", latitude)
                }
                // distance and addressText are filled on a background thread started by
                // checkLocationValidity, which waits for it before a store submit.
                body!!.put("devi", distance + " / " + addressText)
                body!!.put("token", UtilityMethods.tokenValue())
                body!!.put("device", "device")
                // A new body always starts with "retry" set to "false"; the retry branch swaps it
                // to "true" on the stored body.
                body!!.put("retry", "false")
            } else {
                body!!.remove("retry")
                body!!.put("retry", "true")
            }
        }  catch (e1: JSONException) {
            e1.printStackTrace()
        }

        // The list stays disabled until the failure callback or one of the handled reply paths
        // enables it again, which blocks a second store tap while a request is in flight.
        listView!!.isEnabled = false;
        Toast.makeText(MainActivity.context, "Wait..", Toast.LENGTH_LONG).show()
        // Passes the body text and the stored image path to HitRequest.forJsonAndFile under the
        // labels "all_data" and "image". Each callback posts to the UI thread before touching
        // views.
        HitRequest.forJsonAndFile("all_data", "image", "https://loyalty.example/api/rso/beat_plan.php", body.toString(), this.getPathOfPic, object : HitRequestCallBack {
            override fun onFailure(request: Request?, e: IOException) {
                try {
                    // Skips the prompt once state has been saved or before the view exists, and
                    // builds it only while the fragment is still attached to an activity.
                    if (this@AttendanceFragment::rootView.isInitialized && !isOnSaveInstanceStateCalled) {
                        requireActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                try {
                                    Log.e("responseeerror", "" + e)
                                    listView!!.isEnabled = true
                                    if (activity != null) {
                                        RetryDialog()
                                    }
                                } catch (e2: Exception) {
                                }
                            }
                        })
                    }
                } catch (e3: Exception) {
                }
            }
            override fun onResponse(response: String?) {

                // An empty or null reply is ignored, and the list stays disabled.
                if (response != null && !response.isEmpty()) {
                    try {
                        var finalJsonObject = JSONObject(response)
                        var restartAppMsg: String;
                        var msg: String;
                        // A reply without "status" or "message" throws here and reaches the catch
                        // below, which only enables the list.
                        val statusString = finalJsonObject.getString("status")
                        msg = finalJsonObject.getString("message")
                        when (statusString) {

                            "0" -> {
                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        listView!!.isEnabled = true;
                                        Toast.makeText(MainActivity.context, msg, Toast.LENGTH_LONG).show()
                                    }
                                })
                            }
                            "-1" -> {
                                // Status "-1" shows the server's message through
                                // UtilityMethods.requestDialog.
                                restartAppMsg = finalJsonObject.getString("message");

                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        listView!!.isEnabled = true;
                                        if (restartAppMsg.equals(restartAppMsg, ignoreCase = true)) {
                                            UtilityMethods.requestDialog(restartAppMsg)
                                        }

                                    }
                                })
                            }
                            "2" -> {
                                // Success also requires a "data" key. Without it, getString throws
                                // and the catch below runs instead of navigating.
                                finalJsonObject.getString("data");
                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        listView!!.isEnabled = true;
                                        Toast.makeText(MainActivity.context, "Thank you for visiting " + storeName, Toast.LENGTH_SHORT).show()
                                        // Arguments for the visit screen: s2 and s3 carry the
                                        // store id and name, and the rest are copied from the
                                        // reply. If any reply key is missing, the remaining
                                        // arguments are skipped but navigation still happens.
                                        val fragment = StoreVisitFragment()
                                        val bundle = Bundle()
                                        bundle.putString("s2", storeId);
                                        bundle.putString("s3", storeName);
                                        try {
                                            bundle.putString("ui", finalJsonObject.getString("update_inventory_status"));
                                            bundle.putString("ol", finalJsonObject.getString("order_logging_status"));
                                            bundle.putString("me", finalJsonObject.getString("merchandise_status"));
                                            bundle.putString("mom", finalJsonObject.getString("mom_status"));
                                            bundle.putString("s4", finalJsonObject.getString("beatplan_id"));
                                            bundle.putString("val", finalJsonObject.getString("value_transfer_activity"));
                                            bundle.putString("unique_tran_id","");
                                            bundle.putString("action","storelist");
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        fragment.setArguments(bundle)
                                        (MainActivity.context as MainActivity).replaceFragment(fragment, true, "STORE_VISIT", "STORE_VISIT")
                                    }
                                })
                            }
                        }

                    } catch (e: Exception) {
                        (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                listView!!.isEnabled = true
                            }
                        })

                        e.printStackTrace();
                    }
                }
            }
        })
    }

    /**
     * Creates a uniquely named empty JPEG in the shared Pictures directory, making the directory
     * first if needed, and records its path in pathOfPic. A failure to create the file throws
     * IOException, which openCamera catches.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {

        val mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        val imageFile = File.createTempFile("JPEG__", ".jpg", mediaStorageDir)
        pathOfPic = imageFile.absolutePath
        return imageFile
    }

    /**
     * Throws when context is null, because of the non-null assertion.
     */
    fun checkPermission(permission: String, context: Context?): Boolean {
        val result: Int = ContextCompat.checkSelfPermission(context!!, permission)
        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    /**
     * Only the first result is read. Any grant under code 1, whether for location, camera or
     * storage, registers the platform listener and calls turnOn.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocationData()
                turnOn()
            }
        }
    }

    /**
     * Registers the platform listener once, guarded by locationListener being null until it is
     * registered. It uses the network provider when enabled, otherwise GPS, never both, with 5 ms
     * and 1 m thresholds.
     */
    private fun fetchLocationData() {
        if (locationListener == null) {
            locationListener = object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Mock fixes are dropped here, as in fetchAgain and fetchLocationDataNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (location.isFromMockProvider()) return
                    }
                    if (isMockSettingsON(location)) {
                        return
                    }
                    // Unlike fetchAgain and fetchLocationDataNetwork, this listener updates only
                    // the coordinates and boxes and starts no address lookup.
                    latitude = location.latitude
                    longitude = location.longitude
                    locationCheckBox.isChecked = true
                    markCheckBox.isChecked = true
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)
                }


                override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {
                }

                override fun onProviderDisabled(provider: String) {}
            }
            if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Nothing is registered yet, so the call after the grant builds and registers it.
                locationListener = null
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                return
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 1f, locationListener!!)
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 1f, locationListener!!)
            }
        }
    }

    /**
     * Clears the recent search suggestions stored under the authority named here; any failure,
     * such as the provider being absent, is ignored.
     */
    private fun clearLocationHistory() {
        try {
            val suggestions = SearchRecentSuggestions(MainActivity.context, "com.google.android.maps.SearchHistoryProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
            suggestions.clearHistory()
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the last known readings synchronously instead of waiting for updates: network first,
     * and GPS only when the network gave no reading at all. A non-null network reading from a mock
     * provider still counts as present, so GPS is not tried and the coordinates stay as they were.
     * With neither provider on, or with no location permission while network is on, it returns
     * without change.
     */
    private fun fetchAgain() {
        // Fetched again here, so this method works even if called before onCreateView set the
        // field.
        locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!(isGpsEnabled || isNetworkEnabled)) return
        var location: Location? = null
        if (isNetworkEnabled) {
            if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            if (locationManager != null) {
                location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                // A fix from a mock provider is not taken.
                if (location != null && !isMockSettingsON(location)) {
                    latitude = location.getLatitude()
                    longitude = location.getLongitude()
                    // Address lookup blocks on I/O, so it runs on its own thread. The thread reads
                    // the shared coordinates when it runs, by which time a later reading may have
                    // replaced them.
                    val finalAddress: Thread = object : Thread() {
                        override fun run() {
                            getLocationAddress(latitude, longitude)
                        }
                    }
                    finalAddress.start()
                    locationCheckBox.isChecked = true
                    markCheckBox.isChecked = true
                }
            }
        }
        if (isGpsEnabled) {
            if (location == null) {
                if (locationManager != null) {
                    location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    if (location != null && !isMockSettingsON(location)) {
                        latitude = location.getLatitude()
                        longitude = location.getLongitude()
                        val finalAddress: Thread = object : Thread() {
                            override fun run() {
                                getLocationAddress(latitude, longitude)
                            }
                        }
                        finalAddress.start()
                        locationCheckBox.isChecked = true
                        markCheckBox.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * Each call registers a new listener instance (2 ms, 1 m) in place of the one kept in
     * networkListener, so repeated calls never add subscriptions.
     */
    private fun fetchLocationDataNetwork() {
        networkListener?.let { locationManager.removeUpdates(it) }
        val locationListener: android.location.LocationListener = object : android.location.LocationListener {
            override fun onLocationChanged(location: Location) {
                if (isMockSettingsON(location)) return
                latitude = location.latitude
                longitude = location.longitude
                val finalAddress: Thread = object : Thread() {
                    override fun run() {
                        getLocationAddress(latitude, longitude)
                    }
                }
                finalAddress.start()
                locationCheckBox.isChecked = true
                markCheckBox.isChecked = true
                if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
                }
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }
        if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, MainActivity.context as Activity)
            return
        }
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2, 1f, locationListener)
            networkListener = locationListener
        }
    }

    /**
     * On KitKat and later, the answer is the reading's own mock flag. Earlier versions read the
     * global allow-mock-locations setting, where any value other than "0" counts as mock. The
     * answer is also stored in isMock.
     */
    fun isMockSettingsON(location: Location): Boolean {
        // returns true if mock location enabled, false if not enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            areThereMockPermissionApps(MainActivity.context)
            this.isMock = location.isFromMockProvider()
        } else {
            this.isMock = !Settings.Secure.getString(MainActivity.context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")
        }
        return this.isMock
    }

    /**
     * Counts installed packages, other than this app, that request ACCESS_MOCK_LOCATION, stopping
     * each package's scan at its first match. A package whose info cannot be read is skipped.
     * Returns true when at least one is found; each call queries every installed package.
     */
    fun areThereMockPermissionApps(context: Context): Boolean {
        var count = 0
        val pm = context.packageManager
        val packages =
            pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (applicationInfo in packages) {
            try {
                val packageInfo = pm.getPackageInfo(
                    applicationInfo.packageName,
                    PackageManager.GET_PERMISSIONS
                )

                // Get Permissions
                val requestedPermissions = packageInfo.requestedPermissions
                if (requestedPermissions != null) {
                    for (i in requestedPermissions.indices) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                            && !applicationInfo.packageName.equals(context.packageName)
                        ) {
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
     * Computes the straight-line distance from the shared position to the given point and stores
     * it as kilometres in text; for example, 250 m becomes "0.25".
     */
    fun claculateDistance(lat: Double, lng: Double) {
        val mStoreLocation = Location("point A")
        mStoreLocation.latitude = lat
        mStoreLocation.longitude = lng
        val mUerLocation = Location("point B")
        mUerLocation.latitude = latitude
        mUerLocation.longitude = longitude
        val distanceInKm = mStoreLocation.distanceTo(mUerLocation) / 1000f
        distance = "" + distanceInKm
    }

    /**
     * Blocking lookup, so callers run it on background threads. The platform geocoder's first
     * match supplies its first three address lines joined together. When the geocoder throws or
     * finds nothing, a web geocoding request is sent and, on status "OK", the result at index 1
     * supplies the formatted address. A reply with fewer than two results throws JSONException
     * there, which is caught and leaves addressText unchanged.
     */
    fun getLocationAddress(lat: Double, lng: Double) {
        val geocoder: Geocoder
        var addresses: List<Address>?
        geocoder = Geocoder(MainActivity.context, Locale.getDefault())
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            addresses = null
        }
        if (addresses != null && addresses.isNotEmpty()) {
            val address = addresses[0]
            addressText = address.getAddressLine(0) + address.getAddressLine(1) + address.getAddressLine(2)
        } else {
            HitRequest.forGetRequestOnly("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key="
                    + "YOUR_API_KEY", object : HitRequestCallBack {
                override fun onFailure(request: Request?, e: IOException) {}
                override fun onResponse(responses: String) {
                    try {
                        val jsonObject = JSONObject(responses)
                        if (jsonObject["status"] == "OK") {
                            val resultsArray = JSONArray(jsonObject["results"].toString())
                            val resultObject = resultsArray[1] as JSONObject
                            addressText = resultObject["formatted_address"] as String
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the answer arrives in this fragment's
     * onRequestPermissionsResult with the code given.
     */
    fun requestPermission(
        permission: String?,
        PERMISSION_REQUEST_CODE: Int, activity: Activity?
    ) {
        requestPermissions(
            arrayOf(permission),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Returns true when the user is within 1.0 km of the store's parsed coordinates. Store values
     * that are null or not numbers show a snackbar and return false. For example, a store 0.8 km
     * away passes and one 1.2 km away fails; on a pass, the calling thread waits while the store's
     * address and distance are filled in.
     */
    private fun checkLocationValidity(lat: String?, log: String?): Boolean {
        val mStoreLocation = Location("point A")
        try {
            mStoreLocation.latitude = lat!!.toDouble()
            mStoreLocation.longitude = log!!.toDouble()
        } catch (e: Exception) {
            UtilityMethods.ShowSnackBarNotification("Kindly register the store first from store master")
            return false
        }
        val mUerLocation = Location("point B")
        mUerLocation.latitude = latitude
        mUerLocation.longitude = longitude
        val distanceInKm = mStoreLocation.distanceTo(mUerLocation) / 1000f
        // Distance limit in kilometres; the comparison is inclusive, so exactly 1.0 km passes.
        val fetchingDistanceMax = 1.0f
        if (distanceInKm <= fetchingDistanceMax) {
            // The thread resolves the address of the store coordinates, not the user's, and
            // records the distance. The submit that follows a true result sends both, so this
            // method waits for the thread.
            val finalAddress: Thread = object : Thread() {
                override fun run() {
                    getLocationAddress(lat!!.toDouble(), log!!.toDouble())
                    claculateDistance(lat.toDouble(), log.toDouble())
                }
            }
            finalAddress.start()
            finalAddress.join()
            return true
        }
        return false
    }

    /**
     * With the "gps_validity" preference at "1", a submit needs a held position within range of
     * the store. With no position yet, it restarts the last-known and network sources and asks the
     * user to wait. Any other preference value skips the distance check and sets fakeValidity.
     * Either valid outcome submits with the current place and pathOfPic.
     */
    private fun checkingValidity(name: String?, lat: String?, log: String?) {
        if (PreferenceConfigration.getPreference("gps_validity") == "1") {
            if (latitude == 0.0) {
                Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show()
                fetchAgain()
                fetchLocationDataNetwork()
                validity = false
            } else if (!checkLocationValidity(lat, log)) {
                Toast.makeText(MainActivity.context, "You are not at store", Toast.LENGTH_LONG).show()
                validity = false
            } else {
                validity = true
            }
        } else {
            validity = true
            fakeValidity = true
        }
        if (validity) {
            if (appCompatSpinner.selectedItem.toString() == "Non Beat Store") {
                webServiceCallForNonBeatStore(pathOfPic,place);
            }  else {
                webServiceCallForNonBeatStore(pathOfPic,place);
            }
        }

    }
    /**
     * Stops the updates onResume starts; the next onResume registers the listener again.
     */
    override fun onPause() {
        super.onPause()
        locationListener?.let { locationManager.removeUpdates(it) }
        // Clearing the reference reopens the null guard in fetchLocationData.
        locationListener = null
    }

    /**
     * Removes the network listener of this instance when the fragment goes.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkListener?.let { locationManager.removeUpdates(it) }
    }

    /**
     * The client is disconnected but the field stays set, so turnOn will not build or connect it
     * again for this instance.
     */
    override fun onDetach() {
        super.onDetach()
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }
    }

    /**
     * Takes the fused last-known location, unless it comes from a mock provider. A fix here
     * overwrites the shared coordinates.
     */
    override fun onConnected(bundle: Bundle?) {
        // Also called directly by LocationResult with a null bundle, where it just rereads the
        // fused client's last position.
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
            return
        }
        var location: Location? = null
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        }
        if (location != null && !isMockSettingsON(location)) {
            latitude = location.latitude
            longitude = location.longitude
            if (0.0 != latitude) {
                locationCheckBox.isChecked = true
                markCheckBox.isChecked = true
            }
        }
    }

    override fun onConnectionSuspended(i: Int) {
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onProviderEnabled(s: String) {
    }

    override fun onProviderDisabled(s: String) {
    }

    /**
     * Overwrites the shared coordinates with any reading delivered to this fragment as a listener;
     * the boxes are checked only for a non-zero latitude.
     */
    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        if (0.0 != latitude) {
            locationCheckBox.isChecked = true
            markCheckBox.isChecked = true
        }
    }

    override fun onStatusChanged(s: String, i: Int, bundle: Bundle?) {

    }

    /**
     * Runs once per instance. It builds and connects the Play services client, whose connection
     * calls onConnected, then asks whether settings satisfy a high-accuracy request, with
     * setAlwaysShow so the system prompt can appear. SUCCESS checks the location box.
     * RESOLUTION_REQUIRED shows the system prompt, whose result returns to the activity with
     * request code 199, the code LocationResult handles. CANCELED unchecks the box, and other
     * codes change nothing.
     */
    private fun turnOn() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(MainActivity.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
                }).build()
            googleApiClient!!.connect()
            locationRequest = LocationRequest.create()
            locationRequest.setInterval(1)
            locationRequest.setFastestInterval(1)
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)
            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(result: LocationSettingsResult) {
                    val status: Status = result.getStatus()
                    when (status.getStatusCode()) {
                        LocationSettingsStatusCodes.SUCCESS -> locationCheckBox.isChecked = true
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            // Ask the user to turn on location settings
                            status.startResolutionForResult((MainActivity.context as Activity), 199)
                        } catch (e: IntentSender.SendIntentException) {
                        }
                        LocationSettingsStatusCodes.CANCELED -> locationCheckBox.isChecked = false
                    }
                }
            })
        }
    }


    /**
     * Matches the upper-cased query as a substring of eight upper-cased store fields: shop name,
     * store id, locality, classification, contact, mobile, city and state. Every store map must
     * hold all eight keys, since a missing one throws on the non-null assertion. For example,
     * "del" becomes "DEL" and keeps a store whose city is "New Delhi".
     */
    fun addTextListener() {
        et_search_store!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                var query: String = s.toString().uppercase(Locale.getDefault())

                if (!query.equals("")) {
                    var filteredList: ArrayList<HashMap<String, String>> = ArrayList()
                    for (i in 0 until ptempStoreItemList.size) {
                        var shopName: String = ptempStoreItemList[i].get("shop_name")!!.uppercase(Locale.getDefault())
                        var id: String = ptempStoreItemList[i].get("store_id")!!.uppercase(Locale.getDefault())
                        var locality: String = ptempStoreItemList[i].get("locality")!!.uppercase(Locale.getDefault())
                        var classification: String = ptempStoreItemList[i].get("store_classification")!!.uppercase(Locale.getDefault())
                        var contact: String = ptempStoreItemList[i].get("contact_person_name")!!.uppercase(Locale.getDefault())
                        var mobile: String = ptempStoreItemList[i].get("mobile")!!.uppercase(Locale.getDefault())
                        var city: String = ptempStoreItemList[i].get("city")!!.uppercase(Locale.getDefault())
                        var state: String = ptempStoreItemList[i].get("state")!!.uppercase(Locale.getDefault())
                        if (shopName.contains(query) || id.contains(query) || contact.contains(query) || locality.contains(query) || classification.contains(query) || city.contains(
                                query
                            ) || state.contains(query) || mobile.contains(
                                query
                            )
                        ) {
                            filteredList.add(ptempStoreItemList[i])
                        }

                    }
                    // storeList is refilled in place because the adapter holds that instance; an
                    // empty query restores the full copy.
                    storeList.clear()
                    storeList.addAll(filteredList)
                    singleItemListAdapter.notifyDataSetChanged()
                } else {
                    storeList.clear()
                    storeList.addAll(ptempStoreItemList)
                    singleItemListAdapter.notifyDataSetChanged()
                }

            }
        })
    }


}
