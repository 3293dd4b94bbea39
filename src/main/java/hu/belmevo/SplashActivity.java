/*
 * Runs the splash screen, which loads the app and, on first use, plays a video onboarding. The
 * activity owns the views and four Scenes that share one root, and forwards lifecycle, key, dialog
 * and permission callbacks to a Controller. The Controller injects its dependencies, checks
 * permissions and storage, runs an optional upgrade, starts the AppLoader and answers event bus
 * events. On AppReadyEvent the activity builds an OnboardingPresenter, a state machine on the main
 * looper whose five steps each pair a pager page with a raw video. Finishing onboarding counts
 * down the loader's onboarding latch, records that onboarding was seen and posts per-step timings.
 */
package hu.belmevo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.clans.fab.TintableFloatingActionButton;
import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.bundle.event.BundleLoadingEvent;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.di.SingletonProvider;
import com.pocketguideapp.sdk.download.DownloadEvent;
import com.pocketguideapp.sdk.event.ActivityCreatedEvent;
import com.pocketguideapp.sdk.event.ActivityDestroyedEvent;
import com.pocketguideapp.sdk.event.ActivityPausedEvent;
import com.pocketguideapp.sdk.event.ActivityResumedEvent;
import com.pocketguideapp.sdk.event.SaveStateEvent;
import com.pocketguideapp.sdk.event.StartEvent;
import com.pocketguideapp.sdk.event.StopEvent;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.security.PermissionController;
import com.pocketguideapp.sdk.view.ViewPagerIndicator;
import com.state.machine.core.base.State;
import com.state.machine.core.base.StateMachine;
import com.transition.Scene;
import com.transition.TransitionHelper;
import com.transition.Transitions;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.apploader.StateFactory;
import hu.belmevo.apploader.event.AppReadyEvent;
import hu.belmevo.apploader.event.DownloadProgressEvent;
import hu.belmevo.apploader.event.LanguageSelectionEvent;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.controller.BranchIO;
import hu.belmevo.event.ActivityPauseEvent;
import hu.belmevo.event.ActivityResumeEvent;
import hu.belmevo.event.FirstLaunchEvent;
import hu.belmevo.event.OnboardingFinishedEvent;
import hu.belmevo.fragment.dialogs.LanguageDialog;
import hu.belmevo.log.flurry.event.CloseSplashEvent;
import hu.belmevo.log.flurry.event.ExitAppEvent;
import hu.belmevo.storage.UnmountedStorageDialogController;
import hu.belmevo.upgrade.UpgradeController;
import hu.belmevo.uri.BundleUriFactory;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Implements SplashView's retry and dialog cancellation by handing both to the controller.
 */
public class SplashActivity extends FragmentActivity implements SplashView, DialogInterface.OnCancelListener {

    /**
     * Static, so it outlives this activity within the process: the first onResumeLoad posts
     * FirstLaunchEvent and clears it, and later splash instances report firstLaunch as false.
     */
    private static boolean firstLaunch = true;

    @Override
    public void retry() {
        // The controller starts the loader if it has not started yet, and otherwise asks it to
        // retry.
        getController().onRetry();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        getController().onDialogCancelled();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The controller consumes only the back key while the loader is started, cancelling it;
        // otherwise the default key handling runs.
        return getController().onBackKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        // 53 is the request code loadAfterPermissions uses. Whatever the grant results, the check
        // runs again from the live permission state, and a second denial shows the permission
        // scene instead of prompting again.
        if (53 == requestCode) {
            getController().loadAfterPermissions();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The inner provider builds a Controller bound to this activity. Building one injects fields,
     * posts createdEvent and calls branchIO.init, and every controller access goes through
     * getController and this wrapper.
     */
    private final Provider<Controller> controllerProvider = new SingletonProvider<>(
            new Provider<SplashActivity.Controller>() {

                public Controller createController() {
                    return new Controller(SplashActivity.this);
                }

                @Override
                public Controller get() {
                    return createController();
                }
            });

    // Scene content views
    private ViewGroup rootView;
    private View citySilhouette;
    private View permissionDeniedView;
    private View frameHolder;
    private ImageView splashImage;
    private TextView loadingText;

    // Onboarding objects
    private VideoView videoView;
    private View videoContainer;
    private View onboardingButtonContainer;
    private TintableFloatingActionButton nextButton;
    private View phoneView;
    private ViewPager viewPager;
    private ViewPagerIndicator circlePager;

    /**
     * Null until AppReadyEvent reaches the controller, hence the null checks in onStart, onPause
     * and the state callbacks.
     */
    private OnboardingPresenter onboardingPresenter;

    // Scenes
    private Scene introScene;
    private Scene onboardingScene;
    private Scene onboardingEndScene;
    private Scene permissionScene;

    private ProgressBar loadingProgress;
    private Handler handler;

    /**
     * Built in onCreate from the saved state and posted by the Controller constructor, so the
     * controller must not be built before onCreate runs.
     */
    ActivityCreatedEvent createdEvent;

    /**
     * Called from the controller's AppReadyEvent handler. It sets the five-page adapter and
     * attaches the indicator before building the presenter whose steps drive the pager; start then
     * runs the machine from step1, which shows page 0 and plays the first video.
     */
    private void initOnboarding(final AppLoader loader, final KeyValueStore store, final EventBus eventBus) {
        viewPager.setAdapter(new OnboardingPagerAdapter());
        circlePager.setViewPager(viewPager);

        // The presenter constructor sizes the video container from rootView's current width and
        // height, so it relies on the root having been laid out by the time the loader reports
        // ready.
        onboardingPresenter = new OnboardingPresenter(this, videoView, introScene, onboardingScene, onboardingEndScene,
                loader, nextButton, viewPager, store, videoContainer, rootView, eventBus);
        onboardingPresenter.start();

    }

    public Controller getController() {
        return controllerProvider.get();
    }

    @Override
    public void onStart() {
        // Runs before super, so the video restarts from the position recorded by onPause; a video
        // that was not playing at pause is only seeked, not started.
        if (onboardingPresenter != null) {
            onboardingPresenter.resumeVideo();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is first built here, 100 ms after resume, not inside onResume itself.
        // This is also the first point at which permissions are checked and the loader or upgrade
        // is started. The activity is the token: a pause before then drops it, and the next resume
        // posts it again.
        handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                // StartEvent reaches the activity-scope bus here, after the delay, and not from
                // onStart.
                final SplashActivity.Controller controller = getController();
                controller.onStartEvent();
                controller.onResumeLoad();
            }

        }, this, SystemClock.uptimeMillis() + 100);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(this);
        // Records the playback position and whether the video was playing; onStart and
        // onSaveInstanceState read both back.
        if (onboardingPresenter != null) {
            onboardingPresenter.pauseVideo();
        }
        super.onPause();

        getController().onPauseEvent();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and later the content is laid out behind the status bar. The window background
        // is dropped because every scene paints rootView's own background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.splash);

        permissionDeniedView = findViewById(R.id.permission_denied);
        citySilhouette = findViewById(R.id.city_silhouette);
        splashImage = findViewById(R.id.splashImg);
        loadingText = findViewById(R.id.splash_loading_text);
        videoContainer = findViewById(R.id.video_container);
        onboardingButtonContainer = findViewById(R.id.onboarding_button_container);
        viewPager = findViewById(R.id.view_pager);
        loadingProgress = findViewById(R.id.splashProgress);
        videoView = findViewById(R.id.myvideoview);
        nextButton = findViewById(R.id.next);
        phoneView = findViewById(R.id.phone);
        frameHolder = findViewById(R.id.frame_holder);
        // Finishing leads to onDestroy, where the controller quits the loader.
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Opens the permission settings; on return, the next onResume runs the permission check
        // again through onResumeLoad.
        findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                getController().checkPermissions();
            }
        });

        circlePager = findViewById(R.id.circle_pager);
        rootView = findViewById(R.id.root);

        // Initialize scenes

        // all the scenes share the same root view
        introScene = new Scene(rootView);
        onboardingScene = new Scene(rootView);
        onboardingEndScene = new Scene(rootView);
        permissionScene = new Scene(rootView);

        // The intro and permission scenes use the primary colors, and both onboarding scenes use
        // the blue ones.
        final Resources resources = getResources();

        final int introBackground = resources.getColor(R.color.primary_500);
        final int introFrame = resources.getColor(R.color.primary_700);

        final int onboardingBackground = resources.getColor(R.color.blue_500);
        final int onboardingFrame = resources.getColor(R.color.blue_700);

        // Each enter action sets every shared view's visibility and both background colors,
        // because the scenes share one root and would otherwise keep the previous scene's state.
        // The intro and permission actions leave phoneView as it was.
        introScene.setEnterAction(new Runnable() {

            @Override
            public void run() {
                permissionDeniedView.setVisibility(View.INVISIBLE);
                citySilhouette.setVisibility(View.INVISIBLE);

                splashImage.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);

                onboardingButtonContainer.setVisibility(View.INVISIBLE);
                videoContainer.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);

                rootView.setBackgroundColor(introBackground);
                frameHolder.setBackgroundColor(introFrame);
            }
        });
        onboardingScene.setEnterAction(new Runnable() {

            @Override
            public void run() {
                permissionDeniedView.setVisibility(View.INVISIBLE);
                citySilhouette.setVisibility(View.VISIBLE);

                splashImage.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);

                onboardingButtonContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.VISIBLE);

                rootView.setBackgroundColor(onboardingBackground);
                frameHolder.setBackgroundColor(onboardingFrame);
            }
        });
        // Differs from the onboarding scene only by hiding phoneView; steps built with autoAdvance
        // false (steps 4 and 5) enter this scene.
        onboardingEndScene.setEnterAction(new Runnable() {

            @Override
            public void run() {
                permissionDeniedView.setVisibility(View.INVISIBLE);
                citySilhouette.setVisibility(View.VISIBLE);

                splashImage.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);

                onboardingButtonContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.INVISIBLE);

                rootView.setBackgroundColor(onboardingBackground);
                frameHolder.setBackgroundColor(onboardingFrame);
            }
        });
        // Shown by loadAfterPermissions after a mandatory permission was denied once;
        // isPermissionSceneShowing compares against this object.
        permissionScene.setEnterAction(new Runnable() {

            @Override
            public void run() {
                permissionDeniedView.setVisibility(View.VISIBLE);
                citySilhouette.setVisibility(View.INVISIBLE);

                splashImage.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);

                onboardingButtonContainer.setVisibility(View.INVISIBLE);
                videoContainer.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);

                rootView.setBackgroundColor(introBackground);
                frameHolder.setBackgroundColor(introFrame);
            }
        });

        createdEvent = new ActivityCreatedEvent(savedInstanceState);

        // Created on the main thread, so it posts to the main looper; it carries the delayed load
        // and the loading text.
        handler = new Handler();

        // Initialize initial scene
        introScene.enter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyTaskDescription();
        }

    }

    /**
     * Sets the app name, icon and header color of the recents entry; TaskDescription needs API 21,
     * hence the guard at the call site.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTaskDescription() {
        final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        final String appName = getString(R.string.app_name);
        final int headerColor = getResources().getColor(R.color.primary_800);
        final ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(appName, icon, headerColor);
        setTaskDescription(td);
    }

    /**
     * Defers the text change to a later pass of the main loop; called from the BundleLoadingEvent
     * handler.
     */
    private void showLoadingTextLater() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                setLoadingText();
            }
        });
    }

    private void setLoadingText() {
        loadingText.setText(R.string.loading_splash);
    }

    @Override
    protected void onSaveInstanceState(final Bundle state) {
        // Activity-scope subscribers receive the bundle through SaveStateEvent, and the presenter
        // adds its media keys, both before super saves the view state.
        getController().onSaveState(state);
        if (onboardingPresenter != null) {
            onboardingPresenter.saveState(state);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        // Media state is restored only into a presenter that already exists; restoreState ignores
        // a bundle without the mediaPos key.
        super.onRestoreInstanceState(state);
        if (onboardingPresenter != null) {
            onboardingPresenter.restoreState(state);
        }
    }

    @Override
    protected void onStop() {
        // StopEvent goes out before super.onStop.
        getController().onStopEvent();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus, quits the loader, posts ActivityDestroyedEvent and releases
        // the injector for this activity, all before super.onDestroy.
        getController().onDestroyCleanup();
        super.onDestroy();
    }

    /**
     * Compares by identity with the scene last entered on the shared root.
     */
    boolean isPermissionSceneShowing() {
        return TransitionHelper.getCurrentScene(rootView) == permissionScene;
    }

    /**
     * Five text pages, one per onboarding step. Page index and step index are the same, which
     * onPageSelected relies on when it calls getStep(position).
     */
    private static class OnboardingPagerAdapter extends PagerAdapter {

        private final int[] pageTexts;

        public OnboardingPagerAdapter() {
            // One string resource per page.
            pageTexts = new int[] { R.string.onboarding1, R.string.onboarding2, R.string.onboarding3,
                    R.string.onboarding4, R.string.onboarding5 };

        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            final LayoutInflater inflater = LayoutInflater.from(collection.getContext());
            final View layout = inflater.inflate(R.layout.onboarding_text, null);
            final TextView text = layout.findViewById(R.id.text);
            text.setText(pageTexts[position]);

            // The page view itself is the key object: isViewFromObject checks it by identity and
            // destroyItem removes it.
            collection.addView(layout);
            return layout;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Yields "title0" to "title4"; the visible texts come from pageTexts.
            return "title" + position;
        }

        @Override
        public int getCount() {
            return pageTexts.length;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /**
     * Holds the splash logic for one activity. Its onEventMainThread handlers run on the main
     * thread, and they receive events only after startAppLoader registers it on eventBus;
     * onDestroyCleanup unregisters it.
     */
    public static class Controller implements UpgradeController.Listener {

        @Inject
        EventBus eventBus;

        @Inject
        @Named("ACTIVITY_EVENT_BUS")
        EventBus activityScopeEventBus;

        @Inject
        KeyValueStore keyValuePairs;

        @Inject
        @Named("MAN_PERM_CONTROLLER")
        PermissionController mandatoryPermissions;

        @Inject
        @Named("OPT_PERM_CONTROLLER")
        PermissionController optionalPermissions;

        @Inject
        @Named("IS_LITE")
        boolean lite;

        @Inject
        @Named("SHOULD_SHOW_ONBOARDING")
        boolean shouldShowOnboardingOnce;

        @Inject
        @Named("DEVELOPER_TOOLS_ENABLED")
        boolean developerToolsEnabled;

        /**
         * Cleared by the first loadAfterPermissions, so later resumes skip the update and go
         * straight to the permission check.
         */
        @Inject
        @Named("APP_UPDATE_ENABLED")
        boolean appUpdateEnabled;

        @Inject
        Provider<UpgradeController> upgradeControllerProvider;

        @Inject
        BelmeVo belmeVo;

        @Inject
        FileSystem fileSystem;

        @Inject
        ExecutorService executor;

        @Inject
        LanguagePreference preferredLanguage;

        @Inject
        StateFactory stateFactory;

        @Inject
        FragmentHelper fragmentHelper;

        @Inject
        BranchIO branchIO;

        @Inject
        BundleUriFactory uriEncodedCommandFactory;

        @Inject
        UnmountedStorageDialogController storageDialogController;

        private final SplashActivity activity;
        private final AppLoader appLoader;
        /**
         * False until the first runtime prompt. After that, a still-missing mandatory permission
         * shows the permission scene instead of prompting again.
         */
        boolean permissionPromptShown;

        /**
         * Tells startAppUpdate whether to start a new upgrade or resume the current one.
         */
        boolean upgradeStarted;

        private UpgradeController upgradeController;

        Controller(final SplashActivity activity) {
            this.activity = activity;
            final long t0 = System.currentTimeMillis();
            Log.e("SplashActivity", "Guice injector creation took " + (System.currentTimeMillis() - t0) + "ms");
            // Injection fills every @Inject field, so none of them may be used before this line.
            Injector.get(activity).inject(this);

            // The created event, built in onCreate, goes out as soon as the activity-scope bus is
            // injected.
            activityScopeEventBus.post(activity.createdEvent);

            final Intent intent = activity.getIntent();
            // The intent's data URI becomes the loader's starting command, and EXTRA_SOFT_RESET
            // (default false) sets soft reset. Both are set on stateFactory before the AppLoader
            // that takes it is built.
            stateFactory.setCommand(uriEncodedCommandFactory.create(intent.getData()));
            final boolean softReset = intent.getBooleanExtra("EXTRA_SOFT_RESET", false);
            stateFactory.setSoftReset(softReset);
            appLoader = new AppLoader(stateFactory, eventBus, executor, developerToolsEnabled, lite, keyValuePairs,
                    shouldShowOnboardingOnce);
            branchIO.init(activity);
        }

        void onSaveState(final Bundle state) {
            activityScopeEventBus.post(new SaveStateEvent(state));
        }

        void onStartEvent() {
            activityScopeEventBus.post(StartEvent.INSTANCE);
        }

        void onStopEvent() {
            activityScopeEventBus.post(StopEvent.INSTANCE);
        }

        void onDestroyCleanup() {
            eventBus.unregister(this);
            // Quitting exits the loader's current state, so a closed splash no longer loads.
            appLoader.quit();
            activityScopeEventBus.post(ActivityDestroyedEvent.INSTANCE);

            Injector.release(activity);
        }

        /**
         * On the first resume with updates enabled, only the upgrade starts. Otherwise, and on
         * every resume after loadAfterPermissions has run once, the permission and storage check
         * runs.
         */
        void onResumeLoad() {
            if (appUpdateEnabled) {
                startAppUpdate();
            } else {
                loadAfterPermissions();
            }

            // The resume event is built before the flag is cleared. On the first resume in the
            // process it carries true and follows a FirstLaunchEvent; later ones carry false.
            final ActivityResumeEvent event = new ActivityResumeEvent(activity, firstLaunch);
            if (firstLaunch) {
                eventBus.post(new FirstLaunchEvent());
                firstLaunch = false;
            }
            eventBus.post(event);
            activityScopeEventBus.post(ActivityResumedEvent.INSTANCE);

        }

        /**
         * The first call gets an UpgradeController, names the APK, sets this as listener and
         * starts it; later calls resume that same instance.
         */
        private void startAppUpdate() {
            if (!upgradeStarted) {
                upgradeController = upgradeControllerProvider.get();
                upgradeController.setApkName("BelmeVo.apk");
                upgradeController.setListener(this);
                upgradeController.start();
                upgradeStarted = true;
            } else {
                upgradeController.resume();
            }
        }

        /** A cancelled question of the upgrade goes on loading. */
        void onDialogCancelled() {
            // Null until startAppUpdate has run, for example when updates are disabled; in that
            // case cancelling does nothing.
            if (upgradeController != null) {
                upgradeController.cancel();
            }
        }

        /**
         * Example: with mandatory permissions missing on the first call, it prompts with code 53
         * and sets permissionPromptShown. The result calls back here, and if permissions are still
         * missing the permission scene is shown; while that scene shows, further calls with
         * missing permissions do nothing. Once all are granted, an unavailable storage shows the
         * storage dialog. Otherwise, if the loader has not started, the intro scene replaces the
         * permission scene and the loader starts.
         */
        public void loadAfterPermissions() {
            // Clearing both flags makes later resumes come straight here rather than into the
            // upgrade again.
            appUpdateEnabled = false;
            upgradeStarted = false;

            final boolean permissionSceneShowing = activity.isPermissionSceneShowing();
            final List<String> missingMandatory = mandatoryPermissions.getMissingPermissions();
            if (missingMandatory.isEmpty()) {
                if (storageDialogController.isStorageAvailable()) {
                    if (!appLoader.isStarted()) {
                        if (permissionSceneShowing) {
                            Transitions.go(activity.introScene);
                        }
                        startAppLoader();
                    }
                } else {
                    storageDialogController.showDialog();
                }

            } else if (!permissionSceneShowing) {
                if (permissionPromptShown) {
                    Transitions.go(activity.permissionScene);
                } else {
                    // The optional permissions still missing are requested together with the
                    // mandatory ones under request code 53.
                    mandatoryPermissions.requestPermissions(53, missingMandatory,
                            optionalPermissions.getMissingPermissions());
                    permissionPromptShown = true;
                }
            }

        }

        /**
         * Registration follows the start and is reached only on paths where the loader had not
         * started, so the handlers below become active once loading begins.
         */
        private void startAppLoader() {
            appLoader.start();
            eventBus.register(this);
        }

        public void onEventMainThread(final CloseSplashEvent event) {
            activity.finish();
        }

        public void onEventMainThread(final ExitAppEvent event) {
            activity.finish();
        }

        public void onEventMainThread(final LanguageSelectionEvent event) {
            showLanguageDialog();
        }

        public void onEventMainThread(final BundleLoadingEvent event) {
            activity.showLoadingTextLater();
        }

        public void onEventMainThread(final AppReadyEvent event) {
            // Builds onboarding with this controller's loader, store and bus.
            activity.initOnboarding(appLoader, keyValuePairs, eventBus);
        }

        void showLanguageDialog() {
            // The language choices come from the language_codes array, and the dialog is shown
            // under the tag "splash".
            final LanguageDialog dialog = LanguageDialog.newInstance(R.string.select_language, activity.getResources()
                    .getStringArray(R.array.language_codes));
            fragmentHelper.showDialog("splash", dialog);
        }

        void onRetry() {
            if (appLoader.isStarted()) {
                appLoader.retry();
            } else {
                startAppLoader();
            }
        }

        public void onEventMainThread(final DownloadEvent event) {
            activity.finish();
        }

        public void onEventMainThread(final DownloadProgressEvent event) {
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // With an old max of 100, a new max of 500 and progress 300, setting progress first
            // would clamp it to 100.
            activity.loadingProgress.setMax(event.getMax());
            activity.loadingProgress.setProgress(event.getProgress());
        }

        boolean onBackKey(final int keyCode, final KeyEvent event) {
            // Consumes the back key only while the loader is started, cancelling it with false;
            // otherwise it returns false so the activity's default back handling runs.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (appLoader.isStarted()) {
                    appLoader.cancel(false);
                    return true;
                }
            }
            return false;
        }

        void onPauseEvent() {
            eventBus.post(new ActivityPauseEvent(activity));
            activityScopeEventBus.post(ActivityPausedEvent.INSTANCE);
        }

        public void checkPermissions() {
            mandatoryPermissions.openSettings();
        }
    }

    /**
     * Five-step state machine running on the main looper. Step 1 comes first and each step's
     * nextStep link points to the step after it, so the chain runs step1→step5→finish.
     */
    public static class OnboardingPresenter extends StateMachine implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener,
            View.OnClickListener {

        /**
         * An inner class, so each step reaches the presenter's video view, pager and scenes
         * directly; FinalStepHandler and FourthStepHandler subclass it.
         */
        class OnboardingStep extends State {

            private final OnboardingStep nextStep;
            private final int pageIndex;
            private final boolean autoAdvance;

            @RawRes
            private final int rawResId;

            /**
             * startTime is set on each enter, and elapsedMs adds the time up to each exit, so
             * repeat visits accumulate: 3 s, then 2 s after coming back, gives 5000.
             */
            private long startTime;
            private int elapsedMs;

            /**
             * nextStep is the step that advance messages 0 and 1 move to. A null nextStep
             * means those messages finish onboarding.
             */
            protected OnboardingStep(final OnboardingStep nextStep, final int pageIndex,
                    @RawRes final int rawResId, final boolean autoAdvance) {
                this.nextStep = nextStep;
                this.pageIndex = pageIndex;
                this.rawResId = rawResId;
                this.autoAdvance = autoAdvance;
            }

            @Override
            public void enter() {
                super.enter();
                startTime = System.currentTimeMillis();

                showPage(pageIndex);
                // autoAdvance picks the scene: true shows onboardingScene with the phone frame,
                // false shows onboardingEndScene without it (steps 4 and 5).
                Transitions.go(autoAdvance ? onboardingScene : onboardingEndScene);
                // Every entry restarts the step's raw video from the beginning; its completion
                // comes back as message 3.
                videoView.setVideoURI(rawVideoUri(rawResId));
                videoView.start();
            }

            @Override
            public void exit() {
                elapsedMs += System.currentTimeMillis() - startTime;
                super.exit();
            }

            // 0, 1: advance; 2: finish; 4: jump to the step in message.obj
            @Override
            public boolean processMessage(final Message message) {
                switch (message.what) {
                case 4:
                    // Page selections send the step for the new page here; an obj that is not a
                    // State changes nothing.
                    if (message.obj instanceof State) {
                        final State newState = (State) message.obj;
                        // The self check stops a loop. Entering a step calls showPage, whose
                        // setCurrentItem reports the new page through onPageSelected. That message
                        // names the step just entered, so it is ignored instead of re-entering the
                        // step and restarting its video.
                        if (this != newState) {
                            OnboardingPresenter.this.transitionTo(newState);
                        }
                    }
                    return true;
                case 0:
                case 1:
                    // Only step5 is built with a null next step.
                    if (nextStep == null) {
                        finishOnboarding();
                    } else {
                        OnboardingPresenter.this.transitionTo(nextStep);
                    }
                    return true;
                case 2:
                    finishOnboarding();
                    return true;
                default:
                    return super.processMessage(message);
                }
            }

            public int getElapsedMs() {
                return elapsedMs;
            }

        }

        private final Activity activity;
        private final VideoView videoView;
        private final Scene introScene;
        private final Scene onboardingScene;
        private final Scene onboardingEndScene;
        final TintableFloatingActionButton nextButton;
        private final AppLoader appLoader;
        private final ViewPager pager;
        private final KeyValueStore keyValueStore;
        private final View pagerContainer;
        /**
         * Null unless the video player reported an error; then it holds that error's what and
         * extra values for the finished event.
         */
        private int[] errorArgs;

        private boolean mediaStopped;
        private int mediaPosition;
        private final EventBus eventBus;

        /**
         * Field initializers run in text order, so the steps are built last to first, because each
         * needs its successor to exist already. They also run before the constructor body, where
         * addState registers them.
         */
        private OnboardingStep step5 = new FinalStepHandler(this, null, 4, R.raw.ob5, false);
        private OnboardingStep step4 = new FourthStepHandler(this, step5, 3, R.raw.ob4, false);
        private OnboardingStep step3 = new OnboardingStep(step4, 2, R.raw.ob3, true);
        private OnboardingStep step2 = new OnboardingStep(step3, 1, R.raw.ob2, true);
        private OnboardingStep step1 = new OnboardingStep(step2, 0, R.raw.ob1, true);

        /**
         * The array index equals the page index, so getStep(position) returns the step for a pager
         * page; positions outside 0 to 4 would throw.
         */
        private OnboardingStep[] steps = new OnboardingStep[] { step1, step2, step3, step4, step5 };

        State getStep(final int index) {
            return steps[index];
        }

        private void showPage(final int page) {
            pager.setCurrentItem(page);
        }

        public OnboardingPresenter(final Activity activity, final VideoView videoView, final Scene introScene,
                final Scene onboardingScene, final Scene onboardingEndScene, final AppLoader appLoader,
                final TintableFloatingActionButton nextButton, final ViewPager pager, final KeyValueStore store,
                final View pagerContainer, final ViewGroup rootView, final EventBus eventBus) {
            // Runs on the main looper so step callbacks may touch views.
            super("Onboarding", Looper.getMainLooper());

            this.activity = activity;
            this.videoView = videoView;
            this.introScene = introScene;
            this.onboardingScene = onboardingScene;
            this.onboardingEndScene = onboardingEndScene;
            this.nextButton = nextButton;
            this.appLoader = appLoader;
            this.pager = pager;
            this.keyValueStore = store;
            this.pagerContainer = pagerContainer;
            this.eventBus = eventBus;

            // The presenter is the single listener for the next button, the video view and the
            // pager.
            nextButton.setOnClickListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            pager.addOnPageChangeListener(this);

            addState(step1);
            addState(step2);
            addState(step3);
            addState(step4);
            addState(step5);
            setInitialState(step1);

            final Resources resources = activity.getResources();

            final int borderWidth = resources.getDimensionPixelSize(R.dimen.onboarding_video_border_size);
            final int phoneTopMargin = resources.getDimensionPixelSize(R.dimen.onboarding_video_container_top_margin)
                    + resources.getDimensionPixelSize(R.dimen.phone_display_top_margin)
                    + resources.getDimensionPixelSize(R.dimen.onboarding_panel_height);

            // video width follows the available height at a fixed 1072:1530 ratio
            final int targetContentWidth = (rootView.getHeight() - phoneTopMargin - borderWidth * 2) * 1072 / 1530;

            // Example: height 1920, phoneTopMargin 400 and border 10 give (1920 - 400 - 20) * 1072
            // / 1530 = 1050 in integer math. A width of 1080 then gives (1080 - 1050) / 2 = 15;
            // subtracting 10 for the border and a horizontal margin of, say, 16 leaves -11.
            int sideMargin = (rootView.getWidth() - targetContentWidth) / 2;
            sideMargin -= borderWidth;
            sideMargin -= resources.getDimensionPixelSize(R.dimen.onboarding_video_container_horizontal_margin);

            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pagerContainer
                    .getLayoutParams();
            // Both sides get the same value, which centres the container; a small screen can make
            // the margins negative.
            layoutParams.leftMargin = sideMargin;
            layoutParams.rightMargin = sideMargin;
            pagerContainer.setLayoutParams(layoutParams);

        }

        /**
         * Ends onboarding on step5's advance, on message 2, on a video error or on a click on a
         * view other than next. The latch is counted down once per call: from 2 it drops to 1 and
         * the intro scene returns, while from 1 it reaches 0 and the scene is left as it is. The
         * machine is then quit, and KEY_ONBOARDING_SEEN is stored as the string "true".
         */
        private void finishOnboarding() {
            pagerContainer.setVisibility(View.INVISIBLE);

            final CountDownLatch downLatch = appLoader.getOnboardingLatch();
            downLatch.countDown();
            if (downLatch.getCount() > 0) {
                Transitions.go(introScene);
            }
            quit();
            keyValueStore.put("KEY_ONBOARDING_SEEN", String.valueOf(true));

        }

        @Override
        protected void onQuitting() {
            // Pending advance messages are dropped so none arrive after quitting.
            removeMessages(0);
            // Timings go out in step order, one per step, with errorArgs null when no error
            // occurred.
            final int[] elapsedTimes = new int[steps.length];
            int i = 0;
            for (final OnboardingStep step : steps) {
                elapsedTimes[i++] = step.getElapsedMs();
            }
            final OnboardingFinishedEvent onboardingFinishedEvent = new OnboardingFinishedEvent(elapsedTimes,
                    errorArgs);
            eventBus.post(onboardingFinishedEvent);
        }

        private Uri rawVideoUri(@RawRes final int resId) {
            // An android.resource URI of package name and numeric id addresses the raw resource
            // directly.
            return Uri.parse("android.resource://" + activity.getPackageName() + "/" + resId);
        }

        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            // Captured before finishing so the finished event can include them.
            errorArgs = new int[] { what, extra };
            finishOnboarding();
            return false;
        }

        @Override
        public void onCompletion(final MediaPlayer mp) {
            // Steps 1 to 4 pass this to the base State; only the final step reacts, by showing the
            // done icon.
            sendMessage(3);
        }

        @Override
        public void onClick(final View view) {
            // The next button sends message 1, which advances or, at step5, finishes; a click on
            // any other view finishes at once.
            if (view == nextButton) {
                sendMessage(view == nextButton ? 1 : 2);
            } else {
                finishOnboarding();
            }
        }

        @Override
        public void onPrepared(final MediaPlayer mp) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Swipes reach the machine as message 4 with the step for that page, which jumps
            // there.
            sendMessage(4, getStep(position));
        }

        public void saveState(final Bundle state) {
            // These keys are read back by restoreState.
            state.putBoolean("isStopped", mediaStopped);
            state.putInt("mediaPos", mediaPosition);
        }

        public void restoreState(final Bundle savedInstanceState) {
            // A bundle without mediaPos, such as one saved before the presenter existed, leaves
            // the current values.
            if (savedInstanceState != null && savedInstanceState.containsKey("mediaPos")) {
                mediaPosition = savedInstanceState.getInt("mediaPos");
                mediaStopped = savedInstanceState.getBoolean("isStopped", false);
            }
        }

        public void resumeVideo() {
            // The instanceof test is false only for a null videoView. Example: paused at 12000 ms
            // while playing, it seeks to 12000 and starts; paused after the video ended, it seeks
            // but stays stopped; a position of 0 skips the seek.
            if (videoView instanceof VideoView) {
                final VideoView view = videoView;
                if (!view.isPlaying()) {
                    if (mediaPosition > 0) {
                        view.seekTo(mediaPosition);
                    }
                    if (!mediaStopped) {
                        view.start();
                    }
                }
            }
        }

        public void pauseVideo() {
            if (videoView instanceof VideoView) {
                final VideoView view = videoView;
                // mediaStopped records whether playback had already stopped, for example after
                // completion, so resumeVideo will not restart it.
                mediaPosition = view.getCurrentPosition();
                mediaStopped = !view.isPlaying();
            }
        }

    }
}
