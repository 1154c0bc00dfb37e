/*
 * Binds an AutoCompleteTextView to Google Places autocomplete. Once the field holds at least two
 * characters, the Filter calls getPredictions, which sends a geocode request shaped by bounds and
 * a country read from MyApplication. Results arrive later in Task listeners that refill
 * mResultList, refresh the dropdown and pass the list to the optional GAutoCompleteListener.
 * Picking a row hands its LocationModel to GoogleApiClientHelper, whose AddressResultReceiver
 * reports the resolved detail, or null, through the same listener.
 */
package com.utilities;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.ui.MyApplication;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>GAutoCompleteAdapter</h1>
 * <p>This is AutoCompleteAdapter class used to fetch Place Auto Complete Prediction</p>
 **/

public class GAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = GAutoCompleteAdapter.class.getSimpleName();
    /**
     * The list is cleared and refilled in place and never reassigned, so getCount, getItem and the
     * view holders read whatever rows publishResults or a Places callback wrote last.
     */
    private List<LocationModelFull.LocationModel> mResultList = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    private GoogleApiClientHelper googleApiClientHelper;
    private GAutoCompleteListener gAutoCompleteListener;
    private PlacesClient placesClient;
    private AutoCompleteTextView autoCompleteTextView;

    /**
     * context is cast to AppBaseActivity in performFiltering, and its application context is cast
     * to MyApplication in getPredictions, so both casts must hold. Building the adapter also
     * attaches it to the field.
     */
    public GAutoCompleteAdapter(Context context, AutoCompleteTextView autoCompleteTextView, GoogleApiClientHelper googleApiClientHelper) {
        this.context = context;
        this.googleApiClientHelper = googleApiClientHelper;
        this.autoCompleteTextView = autoCompleteTextView;

        layoutInflater = LayoutInflater.from(context);

        autoCompleteTextView.setAdapter(this);                                                      //Set Adapter to AutoCompleteTextView
        autoCompleteTextView.setThreshold(2);                                                       //Minimum keyword length before predictions are searched
        // For a position past the end, getItem returns null, and fetchPlaceDetail then does
        // nothing.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LocationModelFull.LocationModel currentSelectedPlaceDetail = getItem(i);        //Get Selected Place Data from List
                fetchPlaceDetail(currentSelectedPlaceDetail);                                   //Fetch Place detail for placeId
            }
        });

        // Places.initialize sets up the whole process, so only the first adapter runs it; every
        // adapter still creates its own client below.
        if(!Places.isInitialized()){
            Places.initialize(context,context.getResources().getString(R.string.server_key));
        }

        placesClient = Places.createClient(context);
    }

    public void setgAutoCompleteListener(GAutoCompleteListener gAutoCompleteListener) {
        this.gAutoCompleteListener = gAutoCompleteListener;
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();                                   //return list size
    }

    @Override
    public LocationModelFull.LocationModel getItem(int position) {
        // A position past the end gives null instead of an exception. For example, with 3 rows,
        // position 3 tests 2 >= 3, which is false, so it returns null.
        return mResultList != null && mResultList.size() - 1 >= position ? mResultList.get(position) : null; //return place detail from List
    }

    @Override
    public long getItemId(int position) {
        return position;                                                                       // return item position
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row keeps its ViewHolder in its tag, so findViewById runs once per inflated
        // row.
        if (view == null) {                                                                     //if convert view is null
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();                                            // get view from convertView
        }

        viewHolder.setData(position);                                                           //set textview Text to Place Name

        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, which
     * is why the listener call inside performFiltering is posted with runOnUiThread.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {                     //Fetch Data from Google Place API

            FilterResults filterResults = new FilterResults();                                  //Create New FilterResult
            // A null constraint skips the request and leaves values null. publishResults then
            // empties the list and reports null rather than an empty list.
            if (constraint != null) {                                                           //If Constraint is not null
                ((AppBaseActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gAutoCompleteListener != null) {
                            // This sends the field's trimmed current text, not the constraint, so
                            // spaces around the input are dropped here but still go to Places.
                            gAutoCompleteListener.getPrediction(autoCompleteTextView.getText().toString().trim());
                        }
                    }
                });

                // This only starts a request. Its rows arrive later in onSuccess, which writes
                // mResultList itself, so the values set below are the rows that were there before
                // this request.
                getPredictions(constraint);                                                     // Fetch prediction data

                // This passes the live list to publishResults, which copies it before clearing
                // mResultList, so the rows it holds then are kept.
                if (mResultList != null) {                                                      //if data is returned
                    filterResults.values = mResultList;                                         // send Result List
                    filterResults.count = mResultList.size();                                   // send Result Size
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<LocationModelFull.LocationModel> listData = results.values == null ? null : new ArrayList<>((List<LocationModelFull.LocationModel>) results.values);
            mResultList.clear();
            if (listData != null) {
                mResultList.addAll(listData);
            }
            notifyDataSetChanged();

            if (gAutoCompleteListener != null) {
                // The listener gets the copy, not mResultList, so later clears of the adapter's
                // list leave its list intact.
                gAutoCompleteListener.onPredictionResult(listData);
            }
        }
    };

    private void getPredictions(CharSequence constraint) {
        if (placesClient != null) {
            // The location bias and the country restriction are each applied only when
            // MyApplication returns a non-null value.
            RectangularBounds rectangularBounds = ((MyApplication)context.getApplicationContext()).getAutoCompleteBound();
            String autoCompleteCountry = ((MyApplication)context.getApplicationContext()).getAutoCompleteCountry();
            AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
            FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder();
            if (rectangularBounds != null) {
                builder.setLocationBias(rectangularBounds);
            }

            if (autoCompleteCountry != null) {
                builder.setCountry(autoCompleteCountry);
            }

            FindAutocompletePredictionsRequest request = builder.setTypeFilter(TypeFilter.GEOCODE)
                    .setSessionToken(token)
                    .setQuery(constraint.toString())
                    .build();

            placesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
                            List<AutocompletePrediction> mAutocompletePredictions = findAutocompletePredictionsResponse.getAutocompletePredictions();
                            List<LocationModelFull.LocationModel> locationModels = new ArrayList<>();
                            for (AutocompletePrediction loc : mAutocompletePredictions) {
                                // getFullText(null) applies no character style. The full text is
                                // used both as the constructor argument and as the description,
                                // and the description is what the row shows.
                                LocationModelFull.LocationModel locationModel = new LocationModelFull.LocationModel(loc.getPlaceId(), loc.getFullText(null).toString());
                                locationModel.setPrimaryText(loc.getPrimaryText(null).toString());
                                locationModel.setSecondaryText(loc.getSecondaryText(null).toString());
                                locationModel.setDescription(loc.getFullText(null).toString());
                                locationModels.add(locationModel);
                            }

                            // Success replaces every row. Three predictions leave three rows, and
                            // zero predictions empty the dropdown while the listener still gets an
                            // empty, non-null list.
                            mResultList.clear();
                             mResultList.addAll(locationModels);
                            notifyDataSetChanged();

                            if (gAutoCompleteListener != null) {
                                gAutoCompleteListener.onPredictionResult(locationModels);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failure is reported like a search with no matches: the list is cleared, an
                    // empty list goes to the listener, and the exception is dropped.
                    List<LocationModelFull.LocationModel> locationModels = new ArrayList<>();
                    mResultList.clear();
                    mResultList.addAll(locationModels);
                    notifyDataSetChanged();

                    if (gAutoCompleteListener != null) {
                        gAutoCompleteListener.onPredictionResult(locationModels);
                    }
                }
            });
        }
    }

    private void fetchPlaceDetail(LocationModelFull.LocationModel locationModel) {
        if (locationModel == null) {
            return;
        }

        // The helper's boolean return decides whether getPredicationDetail is sent below. The
        // detail itself comes through onAddressFetch: the LocationModel when isAddressFetched is
        // true, otherwise null.
        boolean isPlaceDetailFetched = googleApiClientHelper.fetchPlaceDetail(locationModel, new AddressResultReceiver(context, new Handler()) {             //Get place Detail from Helper
            @Override
            public void onAddressFetch(boolean isAddressFetched, AddressFetchModel addressFetchModel) {
                if (isAddressFetched) {                                                        //if Address Fetched
                    if (gAutoCompleteListener != null) {
                        gAutoCompleteListener.onPredicationDetailResult(addressFetchModel.getLocationModel());
                    }
                } else {
                    if (gAutoCompleteListener != null) {
                        gAutoCompleteListener.onPredicationDetailResult(null);
                    }
                }
            }
        });

        if (isPlaceDetailFetched) {
            if (gAutoCompleteListener != null) {
                gAutoCompleteListener.getPredicationDetail(locationModel);
            }
        }
    }

    /**
     * When getItem gives null, setData returns early and the row keeps the text it already had.
     */
    public class ViewHolder {
        View itemView;
        TextView text1;

        public ViewHolder(View view) {
            itemView = view;
            text1 = (TextView) itemView.findViewById(android.R.id.text1);
        }

        public void setData(int position) {
            LocationModelFull.LocationModel currentLocationModel = getItem(position);              // get current place detail on position

            if (currentLocationModel == null) {                                                     // if null
                return;
            }

            text1.setTextColor(context.getResources().getColor(R.color.color_black));              //set text color
            text1.setText(currentLocationModel.getDescription());                                   //set Place name
        }
    }

    /**
     * Searches are framed by getPrediction and onPredictionResult, and selections by
     * getPredicationDetail and onPredicationDetailResult.
     */
    public interface GAutoCompleteListener {
        void onPredictionResult(List<LocationModelFull.LocationModel> mResultList);         //get list result from prediction

        void onPredicationDetailResult(LocationModelFull.LocationModel placeDetail);        //get Place Detail from place id

        void getPredicationDetail(LocationModelFull.LocationModel selectedLocation);          //selected place whose detail is being fetched

        void getPrediction(String constraint);
    }
}
