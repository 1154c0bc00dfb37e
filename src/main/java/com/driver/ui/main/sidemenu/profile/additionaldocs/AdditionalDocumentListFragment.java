/*
 * Lists the driver's additional documents fetched from the server and opens the upload screen from
 * the "upload new" button. initializeComponent binds views, builds the RecyclerView and requests
 * the list. The reply refills the same list object the adapter holds, so the rows refresh in
 * place. No other request id is handled.
 */
package com.driver.ui.main.sidemenu.profile.additionaldocs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserDocumentModel;
import com.driver.model.web_response.AdditionDocumentResponseModel;
import com.driver.ui.main.sidemenu.profile.additionaldocs.adapter.AddtionalDocumentAdapter;
import com.obvavo.retrofitwrapper.WebRequest;

import java.util.ArrayList;

public class AdditionalDocumentListFragment extends AppBaseFragment {
    TextView tv_uploadnew;
    RecyclerView recycler_view;
    /**
     * Created once and shared with the adapter, so it must be changed in place and never replaced.
     */
    ArrayList<UserDocumentModel> list =new ArrayList<>();
    AddtionalDocumentAdapter adapter;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_addtional_document_list;
    }

    @Override
    public void initializeComponent() {
        // The adapter is built before the request is sent, so it exists when the reply arrives.
        super.initializeComponent();
         tv_uploadnew = getView().findViewById(R.id.tv_uploadnew);
        recycler_view = getView().findViewById(R.id.recycler_view);
        tv_uploadnew.setOnClickListener(this);


        initializeRecyclerView();
        getAdditionalDoument();
    }

    public void initializeRecyclerView() {
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AddtionalDocumentAdapter(getContext(),list);
        recycler_view.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_uploadnew:
                addAdditionalDocFragment();
                break;
        }
    }

    public void addAdditionalDocFragment(){

        AddptionalDocUploadFragment fragment=new AddptionalDocUploadFragment();
        try {
            // Opens the upload screen with fade-in and fade-out animations.
            getMainActivity().changeFragment(fragment,true,false,0,R.anim.fadein,0,0,R.anim.fadeout,false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void getAdditionalDoument(){
        // With no web request helper, no request is sent and no spinner is shown.
        if(getWebRequestHelper()!=null) {
            displayProgressBar(false);

        getWebRequestHelper().getAddtionDocumentList(this);
        }
    }
    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (webRequest.isSuccess()) {

            // Only the additional document list reply is handled here.
            if (webRequest.getWebRequestId() == ID_ADDTIONAL_DOCUMENT) {
                handleAdditionalDocument(webRequest);
            }

        } else {
            String errorMessageHeader = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMessageHeader)) {
                webRequest.showInvalidResponse(errorMessageHeader);
            }
        }
    }
    private void handleAdditionalDocument(WebRequest webRequest) {
        AdditionDocumentResponseModel response = webRequest.getResponsePojo(AdditionDocumentResponseModel.class);
        if (isValidObject(response)) {
            showCustomToast(response.getMessage());
            // An empty or missing list in the response clears the rows already shown.
            if(list!=null&&list.size()>0){
                list.clear();
            }
            if(response.getData()!=null&&response.getData().size()>0){
              list.addAll( response.getData());
            }
            // Called after both the clear and the add, so an emptied list also refreshes the rows.
            adapter.notifyDataSetChanged();
        }
    }

}
