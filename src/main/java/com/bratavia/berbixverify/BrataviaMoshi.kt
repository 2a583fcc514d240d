/*
 * Builds the single Moshi instance in stages. poly turns label-to-class pairs into factories that
 * pick a subtype from the JSON "type" field; three of them are added directly, and the
 * verification one is wrapped by a fallback factory. The builder combines these with the qualifier
 * adapters, and mapAdapter is taken from the finished instance for writing loose request bodies.
 */
package com.bratavia.berbixverify

import com.bratavia.berbixverify.adapters.BrataviaActionAdapter
import com.bratavia.berbixverify.adapters.BrataviaColorAdapter
import com.bratavia.berbixverify.adapters.BrataviaDateAdapter
import com.bratavia.berbixverify.adapters.BrataviaImageSourceAdapter
import com.bratavia.berbixverify.adapters.BrataviaNextVerificationDefaultPayloadFallbackAdapter
import com.bratavia.berbixverify.datatypes.*
import com.bratavia.berbixverify.datatypes.responses.*
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * The one Moshi the SDK parses and writes with: the qualifier adapters, the polymorphic types read
 * by their "type" label, and (through @JsonClass) the generated adapters in the tree.
 */
internal object BrataviaMoshi {
    /**
     * Each pair registers one subtype under its label, folded onto a factory that starts with
     * none.
     */
    private fun <T> poly(base: Class<T>, vararg subtypes: Pair<Class<out T>, String>) =
        subtypes.fold(PolymorphicJsonAdapterFactory.of(base, "type")) { f, (c, label) -> f.withSubtype(c, label) }

    /**
     * withDefaultValue makes an unknown label read as a Component of type UNKNOWN instead of
     * failing the whole response.
     */
    private val components = poly(Component::class.java,
        BreadcrumbComponent::class.java to "breadcrumbs", OptionalAlertcomponent::class.java to "optional_alert",
        AlertComponent::class.java to "alert", TextComponent::class.java to "text", IconComponent::class.java to "icon",
        ImageComponent::class.java to "image", RowComponent::class.java to "row", ButtonComponent::class.java to "button",
        IconButtonComponent::class.java to "icon_button", TextFieldComponent::class.java to "text_field",
        SpacerComponent::class.java to "spacer", RadioButtonComponent::class.java to "radio_button",
        DropdownComponent::class.java to "dropdown"
    ).withDefaultValue(Component(BrataviaComponentType.UNKNOWN))

    /**
     * Unknown output labels likewise read as an Output of type UNKNOWN.
     */
    private val outputs = poly(Output::class.java, StringOutput::class.java to "string",
        ImageOutput::class.java to "image", StringArrayOutput::class.java to "string[]"
    ).withDefaultValue(Output(OutputType.UNKNOWN))

    /**
     * There is no default here, so an overlay with an unregistered label fails the parse.
     */
    private val overlays = poly(Overlay::class.java, ImageOverlay::class.java to "image",
        IconOverlay::class.java to "icon", FaceOverlay::class.java to "face", ScannerOverlay::class.java to "scanner")

    /**
     * Not added to the builder; it is used only inside the fallback factory below.
     */
    private val verifications = poly(BrataviaNextVerificationPayload::class.java,
        BrataviaNextVerificationEmailPayload::class.java to "email", BrataviaNextVerificationPhonePayload::class.java to "phone",
        BrataviaNextVerificationIDScanPayload::class.java to "idscan", BrataviaNextVerificationPhotoIDPayload::class.java to "photoid",
        BrataviaNextVerificationDetailsPayload::class.java to "details", BrataviaNextVerificationAddressPayload::class.java to "address")

    /** A payload of a type no subtype is registered for still parses, as the bare base type. */
    private val verificationFallback = JsonAdapter.Factory { type, annotations, moshi ->
        if (type != BrataviaNextVerificationPayload::class.java || annotations.isNotEmpty()) null
        else BrataviaNextVerificationDefaultPayloadFallbackAdapter(
            verifications.create(type, annotations, moshi),
            BrataviaNextVerificationPayloadJsonAdapter(moshi), moshi).nullSafe()
    }

    /**
     * The fallback factory answers only for the unannotated base payload type; every other type
     * passes on to the next factory.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(BrataviaActionAdapter()).add(BrataviaColorAdapter()).add(BrataviaDateAdapter()).add(BrataviaImageSourceAdapter())
        .add(components).add(outputs).add(overlays).add(verificationFallback)
        .build()

    /**
     * Values typed Any are written by their runtime type, so nested maps, lists and strings in a
     * request body all serialize.
     */
    val mapAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
}
