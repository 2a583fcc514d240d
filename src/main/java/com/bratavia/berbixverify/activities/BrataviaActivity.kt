/*
 * Hosts the verification flow: onCreate reads a BrataviaConfiguration from the intent and hands it
 * to a BrataviaStateManager, which drives the flow and calls back into this activity through the
 * BrataviaUIPresenter methods. Those callbacks swap fragments into one container, render V1
 * screens with headers and footers, show a loading view, or launch the camera or gallery. A picked
 * or taken photo returns in onActivityResult and goes to handlePhotoFile, which runs a background
 * closure and scanImageForBarcode, then posts the outcome back to v1Manager on the main thread.
 * capture and currentPhotoFile are shared across these steps: presentFilePicker must set them
 * before the result arrives. The flow ends by setting a result status and finishing, either
 * through flowCompleted or handleFatalError.
 */
package com.bratavia.berbixverify.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment

import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaConfiguration
import com.bratavia.berbixverify.BrataviaResultStatus
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.adapters.BrataviaActionAdapter
import com.bratavia.berbixverify.datatypes.CameraDirection
import com.bratavia.berbixverify.datatypes.Capture
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.Footer
import com.bratavia.berbixverify.datatypes.Header
import com.bratavia.berbixverify.datatypes.HeaderContent
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.Scanner
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.exceptions.APIRequestFailedError
import com.bratavia.berbixverify.exceptions.APITransportError
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.CameraPermissionError
import com.bratavia.berbixverify.exceptions.CameraStartError
import com.bratavia.berbixverify.exceptions.CameraStateError
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.exceptions.UserExitError
import com.bratavia.berbixverify.fragments.BrataviaFragment
import com.bratavia.berbixverify.fragments.CameraStarter
import com.bratavia.berbixverify.fragments.DetailsFragment
import com.bratavia.berbixverify.fragments.PhotoIDBarcodeScanFragment
import com.bratavia.berbixverify.fragments.PhotoIDFragment
import com.bratavia.berbixverify.fragments.V1CaptureFragment
import com.bratavia.berbixverify.managers.BrataviaDetailsDelegate
import com.bratavia.berbixverify.managers.BrataviaDetailsHandler
import com.bratavia.berbixverify.managers.BrataviaPhotoIDDelegate
import com.bratavia.berbixverify.managers.BrataviaPhotoIDHandler
import com.bratavia.berbixverify.managers.BrataviaScanDelegate
import com.bratavia.berbixverify.managers.BrataviaScanHandler
import com.bratavia.berbixverify.managers.BrataviaStateManager
import com.bratavia.berbixverify.managers.BrataviaUIPresenter
import com.bratavia.berbixverify.managers.V1Manager
import com.bratavia.berbixverify.presenters.V1ScreenPresenter
import com.bratavia.berbixverify.types.CaptureMethod
import com.bratavia.berbixverify.util.CaptureUtil
import com.bratavia.berbixverify.util.ColorUtil
import com.bratavia.berbixverify.util.IconUtil
import com.bratavia.berbixverify.util.ScreenUtil
import com.bratavia.berbixverify.util.TextUtil
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Activity that hosts the Bratavia verification flow. */
internal class BrataviaActivity : AppCompatActivity(), BrataviaUIPresenter {
    /**
     * Backed by a dedicated "fonts" HandlerThread started in onCreate; font request callbacks run
     * on it, and onDestroy quits its looper.
     */
    private lateinit var fontsHandler: Handler
    /**
     * The current fragment when it implements BrataviaFragment, otherwise null; set only by
     * setFragment and read by onBackPressed outside V1 mode.
     */
    private var brataviaFragment: BrataviaFragment? = null
    /**
     * Replaced by each presentPhotoID call and never cleared here; the details and scan handlers
     * below follow the same pattern with their own present methods.
     */
    var brataviaPhotoIDHandler: BrataviaPhotoIDHandler? = null
    var brataviaDetailsHandler: BrataviaDetailsHandler? = null
    var brataviaScanHandler: BrataviaScanHandler? = null
    /**
     * Built in onCreate after config is read; every later use is a null-safe call.
     */
    private var stateManager: BrataviaStateManager? = null
    /**
     * Created together with isV1Mode = true inside startV1's delayed runnable; until then
     * presentV1Screen's call on it does nothing.
     */
    private var v1ScreenPresenter: V1ScreenPresenter? = null
    /**
     * Set to true only in startV1 and never reset; it decides whether back presses use the
     * activity's own exit dialog.
     */
    private var isV1Mode = false
    /**
     * Assigned only by createImageFile, so it always points at the most recently created image
     * file; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var currentPhotoFile: File
    /**
     * Set by presentFilePicker; onActivityResult processes a photo only while it is non-null, and
     * scanImageForBarcode dereferences it with !!.
     */
    var capture: Capture? = null
    private lateinit var config: BrataviaConfiguration
    private var loadingLayout: LinearLayoutCompat? = null
    private var loadingProgressBar: ProgressBar? = null
    private var loadingTextView: TextView? = null
    /**
     * Set by loadFonts and startV1; it supplies the theme, fonts, messages and the response saved
     * in onSaveInstanceState.
     */
    var v1Manager: V1Manager? = null
    /**
     * Updated to LOADING, SCREEN or CAPTURE by the matching present method and written into the
     * saved state.
     */
    private var v1CurrentState: V1CurrentState = V1CurrentState.LOADING
    /**
     * Milliseconds for each Tasks.await call, so two awaits in sequence can wait up to 2000 ms in
     * total.
     */
    private val BARCODE_TASK_TIMEOUT: Long = 1000
    /**
     * Logo cache keyed by the raw logo value from HeaderContent, not by the URL built from it;
     * written only on the main thread.
     */
    internal var logoMap: MutableMap<String, Drawable> = mutableMapOf()
    /**
     * Main-looper handler that background threads use to post view and v1Manager updates.
     */
    internal val runnableHandler = Handler(Looper.getMainLooper())

    /**
     * Set by setFragment when the new fragment implements CameraStarter and cleared by
     * removeCameraFragment; it receives the outcome of the camera permission request.
     */
    private var cameraStarter: CameraStarter? = null
    /**
     * Request codes compared in onActivityResult and onRequestPermissionsResult to tell the
     * camera, gallery and permission results apart.
     */
    private val REQUEST_IMAGE_CAPTURE = 3
    private val REQUEST_PICK_PHOTO = 4
    private val rcHandleCameraPerm = 2

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The thread must be started before its looper is read; HandlerThread.getLooper blocks
        // until that looper exists.
        val thread = HandlerThread("fonts")
        thread.start()
        fontsHandler = Handler(thread.looper)
        supportActionBar?.hide()

        // The layout must be set before setupLoadingView and any findViewById call below.
        setContentView(R.layout.bratavia_activity_main)
        // The activity cannot run without a BrataviaConfiguration under the "config" extra. If it is
        // missing or has the wrong type, startup throws instead of continuing with no config.
        config = intent.getSerializableExtra("config") as?
            BrataviaConfiguration
            ?: throw ClassCastException("could not deserialize config from intent")
        // Must come after config is read, since the manager is built with it; the activity itself
        // is passed twice.
        stateManager = BrataviaStateManager(this, this, config)

        setupLoadingView()
        // The loading view stays visible until a fragment or V1 screen replaces it.
        loadingLayout?.visibility = View.VISIBLE

        // expensive operations are not run until first use whenever possible so we attempt to
        // preload them here to make them available as soon as possible
        setupDummyScanners()

        // A fresh start begins the flow; a recreation passes back the values stored under the same
        // keys in onSaveInstanceState, any of which may be null.
        if (savedInstanceState == null) {
            stateManager?.startFlow()
        } else {
            stateManager?.resumeFlow(
                savedInstanceState.getParcelable("directive"),
                savedInstanceState.getParcelable("theme"),
                savedInstanceState.getParcelable("v0_response"),
                savedInstanceState.getString("auth_header")
            )
            // Drops any V1CaptureFragment the fragment manager restored, so the resumed flow
            // decides again what to show.
            removeCameraFragment()
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Before v1Manager or stateManager exist, these entries are saved as null.
        super.onSaveInstanceState(outState)
        val manager = v1Manager
        outState.putParcelable("directive", manager?.response)
        outState.putParcelable("v1_current_state", v1CurrentState)
        outState.putParcelable("theme", manager?.theme)
        outState.putParcelable("v0_response", stateManager?.v0NextResponse)
        outState.putString("auth_header", stateManager?.authHeader)
    }

    private fun setupDummyScanners() {
        // Runs off the main thread because Tasks.await throws IllegalStateException when called on
        // the main thread.
        Executors.newSingleThreadExecutor().execute {
            // Run a dummy barcode and face scan so the detectors are loaded before first use.
            try {
                val optionsBuilder = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_PDF417)
                val options = optionsBuilder.build()
                // The blank 100 by 100 bitmap is only input for the warm-up; both results are
                // discarded.
                val image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
                val client = BarcodeScanning.getClient(options)
                val barcodeTask = client.process(
                    InputImage.fromBitmap(image, 0)
                )

                val faceOptionsBuilder = FaceDetectorOptions.Builder()
                val faceOptions = faceOptionsBuilder.build()
                val faceClient = FaceDetection.getClient(faceOptions)
                val faceTask = faceClient.process(
                    InputImage.fromBitmap(image, 0)
                )

                // A timeout throws TimeoutException, which lands in the catch below like any other
                // failure.
                Tasks.await(barcodeTask, BARCODE_TASK_TIMEOUT, TimeUnit.MILLISECONDS)
                Tasks.await(faceTask, BARCODE_TASK_TIMEOUT, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                // Failure is only logged; the flow does not depend on the warm-up finishing.
                Log.w("DUMMY_SCANNER", "Unable to run dummy task scan.", e)
            }
        }
    }

    /**
     * At onCreate v1Manager is still null, so the tint uses getPrimaryColor with a null theme;
     * presentLoadingScreen applies the tint again once a theme exists.
     */
    private fun setupLoadingView() {
        loadingProgressBar = findViewById(R.id.loading_progress_bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadingProgressBar?.indeterminateTintList =
                ColorStateList.valueOf(
                    ColorUtil.getPrimaryColor(
                        v1Manager?.theme,
                        resources
                    )
                )
        }
        loadingTextView = findViewById(R.id.loading_text_view)
        loadingLayout = findViewById(R.id.loading_layout)
    }

    /**
     * Each present method stores its handler, swaps its fragment in with setFragment under the
     * class's simple name, and returns that fragment as the delegate.
     */
    override fun presentScan(handler: BrataviaScanHandler): BrataviaScanDelegate {
        this.brataviaScanHandler = handler
        val barcodeScanFragment = PhotoIDBarcodeScanFragment()
        this.setFragment(
            barcodeScanFragment,
            PhotoIDBarcodeScanFragment::class.java.simpleName
        )
        // The handler is stored before the fragment is shown, so the fragment can reach it.
        return barcodeScanFragment
    }

    override fun presentPhotoID(handler: BrataviaPhotoIDHandler): BrataviaPhotoIDDelegate {
        this.brataviaPhotoIDHandler = handler
        val photoIDFragment = PhotoIDFragment()
        this.setFragment(photoIDFragment, PhotoIDFragment::class.java.simpleName)
        return photoIDFragment
    }

    override fun presentDetails(handler: BrataviaDetailsHandler): BrataviaDetailsDelegate {
        this.brataviaDetailsHandler = handler
        val detailsFragment = DetailsFragment()
        this.setFragment(detailsFragment, DetailsFragment::class.java.simpleName)
        return detailsFragment
    }

    /**
     * The result must be set before finish so the calling activity receives SUCCESS.
     */
    override fun flowCompleted() {
        this.setResult(BrataviaResultStatus.SUCCESS.resultStatus)
        finish()
    }

    override fun openTerms(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Maps the error to a result code and always finishes. Singleton errors are matched with ==,
     * classes with is: CameraStateError and CameraStartError both give UNABLE_TO_LAUNCH_CAMERA,
     * and anything unmatched gives ERROR.
     */
    override fun handleFatalError(error: BrataviaError) {
        when {
            error == UserExitError -> setResult(BrataviaResultStatus.USER_EXIT.resultStatus)

            error is UnexpectedStateError -> setResult(BrataviaResultStatus.ERROR.resultStatus)

            error == APIRequestFailedError ->
                setResult(BrataviaResultStatus.ERROR.resultStatus)

            error is APITransportError ->
                setResult(BrataviaResultStatus.ERROR.resultStatus)

            error == CameraStateError -> setResult(BrataviaResultStatus.UNABLE_TO_LAUNCH_CAMERA
                .resultStatus)

            error == CameraPermissionError ->
                setResult(BrataviaResultStatus.NO_CAMERA_PERMISSIONS.resultStatus)

            error == CameraStartError ->
                setResult(BrataviaResultStatus.UNABLE_TO_LAUNCH_CAMERA.resultStatus)

            else -> setResult(BrataviaResultStatus.ERROR.resultStatus)
        }
        finish()
    }

    /**
     * Fonts arrive asynchronously on fontsHandler, so primaryFont and titleFont can still be null
     * while the first views render; every use checks with let.
     */
    override fun loadFonts(directiveResponse: DirectiveResponse, v1Manager: V1Manager) {
        this.v1Manager = v1Manager
        setupFonts(v1Manager.theme)
    }

    /**
     * All work waits 50 ms on the main looper; isV1Mode, the presenter and v1Manager only change
     * when the runnable runs.
     */
    override fun startV1(directiveResponse: DirectiveResponse, v1Manager: V1Manager) {
        // Continue on the main thread after a short delay
        runnableHandler.postDelayed({
            isV1Mode = true
            v1ScreenPresenter = V1ScreenPresenter(this, v1Manager, v1Manager)
            this.v1Manager = v1Manager
            val action = directiveResponse.directive?.action
            v1Manager.handleAction(action, null)
        }, 50)
    }

    /**
     * A resume takes the same path as a fresh start, including the 50 ms delay.
     */
    override fun resumeV1(response: DirectiveResponse, v1Manager: V1Manager) {
        startV1(response, v1Manager)
    }

    /**
     * Runs immediately and leaves isV1Mode, the presenter and the stored v1Manager unchanged,
     * unlike startV1.
     */
    override fun presentV1(directiveResponse: DirectiveResponse, v1Manager: V1Manager) {
        val action = directiveResponse.directive?.action
        v1Manager.handleAction(action, null)
    }

    /**
     * Primary and title fonts are requested independently; a missing name skips that request, and
     * each result is written to v1Manager only if it is set when the callback runs.
     */
    private fun setupFonts(theme: V1Theme?) {
        theme?.fonts?.primary?.let { fontName ->
            fetchFont(fontName) {
                v1Manager?.primaryFont = it
            }
        }
        theme?.fonts?.title?.let { fontName ->
            fetchFont(fontName) {
                v1Manager?.titleFont = it
            }
        }
    }

    /**
     * The callback runs on the fontsHandler thread, so function runs there and not on the main
     * thread; a failure only logs the reason code.
     */
    private fun fetchFont(font: String, function: (Typeface) -> Unit) {
        // Fonts are requested from the Google Play services font provider
        val fontRequest = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "name=$font",
            R.array.com_google_android_gms_fonts_certs
        )
        val callback = object : FontsContractCompat.FontRequestCallback() {
            override fun onTypefaceRetrieved(typeface: Typeface) {
                function(typeface)
            }

            override fun onTypefaceRequestFailed(reason: Int) {
                Log.w("BrataviaActivity", "Unable to load font $font: $reason")
            }
        }
        FontsContractCompat.requestFont(
            this, fontRequest, callback, fontsHandler
        )
    }

    /**
     * The screen is looked up in the stored response's screens and may be null; presentHeader and
     * presentFooter then hide their bars.
     */
    override fun presentV1Screen(screenAction: ScreenAction, capturedPhotos: CapturedPhotos?) {
        val directive = v1Manager?.response?.directive
        val screens = directive?.screens
        val screen = ScreenUtil.findScreen(screenAction, screens)
        loadingLayout?.visibility = View.GONE
        v1ScreenPresenter?.presentScreen(screen, capturedPhotos, v1Manager?.response)
        presentHeader(screen?.header)
        presentFooter(screen?.footer)
        v1CurrentState = V1CurrentState.SCREEN
    }

    override fun presentV1Screen(screenAction: ScreenAction) {
        presentV1Screen(screenAction, null)
    }

    /**
     * Picks the source from the camera permission: with it, a camera app writes to a new file
     * exposed through the FileProvider authority "$packageName.bratavia.fileprovider"; without it,
     * the gallery picker opens. Both branches set capture before launching, since onActivityResult
     * needs it.
     */
    override fun presentFilePicker(
        pickFileAction: PickFileAction,
        response: DirectiveResponse,
        v1Manager: V1Manager
    ) {
        val canUseCamera =
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

        if (canUseCamera) {
            capture = CaptureUtil.findCapture(pickFileAction, response.directive?.captures)
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // createImageFile also sets currentPhotoFile, which onActivityResult reads when the
            // camera returns; its IOException is not caught here.
            val photoURI = FileProvider.getUriForFile(
                this,
                "$packageName.bratavia.fileprovider",
                createImageFile()
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

            val faceDir = capture?.camera?.direction
            // A missing capture, camera or direction counts as not front facing.
            val isFrontFacing = faceDir == CameraDirection.USER
            // Hint the camera app which camera to open; the facing value differs by API level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                takePictureIntent.putExtra(
                    "android.intent.extras.CAMERA_FACING",
                    if (isFrontFacing) 0 else 1
                )
                takePictureIntent.putExtra(
                    "android.intent.extra.USE_FRONT_CAMERA",
                    isFrontFacing
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                takePictureIntent.putExtra(
                    "android.intent.extras.CAMERA_FACING",
                    if (isFrontFacing) 0 else 1
                )
            } else {
                // Below LOLLIPOP_MR1 the two values are swapped: front facing sends 1 and back
                // facing sends 0.
                takePictureIntent.putExtra(
                    "android.intent.extras.CAMERA_FACING",
                    if (isFrontFacing) 1 else 0
                )
            }
            try {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            } catch (e: ActivityNotFoundException) {
                Log.e("BrataviaActivity", "Unable to launch camera picker", e)
                handleFatalError(UnexpectedStateError(e.message ?: ""))
            }
        } else {
            capture = CaptureUtil.findCapture(pickFileAction, response.directive?.captures)
            startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ),
                REQUEST_PICK_PHOTO
            )
        }
    }

    override fun removeCameraFragment() {
        val fragmentManager = supportFragmentManager
        val cameraFragment =
            fragmentManager.findFragmentByTag(V1CaptureFragment::class.java.simpleName)
        if (cameraFragment != null) {
            // Commits synchronously, so the fragment is gone before the caller continues, and is
            // permitted even after state has been saved; cameraStarter is cleared only when a
            // fragment was found.
            supportFragmentManager.beginTransaction().remove(cameraFragment)
                .commitNowAllowingStateLoss()
            cameraStarter = null
        }
    }

    /**
     * Hides both V1 layouts and shows the loading view; a null text falls back to the default
     * loading string.
     */
    override fun presentLoadingScreen(loadingText: String?) {
        loadingLayout?.visibility = View.VISIBLE
        findViewById<View>(R.id.v1_layout).visibility = View.GONE
        findViewById<View>(R.id.v1_scroll_layout).visibility = View.GONE
        v1Manager?.primaryFont?.let {
            loadingTextView?.typeface = it
        }
        if (loadingText != null) {
            loadingTextView?.text = loadingText
        } else {
            loadingTextView?.setText(R.string.bratavia_default_loading)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tint is applied again here because the theme may not have existed when
            // setupLoadingView ran.
            loadingProgressBar?.indeterminateTintList =
                ColorStateList.valueOf(
                    ColorUtil.getPrimaryColor(
                        v1Manager?.theme,
                        resources
                    )
                )
        }
        v1CurrentState = V1CurrentState.LOADING
    }

    /**
     * Prepares the views for the camera: V1 layouts, footer and loading view hidden, container
     * shown, header visible until presentHeader decides.
     */
    override fun presentCapture(
        action: CaptureAction,
        response: DirectiveResponse,
        v1Manager: V1Manager
    ) {
        findViewById<View>(R.id.v1_layout).visibility = View.GONE
        findViewById<View>(R.id.v1_scroll_layout).visibility = View.GONE
        findViewById<View>(R.id.v1_header).visibility = View.VISIBLE
        findViewById<View>(R.id.v1_footer).visibility = View.GONE
        loadingLayout?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.fragmentContainer).visibility = View.VISIBLE
        val capture = CaptureUtil.findCapture(action, response.directive?.captures)
        // A capture action with no matching capture in the directive ends the flow.
        if (capture == null) {
            handleFatalError(UnexpectedStateError("unable to find capture"))
            return
        }
        presentHeader(capture.header)
        presentFooter(null)

        val fragmentManager = supportFragmentManager
        val cameraFragment =
            fragmentManager.findFragmentByTag(V1CaptureFragment::class.java.simpleName)
        // An existing capture fragment is updated in place with setCapture; only when none exists
        // is a new one created with the capture in its "capture" argument.
        if (cameraFragment is V1CaptureFragment) {
            cameraFragment.setCapture(capture, v1Manager)
        } else {
            val captureFragment = V1CaptureFragment()
            val bundle = Bundle()
            bundle.putParcelable("capture", capture)
            captureFragment.arguments = bundle
            setFragment(captureFragment, V1CaptureFragment::class.java.simpleName)
        }
        v1CurrentState = V1CurrentState.CAPTURE
    }

    /**
     * A null header hides the whole bar; otherwise each of the three slots is filled or hidden
     * independently.
     */
    private fun presentHeader(header: Header?) {
        val headerLayout = findViewById<ConstraintLayout>(R.id.v1_header)
        if (header == null) {
            headerLayout.visibility = View.GONE
            return
        }
        val leftHeaderItem = headerLayout.findViewById<TextView>(R.id.v1_header_left)
        val centerHeaderItem = headerLayout.findViewById<TextView>(R.id.v1_header_center)
        val rightHeaderItem = headerLayout.findViewById<TextView>(R.id.v1_header_right)
        presentHeaderItem(leftHeaderItem, header.left)
        presentHeaderItem(rightHeaderItem, header.right)
        presentHeaderItem(centerHeaderItem, header.center)
    }

    /**
     * A non-blank badge takes the place of text; for example, a blank badge with text "Help" shows
     * "Help".
     */
    private fun presentHeaderItem(headerItem: TextView, content: HeaderContent?) {
        if (content != null) {
            headerItem.visibility = View.VISIBLE
            val badgeOrText = if (!content.badge.isNullOrBlank()) {
                content.badge
            } else (content.text)

            // Links in the text become clickable: the action string is parsed by
            // BrataviaActionAdapter and passed to handleOnClick, and returning true marks the
            // click as handled.
            val updatedText = TextUtil.createLinkSpannableString(
                badgeOrText ?: "",
                { action ->
                    val brataviaAction = BrataviaActionAdapter().fromJson(action)
                    v1Manager?.handleOnClick(brataviaAction, true, mutableMapOf())
                    true
                }
            )
            // Falls back to the plain text when no spannable string is returned, and to an empty
            // string when both badge and text are null.
            headerItem.text = updatedText ?: badgeOrText ?: ""

            headerItem.movementMethod = LinkMovementMethod.getInstance()
            headerItem.setLinkTextColor(ColorUtil.getLinkColor(v1Manager?.theme, resources))
            v1Manager?.primaryFont?.let {
                headerItem.typeface = it
            }
            val vectorDrawable =
                IconUtil.createVectorIcon(headerItem.resources, content.icon)
            val iconVectorSize =
                headerItem.resources.getDimensionPixelSize(R.dimen.header_compound_drawable_icon_size)
            // setCompoundDrawables draws nothing useful without bounds, so the icon is sized to a
            // square of the header icon dimension first.
            vectorDrawable?.setBounds(0, 0, iconVectorSize, iconVectorSize)
            headerItem.setCompoundDrawables(vectorDrawable, null, null, null)
            headerItem.compoundDrawablePadding =
                headerItem.resources.getDimensionPixelSize(R.dimen.header_compound_drawable_padding)
            // Icons are tinted black unless they ask to keep their colour; with no icon the tint
            // is left unchanged.
            content.icon?.let {
                if (!it.keepOriginalColor) {
                    TextViewCompat.setCompoundDrawableTintList(
                        headerItem,
                        ColorStateList.valueOf(Color.BLACK)
                    )
                }
            }
            val url = content.logo
            // A logo replaces the icon as the left drawable; a cached logo is applied at once,
            // otherwise it is downloaded on a new thread.
            if (url != null) {
                if (logoMap.containsKey(url)) {
                    headerItem.compoundDrawablePadding =
                        resources.getDimensionPixelSize(R.dimen.logo_padding)
                    headerItem.setCompoundDrawables(logoMap[url], null, null, null)
                } else {
                    // Load the logo in the background and cache it for later headers
                    Executors.newSingleThreadExecutor().execute {
                        try {
                            // The value is turned into a full URL by buildLogoUrl; the decoded
                            // bitmap is sized to its intrinsic dimensions before use.
                            val logoStream = URL(buildLogoUrl(url)).openStream()
                            val logo = BitmapDrawable(resources, BitmapFactory.decodeStream(logoStream))
                            logoStream.close()
                            logo.setBounds(0, 0, logo.intrinsicWidth, logo.intrinsicHeight)
                            // The cache write and view update are posted to the main thread, so
                            // logoMap is only touched there.
                            runnableHandler.post {
                                logoMap[url] = logo
                                headerItem.compoundDrawablePadding =
                                    resources.getDimensionPixelSize(R.dimen.logo_padding)
                                headerItem.setCompoundDrawables(logo, null, null, null)
                            }
                        } catch (e: Exception) {
                            // On failure the item keeps its icon or no drawable; nothing is
                            // cached, so a later header tries again.
                            Log.w("BrataviaActivity", "Unable to load logo", e)
                        }
                    }
                }
            }

            // Badge items get the badge background with white text and links; other items get no
            // background and black text.
            if (!content.badge.isNullOrEmpty()) {
                headerItem.setBackgroundResource(R.drawable.v1_test_mode_badge_background)
                headerItem.setLinkTextColor(Color.WHITE)
                headerItem.setTextColor(Color.WHITE)
            } else {
                headerItem.background = null
                headerItem.setTextColor(Color.BLACK)
            }
        } else {
            headerItem.visibility = View.GONE
        }
    }

    /**
     * A value starting with "http" (which also covers "https") is used unchanged. Otherwise it is
     * treated as a path and appended to the base URL the API uses, after every "api" in it is replaced with
     * "verify".
     */
    internal fun buildLogoUrl(url: String): String {
        return if (url.startsWith("http")) {
            url
        } else {
            BrataviaAPI.baseURL(config).replace("api", "verify") + url
        }
    }

    /**
     * Same structure as presentHeader: null hides the bar, and each slot is shown or hidden on its
     * own.
     */
    private fun presentFooter(footer: Footer?) {
        val footerLayout = findViewById<ConstraintLayout>(R.id.v1_footer)
        if (footer == null) {
            footerLayout.visibility = View.GONE
            return
        }
        val leftFooterItem = footerLayout.findViewById<TextView>(R.id.v1_footer_left)
        val centerFooterItem = footerLayout.findViewById<TextView>(R.id.v1_footer_center)
        val rightFooterItem = footerLayout.findViewById<TextView>(R.id.v1_footer_right)
        presentFooterItem(footer.left, leftFooterItem)
        presentFooterItem(footer.right, rightFooterItem)
        presentFooterItem(footer.center, centerFooterItem)
    }

    /**
     * Footer slots are plain strings with link handling, font and link colour, but no icon, logo
     * or badge styling.
     */
    private fun presentFooterItem(footerText: String?, footerItem: TextView) {
        if (footerText != null) {
            footerItem.visibility = View.VISIBLE
            val spannableString = TextUtil.createLinkSpannableString(footerText, { action ->
                val brataviaAction = BrataviaActionAdapter().fromJson(action)
                v1Manager?.handleOnClick(brataviaAction, true, mutableMapOf())
                true
            }, false)
            footerItem.text = spannableString ?: footerText
            v1Manager?.primaryFont?.let {
                footerItem.typeface = it
            }
            footerItem.movementMethod = LinkMovementMethod.getInstance()
            footerItem.setLinkTextColor(ColorUtil.getLinkColor(v1Manager?.theme, resources))
        } else {
            footerItem.visibility = View.GONE
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera permission request code is handled, and an empty grantResults (a
        // cancelled request) is ignored; only the first result is checked.
        if (requestCode == rcHandleCameraPerm && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission outcome goes to whatever fragment was last set as cameraStarter;
                // if none is set, a grant does nothing.
                cameraStarter?.startCameraAfterPermissions()
            } else {
                // Fragment could be V1 or other fragment so we must not eagerly fail
                if (cameraStarter is V1CaptureFragment) {
                    (cameraStarter as V1CaptureFragment).handleCameraPermissionErrorFallback()
                } else {
                    handleFatalError(CameraPermissionError)
                }
            }
        }
    }

    /**
     * commit is asynchronous, but cameraStarter and brataviaFragment update right away. Each becomes
     * null when the new fragment does not implement that interface.
     */
    fun setFragment(fragment: Fragment, tag: String) {
        loadingLayout?.visibility = View.GONE
        findViewById<View>(R.id.fragmentContainer).visibility = View.VISIBLE
        // replace removes whatever fragment the container held; the tag is what
        // removeCameraFragment and presentCapture use to find the capture fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment, tag)
            .commit()
        cameraStarter = fragment as? CameraStarter
        brataviaFragment = fragment as? BrataviaFragment
    }

    override fun onBackPressed() {
        if (isV1Mode) {
            // Confirming calls stateManager.exit; only when stateManager is null does the safe
            // call yield null and handleFatalError(UserExitError) finish the activity directly.
            showUserExit { stateManager?.exit()?: run { handleFatalError(UserExitError) } }
        } else {
            val fragment = brataviaFragment
            if (fragment != null) {
                // Outside V1 mode, the current BrataviaFragment shows its own exit confirmation.
                fragment.showUserExit { stateManager?.exit() }
            } else {
                // With no BrataviaFragment showing, the activity's own dialog is used, as in V1
                // mode.
                showUserExit { stateManager?.exit()?: run { handleFatalError(UserExitError) } }
            }
        }
    }

    override fun userExitFlow() {
        stateManager?.exit()
    }

    /**
     * Cancel only dismisses the dialog; OK runs onExit.
     */
    override fun showUserExit(onExit: () -> Unit) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.bratavia_are_you_sure_exit)
            .setMessage(R.string.bratavia_progress_will_be_lost)
            .setPositiveButton(android.R.string.ok) { _, _ -> onExit() }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
        // The buttons exist only after show(), so their colours are set afterwards; the positive
        // button uses the theme's primary colour.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(ColorUtil.getPrimaryColor(v1Manager?.theme, resources))
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }

    override fun onDestroy() {
        // quitSafely lets already queued font messages run before the thread stops; requests made
        // after this are never answered.
        fontsHandler.looper.quitSafely()
        super.onDestroy()
    }

    /**
     * Three cases. A camera result with capture set processes the file the camera wrote. A gallery
     * result copies the picked image first. Every other result, including a cancel or a missing
     * capture, shows the file-processing message and resets the screen.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && capture != null) {
            handlePhotoFile(currentPhotoFile)
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && capture != null
        ) {
            val imageUri = data?.data
            // A gallery result with no data URI does nothing at all: no message and no reset.
            imageUri?.let {
                // Copy the picked image into a local file. A copy that fails shows the
                // file-processing message.
                try {
                    contentResolver.openInputStream(imageUri)!!.use { imageStream ->
                        val photoFile = createImageFile()
                        // The whole image is read into memory and written to a file from
                        // createImageFile, which also points currentPhotoFile at the copy used
                        // below.
                        FileOutputStream(photoFile).use { it.write(imageStream.readBytes()) }
                    }
                } catch (e: IOException) {
                    Toast.makeText(this, v1Manager?.response?.directive?.messages?.fileProcessingFail
                        ?: getString(R.string.bratavia_generic_error), Toast.LENGTH_SHORT).show()
                    v1ScreenPresenter?.resetScreen()
                    return
                }
                // Runs only after a successful copy, so currentPhotoFile is the new copy.
                handlePhotoFile(currentPhotoFile)
            }
        } else {
            val fileProcessingFail = v1Manager?.response?.directive?.messages?.fileProcessingFail
                ?: getString(R.string.bratavia_generic_error)
            Toast.makeText(
                this,
                fileProcessingFail,
                Toast.LENGTH_SHORT
            ).show()
            v1ScreenPresenter?.resetScreen()
        }
    }

    /**
     * Shows a loading screen, then runs the processing closure on a new single-thread executor
     * that the closure also receives.
     */
    private fun handlePhotoFile(file: File) {
        val executor = Executors.newSingleThreadExecutor()
        // Prefers justAMoment over loading; with no messages the text is null and
        // presentLoadingScreen uses the default string.
        val loadingText = v1Manager?.response?.directive?.messages?.let {
            it.justAMoment ?: it.loading
        }
        presentLoadingScreen(loadingText)
        executor.execute(BrataviaActivityHandlePhotoFileClosure(this, file, executor))
    }

    /**
     * Must run on a background thread, since Tasks.await throws on the main thread. Attempt 0
     * scans scanPhoto; if that finds nothing, attempt 1 scans retryPhoto. The first valid barcode
     * extracts photos from original and reports them with scanner.detect; otherwise the captured
     * photos are reported unchanged with capture's pickFile.
     */
    internal fun scanImageForBarcode(
        capturedPhotos: CapturedPhotos,
        barcodeScanner: BarcodeScanner,
        scanPhoto: Bitmap,
        retryPhoto: Bitmap,
        original: Bitmap,
        executor: ExecutorService,
        scanner: Scanner,
        attempt: Int
    ) {
        val barcodeTask = barcodeScanner.process(InputImage.fromBitmap(scanPhoto, 0))
        try {
            // A timeout throws into the catch below; for example, a first attempt that times out
            // skips the retry and goes straight to the unchanged photos.
            val results =
                Tasks.await(barcodeTask, BARCODE_TASK_TIMEOUT, TimeUnit.MILLISECONDS)
            if (results.isEmpty() && attempt == 0) {
                // Nothing found on the first attempt, retry once with the second photo
                scanImageForBarcode(
                    capturedPhotos,
                    barcodeScanner,
                    retryPhoto,
                    retryPhoto,
                    original,
                    executor,
                    scanner,
                    1
                )
                return
            }
            for (barcode in results) {
                // Only the first barcode whose value type matches is used; later results are
                // ignored.
                val isValid = when (barcode.valueType) {
                    Barcode.TYPE_TEXT, Barcode.TYPE_DRIVER_LICENSE,
                    Barcode.FORMAT_PDF417
                    -> true
                    else -> false
                }
                if (isValid) {
                    val newCapture = CaptureUtil.extractPhotos(
                        this,
                        original,
                        capture!!, null,
                        barcode, CaptureMethod.BRATAVIA_OVERLAY
                    )
                    // v1Manager is only called on the main thread, through runnableHandler.
                    runnableHandler.post {
                        v1Manager?.handlePhotoCaptureComplete(
                            scanner.detect,
                            capturedPhotos = newCapture
                        )
                    }
                    // Returning here keeps the fallback below from reporting a second result.
                    return
                }
            }
        } catch (e: Exception) {
            Log.w("BrataviaActivity", "Error scanning barcode", e)
        }
        // No usable barcode, continue with the photos as captured
        runnableHandler.post {
            v1Manager?.handlePhotoCaptureComplete(
                capture?.pickFile,
                capturedPhotos = capturedPhotos
            )
        }
    }

    /**
     * Creates a file named "JPEG_" plus the time as yyyyMMdd_HHmmss, then "_", random digits and
     * ".jpg", in the app-specific external "bratavia" directory. The random part keeps two calls in
     * the same second from colliding. Throws IOException when external storage is unavailable.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        // The date format uses the default locale; the fixed prefix plus the random part from
        // createTempFile keep names unique.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir("bratavia")
            ?: throw IOException("Storage currently unavailable")
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // This side effect is relied on: onActivityResult reads currentPhotoFile instead of a
        // returned value.
        currentPhotoFile = image
        return image
    }

    /**
     * Parcels as its constant's name and restores it with valueOf, so a name that is not
     * LOLLIPOP-era LOADING, SCREEN or CAPTURE throws IllegalArgumentException when read.
     */
    enum class V1CurrentState : Parcelable {
        LOADING, SCREEN, CAPTURE;

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        class Creator : Parcelable.Creator<V1CurrentState> {
            override fun createFromParcel(parcel: Parcel): V1CurrentState {
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<V1CurrentState?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<V1CurrentState> = Creator()
        }
    }
}
