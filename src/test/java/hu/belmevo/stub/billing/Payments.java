package hu.belmevo.stub.billing;

/**
 * Lets a test make the payment stand-in answer paid.
 */
public final class Payments {

	private Payments() {
	}

	public static void answerPaid(boolean paid) {
		BillingService.answerPaid(paid);
	}
}
