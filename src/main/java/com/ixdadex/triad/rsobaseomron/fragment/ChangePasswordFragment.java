/*
 * Lets the signed-in RSO change their password. onCreateView inflates the layout once and bindView
 * wires the submit button, which checks that both fields are filled, passes each through
 * UtilityMethods.encrypt and calls changePasswordRequest with the stored unique code. The request
 * posts the codes, token and device, and its callback reads status and message and shows the
 * outcome on MainActivity's UI thread. On status 2 the new password is saved to preferences and
 * the back stack is popped. The host activity must implement AddFragmentCallBack or onAttach
 * throws.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ChangePasswordFragment extends Fragment {
  
	EditText currentPass,newPass;
	Button changePasswordButton;
	
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	
	private View mRootView;
	private LinearLayout mLayout_ll;
	private String mParam1;
	private String mParam2;
	private Context mCtx;
	private AddFragmentCallBack mListener;

	/**
	 * Stores the two strings under param1 and param2 in the arguments; onCreate reads them back
	 * into mParam1 and mParam2.
	 */
	public static ChangePasswordFragment newInstance(String param1, String param2) {
		ChangePasswordFragment fragment = new ChangePasswordFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ChangePasswordFragment() {
		// Required empty public constructor
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating and binding only once means later calls return the same view with its listener
		// already set.
		if (mRootView == null) {
			mRootView = inflater.inflate(
					R.layout.fragment_changepassword, container, false);
			bindView();
		}

		return mRootView;
	}
	
	/**
	 * Method to bind view
	 * 
	 */
	public void bindView() {
		// The host activity is captured here and used for the toasts and for hiding the keyboard.
		mCtx = getActivity();
		currentPass =mRootView.findViewById(R.id.changepassword_currentpass_et) ;
		newPass =mRootView.findViewById(R.id.changepassword_newpass_et) ;
		changePasswordButton =mRootView.findViewById(R.id.changepassword_submit_btn) ;
		
		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current password is checked first, so with both fields empty only "Please
				// enter current password" is shown.
				if(currentPass.getText().toString() != null && !currentPass.getText().toString().isEmpty()){
					if(newPass.getText().toString() != null && !newPass.getText().toString().isEmpty()){
						
						// Both passwords are encrypted before they leave the device; the server
						// receives only the encrypted forms.
						String oldpass =UtilityMethods.encrypt(currentPass.getText().toString());
						String newpass =UtilityMethods.encrypt(newPass.getText().toString());
						changePasswordRequest(PreferenceConfigration.getPreference("uniquecode"),oldpass,newpass);
						UtilityMethods.hideKeyboard(mCtx, changePasswordButton);
						
					}else{
						Toast.makeText(mCtx, "Please enter new password", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mCtx, "Please enter current password", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//This method is used to change Password
	private void changePasswordRequest(String RSO_Code,String oldPass,final String newPass) {
		JSONStringer data = null;
		try {
			// Request body: rso_code, old_password, new_password, token and device, the passwords
			// already encrypted by the caller.
			data = new JSONStringer()
					.object()
					.key("rso_code")
					.value(RSO_Code)
					.key("old_password")
					.value(oldPass)
					.key("new_password")
					.value(newPass)
					.key("token")
					.value(UtilityMethods.tokenValue())
					.key("device")
					.value(PreferenceConfigration.getPreference("device"))
					.endObject();
		} catch (JSONException e) {

			data = null;
			e.printStackTrace();
		}
		if (data == null) {
			return;
		}
		HitRequest.forJsonOnly("https://rso-server.example/api/rso/change_password.php",
				data.toString(), new HitRequestCallBack() {

					@Override
					public void onResponse(final String response) {
						// A null or empty reply does nothing and shows no message.
						if (response != null) {
							if (!response.isEmpty()) {
								try {
									try {
										JSONObject jsonObject = new JSONObject(response);

										final String msg = jsonObject.getString("message");
										String status = jsonObject.getString("status");
										// Status -1 shows the server message in a dialog through
										// requestDialog rather than a snackbar.
										if (status.equals("-1")) {
											final String restartAppMsg = jsonObject.getString("message");
											((Activity) MainActivity.context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
																UtilityMethods.requestDialog(restartAppMsg);
															}
														}
													});
										} else if (status.equalsIgnoreCase("0")) {
											((Activity) MainActivity.context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															UtilityMethods.ShowSnackBarNotification(msg);
														}
													});
										} else if (status.equalsIgnoreCase("2")) {
											 // The success text comes from data, not message; if
											 // data is missing a JSONException is thrown here,
											 // before the preference is written, so nothing is
											 // saved.
											 final String message = jsonObject.getString("data");
											// newPass is the encrypted value built in bindView, so
											// the stored "password" preference holds the encrypted
											// form.
											PreferenceConfigration.setPreference("password",newPass);
											((Activity) MainActivity.context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															UtilityMethods.ShowSnackBarNotification(message);
															// A screen left before the reply is no longer on the stack to pop
															int count = isAdded() ? getFragmentManager()
																	.getBackStackEntryCount() : 0;
															if (count >= 1) {
																getFragmentManager().popBackStack();
															}
														}
													});
										} else {
											((Activity) MainActivity.context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															UtilityMethods.ShowSnackBarNotification("Server Error");
														}
													});
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {

					}

				});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to an activity that doesn't implement AddFragmentCallBack throws a
		// RuntimeException.
		if (context instanceof AddFragmentCallBack) {
			mListener = (AddFragmentCallBack) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The host reference is dropped so it is not held after detaching.
		mListener = null;
	}

}
