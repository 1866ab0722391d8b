/*
 * Shows a value-transfer screen for one store, and on creation immediately opens a modal dialog
 * that picks one of two submit modes. Confirming the dialog reveals the photo row and writes the
 * marker text "no_remark" into the remark field, so submit then needs both photos. Cancelling
 * reveals the remark field instead, so submit needs typed text. Camera thumbnails arrive through
 * onActivityResult, are saved as JPEG files by bitmapToFile and held in file_image1 and
 * file_image2. valuetransferAPI posts a JSON payload plus both files, and a status "2" reply marks
 * StoreVisitFragment.val_status and pops the back stack.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack
import com.ixdadex.triad.rsobaseomron.server.HitRequest
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class StoreVelueTransferFragment : Fragment() {
   /**
    * The two request codes tell onActivityResult which photo slot a capture belongs to: 213 fills
    * slot one and 223 fills slot two.
    */
   var CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 = 213
    var CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE2 = 223
    /**
     * These stay null until a capture for that slot succeeds, and the no-remark submit path checks
     * that both are non-null.
     */
    var file_image1: File? = null
    var file_image2: File? = null
    private var dialog: Dialog? = null
    lateinit var image1icon: ImageView
    lateinit var image2icon: ImageView
    lateinit var tv_image1: TextView
    lateinit var tv_image2: TextView
    lateinit var remark_edit: EditText
    lateinit var image_lay: LinearLayout
    var bac: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store_velue_transfer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values go into companion fields, so every instance shares them and valuetransferAPI
        // reads them later; a missing key yields null.
        val bundle = this.arguments
        if (bundle != null) {
            storeId = bundle.getString("s2")
            storeName = bundle.getString("s3")
            transactionId = bundle.getString("s4")
            unique_tran_id = bundle.getString("unique_tran_id")
            action = bundle.getString("action")
        }

        image1icon = view.findViewById(R.id.image1icon)
        image2icon = view.findViewById(R.id.image2icon)
        tv_image1=view.findViewById(R.id.tv_image1)
        tv_image2=view.findViewById(R.id.tv_image2)
        remark_edit=view.findViewById(R.id.remark_edit)
        image_lay=view.findViewById(R.id.image_lay)

        view.findViewById<TextView>(R.id.title).text = "Value Transfer"

        view.findViewById<View>(R.id.submitbutton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // "no_remark" is the marker set by the dialog's confirm button. For example, with
                // that text and only file_image1 set, a toast appears and nothing is sent; with
                // empty text the field shows an error; any other text submits even if no photos
                // were taken.
                if (remark_edit.text.toString()=="no_remark"){
                    if (file_image1!=null && file_image2!=null){
                        valuetransferAPI()
                    }else{
                        Toast.makeText(activity, "Please select Images", Toast.LENGTH_SHORT).show()
                    }
                }else if (remark_edit.text.toString().isEmpty()){
                    remark_edit.error = "Enter Remark"
                    remark_edit.requestFocus()
                } else {
                    valuetransferAPI()
                }



            }

        })

        bac = view.findViewById<ImageView>(R.id.bac)
        // The back arrow pops MainActivity's fragment back stack rather than this fragment's own
        // manager.
        bac!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
            }
        })


        //image 1 click
        image1icon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // If the camera permission is missing, it is requested with code 11 and the tap
                // ends here, so the user must tap again after granting.
                if (!StoreMerchandiseFragment.checkPermission(
                        Manifest.permission.CAMERA,
                        MainActivity.applicationContext!!,

                        activity
                    )
                ) {
                    StoreMerchandiseFragment.requestPermission(Manifest.permission.CAMERA, 11, activity)
                    return
                }

                // Without an output URI, the camera app returns a small thumbnail Bitmap under the
                // "data" extra, which onActivityResult reads.
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)




                startActivityForResult(intent,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1)
            }

        })
        //image2 click
      image2icon.setOnClickListener(object : View.OnClickListener{
          override fun onClick(p0: View?) {
              // Same permission gate as the first photo, sharing request code 11.
              if (!StoreMerchandiseFragment.checkPermission(
                      Manifest.permission.CAMERA,
                      MainActivity.applicationContext!!,

                      activity
                  )
              ) {
                  StoreMerchandiseFragment.requestPermission(Manifest.permission.CAMERA, 11, activity)
                  return
              }

              val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)




              startActivityForResult(intent,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE2)
          }
      }


      )




        // The dialog cannot be dismissed by back or outside touch, so the user must press one of
        // its two buttons to pick a submit mode; it fills the window over a transparent
        // background.
        dialog = Dialog(MainActivity.context)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setContentView(R.layout.support_audit_dialog_layout2)
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val remarks_et = dialog!!.findViewById<TextView>(R.id.et_dialog_remarks)
        remarks_et.text="Contoso document available or not"
        val cancel_bt = dialog!!.findViewById<Button>(R.id.bt_dialog_cancel_audit)
        val submit_bt = dialog!!.findViewById<Button>(R.id.bt_dialog_confirm_audit)


        dialog!!.show()
        cancel_bt.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Remark mode: the remark field becomes visible, and the submit button then
                // requires it to be non-empty.
                remark_edit.visibility=View.VISIBLE
                dialog!!.dismiss()

            }

        })
        submit_bt.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Photo mode: the image row appears and the marker text switches submit to
                // requiring both files.
                image_lay.visibility=View.VISIBLE
                remark_edit.setText("no_remark")
                dialog!!.dismiss()

            }

        })

    }



    /**
     * Only RESULT_OK is handled, so a cancelled capture keeps any earlier file for that slot. If
     * the extras or bitmap are missing, the thrown exception is caught and the slot's file stays
     * as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 && resultCode == Activity.RESULT_OK ) {
            try {
                tv_image1.visibility=View.GONE
                val bp = data!!.extras!!["data"] as Bitmap?
                image1icon.setImageBitmap(bp)
                // The saved JPEG's path is wrapped in a new File and replaces the previous capture
                // for this slot.
                file_image1 = File(bitmapToFile(bp!!).absolutePath)
            } catch (e: Exception) {
            }
        }
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE2 && resultCode == Activity.RESULT_OK ) {
            try {
                tv_image2.visibility=View.GONE
                val bp = data!!.extras!!["data"] as Bitmap?
                image2icon.setImageBitmap(bp)
                file_image2 = File(bitmapToFile(bp!!).absolutePath)
            } catch (e: Exception) {
            }
        }


    }

    /**
     * Writes the bitmap to the app-private "Images" directory from getDir under a random UUID
     * name, so each capture gets a new file. Quality 100 keeps the JPEG at maximum quality. On
     * IOException the same File object is still returned.
     */
    private fun bitmapToFile(bitmap:Bitmap):File {
        // Get the context wrapper
        val wrapper = ContextWrapper(activity)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images",Context.MODE_PRIVATE)
        file = File(file,"${UUID.randomUUID()}.jpg")

        try{
            // Compress the bitmap and save in jpg format
            val stream:OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream.flush()
            stream.close()
        }catch (e:IOException){
            e.printStackTrace()
        }

        Uri.parse(file.absolutePath)

        // Return the saved file
        return file
    }


    /**
     * Builds the request from the stored preference code, token, companion ids and device, then
     * uploads it with the two captured files.
     */
    private fun valuetransferAPI() {

        val json1 = JSONObject()
        val id = PreferenceConfigration.getPreference("uniquecode")

        val allData = try {
            val json = JSONObject()
            json.put("rso_code", id)
            // The marker text is sent as remarks "no", and any typed remark is sent as written.
            if (remark_edit.text.toString()=="no_remark"){
                json.put("remarks", "no")
            }
            else {
                json.put("remarks", remark_edit.text.toString())
            }
            json.put("token", UtilityMethods.tokenValue())
            json.put("beatplan_id", transactionId)
            json.put("retailer_id", storeId)
            json.put("device", PreferenceConfigration.getPreference("device"))

            // If building the JSON throws, allData becomes an empty string and the upload still
            // proceeds.
            json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        // The JSON goes in the "all_data" field and the files go in "image" and "image2"; in
        // remark mode either file may still be null.
        HitRequest.forJsonAndTwoFiles2("all_data", "image", "image2", "https://loyalty-portal.example/api/rso/value_transfer_activity.php", allData, file_image1, file_image2, object : HitRequestCallBack {
            override fun onFailure(request: Request, e: IOException) {
                UtilityMethods.ShowSnackBarNotification("upload_failed")
            }

            override fun onResponse(response: String?) {
                // A null or empty body shows "Audit not submitted" on the UI thread.
                if (response == null || response.isEmpty()) {
                    (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification("Audit not submitted") }
                    return
                }
                try {
                    val jsonObject = JSONObject(response!!)
                    var status: String = jsonObject.getString("status")
                    val message1=jsonObject.getString("message")
                    // "2" shows the server's data text, sets StoreVisitFragment.val_status to "1"
                    // and leaves this screen; "0" shows the message; any other status produces no
                    // visible change.
                    when (status) {
                        "2" -> {
                            status = message1
                            val data = jsonObject.getString("data")
                            StoreVisitFragment.val_status = "1"
                            (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification(data) }
                            ( MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
                        }

                        "-1" -> {
                            status = jsonObject.getString("message")
                        }

                        "0" -> (MainActivity.context as Activity).runOnUiThread { UtilityMethods.ShowSnackBarNotification(message1) }

                    }
                } catch (e: JSONException) {
                    // A malformed reply, or one missing status or message, ends here with no
                    // message to the user.
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * These act as shared static state: each onViewCreated with arguments overwrites them for all
     * instances.
     */
    companion object {
        var storeId: String? = null
         var storeName: String? = null
         var transactionId: String? = null
        var unique_tran_id: String? = null
        var action: String? = null
    }
}
