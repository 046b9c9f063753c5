/*
 * Exposes the account balance, the current user, user updates, and observable streams of users and
 * licenses.
 */
package unnamed;

public interface AccountRepository {
    AsyncValue<BalanceInfo> balance();

    CompletionTask updateUser(User user);

    AsyncValue<BalanceInfo> getUserInfo();

    OptionalValue<User> getUsers();

    ValueStream<User> observeUsers();

    ValueStream<UserLicenses> licenses();
}
