/*
 * Runs a merchandise audit screen for one store: four cards ask, through a full-screen dialog,
 * whether an item is present, and two more cards each take a contest photo. A "No" answer uploads
 * at once, while a "Yes" opens the camera. onActivityResult then saves the returned thumbnail as a
 * private JPEG and calls auditRequest, or calls auditRequest2Images once both contest photos
 * exist. Both uploads send JSON plus image files, read a status-coded reply and set completion
 * flags; when all six flags are true the screen pops off the back stack. The chosen option lives
 * in audit_option_selected from the click until the camera result, so it must be set before
 * openCamera runs.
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
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

/**
 * Needs a host that implements AddFragmentCallBack. It reaches the activity mostly through
 * MainActivity.context, casting it to MainActivity for back-stack work and to Activity for
 * runOnUiThread.
 */
class StoreMerchandiseFragment : Fragment() {


    /**
     * Holds the host only between onAttach and onDetach.
     */
    private var mListener: AddFragmentCallBack? = null
    /**
     * Cached after the first inflate, so onCreateView hands back the same view, with its listeners
     * and dialog, each time the fragment's view is asked for again, for example on return from the
     * back stack.
     */
    private var rootView: View? = null

    private var support_audit_counter: TextView? = null
    private var audit_counter_img: ImageView? = null

    /**
     * These fields are set only inside onCreateView, so a click or camera result that reached them
     * before that had run would throw.
     */
    private lateinit var dialog: Dialog
    private lateinit var tv_dialog_remarks: TextView
    private lateinit var bt_dialog_cancel: Button
    private lateinit var bt_dialog_confirm: Button
    lateinit var bac:ImageView
    lateinit var image1icon:ImageView
    lateinit var image2icon:ImageView
    lateinit var tv_image1:TextView
    lateinit var tv_image2:TextView

    lateinit var counter:CardView
    lateinit var gsb:CardView
    lateinit var demo:CardView
    lateinit var product:CardView
    lateinit var image1:CardView
    lateinit var image2:CardView
    lateinit var questions: CardView

    /**
     * This exact string is sent as merchandise_category. It also picks the completion flag, the
     * image path slot and the camera request code, so the literals here must match those in
     * onActivityResult, openCamera and auditRequest.
     */
    private var audit_option_selected: String? = null

    /**
     * File sent by auditRequest. It is set from a code 101 camera result and reset to an empty
     * string after a status "2" reply from either upload, so a "No" answer sends whatever path it
     * holds at that moment.
     */
    private var mCurrentPhotoPath = ""
    /**
     * Contest photo paths, filled from code 102 results; neither upload clears them.
     */
    private var imagePath1 = ""
    private var imagePath2 = ""
    private var photoFile: File? = null
    /**
     * Status and message of the last reply, written by both upload callbacks; status "0" shows
     * this message.
     */
    var status = ""
    var message = ""

    /**
     * The first four flags are set by auditRequest on a status "2" reply whatever the remarks, so
     * a "No" also counts as audited. The contest pair is set only by auditRequest2Images. Once
     * every flag is true the screen pops.
     */
    var gsbAudited=false
    var popPosmAudited=false
    var demoUnitAudited=false
    var productShelfAudited=false
    var shopContest1Done=false
    var shopContest2Done=false
    /**
     * Gates both uploads. It is set true at the start of every onActivityResult and false when
     * handling a capture throws, so after a failed capture a Cancel tap shows "Take image again"
     * until the next camera result arrives.
     */
    var flag = true
    companion object {

        /**
         * 101 marks a capture for the four yes/no categories and 102 marks a contest photo;
         * openCamera picks one and onActivityResult branches on it.
         */
        private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101
        private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE2 = 102
        /**
         * These live in the companion, so every instance shares them, and they keep their last
         * values when a new instance is created without arguments.
         */
        var storeId: String? = null
        var storeName: String? = null
        var transactionId: String? = null
        var unique_tran_id: String? = null
        var action: String? = null

        //to check permission enabled
        fun checkPermission(permission: String, context: Context, activity: Activity?): Boolean {
            // Only reports whether the permission is already granted and never prompts; openCamera
            // pairs it with requestPermission.
            val result = ContextCompat.checkSelfPermission(context, permission)
            return if (result == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                false
            }
        }

        //method to request permissions
        fun requestPermission(permission: String, code: Int, activity: Activity?) {
            // activity!! throws a NullPointerException when the fragment has no activity; every
            // permission prompt in this class goes through here.
            ActivityCompat.requestPermissions(activity!!, arrayOf(permission), code)
        }

    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_support_audit, container, false)
            questions=rootView!!.findViewById(R.id.questions)
            gsb=rootView!!.findViewById(R.id.gsb)
            counter=rootView!!.findViewById(R.id.counter)
            product=rootView!!.findViewById(R.id.product)
            demo=rootView!!.findViewById(R.id.demo)
            bac=rootView!!.findViewById(R.id.bac)
            image1icon=rootView!!.findViewById(R.id.image1icon)
            image2icon=rootView!!.findViewById(R.id.image2icon)
            image1=rootView!!.findViewById(R.id.image1)
            image2=rootView!!.findViewById(R.id.image2)
            tv_image1=rootView!!.findViewById(R.id.tv_image1)
            tv_image2=rootView!!.findViewById(R.id.tv_image2)
            // The back arrow pops the host's back stack, the same exit the uploads take once every
            // flag is set.
            bac.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val manager = (MainActivity.context as MainActivity).supportFragmentManager
                    manager.popBackStack()
                }
            })
            var no_up=rootView!!.findViewById<TextView>(R.id.no_up)
            // The argument keys s2, s3 and s4 fill the store id, store name and transaction id;
            // with no arguments the companion keeps its earlier values.
            val bundle = arguments
            if (bundle != null) {
                storeId = bundle.getString("s2")
                storeName = bundle.getString("s3")
                transactionId = bundle.getString("s4")
                unique_tran_id = bundle.getString("unique_tran_id")
                action = bundle.getString("action")
            }

            // The dialog cannot be closed by back press or outside touch. The user leaves it only
            // through Cancel, which uploads a "No", or through a successful capture, whose result
            // handler dismisses it.
            dialog = Dialog(MainActivity.context!!)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.support_audit_dialog_layout2)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            tv_dialog_remarks = dialog.findViewById<TextView>(R.id.et_dialog_remarks)
            bt_dialog_cancel = dialog.findViewById<Button>(R.id.bt_dialog_cancel_audit)
            bt_dialog_confirm = dialog.findViewById<Button>(R.id.bt_dialog_confirm_audit)

            // The dialog is dismissed even when the flag check stops the upload.
            bt_dialog_cancel.setOnClickListener {
                auditRequest(audit_option_selected,"No")
                dialog.dismiss()
            }

            // The dialog stays open while the camera runs, so a cancelled capture returns the user
            // to the same question.
            bt_dialog_confirm.setOnClickListener {
                openCamera()
            }


            // Each category card only records its label and opens the dialog. The label must match
            // a branch of the when in auditRequest, or its completion flag is never set.
            counter.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    audit_option_selected = "POP/POSM"
                    tv_dialog_remarks.text = "Acme $audit_option_selected available or not"
                    dialog.show()
                }
            })

            gsb.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    audit_option_selected = "GSB"
                    tv_dialog_remarks.text = "Acme $audit_option_selected available or not"
                    dialog.show()
                }
            })

            demo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    audit_option_selected = "Demo Unit"
                    tv_dialog_remarks.text = "Acme $audit_option_selected available or not"
                    dialog.show()
                }
            })

            product.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    audit_option_selected = "Product Shelf"
                    tv_dialog_remarks.text = "Acme $audit_option_selected available or not"
                    dialog.show()
                }
            })

            // The contest cards skip the dialog and go straight to the camera. The label sends
            // openCamera down request code 102 and tells the result handler which path to fill.
            image1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    audit_option_selected = "Shop Contest 1"
                    openCamera()
                }
            })

            image2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    audit_option_selected = "Shop Contest 2"
                    openCamera()
                }
            })
        }
        return rootView
    }


    /**
     * Uploads one category answer: remarks is "Yes" after a photo or "No" from Cancel, and
     * mCurrentPhotoPath goes as the image. The endpoint depends on action, and url stays empty for
     * any other value.
     */
    private fun auditRequest(auditSelectedWhat: String?,remarks :String) {
        var url = ""
        if (action == "storelist") {
            url = "https://portal.example/api/rso/beat_merchandise.php"
        }else if (action == "beatlist") {
            url = "https://portal.example/api/rso/beat_merchandise_pjp.php"
        }
        if (flag) {

            // A failed put is only logged, and the partly built JSON is still sent.
            var json = JSONObject()
            val rsoCode = PreferenceConfigration.getPreference("uniquecode")

            try {
                json.put("rso_code", rsoCode)
                json.put("remarks", remarks)
                json.put("token", UtilityMethods.tokenValue())
                json.put("beatplan_id", transactionId)
                json.put("unique_tran_id", unique_tran_id)
                json.put("retailer_id", storeId)
                json.put("device",PreferenceConfigration.getPreference("device"))
                json.put("merchandise_category", auditSelectedWhat)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The callback below is the only place the reply is handled; UI work in it is posted
            // through runOnUiThread on MainActivity.context.
            HitRequest.forJsonAndFile("all_data", "image", url,
                    json.toString(), mCurrentPhotoPath, object : HitRequestCallBack {
                override fun onFailure(request: Request, e: IOException) {
                    UtilityMethods.ShowSnackBarNotification("upload_failed")
                }

                override fun onResponse(response: String?) {
                    // A null or empty body shows "Audit not submitted". A body without status or
                    // message throws JSONException, which is only logged, so no flag changes and
                    // nothing is shown.
                    if (response != null && !response.isEmpty()) {
                        try {
                            val mainObject = JSONObject(response)
                            status = mainObject.getString("status")
                            message = mainObject.getString("message")

                            // Status "2" records success, "0" shows the reply's message and "-1"
                            // opens the restart dialog; any other status does nothing.
                            when (status) {
                                "2" -> {
                                    val audit_msg = mainObject.getString("data")
                                    StoreVisitFragment.me_status = "1"
                                    (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification(audit_msg) }

                                    // Clearing the path means a later "No" answer for another
                                    // category sends an empty path rather than this photo.
                                    mCurrentPhotoPath = ""
                                    when (auditSelectedWhat) {
                                        "POP/POSM" ->{
                                            popPosmAudited=true
                                        }
                                        "GSB" ->{
                                            gsbAudited=true
                                        }
                                        "Demo Unit" ->{
                                            demoUnitAudited=true
                                        }
                                        "Product Shelf" -> {
                                            productShelfAudited = true
                                        }
                                    }
                                    // Example: with GSB, Demo Unit and Product Shelf done and both
                                    // contest photos uploaded, a successful POP/POSM reply makes
                                    // all six flags true and pops this screen.
                                    if (gsbAudited && popPosmAudited && demoUnitAudited && productShelfAudited && shopContest1Done && shopContest2Done){
                                        val manager = (MainActivity.context as MainActivity).supportFragmentManager
                                        manager.popBackStack()
                                    }

                                }
                                "0" -> (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification(message) }
                                "-1" -> {
                                    val msg = mainObject.getString("message")
                                    (MainActivity.context as Activity).runOnUiThread {
                                        if (msg.equals(msg, ignoreCase = true)) requestDialog(msg)
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else
                        (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification("Audit not submitted") }


                }
            })
        }else{
            Toast.makeText(MainActivity.context,"Take image again",Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Sends both contest photos in one request under category "Shop Contest" with remarks "Yes",
     * not the per-card label held in audit_option_selected. It is called only from a code 102
     * result once both images are taken.
     */
    private fun auditRequest2Images() {
        var url = ""
        if (action == "storelist") {
            url = "https://portal.example/api/rso/beat_merchandise.php"
        }else if (action == "beatlist") {
            url = "https://portal.example/api/rso/beat_merchandise_pjp.php"
        }
        if (flag) {
            var json = JSONObject()
            val rsoCode = PreferenceConfigration.getPreference("uniquecode")
            try {
                json.put("rso_code", rsoCode)
                json.put("remarks", "Yes")
                json.put("token", UtilityMethods.tokenValue())
                json.put("beatplan_id", transactionId)
                json.put("unique_tran_id", unique_tran_id)
                json.put("retailer_id", storeId)
                json.put("device",PreferenceConfigration.getPreference("device"))
                json.put("merchandise_category", "Shop Contest")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            HitRequest.forJsonAndTwoFiles("all_data", "image", "image2",url,
                json.toString(),
                (imagePath1), (imagePath2), object : HitRequestCallBack {
                    override fun onFailure(request: Request, e: IOException) {
                        UtilityMethods.ShowSnackBarNotification("upload_failed")
                    }

                    override fun onResponse(response: String?) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                val mainObject = JSONObject(response)
                                status = mainObject.getString("status")
                                message = mainObject.getString("message")

                                when (status) {
                                    "2" -> {
                                        val audit_msg = mainObject.getString("data")
                                        StoreVisitFragment.me_status = "1"
                                        (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification(audit_msg) }

                                        // Only mCurrentPhotoPath is cleared here. imagePath1,
                                        // imagePath2 and the "Image Taken" labels remain, so
                                        // retaking either contest photo later sends both again.
                                        mCurrentPhotoPath = ""
                                        shopContest1Done = true
                                        shopContest2Done = true
                                        // The contest pair was just set, so only the four category
                                        // flags decide whether the screen pops.
                                        if (gsbAudited && popPosmAudited && demoUnitAudited && productShelfAudited){
                                            val manager = (MainActivity.context as MainActivity).supportFragmentManager
                                            manager.popBackStack()
                                        }
                                    }
                                    "0" -> (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification(message) }
                                    "-1" -> {
                                        val msg = mainObject.getString("message")
                                        (MainActivity.context as Activity).runOnUiThread {
                                            if (msg.equals(msg, ignoreCase = true)) requestDialog(msg)
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        } else
                            (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification("Audit not submitted") }

                    }
                })
        }else{
            Toast.makeText(MainActivity.context,"Take image again",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shown for status "-1". The alert cannot be dismissed, and its only button relaunches the app
     * through its own launch intent with FLAG_ACTIVITY_CLEAR_TOP. The fragment must still be
     * attached, or activity!! throws.
     */
    fun requestDialog(msg: String) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(msg)
        builder.setPositiveButton("Restart App") { dialogInterface, i ->
            val launchIntent = activity!!.baseContext.packageManager
                    .getLaunchIntentForPackage(activity!!.baseContext.packageName)
            launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(launchIntent)
        }
        val alert11 = builder.create()
        alert11.setCanceledOnTouchOutside(false)
        alert11.setCancelable(false)
        alert11.show()
    }

    /**
     * When a permission is missing, the method requests it and returns, so the user must tap again
     * after granting. Camera is checked before storage, so a first-time user sees one prompt per
     * tap before the camera opens on the third.
     */
    fun openCamera() {
        photoFile = null
        if (!checkPermission(Manifest.permission.CAMERA, MainActivity.applicationContext, activity)) {
            requestPermission(Manifest.permission.CAMERA, 11, activity)
            return
        }
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.applicationContext, activity)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 11, activity)
            return
        }
        try {
            // A null or failed file means the camera is not launched.
            photoFile = createImageFile()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Both permissions were checked above, so this branch normally launches. The request code
        // follows the label: 102 for either contest card and 101 for the rest.
        val result1 = checkPermission(Manifest.permission.CAMERA, MainActivity.applicationContext, activity)
        if (result1) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (photoFile != null) {
                if (audit_option_selected=="Shop Contest 1" || audit_option_selected=="Shop Contest 2") {
                    startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE2)
                }
                else{
                    startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
                }
            }
        } else {
            requestPermission( Manifest.permission.CAMERA, 1, activity)
        }
    }


    /**
     * Both branches read the bitmap from the result extras under "data". A missing extra or a
     * failed cast throws, which is caught and sets flag false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        flag = true
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    val imageBitmap = data!!.extras!!["data"] as Bitmap
                    // The upload sends this app-private JPEG copy of the returned bitmap.
                    mCurrentPhotoPath = bitmapToFile(imageBitmap).absolutePath
                    // The path is set before auditRequest reads it, and the dialog is dismissed
                    // only after the upload has started.
                    auditRequest(audit_option_selected,"Yes")
                    dialog.dismiss()
                    Toast.makeText(MainActivity.context,"Uploading...",Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    flag = false
                }
            }
        }
        // For 102, the label picks the slot: "Shop Contest 1" fills imagePath1 and any other label
        // fills imagePath2.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE2) {
            if (resultCode == RESULT_OK) {
                try {
                    if (audit_option_selected == "Shop Contest 1"){
                        imagePath1 = bitmapToFile(data!!.extras!!["data"] as Bitmap).absolutePath
                        image1icon.setImageResource(R.drawable.green_tick)
                        image1icon.alpha = 1f
                        tv_image1.setText("Image Taken")
                    }
                    else{
                        imagePath2 = bitmapToFile(data!!.extras!!["data"] as Bitmap).absolutePath
                        image2icon.setImageResource(R.drawable.green_tick)
                        image2icon.alpha = 1f
                        tv_image2.setText("Image Taken")
                    }
                    // Example: taking image 1 first fills only imagePath1 and shows "Upload Image
                    // 2..."; taking image 2 next passes both checks and starts
                    // auditRequest2Images. The checks also read the labels, so each slot needs
                    // both its path and the "Image Taken" text.
                    if (imagePath1!=null && imagePath1.isNotEmpty() && tv_image1.text.toString()=="Image Taken"){
                        if (imagePath2!=null && imagePath2.isNotEmpty() && tv_image2.text.toString()== "Image Taken"){
                            auditRequest2Images()
                            Toast.makeText(MainActivity.context,"Uploading...",Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(MainActivity.context,"Upload Image 2...",Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(MainActivity.context,"Upload Image 1...",Toast.LENGTH_SHORT).show()
                    }

                } catch (e: Exception) {
                    flag = false
                }
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG in the app's private "Images" directory under a
     * random UUID name, so each capture makes a new file. An IOException is only logged and the
     * path is still returned, so a caller can get the path of a missing or partial file.
     */
    private fun bitmapToFile(bitmap:Bitmap): File {
        //create a file to write bitmap data
        val cw = ContextWrapper(activity)
        val directory: File = cw.getDir("Images", Context.MODE_PRIVATE)
        var mypath= File(directory, UUID.randomUUID().toString()+".jpg")

        var fos: OutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos?.flush()
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Uri.parse(mypath.absolutePath)

        return mypath
    }
    /**
     * Fails at once with a RuntimeException when the host does not implement AddFragmentCallBack.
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

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Only request code 1 is handled, showing a toast on denial or an empty result. The code 11
     * requests from openCamera's first checks reach no branch here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity!!, "Permission Denied", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * Makes an empty temp JPEG in the shared Pictures directory, named from a yyyyMMdd_HHmmss
     * timestamp plus a random part that createTempFile adds, so two calls in the same second still
     * get different files. It returns null when the directory is missing and cannot be created,
     * and an IOException from createTempFile reaches openCamera's catch.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"

        val storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null
        }
        val image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        )
        // imagePath1, imagePath2 and mCurrentPhotoPath change only when a picture comes back, so
        // a cancelled capture sends no empty file and keeps an earlier contest photo.
        return image
    }

}
