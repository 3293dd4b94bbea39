package hu.belmevo.purchase;

import hu.belmevo.purchase.dao.PurchaseDao;
import hu.belmevo.remote.RemoteApi;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

/**
 * Reports the paid purchases to the back end, which checks them with the payment service and
 * makes the bundles owned; a reported purchase is removed, and the ownership is read again.
 */
public class PurchaseReporter {

	private final PurchaseDao purchaseDao;
	private final RemoteApi remote;
	private final BundleOwnershipUpdateStrategy ownershipStrategy;

	@Inject
	public PurchaseReporter(PurchaseDao purchaseDao, RemoteApi remote, BundleOwnershipUpdateStrategy ownershipStrategy) {
		this.purchaseDao = purchaseDao;
		this.remote = remote;
		this.ownershipStrategy = ownershipStrategy;
	}

	public void report() throws IOException {
		for (Map.Entry<String, String> purchase : purchaseDao.findAll().entrySet()) {
			remote.reportPurchase(purchase.getKey(), purchase.getValue());
			purchaseDao.remove(purchase.getKey());
			ownershipStrategy.updateOwnership(purchase.getKey());
		}
	}
}
