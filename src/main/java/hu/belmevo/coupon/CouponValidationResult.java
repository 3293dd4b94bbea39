/*
 * Describes the outcome of a coupon validation that can be written to a Parcel, with a status enum
 * that maps each outcome to a message string shown to the user.
 */
package hu.belmevo.coupon;

import android.annotation.SuppressLint;
import android.os.Parcelable;

import hu.belmevo.bundle.Washington_lite.R;

@SuppressLint("ParcelCreator")
public interface CouponValidationResult extends Parcelable
{
	public enum CouponStatus
	{
		Ok(R.string.ok),
		PartnerNotInCampaign(R.string.partner_not_in_campaign),
		Invalid(R.string.invalid_coupon), AlreadyUsed(R.string.coupon_already_used),
		UserNotAllowed(R.string.not_allowed_to_use_this_bonus_code),
		/**
		 * Shares the invalid_coupon message with Invalid, so both statuses read the same to the
		 * user.
		 */
		CampaignNotYetStarted(R.string.invalid_coupon);

		private final int messageResId;

		private CouponStatus(final int messageResId)
		{
			this.messageResId = messageResId;
		}

		/**
		 * Indexes are ordinals, so reordering the constants changes what any stored index decodes
		 * to.
		 */
		public int getIndex()
		{
			return ordinal();
		}

		public static CouponStatus fromIndex(final int index)
		{
			// An index outside 0 to 5, including a negative one, throws
			// ArrayIndexOutOfBoundsException.
			return values()[index];
		}

		/** @return the messageResId */
		public int getMessageResId()
		{
			return messageResId;
		}
	}

	public CouponStatus getStatus();

	public long getCampaign();

	public String getCoupon();

	public String getIssuer();

	public String getBundle();

	public int getBalanceInCents();

	public boolean hasBundle();

	public boolean isSuccess();
}
