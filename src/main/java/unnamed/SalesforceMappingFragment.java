/*
 * onCreateView binds the views and sends sign-in and sign-out taps to the presenter. Loading and
 * content visibility are driven by the presenter's calls. Each showFields call switches to the
 * signed-in state and rebuilds the lead field rows from scratch. The presenter comes from the
 * Kloudless Toothpick scope.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.mitavik.mobile.bcr.R;

import java.util.List;

import toothpick.Toothpick;

/**
 * The Salesforce mapping screen (SalesforceMappingPresenter's view): while no CRM account is
 * signed in, the sign-in; else the signed-in account (signing out) and the lead fields read from
 * the CRM's lead schema, each with the card field that goes to it; tapping a lead field picks the
 * card field for it.
 */
public final class SalesforceMappingFragment extends MvpAppCompatFragment implements SalesforceMappingView {
    @InjectPresenter
    public SalesforceMappingPresenter presenter;

    private TextView account;
    private View signIn;
    private View signOut;
    private View progress;
    private View content;
    private LinearLayout fields;

    /**
     * Moxy calls this only when it holds no presenter for the fragment, so the scope's factory
     * builds one that survives recreation.
     */
    @ProvidePresenter
    public SalesforceMappingPresenter providePresenter() {
        return Toothpick.openScope(KloudlessScopes.INSTANCE.getScopeName()).getInstance(SalesforceMappingPresenter.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_salesforce_mapping, container, false);
        account = view.findViewById(R.id.salesforceAccount);
        signIn = view.findViewById(R.id.salesforceSignIn);
        signOut = view.findViewById(R.id.salesforceSignOut);
        progress = view.findViewById(R.id.salesforceMappingProgress);
        content = view.findViewById(R.id.salesforceMappingContent);
        fields = view.findViewById(R.id.salesforceLeadFields);
        signIn.setOnClickListener(v -> presenter.startSignIn());
        signOut.setOnClickListener(v -> presenter.signOut());
        return view;
    }

    @Override
    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContentVisible(boolean visible) {
        content.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The rows are removed and rebuilt each time, so each emission after a mapping change replaces
     * the list instead of adding to it. The account name is read from storage on every call.
     */
    @Override
    public void showFields(List<ViewState> rows) {
        signIn.setVisibility(View.GONE);
        signOut.setVisibility(View.VISIBLE);
        account.setText(new KloudlessStorage(getContext()).getAccountName());
        fields.removeAllViews();
        for (final ViewState row : rows) {
            TextView text = new TextView(getContext());
            // With title "Company" and bcrValue "company" this shows "Company ← Company". An
            // unknown card field shows its raw key, and a null bcrValue shows only the title.
            text.setText(row.bcrValue == null ? row.title : row.title + " \u2190 " + SalesforceMapping.label(row.bcrValue));
            // The tap passes the row's lead field key, so the presenter knows which lead field the
            // picked card field will go to.
            text.setOnClickListener(v -> presenter.pickBcrValue(row.nameKey));
            fields.addView(text);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        // Hides only the progress view and leaves the content's visibility as it was.
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingError() {
        Toast.makeText(getContext(), R.string.salesforce_fields_not_loaded, Toast.LENGTH_SHORT).show();
    }
}
