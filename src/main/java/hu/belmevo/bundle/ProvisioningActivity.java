/*
 * Downloads a tour bundle named by the launching intent's data URI and shows progress until the
 * import ends. onNewIntent resolves the URI either as a parsed BundleUri, storing its transaction
 * data first, or as a content URI with a numeric id. From the intent action and the bundle state
 * it then decides whether a full, partial, update or tester download is needed. Before downloading
 * it may pick a language, automatically or through LanguageDialog, and if only mobile data is
 * available it shows a roaming or traffic dialog instead of starting. The matching
 * BundleDownloadEvent either finishes the activity after starting the map download and a success
 * action, or shows an error dialog.
 */
package hu.belmevo.bundle;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.bundle.event.BundleDownloadEvent;
import com.pocketguideapp.sdk.bundle.event.LanguageSelectedEvent;
import com.pocketguideapp.sdk.controller.AppController;
import com.pocketguideapp.sdk.controller.UiAction;
import com.pocketguideapp.sdk.download.DownloadFinishedEvent;
import com.pocketguideapp.sdk.download.DownloadRequestEvent;
import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.event.NetworkStateEvent;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NotEnoughSpaceDialog;
import com.pocketguideapp.sdk.network.WifiAvailable;
import com.pocketguideapp.sdk.progress.ProgressListener;
import com.pocketguideapp.sdk.remote.RemoteImporterFactory;
import com.pocketguideapp.sdk.tour.model.TourDao;
import com.pocketguideapp.sdk.util.StringIterator;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.download.MapDownloadService;
import hu.belmevo.fragment.dialogs.AllowDataRoamingDialog;
import hu.belmevo.fragment.dialogs.LanguageDialog;
import hu.belmevo.network.NetworkRestriction;
import hu.belmevo.uri.BundleUri;
import hu.belmevo.uri.BundleUriFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Also serves as click and cancel listener for its dialogs: positive and neutral start the
 * download, while negative or cancel finish the activity.
 */
public class ProvisioningActivity extends BaseBelmeVoActivity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	private static final String LOG_TAG = ProvisioningActivity.class.getCanonicalName();

	/**
	 * Registered in onResume and unregistered in onPause, so its network, request and finished
	 * events only act while the activity is in the foreground.
	 */
	private final DownloadEventListener eventListener = new DownloadEventListener();
	@Inject
	AppController controller;
	@Inject
	BundleDao daoBundle;
	@Inject
	TourDao daoTour;
	@Inject
	RemoteImporterFactory importerFactory;
	@Inject
	@Named("")
	String primaryLanguage;
	@Inject
	NetworkRestriction networkRestriction;
	@Inject
	ObjectMapper objectMapper;
	@Inject
	SharedPreferences sharedPreferences;
	@Inject
	BundleUriFactory uriFactory;
	@Inject
	WifiAvailable wifiAvailable;

	private TextView bundleRefView;
	private BundleUri bundleUri;
	private ProgressBar progressBar;
	/**
	 * The current import task; its status drives isDownloadRunning, maybeStartDownload,
	 * cancellation and back-key handling.
	 */
	private AsyncTask<Void, Integer, Boolean> downloadTask;
	private boolean partialMode;
	private boolean updateTour;
	private Bundle2 currentBundle;
	private boolean testerMode;
	/**
	 * Maps each language to the number of tour rows that list it, as built by
	 * collectLanguageCounts.
	 */
	private Map<String, Integer> supportedLanguages;
	private TextView percentageView;
	private TextView titleView;

	public ProvisioningActivity() {
		super(EventType.NORMAL, false, BaseBelmeVoActivity.ToolbarMode.NOTHING);
	}

	public void showDownloadErrorDialog() {
		showDialogFragment(new DownloadErrorDialog());
	}

	public void showNoNetworkDialog() {
		showDialogFragment(new NoNetworkDialog());
	}

	public void showNotEnoughSpaceDialog() {
		showDialogFragment(new NotEnoughSpaceDialog());
	}

	public void showTrafficWarningDialog() {
		showDialogFragment(new DownloadErrorDialog().setMessage(R.string.traffic_warning).setPositiveButton(R.string.yes));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.initialize();
		setContentView(R.layout.provisioning);
		bundleRefView = findViewById(R.id.bundleRef);
		titleView = findViewById(R.id.title);
		progressBar = findViewById(R.id.progressBar);
		percentageView = findViewById(R.id.percentage);
		// The launch intent goes through the same path as later intents, so this call must come
		// after the views above are found.
		onNewIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();

		eventBus.register(eventListener);
		maybeStartDownload();
	}

	/**
	 * Starts a new import on resume only if a previous task exists and has finished; a null or
	 * still-running task starts nothing here.
	 */
	private void maybeStartDownload() {
		if (isDownloadFinished()) {
			startDownload();
		}
	}

	@Override
	protected void onPause() {
		eventBus.unregister(eventListener);
		super.onPause();
	}

	private boolean isDownloadFinished() {
		return isTaskFinished(downloadTask);
	}

	private boolean isTaskFinished(AsyncTask<?, ?, ?> task) {
		return task != null && AsyncTask.Status.FINISHED == task.getStatus();
	}

	/**
	 * Persists the transaction fields carried by the bundle URI and also saves the validation
	 * template URL to shared preferences, where commit writes synchronously.
	 */
	private void storeBundleUriData() {
		String uuid = bundleUri.getUuid();
		String partnerId = bundleUri.getPartnerId();
		String transactionToken = bundleUri.getTransactionToken();
		String validationUrl = bundleUri.getValidationTemplateUrl();
		String transactionJwt = bundleUri.getTransactionJwt();
		String campaignToken = bundleUri.getCampaignToken();
		daoBundle.storeTransaction(uuid, partnerId, transactionToken, validationUrl, transactionJwt, campaignToken);
		putPreference("VALIDATION_REQUEST_TEMPLATE_URL", bundleUri.getValidationTemplateUrl());
	}

	private void putPreference(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri data = intent.getData();
		// URIs the factory does not parse as BundleUri leave bundleUri null and are read as
		// content URIs instead; ContentUris.parseId throws on a non-numeric last path segment.
		resolveBundleUri(data);

		Bundle2 newBundle;
		if (hasBundleUri()) {
			storeBundleUriData();
			newBundle = daoBundle.findByUuid(bundleUri.getUuid());
		} else {
			newBundle = daoBundle.findById(ContentUris.parseId(data));
		}
		// An unknown bundle is fatal: the exception leaves onNewIntent, and on first launch it
		// also leaves onCreate.
		if (newBundle == null) {
			String message = data + " does not exist!";
			Log.e(LOG_TAG, message);
			throw new IllegalStateException(message);
		}

		// While a download runs, a new intent does not replace currentBundle or the modes. If the
		// intent names a different bundle, a toast shows both names, and the new bundle is not
		// downloaded here.
		if (isDownloadRunning()) {

			if (!currentBundle.getKey().equals(newBundle.getKey())) {
				String message = getString(R.string.purchase_completed, currentBundle.getName(), newBundle.getName());
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else {
			currentBundle = newBundle;
			// The intent action selects the mode: PARTIAL shows the title and uses the partial
			// importer, and UPDATE_TOUR forces a download even of an installed bundle.
			partialMode = "hu.belmevo.PARTIAL".equals(intent.getAction());
			titleView.setVisibility(partialMode ? View.VISIBLE : View.GONE);
			updateTour = "hu.belmevo.UPDATE_TOUR".equals(intent.getAction());
			testerMode = isTesterBundle();

			if (needsDownload()) {
				String name = currentBundle.getName();
				bundleRefView.setText(name);
				bundleRefView.setVisibility(name == null ? View.INVISIBLE : View.VISIBLE);

				if (needsLanguageSelection()) {
					selectLanguage();
				} else {
					checkConnectionAndDownload();
				}
			} else {
				// An already complete bundle needs nothing, so the activity closes right away.
				finish();
			}
		}
	}

	private boolean needsLanguageSelection() {
		// && binds tighter than ||, so this reads as: no language stored, OR a tester bundle for
		// which no tour id is found.
		return currentBundle.getLanguage() == null || testerMode && getTourId() == null;
	}

	private String getTourId() {
		// Precondition: findIds returns at least one id for the current key, otherwise indexing
		// [0] throws.
		final Long[] bundleIds = daoBundle.findIds(new String[] { currentBundle.getKey() });
		return daoTour.findTourId(bundleIds[0]);
	}

	private boolean isTesterBundle() {
		return "TESTER".equals(currentBundle.getAccessLevel());
	}

	/**
	 * A downloaded bundle opened with UPDATE_TOUR still downloads. A downloaded, non-tester bundle
	 * opened with no special action does not.
	 */
	private boolean needsDownload() {
		return testerMode || updateTour || (partialMode && !currentBundle.isPartiallyDownloaded())
				|| !currentBundle.isDownloaded();
	}

	private void resolveBundleUri(Uri uri) {
		Object resolvedUri = uriFactory.parse(uri);
		if (resolvedUri instanceof BundleUri) {
			bundleUri = (BundleUri) resolvedUri;
		} else {
			bundleUri = null;
		}
	}

	/**
	 * Each row from findLanguages is parsed as a JSON array of language codes, and the counts
	 * become language to number of rows that list it.
	 */
	private Map<String, Integer> collectLanguageCounts() throws JsonParseException, JsonMappingException, IOException {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		final Long[] bundleIds = daoBundle.findIds(new String[] { currentBundle.getKey() });
		StringIterator<String> iterator = daoTour.findLanguages(bundleIds);

		while (iterator.hasNext()) {
			countLanguages(iterator.next(), counts);
		}

		return counts;
	}

	private void countLanguages(String json, Map<String, Integer> counts) throws IOException, JsonParseException,
			JsonMappingException {
		// For the rows ["en","de"] and ["en"], counts ends as en=2 and de=1.
		String[] languages = objectMapper.readValue(json, String[].class);
		for (String language : languages) {
			int count;
			if (counts.containsKey(language)) {
				count = counts.get(language);
			} else {
				count = 0;
			}

			counts.put(language, ++count);
		}
	}

	private void selectLanguage() {
		try {
			supportedLanguages = collectLanguageCounts();
			// HashMap key order is unspecified, so neither the dialog's order nor which languages
			// are visited before a primary match is fixed.
			int size = supportedLanguages.size();
			Iterator<String> languages = supportedLanguages.keySet().iterator();

			// skip language selection dialog if server returned only one
			// language or primary language is contained in languages list
			if (size == 1) {
				saveLanguage(languages.next());
				checkConnectionAndDownload();
			} else {
				// The primary language wins as soon as it is reached and returns before any dialog
				// is shown; otherwise every key fills the array for the dialog. With zero
				// languages the dialog receives an empty array.
				String[] languageArray = new String[size];
				for (int i = 0; i < size; i++) {
					String language = languages.next();
					if (language.equals(primaryLanguage)) {
						saveLanguage(language);
						checkConnectionAndDownload();
						return;
					}
					languageArray[i] = language;
				}
				showLanguageDialog(languageArray);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to parse supported languages for " + currentBundle.getKey());
			saveLanguage("en");
			checkConnectionAndDownload();
		}
	}

	public void showLanguageDialog(String[] languageArray) {
		showDialogFragment(LanguageDialog.newInstance(R.string.select_language, languageArray));
	}

	/**
	 * Receives the choice made in LanguageDialog, stores it and continues to the connection check.
	 */
	public void onEventMainThread(LanguageSelectedEvent e) {
		saveLanguage(e.getLanguage());
		checkConnectionAndDownload();
	}

	public void onEventMainThread(DataRoamingEvent e) {
		// if user decides not to roam abort provisioning
		if (!e.isAllowed()) {
			finish();
		}
	}

	private boolean hasBundleUri() {
		return bundleUri != null;
	}

	void checkConnectionAndDownload() {
		// Mobile-only means no Wi-Fi but a mobile connection; in that case a dialog is shown
		// instead of downloading. The roaming dialog is shown when the network restriction is on,
		// and the traffic warning otherwise. With Wi-Fi, or with no connection at all, the
		// download starts directly.
		boolean mobileDataOnly = !wifiAvailable.isWifiConnected() && wifiAvailable.isMobileConnected();
		if (mobileDataOnly) {
			if (networkRestriction.isRestricted()) {
				showAllowRoamingDialog();
			} else {
				showTrafficWarningDialog();
			}
		} else {
			startDownload();
		}
	}

	private void showAllowRoamingDialog() {
		showDialogFragment(AllowDataRoamingDialog.newContinueOnlineDialog());
	}

	/**
	 * Stores the chosen language on the bundle record identified by currentBundle's id.
	 */
	private void saveLanguage(String language) {
		daoBundle.updateLanguage(currentBundle.getId(), language);
	}

	protected boolean isDownloadRunning() {
		return isTaskRunning(downloadTask);
	}

	@Override
	protected void onDestroy() {
		cancelDownload();
		super.onDestroy();
	}

	private void cancelDownload() {
		if (isTaskRunning(downloadTask)) {
			downloadTask.cancel(true);
		}
	}

	private boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
		// A task that has been cancelled but whose status is still RUNNING counts as not running,
		// so onNewIntent may then replace currentBundle.
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled();
	}

	public void startDownload() {
		final ProgressListener progressListener = new ProgressListener() {
			@Override
			public void onProgress(int max, int progress) {
				// The bar's max is set only on the first update, when the bar leaves indeterminate
				// mode.
				if (progressBar.isIndeterminate()) {
					progressBar.setIndeterminate(false);
					progressBar.setMax(max);
				}
				progressBar.setProgress(progress);
				// The text is progress/100 with one decimal taken from the tens digit: progress
				// 4567 gives 45, remainder 67 and decimal 6, so the text is "45.6%".
				int percentage = progress / 100;
				int remainder = progress % 100;
				int decimal = remainder / 10;
				percentageView.setText(percentage + "." + decimal + "%");

			}
		};

		// Dismisses any dialog still open, then replaces downloadTask with a fresh importer, so
		// each call starts a new task.
		dismissDefaultDialog();
		downloadTask = createDownloadTask(progressListener);
		downloadTask.execute();
	}

	/**
	 * Handles the download result of the current bundle.
	 * 
	 * @param event
	 *            The {@link BundleDownloadEvent} holding the data.
	 */
	public void onEventMainThread(BundleDownloadEvent event) {
		// Events for other bundles are ignored. On completion the bundle is reloaded so that
		// isDownloaded reflects the finished import before the map download check.
		if (currentBundle != null && event.getBundleKey().equals(currentBundle.getKey())) {
			switch (event.getStatus()) {
			case completed:
				currentBundle = daoBundle.findById(currentBundle.getBundleId());
				startMapDownloadService();
				// The success action runs only if the activity is not already finishing, and
				// finish is called either way.
				if (!isFinishing()) {
					runOnSuccessAction();
				}
				finish();
				break;
			case noNetworkError:
				showNoNetworkDialog();
				break;
			case notEnoughSpace:
				showNotEnoughSpaceDialog();
				break;
			case unknownError:
				showDownloadErrorDialog();
				break;
			default:
				break;
			}
		}
	}

	private void startMapDownloadService() {
		final long cityId = currentBundle.getCityId();
		// The city's map download starts only when the reloaded bundle counts as fully downloaded.
		if (currentBundle.isDownloaded()) {
			startService(new Intent().setClass(getBaseContext(), MapDownloadService.class).setData(
					ProviderUris.cityUri(cityId)));
		}
	}

	public AsyncTask<Void, Integer, Boolean> createDownloadTask(ProgressListener progressListener) {
		String bundleId = currentBundle.getKey();
		// Partial mode takes precedence over tester mode, and the full importer is used only when
		// neither is set.
		if (partialMode) {
			return importerFactory.createPartialImporter(bundleId, progressListener);
		}

		if (testerMode) {
			return importerFactory.createTesterImporter(bundleId, progressListener);
		}

		return importerFactory.createImporter(bundleId, progressListener);
	}

	private void runOnSuccessAction() {
		// A UiAction serialized into the intent takes priority. Without one, bundles that arrived
		// through a BundleUri are opened by their provider URI, and content-URI launches only
		// finish.
		UiAction onSuccessUiAction = getOnSuccessAction();
		if (onSuccessUiAction != null) {
			onSuccessUiAction.execute(this);
		} else if (hasBundleUri()) {
			startActivity(new Intent(Intent.ACTION_VIEW, ProviderUris.forBundle(currentBundle.getBundleId())));
		}
	}

	private UiAction getOnSuccessAction() {
		return (UiAction) getIntent().getSerializableExtra("ON_SUCCESS_UI_ACTION");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once any download has been started, back cancels it if it is still running and closes
		// the activity; before that, the default back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && downloadTask != null) {
			cancelDownload();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Neutral and positive both start the download, while negative leaves provisioning.
		dialog.dismiss();
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
		case DialogInterface.BUTTON_POSITIVE:
			startDownload();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling any dialog that reports to this listener ends provisioning.
		finish();
	}

	public class DownloadEventListener {
		/**
		 * When connectivity returns and no download is running, the network check runs again,
		 * which may start a download.
		 */
		public void onEventMainThread(final NetworkStateEvent event) {
			boolean online = event.isConnected();
			if (online && !isTaskRunning(downloadTask)) {
				checkConnectionAndDownload();
			}
		};

		/**
		 * A download request from elsewhere calls startDownload, which starts a new task without
		 * checking for a running one.
		 */
		public void onEventMainThread(DownloadRequestEvent event) {
			startDownload();
		}

		/**
		 * Any DownloadFinishedEvent closes the activity, whichever bundle it concerns.
		 */
		public void onEventMainThread(DownloadFinishedEvent event) {
			finish();
		}
	}
}
