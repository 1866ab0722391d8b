/*
 * Collects a value-transfer submission, either for an existing store picked from a server-loaded
 * list or for a new retailer typed into a form, along with camera photos, and posts it as one
 * multipart request. onViewCreated binds the views, opens the camera and starts the network loads
 * for beat groups, states and stores; choosing a state then loads that state's cities. Selections
 * live in the selected_* strings, photos in the File fields, the picked store in datum_storelist
 * (set through the adapter callback) and the last device location in location_curent (refreshed in
 * onResume). Submit runs validation, then apiCreateStore, and a status "2" reply clears the form
 * and shows a success dialog.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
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
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.adapter.VTRStoreAdapter
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.model.CityModel
import com.ixdadex.triad.rsobaseomron.model.StateModel
import com.ixdadex.triad.rsobaseomron.model.storelistModel.Datum_storelist
import com.ixdadex.triad.rsobaseomron.model.storelistModel.StoreListModel
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.Commons
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods
import com.ixdadex.triad.rsobaseomron.utility.VTRStoreInterFace

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Locale
import java.util.UUID

import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

/**
 * Acts as the VTRStoreInterFace target handed to VTRStoreAdapter, so tapping a store row reaches
 * this fragment's callback.
 */
class VTRFragment : Fragment(), VTRStoreInterFace {
    lateinit var Submit_btn: Button
    lateinit var vtr_checkbox: CheckBox
    lateinit var store_classification_spinner: Spinner
    lateinit var state_spinner: Spinner
    lateinit var city_spinner: Spinner
    lateinit var group_spinner: Spinner
    lateinit var remark_tv: EditText
    lateinit var image1: ImageView
    lateinit var image2: ImageView
    lateinit var tv_rso_code: TextView
    lateinit var et_locality: EditText
    lateinit var et_pincode: EditText
    lateinit var et_market: EditText
    lateinit var contact_person_name: EditText
    lateinit var pan: EditText
    lateinit var gst_no: EditText
    lateinit var email: EditText
    lateinit var et_mobile: EditText
    lateinit var et_store_name: EditText
    lateinit var newRadio: RadioButton
    lateinit var existradiobtn: RadioButton
    lateinit var linearlayout_new_retailer: LinearLayout
    lateinit var linearlaout_existing: LinearLayout
    lateinit var mRecyclerView: RecyclerView
    /**
     * Request code for the camera permission prompt in cameraIntent; the location prompt in
     * GetLocation uses 200 instead.
     */
    var requestCode: Int = 220
    /**
     * The three camera request codes tell onActivityResult which slot a photo belongs to: 101 goes
     * to image1, 102 to image2 and 103 to the store photo.
     */
    var cameraiamge1: Int = 101
    var cameraiamge2: Int = 102
    var cameraiamge_storeImage: Int = 103
    /**
     * A null value means no photo has been taken for that slot; validation needs at least one of
     * the two VTR photos, and StoreImage only for new retailers.
     */
    var vtrImage1: File? = null
    var vtrImage2: File? = null
    var StoreImage: File? = null
    lateinit var store_image: TextView
    var vtrStoreAdapter: VTRStoreAdapter? = null
    /**
     * Each spinner list keeps a placeholder at index 0, so a spinner position is also the list
     * index, and position 0 means "nothing chosen".
     */
    var grouplist: ArrayList<String> = arrayListOf()
    var statelist: ArrayList<String> = arrayListOf()
    var citylist: ArrayList<String> = arrayListOf()
    /**
     * An empty string means no choice has been made, and validation tests these with isEmpty.
     */
    var selected_clasification: String = ""
    var selected_beatgroup: String = ""
    var selected_state: String = ""
    var selected_city: String = ""
    var citymodel: CityModel? = null
    var statemodel: StateModel? = null
    lateinit var searchLinearLayout: LinearLayout
    lateinit var search_tv: AppCompatEditText
    /**
     * Set when a store row is tapped and set back to null whenever the search text changes, so a
     * filtered list needs a fresh pick before an existing-store submit passes validation.
     */
    var datum_storelist: Datum_storelist? = null
    /**
     * Last known location from GetLocation; apiCreateStore sends it only when the user confirms
     * being at the store.
     */
    var location_curent: Location? = null
    public var atStore: Boolean = false
    /**
     * Resets the form after a successful submission; apiCreateStore calls it on the UI thread. It
     * dereferences vtrStoreAdapter with !!, so the store list must already have loaded. Besides
     * clearing fields and photos, it re-requests the beat group and state lists and rebuilds the
     * classification and city spinners.
     */
    fun dataclear() {
        vtrImage1 = null
        vtrImage2 = null
        StoreImage = null
        image1.setImageDrawable(
            ContextCompat.getDrawable(
                MainActivity.context!!, R.drawable.ic_add_icon
            )
        )
        image2.setImageDrawable(
            ContextCompat.getDrawable(
                MainActivity.context!!, R.drawable.ic_add_icon
            )
        );
        store_image.setText("")

        // the previous pick may lie outside a since filtered list
        if (vtrStoreAdapter!!.lastPosition < vtrStoreAdapter!!.mDisplayedValues.size) {
            // For example, with lastPosition 5 and only three rows left after filtering, the check
            // fails and no row is unchecked, so only an in-range row has ischecked cleared.
            var lastPicked = vtrStoreAdapter!!.mDisplayedValues.get(vtrStoreAdapter!!.lastPosition)
            lastPicked.ischecked = false
        }
        // Redraws the list so the row unchecked above loses its mark.
        vtrStoreAdapter!!.notifyDataSetChanged()

        et_store_name.setText("");
        gst_no.setText("");
        pan.setText("");
        contact_person_name.setText("");
        email.setText("");
        et_mobile.setText("");
        et_market.setText("");
        et_locality.setText("");
        et_pincode.setText("");
        remark_tv.setText("");
        getGroupList()
        classification_Spinner_Initilaization()
        getStateList()
        city_Spinner_Initilaization()
        // With the box cleared, the next new-retailer submission sends only_vtr as "no".
        vtr_checkbox.isChecked = false;
    }

    companion object {
        private const val TAG = "VTRFragment"
    }

    /**
     * Only inflates the layout; all view lookups and wiring happen in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_b_t_r, container, false)
    }

    /**
     * Binds every view first, because cameraIntent and the spinner builders below attach listeners
     * and adapters to these fields, and lateinit fields throw if they are read before assignment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Submit_btn = view.findViewById(R.id.Submit_btn)
        remark_tv = view.findViewById(R.id.remark_tv)
        vtr_checkbox = view.findViewById(R.id.vtr_checkbox)
        et_locality = view.findViewById(R.id.et_locality)
        et_pincode = view.findViewById(R.id.et_pincode)
        et_market = view.findViewById(R.id.et_market)
        contact_person_name = view.findViewById(R.id.et_name)
        pan = view.findViewById(R.id.et_pan)
        gst_no = view.findViewById(R.id.et_gst)
        email = view.findViewById(R.id.et_email)
        et_mobile = view.findViewById(R.id.et_mobile)
        et_store_name = view.findViewById(R.id.et_store_name)
        image1 = view.findViewById(R.id.image1)
        image2 = view.findViewById(R.id.image2)
        store_image = view.findViewById(R.id.store_image)
        search_tv = view.findViewById(R.id.search_tv)
        state_spinner = view.findViewById(R.id.state_spinner)
        searchLinearLayout = view.findViewById(R.id.searchLinearLayout)
        store_classification_spinner = view.findViewById(R.id.store_classification_spinner)
        group_spinner = view.findViewById(R.id.group_spinner)
        city_spinner = view.findViewById(R.id.city_spinner)
        tv_rso_code = view.findViewById(R.id.tv_rso_code)
        linearlayout_new_retailer = view.findViewById(R.id.linearlayout_new_retailer)
        linearlaout_existing = view.findViewById(R.id.linearlaout_existing)
        existradiobtn = view.findViewById(R.id.existradio)
        newRadio = view.findViewById(R.id.newRadio)
        // The header shows the stored "fname" preference and the "uniquecode" preference, and that
        // code is also the rso_code sent in every request here.
        tv_rso_code.text = "RSO - ${PreferenceConfigration.getPreference("fname")} (${PreferenceConfigration.getPreference(
            "uniquecode"
        )})"
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        val mLayoutManager = LinearLayoutManager(MainActivity.context, RecyclerView.VERTICAL, false)
        mRecyclerView.setLayoutManager(mLayoutManager)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        // Switches between the two modes: "existing" shows the store list and search box, while
        // any other checked id shows the new-retailer form. Both radio buttons are set explicitly
        // because validation and submit read existradiobtn and newRadio.
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (R.id.existradio == checkedId) {
                    existradiobtn.isChecked = true
                    newRadio.isChecked = false
                    linearlayout_new_retailer.visibility = View.GONE
                    linearlaout_existing.visibility = View.VISIBLE
                    searchLinearLayout.visibility = View.VISIBLE
                } else {
                    existradiobtn.isChecked = false
                    newRadio.isChecked = true
                    linearlayout_new_retailer.visibility = View.VISIBLE
                    linearlaout_existing.visibility = View.GONE
                    searchLinearLayout.visibility = View.GONE
                }
            }
        })
        // When the camera permission is already granted, this opens the camera for the first VTR
        // photo as soon as the screen appears.
        cameraIntent()
        getGroupList()
        classification_Spinner_Initilaization()
        getStateList()
        // vtrStoreAdapter stays null until this response arrives, which is why the search watcher
        // checks it for null.
        fetchStorelist()
        search_tv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each keystroke refilters the adapter and drops the previously picked store, since
            // its row may no longer be shown.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (vtrStoreAdapter != null && vtrStoreAdapter!!.getFilter() != null) {
                    vtrStoreAdapter!!.getFilter().filter(s.toString())
                    datum_storelist = null;
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // An existing store is submitted directly with atStore false, so no coordinates come from
        // the device. A new retailer first goes through the at-store question, whose answer
        // decides which coordinates are sent.
        Submit_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (validation()) {
                    if (existradiobtn.isChecked) {
                        apiCreateStore(false)
                    } else {
                        LocationConfirlDailong()
                    }
                }
            }

        })
    }

    /**
     * Refreshes location_curent each time the fragment resumes, so coordinates reflect the latest
     * fix before a submission. GetLocation declares IOException, which is caught here and only
     * printed.
     */
    override fun onResume() {
        super.onResume()
        try {
            GetLocation()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks whether the user is at the store: "yes" submits with atStore true, so the device
     * coordinates are used if known, and "no" submits with "0.000" coordinates. Touching outside
     * the dialog does not dismiss it.
     */
    fun LocationConfirlDailong() {
        var dialog = Dialog(
            ContextThemeWrapper(
                MainActivity.context!!,
                R.style.AppTheme
            )
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        var view1 =
            LayoutInflater.from(MainActivity.context).inflate(R.layout.my_dialog, null, false)
        var yes_btn = view1.findViewById<Button>(R.id.yes_btn)
        var no_btn = view1.findViewById<Button>(R.id.no_btn)
        yes_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                apiCreateStore(true)
            }

        })
        no_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                apiCreateStore(false)
            }

        })
        dialog.setContentView(view1)
        // The dialog is skipped when the host activity is finishing, because its window is being
        // torn down.
        if (!(MainActivity.context as Activity).isFinishing()) { //show dialog
            dialog.show()
        }
    }

    /**
     * Checks the rules in order and stops at the first failure, showing one toast or one field
     * error. Both modes need at least one VTR photo; existing mode also needs a picked store,
     * while every other rule applies only to new retailers. The mobile number is checked only for
     * length, so "98765" fails with "Enter valid Mobile No" and any 10-character text passes.
     * Email, GST, PAN, pincode and remarks are not checked.
     */
    fun validation(): Boolean {
        var valid = false
        valid = if (vtrImage1 == null && vtrImage2 == null) {
            Toast.makeText(MainActivity.context, "Please Select VTR Images", Toast.LENGTH_SHORT)
                .show()
            false
        } else if (existradiobtn.isChecked && datum_storelist == null) {
            Toast.makeText(MainActivity.context, "Please Select Store", Toast.LENGTH_SHORT).show()
            false
        } else if (newRadio.isChecked && et_store_name.text.toString().isEmpty()) {
            et_store_name.error = "Enter Store Name"
            et_store_name.requestFocus()
            false
        } else if (newRadio.isChecked && selected_clasification.isEmpty()) {
            Toast.makeText(
                MainActivity.context,
                "Please Select Clasification",
                Toast.LENGTH_SHORT
            ).show()
            false
        } else if (newRadio.isChecked && StoreImage == null) {
            Toast.makeText(
                MainActivity.context,
                "Please Select Store Image",
                Toast.LENGTH_SHORT
            ).show()
            false
        } else if (newRadio.isChecked && selected_beatgroup.isEmpty()) {
            Toast.makeText(MainActivity.context, "Please Select beat group", Toast.LENGTH_SHORT)
                .show()
            false
        } else if (newRadio.isChecked && contact_person_name.text.toString().isEmpty()) {
            contact_person_name.error = "Enter Contact Person Name"
            contact_person_name.requestFocus()
            false
        } else if (newRadio.isChecked && et_mobile.text.toString().isEmpty()) {
            et_mobile.error = "Enter Mobile No"
            et_mobile.requestFocus()
            false
        } else if (newRadio.isChecked && et_mobile.text.toString().length != 10) {
            et_mobile.error = "Enter valid Mobile No"
            et_mobile.requestFocus()
            false
        } else if (newRadio.isChecked && et_market.text.toString().isEmpty()) {
            et_market.error = "Enter Address"
            et_market.requestFocus()
            false
        } else if (newRadio.isChecked && et_locality.text.toString().isEmpty()) {
            et_locality.error = "Enter locality / Landmark"
            et_locality.requestFocus()
            false
        } else if (newRadio.isChecked && selected_state.isEmpty()) {
            Toast.makeText(MainActivity.context, "Please Select State", Toast.LENGTH_SHORT).show()
            false
        } else if (newRadio.isChecked && selected_city.isEmpty()) {
            Toast.makeText(MainActivity.context, "Please Select city", Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
        return valid
    }

    /**
     * If the camera permission is denied, it asks for it with code 220 and does not open the
     * camera; otherwise it opens capture for slot 1 right away. The click listeners are attached
     * in both cases, and each tap opens capture with that slot's request code. No output file is
     * given, so the camera returns only a thumbnail bitmap in the "data" extra.
     */
    fun cameraIntent() {
        if (ContextCompat.checkSelfPermission(
                MainActivity.context!!, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                MainActivity.context!! as Activity,
                arrayOf<String>(Manifest.permission.CAMERA),
                requestCode
            )
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, cameraiamge1)
        }
        store_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, cameraiamge_storeImage)
            }
        })
        image2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, cameraiamge2)
            }
        })
        image1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, cameraiamge1)
            }

        })
    }

    /**
     * Builds the fixed classification list with a placeholder at index 0, so choosing "B"
     * (position 2) stores "B" and position 0 clears the choice.
     */
    fun classification_Spinner_Initilaization() {
        val store_classification_types: ArrayList<String> = arrayListOf()
        store_classification_types.add("Select store classification")
        store_classification_types.add("A")
        store_classification_types.add("B")
        store_classification_types.add("C")
        store_classification_types.add("S")
        store_classification_types.add("Apollo")
        var adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(
                MainActivity.context!!,
                R.layout.spinner_item,
                store_classification_types
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        store_classification_spinner.setAdapter(adapter)
        store_classification_spinner.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    selected_clasification = ""

                } else {
                    selected_clasification = store_classification_types.get(position)

                }
                Log.d(TAG, "onItemSelected: ")

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }

    /**
     * Wraps statelist as it stands when called, so getStateList calls it again once the list has
     * been refilled.
     */
    fun state_Spinner_Initilaization() {

        var adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(
                MainActivity.context!!,
                R.layout.spinner_item,
                statelist
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        state_spinner.setAdapter(adapter)
        state_spinner.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 clears the state and empties citylist. Any other position stores that
                // state name and requests its cities, which rebuilds the city spinner when they
                // arrive.
                if (position == 0) {
                    selected_state = ""
                    citylist.clear()
                } else {
                    selected_state = statelist.get(position)
                    getCityList(statelist.get(position))
                }
                Log.d(TAG, "onItemSelected: ")

            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }

    /**
     * Wraps citylist, whose index 0 is the "Select city" placeholder, so position 0 leaves
     * selected_city empty.
     */
    fun city_Spinner_Initilaization() {
        var adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(
                MainActivity.context!!,
                R.layout.spinner_item,
                citylist
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        city_spinner.setAdapter(adapter)
        city_spinner.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    selected_city = ""
                } else {
                    selected_city = citylist.get(position)
                }
                Log.d(TAG, "onItemSelected: ")

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }

    /**
     * Called only after a status "1" group response has refilled grouplist, so its positions line
     * up with that list.
     */
    fun StoreGroup_spinner() {
        var adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(
                MainActivity.context!!,
                R.layout.spinner_item,
                grouplist
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        group_spinner.setAdapter(adapter)
        group_spinner.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    selected_beatgroup = ""
                } else {
                    selected_beatgroup = grouplist.get(position)
                }
                Log.d(TAG, "onItemSelected: ")

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }

    /**
     * Routes the returned thumbnail by request code: the two VTR slots show the bitmap and keep
     * its file, while the store photo keeps a file and shows a file name as text. A cancelled
     * capture fails the RESULT_OK check and leaves the earlier photo in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == cameraiamge1) {
            var uri = data!!.toURI()
            var bitmapValue = data.extras!!.get("data") as Bitmap
            image1.setImageBitmap(bitmapValue)
            vtrImage1 = bitmapToFile(bitmapValue)
        }
        if (resultCode == RESULT_OK && requestCode == cameraiamge2) {
            var uri = data!!.toURI()
            var bitmapValue = data.extras!!.get("data") as Bitmap
            image2.setImageBitmap(bitmapValue)
            vtrImage2 = bitmapToFile(bitmapValue)
        }
        if (resultCode == RESULT_OK && requestCode == cameraiamge_storeImage) {
            var uri = data!!.toURI()
            var bitmapValue = data.extras!!.get("data") as Bitmap
            StoreImage = bitmapToFile(bitmapValue)
            store_image.text = bitmapToFile(bitmapValue).name
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the app-private "Images" directory, under a
     * random UUID name, so each call creates a new file. An IOException is only printed, and the
     * File is returned anyway.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        //create a file to write bitmap data
        var file: File? = null
        val wrapper = ContextWrapper(MainActivity.context)
        file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) { // Catch the exception
            e.printStackTrace()
        }
        val u = Uri.parse(file.absolutePath)
        return file
    }

    /**
     * Posts rso_code, device and token, and handles the reply on the main looper. An empty reply
     * shows a toast, and a network failure is ignored. grouplist is cleared before the status
     * check, so any status other than "1" leaves it empty.
     */
    private fun getGroupList() {
        var jsonObject = JSONObject()
        var body = ""
        try {
            jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"))
            jsonObject.put("device", PreferenceConfigration.getPreference("device"))
            jsonObject.put("token", UtilityMethods.tokenValue())
            body = jsonObject.toString()
        } catch (e: Exception) {
        }
        HitRequest.forJsonOnly(
            "https://backend.example/api/rso/group_list_pjp.php",
            "$body",
            object : HitRequestCallBack {
                override fun onFailure(request: Request?, e: IOException?) {
                }

                override fun onResponse(response: String?) {
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            if (response == null || response.isEmpty()) {

                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        Toast.makeText(
                                            MainActivity.context,
                                            "Error in submission",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                            } else {
                                try {
                                    grouplist.clear()
                                    val obj = JSONObject(response)
                                    val status = obj.getString("status")
                                    val message = obj.getString("message")
                                    // Status "1" rebuilds the list, "-1" shows the server message
                                    // in a dialog through UtilityMethods.requestDialog, and "0"
                                    // and "2" do nothing.
                                    if (status.equals("0")) {

                                        (MainActivity.context as Activity).runOnUiThread(object :
                                            Runnable {
                                            override fun run() {

                                            }
                                        })
                                    } else if (status.equals("-1")) {
                                        val restartAppMsg = obj.getString("message")
                                        (MainActivity.context as Activity).runOnUiThread(object :
                                            Runnable {
                                            override fun run() {
                                                if (restartAppMsg.equals(
                                                    restartAppMsg,
                                                    ignoreCase = true
                                                )) UtilityMethods.requestDialog(restartAppMsg)
                                            }
                                        })
                                    } else if (status.equals("2")) {
                                        (MainActivity.context as Activity).runOnUiThread(object :
                                            Runnable {
                                            override fun run() {

                                            }
                                        })
                                    } else if (status.equals("1")) {
                                        // For example, a data array of ["North","South"] becomes
                                        // ["Select Beat Group","North","South"], and spinner
                                        // position 1 then selects "North".
                                        grouplist.clear();
                                        grouplist.add("Select Beat Group");
                                        var tempArray = obj.getJSONArray("data")
                                        for (i in 0 until tempArray.length()) {
                                            grouplist.add(tempArray.getString(i))
                                        }

                                        StoreGroup_spinner()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                }
            })
    }


    /**
     * Sends {"state": stateTxt} and parses the reply with Gson into CityModel. The list is cleared
     * and given its placeholder before the null check, so a reply that parses to null leaves only
     * "Select city" in it, without rebuilding the spinner. Network failures are ignored.
     */
    fun getCityList(stateTxt: String) {
        var jsonObject: JSONStringer? = null
        try {
            jsonObject = JSONStringer().`object`()
                .key("state")
                .value(stateTxt)
                .endObject()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // If building the JSON failed, no request is sent.
        if (jsonObject == null) {
            return
        }

        HitRequest.forJsonOnly(
            "https://backend.example/api/rso/city_list.php",
            jsonObject.toString(), object : HitRequestCallBack {
                override fun onResponse(response: String?) {
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            try {
                                citylist.clear();
                                var gson: Gson = Gson();
                                // The city names come from each data entry's city field, in the
                                // order the server sends them, after the placeholder.
                                val type: Type = object : TypeToken<CityModel>() {}.type
                                citymodel = gson.fromJson(response, type)
                                citylist.add("Select city")
                                if (citymodel != null) {
                                    for (i in 0 until citymodel!!.data.size) {
                                        citylist.add(citymodel!!.data.get(i).city)
                                    }
                                    city_Spinner_Initilaization()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }

                override fun onFailure(request: Request?, e: IOException?) {
                }
            })
    }

    /**
     * Issues a GET with no body, parses the reply as StateModel and fills statelist behind the
     * "Select state" placeholder. The spinner is rebuilt even when parsing yields null, so the
     * user then sees only the placeholder. A parse exception is printed and skips the rebuild.
     */
    private fun getStateList() {
        HitRequest.forGetRequestOnly(
            "https://backend.example/api/rso/city_list.php",
            object : HitRequestCallBack {
                override fun onResponse(response: String?) {
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            try {
                                var gson: Gson = Gson();
                                val type: Type = object : TypeToken<StateModel>() {}.type
                                statemodel = gson.fromJson(response, type)
                                statelist.clear()
                                statelist.add("Select state")
                                if (statemodel != null) {
                                    for (i in 0 until statemodel!!.data.size) {
                                        statelist.add(statemodel!!.data.get(i).state)
                                    }
                                }
                                state_Spinner_Initilaization()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }

                override fun onFailure(request: Request?, e: IOException?) {
                }
            })
    }

    /**
     * Shows the progress dialog, then posts rso_code, token and device. A failure dismisses the
     * dialog on the UI thread. A response dismisses it and builds a new VTRStoreAdapter with this
     * fragment as its callback target.
     */
    private fun fetchStorelist() {
        Commons.showProgressDialog(MainActivity.context)
        var jsonObject: JSONStringer? = null
        try {
            jsonObject = JSONStringer().`object`()
                .key("rso_code")
                .value(PreferenceConfigration.getPreference("uniquecode"))
                .key("token")
                .value(UtilityMethods.tokenValue())
                .key("device")
                .value(PreferenceConfigration.getPreference("device"))
                .endObject()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If the builder threw, no request is sent.
        if (jsonObject == null) {
            return
        }
        HitRequest.forJsonOnly(
            "https://backend.example/api/rso/store_list.php",
            jsonObject.toString(), object : HitRequestCallBack {
                override fun onFailure(request: Request?, e: IOException?) {
                    (MainActivity.context as Activity).runOnUiThread(object :
                        Runnable {
                        override fun run() {
                            Commons.dismissProgressDialog();
                        }
                    })

                }

                override fun onResponse(response: String?) {
                    Commons.dismissProgressDialog()
                    (MainActivity.context as Activity).runOnUiThread(object :
                        Runnable {
                        override fun run() {
                            try {
                                Log.e("storelistresttt", ">" + response)
                                var gson: Gson = Gson();
                                val type: Type = object : TypeToken<StoreListModel>() {}.type
                                // Any parse or adapter error is swallowed without a message, which
                                // leaves vtrStoreAdapter as it was, null on first load.
                                var storeListModel: StoreListModel = gson.fromJson(response, type)
                                vtrStoreAdapter = VTRStoreAdapter(
                                    MainActivity.context,
                                    storeListModel.data,
                                    this@VTRFragment
                                )
                                mRecyclerView.setAdapter(vtrStoreAdapter)
                            } catch (e: Exception) {

                            }
                        }
                    })
                }
            })
    }

    /**
     * Builds the JSON body and sends it under the "all_data" part, together with the three photo
     * files. Existing mode copies every store field from datum_storelist and sends blank
     * store_name, remarks, beat_group and only_vtr, so typed remarks are not sent in that mode.
     * New-retailer mode reads the form fields and the selected_* values. The atStore parameter
     * shadows the field of the same name, so only the argument counts here.
     */
    private fun apiCreateStore(atStore: Boolean) {

        Commons.showProgressDialog(MainActivity.context)

        val jsonObject = JSONObject()
        var body = ""
        try {
            jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"))
            jsonObject.put("device", PreferenceConfigration.getPreference("device"))
            jsonObject.put("token", UtilityMethods.tokenValue())
            if (existradiobtn.isChecked) {
                jsonObject.put("remarks", "")
                // datum_storelist is dereferenced with !!, which relies on validation having
                // rejected an existing-store submit without a picked store.
                jsonObject.put("retailer_id", datum_storelist!!.storeId)
                jsonObject.put("store_name", "")
                jsonObject.put("mobile", datum_storelist!!.mobile)
                jsonObject.put("email", datum_storelist!!.email)
                jsonObject.put("gst_no", datum_storelist!!.gst)
                jsonObject.put("pan", datum_storelist!!.pan)
                jsonObject.put("contact_person_name", datum_storelist!!.retailerName)
                jsonObject.put("shop_classification", datum_storelist!!.shopClassification)
                jsonObject.put("zone", datum_storelist!!.zone)
                jsonObject.put("city", datum_storelist!!.city)
                jsonObject.put("state", datum_storelist!!.state)
                jsonObject.put("address", datum_storelist!!.address)
                jsonObject.put("pincode", datum_storelist!!.pincode)
                jsonObject.put("locality", datum_storelist!!.locality)
                jsonObject.put("latitude", datum_storelist!!.latitude)
                jsonObject.put("longitude", datum_storelist!!.longitude)
                jsonObject.put("beat_group", "")
                jsonObject.put("only_vtr", "")
            } else {
                jsonObject.put("remarks", remark_tv.text.toString())
                jsonObject.put("retailer_id", "")
                jsonObject.put("store_name", et_store_name.text.toString())
                jsonObject.put("mobile", et_mobile.text.toString())
                jsonObject.put("email", email.text.toString())
                jsonObject.put("gst_no", gst_no.text.toString())
                jsonObject.put("pan", pan.text.toString())
                jsonObject.put("contact_person_name", contact_person_name.text.toString())
                jsonObject.put("shop_classification", selected_clasification)
                jsonObject.put("zone", "")
                jsonObject.put("city", selected_city)
                jsonObject.put("state", selected_state)
                jsonObject.put("address", et_market.text.toString())
                jsonObject.put("pincode", et_pincode.text.toString())
                jsonObject.put("locality", et_locality.text.toString())
                // Real coordinates are sent only when the user answered "yes" and a location is
                // known. Otherwise, for example after "no" or before any fix, both are sent as
                // "0.000".
                if (atStore && location_curent != null) {
                    jsonObject.put("latitude", location_curent!!.latitude.toString())
                    jsonObject.put("longitude", location_curent!!.longitude.toString())
                } else {
                    jsonObject.put("latitude", "0.000")
                    jsonObject.put("longitude", "0.000")
                }
                jsonObject.put("beat_group", selected_beatgroup)
                if (vtr_checkbox.isChecked) {
                    jsonObject.put("only_vtr", "yes")
                } else {
                    jsonObject.put("only_vtr", "no")
                }
            }
            body = jsonObject.toString()
        } catch (e: Exception) {
        }
        Log.e("\n\nvtrlog", "https://backend.example/api/rso/value_transfer_activity_new.php")
        HitRequest.forJsonAndFilevtr("all_data",
            "https://backend.example/api/rso/value_transfer_activity_new.php",
            "$body", vtrImage1, vtrImage2, StoreImage, object : HitRequestCallBack {
                override fun onFailure(request: Request?, e: IOException?) {
                    (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                        override fun run() {
                            Commons.dismissProgressDialog()
                            Toast.makeText(
                                MainActivity.context,
                                "Error in submission",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                }

                override fun onResponse(response: String?) {
                    Commons.dismissProgressDialog()
                    Log.e("\n\nvtrlog", response)

                    if (response == null || response.isEmpty()) {
                        (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                Commons.dismissProgressDialog()
                                Toast.makeText(
                                    MainActivity.context,
                                    "Error in submission",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                    } else {
                        try {
                            val obj = JSONObject(response)
                            val status = obj.getString("status")
                            val message = obj.getString("message")
                            // Status "0" shows the server message as a snackbar, "-1" shows it in
                            // a dialog, and "2" clears the form and shows the success dialog.
                            // Other statuses get no feedback.
                            if (status.equals("0")) {
                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        UtilityMethods.ShowSnackBarNotification(message)
                                    }
                                })
                            } else if (status.equals("-1")) {
                                val restartAppMsg = obj.getString("message")
                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        if (restartAppMsg.equals(restartAppMsg, ignoreCase = true)) UtilityMethods.requestDialog(restartAppMsg)
                                    }
                                })
                            } else if (status.equals("2")) {
                                val tempArray = obj.getString("data")
                                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                    override fun run() {
                                        try {
                                            dataclear()
                                            SuccessMassage()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                    }
                                })
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * Shows the success dialog, which touching outside cannot dismiss. Its yes button starts a
     * fresh MainActivity and calls finishAffinity on the host activity, which finishes that
     * activity and the ones below it in the task.
     */
    fun SuccessMassage() {
        var dialog = Dialog(
            ContextThemeWrapper(
                MainActivity.context!!,
                R.style.AppTheme
            )
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        var view1 =
            LayoutInflater.from(MainActivity.context).inflate(R.layout.my_successmassage, null, false)
        var yes_btn = view1.findViewById<Button>(R.id.yes_btn)
        var no_btn = view1.findViewById<Button>(R.id.no_btn)
        yes_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                MainActivity.context!!.startActivity(
                    Intent(
                        MainActivity.context,
                        MainActivity::class.java
                    )
                )
                // activity is dereferenced with !!, so this throws if the fragment is no longer
                // attached when the button is pressed.
                activity!!.finishAffinity()
            }

        })
        dialog.setContentView(view1)
        if (!(MainActivity.context as Activity).isFinishing()) { //show dialog
            dialog.show()
        }
    }

    /**
     * Called by VTRStoreAdapter with the tapped row; validation and the existing-store branch of
     * apiCreateStore read the stored value.
     */
    override fun callback(datum_storelist: Datum_storelist) {
        this.datum_storelist = datum_storelist
    }

    /**
     * Needs both coarse and fine location permissions; if either is missing, it asks for both with
     * code 200 and returns without a location, so none is set until a later onResume succeeds. A
     * null last location leaves location_curent unchanged, and a failure shows the exception
     * message as a toast.
     */
    @Throws(IOException::class)
    fun GetLocation() {
        if (ActivityCompat.checkSelfPermission(
                MainActivity.context!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                MainActivity.context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            var fusedLocationClient: FusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(MainActivity.context!!)
            fusedLocationClient.lastLocation.addOnSuccessListener(
                MainActivity.context as Activity,
                object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            location_curent = location
                            // The reverse geocode asks for at most one address and only writes it
                            // to the log; nothing from it is sent to the server.
                            var geocoder = Geocoder(MainActivity.context, Locale.getDefault())
                            try {
                                var address = geocoder.getFromLocation(
                                    location.latitude,
                                    location.longitude,
                                    1
                                )

                                if (!address.isNullOrEmpty()) {
                                    Log.d(
                                        TAG,
                                        "GetLocation: address " + address.get(0)
                                            .getAddressLine(0) + " city " + address.get(0)
                                            .locality + " state " + address.get(0)
                                            .adminArea + " country " + address.get(0)
                                            .countryName + " postalCode " + address.get(0)
                                            .postalCode + " knownName " + address.get(0)
                                            .featureName
                                    )
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    }
                }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Toast.makeText(
                        MainActivity.context,
                        exception.localizedMessage + "",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            ActivityCompat.requestPermissions(
                MainActivity.context as Activity, arrayOf<String>(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 200
            )
        }
    }
}
