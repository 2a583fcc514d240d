/*
 * Holds either a result or an error. Nothing on the unused side lets Value and Error stand in for
 * any Either, and fold consumes one by branching on which it is.
 */
package com.bratavia.berbixverify.util

sealed class Either<out E, out V> {

    data class Value<out V>(val value: V) : Either<Nothing, V>()

    data class Error<out E>(val error: E) : Either<E, Nothing>()

    companion object {

        fun <V> value(value: V): Either<Nothing, V> = Value(value)

        fun <E> error(error: E): Either<E, Nothing> = Error(error)

        /**
         * Only Exception is caught; Errors still propagate.
         */
        fun <V> either(action: () -> V): Either<Exception, V> {
            return try {
                value(action())
            } catch (e: Exception) {
                error(e)
            }
        }
    }
}

inline fun <E, V, T> Either<E, V>.fold(
    ifError: (E) -> T,
    ifValue: (V) -> T
): T {
    return when (this) {
        is Either.Error -> ifError(error)
        is Either.Value -> ifValue(value)
    }
}
