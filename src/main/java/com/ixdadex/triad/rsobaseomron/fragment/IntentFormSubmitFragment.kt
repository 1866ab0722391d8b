/*
 * Shows the items of an order, lets the user pick a distributor or AD as the supplier, attaches an
 * optional proof image, and posts the order as JSON plus a file to a server. onCreate copies the
 * store, transaction, scheme and action values from the fragment arguments into fields.
 * onCreateView builds the screen once, fills both supplier name lists from MainActivity and adds
 * one row per map in IntentFormFragment.hashMaps while summing total. onActivityResult sets
 * pathOfPic from either the gallery request (code 11) or the camera request (code 312).
 * indentFormRequest then reads that path, the same hashMaps and the spinner position, and the
 * server callbacks restore the Submit button on the UI thread.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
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
import java.util.UUID
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class IntentFormSubmitFragment : Fragment() {
    /**
     * Cached root view: onCreateView inflates and wires everything only while this is null, so a
     * later call returns the same view with its rows and total already in place instead of adding
     * them again.
     */
    private var mView: View? = null
    private lateinit var mList: LinearLayout
    /**
     * Item rows of the order. Each map is one product row, read by key in onCreateView and again
     * in indentFormRequest.
     */
    private var maps: ArrayList<HashMap<String, String>> = ArrayList()
    var poNumber: String? = null
    var sku: String? = null
    var remarks: String? = null
    lateinit var attachment: TextView
    /**
     * Path of the chosen or captured proof image. It stays empty until onActivityResult sets it,
     * and indentFormRequest passes it unchanged to HitRequest.
     */
    var pathOfPic: String? = ""
    var contact: String? = null
    var address: String? = null
    lateinit var purchase_order_no_et: EditText
    lateinit var mRetailerPNo: TextView
    lateinit var scheme_idd: TextView
    lateinit var mRetailerPValue: TextView
    /**
     * Running sum of the k4 values of the rows that addMoreRequest added successfully; shown as
     * the purchased value.
     */
    var total: Int = 0
    /**
     * Either "Distributor" or "AD". indentFormRequest uses it to decide whether the spinner
     * position indexes MainActivity.distriList or MainActivity.adList, so it must change together
     * with the spinner's adapter, as both tab listeners do.
     */
    var selectedVisitIn2 = "Distributor"
    lateinit var retailer: TextView
    /**
     * Reset to true at the start of onActivityResult and set to false when compressing or saving
     * the image throws.
     */
    var flag = true
    private lateinit var loader: CircularProgressView
    private lateinit var loaderLayout: FrameLayout
    lateinit var Submit: Button
    lateinit var distributorTab: TextView
    lateinit var adTab: TextView
    lateinit var spinnerList: Spinner
    lateinit var arrayAdapter: ArrayAdapter<String?>
    lateinit var upload_message_ll: LinearLayout
    lateinit var upload_attachment: ImageView
    var scheme_id: String? = ""
    var scheme_name: String? = ""
    var slab: String? = ""
    var slab_id: String? = ""

    /**
     * These values live in the companion object, so all instances of this fragment share them:
     * each onCreate that has arguments overwrites the store, transaction and action values of any
     * earlier instance.
     */
    companion object {
        private var storeId: String? = null
        private var action: String? = null
        private var storeName: String? = null
        private var transactionId: String? = null
        private var unique_tran_id: String? = null
        /**
         * Spinner contents. Index 0 holds a prompt, so spinner position p (p ≥ 1) matches
         * MainActivity list index p - 1. Example: a distriList of 3 entries gives 4 items here,
         * and picking position 2 means distriList[1].
         */
        var listDistri = ArrayList<String?>()
        var listAD = ArrayList<String?>()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Runs before onCreateView, so the scheme values read here are ready when the scheme label is
     * filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Without arguments, the companion values keep whatever an earlier instance stored, and
        // the scheme fields keep their empty defaults.
        val args = arguments
        if (args != null) {
            storeId = args.getString("s2")
            storeName = args.getString("s3")
            transactionId = args.getString("s4")
            unique_tran_id = args.getString("unique_tran_id")
            scheme_id = args.getString("scheme_id")
            scheme_name = args.getString("scheme_name")
            slab = args.getString("slab")
            slab_id = args.getString("slab_id")
            action = args.getString("action")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_submit, container, false)
            mList = mView!!.findViewById(R.id.intentform_purchase_listview)
            mRetailerPNo = mView!!.findViewById(R.id.intentform_po_number_edt)
            mRetailerPValue = mView!!.findViewById(R.id.intentform_po_value_edt)
            retailer = mView!!.findViewById(R.id.list_of_rd_text)
            spinnerList = mView!!.findViewById(R.id.spinner_list2)
            loaderLayout = mView!!.findViewById(R.id.loader_layout)
            loader = mView!!.findViewById(R.id.progress_view)
            distributorTab = mView!!.findViewById(R.id.dv)
            adTab = mView!!.findViewById(R.id.av)

            // The lists are shared and refilled on every fresh build, so clearing them first stops
            // the entries from being duplicated.
            listDistri.clear()
            listAD.clear()

            // The prompt is added only inside the loop at i == 0, so an empty distriList leaves
            // listDistri with no prompt and no entries.
            for (i in 0 until MainActivity.distriList.size) {
                if (i == 0) {
                    listDistri.add("Select Distributor")
                }
                listDistri.add(MainActivity.distriList[i]["distributor_name"])
            }
            for (i in 0 until MainActivity.adList.size) {
                if (i == 0) {
                    listAD.add("Select AD")
                }
                listAD.add(MainActivity.adList[i]["ad_name"])
            }
            // Selection changes are ignored here; the submit handler reads selectedItemPosition
            // directly when it runs.
            spinnerList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }
            // Marks the distributor tab as active, swaps the colours of both tabs and gives the
            // spinner a new adapter over listDistri. Until one of the two tabs is tapped, the
            // spinner has no adapter at all.
            distributorTab.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    distributorTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.black))
                    distributorTab.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.white))
                    adTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white))
                    adTab.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black))
                    selectedVisitIn2 = "Distributor"
                    arrayAdapter =
                        ArrayAdapter<String?>(MainActivity.context, R.layout.spinner_basic_item, listDistri)
                    spinnerList.adapter = arrayAdapter
                }
            })
            // Same as the distributor tab, but with listAD and mode "AD", so that the submit code
            // indexes MainActivity.adList.
            adTab.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    adTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.black))
                    adTab.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.white))
                    distributorTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white))
                    distributorTab.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.black))
                    selectedVisitIn2 = "AD"
                    arrayAdapter =
                        ArrayAdapter<String?>(MainActivity.context, R.layout.spinner_basic_item, listAD)
                    spinnerList.adapter = arrayAdapter
                }
            })
//            Backbtn
            mView!!.findViewById<ImageView>(R.id.bac).setOnClickListener(object : View.OnClickListener {
                // Goes back by popping the top entry of the activity's fragment back stack.
                override fun onClick(v: View?) {
                    (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
                }
            })

            // A second argument read for the purchase order number and sku, which onCreate does
            // not take. Only poNumber is shown, e.g. "Purchase Order No.\t\t: 45" for param1 "45".
            val args = arguments
            if (args != null) {
                poNumber = args.getString("param1")
                sku = args.getString("sku")
                mRetailerPNo.text = "Purchase Order No.\t\t: $poNumber"
            }
            scheme_idd = mView!!.findViewById(R.id.scheme_id)
            // With a scheme, the label shows the name and the slab in brackets on two lines:
            // scheme_name "Gold" and slab "10+" give "Gold\n(10+)". A null or empty scheme_id
            // shows "Regular order".
            if(!scheme_id.isNullOrEmpty()) scheme_idd.text = "$scheme_name\n($slab)"
            else scheme_idd.text = "Regular order"

            Submit = mView!!.findViewById(R.id.submit)
            Submit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Position 0 is the prompt, and the spinner reports -1
                    // (AdapterView.INVALID_POSITION) while no tab has set an adapter. Only a real
                    // supplier, at position 1 or higher, lets the request go ahead; that keeps the
                    // later position - 1 lookup from going out of range at the low end.
                    if (spinnerList.selectedItemPosition > 0) {
                        indentFormRequest()
                    } else {
                        Toast.makeText(MainActivity.context, "Select Supplier", Toast.LENGTH_LONG).show()
                    }
                }
            })

            attachment = mView!!.findViewById(R.id.intentform_uploadpo_tv)
            purchase_order_no_et = mView!!.findViewById(R.id.intentform_po_number_et)
            upload_message_ll = mView!!.findViewById(R.id.upload_message)
            upload_attachment = mView!!.findViewById(R.id.uplaod_purchase)

            // The attachment icon opens the gallery or camera choice dialog.
            upload_attachment.setOnClickListener() { imageUploadDialog() }

            // Rows come from IntentFormFragment.hashMaps as they are when the view is first built.
            maps = IntentFormFragment.hashMaps

            // Row keys as used here: k1 is the model, k2 the quantity, k7 the remark (shown in the
            // price view), k4 the number added to total and k6 the category.
            for (item in maps) {
                addMoreRequest(item["k1"],item["k2"],
                    item["k7"],item["k4"],item["k6"])
            }
            // Uses the total summed by the loop above. Example: rows with k4 "150" and "250" give
            // "Purchased value  :  400".
            mRetailerPValue.text = "Purchased value  :  $total"
        }
        return mView
    }

//  Lets the user choose the attachment from the gallery or the camera
    fun imageUploadDialog()
    {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = LayoutInflater.from(requireActivity())
        val v: View = inflater.inflate(R.layout.photo_galary_dialog, null)
        builder.setView(v)
        val phone = v.findViewById<TextView>(R.id.phone)
        val camera = v.findViewById<TextView>(R.id.camera)

        // Touches outside the dialog do not close it; tapping one of its two options dismisses it
        // before starting that flow.
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        // The "phone" option goes to the gallery picker, whose result comes back with request code
        // 11.
        phone.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
            Uploadintentimage()
        })

        camera.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
            openCamera()
        })
    }

    /**
     * Set by openCamera only to check that a file could be created before the camera is launched.
     */
    private var photoFile: File? = null

    /**
     * Checks the camera permission and then the storage write permission. If either is missing it
     * requests that one permission and returns, so the user has to tap the camera option again
     * after granting it. The capture intent has no output file, so the camera returns a bitmap in
     * the "data" extra, which onActivityResult handles under code 312.
     */
    fun openCamera() {
        if(!checkPermission(android.Manifest.permission.CAMERA,requireActivity().applicationContext,requireActivity()))
        {
            requestPermission(android.Manifest.permission.CAMERA,1, requireActivity())
            return
        }

        if(!checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,requireActivity().applicationContext,requireActivity()))
        {
            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,1,requireActivity())
            return
        }
        // Any exception from createImageFile is swallowed, which leaves photoFile null and stops
        // the camera from being launched below.
        photoFile = null
        try {
            photoFile = createImageFile()
        } catch (e: Exception) {
        }

        // Both permissions were already confirmed above, so normally the first branch runs; the
        // else branch asks for both again with the same request code.
        if (checkPermission(android.Manifest.permission.CAMERA, requireActivity().applicationContext, requireActivity()) &&
                checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, requireActivity().applicationContext, requireActivity())) {
            if (photoFile != null) {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 312)
            }
        } else {
            requestPermission(android.Manifest.permission.CAMERA, 1, requireActivity())
            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, requireActivity())
        }
    }

    @kotlin.jvm.Throws(IOException::class)
    private fun createImageFile(): File? {
        // Builds the file name prefix from the current time. createTempFile then adds random
        // digits and the ".jpg" suffix, so two captures in the same second still get distinct
        // files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(
            Date()
        )
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Returns null, with no exception, when the public Pictures folder is missing and cannot
        // be created.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null
            }
        }
        val image: File
        image = File.createTempFile(imageFileName, ".jpg", storageDir)

        return image
    }

    /**
     * Only the context decides the result: true when the permission is granted, false otherwise. A
     * null permission makes the !! throw.
     */
    fun checkPermission(permission: String?, context: Context, activity: Activity?): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests through the activity, so the grant result is delivered to the activity, not to this
     * fragment. Every caller in this class passes request code 1.
     */
    fun requestPermission(permission: String, requestCode: Int, activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(permission),
            requestCode
        )
    }

//    Upload Photo from Storage
    private fun Uploadintentimage() {
        // With read permission granted, opens a chooser for an image pick; the result comes back
        // to onActivityResult with code 11. Without it, only the permission request is made, and
        // the user must pick again afterwards.
        if(checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,requireActivity().applicationContext,requireActivity()))
        {
            var intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(Intent.createChooser(intent,"Select Picture"),11)
        }
        else
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,1,requireActivity())
    }

//    For Indent form API call
    private fun indentFormRequest() {
        // The endpoint depends on the action argument: one path for "storelist", another for
        // "beatlist". Any other action leaves the URL empty, and that empty URL is still passed to
        // the request.
        var orderLoggingUrl:String? = ""

        if(action=="storelist")
            orderLoggingUrl = "https://loyalty.example/api/rso/order_logging.php"
        else if(action=="beatlist")
            orderLoggingUrl = "https://loyalty.example/api/rso/order_logging_pjp.php"

        var jsonData = ""
        // Disables and hides Submit and shows the loader before the request, so the order cannot
        // be sent twice. The response paths below undo this on the UI thread.
        Submit.isEnabled = false
        loaderLayout.visibility = View.VISIBLE
        Submit.visibility = View.GONE
        loader.startAnimation()
        val jsonObject = JSONObject()
        try {
            // Builds five parallel arrays in row order, so index i of models, quantity, price,
            // value and price_remarks all describe the same row. Two rows give arrays of length 2
            // each.
            maps = IntentFormFragment.hashMaps

            var model = JSONArray()
            var qty = JSONArray()
            var price = JSONArray()
            var value = JSONArray()
            var price_remarks = JSONArray()

            for (item in maps) {
                model.put(item["k1"])
                qty.put(item["k2"])
                price.put(item["k3"])
                value.put(item["k4"])
                price_remarks.put(item["k7"])
            }
                jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"))
                jsonObject.put("device", PreferenceConfigration.getPreference("device"))
                jsonObject.put("beatplan_id", transactionId)
                jsonObject.put("unique_tran_id", "$unique_tran_id")
                jsonObject.put("token", UtilityMethods.tokenValue())
                jsonObject.put("sku", "sku")
                jsonObject.put("date", "date")
                jsonObject.put("po_date", "po_date")
                jsonObject.put("retailer_id", storeId)
                jsonObject.put("models",model)
                jsonObject.put("quantity",qty)
                jsonObject.put("price",price)
                jsonObject.put("value",value)
                jsonObject.put("price_remarks",price_remarks)

                jsonObject.put("scheme_id",scheme_id)
                jsonObject.put("scheme_name",scheme_name)
                jsonObject.put("slab_id",slab_id)
                jsonObject.put("slab",slab)

                // The supplier fields use the same position - 1 mapping as the spinner lists.
                // Example: position 3 in AD mode reads adList[2] for name, code and email, and
                // po_no becomes "ad".
                if (selectedVisitIn2 == "Distributor") {
                    jsonObject.put("po_no","distributor")
                    jsonObject.put(
                        "distributor_name",
                        MainActivity.distriList[spinnerList.selectedItemPosition-1]["distributor_name"]
                    )
                    jsonObject.put(
                        "distributor_id",
                        MainActivity.distriList[spinnerList.selectedItemPosition-1]["distributor_code"]
                    )
                    jsonObject.put(
                        "distributor_email",
                        MainActivity.distriList[spinnerList.selectedItemPosition-1]["email"]
                    )
                } else if (selectedVisitIn2 == "AD") {
                    jsonObject.put("po_no","ad")
                    jsonObject.put(
                        "distributor_name",
                        MainActivity.adList[spinnerList.selectedItemPosition-1]["ad_name"]
                    )
                    jsonObject.put(
                        "distributor_id",
                        MainActivity.adList[spinnerList.selectedItemPosition-1]["ad_code"]
                    )
                    jsonObject.put(
                        "distributor_email",
                        MainActivity.adList[spinnerList.selectedItemPosition-1]["email"]
                    )
                }

                // jsonData is set only when building the whole object succeeds. If anything above
                // throws, the error is logged with the URL, jsonData stays empty and the request
                // below is still sent.
                jsonData = jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            UtilityMethods.saveException(orderLoggingUrl, "", e.message)
        }
        // Sends the JSON under the part name "all_data" and the image at pathOfPic under
        // "sale_proof". All view changes in the callbacks are posted through runOnUiThread.
        HitRequest.forJsonAndFile("all_data","sale_proof",orderLoggingUrl,jsonData,pathOfPic, object : HitRequestCallBack {
            // On a transport failure the form is restored so the user can submit again; no message
            // is shown.
            override fun onFailure(request: Request?, e: IOException?) {
                (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        Submit.visibility = View.VISIBLE
                        loader.stopAnimation()
                        loaderLayout.visibility = View.GONE
                        Submit.isEnabled = true
                    }
                })
            }

            override fun onResponse(responseString: String?) {
                // A null or empty response takes the else branch below, which only restores the
                // form.
                if (responseString != null && !responseString.isEmpty()) {
                    try {
                        val jsonObject = JSONObject(responseString)
                        // getString throws when "status" or "message" is missing, and the catch
                        // below then restores the form.
                        val status: String = jsonObject.getString("status")
                        val msg = jsonObject.getString("message")

                        // Status "-1" shows the server message in a dialog from UtilityMethods and
                        // restores the form.
                        if (status == "-1") {
                            val restartAppMsg: String = jsonObject.getString("message")
                            (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                override fun run() {
                                    UtilityMethods.requestDialog(restartAppMsg)
                                    Submit.visibility = View.VISIBLE
                                    loader.stopAnimation()
                                    loaderLayout.visibility = View.GONE
                                    Submit.isEnabled = true
                                }
                            })
                        } else if (status.equals("0",true)) {
                            (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                override fun run() {
                                    UtilityMethods.ShowSnackBarNotification(msg)
                                    Submit.visibility = View.VISIBLE
                                    loader.stopAnimation()
                                    loaderLayout.visibility = View.GONE
                                    Submit.isEnabled = true
                                }
                            })
                        } else if (status.equals("2", true)) {
                            // Status "2" is the success path: it shows the "data" field instead of
                            // "message", then marks the store's order logging as done and pops the
                            // back stack.
                            val msg = jsonObject.getString("data")
                            (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                                override fun run() {
                                    UtilityMethods.ShowSnackBarNotification(msg)
                                    Submit.visibility = View.VISIBLE
                                    loader.stopAnimation()
                                    loaderLayout.visibility = View.GONE
                                    Submit.isEnabled = true
                                }
                            })
                            // Popping "Store Order Logging" with POP_BACK_STACK_INCLUSIVE also
                            // removes that named entry and everything above it, so this form and
                            // the screens that opened it are closed together.
                            StoreVisitFragment.ol_status = "1"
                            (MainActivity.context as MainActivity).supportFragmentManager.popBackStack("Store Order Logging", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        }
                    } catch (e: Exception) {
                        (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                            override fun run() {
                                Submit.visibility = View.VISIBLE
                                loader.stopAnimation()
                                loaderLayout.visibility = View.GONE
                                Submit.isEnabled = true
                            }
                        })
                        e.printStackTrace()
                    }
                } else {
                    (MainActivity.context as Activity).runOnUiThread(object : Runnable {
                        override fun run() {
                            Submit.visibility = View.VISIBLE
                            loader.stopAnimation()
                            loaderLayout.visibility = View.GONE
                            Submit.isEnabled = true
                        }
                    })
                }

            }

        })

    }
//  On Activity Results
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the gallery result (11) and the camera result (312); other request codes and
        // cancelled results change nothing except flag.
        try {
            flag = true
            // Looks up the file path of the picked image through the MediaStore DATA column. If
            // the cursor is null or empty, pathOfPic keeps its earlier value.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                val selectedImage = data!!.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = MainActivity.context.contentResolver.query(
                    selectedImage!!,
                    filePathColumn, null, null, null
                )
                if (cursor != null) {
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        pathOfPic = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
                    }
                    cursor.close()
                }
                try {
                    // Below Android Q the image goes through SiliCompressor. On Q and later,
                    // Compressor scales it to at most 700x480 as a JPEG of quality 75 in the
                    // public Downloads folder. In both cases pathOfPic is replaced by the path of
                    // the compressed file.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        pathOfPic = SiliCompressor.with(MainActivity.context).compress(pathOfPic, true)
                    }else{
                        pathOfPic = Compressor(MainActivity.context)
                            .setMaxWidth(700)
                            .setMaxHeight(480)
                            .setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                ).absolutePath
                            )
                            .compressToFile(File(pathOfPic)).absolutePath
                    }
                    // The superclass is called only when compression did not throw.
                    super.onActivityResult(requestCode, resultCode, data)
                } catch (e: Exception) {
                    // If compression fails, pathOfPic keeps the uncompressed path found by the
                    // query, so the upload can still send the original file.
                    flag = false
                }
                // Swaps the attachment prompt for the upload message so the user sees that an
                // image is attached.
                if (pathOfPic != null) {
                    attachment.visibility = View.GONE
                    upload_message_ll.visibility = View.VISIBLE
                }
            }

            if (requestCode == 312 && resultCode == Activity.RESULT_OK) {
                try
                {
                    // The camera result holds the image as a Bitmap in the "data" extra; it is
                    // written to a private file so that pathOfPic can point to it.
                    val imageBitmap = (data!!.extras!!["data"] as Bitmap)

                    val image = bitmapToFile(imageBitmap)
                    pathOfPic = image.absolutePath

                    super.onActivityResult(requestCode, resultCode, data)
                }
                catch (e: Exception)
                {
                    flag = false
                }
                if(pathOfPic!=null)
                {
                    attachment.visibility = View.GONE
                    upload_message_ll.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            // Catches anything thrown outside the inner blocks, such as a null result Intent for
            // code 11, and only logs it.
            e.printStackTrace()
        }
    }

//    For converting bitmap to file
    private fun bitmapToFile(mBitmap: Bitmap): File {

        //create a file to write bitmap data
        val wrapper = ContextWrapper(requireActivity())
        // getDir gives the app-private "Images" directory and creates it when missing. A random
        // UUID name makes each capture a new file instead of overwriting the previous one.
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")

        // Writes the bitmap as a JPEG at quality 100. An IOException is only logged, and the file
        // is returned anyway.
        try {
            val stream: OutputStream = FileOutputStream(file)
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val savedImageURI = Uri.parse(file.absolutePath)
        return file
    }

//    For adding Items in list
    private fun addMoreRequest(
        item: String?,
        qty: String?,
        remark:String?,
        lineTotal:String?,
        category:String?
    ) {
        // Inflates one order row and fills in the product, quantity, remark and category. Each row
        // is built separately, so a bad row does not stop the others from being added.
        try {
            val vi = (MainActivity.context as Activity).layoutInflater
            val view = vi.inflate(R.layout.order_list_item2, null) as LinearLayout

            val id = view.findViewById<TextView>(R.id.purchase_item_id)
            val quntity = view.findViewById<TextView>(R.id.purchase_item_qty)
            val priceText = view.findViewById<TextView>(R.id.purchase_item_price)
            val delete = view.findViewById<ImageView>(R.id.purchase_item_delete)
            val categoryText = view.findViewById<TextView>(R.id.category_name)

            // A weight sum of 1 lets the children's layout weights split the row width as
            // fractions.
            view.setWeightSum(1f)
            id.text = item
            quntity.text = qty
            priceText.text = remark
            categoryText.text = category
            // A null or non-integer lineTotal throws here. The catch then skips this row: it is never
            // added to mList, and total is left unchanged.
            total += lineTotal!!.toInt()

            // Runs only after total has been updated, so the rows shown and the summed value
            // always match.
            mList.addView(view)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
