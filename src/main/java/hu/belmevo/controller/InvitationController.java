/*
 * Creates an invitation coupon for the current bundle on a background task. Then, depending on how
 * many usages the coupon has left, it reports an error, says no invitations remain, shows an
 * invitation dialog, or opens an email directly. setBundle must be called before sendInvitation,
 * which proceeds only for a purchased bundle and otherwise shows an explanation. A progress dialog
 * covers the remote call, and dialogState lets restoreState deal with that dialog when dialogs are
 * restored.
 */
package hu.belmevo.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityRepository;
import com.pocketguideapp.sdk.controller.DialogController;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;
import com.pocketguideapp.sdk.util.AssetHelper;
import com.pocketguideapp.sdk.util.FormatUtils;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.coupon.Coupon;
import hu.belmevo.fragment.dialogs.BundleInvitationDialog;
import hu.belmevo.remote.RemoteApi;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Responsible for creating a coupon, preparing the invitation email, and sending the email
 */
public class InvitationController extends DialogController
{
	/**
	 * Used as the log tag for each failure logged here.
	 */
	String className = InvitationController.class.getCanonicalName();

	/**
	 * Stored in the inherited dialogState while the coupon request runs; 0 means there is no
	 * dialog to restore.
	 */
	private static final int DIALOG_PROGRESS = 1;

	private Bundle2 bundle;

	private InvitationListener listener;
	private final RemoteApi remoteService;
	private final AssetHelper assetHelper;
	private final CityRepository cityRepository;

	@Inject
	public InvitationController(final Activity activity, final FragmentHelper fragmentHelper,
			final RemoteApi remoteService, final AssetHelper assetHelper,
			@Named("ACTIVITY_EVENT_BUS") final EventBus activityBus,
			final CityRepository cityRepository)
	{
		super(activity, fragmentHelper, activityBus, "invitationTag");
		this.remoteService = remoteService;
		this.assetHelper = assetHelper;
		this.cityRepository = cityRepository;
	}

	public void sendInvitation()
	{
		// setBundle must have been called, because isPurchased is read before any task starts.
		if (bundle.isPurchased())
		{
			new InvitationTask().execute();
		}
		else
		{
			final AlertDialogFragment dialog = new AlertDialogFragment();
			dialog.setMessage(R.string.send_as_gift_explanation);
			dialog.setTitle(R.string.send_as_gift);
			showDialog(dialog);
		}
	}

	/**
	 * The fields filled in doInBackground are read in onPostExecute, and AsyncTask makes those
	 * background writes visible there.
	 */
	class InvitationTask extends AsyncTask<Void, Void, Void>
	{
		private String bundleId;
		private String bundleName;
		private String cityName;
		private Coupon coupon;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialogState = DIALOG_PROGRESS;
			showProgress();
		}

		@Override
		protected Void doInBackground(final Void... params)
		{
			try
			{
				if (bundle != null)
				{
					bundleId = bundle.getId();
					bundleName = bundle.getName();
					final City city = cityRepository.getCity(bundle.getCityId());
					// A city missing from the repository yields an empty name rather than null in
					// the email text.
					cityName = city == null ? "" : city.getName();
				}
				// With no bundle, bundleId stays null, the coupon is requested with null, and
				// getEmailBody later falls back to the basic template.
				coupon = remoteService.createCoupon(bundleId);
				return null;
			}
			catch (final Throwable t)
			{
				// Any failure leaves coupon null, which onPostExecute turns into the download
				// error dialog.
				Log.e(className, "Failed to create coupon", t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result)
		{
			dialogState = 0;
			dismissDialog();
			if (coupon == null)
			{
				showDownloadError();
			}
			else
			{
				// See if there are usages left at all
				final int usages = getUsagesLeft();
				// For example, 3 usages left shows the invitation dialog with that count, 0 shows
				// the no-more message, and a negative count skips the dialog and opens an email at
				// once.
				if (usages == 0)
				{
					showNoMoreInvitations();
				}
				else if (usages > 0)
				{
					showInvitationDialog();
				}
				else
				{
					sendEmail();
				}
			}

			// The listener hears about every outcome, the error path included.
			if (listener != null)
			{
				listener.onInvitationFinished();
			}
		}

		private void showDownloadError()
		{
			final AlertDialogFragment alertDialog = new AlertDialogFragment();
			alertDialog.setMessage(R.string.download_error);
			alertDialog.setNegativeButton(R.string.cancel);
			showDialog(alertDialog);
		}

		private void showInvitationDialog()
		{
			try
			{
				// An IOException from reading the email asset is only logged, so no dialog
				// appears.
				final BundleInvitationDialog dialog = BundleInvitationDialog.newInstance(
						getEmailSubject(), getEmailBody(),
						getUsagesLeft());
				showDialog(dialog);
			}
			catch (final IOException e)
			{
				Log.e(className, "Failed to fetch invitation email", e);
			}
		}

		private int getUsagesLeft()
		{
			return coupon.getUsagesLeft();
		}

		private void showNoMoreInvitations()
		{
			final AlertDialogFragment dialog = new AlertDialogFragment();
			dialog.setMessage(R.string.invitation_no_more_invitations);
			showDialog(dialog);
		}

		private void sendEmail()
		{
			try
			{
				FormatUtils.sendEmail(activity, getEmailSubject(), getEmailBody());
			}
			catch (final Throwable e)
			{
				Log.e(className, "Could not send email", e);
			}
		}

		private String getEmailSubject()
		{
			return activity.getString(R.string.invitation_email_subject);
		}

		/**
		 * A null bundleId means there are no bundle details, so only the coupon code goes into the
		 * basic template.
		 */
		private String getEmailBody() throws IOException
		{
			if (bundleId == null)
			{
				return getBasicEmailBody();
			}
			return getBundleEmailBody();
		}

		private String getBundleEmailBody() throws IOException
		{
			return formatAsset(R.string.asset_bundle_invitation_email, cityName, bundleName,
					coupon.getCoupon());
		}

		private String getBasicEmailBody() throws IOException
		{
			return formatAsset(R.string.asset_basic_invitation_email, coupon.getCoupon());
		}

		/**
		 * The asset text is the format string, and the values fill its specifiers in order: city
		 * name, bundle name, then coupon code for the bundle template.
		 */
		private String formatAsset(final int resourceId, final Object... values) throws IOException
		{
			return String.format(assetHelper.readAsset(resourceId), values);
		}

	}

	public void setBundle(final Bundle2 bundle)
	{
		this.bundle = bundle;
	}

	@Override
	protected void restoreState(final Bundle dialogArgs)
	{
		// Only the progress state is handled, and a restored progress dialog is dismissed rather
		// than kept.
		switch (dialogState)
		{
		case DIALOG_PROGRESS:
		{
			dismissDialog();
			break;
		}
		}
	}

	protected void showProgress()
	{
		showDialog(new ProgressDialogFragment().setMessage(R.string.waiting));
	}

	public interface InvitationListener
	{

		void onInvitationFinished();
	}
}
