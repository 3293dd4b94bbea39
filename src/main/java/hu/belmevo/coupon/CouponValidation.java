/*
 * Holds one coupon validation answer and carries it between Android components as a Parcelable.
 * writeToParcel writes the status as its index, then campaign, coupon, issuer, bundle and balance,
 * and CREATOR reads them back in exactly that order, so the two lists must change together.
 */
package hu.belmevo.coupon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The back end's answer to a coupon validation, as it reads it from JSON.
 */
public class CouponValidation implements CouponValidationResult {

	public static final Parcelable.Creator<CouponValidation> CREATOR = new Parcelable.Creator<CouponValidation>() {

		@Override
		public CouponValidation createFromParcel(Parcel in) {
			final CouponValidation result = new CouponValidation();
			// The status travels as an int and is turned back by CouponStatus.fromIndex;
			// writeToParcel calls getIndex on status, so status must be set before the object is
			// written.
			result.status = CouponStatus.fromIndex(in.readInt());
			result.campaign = in.readLong();
			result.coupon = in.readString();
			result.issuer = in.readString();
			result.bundle = in.readString();
			result.balanceInCents = in.readInt();
			return result;
		}

		@Override
		public CouponValidation[] newArray(int size) {
			return new CouponValidation[size];
		}
	};

	private CouponStatus status;

	private long campaign;

	private String coupon;

	private String issuer;

	private String bundle;

	private int balanceInCents;

	@Override
	public CouponStatus getStatus() {
		return status;
	}

	@Override
	public long getCampaign() {
		return campaign;
	}

	@Override
	public String getCoupon() {
		return coupon;
	}

	@Override
	public String getIssuer() {
		return issuer;
	}

	@Override
	public String getBundle() {
		return bundle;
	}

	@Override
	public int getBalanceInCents() {
		// The balance is in cents; for example, 1250 shows as 12.50 once a caller scales it by two
		// decimal places.
		return balanceInCents;
	}

	@Override
	public boolean hasBundle() {
		// A successful answer with a bundle is a bundle coupon; one without a bundle is a bonus
		// whose amount is the balance.
		return bundle != null;
	}

	@Override
	public boolean isSuccess() {
		return status == CouponStatus.Ok;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(status.getIndex());
		out.writeLong(campaign);
		out.writeString(coupon);
		out.writeString(issuer);
		out.writeString(bundle);
		out.writeInt(balanceInCents);
	}
}
