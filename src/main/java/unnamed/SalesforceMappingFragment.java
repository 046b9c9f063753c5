package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.interactor.salesforce.LeadFieldInfosFullJson;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.kloudless.ui.view.KloudlessSignInActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Salesforce mapping: the signed-in CRM account (signing in and out), and the lead fields read
 * from the CRM's lead schema, each with the card field that goes to it; tapping a lead field picks
 * the card field for it.
 */
public final class SalesforceMappingFragment extends Fragment {
    private static final String TAG = "SalesforceMappingFragment";
    static final String LEAD_RAW_TYPE = "Lead";
    static final String SERVICE = "salesforce";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private KloudlessStorage storage;
    private TextView account;
    private View signIn;
    private View signOut;
    private LinearLayout fields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_salesforce_mapping, container, false);
        storage = new KloudlessStorage(inflater.getContext());
        account = view.findViewById(R.id.salesforceAccount);
        signIn = view.findViewById(R.id.salesforceSignIn);
        signOut = view.findViewById(R.id.salesforceSignOut);
        signIn.setOnClickListener(v -> startActivity(
                KloudlessSignInActivity.INTENT_FACTORY.createIntent(getContext(), SERVICE)));
        fields = view.findViewById(R.id.salesforceLeadFields);
        signOut.setOnClickListener(v -> signOut());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        disposables.clear();
        show();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    private void show() {
        fields.removeAllViews();
        if (!storage.isSignedIn()) {
            account.setText(R.string.salesforce_not_signed_in);
            signIn.setVisibility(View.VISIBLE);
            signOut.setVisibility(View.GONE);
            return;
        }
        signIn.setVisibility(View.GONE);
        account.setText(storage.getAccountName());
        signOut.setVisibility(View.VISIBLE);
        final Context context = getContext();
        disposables.add(KloudlessApiFactory.create(context)
                .getCrmSchemaSingle(storage.getAuthorization(), storage.getAccountId(), LEAD_RAW_TYPE)
                .map(json -> {
                    LeadFieldInfosFullJson schema = new Gson().fromJson(json, LeadFieldInfosFullJson.class);
                    List<LeadFieldInfo> infos = new ArrayList<>();
                    if (schema.getRaw() != null && schema.getRaw().getObjectData() != null
                            && schema.getRaw().getObjectData().getFieldInfos() != null) {
                        infos.addAll(schema.getRaw().getObjectData().getFieldInfos());
                    }
                    return infos;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFields, error -> Logger.error(TAG, "schema not read", error)));
    }

    private void showFields(final List<LeadFieldInfo> infos) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        fields.removeAllViews();
        for (LeadFieldInfo info : infos) {
            String cardField = null;
            for (String[] field : SalesforceMapping.CARD_FIELDS) {
                if (info.name.equals(SalesforceMapping.leadField(preferences, field[2]))) {
                    cardField = field[2];
                }
            }
            TextView row = new TextView(getContext());
            row.setText(cardField == null ? info.label : info.label + " \u2190 " + cardField);
            row.setOnClickListener(v -> pickCardField(preferences, info, infos));
            fields.addView(row);
        }
    }

    private void pickCardField(final SharedPreferences preferences, final LeadFieldInfo info,
            final List<LeadFieldInfo> infos) {
        final String[] cardFields = new String[SalesforceMapping.CARD_FIELDS.length];
        for (int i = 0; i < cardFields.length; i++) {
            cardFields[i] = SalesforceMapping.CARD_FIELDS[i][2];
        }
        new AlertDialog.Builder(getContext())
                .setTitle(info.label)
                .setItems(cardFields, (dialog, which) -> {
                    SalesforceMapping.setLeadField(preferences, cardFields[which], info.name);
                    showFields(infos);
                })
                .show();
    }

    private void signOut() {
        String token = storage.getToken();
        storage.clear();
        disposables.add(KloudlessApiFactory.create(getContext()).getRevokeTokenCompletable(token)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> Logger.error(TAG, "token not revoked", error)));
        show();
    }
}
