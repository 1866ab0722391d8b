/*
 * Shows the day's store visit plan in three tabs (every store, visited stores, pending stores) and
 * records a check-in when the user taps a store. In onResume, getBeatList posts the user's code
 * and token and refills the shared lists and counts from the reply. Two location paths write the
 * shared latitude and longitude: the platform listener from fetchLocationData and the Play
 * services client from turnOn and onConnected. A latitude of 0.0 means no fix is held. A tap
 * stores the row's ids, checks that the device is within one kilometre of the store's saved
 * coordinates, and then webServiceCall uploads the visit; a success reply opens
 * StoreVisitFragment.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentSender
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
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.adapter.MasterAdapter
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.model.TodayBeatListModel
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

/**
 * The single onLocationChanged override below meets both listener interfaces, because the Play
 * services and platform versions have the same signature.
 */
class BeatListFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener {
    /**
     * The request body for a visit upload, rebuilt from scratch on each webServiceCall.
     */
    private var body: JSONObject? = null
    lateinit var bac: ImageView
    private lateinit var listView: ListView
    private lateinit var masterAdapter: MasterAdapter

    /**
     * These values live in the companion object, so they outlive any one instance and are shared
     * by all of them. getBeatList refills the lists in place, so adapters that already hold them
     * see the new contents. The row tap writes the store fields, and webServiceCall and its reply
     * read them.
     */
    companion object {
        /**
         * The value 0.0 is read as "no fix yet" by onCreateView, onResume, the row tap,
         * checkingValidity, and the reset in webServiceCall.
         */
        var latitude = 0.0
        var longitude = 0.0
        /**
         * Every row from the last successful reply; the visited and pending lists below split it
         * on key4.
         */
        var full_beat_list = ArrayList<HashMap<String, String>>()
        /**
         * Rows whose key4 is anything other than "DONE" (the pending tab).
         */
        var beat_list = ArrayList<HashMap<String, String>>()
        var visited_beat_list = ArrayList<HashMap<String, String>>()
        /**
         * storeId, storeName and transactionId come from the tapped row (key1, key2, key9) and go
         * into the upload body and the StoreVisitFragment arguments.
         */
        var storeId: String? = ""
        var storeName: String? = ""
        /**
         * Filled by getLocationAddress, either on the worker thread or later in the geocoding web
         * callback, and sent inside the "devi" field.
         */
        private var addressText = ""
        var transactionId: String? = ""
        /**
         * Recounted from zero on each successful reply; totalcount is always the sum of the other
         * two.
         */
        var visitedCount = 0
        var pendingcount = 0
        var totalcount = 0

    }

    /**
     * The cached root view. Because it is kept, onCreateView inflates and wires the layout once
     * and returns the same view on later calls.
     */
    private var view: View? = null
    var googleApiClient: GoogleApiClient? = null
    lateinit var locationRequest: LocationRequest
    private var locationManager: LocationManager? = null
    private var locationListener: android.location.LocationListener? = null
    var todayDate: String? = ""
    lateinit var pjp: TextView
    lateinit var visited: TextView
    lateinit var pending_beat: TextView
    private var validity = false
    /**
     * Path of the picture to attach. createImageFile sets it, and onActivityResult replaces it
     * with the saved bitmap file. It stays null if no picture was taken, and webServiceCall
     * receives it as the file name.
     */
    private var pathOfPic: String? = null
    /**
     * Distance to the store in kilometres as text, written by claculateDistance.
     */
    private var distance: String? = ""
    private var photoFile: File? = null
    /**
     * Set to true only when the tapped store has no saved coordinates and the upload goes ahead on
     * the held fix alone.
     */
    var firstTime: Boolean = false
    /**
     * Start of the five-minute window checked in webServiceCall. It is set when the fragment is
     * created and reset only when that window is found to have expired.
     */
    var initialTime: Calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_beat_list, container, false)
            // MainActivity.context is used as the Context and Activity throughout.
            locationManager = MainActivity.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
                // The Play services client is started here only when location is on and no fix is
                // held yet; otherwise onResume handles it.
                if (UtilityMethods.isLocationEnabled(MainActivity.context) && longitude == 0.0)
                    turnOn()
            } else {
                // Code 90 is answered in onRequestPermissionsResult, which starts both location
                // paths on a grant.
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 90, MainActivity.context as Activity)
            }
            bac = view!!.findViewById<ImageView>(R.id.bac)
            bac.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if ((MainActivity.context as MainActivity).supportFragmentManager.backStackEntryCount > 0)
                        (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
                }
            })

            listView = view!!.findViewById<ListView>(R.id.listview)
            todayDate = PreferenceConfigration.getPreference("Today_Date")

            // The full list is the tab shown first.
            masterAdapter = MasterAdapter(MainActivity.context, full_beat_list,0,null, 4, "Dashboard")
            listView.adapter = masterAdapter

            pjp = view!!.findViewById<TextView>(R.id.pjp)
            visited = view!!.findViewById<TextView>(R.id.visited)
            pending_beat = view!!.findViewById<TextView>(R.id.pending_beat)

            // Each tab builds a new adapter over one of the shared lists. The item listener always
            // reads from masterAdapter.
            pjp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    masterAdapter = MasterAdapter(MainActivity.context, full_beat_list,0,null, 4,"Dashboard")
                    listView.adapter = masterAdapter
                }
            })
            visited.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    masterAdapter = MasterAdapter(MainActivity.context,visited_beat_list,0,null, 4,"Dashboard")

                    listView.adapter = masterAdapter
                }
            })
            pending_beat.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    masterAdapter = MasterAdapter(MainActivity.context, beat_list,0,null, 4,"Dashboard")

                    listView.adapter = masterAdapter
                }
            })

            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                    // masterAdapter is reassigned whenever a tab is tapped, so the position is resolved
                    // against the list currently shown.
                    val item = masterAdapter.getItem(position) as HashMap<String, String>

                    // Row keys used below: key9 is the transaction id, key1 the store id, key2 the
                    // name, key5 and key6 the store's latitude and longitude, and key8 its status.
                    transactionId = item.get("key9")
                    storeId = item.get("key1")
                    storeName = item.get("key2")
                    val lat = item.get("key5")
                    val lon = item.get("key6")
                    val sdf = SimpleDateFormat("yyyy-MM-dd")

                    val status = item.get("key8")

                    // A store with saved coordinates must pass the one-kilometre check. Without
                    // them, any held fix is enough, and with no fix the user is told to wait.
                    if (lat != null && lon != null && !lat.isEmpty() && !lon.isEmpty()) {
                        firstTime = false
                        checkingValidity(item.get("key5")!!, item.get("key6")!!, todayDate, status)
                    } else {
                        if (latitude == 0.0) {
                            firstTime = false
                            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show()
                            validity = false
                        } else {
                            validity = true
                            firstTime = true
                            // Uploads with an empty status and whatever picture path is held,
                            // which may be null.
                            webServiceCall(pathOfPic, "")
                        }
                    }
                }
            }
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                }

                override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    var topRowVerticalPosition: Int =
                            if (view == null || view.childCount == 0)
                                0
                            else view.getChildAt(0).top
                }
            })
            // Target 4 hides only the fifth header column.
            settingtable(4)
        }
        return view
    }


    /**
     * Permissions are checked one at a time. The first missing one is requested and the method
     * returns, so the camera opens only on a call made after all three are granted (codes 121,
     * 122, 123).
     */
    private fun openCamera() {
        photoFile = null
        if (!checkPermission(Manifest.permission.CAMERA, MainActivity.context)) {
            requestPermission(Manifest.permission.CAMERA, 121, MainActivity.mainActivity)
            return
        }
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.context)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, MainActivity.mainActivity)
            return
        }
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.context)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 123, MainActivity.mainActivity)
            return
        }
        try {
            photoFile = createImageFile()
        } catch (ex: Exception) {
            Toast.makeText(MainActivity.context, "File not found " + ex.message, Toast.LENGTH_LONG).show()
        }
        // No output URI is put on the intent, so the camera returns a small bitmap in the result
        // extras, which onActivityResult reads. photoFile only decides whether the camera is
        // launched.
        if (photoFile != null) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent, 12)
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(Exception::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val image = File.createTempFile("JPEG_" + "_", ".jpg", storageDir)
        pathOfPic = image.absolutePath
        return image
    }


    /**
     * Hides header columns by target (3 hides the fourth and fifth, 4 hides the fifth, other
     * values hide none), then sets the column titles. Hidden columns are never shown again here.
     */
    fun settingtable(target: Int) {
        if (target == 3) {
            view!!.findViewById<View>(R.id.header4).visibility = View.GONE
            view!!.findViewById<View>(R.id.header5).visibility = View.GONE
        }
        if (target == 4) {
            view!!.findViewById<View>(R.id.header5).visibility = View.GONE
        }
        val header = view!!.findViewById<TextView>(R.id.table_header)
        header.text = ""
        val first = view!!.findViewById<TextView>(R.id.h1)
        first.text = "Retailer Id"
        val second = view!!.findViewById<TextView>(R.id.h2)
        second.text = "Retailer Name"
        val third = view!!.findViewById<TextView>(R.id.h3)
        third.text = "Location"
        val fourth = view!!.findViewById<TextView>(R.id.h4)
        fourth.text = "Status"
        val fifth = view!!.findViewById<TextView>(R.id.h5)
        fifth.text = "Status"

    }

    /**
     * Reads the last known fused location once when the client connects. No updates are requested
     * here, so later fixes come only from the platform listener.
     */
    override fun onConnected(bundle: Bundle?) {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)) {
            return
        }
        var location: Location? = null
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        }
        // A fix from a mock provider is not taken, as in fetchLocationData.
        if (location != null && !location.isFromMockProvider) {
            latitude = location.latitude
            longitude = location.longitude
        }
    }

    /**
     * Unlike onConnected and the platform listener, this path does no mock-location filtering.
     */
    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude

    }

    override fun onResume() {
        super.onResume()

        // The list is fetched again on every resume, so returning from a store visit refreshes the
        // counts.
        getBeatList()
        // When location is enabled but no fix is held, both the platform providers and the Play
        // services client are started; with a fix held, only the listener that onPause removed is
        // registered again. When location is disabled, only turnOn runs, which shows the settings
        // dialog.
        if (UtilityMethods.isLocationEnabled(MainActivity.context)) {
            if (latitude == 0.0) {
                fetchLocationData()
                turnOn()
            } else {
                fetchLocationData()
            }
        } else {
            turnOn()
        }
    }

    override fun onPause() {
        super.onPause()
        // Removes and clears the platform listener so that the next fetchLocationData registers a
        // fresh one. The Play services client stays connected until onDetach.
        locationListener?.let { locationManager!!.removeUpdates(it) }
        locationListener = null
    }
    /**
     * Posts the user's code, device and token. On a status of "1" it rebuilds the three lists and
     * the counts. If the JSON cannot be built, nothing is sent.
     */
    private fun getBeatList() {
        var mainObject: JSONStringer? = null
        try {
            mainObject = JSONStringer().`object`().key("rso_code").value(PreferenceConfigration.getPreference("uniquecode")).key("device").value(PreferenceConfigration.getPreference("device")).key("token").value(UtilityMethods.tokenValue()).endObject()
        } catch (e: Exception) {

            e.printStackTrace()
        }

        if (mainObject == null)
            return

        HitRequest.forJsonOnly("https://loyalty.example/api/rso/store_list_pjp.php", mainObject.toString(), object : HitRequestCallBack {
            override fun onResponse(response: String) {
                // The three lists back masterAdapter, so they change on the UI thread only.
                (MainActivity.context as MainActivity).runOnUiThread(object : Runnable {
                    override fun run() {
                        onResponseOnUiThread(response)
                    }
                })
            }

            // Parses the reply with Gson. Status "-1" does nothing, "0" and "2" show the server
            // message, and "1" refills the lists. Any parse or data error is printed and leaves
            // the lists as they were.
            fun onResponseOnUiThread(response: String) {
                Log.e("rest", response)
                try {
                    val beatListModel = Gson().fromJson<TodayBeatListModel>(response, object : TypeToken<TodayBeatListModel>() {
                    }.type)
                    val status = beatListModel.status
                    val msg = beatListModel.message
                    if (status == "-1") {
                        (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                            }
                        })
                        return
                    } else if (status.equals("0", ignoreCase = true)) {
                        (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                UtilityMethods.ShowSnackBarNotification(msg)
                            }
                        })
                        return
                    } else if (status.equals("2", ignoreCase = true)) {
                        (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                UtilityMethods.ShowSnackBarNotification(msg)
                            }
                        })
                        return
                    } else if (status.equals("1", ignoreCase = true)) {
                        val `object` = beatListModel.data
                        if (`object` != null) {
                            // An empty data array throws at this index and is caught below, so the
                            // lists keep their old rows.
                            if (`object`!![0] != null) {
                                // The lists are cleared and refilled in place instead of replaced,
                                // so adapters built on them stay bound and repeated resumes do not
                                // duplicate rows.
                                full_beat_list.clear()
                                visited_beat_list.clear()
                                beat_list.clear()

                                visitedCount = 0
                                pendingcount = 0
                                totalcount = 0

                              // The list is passed in to be filled from the reply data; the loop
                              // below then splits whatever it holds.
                              UtilityMethods.Todat_Beat_List(full_beat_list,  `object`)

                                for(i in full_beat_list){
                                    // A row without key4 throws here and is caught below, leaving
                                    // the lists partly filled. Example: five rows, two of them
                                    // "DONE", give visited 2, pending 3 and total 5.
                                    if(i.get("key4")!! == "DONE"){
                                        visited_beat_list.add(i)
                                        visitedCount += 1
                                    }else{
                                        beat_list.add(i)
                                        pendingcount += 1
                                    }
                                }
                                totalcount = pendingcount+visitedCount

                                (MainActivity.context as MainActivity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        pjp.text = "" + totalcount
                                        visited.text = "" + visitedCount
                                        pending_beat.text = "" + pendingcount
                                        // Only the adapter currently shown is notified; tapping a
                                        // tab builds a new adapter over the refilled list anyway.
                                        masterAdapter.notifyDataSetChanged()
                                    }
                                })
                            }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

            // A network failure shows nothing and leaves the lists and counts as they were.
            override fun onFailure(request: Request, e: IOException) {}
        })
    }

    /**
     * Builds and connects the Play services client, then runs a high-accuracy settings check. Once
     * the client is built it is kept, so later calls, including calls after onDetach has
     * disconnected it, return at once.
     */
    private fun turnOn() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(MainActivity.context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                override fun onConnectionFailed(connectionResult: ConnectionResult) {}
            }).build()


            // connect is asynchronous; onConnected runs when it completes.
            googleApiClient!!.connect()

            locationRequest = LocationRequest.create()

            // In this class the request is used only to describe the high-accuracy need to the
            // settings check below.
            locationRequest.interval = (1).toLong()
            locationRequest.fastestInterval = 1
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            val builder1 = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            builder1.setAlwaysShow(true)

            // If the check needs the user to act, a system dialog is shown with request code 199.
            // It is started from the activity, so its result goes there and not to
            // onActivityResult here. A success or a setting that cannot be changed does nothing.
            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder1.build())
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(result: LocationSettingsResult) {
                    val status = result.status
                    when (status.statusCode) {
                        LocationSettingsStatusCodes.SUCCESS -> {
                        }
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(MainActivity.context as Activity?, 199)
                            } catch (e: IntentSender.SendIntentException) {
                                // Ignore the error.
                            }

                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        }
                    }
                }
            })
        }
    }


    /**
     * Reads the ALLOW_MOCK_LOCATION secure setting. Only "0" counts as off; any other string shows
     * a toast and returns true. This gates both the platform listener's fixes and every upload.
     */
    fun isMockSettingsON(context: Context): Boolean {
        // returns true if mock location enabled, false if not enabled.
        if (Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))
            return false
        else {
            Toast.makeText(context, "Disable Mock location from phone's Settings > Developer options", Toast.LENGTH_LONG).show()
            return true
        }
    }


    fun checkPermission(permission: String, context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests through the fragment, so the result arrives in this fragment's
     * onRequestPermissionsResult. A toast is shown before each request.
     */
    fun requestPermission(Permission: String, requestCode: Int, activity: Activity) {
        Toast.makeText(MainActivity.context, "Accept permission", Toast.LENGTH_LONG).show()
        requestPermissions(arrayOf(Permission), requestCode)

    }

    /**
     * For code 90, a grant starts both location paths. For every code, a denial issues the same
     * request again. For the camera and storage codes a grant does nothing further, so openCamera
     * has to be called again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            90 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocationData()
                turnOn()
            } else {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 90, MainActivity.context as Activity)
            }
            121 -> if (!(grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                requestPermission(Manifest.permission.CAMERA, 121, MainActivity.mainActivity)
            }
            123 -> if (!(grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 123, MainActivity.mainActivity)
            }
            122 -> if (!(grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, MainActivity.mainActivity)
            }
        }
    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    override fun onConnectionSuspended(cause: Int) {}

    /**
     * Registers one platform listener, preferring the network provider and falling back to GPS,
     * with a 5 ms minimum time and a 1 m minimum distance. If neither provider is enabled, the
     * listener is kept but not registered, so later calls do nothing until onPause clears it.
     */
    private fun fetchLocationData() {
        // The listener is created and registered once. Later calls do nothing until onPause
        // removes it, or while permission is missing and nothing was registered.
        if (locationListener == null) {
            locationListener = object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Fixes flagged as coming from a mock provider are dropped on API 18 and
                    // above, where the flag exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider)
                        return
                    // Fixes are also dropped while the mock setting is on, with a toast each time.
                    if (isMockSettingsON(MainActivity.context)) return
                    latitude = location.latitude
                    longitude = location.longitude
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.context)
                }

                override fun onStatusChanged(s: String, i: Int, bundle: Bundle?) {}

                override fun onProviderEnabled(s: String) {}

                override fun onProviderDisabled(s: String) {}
            }

            if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Nothing is registered yet, so the call after the grant builds and registers it.
                locationListener = null
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 90, MainActivity.context as Activity)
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
     * Stores the distance from the given point to the held fix in kilometres as text. For example,
     * 350 m becomes "0.35".
     */
    fun claculateDistance(lat: Double, lng: Double) {
        val startPoint = Location("point A")
        startPoint.latitude = lat
        startPoint.longitude = lng

        val endPoint1 = Location("point B")
        endPoint1.latitude = latitude
        endPoint1.longitude = longitude
        distance = "" + (startPoint.distanceTo(endPoint1)) / 1000
    }

    /**
     * Tries the platform Geocoder first and joins the first three lines of the first match with no
     * separator. If there is no match or the lookup fails, it falls back to the geocoding web
     * service.
     */
    fun getLocationAddress(lat: Double, lng: Double) {
        var list: MutableList<Address>? = null
        val geocoder = Geocoder(MainActivity.context, Locale.getDefault())
        try {
            list = geocoder.getFromLocation(lat, lng, 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (list != null && list.size > 0) {
            val address = list[0]
            addressText = address.getAddressLine(0) + address.getAddressLine(1) + address.getAddressLine(2)
        } else {
            // This request finishes on its own callback, so the join in checkLocationValidity does
            // not wait for it. addressText may therefore still hold an older value when the body
            // is built.
            HitRequest.forGetRequestOnly("https://maps.googleapis.com/maps/api/geocode/json?latlng=$lat,$lng&key=YOUR_GOOGLE_MAPS_API_KEY", object : HitRequestCallBack {
                override fun onResponse(response: String) {
                    try {
                        val json = JSONObject(response)
                        // Only an "OK" status is used, and the address is taken from the second
                        // result. A reply with fewer than two results throws JSONException at the
                        // index, which is caught and leaves addressText unchanged.
                        if (json.get("status") == "OK") {
                            addressText = (JSONArray(json.get("results").toString())[1] as JSONObject).get("formatted_address") as String
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(request: Request, e: IOException) {
                }
            })
        }
    }

    /**
     * Returns true only when the store's coordinates parse and lie within one kilometre of the
     * held fix. For example, 800 m gives 0.8 and passes, while 1.2 km fails. On a pass it fills
     * the address and distance before returning. Unparsable coordinates show a snackbar and return
     * false.
     */
    private fun checkLocationValidity(lat: String, log: String): Boolean {
        var startPoint = Location("point A")
        try {
            startPoint.latitude = lat.toDouble()
            startPoint.longitude = log.toDouble()
        } catch (e: Exception) {
            UtilityMethods.ShowSnackBarNotification("Correct this dealer's location from panel")
            return false
        }

        val endPoint1 = Location("point B")
        endPoint1.latitude = latitude
        endPoint1.longitude = longitude
        val distance = (startPoint.distanceTo(endPoint1)) / 1000
        if (distance <= 1f) {
            // Geocoder.getFromLocation blocks, so the address and distance are filled on a
            // separate thread. The upload that follows a true result sends both, so this waits
            // for the thread.
            val finalAddress = object : Thread() {
                override fun run() {
                    getLocationAddress(lat.toDouble(), log.toDouble())
                    claculateDistance(lat.toDouble(), log.toDouble())
                }
            }
            finalAddress.start()
            finalAddress.join()

        } else {
            return false
        }
        return true
    }

    /**
     * With no fix held, it only asks the user to wait. Otherwise it runs the distance check and
     * uploads when the check passes.
     */
    private fun checkingValidity(lat: String, log: String, todayDate: String?, key8: String?) {
        if (latitude == 0.0) {
            Toast.makeText(MainActivity.context, "Wait fetching location", Toast.LENGTH_LONG).show()
            validity = false
        }
        else{
            if(!checkLocationValidity(lat, log)){
                Toast.makeText(MainActivity.context, "You are not at dealer's location", Toast.LENGTH_LONG).show();
                validity = false

            }else { validity = true }
            if (validity) {
                webServiceCall(pathOfPic, "");
            }
        }
    }

    /**
     * Disconnects the Play services client. The field keeps the disconnected client.
     */
    override fun onDetach() {
        super.onDetach()
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }
    }

    /**
     * Returns 0 when there is no camera, 1 as soon as a front-facing one is found, and 2 when
     * there are cameras but none faces front.
     */
    private fun isFrontCameraExists(): Byte {
        if (Camera.getNumberOfCameras() == 0)
            return 0
        for (i in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return 1
        }
        return 2
    }

    /**
     * Handles only the camera result (code 12) with RESULT_OK. The returned thumbnail is saved to
     * a private file, that path replaces pathOfPic, and the visit is uploaded with it. Any
     * failure, including missing extras, shows a toast and nothing is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // pathOfPic is non-null only after createImageFile succeeded before the camera
                    // launch.
                    if (pathOfPic != null) {
                        val photo = data!!.extras!!.get("data") as Bitmap
                        val f = bitmapToFile(photo)
                        pathOfPic = f.absolutePath
                        webServiceCall(pathOfPic, "")
                    }
                } catch (ex: Exception) {
                    Toast.makeText(MainActivity.context, "Silicompressor error", Toast.LENGTH_LONG).show()
                }
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG with a random UUID name into the app-private
     * directory that getDir creates (named with an "app_" prefix). A write error is printed and
     * the file is still returned, possibly empty.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        // Get the context wrapper instance
        val wrapper = ContextWrapper(activity)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")
        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        Uri.parse(file.absolutePath)
        // Return the saved bitmap file
        return file
    }
    /**
     * Uploads a visit record with the held fix, distance, address and optional picture. A server
     * "1" opens StoreVisitFragment with the returned activity flags; "0" or "2" shows the server
     * message. The upload is skipped entirely while the mock setting is on or when the five-minute
     * window has expired.
     */
    fun webServiceCall(fileName: String?, status: String) {
        if(isMockSettingsON(MainActivity.context))
            return
        val current = Calendar.getInstance()
        // The window is measured from initialTime, not from when the fix arrived. For example, a
        // tap six minutes after the fragment was created gives 360000 ms, which is more than
        // 300000 ms.
        val diff: Long = current.getTimeInMillis() - initialTime.getTimeInMillis()
        // location older than five minutes is discarded
        if (diff > 300000L) {
            // Clearing the fix and restarting the window means this tap uploads nothing. The user
            // must wait for a new fix and tap again.
            initialTime = current
            latitude = 0.0
            longitude = 0.0
            return
        }
        try {
            body = JSONObject()
            body!!.put("rso_code", PreferenceConfigration.getPreference("uniquecode"))
            body!!.put("retailer_id", storeId)
            // Every caller in this class passes an empty status.
            body!!.put("status", status)
            body!!.put("longitudee", longitude)
            body!!.put("latitudee", latitude)
            // distance and addressText are written by the thread started in checkLocationValidity,
            // which waits for it. This field holds whatever they contain when the body is built.
            body!!.put("devi", "" + distance + " / " + addressText)
            body!!.put("token", UtilityMethods.tokenValue())
            body!!.put("device", "device")
            body!!.put("unique_tran_id", transactionId)
            // The logged copy has the token removed, so only the sent body carries it.
            val logged = JSONObject(body.toString())
            logged.remove("token")
            Log.e("beatt", logged.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The JSON goes in the "all_data" part and the picture in the "file" part. fileName may be
        // null when no picture was taken.
        HitRequest.forJsonAndFile("all_data", "file", "https://loyalty.example/api/rso/beat_plan_pjp.php", body.toString(), fileName, object : HitRequestCallBack {
            override fun onFailure(request: Request, e: IOException) {
                try {
                    // A failure shows a retry toast only while this fragment still has a view.
                    if (view != null) {
                        (MainActivity.context as MainActivity).runOnUiThread(object : Runnable {
                            override fun run() {
                                try {
                                    if (MainActivity.context != null) {
                                        Toast.makeText(MainActivity.context, "Please try again", Toast.LENGTH_SHORT).show()
                                    }
                                } catch (exception: Exception) {
                                }
                            }
                        })
                    }
                } catch (ex: Exception) {
                }
            }

            override fun onResponse(response: String) {
                var message = ""
                var status = -1
                Log.e("beattresponse", response)
                try {
                    val `object` = JSONObject(response)
                    val statusString = `object`.getString("status")
                    message = `object`.getString("data")
                    // The server's "1" is mapped to 2 (open the visit screen), "2" to 1 and "0" to
                    // 0 (both show the message), and anything else to -1, which does nothing. A
                    // missing status or data key throws and is caught below, so nothing is shown.
                    status = when (statusString) {
                        "0" -> 0
                        "1" -> 2
                        "2" -> 1
                        else -> -1
                    }
                    when (status) {
                        0 -> {
                            (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                override fun run() {
                                    UtilityMethods.ShowSnackBarNotification(message)
                                }
                            })
                        }
                        1 -> {
                            (MainActivity.context as MainActivity).runOnUiThread(object : Runnable {
                                override fun run() {
                                    UtilityMethods.ShowSnackBarNotification(message)
                                }
                            })
                        }
                        2 -> {
                            val f = StoreVisitFragment()
                            val b = Bundle()
                            b.putString("s2", storeId)
                            b.putString("s3", storeName)
                            // The flags are read in one try block, so the first missing key stops
                            // the rest. For example, a missing merchandise_status leaves "me",
                            // "mom", "s4", "val", "unique_tran_id" and "action" unset, while "s2",
                            // "s3", "ui" and "ol" are kept.
                            try {
                                b.putString("ui", `object`.getString("update_inventory_status"))
                                b.putString("ol", `object`.getString("order_logging_status"))
                                b.putString("me", `object`.getString("merchandise_status"))
                                b.putString("mom", `object`.getString("mom_status"))
                                b.putString("s4", `object`.getString("beatplan_id"))
                                b.putString("val", `object`.getString("value_transfer_activity"))
                                b.putString("unique_tran_id", transactionId)
                                b.putString("action", "beatlist")
                            } catch (ex: JSONException) {
                                ex.printStackTrace()
                            }

                            // The fragment is built on the network callback thread; only the
                            // snackbar and the fragment replacement are posted to the UI thread.
                            f.arguments = b
                            (MainActivity.context as MainActivity).runOnUiThread(object : Runnable {
                                override fun run() {
                                    UtilityMethods.ShowSnackBarNotification("Thank you for visiting $storeName")
                                    (MainActivity.context as MainActivity).replaceFragment(f, true, "STORE_VISIT", "STORE_VISIT")
                                }
                            })
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }
        })
    }
}
