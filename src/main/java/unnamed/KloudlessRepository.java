package unnamed;

import java.util.List;

import io.reactivex.Single;

/**
 * The signed-in CRM account through Kloudless, as the Salesforce screens read it.
 */
public interface KloudlessRepository {
    /** Whether an account is signed in. */
    Single<Boolean> isSignedIn();

    /** The fields of the CRM's lead object, as its schema lists them. */
    Single<List<LeadFieldInfo>> getLeadFields();
}
