/*
 * Shows the inventory rows collected in StoreUpdateInventoryFragment.hashMaps, lets the user
 * attach one picture from the gallery or the camera, and submits the rows with that picture.
 * onCreate copies the store and transaction ids from the arguments into companion fields, and
 * onCreateView inflates the layout once and builds one row view per map. A picture result passes
 * through onActivityResult into pathOfPic, which indentFormRequest later reads. Submitting
 * rebuilds the JSON from hashMaps at tap time, so the picture has to arrive before the Submit tap
 * to be sent. The server's status decides whether the button comes back or the screen is left.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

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
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.UUID

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

/**
 * The form keeps its inflated view in mView and reuses it, so the fields bound here stay valid
 * across back-stack trips.
 */
class StoreUpdateInventoryFormSubmitFragment : Fragment() {
    private lateinit var mList: LinearLayout
    lateinit var Submit: Button
    private var mView: View? = null
    lateinit var attachment: TextView
    lateinit var purchase_order_no_et: EditText
    lateinit var upload_message_ll: LinearLayout
    lateinit var mRetailerPNo: TextView
    lateinit var retailer: TextView
    lateinit var upload_attachment: ImageView
    /**
     * Holds the path of the last picture that came back, compressed when compression succeeded. It
     * starts as an empty string, not null, and is passed unchanged to the upload.
     */
    var pathOfPic: String? = ""
    private var total = 0
    var flag = true
    private var photoFile: File? = null
    var purchaseOrderNo: String? = null
    /**
     * Holds the same list object as StoreUpdateInventoryFragment.hashMaps. It is read again on
     * each submit, not copied.
     */
    private lateinit var maps: ArrayList<HashMap<String, String>>
    var extraText1: String? = null
    var extraText2: String? = null
    var sku: String? = null
    var extraText3: String? = null

    /**
     * Copies "s2", "s3", "s4" and "unique_tran_id" into the companion fields. With no arguments
     * the fields keep whatever an earlier instance stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val bundle = this.arguments
        if (bundle != null) {
            storeId = bundle.getString("s2")
            storeName = bundle.getString("s3")
            transactionId = bundle.getString("s4")
            unique_tran_id = bundle.getString("unique_tran_id")
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is built only on the first call. Returning from the back stack reuses it, so
        // rows and listeners are not added a second time.
        if (mView == null) {
            mView = inflater.inflate(
                R.layout.fragment_stockupdateinventory_submitform,
                container,
                false
            )
            mList = mView?.findViewById(R.id.intentform_purchase_listview)!!
            mRetailerPNo = mView?.findViewById(R.id.intentform_po_number_edt)!!
            retailer = mView?.findViewById(R.id.list_of_rd_text)!!
            // The back arrow pops the top back-stack entry through MainActivity's fragment
            // manager, not through this fragment's own manager.
            mView?.findViewById<ImageView>(R.id.bac)?.setOnClickListener {
            (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
        }


            val bundle = this.arguments
            if (bundle != null) {
                purchaseOrderNo = bundle.getString("param1")
                sku = bundle.getString("sku")
                // For example, "param1" = "PO12" shows "Purchase Order No.", two tabs, then ":
                // PO12". A missing key shows ": null".
                mRetailerPNo.text = "Purchase Order No.\t\t: $purchaseOrderNo"
            }
            Submit = mView?.findViewById(R.id.submit)!!
            Submit.setOnClickListener {
                indentFormRequest()
            }
            attachment = mView?.findViewById(R.id.intentform_uploadpo_tv)!!
            purchase_order_no_et = mView?.findViewById(R.id.intentform_po_number_et)!!
            upload_message_ll = mView?.findViewById(R.id.upload_message)!!
            upload_attachment = mView?.findViewById(R.id.uplaod_purchase)!!
            upload_attachment.setOnClickListener { imageUploadDialog() }
            // Throws if hashMaps is null, so StoreUpdateInventoryFragment must fill it before this
            // view is first created.
            maps = StoreUpdateInventoryFragment.hashMaps!!

            // Each map gives one row from its "k1", "k2" and "k6" values. Later edits to hashMaps
            // are not drawn here, but Submit sends the list as it stands when tapped.
            for (map in maps) {
                addMoreRequest(map["k1"], map["k2"],map["k6"])
            }
        }

        return mView
    }

    /**
     * Both choices dismiss the dialog before acting. Tapping outside does not close it, so the
     * user must pick one of the two options.
     */
    fun imageUploadDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        val dialogView: View =
            LayoutInflater.from(requireActivity()).inflate(R.layout.photo_galary_dialog, null)
        builder.setView(dialogView)
        val phone = dialogView.findViewById<TextView>(R.id.phone)
        val camera = dialogView.findViewById<TextView>(R.id.camera)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        phone.setOnClickListener {
            dialog.dismiss()
            Uploadintentimage()
        }
        camera.setOnClickListener {
            dialog.dismiss()
            openCamera()
        }
    }

    /**
     * Checks the camera permission first, then storage, and requests only the first one missing.
     * In those cases the method returns without opening the camera, so the user taps again after
     * granting.
     */
    fun openCamera() {
        if (!checkPermission(
                Manifest.permission.CAMERA,
                requireActivity().applicationContext,
                requireActivity()
            )
        ) {
            requestPermission(Manifest.permission.CAMERA, 1, requireActivity())
        } else if (!checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                requireActivity().applicationContext,
                requireActivity()
            )
        ) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, requireActivity())
        } else {
            // Reset so that a failed createImageFile leaves photoFile null. For example, if the
            // Pictures directory cannot be created, no capture intent is started.
            photoFile = null
            try {
                photoFile = createImageFile()
            } catch (e: Exception) {
            }
            // Checks both permissions again after the file is made. If either is missing, it
            // requests both, each with request code 1.
            if (checkPermission(
                    Manifest.permission.CAMERA,
                    requireActivity().applicationContext,
                    requireActivity()
                )
                        and checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    requireActivity().applicationContext,
                    requireActivity()
                )
            ) {
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The code 312 here is the one onActivityResult matches for camera results.
                    startActivityForResult(intent, 312)
                }
            } else {
                requestPermission(Manifest.permission.CAMERA, 1, requireActivity())
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, requireActivity())
            }
        }
    }
    /**
     * Leaves pathOfPic alone: it changes only when a picture comes back, so a cancelled capture
     * keeps the earlier attachment.
     */
    private fun createImageFile(): File? {
        // The timestamp prefix plus createTempFile's random part give a new name on each call. The
        // file is created empty in the public Pictures directory.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null
            }
        }
        val imageFile = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        return imageFile
    }

    /**
     * Compares the permission state for the given context with PERMISSION_GRANTED. Only the
     * context argument is used.
     */
    fun checkPermission(permission: String, context: Context, activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The type argument is passed as the request code.
     */
    fun requestPermission(permission: String, type: Int, activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), type)
    }

    /**
     * Opens a picker for any image type, wrapped in a chooser, under request code 11. Without read
     * access it only requests the permission and returns.
     */
    private fun Uploadintentimage() {
        if (checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                requireActivity().applicationContext,
                requireActivity()
            )
        ) {
            val photoPickerIntent = Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(photoPickerIntent, "Select Picture"),
                11
            )
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1, requireActivity())
        }
    }

    /**
     * Handles code 11 (gallery) and code 312 (camera). An outer catch logs anything thrown,
     * including from the !! operators.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        try {
            // Reset on every result and set to false when compression or saving throws.
            flag = true
            if (requestCode == 11) {
                if (resultCode == Activity.RESULT_OK) {
                    val selectedImage = imageReturnedIntent!!.data
                    val filePathColumn =
                        arrayOf(MediaStore.Images.Media.DATA)
                    val cursor: Cursor? = MainActivity.context.contentResolver
                        .query(selectedImage!!, filePathColumn, null, null, null)
                    // An empty or null cursor leaves pathOfPic at its earlier value. The DATA
                    // column gives a file-system path for the chosen image.
                    if (cursor != null && cursor.count > 0) {
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        pathOfPic = cursor.getString(columnIndex)
                    }
                    cursor?.close()
                    try {
                        // Below API 29, SiliCompressor rewrites the path. From API 29 on,
                        // Compressor writes a JPEG of at most 700 by 480 at quality 75 into the
                        // public Downloads directory.
                        if (Build.VERSION.SDK_INT < 29) {
                            pathOfPic = SiliCompressor.with(MainActivity.context)
                                .compress(pathOfPic, true)
                        } else {
                            val compressedImageFile = Compressor(MainActivity.context)
                                .setMaxWidth(700)
                                .setMaxHeight(480)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(
                                    Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS
                                    ).absolutePath
                                )
                                .compressToFile(File(pathOfPic))

                            // Assigned only after compression returns. If either compressor
                            // throws, pathOfPic keeps the uncompressed path from the cursor.
                            pathOfPic = compressedImageFile.absolutePath
                        }
                        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
                    } catch (e: Exception) {
                        flag = false
                    }
                    // Still true after a compression failure, so the uploaded message shows while
                    // the original, uncompressed path is the one sent.
                    if (pathOfPic != null) {
                        attachment.visibility = View.GONE
                        upload_message_ll.visibility = View.VISIBLE
                    }
                }
            }
            // The camera result has no URI to query. It comes back only as a bitmap.
            if (requestCode == 312) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The capture intent sets no output location, so the picture is the small
                        // bitmap in the "data" extra. A null bitmap throws at !!, which sets flag
                        // to false and leaves pathOfPic unchanged.
                        val imageBitmap =
                            imageReturnedIntent!!.extras!!["data"] as Bitmap?
                        val file =
                            bitmapToFile(imageBitmap!!)
                        // Points at the copy saved by bitmapToFile in the app's private directory,
                        // not at photoFile.
                        pathOfPic = file.absolutePath
                        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
                    } catch (e: Exception) {
                        flag = false
                    }
                    if (pathOfPic != null) {

                        attachment.visibility = View.GONE
                        upload_message_ll.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Saves the bitmap as a JPEG in the app's private "Images" directory
    private fun bitmapToFile(bitmap: Bitmap): File {
        // Get the context wrapper
        val wrapper = ContextWrapper(requireActivity())

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        // A random UUID name gives each capture its own file, so earlier captures are never
        // overwritten.
        file = File(file, "${UUID.randomUUID()}.jpg")
        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            // Quality 100 keeps the JPEG at full quality. The file is not compressed again before
            // upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Uri.parse(file.absolutePath)
        return file
    }

    /*******Hit Indent Form Submit Request*************/
    private fun indentFormRequest() {

        // Blocks repeat taps while a request is in flight. Status -1, status 0, an empty or
        // unreadable body and a failure enable it again. Status 2 leaves this screen instead.
        Submit.isEnabled = false
        val jsonObject = JSONObject()
        var jsonString = ""
        try {
            // Read again at tap time. A null list throws here, and the catch below then sends an
            // empty string.
            maps = StoreUpdateInventoryFragment.hashMaps!!

            val jsonMaterialsNamesArray = JSONArray()
            val jsonQuantityArray = JSONArray()
            val jsonPriceArray = JSONArray()
            val jsonValueArray = JSONArray()

            // Each map fills the same index in every array. For example, two rows give models [a,
            // b], quantity [2, 5] and price [10, 20], so index 1 of each array describes the
            // second row.
            for (map in maps) {
                jsonMaterialsNamesArray.put(map.get("k1"))
                jsonQuantityArray.put(map.get("k2"))
                jsonPriceArray.put(map.get("k3"))
                jsonValueArray.put(map.get("k4"))
            }

            // The ids sent here come from the companion fields set in onCreate, plus stored
            // preferences and a token from UtilityMethods.
            jsonObject.put(
                "rso_code",
                PreferenceConfigration.getPreference("uniquecode")
            )
            jsonObject.put("device", PreferenceConfigration.getPreference("device"))
            jsonObject.put("beatplan_id", transactionId)
            jsonObject.put("unique_tran_id", unique_tran_id)
            jsonObject.put("token", UtilityMethods.tokenValue())
            jsonObject.put("retailer_id", storeId)
            jsonObject.put("models", jsonMaterialsNamesArray)
            jsonObject.put("quantity", jsonQuantityArray)
            jsonObject.put("price", jsonPriceArray)


            jsonString = jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            // If building the JSON fails, the request still goes out, with an empty JSON string.
            jsonString = ""
        }
        // Sends the JSON string and pathOfPic to HitRequest.forJsonAndFile with the two leading
        // labels as written. Each callback branch that touches views runs through runOnUiThread on
        // MainActivity.context.
        HitRequest.forJsonAndFile(
            "all_data",
            "sale_proof",
            "https://api.example/rso/update_inventory.php",
            jsonString,
            pathOfPic,
            object : HitRequestCallBack {
                override fun onResponse(responseBody: String?) {
                    // A null or empty body shows no message and only enables Submit again.
                    if (responseBody != null && !responseBody.isEmpty()) {
                        try {
                            val jsonObject = JSONObject(responseBody)
                            val status = jsonObject.getString("status")
                            val msg = jsonObject.getString("message")
                            // "-1" is matched exactly, while "0" and "2" are matched ignoring
                            // case. Any other status neither enables Submit nor leaves the screen.
                            if (status == "-1") {
                                val restartAppMsg = jsonObject.getString("message")
                                (MainActivity.context as Activity).runOnUiThread {
                                    UtilityMethods.requestDialog(restartAppMsg)
                                    Submit.isEnabled = true
                                }
                            } else if (status.equals("0", ignoreCase = true)) {
                                (MainActivity.context as Activity).runOnUiThread {
                                    UtilityMethods.ShowSnackBarNotification(msg)
                                    Submit.isEnabled = true
                                }
                            } else if (status.equals("2", ignoreCase = true)) {
                                // Status 2 reads its snackbar text from "data", not "message". A
                                // missing "data" key throws and falls into the catch below.
                                val mainMsg = jsonObject.getString("data")
                                // Sets StoreVisitFragment's shared status before popping back to
                                // the "STORE_VISIT" entry. With flags 0 that entry stays and
                                // everything above it is removed.
                                StoreVisitFragment.ui_status = "1"
                                (MainActivity.context as Activity).runOnUiThread {
                                    UtilityMethods.ShowSnackBarNotification(
                                        mainMsg
                                    )
                                }
                                (MainActivity.context as MainActivity).supportFragmentManager.popBackStack(
                                    "STORE_VISIT",
                                    0
                                )
                            }
                        } catch (e: Exception) {
                            // Calling onFailure also shows the "Error in submission" toast for a
                            // malformed body.
                            e.printStackTrace()
                            // A body that is not the expected JSON gives the button back like a
                            // failure.
                            onFailure(null, null)
                        }
                    } else {
                        (MainActivity.context as Activity).runOnUiThread {
                            Submit.isEnabled = true
                        }
                    }
                }

                // Also reached directly from onResponse when parsing throws, in which case both
                // arguments are null.
                override fun onFailure(request: Request?, e: IOException?) {
                    (MainActivity.context as Activity).runOnUiThread {
                        Submit.isEnabled = true
                        Toast.makeText(MainActivity.context, "Error in submission", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    /**
     * Builds one row from three strings. Null values show as empty text.
     */
    private fun addMoreRequest(
        material_name: String?,
        quantity: String?,
        category: String?
    ) {
        try {
            // Inflated with no parent, so the layout parameters from the row layout's root are not
            // applied when the row is added to mList.
            val mRequestView = (MainActivity.context as Activity).layoutInflater.inflate(
                R.layout.item_inventory_listtt,
                null
            ) as LinearLayout
            val purchase_item_id =
                mRequestView.findViewById<TextView>(R.id.purchase_item_id)
            val purchase_item_qty =
                mRequestView.findViewById<TextView>(R.id.purchase_item_qty)
            val category_name = mRequestView.findViewById<TextView>(R.id.category_name)

            purchase_item_id.text = material_name
            purchase_item_qty.text = quantity
            category_name.text = category
            mList.addView(mRequestView)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These are static, so they outlive this instance and are shared by every instance of the
     * form. The next onCreate that receives arguments overwrites them.
     */
    companion object {
        private var storeId: String? = null
        private var storeName: String? = null
        private var transactionId: String? = null
        private var unique_tran_id: String? = null

    }
}
