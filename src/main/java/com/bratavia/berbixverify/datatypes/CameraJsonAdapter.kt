/*
 * Converts Camera to and from a JSON object with the keys direction and video_configuration,
 * handing each value to the Moshi adapter for its type. Reading tracks in a bit mask which
 * constructor defaults still apply, then builds the Camera through Kotlin's default-argument
 * constructor. That constructor is looked up by reflection once and cached for later calls.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Camera>() {

    private val options: JsonReader.Options = JsonReader.Options.of("direction",
            "video_configuration")

    private val nullableCameraDirectionAdapter: JsonAdapter<CameraDirection?> =
            moshi.adapter(CameraDirection::class.java, emptySet(), "direction")

    private val videoConfigurationAdapter: JsonAdapter<VideoConfiguration> =
            moshi.adapter(VideoConfiguration::class.java, emptySet(), "videoConfiguration")

    @Volatile
    private var constructorRef: Constructor<Camera>? = null

    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("Camera").append(')') }


    override fun fromJson(reader: JsonReader): Camera {
        var direction: CameraDirection? = null
        var videoConfiguration: VideoConfiguration? = null
        // Each set bit makes the default-argument constructor use that parameter's default, and
        // only bit 1, for videoConfiguration, matters because direction has no default. Starting
        // at -1, a parsed video_configuration turns the mask into -3; otherwise it stays -1 and
        // VideoConfiguration() is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 ->
                    direction = nullableCameraDirectionAdapter.fromJson(reader)
                // An explicit JSON null here throws rather than falling back to the default.
                1 -> {
                    videoConfiguration = videoConfigurationAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("videoConfiguration", "video_configuration",
                                    reader)

                    // Clear the bit so the constructor keeps the parsed value instead of the default.
                    mask0 = mask0 and 0xfffffffdL.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The field is read once into a local so a concurrent write cannot change it mid-call; two
        // threads may both do the lookup, and either resulting constructor works.
        val localConstructor: Constructor<Camera>? = this.constructorRef
        return if (localConstructor == null) {
            val constructorRef =
                    Camera::class.java.getDeclaredConstructor(CameraDirection::class.java,
                            VideoConfiguration::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
            constructorRef.newInstance(direction, videoConfiguration, mask0, null)
        } else {
            localConstructor.newInstance(direction, videoConfiguration, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Camera?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("direction")
        nullableCameraDirectionAdapter.toJson(writer, value.direction)
        writer.name("video_configuration")
        videoConfigurationAdapter.toJson(writer, value.videoConfiguration)
        writer.endObject()
    }
}
