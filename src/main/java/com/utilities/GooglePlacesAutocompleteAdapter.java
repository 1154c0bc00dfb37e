/*
 * Connects an EditText, a RecyclerView and Places autocomplete. Each text change either clears the
 * list or starts a prediction request, and the listener is told of the query first. A successful
 * answer is turned into LocationModel rows, but only while it still matches the text in the field.
 * A tapped row is handed to the GoogleApiClientHelper for its place detail. The listener must be
 * set before the first text change, because afterTextChanged and setPredictions call it without a
 * null check.
 */
package com.utilities;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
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
import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.LocationModelFull;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView twin of GAutoCompleteAdapter: the text typed into the EditText is sent to Places
 * autocomplete (from two characters on), the predictions are listed in the RecyclerView, and a tapped
 * prediction has its place detail fetched through the GoogleApiClientHelper.
 */
public class GooglePlacesAutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Measured on the trimmed text, so " a " counts as one character: the list is cleared and no
     * request is sent.
     */
    private static final int THRESHOLD = 2;

    private Context context;
    private EditText editText;
    private GoogleApiClientHelper googleApiClientHelper;
    private PlacesClient placesClient;
    private AutoCompleteListener autoCompleteListener;
    /**
     * The rows on screen. setPredictions replaces its contents, and getItemCount, onBindViewHolder
     * and the row taps read it.
     */
    private List<LocationModelFull.LocationModel> mResultList = new ArrayList<>();

    public GooglePlacesAutocompleteAdapter(EditText editText, RecyclerView recyclerView, GoogleApiClientHelper googleApiClientHelper) {
        this.context = editText.getContext();
        this.editText = editText;
        this.googleApiClientHelper = googleApiClientHelper;

        // The adapter sets the vertical layout manager itself, so callers only pass the bare
        // RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Places is set up once per process with the server_key string. Later adapters only create
        // their own client.
        if (!Places.isInitialized()) {
            Places.initialize(context, context.getResources().getString(R.string.server_key));
        }
        placesClient = Places.createClient(context);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed the same way isCurrentQuery trims, so an answer can be matched against
                // this text when it comes back.
                String query = s.toString().trim();
                if (query.length() < THRESHOLD) {
                    setPredictions(new ArrayList<LocationModelFull.LocationModel>());
                    return;
                }
                // The listener hears of the query before the request goes out, so it sees every
                // query of two or more characters.
                autoCompleteListener.getPrediction(query);
                getPredictions(query);
            }
        });
    }

    public void setAutoCompleteListener(AutoCompleteListener autoCompleteListener) {
        this.autoCompleteListener = autoCompleteListener;
    }

    /**
     * The location bias and country come from MyApplication. Each is optional, and a null value
     * leaves that restriction off the request.
     */
    private void getPredictions(final String query) {
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        RectangularBounds rectangularBounds = myApplication.getAutoCompleteBound();
        String autoCompleteCountry = myApplication.getAutoCompleteCountry();
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder();
        if (rectangularBounds != null) {
            builder.setLocationBias(rectangularBounds);
        }
        if (autoCompleteCountry != null) {
            builder.setCountry(autoCompleteCountry);
        }
        // Only geocode results are asked for. Every request gets a fresh session token, so each
        // keystroke is its own session.
        FindAutocompletePredictionsRequest request = builder.setTypeFilter(TypeFilter.GEOCODE)
                .setSessionToken(AutocompleteSessionToken.newInstance())
                .setQuery(query)
                .build();

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        // Answers for text that has since changed are dropped.
                        if (!isCurrentQuery(query)) {
                            return;
                        }
                        // Each prediction becomes a LocationModel keyed by place id. Its full text
                        // is stored both as the name and as the description shown in the row.
                        // Passing null to the text getters returns plain text without style spans.
                        List<LocationModelFull.LocationModel> locationModels = new ArrayList<>();
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            LocationModelFull.LocationModel locationModel = new LocationModelFull.LocationModel(prediction.getPlaceId(), prediction.getFullText(null).toString());
                            locationModel.setPrimaryText(prediction.getPrimaryText(null).toString());
                            locationModel.setSecondaryText(prediction.getSecondaryText(null).toString());
                            locationModel.setDescription(prediction.getFullText(null).toString());
                            locationModels.add(locationModel);
                        }
                        setPredictions(locationModels);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure for the text still in the field empties the list, so rows from
                        // an earlier query do not stay visible.
                        if (!isCurrentQuery(query)) {
                            return;
                        }
                        setPredictions(new ArrayList<LocationModelFull.LocationModel>());
                    }
                });
    }

    private boolean isCurrentQuery(String query) {
        // For example, with "pun" sent and then "pune" typed, the answer for "pun" arrives while
        // the field reads "pune" and is ignored.
        return query.equals(editText.getText().toString().trim());
    }

    private void setPredictions(List<LocationModelFull.LocationModel> locationModels) {
        // The list object is kept and refilled in place, so the adapter's own reference never
        // changes. notifyDataSetChanged then redraws every row.
        mResultList.clear();
        mResultList.addAll(locationModels);
        notifyDataSetChanged();
        autoCompleteListener.onPredictionResult(locationModels);
    }

    private void fetchPlaceDetail(LocationModelFull.LocationModel locationModel) {
        // The helper reports whether it accepted the fetch. The receiver's Handler belongs to the
        // thread that handles the tap, and the result reaches the listener with the fetched model,
        // or null when the fetch failed.
        boolean isPlaceDetailFetched = googleApiClientHelper.fetchPlaceDetail(locationModel, new AddressResultReceiver(context, new Handler()) {
            @Override
            public void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel) {
                autoCompleteListener.onPredicationDetailResult(isSuccess ? addressFetchModel.getLocationModel() : null);
            }
        });

        // The listener hears of a detail fetch only when the helper took it on.
        if (isPlaceDetailFetched) {
            autoCompleteListener.getPredicationDetail(locationModel);
        }
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built on the platform's one-line layout, whose single TextView is text1.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new PredictionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PredictionViewHolder) holder).setData(mResultList.get(position));
    }

    private class PredictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text1;

        PredictionViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this);
        }

        void setData(LocationModelFull.LocationModel locationModel) {
            // The colour is set again on every bind, so rows reused by the RecyclerView always
            // show it.
            text1.setTextColor(context.getResources().getColor(R.color.color_black));
            text1.setText(locationModel.getDescription());
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or the data changed before the next
            // layout. The tap is then dropped rather than indexing into mResultList.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            fetchPlaceDetail(mResultList.get(position));
        }
    }

    /**
     * Callbacks in the order of the flow: the query, its predictions, a detail fetch started, and
     * its result.
     */
    public interface AutoCompleteListener {
        void onPredictionResult(List<LocationModelFull.LocationModel> predictions);

        void onPredicationDetailResult(LocationModelFull.LocationModel locationModel);

        void getPredicationDetail(LocationModelFull.LocationModel locationModel);

        void getPrediction(String query);
    }
}
