/*
 * Presentation calls for the verification UI. The V1 path loads fonts, presents, starts or resumes
 * with a directive response and V1Manager, and shows capture, file picker, loading and screen
 * actions. presentPhotoID, presentDetails and presentScan each take the handler for user actions
 * and return the delegate that updates that screen. Terminal calls cover flow completion, fatal
 * errors and user exit, and showUserExit receives the action to run on exit.
 */
package com.bratavia.berbixverify.managers

import android.content.Intent
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.exceptions.BrataviaError

internal interface BrataviaUIPresenter {
    fun loadFonts(directiveResponse: DirectiveResponse, v1Manager: V1Manager)

    fun presentV1(directiveResponse: DirectiveResponse, v1Manager: V1Manager)

    fun startV1(directiveResponse: DirectiveResponse, v1Manager: V1Manager)

    fun resumeV1(response: DirectiveResponse, v1Manager: V1Manager)

    fun presentPhotoID(handler: BrataviaPhotoIDHandler): BrataviaPhotoIDDelegate

    fun presentDetails(handler: BrataviaDetailsHandler): BrataviaDetailsDelegate

    fun presentScan(handler: BrataviaScanHandler): BrataviaScanDelegate

    fun presentCapture(action: CaptureAction,
                       response: DirectiveResponse,
                       v1Manager: V1Manager)

    fun presentFilePicker(pickFileAction: PickFileAction,
                          response: DirectiveResponse,
                          v1Manager: V1Manager)

    fun removeCameraFragment()

    fun presentLoadingScreen(loadingText: String?)

    fun presentV1Screen(screenAction: ScreenAction)

    fun presentV1Screen(screenAction: ScreenAction, capturedPhotos: CapturedPhotos?)

    fun openTerms(intent: Intent)

    fun showUserExit(onExit: () -> Unit)

    fun flowCompleted()

    fun handleFatalError(error: BrataviaError)

    fun userExitFlow()
}
