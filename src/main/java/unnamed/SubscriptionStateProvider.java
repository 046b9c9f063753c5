/*
 * Turns account data from AccountRepository into Aqa streams of subscription and balance states.
 * observeSubscriptionState and observeBalanceState each build a chain on a repository call, attach
 * an error-handler consumer and end with a function wrapping an error reference; the subscription
 * chain also gives a SubscriptionStateMapper a reference to this provider. toSubscriptionState
 * compares an expiration date with JEa.d() to choose between Subscribed and NotSubscribed. The
 * nested BalanceState, SubscriptionState and BalanceStatus families are small value types, and the
 * ones that carry data compare by their one field.
 */
package unnamed;

public final class SubscriptionStateProvider {
    public final AccountRepository userRepository;
    public final CorpLicenseEndReminderRepository reminderRepository;

    /**
     * Each argument goes through txa.byte_ with its parameter name before it is stored.
     */
    public SubscriptionStateProvider(
            AccountRepository userRepository,
            CorpLicenseEndReminderRepository corpLicenseEndReminderRepository
    ) {
        txa.byte_(userRepository, "userRepository");
        txa.byte_(corpLicenseEndReminderRepository, "corpLicenseEndReminderRepository");
        this.userRepository = userRepository;
        this.reminderRepository = corpLicenseEndReminderRepository;
    }

    // Static form of toSubscriptionState for use outside this class
    public static final SubscriptionState subscriptionStateOf(SubscriptionStateProvider provider, AccountBalance balance) {
        return provider.toSubscriptionState(balance);
    }

    /**
     * The chain starts from userRepository.getUserInfo() and receives, in this order: a function
     * wrapping BalanceExistsReference, the Missing status, a SubscriptionStateMapper holding this
     * provider, a consumer wrapping errorHandler(false, 1, null), and a function wrapping
     * SubscriptionErrorReference. Keep this sequence when editing, because reordering the calls
     * changes which step sees which value.
     */
    public final Aqa<SubscriptionState> observeSubscriptionState() {
        Aqa result = this.userRepository.getUserInfo()
                .new__3(new FunctionWrapper(BalanceExistsReference.INSTANCE))
                .c(BalanceStatus.Missing.INSTANCE)
                .double_(new SubscriptionStateMapper<>(this))
                .goto_(new ConsumerWrapper(ErrorHandlers.errorHandler(false, 1, null)))
                .native_(new FunctionWrapper(SubscriptionErrorReference.INSTANCE));
        // The assembled chain is passed to txa.try_ with a label string and then returned
        // unchanged.
        txa.try_(result, "userRepository.cachedBal\u2026n(SubscribeResult::Error)");
        return result;
    }

    /**
     * Built like observeSubscriptionState but from userRepository.balance(). After c() it receives
     * BalanceIdle, then the same error-handler consumer, then a function wrapping
     * BalanceErrorReference.
     */
    public final Aqa<BalanceState> observeBalanceState() {
        Aqa result = this.userRepository.balance()
                .c()
                .a(BalanceState.BalanceIdle.INSTANCE)
                .goto_(new ConsumerWrapper(ErrorHandlers.errorHandler(false, 1, null)))
                .native_(new FunctionWrapper(BalanceErrorReference.INSTANCE));
        txa.try_(result, "userRepository.balance()\u2026UpdateStateResult::Error)");
        return result;
    }

    /**
     * Chooses the state from the expiration date alone. A null date gives NotSubscribed, and a
     * date that compares greater than JEa.d() gives Subscribed carrying that date. A date for
     * which compareTo returns 0 or less gives NotSubscribed. userInfo must be non-null, because
     * getExpirationDate is called on it straight away.
     */
    public final SubscriptionState toSubscriptionState(AccountBalance userInfo) {
        JEa expirationTime = userInfo.getExpirationDate();
        SubscriptionState subscriptionState = null;

        if (expirationTime != null) {
            if (expirationTime.compareTo(JEa.d()) > 0) {
                subscriptionState = new SubscriptionState.Subscribed(expirationTime);
            } else {
                subscriptionState = SubscriptionState.NotSubscribed.INSTANCE;
            }

            if (subscriptionState != null)
                return subscriptionState;
        }

        return SubscriptionState.NotSubscribed.INSTANCE;
    }

    /**
     * Two variants: the BalanceIdle singleton and BalanceError, which holds a Throwable.
     */
    public static abstract class BalanceState {
        public BalanceState() {}

        /**
         * The pxa parameter is ignored; subclasses pass null, and this simply runs the no-argument
         * constructor.
         */
        public BalanceState(pxa marker) {
            this();
        }

        public static final class BalanceIdle extends BalanceState {
            public static final BalanceIdle INSTANCE = new BalanceIdle();
            public BalanceIdle() { super(null); }
        }

        public static final class BalanceError extends BalanceState {
            public final Throwable error;

            public BalanceError(Throwable throwable) {
                super(null);
                txa.byte_(throwable, "throwable");
                this.error = throwable;
            }

            public final Throwable getError() { return this.error; }

            /**
             * Equal to itself, or to another BalanceError for which txa.throw_(this.error,
             * other.error) returns true; hashCode follows the same throwable and is 0 when it is
             * null.
             */
            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof BalanceState.BalanceError) {
                        BalanceState.BalanceError error = (BalanceState.BalanceError)other;
                        if (txa.throw_(this.error, error.error))
                            return true;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public int hashCode() {
                Throwable throwable = this.error;
                return throwable != null ? throwable.hashCode() : 0;
            }

            @Override
            public String toString() {
                return "Error(throwable=" + this.error + ")";
            }
        }
    }

    /**
     * Subscription outcomes: the NotSubscribed singleton, Subscribed with its expiration date, and
     * SubscriptionError with a Throwable.
     */
    public abstract static class SubscriptionState {
        public SubscriptionState() {}

        public SubscriptionState(pxa marker) {
            this();
        }

        public static final class NotSubscribed extends SubscriptionState {
            public static final NotSubscribed INSTANCE = new NotSubscribed();
            public NotSubscribed() { super(null); }
        }

        public static final class Subscribed extends SubscriptionState {
            public final JEa expirationDate;

            /**
             * Two Subscribed values are equal when txa.throw_ returns true for their expiration
             * dates, and hashCode uses the date's own hash.
             */
            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof Subscribed) {
                        Subscribed subscribed = (Subscribed)other;
                        if (txa.throw_(expirationDate, subscribed.expirationDate))
                            return true;
                    }
                    return false;
                }
                return true;
            }

            @Override public int hashCode() {
                return this.expirationDate != null ? this.expirationDate.hashCode() : 0;
            }

            @Override public String toString() {
                return "Subscribed(expirationDate=" + this.expirationDate + ")";
            }

            public Subscribed(JEa expirationDate) {
                super(null);
                txa.byte_(expirationDate, "expirationDate");
                this.expirationDate = expirationDate;
            }
        }

        public static final class SubscriptionError extends SubscriptionState {
            public final Throwable throwable;

            /**
             * Uses the same equality rule as BalanceError, applied to throwable; toString prints
             * the same Error(throwable=...) form as BalanceError.toString.
             */
            @Override public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof SubscriptionState.SubscriptionError) {
                        SubscriptionState.SubscriptionError error = (SubscriptionState.SubscriptionError)other;
                        if (txa.throw_(this.throwable, error.throwable))
                            return true;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public int hashCode() {
                Throwable throwable = this.throwable;
                return throwable != null ? throwable.hashCode() : 0;
            }

            @Override
            public String toString() {
                return "Error(throwable=" + this.throwable + ")";
            }

            public SubscriptionError(Throwable throwable) {
                super(null);
                txa.byte_(throwable, "throwable");
                this.throwable = throwable;
            }
        }
    }

    /**
     * Exists wraps an AccountBalance, and Missing is a singleton with no data; Missing is the
     * status passed into observeSubscriptionState's chain.
     */
    abstract static class BalanceStatus {
        public static final class Exists extends BalanceStatus {
            public final AccountBalance balance;

            public final AccountBalance getBalance() { return this.balance; }

            /**
             * Exists compares and hashes by its balance, with 0 as the hash when balance is null.
             */
            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof BalanceStatus.Exists) {
                        BalanceStatus.Exists exists = (BalanceStatus.Exists) other;
                        if (txa.throw_(this.balance, exists.balance)) {
                            return true;
                        }
                    }

                    return false;
                }

                return true;
            }

            @Override
            public int hashCode() {
                AccountBalance balance = this.balance;
                return balance != null ? balance.hashCode() : 0;
            }

            @Override public String toString() { return "Exist(balance=" + this.balance + ")"; }

            public Exists(AccountBalance balance) {
                super(null);
                txa.byte_(balance, "balance");
                this.balance = balance;
            }
        }

        public static final class Missing extends BalanceStatus {
            public static final Missing INSTANCE = new Missing();
            public Missing() { super(null); }
        }

        public BalanceStatus() {}

        /**
         * As in the other families, the pxa argument is unused and only the no-argument
         * constructor runs.
         */
        public BalanceStatus(pxa marker) {
            this();
        }
    }
}
