/*
 * Turns a latitude and longitude pair into a one-line address with the platform Geocoder, then
 * reports a status code and that text to the context. The context must implement the listener,
 * since the constructor casts it. doInBackground first checks connectivity and then asks for at
 * most one address. It assembles the text in the result field, which onPostExecute passes on
 * together with the status.
 */
package ua.pp.erickmoroz.mnotes.AsyncTasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ua.pp.erickmoroz.mnotes.Listeners.convertGPSTaskListener;
import ua.pp.erickmoroz.mnotes.R;

public class convertGPSAsyncTask extends AsyncTask<Double, Integer, Integer> {

    private Context context;
    private final convertGPSTaskListener listener;
    /**
     * Starts empty and is only appended to, so the text is built once per task run. It stays empty
     * when there is no connection or when the lookup throws.
     */
    private String result = "";

    public convertGPSAsyncTask(Context context) {
        this.context = context;
        this.listener = (convertGPSTaskListener) context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onConvertGPSTaskStarted();
    }

    @Override
    protected Integer doInBackground(Double... params) {
        Integer status;

        // Result codes: 1 done, 0 geocoder error, 2 no connection
        if (isNetworkConnected()) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            try {
                // params[0] is the latitude and params[1] the longitude. An IOException here
                // leaves result empty and yields status 0.
                List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);

                // The result is built as "country, line 1, line 0", with empty or missing parts
                // skipped; an empty or missing line 0 replaces the whole string with the not-found
                // message.
                if (!addresses.isEmpty()) {
                    // Country Name
                    if (!TextUtils.isEmpty(addresses.get(0).getCountryName()))
                        result += addresses.get(0).getCountryName() + ", ";

                    // City / region line, skipped when it repeats the country
                    if ((!TextUtils.isEmpty(addresses.get(0).getAddressLine(1))) && (!addresses.get(0).getAddressLine(1).equals(addresses.get(0).getCountryName())))
                        result += (addresses.get(0).getAddressLine(1) + ", ");

                    if (!TextUtils.isEmpty(addresses.get(0).getAddressLine(0)))
                        result += addresses.get(0).getAddressLine(0);
                    else
                        result = context.getString(R.string.note_activity_get_address_by_location_not_found);
                } else {
                    // Address could not be determined
                    result = context.getString(R.string.note_activity_get_address_by_location_not_found);
                }
                // Reached even when no address was found, so status 1 can carry the not-found
                // message instead of an address.
                status = 1;
            } catch (IOException e) {
                status = 0;
            }
        } else {
            status = 2;
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        listener.onConvertGPSTaskFinished(status, result);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi; mobile data counts as no connection and
        // yields status 2.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
