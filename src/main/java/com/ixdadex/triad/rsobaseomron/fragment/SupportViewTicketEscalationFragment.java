/*
 * Renders one support ticket as labelled lines ("Ticket ID : ", "Status : " and so on) on a screen
 * with a back arrow. onCreate copies nine string arguments into fields. onCreateView must run
 * after it, since it only reads those fields while filling the labels. The view is inflated once
 * per fragment instance and returned again on later calls, so values go into the labels only the
 * first time.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;

/**
 * Shows the one ticket SupportViewTicketFragment hands over in its arguments (ticket_id, subject,
 * reason, description, image_url, dt, status, store_id, store_name).
 */
public class SupportViewTicketEscalationFragment extends Fragment {

    private View rootView;
    /**
     * Each field stays null when the fragment was created without arguments, and is "" when only
     * its key is absent. String concatenation then prints "null" or nothing after the label.
     */
    private String ticket_id, subject, reason, description, image_url, dt, status, store_id, store_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ticket_id = getArguments().getString("ticket_id", "");
            subject = getArguments().getString("subject", "");
            reason = getArguments().getString("reason", "");
            description = getArguments().getString("description", "");
            image_url = getArguments().getString("image_url", "");
            dt = getArguments().getString("dt", "");
            status = getArguments().getString("status", "");
            store_id = getArguments().getString("store_id", "");
            store_name = getArguments().getString("store_name", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The store label joins name and id: store_name "Main Road" with store_id "S101" gives
        // "Store : Main Road (S101)". The attachment line shows image_url as plain text, not as an
        // image.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_support_view_ticket_escalation, container, false);

            ImageView bac = rootView.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                // Pops the back stack through the activity held in MainActivity.context, which
                // must be a MainActivity for the cast to pass.
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            ((TextView) rootView.findViewById(R.id.tv_ticket_id)).setText("Ticket ID : " + ticket_id);
            ((TextView) rootView.findViewById(R.id.tv_ticket_date)).setText("Date : " + dt);
            ((TextView) rootView.findViewById(R.id.tv_ticket_status)).setText("Status : " + status);
            ((TextView) rootView.findViewById(R.id.tv_ticket_subject)).setText("Subject : " + subject);
            ((TextView) rootView.findViewById(R.id.tv_ticket_store)).setText("Store : " + store_name + " (" + store_id + ")");
            ((TextView) rootView.findViewById(R.id.tv_ticket_description)).setText("Description : " + description);
            ((TextView) rootView.findViewById(R.id.tv_ticket_reason)).setText("Remarks : " + reason);
            ((TextView) rootView.findViewById(R.id.tv_ticket_attachment)).setText("Attachment : " + image_url);
        }
        return rootView;
    }
}
