/*
 * Describes one capture step: its name, type, UI parts, camera and window settings, extractors,
 * scanners and two actions, parsed by Moshi and carried across Android components as a Parcelable.
 * writeToParcel and the CREATOR must agree on field order. Strings are written directly, and
 * nullable nested objects get a 1/0 presence flag before their contents. Lists get a flag, then a
 * size, then each element, and actions go through writeParcelable with their class recorded.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Capture(
    val name: String?,
    @BrataviaAction @Json(name = "pick_file") val pickFile: Action?,
    val type: String?,
    val instruction: TextComponent?,
    val header: Header?,
    val extractors: List<Extractor>?,
    val button: ButtonComponent?,
    val camera: Camera?,
    val window: Window?,
    val scanners: List<Scanner>?,
    @BrataviaAction val timeout: Action?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // writeParcelable stores the concrete Action subclass name, so readParcelable below can
        // find that subclass's CREATOR, such as CaptureAction's; a null action is recorded as
        // null.
        dest.writeParcelable(pickFile, flags)
        dest.writeString(type)
        if (instruction != null) {
            dest.writeInt(1)
            instruction.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (header != null) {
            dest.writeInt(1)
            header.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // The flag tells a null list from an empty one: null writes only 0, while an empty list
        // writes 1 and then size 0.
        if (extractors != null) {
            dest.writeInt(1)
            dest.writeInt(extractors.size)
            extractors.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }

        if (button != null) {
            dest.writeInt(1)
            button.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (camera != null) {
            dest.writeInt(1)
            camera.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (window != null) {
            dest.writeInt(1)
            window.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (scanners != null) {
            dest.writeInt(1)
            dest.writeInt(scanners.size)
            scanners.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }

        dest.writeParcelable(timeout, flags)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Capture> = object : Parcelable.Creator<Capture> {
            override fun createFromParcel(source: Parcel): Capture {
                // Arguments are evaluated left to right, which is what makes each readInt consume
                // the flag belonging to the field in that position.
                return Capture(
                    source.readString(),
                    source.readParcelable<Action>(Capture::class.java.classLoader),
                    source.readString(),
                    if (source.readInt() != 0) {
                        TextComponent.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        Header.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        // The size is read once when the range is built, so a size of 3 gives 1..3
                        // and three Extractor reads. A size of 0 gives an empty range and an empty
                        // list, not null.
                        mutableListOf<Extractor>().apply {
                            (1..source.readInt()).forEach {
                                this.add(Extractor.CREATOR.createFromParcel(source))
                            }
                        }
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        ButtonComponent.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        Camera.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        Window.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        // Same layout as the extractor list, producing a mutable list of Scanner.
                        mutableListOf<Scanner>().apply {
                            (1..source.readInt()).forEach {
                                this.add(Scanner.CREATOR.createFromParcel(source))
                            }
                        }
                    } else {
                        null
                    },
                    source.readParcelable<Action>(Capture::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<Capture?> {
                return arrayOfNulls(size)
            }
        }
    }
}
