package com.bratavia.berbixverify.managers

import android.graphics.Typeface
import android.util.Log
import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaEventLogger
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.FetchAction
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.util.Either

internal class V1Manager(val api: BrataviaAPI, val presenter: BrataviaUIPresenter, var response: DirectiveResponse, var theme: V1Theme?, var eventLogger: BrataviaEventLogger) : BrataviaV1ActionHandler {

    var primaryFont: Typeface? = null
    var titleFont: Typeface? = null

    private var alternateTarget: Action? = null
    private var capturedPhotos: MutableList<CapturedPhoto> = mutableListOf()
    private var outputParams: MutableMap<String, Any> = mutableMapOf()

    fun handleAction(target: Action?, capturedPhotos: CapturedPhotos?) {
        when(target?.actionType) {
            ActionType.NONE -> Unit
            ActionType.SCREEN -> {
                if (target is ScreenAction) {
                    presenter.presentV1Screen(target, capturedPhotos)
                }
            }
            ActionType.SUBMIT -> {
                presenter.presentLoadingScreen(response.directive?.messages?.justAMoment ?: response.directive?.messages?.loading)
                api.submitAction(response.id!!, response.directive?.outputs, outputParams) {
                    when (it) {
                        is Either.Value -> {
                            response = it.value
                            this.capturedPhotos = mutableListOf()
                            outputParams = mutableMapOf()
                            alternateTarget = null
                            presenter.presentV1(it.value, this)
                        }
                        is Either.Error -> {
                            Log.e("V1Manager", it.error.toString())
                            presenter.presentV1(response, this)
                        }
                    }
                }
            }
            ActionType.FETCH -> {
                if (target is FetchAction) {
                    presenter.presentLoadingScreen(response.directive?.messages?.justAMoment ?: response.directive?.messages?.loading)
                    api.fetchDirective(response.id!!, target.resource) {
                        when (it) {
                            is Either.Value -> {
                                response = it.value
                                presenter.presentV1(it.value, this)
                            }
                            is Either.Error -> {
                                Log.e("V1Manager", it.error.toString())
                                presenter.presentV1(response, this)
                            }
                        }
                    }
                }
            }
            ActionType.CAPTURE -> {
                if (target is CaptureAction) presenter.presentCapture(target, response, this)
            }
            ActionType.PICK_FILE -> {
                if (target is PickFileAction) presenter.presentFilePicker(target, response, this)
            }
            ActionType.DISMISS -> {
                presenter.showUserExit({
                    presenter.userExitFlow()
                })
            }
            ActionType.COMPLETE -> {
                presenter.flowCompleted()
            }
            else -> {
                Log.e("V1Manager", target.toString())
                presenter.handleFatalError(UnexpectedStateError("Unknown target $target"))
            }
        }
    }

    override fun handleOnClick(target: Action?, showLoadingScreen: Boolean, params: Map<String, Any>) {
        outputParams.putAll(params)
        if (showLoadingScreen) {
            presenter.presentLoadingScreen(response.directive?.messages?.justAMoment ?: response.directive?.messages?.loading)
        }
        handleAction(target, null)
    }

    override fun handleCaptureTimeout(target: Action?) {
        presenter.removeCameraFragment()
        handleAction(target, null) 
    }

    override fun handleOnClickWithAlternateTarget(target: Action?, alternateTarget: Action?, showLoadingScreen: Boolean, params: Map<String, Any>) {
        this.alternateTarget = alternateTarget
        handleOnClick(target, showLoadingScreen, params)
    }

    override fun handlePhotoCaptureComplete(target: Action?, capturedPhotos: CapturedPhotos?) {
        if (target !is CaptureAction) presenter.removeCameraFragment()
        this.capturedPhotos.addAll(capturedPhotos?.photoList ?: listOf<CapturedPhoto>())
        capturedPhotos?.photoList?.forEach {
            outputParams[it.photoFileName] = it
        }
        handleAction(target, capturedPhotos)
    }

    override fun logEvent(event: BrataviaEventType, context: String?) {
        eventLogger.logEvent(event, context)
    }

    override fun handleAlternateTarget() {
        alternateTarget?.let { handleOnClick(it, false, emptyMap()) } ?: presenter.removeCameraFragment()
    }

}
