/*
 * Hosts a web-based support app in a WebView inside a Compose screen and connects it to Android:
 * splash timing, connectivity, deep links from notification intents, incoming-call banners, and
 * runtime permissions for notifications, microphone and camera, plus the page's file chooser.
 * Screen state lives in MainViewModel's uiState, and a few pending fields there (WebRTC request,
 * file chooser params, camera URI) are set before an activity-result launch and read back in its
 * callback. DeepLinkBus carries navigation targets and call banners from outside the activity.
 * Until the WebView reports creation, webViewRef is null and deep links are parked in the view
 * model. Notification permission outcomes reach the page as a dispatched JavaScript CustomEvent.
 */
package com.example

import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.config.AppConfig
import com.example.network.NetworkMonitor
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallNotifier
import com.example.notifications.NavigationTarget
import com.example.ui.MainViewModel
import com.example.ui.components.AttachmentPickerSheet
import com.example.ui.components.IncomingCallBanner
import com.example.ui.components.NotificationPermissionSheet
import com.example.ui.components.OfflineErrorScreen
import com.example.ui.components.SetupRequiredScreen
import com.example.ui.theme.LiveDeskTheme
import com.example.webview.SupportWebViewContainer
import com.example.webview.openInExternalBrowser
import com.example.webview.configureVoiceCallAudio
import com.onesignal.OneSignal
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All launchers are registered inside setContent through rememberLauncherForActivityResult, so
 * they exist only while the composition is alive and are re-registered after recreation.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent and the retry handler read it; onDestroy calls stop()
     * on it, so onDestroy relies on onCreate having reached that assignment.
     */
    internal lateinit var networkMonitor: NetworkMonitor

    /**
     * Null until SupportWebViewContainer reports creation and again after onDestroy; every use
     * goes through ?. so calls made before the WebView exists are silently skipped.
     */
    internal var webViewRef: WebView? = null

    internal val viewModel: MainViewModel by viewModels()

    /**
     * Read by the splash keep-on-screen condition; it turns false at whichever comes first: the
     * 450 ms timer, WebView creation, or the setup screen being composed. It is a plain field, not
     * Compose state.
     */
    private var keepSplashOnScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate for the splash theme to be applied.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        splashScreen.setKeepOnScreenCondition { keepSplashOnScreen }
        // Keep the splash visible briefly even if the WebView is not created yet
        lifecycleScope.launch {
            // The lifecycleScope coroutine is cancelled if the activity is destroyed first, so the
            // flag is never written after destruction.
            delay(450L)
            keepSplashOnScreen = false
        }
        // With edge-to-edge drawing, the Scaffold below uses safeDrawing insets so content stays
        // clear of the system bars.
        enableEdgeToEdge()

        networkMonitor = NetworkMonitor(applicationContext)
        networkMonitor.start()
        // Seeds the online flag synchronously so the first frame does not wait for the monitor's
        // flow; later changes arrive through the LaunchedEffect that collects isOnline.
        viewModel.updateOnlineStatus(networkMonitor.checkCurrentConnectivity())

        // A launch intent carrying a valid target URL replaces the start URL; parseIntentTarget
        // returns null for a missing, blank or unnormalizable URL, leaving the view model's
        // default in place.
        parseIntentTarget(intent)?.let { target ->
            viewModel.setInitialUrl(target.url)
            if (target.isIncomingCall) {
                // volumeControlStream makes the hardware volume keys adjust the voice-call stream
                // while this activity is in the foreground.
                volumeControlStream = AudioManager.STREAM_VOICE_CALL
                // Only at the launch itself: a recreated activity keeps this intent, and by then
                // the banner may show a newer call.
                if (savedInstanceState == null) {
                    IncomingCallNotifier.dismissByNotificationId(this, intent.getIntExtra(IncomingCallNotifier.EXTRA_NOTIFICATION_ID, -1))
                    DeepLinkBus.clearInAppCallBanner()
                }
            }
        }

        // The same preferences file and key are read again by the rationale sheet's Allow handler,
        // which decides between the system prompt and the settings screen.
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Computed once per onCreate: true only on API 33+ when POST_NOTIFICATIONS is not granted
        // and the launch flag has not been written. After the flag is saved, a recreated activity
        // computes false and does not ask again.
        val shouldAskOnceOnLaunch =
            shouldRequestPostNotifications() && !prefs.getBoolean(KEY_ASKED_NOTIFICATIONS_ON_LAUNCH, false)

        setContent {
            LiveDeskTheme {
                // The effect functions beside this file read the State objects themselves.
                val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
                val uiState by uiStateHolder
                val pendingDeepLinkHolder = DeepLinkBus.pendingTarget.collectAsStateWithLifecycle()
                val pendingDeepLink by pendingDeepLinkHolder
                val incomingCallHolder = DeepLinkBus.activeIncomingCall.collectAsStateWithLifecycle()
                val incomingCall by incomingCallHolder
                val snackbarHostState = remember { SnackbarHostState() }

                // In-composition guard so the launch prompt fires at most once even if the effect
                // below restarts; it is not saved across recreation, where the preferences flag
                // does that job.
                val launchedInitialPrompt = remember { mutableStateOf(false) }

                // Always hides the rationale and always tells the page the outcome, denial
                // included, so the page's listener receives either granted: true or granted:
                // false.
                val notificationPermissionLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestPermission(),
                    onResult = { granted ->
                        viewModel.setShowNotificationRationale(false)
                        if (granted && AppConfig.isOneSignalConfigured()) {
                            // Push opt-in happens only when the user granted the permission and
                            // OneSignal has been configured.
                            OneSignal.User.pushSubscription.optIn()
                        }
                        dispatchNotificationPermissionResult(granted)
                    },
                )

                // Reads the stored WebRTC request and clears it before doing anything else; a null
                // here means onPermissionCanceled already dropped it, and nothing is granted or
                // denied.
                val webRtcPermissionLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestMultiplePermissions(),
                    onResult = { results ->
                        val request = viewModel.getPendingWebRtcRequest()
                        viewModel.setPendingWebRtcPermission(null)
                        if (request == null) return@rememberLauncherForActivityResult
                        val required = request.resources ?: emptyArray()
                        val grantedResources = mutableListOf<String>()
                        val audioGranted = results[android.Manifest.permission.RECORD_AUDIO] == true ||
                            ContextCompat.checkSelfPermission(this@MainActivity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        val cameraGranted = results[android.Manifest.permission.CAMERA] == true ||
                            ContextCompat.checkSelfPermission(this@MainActivity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        if (
                            required.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) &&
                            audioGranted
                        ) {
                            // A resource is granted only if the page asked for it and the matching
                            // Android permission is held. Example: page asks for audio and video,
                            // user allows the microphone but denies the camera, so grant receives
                            // only RESOURCE_AUDIO_CAPTURE.
                            grantedResources += PermissionRequest.RESOURCE_AUDIO_CAPTURE
                            // Audio is set up for a call as soon as microphone capture is granted,
                            // and the volume keys are pointed at the call stream.
                            configureVoiceCallAudio(this@MainActivity)
                            volumeControlStream = AudioManager.STREAM_VOICE_CALL
                        }
                        if (
                            required.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) &&
                            cameraGranted
                        ) {
                            grantedResources += PermissionRequest.RESOURCE_VIDEO_CAPTURE
                        }
                        if (grantedResources.isNotEmpty()) {
                            // Partial grants are passed through; the page receives only the
                            // resources listed here.
                            request.grant(grantedResources.toTypedArray())
                        } else {
                            // When nothing could be granted the whole request is denied and the
                            // microphone-denied message is shown.
                            request.deny()
                            viewModel.showSnackbar(getString(R.string.mic_permission_denied))
                        }
                    },
                )

                // TakePicture only reports success; the image location comes from
                // pendingCameraOutputUri, which launchCameraCapture stores before launching. A
                // failed or cancelled capture cancels the page's file chooser.
                val takePictureLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.TakePicture(),
                    onResult = { success ->
                        val capturedUri = viewModel.getPendingCameraOutputUri()
                        if (success && capturedUri != null) {
                            viewModel.deliverFileChooserResult(arrayOf(capturedUri))
                        } else {
                            viewModel.cancelFileChooser()
                        }
                    },
                )

                // Shared by the sheet's camera button and the camera-permission callback. The URI
                // is stored before launch so the result callback can find it; if no URI can be
                // made, the chooser is cancelled so the page's pending file request is still
                // answered.
                val launchCameraCapture = remember(takePictureLauncher) {
                    {
                        val captureUri = createCameraCaptureUri()
                        if (captureUri != null) {
                            viewModel.setPendingCameraUri(captureUri)
                            viewModel.dismissAttachmentSheet()
                            takePictureLauncher.launch(captureUri)
                        } else {
                            viewModel.cancelFileChooser()
                        }
                    }
                }

                // Reached only after the sheet was dismissed for a missing camera permission;
                // granting continues straight to capture, denying cancels the chooser.
                val cameraPermissionLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestPermission(),
                    onResult = { granted ->
                        if (granted) {
                            launchCameraCapture()
                        } else {
                            viewModel.cancelFileChooser()
                            viewModel.showSnackbar(getString(R.string.camera_permission_denied))
                        }
                    },
                )

                // Every picker result either delivers URIs or cancels the chooser; a dismissed
                // picker returns null (single) or an empty list (multiple), and both count as
                // cancel.
                val singleMediaPickerLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.PickVisualMedia(),
                    onResult = { uri ->
                        if (uri != null) {
                            viewModel.deliverFileChooserResult(arrayOf(uri))
                        } else {
                            viewModel.cancelFileChooser()
                        }
                    },
                )

                val multipleMediaPickerLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.PickMultipleVisualMedia(),
                    onResult = { uris ->
                        if (uris.isNotEmpty()) {
                            viewModel.deliverFileChooserResult(uris.toTypedArray())
                        } else {
                            viewModel.cancelFileChooser()
                        }
                    },
                )

                // Document pickers take the MIME type array built in the sheet's file handler
                // rather than a PickVisualMediaRequest.
                val singleDocumentLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.OpenDocument(),
                    onResult = { uri ->
                        if (uri != null) {
                            viewModel.deliverFileChooserResult(arrayOf(uri))
                        } else {
                            viewModel.cancelFileChooser()
                        }
                    },
                )

                val multipleDocumentLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.OpenMultipleDocuments(),
                    onResult = { uris ->
                        if (uris.isNotEmpty()) {
                            viewModel.deliverFileChooserResult(uris.toTypedArray())
                        } else {
                            viewModel.cancelFileChooser()
                        }
                    },
                )

                // Keyed on Unit, so it starts once per composition and keeps collecting until the
                // composition leaves; each emission replaces the online flag.
                LaunchedEffect(Unit) {
                    observeOnlineStatus()
                }

                // Mirrors the bus's call into uiState, which drives the banner, and switches the
                // volume stream to voice call when a call appears; nothing in this effect switches
                // it back when the call clears.
                LaunchedEffect(incomingCall) {
                    setIncomingCallEffect(incomingCallHolder)
                    if (incomingCall != null) {
                        volumeControlStream = AudioManager.STREAM_VOICE_CALL
                    }
                }

                // The target becomes the current URL and loads at once in a live WebView; the bus
                // entry is consumed so the same target is not handled twice after recomposition.
                LaunchedEffect(pendingDeepLink) {
                    handleDeepLinkEffect(pendingDeepLinkHolder)
                }

                // showSnackbar suspends until the snackbar is dismissed, and only then is the
                // message consumed; a new message restarts the effect and cancels the one showing.
                LaunchedEffect(uiState.snackbarMessage) {
                    showSnackbarEffect(snackbarHostState, uiStateHolder)
                }

                // Ask for the notification permission once on the first launch
                LaunchedEffect(shouldAskOnceOnLaunch) {
                    // The flag is written before the prompt launches, so a dismissed prompt or a
                    // process death mid-prompt still counts as having asked.
                    requestNotificationPermissionEffect(
                        shouldAskOnceOnLaunch,
                        prefs,
                        notificationPermissionLauncher,
                        launchedInitialPrompt,
                    )
                }

                // Back goes into the WebView history only when there is history and no error
                // overlay; otherwise BackHandler is disabled and the default back behaviour
                // applies.
                val canHandleBackInWebView = remember(uiState.canGoBack, uiState.pageError) {
                    uiState.canGoBack && uiState.pageError == null
                }

                BackHandler(enabled = canHandleBackInWebView) {
                    webViewRef?.goBack()
                }

                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    snackbarHost = { SnackbarHost(snackbarHostState) },
                    contentWindowInsets = WindowInsets.safeDrawing,
                ) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The setup screen replaces the WebView entirely when the current URL is
                        // not a configured site, so webViewRef stays null in that state.
                        when {
                            !AppConfig.isSiteConfigured(uiState.currentUrl) -> {
                                // Releases the splash here because no WebView will be created to
                                // release it.
                                keepSplashOnScreen = false
                                SetupRequiredScreen(
                                    oneSignalConfigured = AppConfig.isOneSignalConfigured(),
                                )
                            }
                            else -> {
                                // The container reports loading, navigation and errors through
                                // view-model callbacks and hands file chooser, permission and
                                // notification requests back to this activity.
                                SupportWebViewContainer(
                                    currentUrl = uiState.currentUrl,
                                    onWebViewCreated = { webView ->
                                        webViewRef = webView
                                        keepSplashOnScreen = false
                                    },
                                    onProgressChanged = viewModel::updateLoadProgress,
                                    onCanGoBackChanged = viewModel::updateCanGoBack,
                                    onRefreshingChanged = viewModel::updateRefreshing,
                                    onPageError = viewModel::updatePageError,
                                    onFileChooser = { callback, params ->
                                        viewModel.openAttachmentSheet(callback, params)
                                        true
                                    },
                                    onPermissionRequest = { request ->
                                        viewModel.setPendingWebRtcPermission(request)
                                        val required = request.resources ?: emptyArray()
                                        val permissions = buildList {
                                            // Maps WebRTC resources to Android permissions after
                                            // storing the request for the launcher callback. A
                                            // request naming neither audio nor video capture is
                                            // denied at once without a system prompt.
                                            if (required.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                                                add(android.Manifest.permission.RECORD_AUDIO)
                                            }
                                            if (required.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                                                add(android.Manifest.permission.CAMERA)
                                            }
                                        }
                                        if (permissions.isNotEmpty()) {
                                            webRtcPermissionLauncher.launch(permissions.toTypedArray())
                                        } else {
                                            request.deny()
                                        }
                                    },
                                    onPermissionCanceled = { request ->
                                        if (viewModel.getPendingWebRtcRequest() == request) {
                                            // Clears the stored request only when the cancelled
                                            // one is the same object, so a newer pending request
                                            // is not dropped.
                                            viewModel.setPendingWebRtcPermission(null)
                                        }
                                    },
                                    onRequestNotificationPermission = {
                                        if (shouldRequestPostNotifications()) {
                                            // On API 33+ without the permission the in-app
                                            // rationale sheet is shown first; otherwise the
                                            // permission is not needed or already held, so the
                                            // page is told granted: true straight away.
                                            viewModel.setShowNotificationRationale(true)
                                        } else {
                                            if (AppConfig.isOneSignalConfigured()) {
                                                OneSignal.User.pushSubscription.optIn()
                                            }
                                            dispatchNotificationPermissionResult(true)
                                        }
                                    },
                                    onShowSnackbar = viewModel::showSnackbar,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .testTag("support_webview"),
                                )

                                // The bar shows only for values 1 through 99, so 0 (not started)
                                // and 100 (done) hide it. Example: loadProgress 45 draws a bar at
                                // 0.45.
                                if (uiState.loadProgress in 1..99 && uiState.pageError == null) {
                                    LinearProgressIndicator(
                                        progress = { uiState.loadProgress / 100f },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(3.dp)
                                            .align(Alignment.TopCenter)
                                            .testTag("page_progress_bar"),
                                        color = MaterialTheme.colorScheme.primary,
                                        trackColor = MaterialTheme.colorScheme.surfaceVariant
                                            .copy(alpha = 0.5f),
                                    )
                                }

                                // The overlay covers the WebView when there is a page error, or
                                // when offline before anything has started loading; once progress
                                // is above 0, losing connectivity alone does not show it.
                                AnimatedVisibility(
                                    visible = uiState.pageError != null ||
                                        (!uiState.isOnline && uiState.loadProgress == 0),
                                    enter = fadeIn(),
                                    exit = fadeOut(),
                                ) {
                                    // Both actions target the failing URL when it is non-blank and
                                    // fall back to the current URL.
                                    OfflineErrorScreen(
                                        isOffline = !uiState.isOnline,
                                        errorMessage = uiState.pageError?.description,
                                        onRetry = {
                                            val online = networkMonitor.checkCurrentConnectivity()
                                            viewModel.updateOnlineStatus(online)
                                            if (online) {
                                                // Retry re-checks connectivity now rather than
                                                // waiting for the monitor; when online it clears the
                                                // error first and reloads, otherwise it only shows
                                                // the offline message.
                                                viewModel.updatePageError(null)
                                                val target = uiState.pageError?.failingUrl
                                                    ?.takeIf { it.isNotBlank() }
                                                    ?: uiState.currentUrl
                                                webViewRef?.loadUrl(target)
                                            } else {
                                                viewModel.showSnackbar(getString(R.string.offline_title))
                                            }
                                        },
                                        onOpenInBrowser = {
                                            val target = uiState.pageError?.failingUrl
                                                ?.takeIf { it.isNotBlank() }
                                                ?: uiState.currentUrl
                                            openInExternalBrowser(this@MainActivity, Uri.parse(target))
                                        },
                                    )
                                }
                            }
                        }

                        // The banner is driven by uiState.incomingCall, slides in from above the
                        // top edge, and is drawn after the main content so it sits on top of the
                        // WebView or error overlay.
                        AnimatedVisibility(
                            visible = uiState.incomingCall != null,
                            modifier = Modifier.align(Alignment.TopCenter),
                            enter = slideInVertically { -it } + fadeIn(),
                            exit = slideOutVertically { -it } + fadeOut(),
                        ) {
                            // The null check is needed because AnimatedVisibility's content is
                            // composed while visibility changes, when the call may already be
                            // cleared.
                            uiState.incomingCall?.let { call ->
                                IncomingCallBanner(
                                    payload = call,
                                    onAccept = {
                                        IncomingCallNotifier.dismissIncomingCall(this@MainActivity, call.callId)
                                        DeepLinkBus.clearInAppCallBanner()
                                        volumeControlStream = AudioManager.STREAM_VOICE_CALL
                                        webViewRef?.loadUrl(call.callUrl)
                                    },
                                    onDecline = {
                                        IncomingCallNotifier.dismissIncomingCall(this@MainActivity, call.callId)
                                        DeepLinkBus.clearInAppCallBanner()
                                    },
                                )
                            }
                        }
                    }
                }

                // Multiple selection follows the chooser mode the page requested. The sheet is
                // dismissed before each external launch; only the camera path keeps it open, and
                // only when the permission is already held.
                if (uiState.showAttachmentSheet) {
                    val allowMultiple = viewModel.getPendingFileChooserParams()?.mode ==
                        android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                    AttachmentPickerSheet(
                        onCamera = {
                            val cameraGranted = ContextCompat.checkSelfPermission(
                                this@MainActivity,
                                android.Manifest.permission.CAMERA,
                            ) == PackageManager.PERMISSION_GRANTED
                            if (cameraGranted) {
                                launchCameraCapture()
                            } else {
                                viewModel.dismissAttachmentSheet()
                                cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                            }
                        },
                        onGallery = {
                            viewModel.dismissAttachmentSheet()
                            val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                            if (allowMultiple) {
                                multipleMediaPickerLauncher.launch(request)
                            } else {
                                singleMediaPickerLauncher.launch(request)
                            }
                        },
                        onFile = {
                            viewModel.dismissAttachmentSheet()
                            // Keep only real MIME types; fall back to any file
                            val mimeTypes = viewModel.getPendingFileChooserParams()
                                ?.acceptTypes
                                ?.filter { it.isNotBlank() && it.contains("/") }
                                ?.toTypedArray()
                                ?.takeIf { it.isNotEmpty() }
                                ?: arrayOf("*/*")
                            if (allowMultiple) {
                                multipleDocumentLauncher.launch(mimeTypes)
                            } else {
                                singleDocumentLauncher.launch(mimeTypes)
                            }
                        },
                        onCancel = {
                            viewModel.cancelFileChooser()
                        },
                    )
                }

                // The sheet appears only after the page asked for notifications on API 33+ without
                // the permission.
                if (uiState.showNotificationRationale) {
                    NotificationPermissionSheet(
                        onAllow = {
                            viewModel.setShowNotificationRationale(false)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                val asked = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                                    .getBoolean(KEY_ASKED_NOTIFICATIONS_ON_LAUNCH, false)
                                // The system prompt is used if it was never asked, or if Android
                                // says a rationale is appropriate; asked before with no rationale
                                // offered falls through to the settings screen, since the system
                                // prompt would not be shown.
                                val canShowSystemPrompt = !asked ||
                                    shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)
                                if (canShowSystemPrompt) {
                                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                                        .edit()
                                        .putBoolean(KEY_ASKED_NOTIFICATIONS_ON_LAUNCH, true)
                                        .apply()
                                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                                } else {
                                    openAppNotificationSettings()
                                }
                            }
                        },
                        onDismiss = {
                            viewModel.setShowNotificationRationale(false)
                            // "Not now" is an answer too, so the page's listener is not left waiting.
                            dispatchNotificationPermissionResult(false)
                        },
                    )
                }
            }
        }
    }

    /**
     * setIntent makes getIntent return this newer intent. Intents without a usable target URL are
     * ignored entirely, including notification dismissal.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val target = parseIntentTarget(intent) ?: return
        val notificationId = intent.getIntExtra(IncomingCallNotifier.EXTRA_NOTIFICATION_ID, -1)
        if (notificationId > 0) {
            // Only positive ids are treated as real notifications; the -1 default and 0 skip
            // dismissal.
            IncomingCallNotifier.dismissByNotificationId(this, notificationId)
        }
        // The target goes through DeepLinkBus instead of loading directly, so the pendingTarget
        // effect handles it whether or not the WebView exists yet.
        DeepLinkBus.emitNavigation(target)
    }

    override fun onPause() {
        // Cookies are written to persistent storage before the activity leaves the foreground, so
        // the web session survives if the process is killed.
        CookieManager.getInstance().flush()
        webViewRef?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewRef?.onResume()
    }

    override fun onDestroy() {
        // Teardown order: stop the monitor, persist cookies, destroy the WebView, then drop the
        // reference so any later callback finds null.
        networkMonitor.stop()
        CookieManager.getInstance().flush()
        webViewRef?.destroy()
        webViewRef = null
        super.onDestroy()
    }

    /**
     * Builds a target from intent extras. Example: extra_target_url set and accepted by
     * AppConfig.normalizeUrl yields a target with the normalized URL; a blank URL or a null from
     * normalizeUrl yields null, whatever the other extras hold.
     */
    private fun parseIntentTarget(intent: Intent?): NavigationTarget? {
        if (intent == null) return null
        val rawUrl = intent.getStringExtra(IncomingCallNotifier.EXTRA_TARGET_URL)?.takeIf { it.isNotBlank() } ?: return null
        val normalized = AppConfig.normalizeUrl(rawUrl) ?: return null
        return NavigationTarget(
            url = normalized,
            isIncomingCall = intent.getBooleanExtra(IncomingCallNotifier.EXTRA_IS_INCOMING_CALL, false),
            callerName = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALLER_NAME),
            callId = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALL_ID),
        )
    }

    /**
     * Tells the page the notification permission outcome through its CustomEvent listener.
     */
    private fun dispatchNotificationPermissionResult(granted: Boolean) {
        webViewRef?.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('androidNotificationPermissionResult', { detail: { granted: $granted } }));",
            null,
        )
    }

    /**
     * Returns false below API 33 and true only when POST_NOTIFICATIONS is not yet granted.
     */
    private fun shouldRequestPostNotifications(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.POST_NOTIFICATIONS,
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * runCatching swallows the failure if no activity handles the settings intent; in that case
     * the user sees nothing happen.
     */
    private fun openAppNotificationSettings() {
        runCatching {
            startActivity(
                Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
            )
        }
    }

    /**
     * Returns a content URI for a new timestamped JPEG under cache/captures; the file itself is
     * not created here. getUriForFile throws if the authority or path is not configured for the
     * provider, which runCatching turns into null and the caller into a cancelled chooser.
     */
    private fun createCameraCaptureUri(): Uri? {
        return runCatching {
            val captureDir = File(cacheDir, "captures").apply { mkdirs() }
            val imageFile = File(captureDir, "capture_${System.currentTimeMillis()}.jpg")
            FileProvider.getUriForFile(
                this@MainActivity,
                "com.aistudio.dailychat.user.fileprovider",
                imageFile,
            )
        }.getOrNull()
    }

    companion object {
        /**
         * The file name and key are shared by the launch-time prompt and the rationale sheet;
         * together they mark whether the system prompt has been shown.
         */
        private const val PREFS_NAME = "livedesk_prefs"
        internal const val KEY_ASKED_NOTIFICATIONS_ON_LAUNCH = "asked_notifications_on_launch"
    }
}
