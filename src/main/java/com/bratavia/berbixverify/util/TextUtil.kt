/*
 * Turns text containing markdown-style [label](target) links into a SpannableString. Each label is
 * kept and made clickable, and the bracket syntax is dropped. One regex scan copies the plain text
 * between matches into a builder and appends each label with a span attached. Targets containing
 * "https" get a URLSpan, and any other target gets a ClickableSpan that hands the target to the
 * caller's callback. The method returns null when no link is found or when anything throws, so
 * callers must fall back to the plain text themselves.
 */
package com.bratavia.berbixverify.util

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import java.util.regex.Pattern

/**
 * Only holds the companion function, and the private constructor keeps it from being instantiated.
 */
internal abstract class TextUtil private constructor() {
    
    companion object {
        fun createLinkSpannableString(inputText: String, callback: (String) -> Boolean, underlineClickableSpan: Boolean = true): SpannableString? {
            return try {
                // Group 1 captures the label up to the first ']' and group 2 the target up to the
                // first ')', so neither may contain its own closing bracket; "See [help](app:help)
                // now" yields label "help" and target "app:help".
                val pattern = "\\[([^]]*)]\\(([^)]*)\\)"
                val p = Pattern.compile(pattern)
                val m = p.matcher(inputText)
                val builder = SpannableStringBuilder()
                // start is the first input index not yet copied into the builder, and it moves
                // past each match so the text between links is appended once.
                var start = 0
                var foundLink = false
                while (m.find()) {
                    val linkIndex = inputText.indexOf(
                        m.group(0), start, false
                    )
                    val substring = inputText.substring(start, linkIndex)
                    builder.append(substring)
                    if (m.groupCount() == 2) {
                        val url = m.group(2) ?: ""
                        // Any target containing "https" anywhere, not only as a prefix, becomes a
                        // URLSpan and never reaches the callback.
                        if (url.contains("https")) {
                            val clickableSpan: URLSpan = URLSpan(url)
                            // The append overload that attaches a span in one call exists only
                            // from API 21, so older devices append the label and then span its
                            // last group(1).length characters.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.append(m.group(1), clickableSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                builder.append(m.group(1))
                                builder.setSpan(
                                    clickableSpan,
                                    builder.length - m.group(1)!!.length,
                                    builder.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            start = linkIndex + m.group(0)!!.length
                            foundLink = true
                            // Skips the callback span below, since start and foundLink are already
                            // updated.
                            continue
                        }
                        val clickableSpan = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // The Boolean the callback returns is not used here.
                                callback(url)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds) // Invoking super class is required to get text color of the link
                                ds.isUnderlineText = underlineClickableSpan // underline only when requested
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.append(m.group(1), clickableSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        } else {
                            builder.append(m.group(1))
                            builder.setSpan(
                                clickableSpan,
                                builder.length - m.group(1)!!.length,
                                builder.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        start = linkIndex + m.group(0)!!.length
                        foundLink = true
                    }
                }
                // Copies whatever follows the last link; for "[a](b) tail" start is 6, so " tail"
                // is appended.
                if (start < inputText.length) {
                    val endString = inputText.substring(start)
                    builder.append(endString)
                }
                if (foundLink) {
                    SpannableString(builder)
                } else null
            } catch (exception: Exception) {
                Log.e("TextUtil", "ERROR parsing spannable text", exception)
                null
            }
        }
    }
}
