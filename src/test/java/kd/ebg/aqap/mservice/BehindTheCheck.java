package kd.ebg.aqap.mservice;

/** The bank jobs behind the licence check (BankJobs), for tests outside this package. */
public final class BehindTheCheck {

    private BehindTheCheck() {
    }

    /** The account's current balance as the balance job answers it at its method class. */
    public static String balance(String accNo) {
        return BankJobs.balance(accNo);
    }
}
