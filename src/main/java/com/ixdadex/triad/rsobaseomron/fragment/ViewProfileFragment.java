/*
 * Shows the signed-in user's profile from stored preferences and lets the user set a profile
 * picture from the camera or the gallery. onCreateView inflates once, bindView fills the text
 * fields and may start a Glide load of the "imagee" URL, and then the Base64 "user_img" bitmap or
 * a placeholder is set on the same ImageView. Tapping the picture opens a dialog whose camera
 * choice runs openCamera (request 312) and whose gallery choice runs Uploadintentimage (request
 * 311). onActivityResult shows the returned bitmap and stores it as Base64 PNG under "user_img",
 * which the next inflation decodes. The change-password row opens ChangePasswordFragment through
 * the host callback.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.dialog.PhotoGalleryDailog;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.SiliCompressor;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the click listener for the change-password row, which bindView sets last.
 */
public class ViewProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Copied from the arguments in onCreate when arguments exist.
     */
    private String mParam1;
    private String mParam2;

    private Context mCtx;
    private View mRootView;

    private AddFragmentCallBack mListener;
    private TextView tv_reporting_manager;
    private Dialog mDialog;
    private LinearLayout mLayout_ll;
    ImageView profile_img;

    /**
     * Target of the camera flow, set by createImageFile; it is null when a permission is missing
     * or file creation fails, and the gallery branch's compressor reads it.
     */
    File photoFile;
    /**
     * Absolute path of the file createImageFile made, replaced by the compressed file's path after
     * a gallery pick.
     */
    private String pathOfPic = "";

    public ViewProfileFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewProfileFragment.
     */
    public static ViewProfileFragment newInstance(String param1, String param2) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build the view tree and listeners once; later calls return the cached view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_view_profile, container, false);
            bindView();

            // A non-empty "user_img" holds a Base64 picture written by onActivityResult;
            // decodeBase64 turns it back into a bitmap.
            if (!PreferenceConfigration.getPreference("user_img").equals("")) {
                Bitmap bitmap = decodeBase64(PreferenceConfigration.getPreference("user_img"));
                profile_img.setImageBitmap(bitmap);
            } else {
                profile_img.setImageDrawable(getResources().getDrawable(R.drawable.add));
            }

            // Each dialog choice starts its flow first and then dismisses the dialog.
            profile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PhotoGalleryDailog dialog = new PhotoGalleryDailog(MainActivity.context, R.style.DialogShort);
                    dialog.show();

                    dialog.camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCamera();
                            dialog.dismiss();
                        }
                    });

                    dialog.phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uploadintentimage();
                            dialog.dismiss();
                        }
                    });
                }
            });


        }

        return mRootView;
    }

    public void bindView() {
        // mCtx is set here, so it holds the activity only once bindView has run.
        mCtx = getActivity();
        TextView name = mRootView.findViewById(R.id.profile_name);
        TextView profile_types = mRootView.findViewById(R.id.type);
        TextView profile_email = mRootView.findViewById(R.id.profile_email);
        TextView profile_mobile = mRootView.findViewById(R.id.profile_mobile);
        TextView profile_store_id = mRootView.findViewById(R.id.profile_store_id);
        TextView profile_store_location = mRootView.findViewById(R.id.profile_store_location);
        profile_img = mRootView.findViewById(R.id.profile_img);
        tv_reporting_manager = mRootView.findViewById(R.id.reporting_manager);

        ImageView bac = mRootView.findViewById(R.id.bac);

        bac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();

            }
        });

        TextView profile_addressone = mRootView.findViewById(R.id.profile_addressone);
        TextView profile_app_ver = mRootView.findViewById(R.id.app_ver);
        mLayout_ll = mRootView.findViewById(R.id.profile_changepassword_ll);

        String type1 = PreferenceConfigration.getPreference("type1");
        // When type1 is empty, the view keeps its text from the layout.
        if (!type1.isEmpty()) {
            profile_types.setText(type1);
        }

        // A View keeps one click listener, so setOnClickListener(this) at the end of bindView
        // replaces this one, and taps go through onClick and mListener.
        mLayout_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                ((MainActivity) MainActivity.context).replaceFragment(changePasswordFragment, true, "Change Password", "Change Password");


            }
        });
        String imageUrl = PreferenceConfigration.getPreference("imagee");
        // Glide shows the app icon while loading and if the load fails.
        if (!imageUrl.isEmpty()) {
            Glide.with(MainActivity.context)
                    .load(PreferenceConfigration.getPreference("imagee"))
                    .placeholder(R.drawable.ixdadex_icon)
                    .error(R.drawable.ixdadex_icon)
                    .into(profile_img);
        }


        // Shows the first name with the code in parentheses, e.g. fname "X" and uniquecode "Y"
        // give "X (Y)".
        name.setText(PreferenceConfigration.getPreference("fname") + " (" + PreferenceConfigration.getPreference("uniquecode") + ")");
        profile_email.setText(PreferenceConfigration.getPreference("email"));
        profile_mobile.setText(PreferenceConfigration.getPreference("mobile"));
        // Parts are joined with commas even when empty, e.g. add1 "", city "Town", state "" give
        // ",Town,".
        profile_addressone.setText(PreferenceConfigration.getPreference("add1") + "," + PreferenceConfigration.getPreference("city") + "," + PreferenceConfigration.getPreference("state"));
        // Shows the numeric version code from UtilityMethods.getVersionCode.
        profile_app_ver.setText("App Version " + String.valueOf(UtilityMethods.getVersionCode(MainActivity.context)));
        tv_reporting_manager.setText(PreferenceConfigration.getPreference("asm_name") + " (Reporting Manager)");
        mLayout_ll.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the change-password row is routed here.
        if (v.getId() == R.id.profile_changepassword_ll) {
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            mListener.replaceFragment(changePasswordFragment, true, "Change Password", "Change Password");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddFragmentCallBack) {
            mListener = (AddFragmentCallBack) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Checks camera permission, then storage (request codes 50 and 51); when either is missing
     * this call only asks and clears photoFile, without starting a capture.
     */
    private void openCamera() {
        if (!UtilityMethods.checkPermission(Manifest.permission.CAMERA, getActivity(), getActivity())) {
            UtilityMethods.requestPermission(Manifest.permission.CAMERA, 50, getActivity());
            photoFile = null;

        } else {
            if (!UtilityMethods.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity(), getActivity())) {
                UtilityMethods.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 51, getActivity());
                photoFile = null;

            } else {
                photoFile = null;
                try {
                    // createImageFile can return null or throw; capture starts only when a file
                    // exists.
                    photoFile = createImageFile();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (photoFile != null) {
                    // No output URI is attached, so the camera app returns a small bitmap under
                    // the extra "data", which the 312 branch reads.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, 312);
                }
            }
        }
    }

    /**
     * Names the file "JPEG_" plus a yyyyMMdd_HHmmss stamp and "_", and createTempFile adds a
     * generated part and ".jpg"; returns null when Pictures cannot be created.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If createTempFile threw, image is null and this throws; openCamera's catch then leaves
        // photoFile null.
        pathOfPic = image.getAbsolutePath();
        return image;
    }

    private void Uploadintentimage() {
        // With read permission, opens a chooser for any image type under request 311; otherwise
        // asks with request code 60.
        if (UtilityMethods.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.context, getActivity())) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 311);
        } else {
            UtilityMethods.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 60, getActivity());
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; Base64.DEFAULT breaks the text into
        // lines, which decode accepts.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not an image,
        // leaving the ImageView empty.
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: decode the picked URI, show it and save it, then compress. A failed open
        // is printed, a file that is no picture is skipped, and compression still runs.
        if (requestCode == 311) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK result is read as an Intent carrying the picked item's URI.
                Uri uri = data.getData();
                Bitmap bmp = null;
                try (InputStream picked = MainActivity.context.getContentResolver().openInputStream(uri)) {
                    bmp = BitmapFactory.decodeStream(picked);
                    if (bmp != null) {
                        profile_img.setImageBitmap(bmp);
                        PreferenceConfigration.setPreference("user_img", encodeTobase64(bmp));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Below API 29 SiliCompressor compresses the file at pathOfPic; from 29
                    // Compressor writes photoFile as JPEG at quality 75, at most 700x480, into
                    // Downloads, and the new path replaces pathOfPic; any failure is printed and
                    // pathOfPic stays as it was.
                    if (Build.VERSION.SDK_INT < 29) {
                        pathOfPic = SiliCompressor.with(MainActivity.context).compress(pathOfPic, true);
                    } else {
                        pathOfPic = new Compressor(MainActivity.context)
                                .setMaxWidth(700)
                                .setMaxHeight(480)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
                                .compressToFile(photoFile).getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Camera result: the thumbnail from "data" is shown and saved as Base64 under "user_img",
        // with no compression step.
        if (requestCode == 312) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                // The extras are read as holding a Bitmap under "data", as the capture intent
                // without an output URI provides.
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                profile_img.setImageBitmap(imageBitmap);
                PreferenceConfigration.setPreference("user_img", encodeTobase64(imageBitmap));
            }
        }
    }
}
