package unnamed;

import com.mitavik.mobile.bcr.enums.SendMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways the card list offers to send cards: mail and SMS; Salesforce with a paid
 * subscription. Wi-Fi transfer is the card screen's.
 */
public class SendMethodFilter {

    private final SubscriptionManager subscriptionManager;

    public SendMethodFilter(SubscriptionManager subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    /**
     * A new list in input order.
     */
    public List<SendMethod> filter(List<SendMethod> methods) {
        boolean paid = subscriptionManager.getStatus(false) instanceof SubscriptionManager.Status.Active;
        List<SendMethod> result = new ArrayList<>();
        for (SendMethod method : methods) {
            if (method == SendMethod.EMAIL || method == SendMethod.SMS
                    || (method == SendMethod.SALESFORCE && paid)) {
                result.add(method);
            }
        }
        return result;
    }
}
