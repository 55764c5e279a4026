/*
 * Shows the signed-in user's tickets (subject, body, date, status) in a list, fetched from the
 * server using the user id kept in the "dblpref" shared preferences. The raw JSON reply is cached
 * in those preferences, so the last saved reply is parsed again when there is no connection.
 * onCreateView reads the cache and the user id, builds the request URL and starts GetMyTicketList.
 * That task fetches and stores the reply in the background, parses it into objList, and then binds
 * objList to MyTicketListAdapter on the UI thread. The adapter draws each NoticeObj as a row with
 * a coloured initial badge and shortened text.
 */
package com.belrania.leave;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.NoticeObj;
import com.belrania.model.PublicVariableLink;
import com.belrania.model.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppliedLeaveFragment extends Fragment {
    /**
     * Name of the preference file that holds the user id and the cached ticket JSON.
     */
    public static final String DblPref = "dblpref";
    ConnectionDetector cd;
    Typeface custom_font;
    Boolean isInternetConnected = false;
    ListView lvMyTicketList;
    JSONArray jSongArray = null;
    private ProgressBar pbar;
    Context ctx;
    MyTicketListAdapter adapter;
    private NoticeObj obj;
    /**
     * Filled in doInBackground and read only in onPostExecute, which AsyncTask runs after the
     * background work has finished. The adapter holds this same list.
     */
    private ArrayList<NoticeObj> objList = new ArrayList<>();
    private String sNoticeUpdate;
    SharedPreferences sharedpreferences;
    /**
     * Static, so it is shared by all instances; it is rebuilt on each onCreateView before the task
     * starts.
     */
    private static String url = "";
    private String eId;
    /**
     * Holds the cached reply at first, then the server reply when a fetch runs.
     */
    private String myTicketJsonString;
    /**
     * JSON key names: the reply is an object with a "ticketInfo" array whose entries carry
     * subject, body, date1 and status.
     */
    private static final String TAG_TICKETLIST = "ticketInfo";
    private static final String TAG_TICKET_DATE = "date1";
    private static final String TAG_TICKET_HEADLINE = "subject";
    private static final String TAG_TICKET_DETAIL = "body";
    private static final String TAG_TICKET_STATUS = "status";

    TextView tvNoTicket;

    public MyAppliedLeaveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notice_listview, container, false);

        lvMyTicketList = (ListView) rootView.findViewById(R.id.lvNotice);
        pbar = (ProgressBar) rootView.findViewById(R.id.marker_progress_notice);
        tvNoTicket = (TextView) rootView.findViewById(R.id.NoNoticeFound);
        ImageView imView = (ImageView) rootView.findViewById(android.R.id.home);

        ctx = getActivity();

        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeui.ttf");
        cd = new ConnectionDetector(getActivity());
        // Connectivity is checked once, here, and not again when the background fetch runs.
        isInternetConnected = cd.isConnectingToInternet();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(DblPref, Context.MODE_PRIVATE);
        // If nothing is cached and there is no connection, this stays empty; new JSONObject then
        // throws JSONException, which is caught, and the list shows the no-ticket message.
        myTicketJsonString = sharedpreferences.getString("ticketJsonString", "").trim();
        eId = sharedpreferences.getString("userId", "").trim();
        // The user id is appended as the eid query parameter exactly as it is stored.
        url = PublicVariableLink.urlLinkTicket + "getUserTicketList.php?eid=" + eId;
        new GetMyTicketList().execute();


        return rootView;
    }

    private class GetMyTicketList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown before the background work starts and hidden again in
            // onPostExecute.
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnected) {
                ServiceHandler sh = new ServiceHandler();
                // A fresh reply replaces the cache; a failed call (null) leaves it as it was.
                // ctx, not getActivity(), which is null once the screen has been left.
                myTicketJsonString = sh.makeServiceCall(url, ServiceHandler.GET);
                sharedpreferences = ctx.getSharedPreferences(DblPref, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (myTicketJsonString != null)
                    editor.putString("ticketJsonString", myTicketJsonString);
                // commit writes synchronously, which is acceptable here because this runs off the
                // UI thread.
                editor.commit();
            }

            // The value is null only when a fetch was attempted and returned nothing; the cached
            // copy then stays unused for this run.
            if (myTicketJsonString != null) {

                try {
                    JSONObject jsonObj = new JSONObject(myTicketJsonString);
                    // Getting the items array node from JSON String
                    jSongArray = jsonObj.getJSONArray(TAG_TICKETLIST);

                    for (int i = 0; i < jSongArray.length(); i++) {
                        JSONObject c = jSongArray.getJSONObject(i);

                        // Storing each JSON item value as variable
                        String headline = c.getString(TAG_TICKET_HEADLINE);
                        // getString throws JSONException if any of the four keys is missing; the
                        // loop stops there, and the rows already added stay in objList.
                        String detail = c.getString(TAG_TICKET_DETAIL);
                        String date = c.getString(TAG_TICKET_DATE);
                        String status = c.getString(TAG_TICKET_STATUS);

                        obj = new NoticeObj(headline, detail, date, status);
                        objList.add(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            // The message appears whenever no row was parsed, whether there was no reply, a parse
            // error or an empty array. The list is still bound, but it is empty.
            if (objList.size() == 0)
                tvNoTicket.setText("No Notice for you sir");


            // The adapter is created only once the data is ready, using the context captured in
            // onCreateView.
            adapter = new MyTicketListAdapter(ctx, objList);
            lvMyTicketList.setAdapter(adapter);
            pbar.setVisibility(View.INVISIBLE);

        }
    }


    public class MyTicketListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Both fields point to the same list passed in, and every count and lookup reads
         * mDisplayedValues.
         */
        private ArrayList<NoticeObj> mOriginalValues; // Original Values
        private ArrayList<NoticeObj> mDisplayedValues;    // Values to be displayed

        public MyTicketListAdapter(Context context,
                                   ArrayList<NoticeObj> ticketArry) {
            this.mOriginalValues = ticketArry;
            mDisplayedValues = ticketArry;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mDisplayedValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is given; otherwise the cached
            // ViewHolder avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.notice_row, null);
                holder.tvTicketHead = (TextView) convertView
                        .findViewById(R.id.noticeListHeadline);
                holder.tvTicketDetail = (TextView) convertView
                        .findViewById(R.id.noticeListDetail);
                holder.tvTicketDate = (TextView) convertView
                        .findViewById(R.id.noticeListDate);
                holder.bNotice = (Button) convertView
                        .findViewById(R.id.noticeButton);
                holder.tvTicketStatus = (TextView) convertView.findViewById(R.id.ticketStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int i = position;

            // The badge colour cycles through five colours by position modulo 5. Position 0 takes
            // the final else branch, positions 1 to 4 take the four listed branches, and position
            // 5 starts the cycle again.
            if (i % 5 == 1)
                holder.bNotice.setBackgroundColor(Color.parseColor("#337ab7"));
            else if (i % 5 == 2)
                holder.bNotice.setBackgroundColor(Color.parseColor("#5cb85c"));
            else if (i % 5 == 3)
                holder.bNotice.setBackgroundColor(Color.parseColor("#5bc0de"));
            else if (i % 5 == 4)
                holder.bNotice.setBackgroundColor(Color.parseColor("#f0ad4e"));
            else
                holder.bNotice.setBackgroundColor(Color.parseColor("#d9534f"));

            // The first letter of the headline; an empty headline leaves the button blank.
            holder.bNotice.setText(mDisplayedValues.get(position).getNoticeHeadLine().substring(0, Math.min(1, mDisplayedValues.get(position).getNoticeHeadLine().length())));

            // Because the check is >=, a headline of exactly 25 characters also gets "..."; a
            // 30-character headline shows its first 25 characters followed by "...".
            if (mDisplayedValues.get(position).getNoticeHeadLine().length() >= 25)
                holder.tvTicketHead.setText((mDisplayedValues.get(position).getNoticeHeadLine().substring(0, 25)) + "...");
            else
                holder.tvTicketHead.setText(mDisplayedValues.get(position).getNoticeHeadLine());
            holder.tvTicketHead.setTypeface(custom_font);

            // Details are cut in the same way at 90 characters.
            if (mDisplayedValues.get(position).getNoticeDetail().length() >= 90)
                holder.tvTicketDetail.setText(mDisplayedValues.get(position).getNoticeDetail().substring(0, 90) + "...");
            else
                holder.tvTicketDetail.setText(mDisplayedValues.get(position).getNoticeDetail());
            holder.tvTicketDetail.setTypeface(custom_font);

            // The date and status are shown exactly as received in the JSON.
            holder.tvTicketDate.setText(mDisplayedValues.get(position).getNoticeDate());
            holder.tvTicketStatus.setText(mDisplayedValues.get(position).getTicketStatus());
            holder.tvTicketStatus.setTypeface(custom_font);

            return convertView;
        }

        private class ViewHolder {
            TextView tvTicketHead;
            TextView tvTicketDetail;
            TextView tvTicketDate;
            TextView tvTicketStatus;
            Button bNotice;
        }
    }
}
