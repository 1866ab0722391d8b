/*
 * Lets a user raise a support ticket by choosing a subject, picking a store from shop names that
 * autocomplete, typing a description and optionally adding a picture. A picture comes from the
 * gallery (request code 11) or the camera (request code 12). onActivityResult turns either result
 * into a file path in pathOfPic, compressing gallery picks, and sets flag false if that step
 * throws. The submit button checks the fields, then submitTicket builds a JSON payload and sends
 * it with pathOfPic through HitRequest.forJsonAndFile, reacting to the status in the reply.
 * pathOfPic, photoFile and flag carry picture state from the result handlers to submission.
 */
package com.ixdadex.triad.rsobaseomron.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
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
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.ixdadex.triad.rsobaseomron.R
import com.ixdadex.triad.rsobaseomron.activity.MainActivity
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack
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

import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity must implement AddFragmentCallBack, or onAttach throws; views, adapters and
 * click listeners are wired once in onCreateView.
 */
class SupportRaiseATicketFragment : Fragment() {

    /**
     * Holds the picture sent with the ticket; an empty string, null or the text "null" all mean no
     * picture, and submitTicket then adds aboutphoto=nophoto.
     */
    var pathOfPic: String? = ""
    /**
     * Inflated only once and reused, so a view rebuilt from the back stack keeps the entered text
     * and listeners.
     */
    private var rootView: View? = null
    private lateinit var spinner_subject_raise_ticket: AppCompatSpinner
    private lateinit var spinner_store_tickets: AppCompatSpinner
    private lateinit var tv_raise_ticket_attachment: TextView
    lateinit var tv_store: AutoCompleteTextView
    private lateinit var raise_ticket_img: ImageView
    private val itemList = ArrayList<String>()
    private lateinit var et_description_raise_ticket: EditText

    private lateinit var button_submit_raise: AppCompatButton
    /**
     * Reset to null on every openCamera call; the camera intent starts only when this got a file.
     */
    private var photoFile: File? = null

    /**
     * Set true at the start of every activity result and false when turning the picture into a
     * file throws; while false, submitTicket refuses to send.
     */
    var flag = true
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private var mListener: AddFragmentCallBack? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        // Only the first call inflates and wires the views; later calls return the same tree,
        // which keeps the lateinit fields pointing at live views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_support_raise_a_ticket, container, false)

            spinner_subject_raise_ticket = rootView!!.findViewById(R.id.spinner_subject_raise_ticket)
            spinner_store_tickets = rootView!!.findViewById(R.id.spinner_store_tickets)
            tv_store = rootView!!.findViewById(R.id.tv_store)

            // Back button pops MainActivity's fragment back stack, reached through its static
            // context.
            val btn_back = rootView!!.findViewById<ImageView>(R.id.bac)
            btn_back.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
                }
            })
            // Subjects come from MainActivity.ticketSubject; the submit check treats position 0 as
            // no subject chosen.
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                    MainActivity.context,
                    R.layout.spinner_basic_item,
                    MainActivity.ticketSubject
            )
            spinner_subject_raise_ticket.setAdapter(adapter)

            // Copies each store map's "shop_name" into an array in list order, so a list of 3 maps
            // gives 3 names; a map without that key leaves a null at its slot.
            val strArr = arrayOfNulls<String>(MainActivity.storeList.size)
            var i = 0
            for (map in MainActivity.storeList) {
                strArr[i] = map["shop_name"]
                i++
            }
            val adapterT: ArrayAdapter<String> =
                    ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_list_item_1, strArr)
            tv_store.setAdapter(adapterT)
            // With threshold 1, suggestions appear after one typed character; the click listener
            // below also opens the list without typing.
            tv_store.setThreshold(1)

            tv_store.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    tv_store.showDropDown()
                }
            })

            tv_raise_ticket_attachment = rootView!!.findViewById(R.id.tv_raise_ticket_attachment)
            raise_ticket_img = rootView!!.findViewById(R.id.raise_ticket_img)

            et_description_raise_ticket = rootView!!.findViewById(R.id.et_description_raise_ticket)

            button_submit_raise = rootView!!.findViewById(R.id.button_submit_raise)


            raise_ticket_img.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    imageUploadDialog()
                }

            })
            button_submit_raise.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Checks run in the order store, subject, description, and only the first one
                    // that fails is reported; any non-empty store text passes, even if it matches
                    // no shop name.
                    if (!tv_store.text.toString().isEmpty()) {
                        if (spinner_subject_raise_ticket.selectedItemPosition != 0) {

                            if (!et_description_raise_ticket.text.toString().equals("")) {
                                submitTicket()
                            } else {
                                Toast.makeText(MainActivity.context, "Please add description", Toast.LENGTH_SHORT)
                                        .show()
                            }
                        } else {
                            Toast.makeText(MainActivity.context, "Please select subject", Toast.LENGTH_SHORT)
                                    .show()
                        }
                    } else {
                        Toast.makeText(MainActivity.context, "Please select store", Toast.LENGTH_SHORT).show()
                    }
                }

            })

        }



        return rootView
    }

    /**
     * Sends only while flag is true, otherwise asks for a new picture. The JSON is built inside a
     * try with an empty catch, so a throw there leaves jsonAll as the empty string, and that
     * string is still sent.
     */
    private fun submitTicket() {
        var jsonAll = ""
        var jsonObject: JSONObject? = null
        if (flag) {
            jsonObject = JSONObject()


            try {
                jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"))
                jsonObject.put("ticket_related", spinner_subject_raise_ticket.selectedItem.toString())
                var store_id: String? = ""
                // Maps the typed store name back to its store_id by exact, case-sensitive match on
                // shop_name; the first match wins, and with no match store_id goes out as an empty
                // string.
                for (i in MainActivity.storeList.indices) {
                    if (tv_store.text.toString().equals(MainActivity.storeList.get(i)["shop_name"])) {
                        store_id = MainActivity.storeList.get(i)["store_id"]
                        break
                    }
                }
                jsonObject.put("store_id", store_id)
                jsonObject.put("store_name", tv_store.text.toString())
                jsonObject.put("user_type", "rso")
                jsonObject.put("name", PreferenceConfigration.getPreference("fname"))
                jsonObject.put("device", PreferenceConfigration.getPreference("device"))
                jsonObject.put("token", UtilityMethods.tokenValue())
                jsonObject.put("description", et_description_raise_ticket.text.toString())

                // aboutphoto is set only when there is no picture; when there is a picture, the
                // key is left out and the path is passed to the request instead.
                if (pathOfPic== "" || pathOfPic == null || pathOfPic == "null") {
                    jsonObject.put("aboutphoto", "nophoto")
                }
                jsonAll = jsonObject.toString()

            } catch (e: Exception) {
            }
            // Passes the field names all_data and image, the endpoint, the JSON text and the
            // picture path; UI work in the callbacks is wrapped in runOnUiThread so toasts and
            // dialogs run on the main thread.
            HitRequest.forJsonAndFile(
                    "all_data",
                    "image",
                    "https://tickets.example/api/rso/create_rso_ticket.php",
                    jsonAll,
                    pathOfPic,
                    object : HitRequestCallBack {
                        override fun onFailure(request: Request, e: IOException) {
                            (MainActivity.context as Activity).runOnUiThread {
                                Toast.makeText(MainActivity.context, "Error in submission", Toast.LENGTH_SHORT)
                                        .show()
                            }
                        }
                        override fun onResponse(response: String?) {
                            // A null or empty body counts as a failed submission, like a network
                            // failure.
                            if (response == null || response.isEmpty()) {

                                (MainActivity.context as Activity).runOnUiThread {
                                    Toast.makeText(activity, "Error in submission", Toast.LENGTH_SHORT)
                                            .show()
                                }
                            } else {
                                // The reply must hold string fields status and message; a missing
                                // field or non-JSON body throws JSONException, which is only
                                // printed. Status 0 shows the message, -1 shows it in a request
                                // dialog, 2 shows it and closes this screen, and any other status
                                // does nothing.
                                try {
                                    val json = JSONObject(response)
                                    val status = json.getString("status")
                                    val message = json.getString("message")
                                    if (status.equals("0")) {
                                        UtilityMethods.ShowSnackBarNotification(message)
                                    } else if (status.equals("-1")) {
                                        val restartAppMsg = json.getString("message")
                                        val activity = MainActivity.context as Activity
                                        activity.runOnUiThread(object : Runnable {
                                            override fun run() {
                                                if (restartAppMsg.equals(restartAppMsg, ignoreCase = true)) UtilityMethods.requestDialog(restartAppMsg)
                                            }
                                        })
                                    } else if (status.equals("2")) {
                                        val message = json.getString("message")
                                        val activitytoast = MainActivity.context as Activity
                                        activitytoast.runOnUiThread(object : Runnable {
                                            override fun run() {
                                                try {
                                                    UtilityMethods.ShowSnackBarNotification(message)
                                                    (MainActivity.context as MainActivity).supportFragmentManager.popBackStack()
                                                } catch (ee: Exception) {
                                                    ee.printStackTrace()
                                                }
                                            }
                                        })

                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                    }
            )
            (MainActivity.context as Activity).runOnUiThread {
                Toast.makeText(MainActivity.context, "Raising Ticket ...", Toast.LENGTH_SHORT).show()
            }

        } else {
            (MainActivity.context as Activity).runOnUiThread {
                Toast.makeText(MainActivity.context, "Take image again", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Shows the gallery (R.id.phone) and camera choices; tapping outside does not close it, and
     * each choice dismisses the dialog before starting its flow.
     */
    fun imageUploadDialog() {
        val builder = AlertDialog.Builder(MainActivity.context)
        val view = LayoutInflater.from(MainActivity.context).inflate(R.layout.photo_galary_dialog, null)
        builder.setView(view)
        val galary = view.findViewById<TextView>(R.id.phone)
        val camera = view.findViewById<TextView>(R.id.camera)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        galary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                Uploadintentimage()
            }

        })
        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()

                openCamera()
            }

        })
    }

    /**
     * Needs CAMERA first, then WRITE_EXTERNAL_STORAGE. A missing permission is requested with code
     * 1 and the camera does not open, so the user has to tap camera again after granting.
     */
    fun openCamera() {
        photoFile = null
        if (checkPermission(
                        Manifest.permission.CAMERA,
                        requireActivity().getApplicationContext(),
                        requireActivity()
                )
        ) {
            if (checkPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            requireActivity().getApplicationContext(),
                            requireActivity()
                    )
            ) {
                try {
                    // A throw here leaves photoFile null, so the capture intent below is not
                    // started.
                    photoFile = createImageFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (photoFile != null) {
                    // The thumbnail comes back in the "data" extra, handled by request code 12
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    startActivityForResult(takePictureIntent, 12)
                }
            } else {
                requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        1,
                        requireActivity()
                )
            }
        } else {
            requestPermission(Manifest.permission.CAMERA, 1, requireActivity())
        }
    }

    /**
     * Creates an empty JPEG in the shared Pictures directory, named from a yyyyMMdd_HHmmss
     * timestamp plus the random part createTempFile adds; returns null when the directory is
     * missing and cannot be made.
     */
    @Throws(Exception::class)
    private fun createImageFile(): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null
        }
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )
        // The capture intent never writes this file; pathOfPic changes only when a picture comes
        // back, so a cancelled capture keeps the earlier attachment.

        return image
    }

    /**
     * Opens a gallery chooser for any image type with request code 11, or requests
     * READ_EXTERNAL_STORAGE with code 1 when it is not yet granted.
     */
    private fun Uploadintentimage() {
        if (checkPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        requireActivity().getApplicationContext(),
                        requireActivity()
                )
        ) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            val chooserIntent = Intent.createChooser(intent, "Select Picture")
            startActivityForResult(chooserIntent, 11)
        } else {
            requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    1,
                    requireActivity()
            )
        }
    }

    /**
     * The activity must be non-null, since the !! throws otherwise; every caller here passes
     * requireActivity().
     */
    fun requestPermission(permissionName: String, permissionRequestCode: Int, activity: Activity?) {
        ActivityCompat.requestPermissions(
                activity!!, arrayOf(permissionName), permissionRequestCode
        )
    }

    /**
     * Only context is consulted; the result is true only when the permission is granted.
     */
    fun checkPermission(
            permissionName: String,
            context: Context,
            activity: Activity?,
    ): Boolean {
        val result = ContextCompat.checkSelfPermission(context, permissionName)
        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    /**
     * flag goes back to true on every result, including cancelled ones, so any return from the
     * picker or camera clears an earlier failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        flag = true
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Reads the file path from the MediaStore DATA column; if the query gives no row,
            // pathOfPic keeps its earlier value, and that earlier value is what gets compressed
            // next.
            val selectedImageUri: Uri? = data!!.data
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            val cursor: Cursor? =
                    MainActivity.context.getContentResolver().query(selectedImageUri, projection, null, null, null)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                val columnIndex: Int = cursor.getColumnIndex(projection[0])
                pathOfPic = cursor.getString(columnIndex)
            }
            cursor?.close()
            // The label shows the source path, before compression replaces pathOfPic.
            tv_raise_ticket_attachment.setText(pathOfPic.toString().trim { it <= ' ' })
            try {
                // Below Android 10, SiliCompressor does the work. From Android 10 on, Compressor
                // scales the image to at most 700x480 at JPEG quality 75 into the public Downloads
                // directory. On success pathOfPic points at the compressed copy; on a throw it
                // keeps the source path and flag becomes false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    pathOfPic = SiliCompressor.with(MainActivity.context).compress(pathOfPic, false)
                } else {
                    val file: File?
                    file = Compressor(MainActivity.context)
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
                    pathOfPic = file.absolutePath
                }
                super.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                flag = false
            }
        }
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            try {
                // This label shows the temp path from createImageFile, not the path pathOfPic gets
                // below.
                tv_raise_ticket_attachment.setText(photoFile.toString().trim { it <= ' ' })
                // The camera returns only a small Bitmap in the "data" extra; a missing extra or
                // bitmap throws and sets flag false.
                val photo = data!!.extras!!["data"] as Bitmap?
                pathOfPic = bitmapToFile(photo!!).absolutePath
                super.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                flag = false
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new random-UUID file in the app-private Images
     * directory from getDir. An IOException is only printed and the File is still returned, so the
     * file may be empty or absent.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        val wrapper = ContextWrapper(requireActivity())
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file =
                File(file, UUID.randomUUID().toString() + ".jpg") // Create a new file, specifying the path, name and extension
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    stream
            ) // Compress and save the image
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * Attaching to a host that does not implement AddFragmentCallBack throws a RuntimeException,
     * which fails the fragment transaction.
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
     * Permission results are ignored here; after granting, the user has to choose the picture
     * option again to continue.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray,
    ) {
    }


    /**
     * Dialog-fragment form of the same gallery/camera chooser as imageUploadDialog; as an inner
     * class it calls the outer fragment's openCamera and Uploadintentimage, after cancelling its
     * own dialog.
     */
    inner class MessageDialogFragment : DialogFragment() {
        public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the Builder class for convenient dialog construction
            val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            val inflater: LayoutInflater = requireActivity().getLayoutInflater()
            val dialogView = inflater.inflate(R.layout.photo_galary_dialog, null)
            val gallery = dialogView.findViewById<TextView>(R.id.phone)
            val camera = dialogView.findViewById<TextView>(R.id.camera)
            camera.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MessageDialogFragment.dialog!!.cancel()
                    openCamera()
                }
            })
            gallery.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MessageDialogFragment.dialog!!.cancel()
                    Uploadintentimage()
                }
            })
            builder.setView(dialogView)
            // Create the AlertDialog object and return it
            return builder.create()
        }
    }
}
