/*
 * Lists stores in a ListView with each store's id, name, location and beat, plus a status of
 * Update or Registered depending on whether both latitude and longitude are filled in. Tapping a
 * row's share icon builds an invitation text from the store id and values read through
 * PreferenceConfigration. apiSendFlag then posts that text as JSON through HitRequest, and the
 * system share chooser opens with the same text. Only the status field of the server reply is
 * read, and request failures are not reported to the user.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

public class StoreMasterAdapter extends BaseAdapter
{
  private int columnCount=0;
  private Context context=null;
  private ArrayList<HashMap<String, String>> objects=null;
  private LayoutInflater inflater=null;
  private int resources=R.layout.item_store_master;
  private String tag="";

  /**
   * The context supplies the inflater, the colour lookups and the launch of the share chooser.
   */
  public StoreMasterAdapter(Context context, ArrayList<HashMap<String, String>> objects)
  {
    this.objects=objects;

    this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context=context;
  }

  @Override
  public int getCount()
  {
    return this.objects.size();

  }

  @Override
  public Object getItem(int position)
  {
    // Out-of-range positions yield null.
    if (this.objects.size()>position)
      return this.objects.get(position);
    else
      return null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(final int position, View convert, ViewGroup parent)
  {
    final ViewHolder holder;
    // Views are looked up only when a row is first inflated; recycled rows take the cached holder
    // from the tag.
    if (convert==null)
    {
      convert=this.inflater.inflate(this.resources, parent, false);
      holder=new ViewHolder();

      holder.Store_id=convert.findViewById(R.id.store_tv);
      holder.Store_name=convert.findViewById(R.id.store_nametv);
      holder.city=convert.findViewById(R.id.location_tv);
      holder.status=convert.findViewById(R.id.status_tv);
      holder.iv_share=convert.findViewById(R.id.iv_share);
      holder.tv_beat_name=convert.findViewById(R.id.beat_tv);

      convert.setTag(holder);
    }

    else
    {
      holder=(ViewHolder) convert.getTag();
    }

    if (this.objects.size()>position)
    {
      // Declared final so the click listener below can read this row's map when it is tapped.
      final HashMap<String, String> object=this.objects.get(position);

      final String storeName=object.get("store_name");
      final String storeId=object.get("store_id");
      holder.Store_id.setText(object.get("store_id"));
      holder.Store_name.setText(object.get("store_name"));
      holder.city.setText(object.get("location"));
      holder.tv_beat_name.setText(object.get("beat_name"));

      // A row shows Registered only when both coordinates are non-empty; if either is empty it
      // shows Update. Both keys must be present in the map, because a missing key returns null and
      // isEmpty then throws a NullPointerException.
      if ((object.get("latitude").isEmpty())||(object.get("longitude").isEmpty()))
      {
        holder.status.setText("Update");
        holder.status.setTextColor(ContextCompat.getColor(context, R.color.fab_color_1));
      }
      else
      {
        holder.status.setText("Registered");
        holder.status.setTextColor(ContextCompat.getColor(context, R.color.chatGreen));
      }



      // A new listener is set on every bind and replaces the one from the row's previous position,
      // so a recycled row always shares its current store.
      holder.iv_share.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          final String fname=PreferenceConfigration.getPreference("fname");
          final String app_url=PreferenceConfigration.getPreference("app_url");
          final String app_url_ios=PreferenceConfigration.getPreference("app_url_ios");
          // Read from the captured map at click time, so the message carries this row's store id.
          final String storeId=object.get("store_id");
          // The text embeds fname, the Android app link, and the store id, which also serves as
          // the stated password.
          String msg="Dear Contoso Retail Partner, \n" + " \n" + "This is "+""+fname+""+" from Contoso. Contoso Wellness has launched a mobile application for all the retail  partners. Download and WIN exciting prizes.\n" + "\n" + "This app is available in android only.Kindly download the app by accessing following link. \n" + "Android app:  "+""+app_url+""+"\n" + "\n" + "Your user id is "+""+storeId+""+" and password is same as this user id. After first login you will be prompted to confirm your details. \n" + "\n" + "Regards, \n" + "Team Contoso Wellness";
          // The same message is posted to the server before the chooser is shown.
          apiSendFlag(storeId,msg);
          Intent shareIntent=new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          // Add data to the intent, the receiving app will decide
          // what to do with it.
          shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
          context.startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
      });
      // Both colours are set so a recycled row does not keep the background of its earlier
      // position.
      if (position%2==0)
        convert.setBackgroundColor(ContextCompat.getColor(this.context, R.color.glass));
      else
        convert.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
    }
    return convert;
  }

  public static class ViewHolder
  {
    TextView Store_id;
    TextView Store_name;
    TextView status;
    TextView city;
    ImageView iv_share;
    TextView tv_beat_name;
    RelativeLayout lay_retailer_only;

  }
  /**
   * Builds a JSON body holding the rso code, a token, the store id, the message and the device
   * from preferences, then posts it with HitRequest.forJsonOnly. If building the JSON throws, the
   * exception is swallowed and body stays the empty string, which is still sent.
   */
  private void apiSendFlag(String srCode,String msg)
  {
    String body="";
    JSONObject data=new JSONObject();
    try
    {
      data.put("rso_code",PreferenceConfigration.getPreference("uniquecode"));
      data.put("token",UtilityMethods.tokenValue());
      data.put("store_id",srCode);
      data.put("message",msg);
      data.put("device",PreferenceConfigration.getPreference("device").toString());
      body=data.toString();
    }
    catch (Exception e)
    {
    }

    HitRequest.forJsonOnly("https://retailer-loyalty.example/loyaltyapi/rso/shared_message.php", body, new HitRequestCallBack()
    {
      @Override
      public void onResponse(String result)
      {
        try
        {
          JSONObject jall=new JSONObject(result);
          // getString throws when status is absent or the reply is not JSON; the catch below
          // prints the stack trace.
          String status=jall.getString("status");
          if (status.equals("0"))
          {
          }
          else if (status.equals("-1"))
          {
          }
          else if (status.equals("1"))
          {
          }
          else
          if (status.equals("2"))
          {

          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Request request, IOException e)
      {
      }
    });
  }
}
